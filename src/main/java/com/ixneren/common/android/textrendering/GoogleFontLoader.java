/*
 * Fetches downloadable fonts from the Google Play services font provider through
 * FontsContractCompat. loadTypeface blocks on the caller's thread and returns the Typeface or
 * null, while requestFont hands the callback to the provider and runs it on a background "fonts"
 * thread. Both build the same provider query with the nested FontQuery: width 100, best effort on,
 * and the caller's weight and italic flag. One lazily created instance serves callers.
 */
package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

import app.resources.generated.android.values.R;

public class GoogleFontLoader {
	
	private static final String TAG = "GoogleFontLoader";

	private static GoogleFontLoader instance;

	/**
	 * Created by the first requestFont call and reused afterwards, so one background thread serves
	 * all asynchronous requests.
	 */
	private Handler handler = null;

	/**
	 * Builds a query string for the Google Fonts provider.
	 */
	private static class FontQuery {

		/**
		 * Null or false values are left out of the query built by buildQuery.
		 */
		private String name;
		private Float width = null;
		private Integer weight = null;
		private boolean italic = false;
		private Boolean bestEffort = null;

		FontQuery(String name) {
			this.name = name;
		}

		FontQuery setWidth(float width) {
			// The range is checked before storing, so an out-of-range value throws
			// IllegalArgumentException and leaves the previous value in place.
			if (width <= 0 || width >= 1000) {
				throw new IllegalArgumentException(
						"Width must be between 0 and 1000 (exclusive)");
			}
			this.width = width;
			return this;
		}

		FontQuery setWeight(int weight) {
			if (weight <= 0 || weight >= 1000) {
				throw new IllegalArgumentException(
						"Weight must be between 0 and 1000 (exclusive)");
			}
			this.weight = weight;
			return this;
		}

		FontQuery setItalic(boolean italic) {
			this.italic = italic;
			return this;
		}

		FontQuery setBestEffort(boolean bestEffort) {
			this.bestEffort = bestEffort;
			return this;
		}

		String buildQuery() {
			// A bare name is sent only when nothing else is set. Otherwise the values are joined
			// as key=value pairs; weight 700, width 100, not italic and best effort give
			// "name=Roboto&weight=700&width=100.0&besteffort=true".
			if (weight == null && width == null && !italic && bestEffort == null) {
				return name;
			}

			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("name=").append(name);
			if (weight != null) {
				queryBuilder.append("&weight=").append(weight);
			}
			if (width != null) {
				queryBuilder.append("&width=").append(width);
			}
			if (italic) {
				// Italic is sent as the number 1.0 rather than a boolean.
				queryBuilder.append("&italic=").append(1.0f);
			}
			if (bestEffort != null) {
				queryBuilder.append("&besteffort=").append(bestEffort);
			}

			return queryBuilder.toString();
		}
	}

	public static GoogleFontLoader getInstance() {
		if (instance == null) {
			instance = new GoogleFontLoader();
		}

		return instance;
	}

	private Handler getHandler() {
		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread("fonts");
			handlerThread.start();

			handler = new Handler(handlerThread.getLooper());
		}
		return handler;
	}

	public Typeface loadTypeface(Context context, String fontName, int weight, boolean italic) {

		// An out-of-range weight throws from setWeight here, outside the try below, so it reaches
		// the caller.
		FontQuery query = new FontQuery(fontName).setWidth(100).setWeight(weight).setItalic(italic)
				.setBestEffort(true);
		String queryString = query.buildQuery();
		DebugLog.logError(TAG, "Requesting a font. Query: " + queryString);
		// Names the Play services font provider authority and package; the certificate array
		// resource is what the provider's signature is checked against.
		FontRequest request = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				queryString,
				R.array.com_google_android_gms_fonts_certs);
		Typeface typeface = null;

		try {
			// Fetching and building run synchronously on the calling thread; any Exception is
			// reported and null is returned.
			typeface = FontsContractCompat.buildTypeface(context, null, FontsContractCompat.fetchFonts(context, null, request).getFonts());
		} catch (Exception ex) {
			ErrorReporter2.getInstance().logException(ex);
		}

		return typeface;
	}

	public void requestFont(final Context context, final String fontName,
			final int weight, final boolean italic,
			final FontsContractCompat.FontRequestCallback callback) {

		FontQuery query = new FontQuery(fontName).setWidth(100).setWeight(weight).setItalic(italic)
				.setBestEffort(true);
		String queryString = query.buildQuery();
		DebugLog.logError(TAG, "Requesting a font. Query: " + queryString);
		FontRequest request = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				queryString,
				R.array.com_google_android_gms_fonts_certs);

		// The provider delivers the result to the callback on the background handler's thread.
		FontsContractCompat.requestFont(context, request, callback, getHandler());
	}
}
