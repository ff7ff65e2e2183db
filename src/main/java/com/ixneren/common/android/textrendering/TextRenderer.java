/*
 * Draws the text of a TextSpec into a Bitmap. renderBitmap gets the typeface from FontManager,
 * splits the trimmed text on newlines, and lets fitTextWithWrapping pick the largest whole text
 * size that fits. With a speech bubble it may also re-split a single line into two to five lines.
 * Lines are then drawn vertically centered with optional stroke, alignment and a typing cursor,
 * and the result is wrapped in the bubble when one is set.
 */
package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixneren.common.Pair;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.math.MathUtils;

public class TextRenderer {
	private static final String TAG = "TextRenderer";

	private TextSpec textSpec;

	public TextRenderer(TextSpec textSpec) {
		this.textSpec = textSpec;
	}

	/**
	 * Result of fitting: the measured block size, the chosen whole text size and the lines it was
	 * measured with.
	 */
	private static class FittedText {
		FittedText(Size size, float textSize, String[] lines) {
			this.size = size;
			this.textSize = textSize;
			this.lines = lines;
		}

		Size size;
		float textSize;
		String[] lines;
	}

	private static class Size {
		public Size(float width, float height) {
			this.width = width;
			this.height = height;
		}

		float width;
		float height;
	};

	private static float getTextHeight(Paint textPaint) {
		// ascent() is negative, so summing absolute values gives the full line height from the top
		// of the ascent to the bottom of the descent.
		return Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent());
	}

	private static Size measureLines(Paint textPaint, String[] lines) {
		float textHeight = getTextHeight(textPaint);

		float lineSpacing = getLineSpacing(textPaint);

		Size size = new Size(0, 0);
		for (String line : lines) {
			size.width = Math.max(size.width, textPaint.measureText(line.trim()));
			size.height += (textHeight + lineSpacing);
		}

		// One spacing is removed because it only separates lines; 3 lines of height 20 with
		// spacing 4 measure 3 * 24 - 4 = 68.
		size.height -= lineSpacing;
		return size;
	}
	
	private static FittedText fitTextSize(Paint textPaint, int boxWidth, int boxHeight, int padding, String[] lines) {
		// Binary search over text sizes from 2 to 250, stopping once the range is at most 0.5
		// wide; the lower end is always the largest size known to fit.
		float beginTextSize = 2;
		float endTextSize = 250;

		Paint paint = new Paint(textPaint);

		Size lastSize = null;
		
		// Padding is taken from both sides, so a 300 wide box with padding 10 leaves 280.
		int deflatedBoxWidth = boxWidth - padding - padding;

		while (endTextSize - beginTextSize > 0.5f) {
			float currentTextSize = (beginTextSize + endTextSize) / 2;
			// Probe sizes are truncated to whole numbers; the first probe is (2 + 250) / 2 = 126.
			paint.setTextSize((int) currentTextSize);

			lastSize = measureLines(paint, lines);
			// A non-positive box height leaves the height unconstrained, so only the width limits
			// the size.
			if (lastSize.width >= deflatedBoxWidth || (boxHeight > 0 && lastSize.height >= boxHeight)) {
				endTextSize = currentTextSize;
			} else {
				beginTextSize = currentTextSize;
			}
		}

		// The probes used whole sizes, so the result is truncated too and measured once more at it.
		paint.setTextSize((int) beginTextSize);
		lastSize = measureLines(paint, lines);
		return new FittedText(lastSize, (int) beginTextSize, lines);
	}

	private static FittedText fitTextWithWrapping(Paint textPaint, int boxWidth, int boxHeight, int padding, String[] textLines, boolean doWrapping) {
		FittedText bestFit = fitTextSize(textPaint, boxWidth, boxHeight, padding, textLines);
		
		if (!doWrapping) {
			return bestFit;
		}

		try {
			// Only text without newlines is re-split; text with explicit lines keeps them.
			if (textLines.length == 1) {
				String[] words = textLines[0].split(" ");
				if (words.length <= 1)  {
					return bestFit;
				}
				
				// Tries 2 to 5 lines and keeps a split only for a strictly larger text size, so
				// ties keep fewer lines.
				for (int numLines = 2; numLines < 6; numLines++) {
					String[] newTextLines = splitIntoLines(textLines[0], words , numLines);
					if (newTextLines != null) {
						FittedText fittedText = fitTextSize(textPaint, boxWidth, boxHeight, padding, newTextLines);
						if (fittedText.textSize > bestFit.textSize) {
							bestFit = fittedText;
						}
					}
				}

			} 
		} catch (Exception x) {
			DebugLog.logWarning(TAG, "Something went wrong here, back to defualt.", x);
		}

		return bestFit;
	}

	private static String[] splitIntoLines(String text, String words[], int numLines) {
		// Splits at spaces near evenly spaced positions and returns null if there are fewer words
		// than lines or no space lies near a boundary. For "hello big world" into 2 lines, the
		// target is 15 / 2 = 7, the nearest space is at 5, giving "hello" and " big world"; the
		// leading space is trimmed when measuring and drawing.
		if (words.length < numLines) {
			return null;
		}
		
		String[] newLines = new String[numLines];

		int averageWindowLen = text.length() / numLines;
		int fromPos = 0;

		for (int line = 0; line < numLines - 1; line++) {
			int tryPos = averageWindowLen * (line + 1);
			boolean found = false;
			// Looks up to 9 characters before and then after the target, always past the previous
			// break.
			for (int delta = 0; delta < 10; delta++) {
				if (tryPos - delta > fromPos && text.charAt(tryPos - delta) == ' ') {
					tryPos -= delta;
					found = true;
					break;
				}
				if (tryPos + delta > fromPos && tryPos + delta < text.length() && text.charAt(tryPos + delta) == ' ') {
					tryPos += delta;
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}

			newLines[line] = text.substring(fromPos, tryPos);
			fromPos = tryPos;
		}

		newLines[numLines - 1] = text.substring(fromPos);

		return newLines;
	}

	private static float getLineSpacing(Paint textPaint) {
		// The gap between lines is 90% of the descent, so it grows with the text size.
		return textPaint.descent() * 0.9f;
	}

	/**
	 * Renders the text as a {@link Bitmap}.
	 * 
	 * @param bitmapWidth
	 *            the desired width of the resulting bitmap.
	 * @param bitmapHeight
	 *            the desired height of the resulting bitmap, or a non-positive value to fit the text height.
	 * @param visibilityPosition
	 *            if not negative, only this many characters are drawn, followed by a cursor. For example, if the text is
	 *            ABCDE, a visibilityPosition=2 will make AB visible.
	 * 
	 * @return the bitmap
	 */
	public Bitmap renderBitmap(int bitmapWidth, int bitmapHeight, int visibilityPosition) {

		if(textSpec.getText() == null) {
			// Null text yields a 1x1 empty bitmap.
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		
		FontManager fontManager = FontManager.getInstance();
		Typeface typeface = fontManager.getTypeface(textSpec.getFontName(), textSpec.getFontModifier());
		String textStr = textSpec.getText().trim();
		String[] textLines = textStr.split("\n");

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(typeface);
		textPaint.setStyle(Paint.Style.FILL);

		int padding = textSpec.getPadding();
		int width = bitmapWidth;
		int height = bitmapHeight;
		BubbleFactory.Bubble bubble = null;
		// With a bubble, the text area comes from the bubble for the requested width, padding is
		// dropped, and re-wrapping is turned on.
		if (textSpec.getBubbleId() != 0) {
			bubble = new BubbleFactory().getBubble(textSpec.getBubbleId());
			Pair<Integer, Integer> inflated = bubble.getTextAreaSize(width);
			width = inflated.getFirst();
			height = inflated.getSecond();
			padding = 0;
		}

		FittedText fittedText = fitTextWithWrapping(textPaint, width, height, padding, textLines, bubble != null);
		textLines = fittedText.lines;
		textPaint.setTextSize(fittedText.textSize);
		float relativeStrokeWidth = fittedText.textSize * textSpec.getRelativeStrokeWidth();
		float underlineWidth = 0.04f * fittedText.textSize;

		// A non-positive height makes the bitmap exactly as tall as the fitted text block.
		if (height <= 0) {
			height = (int) fittedText.size.height;
		}

		// Both sides are at least 1 because Bitmap.createBitmap rejects zero sizes.
		Bitmap textBitmap = Bitmap.createBitmap(MathUtils.max(width, 1), MathUtils.max(height, 1),
				Bitmap.Config.ARGB_8888);
		if (textBitmap != null) {

			Canvas canvas = new Canvas(textBitmap);
			float textBaseY = -textPaint.ascent();
			float textHeight = getTextHeight(textPaint);

			float lineSpacing = getLineSpacing(textPaint);
			float lineHeight = textHeight + lineSpacing;
			
			float textBlockHeight = textLines.length * lineHeight - lineSpacing;
			// Centers the block vertically; when the block is taller than the bitmap the margin is
			// 0 and the text starts at the top.
			float textBlockMargin = Math.max(0, (textBitmap.getHeight() - textBlockHeight)/2);

			float y = textBaseY + textBlockMargin;
			// A negative position counts as length + 1, so every line is shown. Each line uses its
			// length plus one for the newline: for lines "AB" and "CDE" with position 4, "AB" is
			// drawn in full, 1 remains, and "C" is drawn with the cursor.
			int totalCharsLeftToShow = visibilityPosition < 0 ? (textSpec.getText().length() + 1) : visibilityPosition;
			for (String lineOfText : textLines) {
				lineOfText = lineOfText.trim();
				String trimmedLine = lineOfText;
				int numberOfCharsForLine = lineOfText.length();
				boolean showFullLine = true;
				boolean showUnderlineCursor = false;
				
				if (totalCharsLeftToShow < 0) {
					lineOfText = "";
					showFullLine = false;
				} else if (totalCharsLeftToShow <= lineOfText.length()) {
					lineOfText = lineOfText.substring(0, totalCharsLeftToShow);
					numberOfCharsForLine = totalCharsLeftToShow;
					showFullLine = false;
					showUnderlineCursor = true;
				}
				
				float textWidth = textPaint.measureText(lineOfText);

				// alignment is based on the full line, so partially shown text does not move
				float x = padding;
				// Left alignment uses the padding as the left margin; right alignment uses it as
				// the right margin.
				if (textSpec.getTextAlign() == TextSpec.ALIGN_CENTER) {
					x = (textBitmap.getWidth() - textPaint.measureText(trimmedLine)) / 2;
				} else if (textSpec.getTextAlign() == TextSpec.ALIGN_RIGHT) {
					x = textBitmap.getWidth() - textPaint.measureText(trimmedLine) - x;
				}

				if (lineOfText.length() > 0) {
					textPaint.setColor(textSpec.getTextColor());
					textPaint.setStrokeWidth(0);
					textPaint.setStyle(Paint.Style.FILL);
					canvas.drawText(lineOfText, x, y, textPaint);
				}

				// The stroke is drawn after the fill, on top of it, with a width proportional to
				// the text size.
				if (textSpec.getRelativeStrokeWidth() > 0 && lineOfText.length() > 0) {
					textPaint.setStyle(Paint.Style.STROKE);
					textPaint.setStrokeWidth(relativeStrokeWidth);
					textPaint.setColor(textSpec.getStrokeColor());
					canvas.drawText(lineOfText, x, y, textPaint);
				}

				if (showUnderlineCursor) {
					textPaint.setStyle(Paint.Style.STROKE);
					textPaint.setStrokeWidth(underlineWidth);
					// Forcing the alpha byte to full keeps the cursor visible even when the text
					// color is translucent.
					textPaint.setColor(textSpec.getTextColor() | 0xFF000000);
					
					// The cursor is a vertical line one text size tall ending at the baseline,
					// placed 3 stroke widths after the visible text; at size 50 the stroke is 2
					// and the gap 6.
					float fromX = x + textWidth + 3*underlineWidth;
					canvas.drawLine(fromX, y - fittedText.textSize, fromX, y, textPaint);
				}
				
				if (!showFullLine) {
					// Stops after a partial line so later lines are not drawn.
					break;
				}

				y += lineHeight;
				totalCharsLeftToShow -= (numberOfCharsForLine + 1);
			}

			if (bubble != null) {
				// The bubble gets the originally requested width, not the text-area width used
				// above.
				return bubble.wrapTextBitmap(bitmapWidth, textBitmap, textSpec.getBubbleColor(), textSpec.getBubbleStrokeColor(), textSpec.getBubbleWidthFactor(), textSpec.isBubbleMirror());
			} else {
				return textBitmap;
			}
		}

		return null;
	}
	
	public Bitmap renderBitmap(Context context, int bitmapWidth) {
		// Renders the full text with no cursor and a height that fits the text.
		return renderBitmap(bitmapWidth, -1, -1);
	}
}
