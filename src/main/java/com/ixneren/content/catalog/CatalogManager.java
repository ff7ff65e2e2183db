/*
 * Parses the bundled catalog JSON with Gson in the private constructor. getInstance creates the
 * single instance on its first call, under the class lock, so all later callers share one Catalog.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import app.contentpacks.R;

import com.google.gson.Gson;
import com.ixneren.common.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the catalog of content packs, which ships with the app as res/raw/content_packs_catalog.json
 * ({"contentPacks": [ContentPack as Gson reads it, ...]}), once per process.
 */
public class CatalogManager {
	private static CatalogManager instance;

	private final Catalog catalog;

	private CatalogManager(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.content_packs_catalog);
		try {
			try {
				catalog = new Gson().fromJson(FileUtils.readUtf8String(in), Catalog.class);
			} finally {
				// The stream is closed whether or not parsing succeeds. An IOException from
				// reading or closing becomes an IllegalStateException, so the first getInstance
				// call fails loudly.
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't read the content pack catalog", e);
		}
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized CatalogManager getInstance(Context context) {
		if (instance == null) {
			instance = new CatalogManager(context);
		}
		return instance;
	}

	public Catalog getCatalog() {
		return catalog;
	}
}
