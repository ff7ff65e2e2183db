/*
 * Supplies ad decisions for the gallery grid. chooseProductId picks one offered product id at
 * random, or none when the settings flag is on. placeAd builds a cell for that id, marks it
 * dismissed when the host has already shown its prefixed id, attaches a purchase click listener
 * and puts it at the given position.
 */
package com.ixneren.photosuite.editor;

import com.ixneren.common.android.gallerygrid.GridRowLayout;
import com.ixneren.photosuite.ads.GalleryAds;

import java.util.List;
import java.util.Random;

import app.settings.AppSettings;

class AdGalleryCallback implements GalleryAds.AdCallback {

  final EditorHost host;
  
  AdGalleryCallback(EditorHost host) {
    this.host = host;
  }
  
  @Override
  public String chooseProductId(List<String> adableProductIds) {
    
    AppSettings as = AppSettings.get(host.getContext());
    if (as.isHraEnabled()) {
      return null;
    }
    
    // Random.nextInt rejects a zero bound, so an empty list throws here.
    return adableProductIds.get(new Random().nextInt(adableProductIds.size()));
  }

  @Override
  public boolean placeAd(String productId, GridRowLayout gridRowLayout, int pos) {
    String prefix = GalleryAds.getProductPrefix(productId);
    String adProductId;
    if (prefix.equals("_OTHER-PRO_") || prefix.equals("_SM-PRO_")) {
      adProductId = prefix + productId;
    } else {
      // Other prefixes are keyed to the host's first pack id, so packIds must not be empty.
      adProductId = prefix + host.packIds.get(0);
    }

    boolean dismissed = host.shownIds.contains(adProductId);
    GridRowLayout.CellItem cellItem = GalleryAds.createAdCell(host.adConfig, productId, dismissed);
    
    if (cellItem == null) {
      return false;
    }
    
    cellItem.setClickListener(new PurchaseClickListener(this, adProductId));
    gridRowLayout.setItem(pos, cellItem);
    
    return true;
  }

}
