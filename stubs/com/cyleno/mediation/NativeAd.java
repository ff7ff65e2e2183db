// Stand-in for the cyleno ad-mediation library's NativeAd (com.cyleno.mediation), which no registry
// serves. It asks no ad network: loadAd reads one house ad from the app's local data, the raw
// resource cyleno_house_native_ad (JSON: title, subtitle, callToAction, clickUrl, and the names of
// the drawables shown as icon and image, which it hands out as files in the cache directory), and
// reports onLoaded on the main thread; an empty placement id gets no fill. A tap on a registered
// view opens clickUrl and reports onClicked.
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeAd {
  public static class Image {
    private final String url;

    Image(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }

  private final Context context;
  private final String placementId;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener listener;
  private JSONObject ad;
  private Image icon;
  private Image image;

  public NativeAd(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        AdError error = null;
        if (placementId == null || placementId.isEmpty()) {
          error = AdError.NO_FILL;
        } else {
          try {
            JSONObject houseAd = new JSONObject(new String(read(resource("cyleno_house_native_ad", "raw")), "UTF-8"));
            icon = new Image(toFile(houseAd.getString("icon")));
            image = new Image(toFile(houseAd.getString("image")));
            ad = houseAd;
          } catch (Exception e) {
            error = new AdError(e.toString());
          }
        }
        final AdError result = error;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (result == null) {
              listener.onLoaded(Interstitial.HOUSE_NETWORK);
            } else {
              listener.onFailedToLoad(result);
            }
          }
        });
      }
    }).start();
  }

  public Image getIcon() {
    return icon;
  }

  public Image getImage() {
    return image;
  }

  public String getTitle() {
    return ad.optString("title");
  }

  public String getSubtitle() {
    return ad.optString("subtitle");
  }

  public String getCallToAction() {
    return ad.optString("callToAction");
  }

  /**
   * Makes the view and every view in it open the ad when tapped.
   */
  public void registerView(ViewGroup adView) {
    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("clickUrl")));
        if (!(v.getContext() instanceof Activity)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        v.getContext().startActivity(intent);
        listener.onClicked();
      }
    };
    setClickListener(adView, click);
  }

  private static void setClickListener(View view, View.OnClickListener click) {
    view.setOnClickListener(click);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        setClickListener(((ViewGroup) view).getChildAt(i), click);
      }
    }
  }

  private int resource(String name, String type) {
    int id = context.getResources().getIdentifier(name, type, context.getPackageName());
    if (id == 0) {
      throw new IllegalStateException("no " + type + " resource " + name);
    }
    return id;
  }

  private byte[] read(int resourceId) throws Exception {
    InputStream in = context.getResources().openRawResource(resourceId);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int count; (count = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, count);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  /**
   * The drawable's file, copied into the cache directory.
   */
  private String toFile(String drawableName) throws Exception {
    File file = new File(context.getCacheDir(), "cyleno_house_ad_" + drawableName + ".png");
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(read(resource(drawableName, "drawable")));
    } finally {
      out.close();
    }
    return file.getPath();
  }
}
