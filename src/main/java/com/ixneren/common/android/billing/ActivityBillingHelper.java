/*
 * Adapts BillingHelper to a BillingActivity by forwarding the purchase-finished and inventory
 * callbacks unchanged to the activity it was created with.
 */
package com.ixneren.common.android.billing;

class ActivityBillingHelper extends BillingHelper {
  final BillingActivity activity;
  
  ActivityBillingHelper(BillingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPurchaseFinished(IabResult result,
      InventoryStore inventory) {
    activity.onPurchaseFinished(result, inventory);  
  }

  @Override
  public void onInventoryReceived(Purchase purchase) {
    activity.onInventoryReceived(purchase);
  }
}
