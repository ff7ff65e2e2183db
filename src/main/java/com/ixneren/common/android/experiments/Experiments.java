package com.ixneren.common.android.experiments;

import android.content.Context;

import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.Analytics2;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ExperimentOverrides;
import com.ixneren.common.JsonParser;
import com.ixneren.common.android.experiments.ExperimentList.ExperimentId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>Governs experiments. Experiments are identified by an {@link ExperimentList.ExperimentId}.
 * All possible experiments are defined in {@link ExperimentList}.
 * 
 * <p>The Experiments class keeps the definitions of all experiments and the set of active
 * experiments. A definition describes the default variant, the additional variants, an optional
 * end time and the share of users that participate.
 * 
 * <p>Values are always determined based on the experiment definition. We can override this mechanism 
 * for testing by:
 * <ol>
 *   <li>Setting a global forced variant, see {@link ExperimentOverrides#getForcedVariant()}</li> 
 *   <li>Setting an experiment-specific variant using:
 *       {@link Experiments#setVariant(android.content.Context, ExperimentList.ExperimentId, String)}</li>
 * </ol>
 * 
 * <p>The remote config value "ex_defs" is consulted on every lookup: a non-empty remote value
 * for an experiment is returned instead of the locally selected variant.
 */
public class Experiments {
	
	private static final String TAG = "Experiments";

	/**
	 * Experiment definitions are kept here
	 */
	private final static Map<ExperimentId, ExperimentDefinition> experimentsById;
	
	/**
	 * Active experiments and the value reported when their variant is tracked.
	 */
	private final static Map<ExperimentId, Integer> rolloutPercents;
	
	static {
		experimentsById = new HashMap<ExperimentId, Experiments.ExperimentDefinition>();
		rolloutPercents = new HashMap<ExperimentId, Integer>();
	}
	
	/**
	 * Read the experiment variant to show to the user.
	 * 
	 * If the user doesn't participate in the experiment, then the
	 * default variant is returned.
	 * 
	 * A newly selected variant is saved locally and used on consecutive
	 * requests.
	 * 
	 * @param id the experiment to test
	 * @return a variant of the experiment
	 */
	public static String getVariant(Context context, ExperimentId id) {
		
		// A forced variant overrides everything, including inactive experiments.
		String forcedVariant = ExperimentOverrides.getForcedVariant();
		if (forcedVariant != null) {
			DebugLog.logError(TAG, "experiment: " + id.name() + " returning forced variant: " + forcedVariant);
			return forcedVariant;
		}
		
		ExperimentDefinition def = experimentsById.get(id);
		try {
			// Only experiments given a rollout value select a variant. All others always get the
			// default.
			if (!rolloutPercents.keySet().contains(id)) {
				return def.defaultVariant;
			}
			
			// The remote value wins over the end time and the stored variant. An empty string
			// counts as no override.
			String remoteVariant = fetchRemoteVariant(def);
			if (remoteVariant != null && !remoteVariant.isEmpty()) {
				DebugLog.logError(TAG, "Found experiment remote value override. Experiment: " + def.id.name() + ", variant: " + remoteVariant);
				return remoteVariant;
			} else if (def.endTime > 0 && def.endTime < System.currentTimeMillis()) {
				DebugLog.logError(TAG, "Experiment is over, setting variant to default. Experiment: " + def.id.name() + ", default variant: " + def.defaultVariant);
				return def.defaultVariant;
			}
			// a local variant cache
			ExperimentStore store = ExperimentStore.getInstance(context, experimentsById.values());
			
			// A stored variant is reused, so a user keeps the same variant across calls.
			String variant = store.getVariant(def);
			if (variant != null) {
				DebugLog.logError(TAG, "Found experiment variant in prefs. Experiment: " + def.id.name() + ", variant: " + variant);
			} else {
				
				int bucket = ConfigKeys.getUserBucket(context);
				
				//some users don't participate in any experiment
				if (def.participation < 1.0f && bucket >= 100f * def.participation) {
					DebugLog.logError(TAG, "User was not selected to participate the experiment. Experiment: " + def.id.name() + ", variant: " + def.defaultVariant);
					return def.defaultVariant;
				}

				//let's take participation factor into account (e.g. if participation is 10% - the resolution for the experiments is finer))
				int val = (int)((bucket * (def.variants.length+1)) / 100f / def.participation);
				
				if (val == 0) {
					variant = def.defaultVariant;
				} else {
					variant = def.variants[val-1];
				}
				
				DebugLog.logError(TAG, "Setting a new experiment variant, saving it and tracking. Experiment: " + def.id.name() + ", variant: " + variant);
				
				// Tracking happens only when a variant is first selected. Later calls reuse the
				// stored variant without logging.
				Analytics2.getInstance().logExperiment(rolloutPercents.get(def.id), def.id.name() + "_" + variant);
				Analytics2.getInstance().logEvent(Analytics.EventType.USER_EVENT, "experiment_" + def.id.name() + "_" + variant);
				
				store.setVariant(def, variant);
				// The in-memory cache updates at once. syncVariants starts a task to persist it.
				store.syncVariants(context, experimentsById.values());
			}
			return variant;
		} catch (Exception e) {
			DebugLog.logDebug(TAG, "Failed to get variant for user. Logging and returning default value. Experiment: " + def.id.name() + ", variant: " + def.defaultVariant, e);
			ErrorReporter2.getInstance().logException(e);
			return def.defaultVariant;
		}
	}
	
	/**
	 * Returns the set of active experiment Ids
	 * (that expose their variant)
	 */
	public static Set<ExperimentId> getActiveExperimentIds() {
		// A copy, so callers cannot change the active set.
		return new HashSet<ExperimentId>(rolloutPercents.keySet());
	}

	/**
	 * Sets a variant to a given experiment. The variant is saved
	 * locally and tracked.
	 */
	public static void setVariant(Context context, ExperimentId id, String variant) {
		DebugLog.logError(TAG, "Setting a new experiment variant, saving it and tracking. Experiment: " + id.name() + ", variant: " + variant);
		// The variant is not checked against the definition, so any string is stored. getVariant
		// returns it only while the experiment is active, has no remote override and has not
		// ended.
		ExperimentDefinition def = experimentsById.get(id);
		Analytics2.getInstance().logExperiment(rolloutPercents.get(id), id.name() + "_" + variant);
		
		ExperimentStore store = ExperimentStore.getInstance(context, experimentsById.values());
		store.setVariant(def, variant);
		store.syncVariants(context, experimentsById.values());
	}
	
	/**
	 * Activates an experiment. Only active experiments select variants; the given
	 * value is reported along with the experiment when a variant is tracked.
	 */
	public static void setRolloutPercent(ExperimentId id, int percent) {
		// Makes sure the experiment list has registered its definitions.
    	ExperimentList.ensureInitialized();
    	// Once the list is initialized, every ExperimentId is expected to have a definition.
    	DebugLog.assertTrue(ExperimentId.values().length == experimentsById.size());
    	
		rolloutPercents.put(id, percent);
	}
	
	/**
	 * Adds a single experiment definition.
	 */
	static void addDefinition(ExperimentDefinition def) {
		experimentsById.put(def.id, def);
	}

	/**
	 * Returns the additional (non default) variants of an experiment.
	 */
	public static String[] getVariants(ExperimentId id) {
		return experimentsById.get(id).variants;
	}
	
	/**
	 * Returns the default variant of an experiment.
	 * 
	 * The displayed value to the user is still fetched from {@link Experiments#getVariant(Context, ExperimentId)}
	 */
	public static String getDefaultVariant(ExperimentId id) {
		return experimentsById.get(id).defaultVariant;
	}
	
		/**
		 * Reads and parses "ex_defs" on every call. Being synchronized serializes the parsing.
		 */
		private static synchronized String fetchRemoteVariant(ExperimentDefinition def) {
			AppPreferences prefs = AppPreferences.getInstance();
			String exJson = prefs.getString("ex_defs");
			
			Map<String, String> confMap = JsonParser.parseMap(exJson);
			
			return confMap.get(def.id.name());
		}
		
		
		public static String[] getRemoteKeys() {
			return new String[] {"ex_defs", ""};
		}

    /**
     * participation is a fraction in (0, 1]. endTime is compared with System.currentTimeMillis,
     * and 0 means no end.
     */
    static class ExperimentDefinition {
    	/**
    	 * Builder defaults are full participation and no end time.
    	 */
    	private ExperimentDefinition() {
    		participation = 1.0f;
    		endTime = 0;
    	}
    	
        ExperimentId id;
        String defaultVariant;
        String[] variants;
        float participation;
        long endTime;

        ExperimentDefinition(ExperimentId id, String defaultVariant, long endTime, String[] variants) {
        	this(id, defaultVariant, endTime, variants, 1.0f);
        }
        
        ExperimentDefinition(ExperimentId id, String defaultVariant, long endTime, String[] variants, float participation) {
            this.id = id;
        	this.defaultVariant = defaultVariant;
            this.variants = variants;
            this.participation = participation;
            this.endTime = endTime;
            
            DebugLog.assertTrue(participation > 0 && participation <= 1.0f);
            // Example: 0.25 with two variants gives 25, then 24 and finally 0.24, so each of the
            // three groups spans 8 buckets.
            if (participation < 1.0f) {
                //participation is rounded down to whole percents
            	int percent = (int)(participation * 100);
            	//adjust participation factor to the number of variants (so it will be divisible by the number of resulting groups)
            	percent = (percent / (variants.length + 1)) * (variants.length+1);
            	this.participation = percent / 100f;
            }
        }
        
        public static class DefinitionBuilder {
        	ExperimentDefinition definition;
        	
        	public DefinitionBuilder() {
        		definition = new ExperimentDefinition();
        	}
        	
        	/**
        	 * Stored as given. The rounding in the full constructor does not apply here.
        	 */
        	public DefinitionBuilder setParticipation(float participation) {
        		definition.participation = participation;
        		return this;
        	}
        	
        	public DefinitionBuilder setId(ExperimentId id) {
        		definition.id = id;
        		return this;
        	}
        	
        	public DefinitionBuilder setDefaultVariant(String defaultVal) {
        		definition.defaultVariant = defaultVal;
        		return this;
        	}
        	
        	public DefinitionBuilder setVariants(String...variants) {
        		definition.variants = variants;
        		return this;
        	}
        	
        	/**
        	 * There is no endTime setter, so built definitions keep endTime 0.
        	 */
        	public ExperimentDefinition build() {
        		DebugLog.assertTrue(definition.defaultVariant != null, "Must specify default value");
        		DebugLog.assertTrue(definition.variants != null, "Must specify at least one variant");
        		DebugLog.assertTrue(definition.variants.length > 0, "Must specify at least one variant");
        		
        		for (String variant : definition.variants) {
        			DebugLog.assertTrue(!variant.equals(definition.defaultVariant), "default variant should not appear in 'additional variants'");
        		}
        		
        		return definition;
        	}
        }
        
    }
	
	
	
	
}
