/*
 * Loads bitmaps into ImageViews from files, MediaStore thumbnails or http(s) addresses. Each load
 * method wraps its source in a Source with a prefixed cache key and passes both to load. load
 * serves a cached bitmap at once; otherwise it records the key the view wants, blanks the view and
 * runs the source on the pool. The result is posted back to the main looper, cached, and set only
 * if the view still wants that key. The wanted map and the cache are only touched from the UI
 * thread, which is why callers must stay on it.
 */
package com.ixneren.common.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ImageUtils;
import com.ixneren.common.android.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews: decoding and downloads run on a pool of threadCount threads, and
 * the bitmap is set on the UI thread, only if the view still waits for that image (a recycled
 * view may have been given another one meanwhile). Loaded bitmaps are kept in memory until clear;
 * downloads are kept in the cache directory's cacheName folder. Call the load methods on the UI
 * thread.
 */
public class ImageLoader {
  private static final String TAG = "ImageLoader";

  /**
   * A blocking load run on a pool thread; throwing and returning null both end with the view left
   * blank.
   */
  private interface Source {
    Bitmap load() throws Exception;
  }

  private final Context context;
  private final File downloadDir;
  private final ExecutorService executor;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final LruCache<String, Bitmap> cache;
  /**
   * Maps each view to the key it last asked for, and a later request for the same view overwrites
   * the entry; this is how late results for reused views are told apart. Weak keys let views that
   * are gone be collected.
   */
  private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

  public ImageLoader(Context context, String cacheName, int threadCount) {
    // The application context is kept, so a loader outliving its screen does not hold the
    // activity.
    this.context = context.getApplicationContext();
    this.downloadDir = new File(context.getCacheDir(), cacheName);
    // Core and maximum are both threadCount, and the unbounded queue takes any extra tasks, so at
    // most threadCount loads run at once and none are rejected; threadCount must be at least 1.
    ThreadPoolExecutor pool = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>());
    // Idle threads end, so a loader left behind with its screen holds none.
    pool.allowCoreThreadTimeOut(true);
    this.executor = pool;
    // An eighth of the heap, counted in bytes.
    this.cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        // Weighing each entry by its bitmap size makes the limit a byte count; with a 256 MB heap
        // the limit is 33554432.
        return ImageUtils.getBitmapSize(value);
      }
    };
  }

  /**
   * Forgets the loaded bitmaps, so files rewritten at the same path are read again.
   */
  public void clear() {
    // Only the memory cache is emptied: downloaded files stay in downloadDir, and loads still
    // running will cache their results again.
    cache.evictAll();
  }

  /**
   * An http(s) address is downloaded; anything else is a file path or a file: URL.
   */
  public void loadImage(String address, ImageView view) {
    // Only lower-case scheme prefixes are matched; every other string goes to loadFile as a path.
    if (address.startsWith("http://") || address.startsWith("https://")) {
      loadUrl(address, view);
    } else {
      loadFile(address.startsWith("file://") ? address.substring("file://".length()) : address, view);
    }
  }

  public void loadFile(final String path, ImageView view) {
    // The "file:" prefix keeps path keys apart from id and URL keys, so "/a.jpg" is cached as
    // "file:/a.jpg".
    load("file:" + path, view, new Source() {
      @Override
      public Bitmap load() {
        return ImageUtils.loadBitmap(path, 1, 4);
      }
    });
  }

  /**
   * The MediaStore thumbnail of the image with this id.
   */
  public void loadId(final long imageId, ImageView view) {
    // Image 42 is cached as "id:42", so thumbnails never share a key with files or URLs.
    load("id:" + imageId, view, new Source() {
      @Override
      public Bitmap load() {
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
            MediaStore.Images.Thumbnails.MINI_KIND, null);
      }
    });
  }

  public void loadUrl(final String url, ImageView view) {
    load(url, view, new Source() {
      @Override
      public Bitmap load() throws Exception {
        // The file name is the MD5 hex of the URL's UTF-8 bytes, so each URL maps to one fixed
        // file, and a later load, even after clear or a restart, reads it without downloading.
        File file = new File(downloadDir, FileUtils.md5Hex(new ByteArrayInputStream(url.getBytes("UTF-8"))));
        // Any existing file is used as it is and is never fetched again.
        if (!file.exists()) {
          // The folder is created before each download, so it exists even after the cache
          // directory was emptied.
          downloadDir.mkdirs();
          NetworkUtils.downloadToFile(url, file.getPath());
        }
        return ImageUtils.loadBitmap(file.getPath(), 1, 4);
      }
    });
  }

  private void load(final String key, final ImageView view, final Source source) {
    Bitmap cached = cache.get(key);
    if (cached != null) {
      // Dropping the entry means an older load still running for this view no longer matches, so
      // it cannot overwrite the bitmap set here.
      wanted.remove(view);
      view.setImageBitmap(cached);
      return;
    }
    // The key is recorded before the task starts so that the posted result can check whether the
    // view was reused meanwhile.
    wanted.put(view, key);
    // Blanking keeps a recycled view from showing its previous image while it waits.
    view.setImageDrawable(null);
    // Requests for the same key are not merged: each runs its own source, and the result posted
    // last is the one that stays cached.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = null;
        try {
          bitmap = source.load();
        } catch (Exception e) {
          // A failure is only logged; result stays null, nothing is cached, and the view keeps the
          // blank set earlier.
          DebugLog.logWarning(TAG, "Failed loading " + key, e);
        }
        final Bitmap result = bitmap;
        // Views may only be touched on the UI thread, so the cache write and view update are
        // posted to the main-looper handler.
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (result != null) {
              // The result is cached even when no view wants it any more, so the next request for
              // the key is a hit.
              cache.put(key, result);
            }
            // Example: a reused view asks for A, then B. When A arrives, wanted holds B, so A is
            // cached but not shown, and B is set when it arrives.
            if (key.equals(wanted.get(view))) {
              wanted.remove(view);
              view.setImageBitmap(result);
            }
          }
        });
      }
    });
  }
}
