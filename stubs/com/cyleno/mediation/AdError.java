// Stand-in for the cyleno ad-mediation library's AdError (com.cyleno.mediation): why an ad did not
// load.
package com.cyleno.mediation;

public class AdError {
  public static final AdError NO_FILL = new AdError("no fill");

  private final String message;

  AdError(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return "AdError: " + message;
  }
}
