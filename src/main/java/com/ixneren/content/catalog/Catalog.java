/*
 * Holds the pack list that Gson fills from the catalog JSON; a missing key leaves the empty list,
 * and the getter returns the live list, not a copy.
 */
package com.ixneren.content.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The content packs that the app offers, as the catalog file lists them.
 */
public class Catalog {
	private List<ContentPack> contentPacks = new ArrayList<>();

	public List<ContentPack> getAllContentPacks() {
		return contentPacks;
	}
}
