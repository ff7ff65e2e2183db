/*
 * Performs one blocking HTTP fetch and returns the whole body as UTF-8 text, so it must be called
 * off the main thread. The connect timeout is 15 seconds and the read timeout 30 seconds. Any
 * IOException, including a timeout, goes to the caller.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.common.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches the offer config from the offer server: server_base_url followed by ads_config_path.
 */
class AdsConfigDownloader {

	String download(Context context) throws IOException {
		String url = context.getString(R.string.server_base_url) + context.getString(R.string.ads_config_path);
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		InputStream in = connection.getInputStream();
		try {
			return FileUtils.readUtf8String(in);
		} finally {
			// Closing in finally releases the stream even when reading throws.
			in.close();
		}
	}
}
