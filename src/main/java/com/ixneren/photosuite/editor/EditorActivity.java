/*
 * Hosts one picture edit from open to save. onCreate first loads the picture into a mutable
 * bitmap, finishing at once if that fails, then wires each tool to its button. A tap opens the
 * tool, and touches on the image canvas go to it; the tool calls back through the ToolHost methods
 * to move or redraw the image and to show tips, the magnifier and undo controls. The image's place
 * is three shared fields, a centre and a scale, from which both drawing and the screen-to-bitmap
 * mapping build the matrix. Apply, Cancel and Back all end in closeTool, which refits the image,
 * and Save writes a frozen copy in the background.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.Callback;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.cache.BitmapFileIo;
import com.ixneren.common.android.undo.UndoStack;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.R;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentParser;
import com.ixneren.photosuite.editor.plugins.BrightnessPlugin;
import com.ixneren.photosuite.editor.plugins.DietTool;
import com.ixneren.photosuite.editor.plugins.EditorTool;
import com.ixneren.photosuite.editor.plugins.ReshapeTool;
import com.ixneren.photosuite.editor.plugins.RotatePlugin;
import com.ixneren.photosuite.editor.plugins.ToolHost;
import com.ixneren.photosuite.editor.plugins.WhitenPlugin;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo editor. It shows the picture being edited and hosts the tools that change it: a tool
 * runs from the tap on its button to Apply or Cancel, with its own undo steps, and Save writes the
 * edit as a document of the gallery. It opens a saved edit (EXTRA_DOCUMENT_ID) or a picture (the
 * intent's data) as a new one.
 */
public class EditorActivity extends AppCompatActivity implements ToolHost {
  /**
   * Intent extra with the id of a saved document to reopen; without it the intent's data URI is
   * opened as a new document.
   */
  public static final String EXTRA_DOCUMENT_ID = "document_id";
  private static final String TAG = "EditorActivity";
  /** A picked picture is decoded at half size, and again, while its longer side exceeds this. */
  private static final int MAX_PICTURE_SIZE = 2048;
  private static final long PLACE_ANIMATION_MILLIS = 250;
  /**
   * How long a value tip from showTip stays up after its latest call.
   */
  private static final long VALUE_TIP_MILLIS = 1000;

  /**
   * Parallel to TOOL_BUTTON_IDS: the tool at index i is opened by the button at the same index, so
   * both arrays must keep the same order and length.
   */
  private final EditorTool[] tools = {new RotatePlugin(), new BrightnessPlugin(), new DietTool(),
      new WhitenPlugin(), new ReshapeTool()};
  private static final int[] TOOL_BUTTON_IDS = {R.id.editor_tool_rotate, R.id.editor_tool_brightness,
      R.id.editor_tool_slim, R.id.editor_tool_whiten, R.id.editor_tool_reshape};

  /**
   * Set by openImage: the reopened document's id, or a newly generated one for a picture.
   */
  private String documentId;
  /**
   * The reopened document's original path, or the picked picture's URI string; it is saved
   * unchanged into the document.
   */
  private String originalImagePath;
  private String frameId;
  /**
   * Always mutable once openImage succeeds, because openImage copies what it reads and
   * setImageBitmap copies any immutable bitmap it is given.
   */
  private Bitmap image;

  /** The image's place: its centre on the screen and its scale. */
  private float imageCenterX;
  private float imageCenterY;
  private float imageScale = 1;
  /**
   * Reused by updateImageMatrix on every draw, so a caller must not keep the returned matrix
   * across a place change.
   */
  private final Matrix imageMatrix = new Matrix();
  private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  private ImageCanvas imageCanvas;
  private ViewGroup secondaryToolbarContainer;
  private View secondaryToolbarAndShadowContainer;
  private ViewGroup toolToolbarContainer;
  private View saveButton;
  private View toolControls;
  private View undoButton;
  private View helpButton;
  private ViewGroup toolUndoViews;
  private TextView tipView;
  private TextView valueTipView;

  /**
   * The open tool, or null; openTool lets only one be open at a time.
   */
  private EditorTool activeTool;
  /**
   * A tool that animates the image into place draws the image itself from the animation's end
   * (its preview), so the screen then leaves it out.
   */
  private boolean toolDrawsImage = false;
  /**
   * 0 or a mode the open tool sets; only VIEW_MODE_SECONDARY_TOOLBAR changes getScreenHeight.
   */
  private int viewMode = 0;
  /**
   * Help pages of the open tool; null hides the help button and makes showHelp do nothing.
   */
  private int[] helpLayouts;
  private UndoManager undoManager;

  /** The magnifier under the finger: showMagnifier shows it for a touch until the touch ends. */
  private boolean magnifierShown = false;
  private float magnifierX;
  private float magnifierY;
  /**
   * In screen pixels: setBrushSize scales the tool's size by imageScale, while showMagnifier takes
   * the radius as given.
   */
  private int brushRadius;
  private boolean showBrushSize = true;
  /**
   * Created on the first magnifier draw and reused for every later one.
   */
  private Bitmap magnifierBitmap;
  private final Paint magnifierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Hides the value tip; showTip reposts it each time, so the tip lasts VALUE_TIP_MILLIS after the
   * latest tip.
   */
  private final Runnable hideValueTip = new Runnable() {
    @Override
    public void run() {
      valueTipView.setVisibility(View.GONE);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The image is read before any view exists, so a failure finishes the screen without building
    // the layout; onDestroy relies on imageCanvas staying null in that case.
    if (!openImage()) {
      Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    setContentView(R.layout.activity_editor);
    imageCanvas = new ImageCanvas(this);
    ((ViewGroup) findViewById(R.id.editor_image_area)).addView(imageCanvas, 0);
    secondaryToolbarContainer = findViewById(R.id.editor_secondary_toolbar);
    secondaryToolbarAndShadowContainer = findViewById(R.id.editor_secondary_toolbar_and_shadow);
    toolToolbarContainer = findViewById(R.id.editor_tool_toolbar);
    saveButton = findViewById(R.id.editor_save);
    toolControls = findViewById(R.id.editor_tool_controls);
    undoButton = findViewById(R.id.editor_undo);
    helpButton = findViewById(R.id.editor_help);
    toolUndoViews = findViewById(R.id.editor_tool_undo_views);
    tipView = findViewById(R.id.editor_tip);
    valueTipView = findViewById(R.id.editor_value_tip);
    magnifierPaint.setStyle(Paint.Style.STROKE);
    // A 2 dp line, converted to pixels, for both the magnifier frame and the brush circle.
    magnifierPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    magnifierPaint.setColor(ContextCompat.getColor(this, R.color.editor_magnifier_border));

    for (int i = 0; i < tools.length; i++) {
      final EditorTool tool = tools[i];
      // attachHost comes before onAttach, so each tool already has its host when it sets itself
      // up.
      tool.attachHost(this, this);
      tool.onAttach();
      findViewById(TOOL_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openTool(tool);
        }
      });
    }
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save();
      }
    });
    findViewById(R.id.editor_apply).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        applyTool();
      }
    });
    findViewById(R.id.editor_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelTool();
      }
    });
    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        undo();
      }
    });
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showHelp();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // A null canvas means onCreate stopped after a failed open, before any tool was attached, so
    // there is nothing to detach.
    if (imageCanvas != null) {
      for (EditorTool tool : tools) {
        tool.onDetach();
      }
      activeTool = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // With a tool open, Back only closes the tool, applying it when it auto-applies and discarding
    // it otherwise; the screen itself closes only when no tool is open.
    if (activeTool == null) {
      super.onBackPressed();
    } else if (activeTool.isAutoApplyEnabled()) {
      applyTool();
    } else {
      cancelTool();
    }
  }

  /**
   * Reads the saved edit or the picture the intent names into a mutable bitmap; false when there is
   * none or it can't be read.
   */
  private boolean openImage() {
    Bitmap loaded = null;
    try {
      documentId = getIntent().getStringExtra(EXTRA_DOCUMENT_ID);
      if (documentId != null) {
        // A missing document fails the open, as does an IOException from any read below.
        Document document = DocumentStorage.loadDocumentWithBackup(this, documentId);
        if (document == null) {
          return false;
        }
        originalImagePath = document.getOriginalImagePath();
        frameId = document.getFrameId();
        // A save still being written is read from its cache.
        loaded = DocumentStorage.getBitmap(documentId);
        if (loaded == null) {
          loaded = BitmapFileIo.readBitmap(document.getEditedImagePath());
        }
      } else if (getIntent().getData() != null) {
        // A picture from the intent's data becomes a new document with a fresh id, and its URI
        // string is kept as the original path.
        documentId = DocumentStorage.generateDocumentId(this);
        originalImagePath = getIntent().getData().toString();
        loaded = decodePicture(getIntent().getData());
      }
    } catch (IOException e) {
      DebugLog.logWarning(TAG, "Could not open the picture", e);
      return false;
    }
    // Null here when neither the extra nor data was given, or a read or decode gave nothing.
    if (loaded == null) {
      return false;
    }
    // The copy yields a mutable ARGB_8888 bitmap whatever config the file decoded to.
    image = loaded.copy(Bitmap.Config.ARGB_8888, true);
    return true;
  }

  private Bitmap decodePicture(Uri picture) throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass fills only options.outWidth and outHeight and decodes no pixels.
    options.inJustDecodeBounds = true;
    decode(picture, options);
    options.inJustDecodeBounds = false;
    options.inSampleSize = 1;
    // Doubles the sample size until the longer side fits; e.g. 4000 x 3000 gives 4000 > 2048, then
    // 2000 ≤ 2048, so inSampleSize is 2 and the bitmap is about 2000 x 1500.
    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIZE) {
      options.inSampleSize *= 2;
    }
    return decode(picture, options);
  }

  private Bitmap decode(Uri picture, BitmapFactory.Options options) throws IOException {
    InputStream in = getContentResolver().openInputStream(picture);
    // The resolver may give no stream, which counts as an unreadable picture.
    if (in == null) {
      return null;
    }
    try {
      return BitmapFactory.decodeStream(in, null, options);
    } finally {
      in.close();
    }
  }

  private void openTool(EditorTool tool) {
    // Taps on other tool buttons are ignored while a tool is open; it must be applied or cancelled
    // first.
    if (activeTool != null) {
      return;
    }
    activeTool = tool;
    // The tool gets its toolbar before activate runs; after that the bars and the undo button are
    // refreshed for it.
    tool.attachToolbarView(toolToolbarContainer);
    tool.activate();
    refreshTool();
    refreshButtons();
  }

  /**
   * Apply: a step the tool holds open (its ok/cancel views) is applied first; else the tool's
   * changes go into the image and the tool closes.
   */
  private void applyTool() {
    EditorTool tool = activeTool;
    // True from consumePendingApply means the tap went to the tool's held step, so the tool stays
    // open.
    if (tool == null || tool.consumePendingApply()) {
      return;
    }
    // onDispose runs only when the tool reports changes; an untouched tool just closes.
    if (tool.hasChanges()) {
      tool.onDispose();
    }
    closeTool();
  }

  private void cancelTool() {
    if (activeTool != null) {
      // Removes any ok/cancel views the tool placed, then closes it without onDispose.
      clearUndoViews();
      closeTool();
    }
  }

  private void closeTool() {
    EditorTool tool = activeTool;
    // activeTool is cleared first, so draws and touches during the close no longer reach the tool.
    activeTool = null;
    // Resetting toolDrawsImage and stopping any PlaceAnimation makes the canvas draw the image
    // itself again.
    toolDrawsImage = false;
    imageCanvas.clearAnimation();
    tool.hideToolbarAnimated();
    tool.animateGroupOut(toolToolbarContainer);
    tool.deactivate();
    setHelp(null, null);
    setTip(null);
    // Hides the magnifier and refits the whole image, whatever place the tool left it in.
    magnifierShown = false;
    fitImage();
  }

  /**
   * Undo inside the tool: the latest state goes, and the tool returns to the one before it.
   */
  private void undo() {
    EditorTool tool = activeTool;
    if (tool == null || !tool.supportsUndo()) {
      return;
    }
    // undo gives null when nothing is left; refreshButtons runs either way, so the button reflects
    // whether another undo is possible.
    UndoState state = tool.getUndoStack().undo();
    if (state != null) {
      tool.onUndoRestored(state);
    }
    refreshButtons();
  }

  private void showHelp() {
    if (helpLayouts == null) {
      return;
    }
    // All the tool's help layouts are inflated in order into one vertical column and shown in a
    // single dialog.
    LinearLayout pages = new LinearLayout(this);
    pages.setOrientation(LinearLayout.VERTICAL);
    for (int layout : helpLayouts) {
      getLayoutInflater().inflate(layout, pages);
    }
    new AlertDialog.Builder(this).setView(pages).setPositiveButton(android.R.string.ok, null).show();
  }

  /**
   * Writes the image, then the document and its thumbnail, and goes back to the gallery.
   */
  private void save() {
    // A frozen immutable copy means later changes to image cannot alter what is written, and the
    // same copy feeds the thumbnail.
    final Bitmap savedImage = image.copy(Bitmap.Config.ARGB_8888, false);
    // Stays disabled until the write ends, so repeated taps start no second save; only a failure
    // turns it back on.
    saveButton.setEnabled(false);
    DocumentStorage.saveImageAsync(this, documentId, savedImage, new Callback<String>() {
      @Override
      public void onResult(String imagePath) {
        // A null path means the write failed, and the editor stays open for another try.
        if (imagePath == null) {
          saveButton.setEnabled(true);
          Toast.makeText(EditorActivity.this, R.string.editor_save_failed, Toast.LENGTH_LONG).show();
          return;
        }
        Document document = new Document(originalImagePath, imagePath, frameId);
        // The document is written only after its image, with the path that write returned.
        DocumentStorage.saveDocument(EditorActivity.this, documentId, DocumentParser.serialize(document));
        // The thumbnail is written in the background, and the screen finishes without waiting for
        // it.
        DocumentStorage.saveThumbnailAsync(EditorActivity.this, documentId, savedImage);
        finish();
      }
    });
  }

  /**
   * Fits the whole image into the screen, centred.
   */
  private void fitImage() {
    int width = getScreenWidth();
    int height = getScreenHeight();
    // Before layout the size is 0, so fitting waits for onSizeChanged.
    if (width <= 0 || height <= 0) {
      return;
    }
    // The smaller ratio fits both sides; e.g. a 2048 x 1536 image in a 1080 x 1920 area gives
    // min(0.527, 1.25) = 0.527, filling the width.
    imageScale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
    imageCenterX = width / 2f;
    imageCenterY = height / 2f;
    imageCanvas.invalidate();
  }

  /**
   * Bitmap to screen, the way EditorTool.applyImageMatrix builds it.
   */
  private Matrix updateImageMatrix() {
    imageMatrix.reset();
    // The bitmap's centre moves to the origin, is scaled there, then moves to the screen centre;
    // e.g. at scale 0.5 and centre (540, 960) the corner (0, 0) of a 2048 x 1536 image lands at
    // (28, 576).
    imageMatrix.postTranslate(-image.getWidth() / 2, -image.getHeight() / 2);
    imageMatrix.postScale(imageScale, imageScale);
    imageMatrix.postTranslate(imageCenterX, imageCenterY);
    return imageMatrix;
  }

  @Override
  public Matrix getScreenToBitmapMapping() {
    Matrix mapping = new Matrix();
    // The inverse of the draw matrix, as a new object on each call, maps touch points to bitmap
    // pixels.
    updateImageMatrix().invert(mapping);
    return mapping;
  }

  private boolean onImageTouch(MotionEvent event) {
    EditorTool tool = activeTool;
    // With no tool open, or a disabled one, the canvas does not take the touch.
    if (tool == null || !tool.isEnabled()) {
      return false;
    }
    switch (tool.getTouchMode()) {
    case NONE:
      return false;
    // BLOCK swallows touches without passing them to the tool, and SINGLE_FINGER swallows any
    // event with two or more pointers.
    case BLOCK:
      return true;
    case SINGLE_FINGER:
      if (event.getPointerCount() > 1) {
        return true;
      }
      break;
    default:
      break;
    }
    // The magnifier follows the finger and goes away on up or cancel; the event still goes on to
    // the tool.
    if (magnifierShown) {
      magnifierX = event.getX();
      magnifierY = event.getY();
      int action = event.getActionMasked();
      magnifierShown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
      imageCanvas.invalidate();
    }
    return tool.onTouchEvent(event);
  }

  /**
   * The tool's view of the image around the touch, in the top left corner, or the top right one
   * while the touch is under it.
   */
  private void drawMagnifier(Canvas canvas) {
    // The bitmap is size x size pixels, and each draw clears it with the editor background before
    // the tool paints.
    int size = getResources().getDimensionPixelSize(R.dimen.editor_magnifier_size);
    if (magnifierBitmap == null) {
      magnifierBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }
    Canvas magnifierCanvas = new Canvas(magnifierBitmap);
    magnifierCanvas.drawColor(ContextCompat.getColor(this, R.color.editor_background));
    float[] point = {magnifierX, magnifierY};
    // onDrawAt gets the touch point in bitmap pixels, not screen pixels.
    getScreenToBitmapMapping().mapPoints(point);
    activeTool.onDrawAt(point[0], point[1], magnifierCanvas);
    if (showBrushSize) {
      // The brush circle is centred in the magnifier, with its radius in screen pixels.
      magnifierCanvas.drawCircle(size / 2f, size / 2f, brushRadius, magnifierPaint);
    }
    // Within 1.5 magnifier sizes of the top left corner the finger would sit under it, so it moves
    // to the top right; e.g. size 200 and touch (150, 250) give left = width − 200.
    float left = magnifierX < size * 1.5f && magnifierY < size * 1.5f ? canvas.getWidth() - size : 0;
    canvas.drawBitmap(magnifierBitmap, left, 0, null);
    canvas.drawRect(left, 0, left + size, size, magnifierPaint);
  }

  /**
   * The image with the active tool's drawing on top.
   */
  private class ImageCanvas extends View {
    ImageCanvas(Context context) {
      super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // With a tool open the tool sets the place, so it is kept; otherwise a resize refits the
      // image.
      if (activeTool == null) {
        fitImage();
      }
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // The image draws first, the tool's overlays over it, and the magnifier on top of both.
      if (!toolDrawsImage) {
        canvas.drawBitmap(image, updateImageMatrix(), imagePaint);
      }
      if (activeTool != null) {
        activeTool.drawOverlays(canvas);
        if (magnifierShown) {
          drawMagnifier(canvas);
        }
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return onImageTouch(event);
    }
  }

  /**
   * Moves the image from its place to another, then tells the tool.
   */
  private class PlaceAnimation extends Animation implements Animation.AnimationListener {
    /**
     * The start values are read when the animation is built, so it starts from wherever the image
     * is at that moment.
     */
    private final float fromX = imageCenterX;
    private final float fromY = imageCenterY;
    private final float fromScale = imageScale;
    private final float toX;
    private final float toY;
    private final float toScale;
    private final Animation.AnimationListener listener;

    PlaceAnimation(float toX, float toY, float toScale, Animation.AnimationListener listener) {
      this.toX = toX;
      this.toY = toY;
      this.toScale = toScale;
      this.listener = listener;
      setDuration(PLACE_ANIMATION_MILLIS);
      setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear blend by the interpolated time; e.g. scale 0.5 to 1 at time 0.5 gives 0.75.
      imageCenterX = fromX + (toX - fromX) * interpolatedTime;
      imageCenterY = fromY + (toY - fromY) * interpolatedTime;
      imageScale = fromScale + (toScale - fromScale) * interpolatedTime;
      imageCanvas.invalidate();
    }

    @Override
    public void onAnimationStart(Animation animation) {
      if (listener != null) {
        listener.onAnimationStart(animation);
      }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Only a tool still open takes over drawing the image; if the tool closed meanwhile, the
      // canvas keeps drawing it.
      toolDrawsImage = activeTool != null;
      if (listener != null) {
        listener.onAnimationEnd(animation);
      }
      imageCanvas.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      if (listener != null) {
        listener.onAnimationRepeat(animation);
      }
    }
  }

  // ToolHost

  @Override
  public String getFrameId() {
    return frameId;
  }

  @Override
  public UndoManager getUndoManager() {
    // Built lazily on the first request.
    if (undoManager == null) {
      undoManager = new UndoManager(this);
    }
    return undoManager;
  }

  @Override
  public void reset() {
    fitImage();
  }

  @Override
  public void setHelp(int[] layouts, String[] videoKeys) {
    helpLayouts = layouts;
    // The help button shows only while the tool gives help layouts.
    helpButton.setVisibility(layouts == null ? View.GONE : View.VISIBLE);
  }

  @Override
  public void clearUndo() {
    // Only the button is turned off; no undo stack is changed here.
    undoButton.setEnabled(false);
  }

  @Override
  public void invalidate() {
    imageCanvas.invalidate();
  }

  @Override
  public void setUndoControlsEnabled(boolean enabled, boolean visible) {
    undoButton.setEnabled(enabled);
    // GONE rather than INVISIBLE, so a hidden undo button takes no room.
    undoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public ViewGroup getSecondaryToolbarContainer() {
    return secondaryToolbarContainer;
  }

  @Override
  public View getSecondaryToolbarAndShadowContainer() {
    return secondaryToolbarAndShadowContainer;
  }

  /**
   * The bars show the tool's controls while a tool is open, else the save button.
   */
  @Override
  public void refreshTool() {
    // The tool controls and the save button are never shown together.
    boolean toolOpen = activeTool != null;
    toolControls.setVisibility(toolOpen ? View.VISIBLE : View.GONE);
    saveButton.setVisibility(toolOpen ? View.GONE : View.VISIBLE);
  }

  @Override
  public Bitmap getImageBitmap() {
    return image;
  }

  @Override
  public int getImageBitmapWidth() {
    return image.getWidth();
  }

  @Override
  public int getImageBitmapHeight() {
    return image.getHeight();
  }

  @Override
  public void showMagnifier(int brushRadius, float x, float y) {
    this.brushRadius = brushRadius;
    magnifierX = x;
    magnifierY = y;
    magnifierShown = true;
    imageCanvas.invalidate();
  }

  @Override
  public void setImageChangedDuringPlugin(boolean changed) {
    refreshButtons();
  }

  @Override
  public View getView() {
    return imageCanvas;
  }

  @Override
  public void setUndoViews(View okView, View cancelView) {
    clearUndoViews();
    for (View view : new View[] {okView, cancelView}) {
      // A view can have only one parent, so each is first taken out of any previous one; ok goes
      // in before cancel.
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      toolUndoViews.addView(view);
    }
  }

  @Override
  public void clearUndoViews() {
    toolUndoViews.removeAllViews();
  }

  @Override
  public void setTip(String text) {
    tipView.setText(text);
    tipView.setVisibility(text == null ? View.GONE : View.VISIBLE);
  }

  /**
   * A short-lived tip centred above (windowX, windowY), in window coordinates.
   */
  @Override
  public void showTip(String text, float windowX, float windowY) {
    int[] area = new int[2];
    ((View) valueTipView.getParent()).getLocationInWindow(area);
    valueTipView.setText(text);
    valueTipView.setVisibility(View.VISIBLE);
    // Measured now so its width is known to centre it; e.g. windowX 500, parent at x 0 and width
    // 120 give translationX 440.
    valueTipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    valueTipView.setTranslationX(windowX - area[0] - valueTipView.getMeasuredWidth() / 2f);
    valueTipView.setTranslationY(windowY - area[1]);
    // Drops any pending hide so the timer restarts from this tip.
    valueTipView.removeCallbacks(hideValueTip);
    valueTipView.postDelayed(hideValueTip, VALUE_TIP_MILLIS);
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // An immutable bitmap is copied so that image stays mutable.
    image = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    imageCanvas.invalidate();
  }

  /**
   * Undo is on while the open tool has a step to undo.
   */
  @Override
  public void refreshButtons() {
    EditorTool tool = activeTool;
    UndoStack stack = tool == null ? null : tool.getUndoStack();
    // A missing tool, or a tool without undo support, leaves the button off.
    undoButton.setEnabled(stack != null && tool.supportsUndo() && stack.canUndo());
  }

  @Override
  public void setViewMode(int mode) {
    viewMode = mode;
  }

  @Override
  public void hideToolbar() {
    toolToolbarContainer.setVisibility(View.GONE);
  }

  @Override
  public float getImageScale() {
    return imageScale;
  }

  @Override
  public float getImageScreenCenterX() {
    return imageCenterX;
  }

  @Override
  public float getImageScreenCenterY() {
    return imageCenterY;
  }

  @Override
  public float getImageScreenWidth() {
    return image.getWidth() * imageScale;
  }

  @Override
  public float getImageScreenHeight() {
    return image.getHeight() * imageScale;
  }

  @Override
  public int getScreenWidth() {
    return imageCanvas.getWidth();
  }

  /**
   * The image area's height, less the secondary toolbar's while it shows over the area.
   */
  @Override
  public int getScreenHeight() {
    int height = imageCanvas.getHeight();
    // The secondary toolbar and its top shadow take their height off the area; e.g. 1600 px high,
    // a 200 px toolbar and an 8 px shadow leave 1392.
    if (viewMode == VIEW_MODE_SECONDARY_TOOLBAR) {
      height -= secondaryToolbarContainer.getLayoutParams().height
          + getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_top_shadow_height);
    }
    return height;
  }

  @Override
  public void animateToPlace(float centerX, float centerY, float scale, Animation.AnimationListener listener) {
    // Runs on the canvas view; the PlaceAnimation takes the current place as its start.
    imageCanvas.startAnimation(new PlaceAnimation(centerX, centerY, scale, listener));
  }

  @Override
  public void setPlace(float centerX, float centerY, float scale) {
    imageCenterX = centerX;
    imageCenterY = centerY;
    imageScale = scale;
    imageCanvas.invalidate();
  }

  /**
   * A pan that took the image's centre off the screen brings it back to the nearest edge.
   */
  @Override
  public void endPlaceChange() {
    // Clamps the centre into [0, width] x [0, height]; e.g. x = −50 becomes 0, and x = 1200 on a
    // 1080-wide area becomes 1080.
    imageCenterX = Math.max(0, Math.min(getScreenWidth(), imageCenterX));
    imageCenterY = Math.max(0, Math.min(getScreenHeight(), imageCenterY));
    imageCanvas.invalidate();
  }

  @Override
  public void setShowBrushSize(boolean show) {
    showBrushSize = show;
    imageCanvas.invalidate();
  }

  @Override
  public void setBrushSize(int size) {
    // Scales a size in bitmap pixels to the screen; e.g. size 40 at scale 0.5 gives a radius of
    // 20.
    brushRadius = Math.round(size * imageScale);
    imageCanvas.invalidate();
  }
}
