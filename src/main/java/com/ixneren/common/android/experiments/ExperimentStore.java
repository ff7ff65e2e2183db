/*
 * Holds the process-wide cache of chosen experiment variants, keyed by experiment id name and
 * backed by the private "experiments" SharedPreferences file. The constructor fills the cache
 * through LoadVariantsTask before the instance is returned. setVariant and getVariant work only on
 * memory, saveVariants writes the cache back to preferences, and syncVariants starts a
 * SyncVariantsTask. The accessors and the save loop lock the instance, so they do not interleave.
 */
package com.ixneren.common.android.experiments;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ExperimentStore {
	private static ExperimentStore instance;
	
	Map<String, String> variantCache = new HashMap<String, String>();
	
	private ExperimentStore(Context context, Collection<Experiments.ExperimentDefinition> experiments) {
		SharedPreferences prefs = context.getSharedPreferences("experiments", Context.MODE_PRIVATE);
		// Variants are loaded before the first lookup, so a saved variant is never missed.
		new LoadVariantsTask(this, experiments, prefs).run();
	}
	
	/**
	 * Only the first call's context and experiment collection are used to build the store;
	 * arguments passed on later calls are ignored.
	 */
	static ExperimentStore getInstance(Context context, Collection<Experiments.ExperimentDefinition> experiments) {
		if (instance == null) {
			instance = new ExperimentStore(context, experiments);
		}
		return instance;
	}
	
	synchronized ExperimentStore setVariant(Experiments.ExperimentDefinition def, String variant) {
		variantCache.put(def.id.name(), variant);
		return this;
	}
	
	synchronized String getVariant(Experiments.ExperimentDefinition def) {
		return variantCache.get(def.id.name());
	}
	
	void saveVariants(Context context, Collection<Experiments.ExperimentDefinition> experiments) {
		// The lock is held for the whole loop, so a concurrent setVariant cannot change the cache
		// partway through a save.
		synchronized (this) {
			SharedPreferences prefs = context.getSharedPreferences("experiments", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			for (Experiments.ExperimentDefinition def : experiments) {
				// An experiment with no cached variant puts null, which the preferences editor
				// treats as removing that key.
				edit.putString(def.id.name(), variantCache.get(def.id.name()));
			}
			// commit writes synchronously on the calling thread instead of scheduling the write.
			edit.commit();
		}
	}
	
	void syncVariants(final Context context, final Collection<Experiments.ExperimentDefinition> experiments) {
		new SyncVariantsTask(this, context, experiments).start();
	}
	
	

}
