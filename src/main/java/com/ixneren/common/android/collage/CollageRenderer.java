/*
 * Renders a collage into one square ARGB bitmap: a background layer (tiled or stretched texture, a
 * cover-fitted image, or a solid color), then each layout hole's image clipped to the hole's
 * circle, rectangle or polygon with a border, then free-floating images with an optional crop
 * outline and border, then an optional frame overlay, and last a mask that clears or colors
 * everything outside the background shape. renderCollage drives the whole pass, calling
 * renderBackground, renderImageHole and renderFloatingImage, each of which returns a new bitmap
 * that the caller draws and recycles. The Matrix, Paint and Path fields are shared scratch objects
 * reset and reused by every method, so calls on one instance must run one at a time.
 */
package com.ixneren.common.android.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;

import com.ixneren.common.ProgressListener;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.SvgPath;
import com.ixneren.common.android.bitmap.ImageLoader;
import com.ixneren.common.android.cache.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.PathShape;
import com.ixneren.common.android.collagemaker.model.StickerCatalog;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.math.RangeMapper;
import com.ixneren.common.math.Ranges;

public class CollageRenderer {
  
  private static final String TAG = "CollageRenderer";
  
  /**
   * Scratch transform reset at the start of every use; renderCollage relies on it still holding
   * the placement transform of a floating image when building that image's border path.
   */
  private Matrix matrix = new Matrix();
  /**
   * Style, stroke width, color and path effect are rewritten for each hole or floating image
   * before drawing.
   */
  private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path clipPath = new Path();
  /**
   * Fill-and-stroke so a mask also covers the stroke half around its path; stroke width and path
   * effect are set per use.
   */
  private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * SRC_IN keeps drawn pixels only where the destination already has alpha, which turns a
   * previously drawn mask shape into a clip.
   */
  private Paint xferPaint = new Paint();
  private Paint bitmapPaint = new Paint();
  private Path cropPath = new Path();
  
  public CollageRenderer(){
    maskPaint.setStyle(Style.FILL_AND_STROKE);
    xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    bitmapPaint.setFilterBitmap(true);
  }
  
  /**
   * Factor by which a hole's bitmap is shrunk to leave a gap around it. The margin is clamped to
   * 0..1 and turned into a size of at most MAX_MARGIN_PERCENT, which is taken off the hole's
   * larger side.
   */
  public static float getHoleScale(Hole hole, float margin) {
    final int MIN_PIXELS_MARGIN = 0;
    final float MAX_MARGIN_PERCENT = 0.15f;
    
    margin = RangeMapper.clamp(margin, 0, 1);
    float marginSize = RangeMapper.map(0, 1, margin, MIN_PIXELS_MARGIN, MAX_MARGIN_PERCENT);
    
    float holeSize = Math.max(hole.getWidth(), hole.getHeight());
    // For example a marginSize of 0.075 on a hole 0.5 wide and 0.4 tall gives (0.5 - 0.075) / 0.5
    // = 0.85; the floor of 0.001 keeps the scale positive when the margin is as large as the hole.
    return Ranges.clampMin(0.001f, (holeSize - marginSize)/holeSize);
  }
  
  /**
   * Returns 1 when there is no frame, otherwise the frame's scale capped at 1, so a frame can only
   * shrink the drawing area; the shape argument plays no part in the result.
   */
  private float getFrameScale(PathShape shape, Frame frame){
    float ret = 1f;
    if (frame != null){
      ret = Math.min(1f, frame.getScale());
    }
    return ret;
  }
  
  /**
   * Draws one hole's image into a bitmap exactly as large as the hole's bounding box: border fill
   * behind, image, border stroke on top, then everything clipped to the hole's outline. With
   * forImageSizesOnly set nothing is loaded and only the border is drawn; with useCache set a
   * cached thumbnail is used when present. Note that it writes an auto-fitted width ratio back
   * into the image.
   */
  private Bitmap renderImageHole(Context context,
      String backgroundShapeId, String backgroundFrameId,
      Image image, 
      Hole hole,  
      int imageDrawSize, 
      int maxImageDrawSize, 
      float borderWidthRatio, 
      int defaultBorderColor, 
      float defaultRoundCornerFactor,      
      String sourceImageBasePath,
      ShapeCatalog shapeCatalog,
      FrameCatalog frameCatalog,
      StickerCatalog stickerCatalog,
      BitmapMemoryCache cache,
      boolean useCache,
      boolean forImageSizesOnly) {

    PathShape shape = backgroundShapeId == null ? null: shapeCatalog.getShape(backgroundShapeId);
    Frame frame = backgroundFrameId == null? null : frameCatalog.getFrame(backgroundFrameId);
    
    // The hole geometry is measured in a space shrunk by the frame scale, so a frame of scale 0.9
    // on a 1000 px draw size gives 900.
    float size = imageDrawSize * getFrameScale(shape, frame);      

    float centerX = hole.getAdjustedCenterX(size);
    float centerY = hole.getAdjustedCenterY(size);
    float[] points = hole.getAdjustedPoints(size);
    float pointsRadiusX;
    float pointsRadiusY;
    
    // One value means a circle radius, two mean the half-width and half-height of a centered
    // rectangle, more are x,y pairs of a polygon whose half-extents are the largest distances from
    // the center.
    if (points.length == 1) {
      pointsRadiusX = points[0];
      pointsRadiusY = pointsRadiusX;
    } else if (points.length == 2) {
      pointsRadiusX = points[0];
      pointsRadiusY = points[1];
    } else {
      pointsRadiusX = 0f;
      pointsRadiusY = 0f;
      
      for (int i = 0; i < points.length - 1; i += 2) {
        float deltaX = points[i] - centerX;
        float deltaY = points[i + 1] - centerY;
        
        pointsRadiusX = Math.max(pointsRadiusX, Math.abs(deltaX));
        pointsRadiusY = Math.max(pointsRadiusY, Math.abs(deltaY));
      }
    }
    
    // Bitmap covers twice the half-extents, rounded up: a radius of 40.3 gives ceil(80.6) = 81;
    // the floor of 1 keeps createBitmap from failing on a degenerate hole.
    int bitmapWidth = (int) Math.ceil(2f * pointsRadiusX);
    int bitmapHeight = (int) Math.ceil(2f * pointsRadiusY);
    
    bitmapWidth = Math.max(1, bitmapWidth);
    bitmapHeight = Math.max(1, bitmapHeight);
    
    Bitmap ret = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);  
    Bitmap rawImage = null;
    float widthRatio = image.getWidthRatio();
    
    if (!forImageSizesOnly){
      String imageSrc = image.getEffectivePath();    
      // Smart fit picks the smallest zoom at which the image covers the hole in both directions;
      // sizes are swapped first when the natural rotation turns the image a quarter.
      if (widthRatio == 0f) { // smart fit: adjust the ratio automatically
        Point imageSize = BitmapLoader.getImageSize(imageSrc, sourceImageBasePath);       
        int width = imageSize.x;
        int height = imageSize.y;
        if (image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270) {
          width = imageSize.y;
          height = imageSize.x;
        }
        float xZoom = hole.getWidth() / width;
        float yZoom = hole.getHeight() / height;
        
        float ratio = Math.max(xZoom, yZoom);        
        // Example: a hole 0.5 by 0.5 and an unrotated 1000x500 image give zooms 0.0005 and 0.001,
        // ratio 0.001, and a width ratio of 0.001 * 1000 / 0.5 = 2, twice the hole width so the
        // height just fills it.
        widthRatio = ratio * imageSize.x / hole.getWidth();
        // Stored back on the image so later renders reuse the fitted ratio instead of reading the
        // image size again.
        image.setWidthRatio(widthRatio, false);
      } 
      
      if (useCache){
        rawImage = cache.get(imageSrc);
      }
      
      if (rawImage == null) {
        rawImage = BitmapLoader.loadBitmap(context, 
            imageSrc,
            imageDrawSize,
            hole.getWidth() * widthRatio,
            sourceImageBasePath, 
            stickerCatalog);
        
        // The cache keeps a 256 px wide copy with the same aspect ratio, e.g. 1024x768 becomes
        // 256x192; since the draw scale below is derived from rawImage's own width, a cached copy
        // is placed at the same size, only at lower resolution.
        if (rawImage != null && cache != null) {
          
          int cachedWidth = 256;
          int cachedHeight = (cachedWidth * rawImage.getHeight()) / rawImage.getWidth();
          
          cache.put(imageSrc, Bitmap.createScaledBitmap(rawImage, cachedWidth, cachedHeight, true));
        }
      }
    }
      
    // Local path coordinates are centered on the bitmap rather than on the hole's position in the
    // layout.
    float cx = bitmapWidth * 0.5f;
    float cy = bitmapHeight * 0.5f;
        
    Path path = new Path();
    CornerPathEffect cornerPathEffect = null;
    
    float roundCornerFactor = getCornerRadius(image, size, defaultRoundCornerFactor);
    
    // Circles get no corner effect; rectangles and polygons are rounded by the image's corner
    // radius.
    if (points.length == 1) { // circle
      path.addCircle(cx, cy, pointsRadiusX, Direction.CW); 
    } else if (points.length == 2) { // rect
      RectF rect = new RectF(
          cx - pointsRadiusX, 
          cy - pointsRadiusY,
          cx + pointsRadiusX,
          cy + pointsRadiusY);
      path.addRect(rect, Direction.CW);
      cornerPathEffect = new CornerPathEffect(roundCornerFactor);
    } else {
      for (int i = 0; i < points.length - 1; i += 2) {
        // Subtracting the top-left of the bounding box moves polygon points into bitmap
        // coordinates.
        float x = points[i] - (centerX - pointsRadiusX);
        float y = points[i + 1] - (centerY - pointsRadiusY);
        
        if (i == 0) {
          path.moveTo(x, y);
        } else {
          path.lineTo(x, y);
        }
      }
      
      path.close();
      cornerPathEffect = new CornerPathEffect(roundCornerFactor);
    }
    
    borderPaint.setPathEffect(cornerPathEffect);
    
    // An image's own border ratio wins over the collage default; both scale with imageDrawSize,
    // not the frame-reduced size.
    float borderWidth;
    if (image.hasBorderWidthRatio()) {
      borderWidth = image.getBorderWidthRatio() * imageDrawSize;
    } else {
      borderWidth = borderWidthRatio * imageDrawSize;
    }
    
    // Filling the path in the border color first gives a solid backdrop wherever the image does
    // not cover the shape, such as when no image was loaded.
    if (borderWidth > 0f) {
      borderPaint.setStyle(Style.FILL_AND_STROKE);
      borderPaint.setStrokeWidth(borderWidth);
      
      int borderColor = defaultBorderColor;
      if (image.hasBorderColor()) {
        borderColor = image.getBorderColor();
      }
      // The alpha byte is forced to opaque so a stored color without alpha still shows.
      borderPaint.setColor(borderColor | 0xff000000);
      canvas.drawPath(path, borderPaint);
    }
    
    
    if (rawImage != null) {      
      matrix.reset();
      // Moves the image's chosen center point to the origin so scaling, mirroring and rotation
      // pivot around it, then the last translate puts that point at the bitmap center.
      matrix.postTranslate(-image.getCenterXRatio() * rawImage.getWidth(), -image.getCenterYRatio() * rawImage.getHeight());
      
      // Width ratio is relative to the hole bitmap: ratio 1.2, bitmap 200 px and a 1000 px image
      // give 0.24, drawing the image 240 px wide.
      float scale = (widthRatio * bitmapWidth) / rawImage.getWidth();
      
      applyImageTransform(matrix, image, scale);      
      matrix.postRotate(image.getRotate());
      matrix.postTranslate(ret.getWidth()/2, ret.getHeight()/2);
      canvas.drawBitmap(rawImage, matrix, bitmapPaint);
      
    }
    
    // The stroke is drawn again over the image so the border covers its edges; since only the part
    // inside the mask survives, roughly the inner half of the stroke width remains visible.
    if (borderWidth > 0f) {
      borderPaint.setStyle(Style.STROKE);
      borderPaint.setStrokeWidth(borderWidth);
      canvas.drawPath(path, borderPaint);
    }
    
    // The mask is drawn into a fresh bitmap and the rendered hole is composited onto it with
    // SRC_IN, so pixels outside the outline become transparent.
    Bitmap mask = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(mask);
    maskPaint.setColor(Color.RED);
    // Non-circle shapes get a 1 px stroke so antialiased straight edges are not eaten into.
    if (points.length == 1) {
      maskPaint.setStrokeWidth(0f);
    } else {
      maskPaint.setStrokeWidth(1f);
    }
    
    maskPaint.setPathEffect(cornerPathEffect);
    maskCanvas.drawPath(path, maskPaint);
    maskCanvas.drawBitmap(ret, 0, 0, xferPaint);
    
    // The intermediate bitmap is no longer needed; only the masked copy is returned.
    ret.recycle();
    
    return mask;
  }
  
  /**
   * Converts a count into a whole percentage, truncating: 1 of 3 gives 33.
   */
  private static void reportProgress(ProgressListener pl, int completedTasks, int allTasks) {
    if (pl != null) {
      pl.onProgress((int) ((float) completedTasks / allTasks * 100f));
    }
  }
  
  /**
   * Scale the background's frame applies to the drawing area, 1 when it has no frame.
   */
  public float getBackgroundScale (Background background, ShapeCatalog shapeCatalog, FrameCatalog frameCatalog){
    String backgroundShapeId = background.getShapeId();
    PathShape backgroundShape = backgroundShapeId == null ? null : shapeCatalog.getShape(backgroundShapeId);
    Frame frame = background.getFrameId() == null ? null : frameCatalog.getFrame(background.getFrameId());
    return getFrameScale(backgroundShape, frame);    
  }
  
  
  
  /**
   * Paints the background into a bitmap of the given size from the first available source in
   * order: texture, background image, then solid color, and finally applies the background shape
   * mask.
   */
  public Bitmap renderBackground(Context context, Background background, Layout layout, int imageWidth, int imageHeight, int color, ShapeCatalog shapeCatalog, TextureRegistry textureRegistry){
    imageWidth = Math.max(1, imageWidth);
    imageHeight = Math.max(1, imageHeight);
    Bitmap ret = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);
    
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    
    String textureId = background.getTextureId();
    if (textureId != null && textureRegistry != null){
      Texture texture = textureRegistry.getTexture(context, textureId);
      if (texture != null){
        Bitmap textureBitmap = null;
        int textureResId =texture.getResourceId();
        
        // A resource id of 0 means the texture is loaded by its resolved name, sized to the tile
        // width it will be drawn at; a tile scale of 0 is treated as 1 only for this load.
        if (textureResId == 0){
          float tileScale = texture.getTileScale();
          if (tileScale == 0) {
            tileScale = 1f;
          }
          String textureDrawable = textureRegistry.resolveName(context, textureId);
          textureBitmap = BitmapLoader.getImageMetadata(context, textureDrawable, (int)(tileScale * imageWidth)).getBitmap();
        } else {
          textureBitmap = BitmapFactory.decodeResource(context.getResources(), textureResId);
        }
        
        if (textureBitmap != null){
          float tileScale = texture.getTileScale();
          // A tile scale of exactly 1 stretches the texture over the whole bitmap, even if that
          // distorts its aspect ratio.
          if (tileScale == 1f){
          // fit to Image
            matrix.reset();
            float scaleX = (float) imageWidth / (float) textureBitmap.getWidth(); 
            float scaleY = (float) imageHeight / (float) textureBitmap.getHeight(); 
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(textureBitmap, matrix, null);
            textureBitmap.recycle();
          } else {
            Bitmap scaledUpTextureBitmap = textureBitmap;
            // Rescales the texture so one tile is imageWidth times the tile scale wide, at least 8
            // px: with imageWidth 1000, scale 0.25 and a 500 px texture the tile becomes 250 px
            // and the scale is recomputed as 0.5; a tile scale of 0 tiles at the texture's own
            // size.
            if (tileScale != 0){
              int scaledTextureWidth = Math.max(8, (int)((float)imageWidth * texture.getTileScale()));
              tileScale = ((float)scaledTextureWidth) / (float) textureBitmap.getWidth();
              scaledUpTextureBitmap = Bitmap.createBitmap((int) (textureBitmap.getWidth() * tileScale), (int) (textureBitmap.getHeight() * tileScale), Config.ARGB_8888);
              Canvas scaledTextureCanvas = new Canvas(scaledUpTextureBitmap);
              matrix.reset();
              matrix.postScale(tileScale, tileScale);
              scaledTextureCanvas.drawBitmap(textureBitmap, matrix, bitmapPaint);              
            }
            paint.setShader(new BitmapShader(scaledUpTextureBitmap, TileMode.REPEAT, TileMode.REPEAT));
            canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
            paint.setShader(null);
            textureBitmap.recycle();
            // The scaled copy is a separate bitmap only when a rescale happened; otherwise both
            // names refer to one already recycled bitmap.
            if (textureBitmap != scaledUpTextureBitmap){
              scaledUpTextureBitmap.recycle();
            }
          }          
        }        
      } else {
        // A missing texture is logged and reported, and the background is left transparent.
        String message = String.format("Textureid not found. textureId=%s", textureId);
        DebugLog.logWarn(TAG, message);
        ErrorReporter2.getInstance().report(new IllegalStateException(message));
      }
    } else if (background.getImage() != null){
      Image backgroundImage = background.getImage();
      Bitmap backgroundBitmap = BitmapLoader.getImageMetadata(context, backgroundImage.getPath(), imageWidth).getBitmap();
      if (backgroundBitmap != null){
        matrix.reset();
        // Cover fit: the larger of the two ratios fills both sides, so 1600x1200 into 800x800
        // scales by 0.667 and crops the overflow; the image is rotated about its center.
        float scale = Math.max((float)imageWidth / (float)backgroundBitmap.getWidth(), (float)imageHeight / (float)backgroundBitmap.getHeight());
        matrix.postTranslate(-backgroundBitmap.getWidth() / 2, -backgroundBitmap.getHeight() / 2);
        matrix.postScale(scale, scale);
        matrix.postRotate(backgroundImage.getRotate());
        matrix.postTranslate(imageWidth / 2, imageHeight / 2);
        canvas.drawBitmap(backgroundBitmap, matrix, bitmapPaint);
        backgroundBitmap.recycle();
      }
    } else {
      paint.setColor(background.getColor());
      paint.setStyle(Style.FILL);
      canvas.drawRect(0, 0, imageWidth, imageHeight, paint);
    }
    
    // The shape mask is applied after the fill so everything outside the shape is cleared or
    // painted in the given color.
    drawBackgroundShape(background, imageWidth, imageHeight, color, shapeCatalog, canvas);
    
    return ret;
  }
  
  /**
   * Builds the full square collage imageWidth pixels wide: background, hole images, floating
   * images, frame and shape mask in that order, reporting progress once per image.
   */
  public Bitmap renderCollage(
      Context context,
      Collage collage, 
      int imageWidth,
      int statusBarColor,
      String sourceImageBasePath,
      LayoutRegistry layoutRegistry,
      ShapeCatalog shapeCatalog,
      FrameCatalog frameCatalog,
      TextureRegistry textureRegistry,
      StickerCatalog stickerCatalog,
      ProgressListener progressListener) {
    imageWidth = Math.max(1, imageWidth);
    Bitmap ret = Bitmap.createBitmap(imageWidth, imageWidth, Config.ARGB_8888);
    Canvas canvas = new Canvas(ret);
    Layout layout = layoutRegistry.getLayoutFor(collage);
    
    float margin = collage.getAreaShrinkFactor();
    float backgroundScale = getBackgroundScale(collage.getBackground(), shapeCatalog, frameCatalog);
    // Holes are laid out in an area shrunk by both the collage margin and the frame scale: margin
    // 0.1 and scale 0.9 give 0.81.
    float holeSizeFactor = (1f - margin) * backgroundScale;
    
    int backgroundSize = (int)(((float)imageWidth) * backgroundScale);
    // Large backgrounds are rendered at a configured scale of at least 0.75 and then fitted
    int renderedBackgroundSize = backgroundSize;
    // Large outputs render the background smaller, at the configured factor but never below 0.75,
    // and scale it up when drawing; smaller outputs render it at full size.
    if (imageWidth > 400){
      float scaleFactor = ConfigKeys.getScaleFactor(context);
      if (scaleFactor < 0.75f){
        scaleFactor = 0.75f;
      }
      renderedBackgroundSize = (int)(backgroundSize * scaleFactor);
    }
    Bitmap background = renderBackground(context, collage.getBackground(), layout, renderedBackgroundSize, renderedBackgroundSize, statusBarColor, shapeCatalog, textureRegistry);
    if (background != null){
      // The background is scaled back to backgroundSize and, when a frame shrinks it, centered:
      // imageWidth 1000, scale 0.9 and factor 0.75 give a 675 px render scaled by 1.333 to 900 px
      // and moved 50 px in, spanning 50 to 950.
      if (renderedBackgroundSize != imageWidth){
        matrix.reset();
        float backgroundFit = ((float)backgroundSize) / (float) renderedBackgroundSize;
        matrix.postScale(backgroundFit, backgroundFit);
        if (backgroundSize < imageWidth) {
          float translation = (1f - backgroundScale) / 2f * imageWidth;
          matrix.postTranslate(translation, translation);
        }
        canvas.drawBitmap(background, matrix, bitmapPaint);
      } else {
        canvas.drawBitmap(background, 0, 0, null);
      }
      
      background.recycle();
    }
    
    int totalImageCount = collage.getImagesInHoles().size() + collage.getFloatingImages().size();
    float marginFactor = collage.getMarginFactor();
    float holeSize = imageWidth * holeSizeFactor;
    // Offset that centers the shrunk hole area: with a factor of 0.81 on 1000 px the area is 810
    // px wide starting 95 px in.
    float holeSizeOffset = (1f - holeSizeFactor) * imageWidth / 2f;
    int doneImageCount = 0;
    
    // Images and holes are paired by index; whichever list is longer has its extra entries
    // skipped.
    for (int i = 0; i < Math.min(collage.getImagesInHoles().size(), layout.getHoles().size()); i++) {
      ++doneImageCount;
      reportProgress(progressListener, doneImageCount, totalImageCount);
      
      Image image = collage.getImagesInHoles().get(i);
      Hole hole = layout.getHoles().get(i);

      float factor = 1f;
      Bitmap rawImage = null;
      
      int allRepeats = 3;      
      // Up to three attempts; each OutOfMemoryError retries at 0.75 of the previous size (1, 0.75,
      // 0.5625), and a failure on the last attempt is rethrown with the scale reached.
      for (int repeats = allRepeats - 1;repeats >= 0; repeats--){
        try{
          String shapeId = collage.getBackground().getShapeId();
          String frameId = collage.getBackground().getFrameId();
          rawImage = renderImageHole(context, shapeId, frameId,
              image, hole, (int)(imageWidth * factor), (int)(imageWidth * factor), 
          collage.getBorderWidthRatio(), collage.getBorderColor(), collage.getRoundCornerFactor(), 
          sourceImageBasePath, shapeCatalog, frameCatalog, stickerCatalog);
        } catch (OutOfMemoryError ex){
          if (repeats <= 0){
            throw new OutOfMemoryError("scale=" + factor);
          }
          
          factor = factor * 0.75f;
        }
        // A non-null result ends the retries; a null result without an error tries again at the
        // same size.
        if (rawImage != null){
          break;
        }
      }
      
      float x = hole.getAdjustedCenterX(holeSize) + holeSizeOffset;
      float y = hole.getAdjustedCenterY(holeSize) + holeSizeOffset;
      matrix.reset();
      matrix.postTranslate(-rawImage.getWidth()/2, -rawImage.getHeight()/2);
      
      // Undoes the reduced render size, then applies the hole gap and the collage margin: factor
      // 0.75, hole scale 0.85 and margin 0.1 give 1 / 0.75 * 0.85 * 0.9 = 1.02.
      float holeScale = 1f / factor * getHoleScale(hole, marginFactor);
      float scaleFactor = holeScale * (1f - margin);
      
      matrix.postScale(scaleFactor, scaleFactor);      
      matrix.postTranslate(x, y);
      canvas.drawBitmap(rawImage, matrix, bitmapPaint);
      rawImage.recycle();
    }
    
    // Floating images are drawn after all holes so they lie on top, each centered at its center
    // ratios on the full canvas, not in the shrunk hole area.
    for (int i=0; i<collage.getFloatingImages().size();++i) {
      ++doneImageCount;
      reportProgress(progressListener, doneImageCount, totalImageCount);
      
      Image image = collage.getFloatingImages().get(i);
      Bitmap rawImage = renderFloatingImage(context, image, imageWidth, imageWidth, collage.getRoundCornerFactor(), sourceImageBasePath, stickerCatalog);
      
      float x = image.getCenterXRatio() * imageWidth;
      float y = image.getCenterYRatio() * imageWidth;      
      
      matrix.reset();
      matrix.postTranslate(-rawImage.getWidth()/2, -rawImage.getHeight()/2);
      matrix.postRotate(image.getRotate());
      // Scales the rendered bitmap so its width is the image's width ratio of the canvas; rotating
      // before scaling gives the same result because the scale is uniform.
      float scale = (image.getWidthRatio() * imageWidth) / rawImage.getWidth();
      matrix.postScale(scale, scale);
      matrix.postTranslate(x, y);
      canvas.drawBitmap(rawImage, matrix, bitmapPaint);
      
      float borderWidth;
      // Floating borders use half the width ratio; images of a type other than 0 have none unless
      // they set their own.
      if (image.hasBorderWidthRatio()) {
        borderWidth = image.getBorderWidthRatio() * imageWidth * 0.5f;
      } else if (image.getType() != 0) {
        borderWidth = 0f;
      } else {
        borderWidth = collage.getBorderWidthRatio() * imageWidth * 0.5f;
      }      
      
      if (borderWidth > 0f) {
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        
        int borderColor = image.hasBorderColor()? image.getBorderColor(): collage.getBorderColor();
        borderPaint.setColor(borderColor | 0xff000000);
        
        Crop crop = image.getCrop();
        
        // Without a crop the border follows the rectangle of the drawn bitmap, so the placement
        // matrix still held from drawing it is reused.
        if (crop == null) {
          cropPath.reset();
          cropPath.moveTo(0, 0);
          cropPath.lineTo(rawImage.getWidth(), 0);
          cropPath.lineTo(rawImage.getWidth(), rawImage.getHeight());
          cropPath.lineTo(0, rawImage.getHeight());
          cropPath.close();
          cropPath.transform(matrix);
        } else {
          // A crop outline is scaled by the rendered bitmap's width, which is already the image's
          // placed width, then mirrored, rotated and moved to the image center like the image.
          crop.getGeneralPath().fillPath(cropPath);
          matrix.reset();
          
          matrix.postScale(rawImage.getWidth(), rawImage.getWidth());
          if (image.isMirrored()) {
            matrix.postScale(-1, 1);
          }
          matrix.postRotate(image.getRotate());
          matrix.postTranslate(x, y);
          
          cropPath.transform(matrix);
        }
        
        // Corner rounding of the border is measured against the hole area size, not the image
        // size.
        float cornerRadius = getCornerRadius(image, holeSize, collage.getRoundCornerFactor());
        borderPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        
        canvas.drawPath(cropPath, borderPaint);
      }
      
      rawImage.recycle();
    }
    
    
    String frameId = collage.getBackground().getFrameId();
    if (frameId != null){
      String framePath = frameCatalog.getFramePath(context, frameId);
      Bitmap frame;
      // A frame comes from a file path when the catalog has one, otherwise from a bundled
      // resource; it is scaled to the canvas width and drawn over all images.
      if (framePath == null){
        int resId = frameCatalog.getFrameResource(context, frameId);
        frame = BitmapFactory.decodeResource(context.getResources(), resId);
      } else {
        frame = ImageLoader.loadBitmap(context, framePath, imageWidth).getBitmap();
      }
      if (frame != null){
        matrix.reset();
        float scale = (float) imageWidth / (float) frame.getWidth();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(frame, matrix, bitmapPaint);
      }
    }
    
    // The shape mask comes last so it also trims the frame and any floating image that reaches
    // past the shape.
    drawBackgroundShape(collage.getBackground(), imageWidth, imageWidth, statusBarColor, shapeCatalog, canvas);
    return ret;
  }
  
  /**
   * Renders one floating image into its own bitmap without rotation or placement, which the caller
   * applies. Without a crop the image is scaled and, for type 0, rounded at the corners; with a
   * crop it is drawn inside the crop outline at the crop's own zoom, center and rotation.
   */
  public Bitmap renderFloatingImage(
      Context context,
      Image image,
      int imageWidth,
      int maxImageWidth,
      float defaultRoundCornerFactor,
      String sourceImageBasePath,
      StickerCatalog stickerCatalog){
    String imageSrc = image.getEffectivePath();
    Crop crop = image.getCrop();
    
    Bitmap result;
    
    if (crop == null) { 
      Bitmap rawImage = BitmapLoader.loadBitmap(context,
          imageSrc,
          imageWidth,
          image.getWidthRatio(), 
          sourceImageBasePath, 
          stickerCatalog);

      // A failed load falls back to a blank 30x30 bitmap so sizing and drawing can go on.
      if (rawImage == null) {
        // placeholder when the image could not be loaded
        rawImage = Bitmap.createBitmap(30, 30, Config.RGB_565);
      } 
      
      // The bitmap width is capped at half the canvas: imageWidth 1000 and ratio 0.8 give 500 px,
      // so a 2000 px image is drawn at scale 0.25; the floor of 1 keeps the width above zero.
      float scale = Math.max(1, imageWidth * Math.min(image.getWidthRatio(), 0.5f)) / rawImage.getWidth();
      int scaledWidth = (int) (scale * rawImage.getWidth());
      int scaledHeight = (int) (scale * rawImage.getHeight());
      
      scaledWidth = Math.max(1, scaledWidth);
      scaledHeight = Math.max(1, scaledHeight);
      
      Bitmap ret = Bitmap.createBitmap(scaledWidth, scaledHeight, Config.ARGB_8888);
      Canvas canvas = new Canvas(ret);
      
      if (rawImage != null) {

        matrix.reset();          
        matrix.postTranslate(-rawImage.getWidth() / 2, -rawImage.getHeight() / 2);

        applyImageTransform(matrix, image, scale);
        
        matrix.postTranslate(ret.getWidth() / 2, ret.getHeight() / 2);

        
        // Type 0 images are clipped by a black rounded rectangle drawn first and the image
        // composited with SRC_IN; other types are drawn as they are, keeping their own
        // transparency.
        if (image.getType() == 0){
          clipPath.reset();          
          clipPath.addRect(0, 0, ret.getWidth(), ret.getHeight(), Direction.CW);
          clipPath.setFillType(FillType.WINDING);
          
          maskPaint.setColor(Color.BLACK);
          maskPaint.setStrokeWidth(0);
          
          float roundCornerFactor = getCornerRadius(image, imageWidth, defaultRoundCornerFactor);
          maskPaint.setPathEffect(new CornerPathEffect(roundCornerFactor));
          canvas.drawPath(clipPath, maskPaint);
          canvas.drawBitmap(rawImage, matrix, xferPaint);
        } else {
          canvas.drawBitmap(rawImage, matrix, bitmapPaint);
        }
      }
      
      result = ret;
    } else {
      SvgPath generalPath = crop.getGeneralPath();
      
      // Output width is the width ratio of the canvas and height follows the crop outline's
      // aspect: ratio 0.3 on 1000 px gives 300 px, and bounds twice as wide as tall give 150 px.
      int width = (int) (image.getWidthRatio() * imageWidth);
      RectF srcRectF = generalPath.getBounds();
      int height = (int) ((width / srcRectF.width()) * srcRectF.height());
      
      width = Math.max(1, width);
      height = Math.max(1, height);
      
      Bitmap ret = Bitmap.createBitmap(width, height, Config.ARGB_8888);
      Canvas canvas = new Canvas(ret);
      
      generalPath.fillPath(clipPath);

      matrix.reset();
      
      // Mirroring is applied before scaling and centering, so the outline is flipped about its own
      // origin, which the final translate puts at the bitmap center.
      if (image.isMirrored()) {
        matrix.postScale(-1, 1);
      }
      
      matrix.postScale(width, width);
      
      matrix.postTranslate(width * 0.5f, height * 0.5f);
      
      clipPath.transform(matrix);
      clipPath.setFillType(FillType.WINDING);
      
      maskPaint.setColor(Color.BLACK);
      maskPaint.setStrokeWidth(0);

      float roundCornerFactor = getCornerRadius(image, imageWidth, defaultRoundCornerFactor);
      maskPaint.setPathEffect(new CornerPathEffect(roundCornerFactor));
      canvas.drawPath(clipPath, maskPaint);
      
      // Loads the image at least a third of the canvas wide so small crops with a large zoom still
      // have enough pixels.
      int imageScaledWidth = Math.max((int) (width * crop.getImageScale()), imageWidth / 3);
      Bitmap rawImage = BitmapLoader.loadBitmap(context,
          imageSrc,
          imageScaledWidth,
          1f, 
          sourceImageBasePath, stickerCatalog);

      if (rawImage == null) {
        // placeholder when the image could not be loaded
        rawImage = Bitmap.createBitmap(30, 30, Config.RGB_565);
      } 
      
      // The image is drawn at the crop's image scale times the crop width, independent of the
      // loaded size.
      float scale = width * crop.getImageScale() / rawImage.getWidth();
      
      matrix.reset();
      
      // Puts the crop's chosen image point at the origin so rotation, mirroring and scaling pivot
      // around it before it is moved to the bitmap center.
      matrix.postTranslate(-crop.getImageCenterX() * rawImage.getWidth(), -crop.getImageCenterY() * rawImage.getHeight());
      
      matrix.postRotate(crop.getImageRotate());
      
      applyImageTransform(matrix, image, scale);
      
      matrix.postTranslate(width * 0.5f, height * 0.5f);
      // SRC_IN keeps only the image pixels inside the crop mask drawn above.
      canvas.drawBitmap(rawImage, matrix, xferPaint);
      
      result = ret; 
    }
    
    return result;
  }
  
  /**
   * Convenience entry that renders a hole without any cache and always loads the image.
   */
  public Bitmap renderImageHole(Context context,
      String backgroundShapeId, String backgroundFrameId,
      Image image,
      Hole hole,
      int imageDrawSize,
      int maxImageDrawSize,
      float borderWidthRatio,
      int defaultBorderColor,
      float defaultRoundCornerFactor,
      String sourceImageBasePath,
      ShapeCatalog shapeCatalog,
      FrameCatalog frameCatalog,
      StickerCatalog stickerCatalog) {
    return renderImageHole(context, backgroundShapeId, backgroundFrameId, image, hole, imageDrawSize, maxImageDrawSize,
        borderWidthRatio, defaultBorderColor, defaultRoundCornerFactor, sourceImageBasePath,
        shapeCatalog, frameCatalog, stickerCatalog, null, false, false);
  }
  
  /**
   * Appends a uniform scale to the matrix, flipping the x axis for mirrored images or the y axis
   * when their natural rotation is 90 or 270. Must come after the translate to the pivot and
   * before rotation and placement, since each post operation applies after the ones already in the
   * matrix.
   */
  public void applyImageTransform(Matrix matrix, Image image, float scale){
    if (image.isMirrored()) {
      float rotate = image.getNaturalRotate();
      if ((rotate == 90) || (rotate == 270)) {
        matrix.postScale(scale, - scale);
      } else {
        matrix.postScale(-scale, scale);
      }
    } else {
      matrix.postScale(scale, scale);
    }
  }
  
  /**
   * The shape path is in unit coordinates and is scaled to the bitmap size; the inverse even-odd
   * fill type makes the fill cover everything outside the shape.
   */
  public void drawBackgroundShape(Background background, int imageWidth, int imageHeight, int color, ShapeCatalog shapeCatalog, Canvas canvas){
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    Path backgroundShape = background.getShapeId() == null ? null : shapeCatalog.getShape(background.getShapeId()).getPath();
    if (backgroundShape != null) {
      matrix.reset();
      matrix.postScale(imageWidth, imageHeight);
      
      clipPath.reset();
      clipPath.addPath(backgroundShape, matrix);
      clipPath.setFillType(FillType.INVERSE_EVEN_ODD);    
      paint.setStyle(Style.FILL);
      // A color of 0 clears the outside to transparent; any other color paints over it.
      if (color == 0){
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      } else {
        paint.setColor(color);
      }
      canvas.drawPath(clipPath, paint);
      
    }
  }
  
  /**
   * Corner radius of an image: its own round corner factor if it has one, otherwise the given
   * default for images of type 0 and no rounding for other types.
   */
  public static float getCornerRadius(Image image, float holeSize, float roundCornerFactor) {
    float factor = 0;
    
    if (image.hasRoundCornerFactor()) {
      factor = image.getRoundCornerFactor(); 
    } else if (image.getType() == 0) {
      factor = roundCornerFactor;
    }
    // Radius is a tenth of the size times the factor: a size of 810 and factor 0.5 give 40.5 px.
    holeSize = 0.1f * holeSize;
    
    return holeSize * factor;
  }
  
}
