// Stand-in for Google Analytics v4's HitBuilders (com.google.android.gms.analytics): builds the
// parameter map of a screen-view or event hit under GA's measurement-protocol keys.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

  public static class ScreenViewBuilder {
    private final Map<String, String> params = new HashMap<>();

    public ScreenViewBuilder() {
      params.put("&t", "screenview");
    }

    /**
     * Takes the utm_* campaign params of a URL or a bare query string.
     */
    public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
      Uri uri = Uri.parse(url.contains("?") ? url : "http://referrer/?" + url);
      // This stub copies only these five utm_* parameters; Google Analytics also takes ad click
      // ids such as gclid from the URL.
      String[][] keys = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
          {"utm_term", "&ck"}, {"utm_content", "&cc"}};
      for (String[] key : keys) {
        String value = uri.getQueryParameter(key[0]);
        if (value != null) {
          params.put(key[1], value);
        }
      }
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<>(params);
    }
  }

  public static class EventBuilder {
    private final Map<String, String> params = new HashMap<>();

    public EventBuilder() {
      params.put("&t", "event");
    }

    public EventBuilder(String category, String action) {
      this();
      setCategory(category);
      setAction(action);
    }

    public EventBuilder setCategory(String category) {
      params.put("&ec", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      params.put("&ea", action);
      return this;
    }

    public EventBuilder setLabel(String label) {
      params.put("&el", label);
      return this;
    }

    public EventBuilder setValue(long value) {
      params.put("&ev", String.valueOf(value));
      return this;
    }

    public EventBuilder setNonInteraction(boolean nonInteraction) {
      params.put("&ni", nonInteraction ? "1" : "0");
      return this;
    }

    public EventBuilder setCustomDimension(int index, String dimension) {
      params.put("&cd" + index, dimension);
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<>(params);
    }
  }
}
