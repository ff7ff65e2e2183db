/*
 * Builds the launcher screen as a grid. showGallery collects two button cells, one image cell per
 * saved document and, once its ad has loaded, the app-of-the-day banner, then packs them
 * GALLERY_COLUMNS to a row and replaces the grid's rows. The grid is rebuilt in onResume, when a
 * thumbnail broadcast arrives and when the app-of-the-day listener fires; onDestroy removes both
 * the receiver and the listener. Picking a picture or tapping a document opens the editor.
 */
package com.ixneren.photosuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.ads.appoftheday.AppOfTheDayController;
import com.ixneren.common.Callback;
import com.ixneren.common.android.gallerygrid.BaseItem;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.common.android.gallerygrid.GridRowLayout;
import com.ixneren.common.android.image.ImageLoader;
import com.ixneren.photosuite.drawer.PhotoSuiteDrawer;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.photosuite.games.diffgame.DiffGameActivity;
import com.ixneren.photosuite.editor.EditorActivity;

import java.util.ArrayList;
import java.util.List;

import app.ads.OnLoadInterstitial;

/**
 * The launcher screen: the gallery of saved edits, newest first, after the buttons of the screens
 * it opens.
 */
public class MainActivity extends AppCompatActivity {
  /**
   * Cells per row; showGallery splits the cell list into rows of this many.
   */
  static final int GALLERY_COLUMNS = 3;
  private static final int REQUEST_PICK_PICTURE = 1;

  private ContentGridView gallery;
  private ImageLoader imageLoader;

  /** DocumentStorage.saveThumbnail announces each new thumbnail. */
  private final BroadcastReceiver thumbnailReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Rebuilding the whole grid picks up the new thumbnail; the receiver is registered in
      // onCreate and removed in onDestroy.
      showGallery();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Two loader threads, with downloads kept in a "gallery" folder under the cache directory.
    imageLoader = new ImageLoader(this, "gallery", 2);
    gallery = new ContentGridView(this);
    ((ViewGroup) findViewById(R.id.main_content)).addView(gallery);
    new PhotoSuiteDrawer(this, R.id.drawer_layout, R.id.drawer_list);
    // The app-of-the-day banner joins the gallery once its ad has loaded.
    AppOfTheDayController.getInstance(this).setListener(new Callback<Boolean>() {
      @Override
      public void onResult(Boolean done) {
        showGallery();
      }
    });
    // The action string must match the one the sender broadcasts, or no rebuild happens.
    IntentFilter filter = new IntentFilter("com.ixneren.faceeditor.thumbnailchanged");
    // The RECEIVER_NOT_EXPORTED flag exists from API 33 and limits the receiver to broadcasts from
    // this app; older versions register without a flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(thumbnailReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(thumbnailReceiver, filter);
    }
    // Whether the ad shows is left to OnLoadInterstitial, which PhotoSuiteApp set up with the
    // saved-edits check.
    OnLoadInterstitial.getInstance().loadAndShow(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilding on every resume shows edits saved while another screen was on top.
    showGallery();
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(thumbnailReceiver);
    // Clearing the listener keeps the app-wide controller from calling back into a destroyed
    // activity.
    AppOfTheDayController.getInstance(this).setListener(null);
    super.onDestroy();
  }

  /**
   * Creates new cells and rows on every call and hands them all to setRows, so nothing from the
   * previous grid is reused.
   */
  void showGallery() {
    List<GridRowLayout.CellItem> cells = new ArrayList<GridRowLayout.CellItem>();
    cells.add(buttonCell(R.string.gallery_new_edit, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, REQUEST_PICK_PICTURE);
      }
    }));
    cells.add(buttonCell(R.string.game_button, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, DiffGameActivity.class));
      }
    }));

    // documentId is final so that each cell's click listener opens its own document.
    for (final String documentId : DocumentStorage.listDocumentIds(this)) {
      GridRowLayout.CellItem cell = new GridRowLayout.SelectableImageItem(imageLoader,
          DocumentStorage.getThumbnailPath(this, documentId), false);
      cell.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openDocument(documentId);
        }
      });
      cells.add(cell);
    }

    final AppOfTheDayController appOfTheDay = AppOfTheDayController.getInstance(this);
    // The banner goes after all documents, and only once its ad has loaded.
    if (appOfTheDay.isLoaded()) {
      GridRowLayout.CellItem banner = new GridRowLayout.TitleItem(appOfTheDay.getBannerResourceId(),
          getString(R.string.app_of_the_day));
      banner.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          appOfTheDay.trackBannerClick();
          appOfTheDay.startAppOfTheDayActivity(MainActivity.this);
        }
      });
      cells.add(banner);
      // A show is tracked on every rebuild that includes the banner, so each resume and thumbnail
      // broadcast counts one.
      appOfTheDay.trackBannerShow();
    }

    int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_column_spacing);
    List<BaseItem> rows = new ArrayList<BaseItem>();
    // Example: 2 buttons and 5 documents give 7 cells, so rows start at 0, 3 and 6, and the last
    // row holds one cell.
    for (int i = 0; i < cells.size(); i += GALLERY_COLUMNS) {
      GridRowLayout row = new GridRowLayout(GALLERY_COLUMNS);
      row.setColumnSpacing(spacing);
      // Only the first row has no top margin, so spacing falls between rows and not above the
      // grid.
      row.setTopMargin(i == 0 ? 0 : spacing);
      // The second bound stops at the end of the list, leaving the last row's remaining columns
      // unset.
      for (int column = 0; column < GALLERY_COLUMNS && i + column < cells.size(); column++) {
        row.setItem(column, cells.get(i + column));
      }
      rows.add(row);
    }
    gallery.setRows(rows);
  }

  private GridRowLayout.CellItem buttonCell(int textId, View.OnClickListener listener) {
    GridRowLayout.ButtonItem button = new GridRowLayout.ButtonItem(getString(textId));
    button.setBackgroundColor(ContextCompat.getColor(this, R.color.gallery_button_background));
    button.setClickListener(listener);
    return button;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick, or a result without a data URI, is ignored.
    if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
      onPicturePicked(data.getData());
    }
  }

  /**
   * A tap on a saved edit opens it in the photo editor.
   */
  void openDocument(String documentId) {
    startActivity(new Intent(this, EditorActivity.class).putExtra(EditorActivity.EXTRA_DOCUMENT_ID, documentId));
  }

  /**
   * The picture picked for a new edit opens in the photo editor.
   */
  void onPicturePicked(Uri picture) {
    // A picked picture travels as the intent's data, while a saved edit goes by EXTRA_DOCUMENT_ID.
    startActivity(new Intent(this, EditorActivity.class).setData(picture));
  }
}
