/*
 * Declares the experiment ids and registers each experiment's definition with Experiments on the
 * first call to ensureInitialized.
 */
package com.ixneren.common.android.experiments;

/**
 * All the app's experiments and their definitions.
 */
public class ExperimentList {

	public enum ExperimentId {
		DONT_SHOW_INTERSTITIAL_ON_LAUNCH
	}

	private static boolean initialized = false;

	/**
	 * Adds every experiment's definition to Experiments, once.
	 */
	static synchronized void ensureInitialized() {
		if (initialized) {
			return;
		}
		// Set before registering, under the class lock, so concurrent or repeated calls add the
		// definition only once, even if registering throws.
		initialized = true;
		Experiments.addDefinition(new Experiments.ExperimentDefinition.DefinitionBuilder()
				.setId(ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH)
				.setDefaultVariant("shown_on_load")
				.setVariants("not_shown_on_load")
				.build());
	}
}
