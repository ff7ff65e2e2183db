/*
 * Holds product details and purchases, each keyed by SKU, so a later entry with the same SKU
 * replaces the earlier one.
 */
package com.ixneren.common.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryStore {
  Map<String, SkuDetails> details;
  Map<String, Purchase> purchases;
  
  InventoryStore() {
    this.details = new HashMap<String, SkuDetails>();
    this.purchases = new HashMap<String, Purchase>();
  }
  
  /**
   * Scans every purchase and collects the SKUs whose item type equals type; the order follows
   * HashMap iteration and is unspecified, and no match gives an empty list.
   */
  List<String> getSkusByType(String type) {
    List<String> skus = new ArrayList<String>();
    for (Purchase purchase: purchases.values()) {
      if (purchase.getItemType().equals(type)) {
        skus.add(purchase.getSku());
      }
    }    
    
    return skus;
  }

  void addPurchase(Purchase purchase) {
    purchases.put(purchase.getSku(), purchase);
  }

  void addDetails(SkuDetails skuDetails) {
    details.put(skuDetails.getSku(), skuDetails);
  }

  public Purchase getPurchase(String productId) {
    return purchases.get(productId);
  }

  public boolean hasPurchase(String productId) {
    return purchases.containsKey(productId);
  }
}
