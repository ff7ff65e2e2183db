/*
 * Blurs a Bitmap's RGB channels in place with a weighted sliding window. blur reads all pixels
 * into an int array and runs a horizontal pass over each row into three channel arrays. It then
 * runs a vertical pass over each column, from those arrays back into the pixel array, and writes
 * that array to the bitmap. Each output channel is a triangle-weighted mean of 2r+1 neighbours,
 * with edge pixels repeated past the borders. The buffers are sized in setBitmap and reused by
 * every blur call, and alpha is kept from the source pixels.
 */
package com.ixneren.common.android.bitmap;

import android.graphics.Bitmap;

/**
 * A fast blur algorithm for Bitmaps.
 * The bitmap is changed in-place.
 */
public class BoxBlur {
	private int width, height;
	private Bitmap bitmap = null;

	/**
	 * ARGB copy of the whole bitmap, row-major with stride width. The vertical pass overwrites it
	 * with the result.
	 */
	private int[] pixels;

	/**
	 * Per-pixel channel values after the horizontal pass, indexed like pixels. The vertical pass
	 * reads only these.
	 */
	private int redChannel[];
	private int greenChannel[];
	private int blueChannel[];
	/**
	 * Offsets of incoming samples, filled during the first row or column and reused by the rest.
	 * It is sized max(width, height) because the horizontal pass stores column indices and the
	 * vertical pass stores row offsets already multiplied by width.
	 */
	private int edgeIndex[];
	/**
	 * Lookup of sum / divisor for every possible weighted sum, refilled on each blur call for the
	 * current radius.
	 */
	private int[] divisionTable;

	/**
	 * @param bitmap - the bitmap to blur. It will be changed in-place.
	 */
	public BoxBlur(Bitmap bitmap) {
		setBitmap(bitmap);
	}
	
	private void setBitmap(Bitmap bitmap) {
		// Buffers are reallocated only for the first bitmap or when the dimensions differ, so a
		// bitmap of the same size reuses them.
		boolean reset = this.bitmap == null || this.width != bitmap.getWidth() || this.height != bitmap.getHeight();
		this.bitmap = bitmap;
		if (reset) {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			int size = width * height;
			
			pixels = new int[size];
			
			redChannel = new int[size];
			greenChannel = new int[size];
			blueChannel = new int[size];
			
			edgeIndex = new int[Math.max(width, height)];
		}
	}
	
	/**
	 * Blurs with a window of 2*blurRadius+1 pixels in each direction and writes the result back
	 * with setPixels, which Android rejects for an immutable bitmap. A radius of 0 leaves RGB
	 * unchanged, because the divisor is 1 and each window holds just the pixel itself.
	 */
	public void blur(int blurRadius) {
		int w = width;
		int h = height;
		
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		int x, y, i;
		int yp;
		int p;
		int heightMinOne = h - 1;
		int widthMinOne = w - 1;
		int stackSize = 2 * blurRadius + 1;
		int stackPointer;
		int stackStart;
		int yi = 0;
		int yw = 0;
		int rbs;
		int pixelIndex;
		
		int rSum, gSum, bSum;
		int rInSum, gInSum, bInSum;
		int rOutSum, gOutSum, bOutSum;
		
		// The divisor is the sum of the triangular weights r+1-|i| over the window, which is
		// (r+1)^2. For r = 1 the weights are 1, 2, 1, stackSize is 3, and the divisor is (4 >>
		// 1)^2 = 4.
		int divisor = (stackSize + 1) >> 1;
		divisor *= divisor;
		
		// A weighted sum is at most 255 * divisor, so 256 * divisor entries cover every index.
		if (divisionTable == null || divisionTable.length != divisor * 256) {
			divisionTable = new int[256 * divisor];
		}
		
		for (i = 0 ; i < 256 * divisor ; i++) {
			divisionTable[i] = (i / divisor);
		}

		// Circular buffer holding the window's 2r+1 samples as {r, g, b}. stackPointer marks the
		// centre sample.
		int[][] stack = new int[stackSize][3];
		int[] sir;
		int blurRadiusPlusOne = blurRadius + 1;
		
		// blur every row horizontally
		for (y = 0 ; y < h ; y++) {
			rSum = 0;
			gSum = 0;
			bSum = 0;
			rOutSum = 0;
			gOutSum = 0;
			bOutSum = 0;
			rInSum = 0;
			gInSum = 0;
			bInSum = 0;
			
			// Primes the window for x = 0: offsets left of the row repeat the first pixel, and
			// offsets past its end repeat the last. Samples at i <= 0, centre included, go into
			// the out sums, which lose weight as the window slides. Samples at i > 0 go into the
			// in sums, which gain weight.
			for (i = -blurRadius ; i <= blurRadius ; i++) {
				pixelIndex = yi + (Math.min(widthMinOne, Math.max(i, 0))) ;
				p = pixels[pixelIndex];

				sir = stack[i + blurRadius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);
				
				rbs = blurRadiusPlusOne - Math.abs(i);
				rSum += sir[0] * rbs;
				gSum += sir[1] * rbs;
				bSum += sir[2] * rbs;
				if (i > 0) {
					rInSum += sir[0];
					gInSum += sir[1];
					bInSum += sir[2];
				}
				else {
					rOutSum += sir[0];
					gOutSum += sir[1];
					bOutSum += sir[2];
				}
			}
			// The centre of the primed window sits at stack index blurRadius.
			stackPointer = blurRadius;
			
			// horizontal blur
			for (x = 0 ; x < w ; x++) {
				// Stores this pixel's averaged channels before sliding the window one step right.
				redChannel[yi] = divisionTable[rSum];
				greenChannel[yi] = divisionTable[gSum];
				blueChannel[yi] = divisionTable[bSum];
				// Subtracting the out sum lowers every left-half weight by one, which drops the
				// leftmost sample to zero.
				rSum -= rOutSum;
				gSum -= gOutSum;
				bSum -= bOutSum;
				
				// Adding stackSize keeps the index non-negative. The slot r before the centre
				// holds the sample leaving the window and is reused for the sample entering it.
				stackStart = stackPointer - blurRadius + stackSize ;
				sir = stack[stackStart % stackSize];
				
				rOutSum -= sir[0];
				gOutSum -= sir[1];
				bOutSum -= sir[2];
				
				// Incoming column offsets depend only on x, so they are computed on the first row
				// and reused. Near the right edge they clamp to the last column.
				if (y == 0) {
					edgeIndex[x] = Math.min(x + blurRadius + 1, widthMinOne);
				}
				
				p = pixels[yw + edgeIndex[x]];
				
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);
				
				rInSum += sir[0];
				gInSum += sir[1];
				bInSum += sir[2];
				
				// Adding the in sum, which now includes the new sample, raises every right-half
				// weight by one.
				rSum += rInSum;
				gSum += gInSum;
				bSum += bInSum;
				
				// Advancing the centre moves the new centre sample from the in group to the out
				// group, which keeps the split right for the next step.
				stackPointer = (stackPointer + 1) % stackSize;
				sir = stack[stackPointer % stackSize];
				
				rOutSum += sir[0];
				gOutSum += sir[1];
				bOutSum += sir[2];
				
				rInSum -= sir[0];
				gInSum -= sir[1];
				bInSum -= sir[2];
				yi++;
			}
			// yw tracks the row start while yi walks the pixels, so both reach the next row
			// together.
			yw += w;
		}
		
		// blur every column vertically
		for (x = 0 ; x < w ; x++) {
			rSum = 0;
			gSum = 0;
			bSum = 0;
			rOutSum = 0;
			gOutSum = 0;
			bOutSum = 0;
			rInSum = 0;
			gInSum = 0;
			bInSum = 0;
			
			// yp starts r rows above the top. Math.max clamps negative offsets to row 0, and yp
			// stops growing once i reaches h-1, so offsets below the image repeat the last row.
			yp = -blurRadius * w;
			for (i = -blurRadius ; i <= blurRadius ; i++) {
				yi = Math.max(0, yp) + x;
				
				sir = stack[i + blurRadius];
				
				sir[0] = redChannel[yi];
				sir[1] = greenChannel[yi];
				sir[2] = blueChannel[yi];
				
				rbs = blurRadiusPlusOne - Math.abs(i);
				
				rSum += (redChannel[yi]) * rbs;
				gSum += (greenChannel[yi]) * rbs;
				bSum += (blueChannel[yi]) * rbs;

				if (i > 0) {
					rInSum += sir[0];
					gInSum += sir[1];
					bInSum += sir[2];
				}
				else {
					rOutSum += sir[0];
					gOutSum += sir[1];
					bOutSum += sir[2];
				}

				if (i < heightMinOne) {
					yp += w;
				}
			}
			
			yi = x;
			stackPointer = blurRadius;
			for (y = 0 ; y < h ; y++) {
				// Keeps the source alpha and replaces RGB with the blurred values, since the
				// channel arrays carry no alpha.
				pixels[yi] = (pixels[yi] & 0xff000000) | (divisionTable[rSum] << 16) | (divisionTable[gSum] << 8) | divisionTable[bSum];
				
				rSum -= rOutSum;
				gSum -= gOutSum;
				bSum -= bOutSum;
				
				stackStart = (stackPointer - blurRadius + stackSize);
				sir = stack[stackStart % stackSize];
				
				rOutSum -= sir[0];
				gOutSum -= sir[1];
				bOutSum -= sir[2];
				
				// Incoming row offsets depend only on y, so they are built for column 0, clamped
				// to the last row, and stored already multiplied by w.
				if (x == 0) {
					edgeIndex[y] = Math.min(y + blurRadiusPlusOne, heightMinOne) * w;
				}
				
				p = x + edgeIndex[y];
				
				sir[0] = redChannel[p];
				sir[1] = greenChannel[p];
				sir[2] = blueChannel[p];
				
				rInSum += sir[0];
				gInSum += sir[1];
				bInSum += sir[2];
				
				rSum += rInSum;
				gSum += gInSum;
				bSum += bInSum;
				
				stackPointer = (stackPointer + 1) % stackSize;
				sir = stack[stackPointer];
				
				rOutSum += sir[0];
				gOutSum += sir[1];
				bOutSum += sir[2];
				
				rInSum -= sir[0];
				gInSum -= sir[1];
				bInSum -= sir[2];
				
				yi += w;
			}
		}
		// Copies the finished result back into the bitmap in one call.
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);	
	}
}
