// Stand-in for the cyleno ad-mediation library's AdListener (com.cyleno.mediation), which no
// registry serves: what an ad tells its owner.
package com.cyleno.mediation;

public interface AdListener {
  void onLoaded(String adNetworkName);

  void onFailedToLoad(AdError error);

  void onClicked();

  void onDismissed();
}
