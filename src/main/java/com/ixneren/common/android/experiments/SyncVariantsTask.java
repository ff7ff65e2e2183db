/*
 * A Thread whose run saves the given definitions' variants through store.saveVariants; call
 * start(), not run(), so the save happens on the new thread instead of the caller's.
 */
package com.ixneren.common.android.experiments;

import android.content.Context;

import java.util.Collection;

/**
 * Saves the store's variants to the prefs off the calling thread.
 */
class SyncVariantsTask extends Thread {
	private final ExperimentStore store;
	private final Context context;
	private final Collection<Experiments.ExperimentDefinition> experiments;

	SyncVariantsTask(ExperimentStore store, Context context, Collection<Experiments.ExperimentDefinition> experiments) {
		this.store = store;
		this.context = context;
		this.experiments = experiments;
	}

	@Override
	public void run() {
		store.saveVariants(context, experiments);
	}
}
