/*
 * Base class for an image editing tool that runs inside a ToolHost: attachHost supplies the
 * context and host, and must come before activate, which builds a fresh undo stack and a
 * disk-backed bitmap cache in a new temp directory for each activation; deactivate tears them down
 * through resetUndo. Touch events go to the overlays from the topmost down and reach
 * onUnhandledTouch only if none takes them. drawOverlays paints the subclass layer, then an
 * animated dashed indicator path, then the overlays. Cached bitmap work for undo states runs on a
 * single-thread executor that resetUndo replaces. The other members show and hide the secondary
 * toolbar with slide animations and pass image geometry and UI requests to the host.
 */
package com.ixneren.photosuite.editor.plugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import app.settings.R;

import com.ixneren.common.Callback;
import com.ixneren.common.FileUtils;
import com.ixneren.common.TimeUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.DimensUtils;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ImageUtils;
import com.ixneren.common.android.cache.TieredBitmapCache;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.common.android.undo.UndoStack;
import com.ixneren.common.math.MathUtils;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.photosuite.editor.MemoryTracker;
import com.ixneren.photosuite.editor.UndoManager;
import com.ixneren.photosuite.editor.ui.ToolSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class EditorTool {
	
	/**
	 * Stored by setTouchMode and returned by getTouchMode; this class attaches no behaviour to the
	 * values itself.
	 */
	public enum TouchMode {
		NONE, SINGLE_FINGER, ALL, BLOCK
	}

	/**
	 * Decides whether showSecondaryToolbar and hideToolbar play their slide animation; the
	 * visibility change happens either way.
	 */
	protected enum AnimationMode {
		ANIMATE, DONT_ANIMATE
	}

	/**
	 * Replaced on each activate and seeded with an initial plugin state; it stays null until the
	 * first activate, so undo calls before then fail.
	 */
	protected UndoStack undoStack;
	/**
	 * Built on activate over cacheDir and set to null on deactivate, so saveBitmapState and
	 * loadBitmap need the tool to be active.
	 */
	protected TieredBitmapCache bitmapCache;
	
	
	/**
	 * Drops a rejected task and reports it only while the executor still runs; rejections after
	 * shutdown, as after resetUndo, go unreported.
	 */
	private static class RejectedTaskHandler implements
			RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (!executor.isShutdown()) {
				ErrorReporter2.getInstance().logException(new RejectedExecutionException(
						"RejectedExecutionException and thread is not shutdown"));
			}
		}
	}
	
	private TouchMode touchMode = TouchMode.NONE;
	
	/**
	 * Cleared by activate, set through setImageChanged, and reported by hasChanges.
	 */
	private boolean imageChanged = false;

	private Context context;

	private ToolHost toolHost;

	private int toolbarColor;

	/**
	 * New temp directory made on each activate; resetUndo deletes it in the background.
	 */
	private String cacheDir;

	private boolean enabled = true;
	private boolean undoEnabled = true;
	
	boolean initialized = false;
	boolean active = false;
	
	View toolView;
	private View toolbarContainer;
	
	/**
	 * Height last passed to showSecondaryToolbar; -1 means the toolbar fills the screen height,
	 * and onLayoutChanged then resizes the container.
	 */
	private int toolbarHeight;
	
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private ExecutorService executor = createExecutor();

	/**
	 * One core and one maximum thread with an unbounded queue, so cache tasks run one at a time in
	 * submission order and are rejected only once the pool is shut down.
	 */
	private ExecutorService createExecutor() {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		
		executor.setRejectedExecutionHandler(new RejectedTaskHandler());
		return executor;
	}
	
	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
	/**
	 * Private copy of the path set by setIndicatorPath; while it is null drawIndicator draws
	 * nothing.
	 */
	Path indicatorPath = null;
	private Paint primaryPaint = null;
	private Paint secondaryPaint = null;
	
	private float dashLength;
	private DashPathEffect[] dashEffects = null;
	/**
	 * Set by setUndoViews and cleared by activate and applyChanges; consumePendingApply tests it.
	 */
	private boolean pendingApply = false;
	
	/**
	 * Posted to the host view whenever an indicator path is set; activate rebuilds it and
	 * deactivate drops it.
	 */
	Runnable updateTask = new UpdateTask(this);
	
	static final String LOG_TAG = "EditorTool";

	
	
	/**
	 * Builds the paints only once, guarded by primaryPaint, both as 1 dp strokes: the primary
	 * draws solid, the secondary dashed. Each of the four dash patterns has a period of two dash
	 * lengths and one dash of a full dash length, starting at 0, d/2, d and 3d/2 in turn (d is 6
	 * dp), so cycling through them makes the dashes march along the path.
	 */
	private void initIndicatorPaints() {
		if (primaryPaint == null) {
			primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			primaryPaint.setStyle(Paint.Style.STROKE);
			primaryPaint.setStrokeWidth(DimensUtils.dpToPx(context, 1f));
			primaryPaint.setColor(getContext().getResources().getColor(R.color.photosuite_editor_indicator_color));
			
			secondaryPaint.setStyle(Paint.Style.STROKE);
			secondaryPaint.setStrokeWidth(DimensUtils.dpToPx(context, 1f));
			secondaryPaint.setColor(getContext().getResources().getColor(R.color.photosuite_editor_indicator_color_secondary));
			
			dashLength = DimensUtils.dpToPx(context, 6f);
			
			dashEffects = new DashPathEffect[4];
			dashEffects[0] = new DashPathEffect(new float[]{dashLength, dashLength}, 0);
			dashEffects[1] = new DashPathEffect(new float[]{0, dashLength * 0.5f, dashLength, dashLength * 0.5f}, 0);
			dashEffects[2] = new DashPathEffect(new float[]{0, dashLength, dashLength, 0}, 0);
			dashEffects[3] = new DashPathEffect(new float[]{dashLength * 0.5f, dashLength, dashLength * 0.5f, 0}, 0);
			
			secondaryPaint.setPathEffect(dashEffects[0]);
		}
	}




	
	/**
	 * Save the current state
	 */
	private void saveUndoState(Bitmap currentBitmap) {
		ErrorReporter errorReporter = ErrorReporter2.getInstance();
		// If the bitmap alone is at least as large as the available memory, no undo entry is added
		// and the skip is only logged and reported.
		int bitmapMemory = ImageUtils.getBitmapSize(currentBitmap);
		long maxMemory = ConfigKeys.getAvailableMemory();
		
		MemoryTracker.trackBitmapSize(bitmapMemory);
		if (bitmapMemory >= maxMemory) {
			DebugLog.logInfo(LOG_TAG, "There is not enough memory to store plugin bitmap undo state. skipping this state.");

			errorReporter.logException(new Exception("Not enough memory for saving undo bitmap."));
		} else {
			try {
				// Caching runs on the tool's executor and yields an id; the ImageState pairs it
				// with the host's frame id, and prepareUndoState lets a subclass amend the state
				// before it is pushed.
				String bitmapId = bitmapCache.cacheBitmap(Bitmap.createBitmap(currentBitmap), executor);
				ImageState imageState = new ImageState(bitmapId, toolHost.getFrameId());
				
				imageState = prepareUndoState(imageState);
	
	
				undoStack.saveState(imageState);

			} catch (OutOfMemoryError e) {
				DebugLog.logError(LOG_TAG, "Error when trying to save undo state", e);
				errorReporter.logException(e);
				bitmapCache.ensureAvailableMemory(2 * ImageUtils.getBitmapSize(currentBitmap));
			} catch (NullPointerException e) {
				DebugLog.logError(LOG_TAG, "Error when trying to save undo state", e);
				errorReporter.logException(e);
				bitmapCache.ensureAvailableMemory(2 * ImageUtils.getBitmapSize(currentBitmap));
			}
		}
	}
	
	/**
	 * drawIndicator is reached only after setIndicatorPath has set a path, and that call builds
	 * the paints first, so the paints are never null here.
	 */
	private void drawIndicator(Canvas canvas) {
		if (indicatorPath == null) {
			return;
		}
		
		long time = System.currentTimeMillis();
		// Each pattern shows for 200 ms and the full cycle is 800 ms: a time whose remainder mod
		// 800 is 650 gives 650 / 200 = 3, so dashEffects[3].
		DashPathEffect dashEffect = dashEffects[(int)(time%(dashEffects.length * 200)) / 200];
		
		secondaryPaint.setPathEffect(dashEffect);
	
		// The solid primary stroke goes first and the dashed secondary is drawn over it, so the
		// dashes show in the second color.
		canvas.drawPath(indicatorPath, primaryPaint);
		canvas.drawPath(indicatorPath, secondaryPaint);
	}

	

	public TouchMode getTouchMode() {
		return touchMode;
	}
	
	
	
	
	/**
	 * Uses the same dp border on every side.
	 */
	protected float fitScale(int width) { return fitScale(width, width); }
	
	/**
	 * False until showSecondaryToolbar has looked up the container.
	 */
	public boolean isSecondaryToolbarVisible() {
		return toolbarContainer == null ? false : toolbarContainer.getVisibility() == View.VISIBLE;
	}
	
	/* A utility for subclasses to scale the bitmap to fit inside the specified
	 * width and height but not change the width/height ratio.
	 */
	protected float fitScale(int width, int height) {
		// The border is taken off both sides of each axis, and the smaller ratio wins so the whole
		// image fits. Example: screen 1080x1920, a border that converts to 48 px, image 2000x1000:
		// scaleX = 984/2000 = 0.492, scaleY = 1824/1000 = 1.824, result 0.492.
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		
		int borderWidth = (int) DimensUtils
		.dpToPx(getContext(),width);
		int borderHeight = (int) DimensUtils.dpToPx(getContext(), height);
		
		float scaleX = (float) (screenWidth - 2 * borderWidth) / (float) getImageBitmapWidth();
		float scaleY = (float) (screenHeight - 2 * borderHeight) / (float) getImageBitmapHeight();
		
		return MathUtils.min(scaleX, scaleY);
	}
	
	/**
	 * Overrideable methods
	 */
	public void onDraw(Canvas canvas) {
		
	}

	public void onActivityResult(int requestCode, Intent data) {
	}
	
	/**
	 * Reports and returns null when the host has no bitmap; otherwise the host's undo manager
	 * builds the state from the bitmap and frame id.
	 */
	public UndoState createUndoState() {
		Bitmap bitmap = getCurrentBitmap();
		if (bitmap == null) {
			ErrorReporter2.getInstance().logException(new IllegalStateException("Applying undo state with null bitmap from: [" + getClass().getName() + "] when hasChanges is [" + Boolean.toString(imageChanged) + "]"));
			return null;
		} else {
			return toolHost.getUndoManager().createImageState(bitmap, toolHost.getFrameId());
		}
	}
	
	protected void resetHost() {
		toolHost.reset();
	}


	public View createToolbarView() {
		return null;
	}
	
	
	/**
	 * Runs once, after attachHost, when the screen takes the tool on.
	 */
	public void onAttach() {
	}

	/**
	 * Deactivates only an active tool, so detaching an inactive one does not run resetUndo again.
	 */
	public void onDetach() {
		if (active) {
			deactivate();
		}
	}


	public void onDispose() {
		
	}

	public void onClose() {
		
	}
	
	public void onOptionChanged(int optionId, boolean value) {
		
	}
	
	public void onSaveInstance() {
		
	}
	

	/**
	 * The default passes null help layouts and video keys to the host; it runs at the end of
	 * activate, after the undo stack and cache exist and active is true.
	 */
	protected void onActivate() {
		ToolHost host = host();
		int[] helpLayouts = null;
		String[] videoKeys = null;
		host.setHelp(helpLayouts, videoKeys);
	}
	
	/**
	 * Clear all undo states and reset the thread and filesystem cache.
	 */
	protected void resetUndo() {
		DebugLog.flushLogs();
		
		// Tolerates a tool that was never given a host.
		if (host() != null) {
			host().clearUndo();
		}
		
		// Drops queued cache tasks. A fresh executor replaces the old one, and the cache calls are
		// given it, so later cache work is not rejected by the shut-down one.
		List<Runnable> pendingTasks = executor.shutdownNow();
		executor = createExecutor();
			
		// Needs the undo stack built by activate.
		undoStack.clear();
		
		// Removes the files the bitmap cache wrote for this activation; the count of dropped cache
		// tasks is logged next.
		FileUtils.deletePathInBackground(cacheDir);
		DebugLog.logError(LOG_TAG, "Clearing undo, thread had: " + pendingTasks.size() + " pending tasks that were killed.");
		
	}
	

	
	protected void refreshHost() {
		toolHost.invalidate();
	}

	/**
	 * Unlike refreshHost, does nothing when there is no host yet.
	 */
	protected void invalidateHost() {
		ToolHost toolHost = this.toolHost;
		if (toolHost != null) {
			toolHost.invalidate();
		}
	}
	

	public void activate() {
		// Clears per-activation flags so a reused tool starts with no pending apply and no
		// changes.
		pendingApply = false;
		imageChanged = false;
		
		// Host undo controls stay disabled while the tool is active; deactivate enables them
		// again.
		if (undoEnabled) {
			host().setUndoControlsEnabled(false, true);
		}
		
		// The color is taken only from a plain ColorDrawable background; with any other background
		// the previous value stays.
		Drawable background = toolHost.getSecondaryToolbarContainer().getBackground();
		if (background instanceof ColorDrawable) {
			toolbarColor = ((ColorDrawable)background).getColor();
		}
		
		// The cache directory must exist before the TieredBitmapCache that writes into it is built.
		cacheDir = DocumentStorage.createTempDir(context);
		
		undoStack = new UndoStack();
		bitmapCache = new TieredBitmapCache(0.25, cacheDir);
		
		// The initial plugin state sits at the bottom of the new stack.
		undoStack.saveState(new UndoManager.InitialPluginState());
		
		// Rebuilt here because deactivate sets it to null.
		updateTask = new UpdateTask(this);
		active = true;
		
		onActivate();
		initialized = true;
	}
	
	public void deactivate() {
		active = false;

		// resetUndo runs while the cache and stack still exist; only then is the cache reference
		// dropped.
		resetUndo();

		bitmapCache = null;
		
		if (undoEnabled) {
			host().setUndoControlsEnabled(true, true);
		}
		
		host().refreshTool();
		
		initialized = false;
		
		
		updateTask = null;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	public boolean isAutoApplyEnabled() {
		return false;
	}
	
	protected boolean isActive() {
		return active;
	}
	

	public boolean onDrawExtra(Canvas canvas) {
		return false;
	}
	
	public boolean onKeyDown(int keyCode) {
		return false;
	}
	
	public void onPrepare() {

	}

	public void onRestore() {

	}


	public boolean supportsUndo() {
		return true;
	}
	
	
	/**
	 * Undo system hooks
	 */
	public ImageState prepareUndoState(ImageState state) {
		return state;
	}


	protected void refreshTool() {
		toolHost.refreshTool();
	}
	
	
	/**
	 * Overlay management
	 */
	public void onOverlayAdded(Overlay overlay) {
		
	}

	
	protected Bitmap getCurrentBitmap() {
		return toolHost.getImageBitmap();
	}
	
	/**
	 * Returns a blank ARGB_8888 bitmap of the image size times scale, truncated and at least 1 px
	 * per side: scale 0.5 on 1001x3 gives 500x1.
	 */
	public Bitmap createScaledBitmap(float scale) {
		int destWidth = (int) (scale * toolHost.getImageBitmapWidth());
		int destHeight = (int) (scale * toolHost.getImageBitmapHeight());
		
		return Bitmap.createBitmap(Math.max(1,destWidth), Math.max(1,destHeight), Bitmap.Config.ARGB_8888);
	}

	public Bitmap getFullSizeBitmap() {
		return createScaledBitmap(1.0f);
	}
	
	
	protected Overlay addOverlay(float x, float y) {
		return addOverlay(Overlay.Type.NORMAL, x, y);
	}
	
	protected Overlay addDefaultOverlay() {
		return addOverlay(Overlay.Type.NORMAL, 0, 0);
	}

	protected Overlay addOverlay(Overlay.Type type) {
		return addOverlay(type, 0, 0);
		
	}

	protected Overlay addOverlay(Overlay.Type type, float x, float y) {
		Overlay overlay = new Overlay(context, type, this, x, y);
		
		// Overlays draw in insertion order, so the latest is on top, and touch is offered to it
		// first.
		overlays.add(overlay);
		
		invalidateHost();
		
		return overlay;
	}


	public void onDrawAt(float x, float y, Canvas canvas) {

	}

	protected void showMagnifier(int brushRadius, float x, float y) {
		toolHost.showMagnifier(brushRadius, x, y);
	}

	public void onLayoutChanged(int left, int top, int right, int bottom) {
		// Acts only for a visible toolbar shown with height -1: it sets the container height to
		// the layout's top and posts a ToolbarResizeTask on the container, so it runs after this
		// call returns.
		if (isSecondaryToolbarVisible() && toolbarHeight == -1) {
			ViewGroup secondaryToolbarContainer = toolHost.getSecondaryToolbarContainer();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondaryToolbarContainer.getLayoutParams();
			
			layoutParams.height = top;
			secondaryToolbarContainer.post(new ToolbarResizeTask(this, secondaryToolbarContainer));
		}
		
	}

	
	
	public void attachHost(Context context, ToolHost toolHost) {
		this.context = context;
		this.toolHost = toolHost;
	}

	

	protected final void saveBitmapState(Bitmap bitmap) {
		// A null bitmap is ignored.
		if (bitmap == null) {
			return;
		}
		
		// If the latest ImageState is under 500 ms old it is undone and its cached bitmap removed,
		// so rapid saves collapse: saves at 0, 300 and 700 ms keep only the last, since each is
		// within 500 ms of the one before.
		ImageState topImageState = (ImageState) undoStack.getPreviousStateOfType(ImageState.class);
		
		if (topImageState != null && TimeUtils.getMillisSince(topImageState.getTimestamp()) < 500) {
			DebugLog.logError(LOG_TAG, "popping previous undo state due to fast saveState pase.");
			undoStack.undo();
			bitmapCache.remove(topImageState.getBitmapId());
		}
		
		saveUndoState(bitmap);
	}

	

	/**
	 * Order sets stacking: the subclass layer, then the indicator, then the overlays on top.
	 */
	public final void drawOverlays(Canvas canvas) {
		onDraw(canvas);
		drawIndicator(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas);
		}
	}

	public void onUndoRestored(UndoState undoState) {

	}
	

	/**
	 * Maps bitmap coordinates to the screen: center the bitmap on the origin, scale, then move it
	 * to the image's screen center. Example: 2000x1000 bitmap, scale 0.5, center (540, 960): pixel
	 * (0, 0) goes to (-1000, -500), then (-500, -250), then (40, 710). The halving is integer, so
	 * a width of 1001 shifts by -500.
	 */
	protected void applyImageMatrix(Matrix matrix) {
		matrix.reset();
		matrix.postTranslate(-getImageBitmapWidth() / 2, -getImageBitmapHeight() / 2);
		matrix.postScale(getImageScale(), getImageScale());		
		matrix.postTranslate(getImageScreenCenterX(), getImageScreenCenterY());
	}
	
	protected void setIndicatorPath(Path indicatorPath) {
		// Clearing invalidates the host only if an indicator was shown.
		if (indicatorPath == null) {
			if (this.indicatorPath != null) {
				this.indicatorPath = null;
				invalidateHost();
			}
			
			return;
		}
		
		initIndicatorPaints();

		if (this.indicatorPath == null) {
			this.indicatorPath = new Path();
		} else {
			this.indicatorPath.reset();
		}
		// The geometry is copied into the tool's own Path, so the caller may reuse or change its
		// path afterwards.
		this.indicatorPath.addPath(indicatorPath);
		
		host().getView().post(updateTask);
		
		invalidateHost();
	}

	

	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	protected void setTouchMode(TouchMode touchMode) {
		this.touchMode = touchMode;
	}

	

	protected void showToolbar(View toolView, int toolbarHeight) {
		// Animated, in the secondary toolbar view mode.
		showSecondaryToolbar(toolView, toolbarHeight, ToolHost.VIEW_MODE_SECONDARY_TOOLBAR, AnimationMode.ANIMATE);
	}	
	
	protected void showSecondaryToolbar(final View toolView, int toolbarHeight, int hostViewMode, AnimationMode animationMode) {
		// The container is looked up once and kept.
		if (toolbarContainer == null) {
			toolbarContainer = toolHost.getSecondaryToolbarAndShadowContainer();
		}
		
		// A toolbar that is already visible is left as is, so a second call changes neither its
		// content nor its height.
		if (toolbarContainer.getVisibility() == View.VISIBLE) {
			return;
		}
		
		ViewGroup secondaryToolbarContainer = toolHost.getSecondaryToolbarContainer();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondaryToolbarContainer.getLayoutParams();

		this.toolbarHeight = toolbarHeight;
		
		int paramsHeight = toolbarHeight;
		// -1 means full screen height.
		if (paramsHeight == -1) {
			paramsHeight = getScreenHeight();
		}
		
		params.height = paramsHeight;

		secondaryToolbarContainer.removeAllViews();
		
		if (toolView != null) {
			secondaryToolbarContainer.addView(toolView);
		}
		
		secondaryToolbarContainer.requestLayout();
		
		
		toolbarContainer.setVisibility(View.VISIBLE);
		
		if (animationMode == AnimationMode.ANIMATE) {
			// Slides up from below by the toolbar height plus the top shadow height, over 220 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, paramsHeight + getContext().getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_top_shadow_height), 0);
			translateAnimation.setDuration(220);
			translateAnimation.setInterpolator(DECELERATE_INTERPOLATOR);
			
			toolbarContainer.startAnimation(translateAnimation);
		}	
		
		setHostViewMode(hostViewMode);
	}

	/**
	 * Marks changes as pending, so a later consumePendingApply runs applyChanges.
	 */
	protected void setUndoViews(View okView, View cancelView) {
		host().setUndoViews(okView, cancelView);
		pendingApply = true;
	}
	
	/**
	 * Does nothing until attachToolbarView has made a tool view; otherwise slides the container
	 * down by its own height over 120 ms and leaves the end to HideAnimationListener.
	 */
	public final void animateGroupOut(ViewGroup toolbarContainer) {
		if (toolView == null) {
			return;
		}
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toolbarContainer.getHeight());
		translateAnimation.setDuration(120);
		translateAnimation.setInterpolator(ACCELERATE_INTERPOLATOR);
		translateAnimation.setAnimationListener(new HideAnimationListener(this, toolbarContainer));
		
		toolbarContainer.startAnimation(translateAnimation);
	}

	public final void attachToolbarView(ViewGroup toolbarContainer) {
		// The toolbar view is created once through createToolbarView and reused; if it is null the
		// container is only emptied and not shown.
		if (this.toolView == null) {
			this.toolView = createToolbarView();
		}

		toolbarContainer.removeAllViews();

		
		if (this.toolView != null) {
			this.toolView.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_height));
			
			toolbarContainer.addView(this.toolView);
			
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, toolbarContainer.getHeight(), 0);
			translateAnimation.setDuration(220);
			translateAnimation.setInterpolator(DECELERATE_INTERPOLATOR);
			
			toolbarContainer.setVisibility(View.VISIBLE);
			toolbarContainer.startAnimation(translateAnimation);
		}
	}

	
	
	/**
	 * Redirect all touch events on the host to our overlays first.
	 * Let them handle it.  If no one else handled it, pass it on
	 * to the subclass.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
        // Overlays are asked from the topmost, drawn last, down. The first one that handles the
        // event stops the loop, and the subclass never sees it.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event)) {
                return true;
            }
        }

		// Reached only when no overlay handled the event.
		return onUnhandledTouch(event);

	}
	
	public boolean onUnhandledTouch(MotionEvent event) {
		return false;
	}

	
	public void onOverlayRemoved(Overlay overlay) {
	}

	public void onOverlayMoved(Overlay overlay, float dx, float dy, float scale, float rotation) {
		
	}

	
	protected void setImageChanged(boolean imageChanged) {
		// Mirrors the flag to the host.
		this.imageChanged = imageChanged;
		toolHost.setImageChangedDuringPlugin(imageChanged);
	}
	
	protected void setIndicatorShape(IndicatorShape shape) {
		if (shape == null) {
			setIndicatorPath(null);
		} else {
			// The shape builds its path for the current screen size.
			setIndicatorPath(shape.createPath(getScreenWidth(), getScreenHeight()));
		}
	}

	
	public void hideToolbar(AnimationMode animationMode){
		if (toolbarContainer == null) {
			return;
		}
		
		if (toolbarContainer.getVisibility() != View.VISIBLE) {
			return;
		}
	
		// The container is set to GONE right after the slide starts, whether animated or not, and
		// the host view mode goes back to 0.
		if (animationMode == AnimationMode.ANIMATE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toolbarContainer.getHeight());
			translateAnimation.setDuration(120);
			translateAnimation.setInterpolator(ACCELERATE_INTERPOLATOR);
			toolbarContainer.startAnimation(translateAnimation);
		}
		
		toolbarContainer.setVisibility(View.GONE);
		
		setHostViewMode(0);
	}

	public void hideToolbarAnimated() {
		hideToolbar(AnimationMode.ANIMATE);		 
	}
	/**
	 * Method for subclasses to show a small popup-like tip over the image.
	 * Examples include "select an item to crop."
	 * @param text  The tip text.  Should be short to avoid spilling off screen.
	 */
	protected void setTip(String text) {
		toolHost.setTip(text);
	}
	/**
	 * Places the tip over the thumb, 96 dp above the seek bar. Example: bar at window (0, 1500),
	 * touch x 300, 96 dp converting to 288 px: tip at (300, 1212).
	 */
	protected void showSeekBarTip(ToolSeekBar seekBar, String tip) {
		int[] location = new int[2];
		
		seekBar.getLocationInWindow(location);
		
		int seekBarX = location[0];
		int seekBarY = location[1];
		
		toolHost.showTip(tip, seekBarX + seekBar.getTouchX(), seekBarY - DimensUtils.dpToPx(getContext(), 96f));
		
	}
	
	/**
	 * Load a bitmap asynchronously from the bitmap cache.
	 */
	protected void loadBitmap(String name, final Callback<Bitmap> callback) {
		
		// Loads on the tool's executor, so it waits behind any cache writes queued before it;
		// needs an active tool for the cache.
		bitmapCache.load(name, executor, new BitmapSaveCallback(this), new BitmapLoadCallback(this, callback));
	}
	
	
	protected String formatPercent(int percent) {
		return percent + "%";
	}


	protected void setPreviewBitmap(Bitmap bitmap) {
		toolHost.setImageBitmap(bitmap);
	}
	
	public boolean hasChanges() {
		
		return imageChanged;
	}
	
	public UndoStack getUndoStack() {
		return undoStack;
	}
	
	
	/**
	 * Returns true only when there was something pending to apply.
	 */
	public boolean consumePendingApply() {
		if (pendingApply) {
			applyChanges();
			return true;
		} else {
			return false;
		}
	}
	
	protected void applyChanges() {
		host().clearUndoViews();
		pendingApply = false;
	}
	
	protected void refreshButtons() {
		toolHost.refreshButtons(); 
	}
	
	protected void setUndoEnabled(boolean undoEnabled) {
		this.undoEnabled = undoEnabled;
	}
	
	protected void setHostViewMode(int mode) {
		toolHost.setViewMode(mode);
	}
	
	protected void hideToolbarState() {
		toolHost.hideToolbar();
	}
	
	protected Context getContext() {
		return context;
	}
	
	protected int getImageBitmapHeight() {
		return toolHost.getImageBitmapHeight();
	}
	
	protected float getImageScale() {
		return toolHost.getImageScale();
	}
	
	
	
	protected float getImageScreenBottom() {
		// Edges come from the center plus or minus half the on-screen size: center y 960 and
		// height 800 give top 560 and bottom 1360.
		return toolHost.getImageScreenCenterY() + toolHost.getImageScreenHeight() * 0.5f;
	}
	
	protected float getImageScreenCenterX() {
		return toolHost.getImageScreenCenterX();
	}
	protected float getImageScreenCenterY() {
		return toolHost.getImageScreenCenterY();
	}
	
	protected float getImageScreenHeight() {
		return toolHost.getImageScreenHeight();
	}
	protected float getImageScreenLeft() {
		return toolHost.getImageScreenCenterX() - toolHost.getImageScreenWidth() * 0.5f;
	}
	protected float getImageScreenRight() {
		return toolHost.getImageScreenCenterX() + toolHost.getImageScreenWidth() * 0.5f;
	}
	protected float getImageScreenTop() {
		return toolHost.getImageScreenCenterY() - toolHost.getImageScreenHeight() * 0.5f;
	}
	protected float getImageScreenWidth() {
		return toolHost.getImageScreenWidth();
	}

	
	protected int getImageBitmapWidth() {
		return toolHost.getImageBitmapWidth();
	}
	
	
	protected String getString(int resid) {
		return context.getString(resid);
	}

	protected LayoutInflater getLayoutInflater() {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	protected ToolHost host() {
		return toolHost;
	}
	
	
	
	

	protected int getScreenHeight() {
		return host().getScreenHeight();
	}

	protected int getScreenWidth() {
		return host().getScreenWidth();
	}

	
}
