/*
 * Turns coordinates into a short place name for the app, through a lazily created singleton.
 * getLocationName rejects (0, 0) coordinates and offline devices, then holds a Wi-Fi lock while it
 * tries the platform Geocoder and, only when the "googleMapDecodingAllowed" preference reads true,
 * falls back to GoogleMapsClient. Each outcome is logged as a "GeoCodingStatus" analytics event
 * labelled from GeocodeStatus, and null is returned whenever no name is found.
 */
package com.ixneren.common.android.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.WifiManager;

import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.NetworkUtils;

import java.util.List;
import java.util.Locale;

/**
 * Resolves coordinates to a location name, using the platform
 * geocoder first and Google Maps as a fallback.
 */
public class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";
    
    private static ReverseGeocoder instance;
    
    /**
     * Created on the first lookup with that call's context and the default locale, then reused for
     * later calls.
     */
    private Geocoder geocoder;
	/**
	 * Created only when a lookup first needs the Google Maps fallback.
	 */
	private GoogleMapsClient googleMapsClient;
    
    private ReverseGeocoder() {}
    
    /**
     * Returns the singleton
     */
    public static ReverseGeocoder getInstance() {
        if (null == instance) {
            instance = new ReverseGeocoder();
        }
        return instance;
    }
    
    private String reverseGoogleMaps(double lat, double lon) {
    	DebugLog.flushLogs();
    	if (googleMapsClient == null) {
    		googleMapsClient = new GoogleMapsClient();
    	}
    	return googleMapsClient.requestLocality(lat, lon);
    }
    
    private String reverseGeocoderLookup(Context context, double lat, double lon) {
    	DebugLog.flushLogs();
        try {
        	if (null == geocoder) {
        		geocoder = new Geocoder(context, Locale.getDefault());
        	}
            // At most one address is requested, so only the best match is considered.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                String areaName = address.getSubLocality();
                
                // Sub-locality is preferred; when both it and the locality are null, the method
                // returns null and the caller moves on to the fallback.
                if (areaName == null) {
                	String locality = address.getLocality();
                	if (locality != null) {
                		areaName = locality;
                	}
                }
                
                return areaName;
            }
            
        } catch (Exception ex) {
            // Geocoder failures, such as service or I/O errors, are reported and treated as "no
            // name found", so the caller still tries the fallback.
            ErrorReporter2.getInstance().report(ex);
        }
        return null;
    }
    
    

    public String getLocationName(Context context, double lat, double lon) {
        DebugLog.flushLogs();
    	
    	// Both coordinates must be exactly 0 to be treated as missing geo data; a point such as
    	// (0, 5) is still looked up.
    	if (lat == 0 && lon == 0) {
    		Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.ZERO_COORDINATES.label);
    		DebugLog.logWarn(TAG, "Zero coordinates. Is your camera configured to store geo info on the photos?");
    		return null;
    	}
    	
    	if (!NetworkUtils.isOnline(context)) {
    		Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.NO_NETWORK.label);
    		DebugLog.logWarn(TAG, "Can't decode coordinates while not in network");
    		return null;
    	}

        WifiManager.WifiLock wl = null;

        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The lock keeps Wi-Fi fully on for both network lookups and is released in the
            // finally block.
            wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "fdm");
            wl.acquire();
            
            //try the android geocoder first. If it works fine, just return
            String locationName = reverseGeocoderLookup(context, lat, lon);
            if (locationName != null) {
                Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.GEOCODER_SUCCESS.label);
                return locationName;
            }
            
            String googleMapsAllowedKey = "googleMapDecodingAllowed";
			// When the preference reads false, only GOOGLE_MAPS_DISALLOWED is logged and the
			// geocoder failure is not reported as GEOCODER_ERROR.
			if (!AppPreferences.getPrefs().getBoolean(googleMapsAllowedKey)) {
            	Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.GOOGLE_MAPS_DISALLOWED.label);
            	return null;	
            }
            Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.GEOCODER_ERROR.label);
            
            //now let's resort to Google Maps
            locationName = reverseGoogleMaps(lat, lon);
            if (locationName != null) {
            	Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.GOOGLE_MAPS_SUCCESS.label);
            	return locationName;
            }
            Analytics2.getInstance().logEvent("GeoCodingStatus", GeocodeStatus.GOOGLE_MAPS_ERROR.label);
        } finally {
        	// This runs on every return inside the try; the null check covers a failure before the
        	// lock was created, and isHeld avoids releasing a lock that was never acquired.
        	if (null != wl && wl.isHeld()) {
        		wl.release();
        	}
        }

        return null;
    }
    
    /**
     * Each label is the value sent with the "GeoCodingStatus" event, so renaming a label changes
     * the reported analytics data.
     */
    private static enum GeocodeStatus {
		NO_NETWORK("NoNetwork"), 
		ZERO_COORDINATES("ZeroCoordinates"),
		GEOCODER_ERROR("GeocoderError"),
		GOOGLE_MAPS_ERROR("GoogleMapsError"),
		GOOGLE_MAPS_DISALLOWED("GoogleMapsDisallowed"),
		GEOCODER_SUCCESS("GeocoderSuccess"),
		GOOGLE_MAPS_SUCCESS("GoogleMapsSuccess");
		
		private String label;
		private GeocodeStatus(String label) {
			this.label = label;
		}
    }
}
