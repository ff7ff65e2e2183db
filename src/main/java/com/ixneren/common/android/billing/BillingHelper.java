/*
 * Wraps an IabHelper for one activity: setup creates it and starts its asynchronous setup,
 * launchPurchaseFlow starts a purchase with request code 1007, and the activity must route
 * onActivityResult here so the result reaches purchaseListener. The three listener objects are
 * built with a reference to this helper and report back through the abstract and overridable
 * callbacks. A progress dialog covers the wait for a purchase; its open state is saved under
 * "purchaseDialogOpen" and reopened by setup after the activity is recreated.
 */
package com.ixneren.common.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.preferences.StringCipher;
import com.ixneren.common.android.preferences.ValidationException;

public abstract class BillingHelper {
  IabHelper helper;
  private Activity activity;
  /**
   * Gates launchPurchaseFlow; isReady reads the IabHelper's own flag rather than this one.
   */
  boolean setupDone;
  private boolean cancelable;
  private boolean created;
  
  ProgressDialog progressDialog;

  /**
   * Mutable static texts for the error and wait dialogs, shared by every helper, so a change
   * affects dialogs shown afterwards.
   */
  public static class BillingStrings {
    public static String errorTitle = "Can't make purchases";
    public static String errorMessage= "The Play billing service is not available at this time. " +
        "You can continue to use this app but you won't be able to make purchases.";
    public static String waitTitle = "Please wait...";
    public static String waitMessage = "Waiting for Google Play's Response...";
  }                                           

  IabHelper.QueryInventoryFinishedListener inventoryListener = new QueryInventoryListener(this);

  IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

  IabHelper.OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

  /**
   * Uses the first 20 bytes of the license key in the default charset as the salt, so the key must
   * encode to at least 20 bytes or arraycopy throws. A value that fails validation is reported and
   * yields null.
   */
  public static String decryptString(Context context, String value, String prefsFilenameBase, String licenseKey) {
    byte[] salt = new byte[20];
    System.arraycopy(licenseKey.getBytes(), 0, salt, 0, 20);
    StringCipher decrypter = 
        new StringCipher(salt, prefsFilenameBase, licenseKey);
    
    String result = null;
    try {
      result = decrypter.decrypt(value);
    } catch (ValidationException e) {
      ErrorReporter2.getInstance().reportException(e);
    }
    
    return result;
  }

  /**
   * While progressDialog is non-null another call does nothing, so at most one dialog is open.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(activity, 
          BillingStrings.waitTitle, BillingStrings.waitMessage, true, cancelable);
      
      progressDialog.setOnCancelListener(new ProgressCancelListener(this));
      
      progressDialog.setOnDismissListener(new ProgressDismissListener(this));
    }
  }
  
  /**
   * Clearing the field lets a later purchase show a new dialog and makes onSaveInstanceState
   * record the dialog as closed.
   */
  final void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  private void showErrorDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

    // set title
    alertDialogBuilder.setTitle(BillingStrings.errorTitle).setIcon(android.R.drawable.stat_sys_warning)
      .setMessage(BillingStrings.errorMessage).setCancelable(false)
      .setPositiveButton(android.R.string.ok, null);

    // show it
    alertDialogBuilder.show();

  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (helper == null) return;
    helper.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Marks the helper as created first, which launchPurchaseFlow and BillingActivity.onStart assert
   * on; setup itself finishes asynchronously through SetupFinishedListener.
   */
  public void setup(final Activity activity, Bundle savedInstanceState, String base64PublicKey) {
    this.activity = activity;
    this.created = true;
    
    if (savedInstanceState !=null 
        && savedInstanceState.getBoolean("purchaseDialogOpen")) {
      showProgressDialog();
    } 
      
    String base64EncodedPublicKey = base64PublicKey;

    helper = new IabHelper(activity, base64EncodedPublicKey);
    helper.enableDebugLogging(false);

    DebugLog.logDebug("IAP", "Starting setup.");
    helper.startSetup(new SetupFinishedListener(this));
  }
  
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("purchaseDialogOpen", progressDialog!=null);
  }

  public abstract void onPurchaseFinished(IabResult result, InventoryStore inventory);
  public abstract void onInventoryReceived(Purchase purchase);
  public void onProductPurchaseFailed(IabResult result) {
    DebugLog.logDebug("IAP", "onProductPurchaseFailed: " + result);
  }
  public void onPurchaseConsumed(Purchase purchase, IabResult result) {}

  public boolean isReady() {
    return (helper==null ? false : helper.setupDone);
  }
  
  /**
   * If setup has not completed, an error dialog is shown and no purchase starts; otherwise the
   * progress dialog is shown before the flow is launched.
   */
  public void launchPurchaseFlow(String productId) throws IabHelper.IabException {
    DebugLog.assertTrue(created, "must call onCreate(bundle, base64publicKey) first.");

    if (!setupDone) {
      showErrorDialog();
      return;
    }
    
    showProgressDialog();
    
    Analytics2.getInstance().logEvent("iap3", new String[] { "purchaseRequest" } );
    helper.launchPurchaseFlow(activity, productId, 1007, purchaseListener);
  }

  /**
   * Nulling the field makes later onActivityResult calls no-ops and isReady false; a failure in
   * IabHelper.dispose is only logged.
   */
  public void dispose() {
    DebugLog.logDebug("IAP", "Destroying helper.");
    if (helper != null) {
      try {
        helper.dispose();
      } catch (IabHelper.IabException e) {
        DebugLog.logDebug("IAP", "Error: ", e);
      }
      helper = null;
    }
  }  
  
  public boolean isCreated() {
    return this.created;
  }
}
