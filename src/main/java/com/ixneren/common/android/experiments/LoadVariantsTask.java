/*
 * Runs on its own thread: for each definition it reads the variant saved under the id's enum name
 * and adds it to the store's variantCache under that same name.
 */
package com.ixneren.common.android.experiments;

import android.content.SharedPreferences;

import java.util.Collection;

/**
 * Fills the store's cache with the variants saved in the prefs. A variant the cache got in the
 * meantime is newer and stays.
 */
class LoadVariantsTask extends Thread {
	private final ExperimentStore store;
	private final Collection<Experiments.ExperimentDefinition> experiments;
	private final SharedPreferences prefs;

	LoadVariantsTask(ExperimentStore store, Collection<Experiments.ExperimentDefinition> experiments, SharedPreferences prefs) {
		this.store = store;
		this.experiments = experiments;
		this.prefs = prefs;
	}

	@Override
	public void run() {
		for (Experiments.ExperimentDefinition def : experiments) {
			// Read outside the lock, so slow preference access does not hold up other users of the
			// store.
			String variant = prefs.getString(def.id.name(), null);
			synchronized (store) {
				// Check and put happen together under the store's monitor, so a variant that
				// another writer synchronized on the store put meanwhile is kept; a missing
				// preference leaves the cache alone.
				if (variant != null && !store.variantCache.containsKey(def.id.name())) {
					store.variantCache.put(def.id.name(), variant);
				}
			}
		}
	}
}
