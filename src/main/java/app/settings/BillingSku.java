/*
 * Maps billing product ids to enum constants, each marked as recurring (a subscription) or not.
 * fromSku scans values() in declaration order and returns the first constant whose id equals the
 * argument. An unknown id, including null, throws IllegalArgumentException.
 */
package app.settings;

public enum BillingSku {
  SUBSCRIPTION_ANNUAL_BILLING("com.ixneren.slideshow.annual2", true),
  SUBSCRIPTION_MONTHLY_BILLING("com.ixneren.slideshow.sub.monthly2", true),
  SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017("com.ixneren.slideshow.sub.monthly3.eoy2017", true),

  _30_DAYS_PERIOD("com.ixneren.slideshow.managed.30days", false),
  OLD_REMOVE_ADS("com.ixneren.slideshow.remove_ads", false),
  PCM_REMOVE_ADS("com.ixneren.collagemaker.remove_ads", false),
  SUBSCRIPTION_ANNUAL_BILLING_OLD("com.ixneren.slideshow.sub.annual1", true);

  private String sku;
  private boolean recurring;

  BillingSku(String sku, boolean recurring) {
    this.sku = sku;
    this.recurring = recurring;
  }

  public static BillingSku fromSku(String s) {
    for (BillingSku v : values()) {
      if (v.getSku().equals(s)) {
        return v;
      }
    }

    throw new IllegalArgumentException("invalid sku id: " + s);
  }

  public String getSku() {
    return sku;
  }

  public boolean isRecurring() {
    return recurring;
  }
}
