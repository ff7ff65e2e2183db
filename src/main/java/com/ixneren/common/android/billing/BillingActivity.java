/*
 * Base activity that hosts a BillingHelper: subclasses call setup from their onCreate, and the
 * activity result, state saving and destruction are forwarded to the helper when one exists.
 * Billing results come back through the two abstract callbacks, which ActivityBillingHelper
 * invokes. With a null key no helper is created, so isReady stays false and the forwarding methods
 * do nothing.
 */
package com.ixneren.common.android.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

public abstract class BillingActivity extends AppCompatActivity {
  private static final String TAG = "t";
  
  private BillingHelper helper = null;
  
  /**
   * Calls super.onCreate itself, so a subclass's onCreate should call this in place of
   * super.onCreate and pass the same bundle, which lets the helper restore its progress dialog.
   */
  public void setup(Bundle savedInstanceState, String base64PublicKey) {
    super.onCreate(savedInstanceState);
    if (base64PublicKey != null) {
      helper = new ActivityBillingHelper(this);
      helper.setup(this, savedInstanceState, base64PublicKey);
    }
  }

  public abstract void onPurchaseFinished(IabResult result, InventoryStore inventory);
  public abstract void onInventoryReceived(Purchase purchase);
  
  public void launchPurchaseFlow(String sku) {
    try {
      helper.launchPurchaseFlow(sku);
    } catch (IabHelper.IabException e) {
      DebugLog.logDebug(TAG, "Error: ", e);
    }
  }
  
  public boolean isReady() {
    return (helper == null) ? false : helper.isReady();
  }
  
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (helper != null) {
      helper.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Called when the activity is finished. Ensure we clean up resources.
   */
  @Override
  public void onDestroy() {
    // Failures while disposing are reported, not rethrown, so super.onDestroy still runs.
    try {
      if (helper != null) {
        helper.dispose();
      }
    } catch (Throwable t) {
      ErrorReporter2.getInstance().reportException(t);
    }

    super.onDestroy();
  }
  
  @Override
  protected void onSaveInstanceState (Bundle outState){
    if (helper != null) {
      helper.onSaveInstanceState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    if (helper != null) {
      DebugLog.assertTrue(helper.isCreated(), "must call onCreate(bundle, base64publicKey) first.");
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
  
}
