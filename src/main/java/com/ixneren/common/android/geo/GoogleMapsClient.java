/*
 * Looks up a locality name for coordinates through the Google Maps geocoding web API.
 * requestLocality builds the request URL, fetchLocality downloads the response and hands it to
 * parseLocality, which returns the short name of the first address component typed "locality". Any
 * download or parse failure, and a response with no locality, is reported to the error reporter,
 * and the caller gets null.
 */
package com.ixneren.common.android.geo;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.HttpClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the locality of coordinates through the Google Maps geocoding API.
 */
class GoogleMapsClient {
	private static final String TAG = "GoogleMapsClient";
	/**
	 * Captured once when the client is built, so every request from this instance asks for names
	 * in that language.
	 */
	private final Locale locale;
	
	GoogleMapsClient() {
		locale = Locale.getDefault();
	}
	
	String requestLocality(double lat, double lon) {
		// For example, lat 52.5 and lon 13.4 with an English locale give
		// "...&latlng=52.5,13.4&language=en".
		String url = "https://maps.google.com/maps/api/geocode/json?sensor=true&latlng=" + lat + "," + lon + "&language=" + locale.getLanguage();
		return fetchLocality(url);
	}
	
	String parseLocality(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		
		JSONArray results = json.getJSONArray("results");
		// Results and their components are searched in response order, and the first component
		// with a "locality" type ends the search.
		for (int i = 0; i < results.length(); i++) {
			JSONArray addressComponents = results.getJSONObject(i).getJSONArray("address_components");
			for (int j = 0; j < addressComponents.length(); j++) {
				JSONObject component = addressComponents.getJSONObject(j);
				JSONArray types = component.getJSONArray("types");
				for (int k = 0; k < types.length(); k++) { 
					if (types.getString(k).equals("locality")) {
						String shortName = component.getString("short_name");
						if (shortName != null) {
							return shortName;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	String fetchLocality(String url) {
		ErrorReporter errorReporter = ErrorReporter2.getInstance();
		String response = null;
		byte[] buffer = new byte[20480];
		DebugLog.logError(TAG, "reading: " + url);
		try {
			response = HttpClient.download(url, null, 15000, 15000, buffer);
			String locality = parseLocality(response);
			// A response with no locality is reported, but null is still returned normally instead
			// of through the exception path.
			if (locality == null) {
				errorReporter.report(new IllegalStateException("No locality in google maps result - url was [" + url + "]"));
			}
			return locality;
		} catch (Exception e) {
			// response is non-null only when the download succeeded and parsing failed; for
			// example, a 5000-character body is reported as its first 2048 characters.
			if (response != null) {
				// if excessively long - truncate to 2k
				errorReporter.report("Google Maps returned [" + (response.length() > 2048 ? response.substring(0, 2048) : response) + "]");
			}
			errorReporter.report(e);
			return null;
		}
	}
}
