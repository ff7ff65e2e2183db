// Stand-in screen of the cyleno ad-mediation library (com.cyleno.mediation): shows the house ad of
// the Interstitial being shown, full screen, with a "Close" button. Tapping the ad counts as a
// click; closing the screen dismisses the ad.
package com.cyleno.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InterstitialActivity extends Activity {
  private Interstitial ad;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ad = Interstitial.showing;
    if (ad == null) {
      finish();
      return;
    }
    FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.rgb(0x20, 0x30, 0x60));

    TextView text = new TextView(this);
    text.setText("Ad\n" + ad.getAdText());
    text.setTextColor(Color.WHITE);
    text.setTextSize(32);
    text.setGravity(Gravity.CENTER);
    text.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ad.getListener().onClicked();
      }
    });
    root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    Button close = new Button(this);
    close.setText("Close");
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    setContentView(root);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (ad != null && isFinishing()) {
      Interstitial.showing = null;
      ad.getListener().onDismissed();
    }
  }
}
