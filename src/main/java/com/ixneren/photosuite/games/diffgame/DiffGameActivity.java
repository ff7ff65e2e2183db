/*
 * Runs one round of a game picked at random from the bundled list. Taps are mapped through each
 * view's image matrix into picture pixels and tested against the game's differences, and each hit
 * is drawn straight into both mutable bitmaps. GameState decides whether the end view shows, and
 * entering END_GAME fills the share list, where picking an app enables the share button.
 * setupImageViews, setupOverlay, startGame and the static forwarders are package-visible for
 * callers outside this class.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ReferrerSource;
import com.ixneren.photosuite.R;

import java.io.IOException;
import java.util.Random;

/**
 * Spot the difference: both pictures of a game side by side, panned and zoomed together. A tap on
 * a difference marks it on both; when all are found the overlay ends the round, and the end offers
 * to share the game through an app the player picks.
 */
public class DiffGameActivity extends AppCompatActivity {

  static final String TAG = "DiffGameActivity";

  enum GameState {
    LOADING, GAME, END_GAME
  }

  /**
   * onLoadFailed puts this into its log message.
   */
  String currentUrl;
  DiffGameImageView leftView;
  DiffGameImageView rightView;
  TextView overlayView;
  int overlayStyle = R.style.GameOverlayText;
  GestureDetectorCompat leftGestures;
  GestureDetectorCompat rightGestures;
  /**
   * Taps count only while this is true; endRound sets it to false, so a finished round takes no
   * more taps.
   */
  boolean gameReady;
  View progressView;

  DiffGame game;
  /**
   * Set through setGameState, which also shows or hides the end view.
   */
  GameState gameState;
  /**
   * One flag per difference, with the same index as game.getDifferences(); startGame creates it
   * with every flag false.
   */
  boolean[] found;
  private TextView messageView;
  private View endView;
  private ViewGroup shareApps;
  private View shareButton;
  /**
   * The app the share goes to; it is null while nothing is picked, and the share button is
   * disabled then.
   */
  private ApplicationInfo selectedApp;
  private StatusCallback status;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game_activity);
    leftView = findViewById(R.id.game_left);
    rightView = findViewById(R.id.game_right);
    overlayView = findViewById(R.id.game_overlay);
    progressView = findViewById(R.id.game_progress);
    messageView = findViewById(R.id.game_message);
    endView = findViewById(R.id.game_end);
    shareApps = findViewById(R.id.game_share_apps);
    shareButton = findViewById(R.id.game_share);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        share();
      }
    });
    status = new StatusCallback(this);

    // The list must hold at least one game, because nextInt(0) throws IllegalArgumentException.
    DiffGame[] games = DiffGame.loadGames(this);
    game = games[new Random().nextInt(games.length)];
    // LOADING keeps the end view hidden while the pictures load.
    setGameState(GameState.LOADING);
    new DiffGameImageLoader(this).loadImages(game, DiffGameImageLoader.ImageMode.ALL, new ImagesReadyCallback(this));
  }

  /**
   * These static forwarders let other classes in the package call the private loadBitmap,
   * setGameState, showMessage and selectApp.
   */
  static void loadBitmap(DiffGameActivity activity, String path, DiffGameImageView view) throws IOException {
    activity.loadBitmap(path, view);
  }

  static void setGameState(DiffGameActivity activity, GameState state) {
    activity.setGameState(state);
  }

  static void showMessage(DiffGameActivity activity, String message) {
    activity.showMessage(message);
  }

  static void selectApp(DiffGameActivity activity, ApplicationInfo info) {
    activity.selectApp(info);
  }

  /** Decoded mutable, so found differences can be drawn on it. */
  private void loadBitmap(String path, DiffGameImageView view) throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inMutable = true;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    // decodeFile returns null instead of throwing when a file is missing or cannot be decoded, so
    // null is turned into an IOException for the caller.
    if (bitmap == null) {
      throw new IOException("Can't decode " + path);
    }
    view.setBitmap(bitmap);
  }

  void onLoadFailed() {
    ErrorReporter2.getInstance().logMessage("Diff game pictures failed to load: " + currentUrl);
    status.onResult(getString(R.string.game_load_failed));
  }

  void applyOverlayColor(TextView view, int style, int color) {
    // The style goes first, because applying a text appearance can also set a text colour, which
    // would replace the one given.
    TextViewCompat.setTextAppearance(view, style);
    view.setTextColor(color);
  }

  void setupImageViews() {
    progressView.setVisibility(View.GONE);
    leftView.setVisibility(View.VISIBLE);
    rightView.setVisibility(View.VISIBLE);
  }

  void setupOverlay() {
    overlayView.setText(R.string.game_all_found);
    // INVISIBLE rather than GONE, so the overlay keeps its layout space and appears in place when
    // endRound shows it.
    overlayView.setVisibility(View.INVISIBLE);
  }

  void startGame() {
    found = new boolean[game.getDifferences().length];
    // The number of differences is formatted into the instructions string.
    showMessage(getString(R.string.game_instructions, found.length));
  }

  private void setGameState(GameState state) {
    gameState = state;
    endView.setVisibility(state == GameState.END_GAME ? View.VISIBLE : View.GONE);
    if (state == GameState.END_GAME) {
      // The share list is rebuilt each time the state enters END_GAME.
      showShareApps();
    }
  }

  private void showMessage(String message) {
    messageView.setText(message);
    messageView.setVisibility(View.VISIBLE);
  }

  /**
   * A tap at (x, y) in the view's pixels. A difference found there is marked on both pictures; the
   * last one ends the round with the overlay.
   */
  void onImageTapped(DiffGameImageView view, float x, float y) {
    if (!gameReady) {
      return;
    }
    // The image matrix maps picture pixels to view pixels, so its inverse takes the tap into the
    // picture pixels that Difference uses. Example: with a scale of 2 and a shift of 50 on both
    // axes, a tap at (250, 150) maps to (100, 50). If the matrix cannot be inverted, inverse stays
    // the identity and the tap is tested as it is.
    Matrix inverse = new Matrix();
    view.getImageMatrix().invert(inverse);
    float[] point = {x, y};
    inverse.mapPoints(point);
    DiffGame.Difference[] differences = game.getDifferences();
    // Only the first unfound difference under the tap counts: found ones are skipped, and
    // overlapping differences need separate taps.
    for (int i = 0; i < differences.length; i++) {
      if (!found[i] && differences[i].contains(point[0], point[1])) {
        found[i] = true;
        markDifference(differences[i]);
        // The count is taken again on each hit, and the round ends once every flag is set.
        if (countFound() == differences.length) {
          endRound();
        }
        // Returning after a hit means one tap marks at most one difference.
        return;
      }
    }
  }

  private int countFound() {
    int count = 0;
    for (boolean f : found) {
      if (f) {
        count++;
      }
    }
    return count;
  }

  private void markDifference(DiffGame.Difference difference) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(getResources().getDimension(R.dimen.game_mark_width));
    paint.setColor(ContextCompat.getColor(this, R.color.game_mark));
    for (DiffGameImageView view : new DiffGameImageView[] {leftView, rightView}) {
      // The same coordinates are used on both bitmaps, since the differences are given in picture
      // pixels that both pictures share; invalidate makes each view show its new mark.
      new Canvas(view.getBitmap()).drawCircle(difference.x, difference.y, difference.radius, paint);
      view.invalidate();
    }
  }

  private void endRound() {
    // Taps are cut off before the overlay appears, so none can land during the ending.
    gameReady = false;
    showMessage(getString(R.string.game_all_found));
    overlayView.setVisibility(View.VISIBLE);
    // The overlay stays fully shown for 1000 ms, then fades out over 1000 ms, and
    // OverlayAnimationListener hears the end of the fade.
    Animation animation = new AlphaAnimation(1, 0);
    animation.setStartOffset(1000);
    animation.setDuration(1000);
    animation.setAnimationListener(new OverlayAnimationListener(this));
    overlayView.startAnimation(animation);
  }

  /** The apps that can send text, one cell each; a tap picks one. */
  private void showShareApps() {
    // Clearing first keeps repeated entries into END_GAME from adding duplicate cells.
    shareApps.removeAllViews();
    PackageManager packageManager = getPackageManager();
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
    // With flags 0 this lists every activity that takes a text/plain send, so an app with several
    // such activities gets several cells.
    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(send, 0)) {
      TextView cell = (TextView) getLayoutInflater().inflate(R.layout.game_share_app, shareApps, false);
      cell.setText(resolveInfo.loadLabel(packageManager));
      // The tag carries the app's ApplicationInfo, which selectApp reads back to compare and to
      // wire the click.
      cell.setTag(resolveInfo.activityInfo.applicationInfo);
      shareApps.addView(cell);
    }
    // Starting with no pick wires every cell's click listener and disables the share button.
    selectApp(null);
  }

  /** Highlights the picked app, whose next tap clears the pick; null clears it. */
  private void selectApp(ApplicationInfo info) {
    selectedApp = info;
    for (int i = 0; i < shareApps.getChildCount(); i++) {
      View cell = shareApps.getChildAt(i);
      ApplicationInfo cellApp = (ApplicationInfo) cell.getTag();
      // Cells are compared by package name, so all cells of one app highlight together.
      boolean selected = info != null && cellApp.packageName.equals(info.packageName);
      cell.setBackgroundColor(selected ? ContextCompat.getColor(this, R.color.game_selected_app) : Color.TRANSPARENT);
      // Listeners are rebuilt on every pass: a picked cell's click clears the pick, and every
      // other cell's click picks its own app.
      cell.setOnClickListener(selected ? new ClearSelectionClickListener(this) : new AppClickListener(this, cellApp));
    }
    // The button is enabled only while an app is picked, so a click on it reaches share() with
    // selectedApp set.
    shareButton.setEnabled(info != null);
  }

  private void share() {
    // The referrer value is itself URL-encoded, with %3D standing for '=', so it stays a single
    // parameter of the store link.
    String link = "https://play.google.com/store/apps/details?id=" + getPackageName()
        + "&referrer=utm_source%3D" + ReferrerSource.DIFF_GAME_SHARE.getReferrerString();
    // setPackage sends the intent only to the picked app, so no chooser appears.
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, getString(R.string.game_share_text, link))
        .setPackage(selectedApp.packageName);
    startActivity(send);
  }
}
