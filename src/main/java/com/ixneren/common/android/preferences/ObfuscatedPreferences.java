package com.ixneren.common.android.preferences;

import android.content.SharedPreferences;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper for shared preferences that adds obfuscation
 */
public class ObfuscatedPreferences {

    private final SharedPreferences prefs;
    private final Obfuscator obfuscator;
    /**
     * Pending editor shared by all puts; null when nothing is waiting for commit.
     */
    private SharedPreferences.Editor editor;


    public ObfuscatedPreferences(SharedPreferences prefs, Obfuscator obfuscator) {
        this.prefs = prefs;
        this.obfuscator = obfuscator;
        this.editor = null;
    }

    /**
     * Writes the pending batch synchronously; a failed write is reported through ErrorReporter2
     * and the batch is dropped either way, so the next put starts a fresh editor.
     */
    public synchronized void commit() {
        if (editor != null) {
            if (!editor.commit()) {
                ErrorReporter2.getInstance().logException(new IllegalStateException("Writing of shared preferences failed"));
            }
            editor = null;
        }
    }

    public synchronized String getString(String key, String defValue) {
        final String v = prefs.getString(key, null);
        if (v != null) {
            try {
                return obfuscator.unobfuscate(v);
            }
            catch (ValidationException e) {
                DebugLog.logWarning("PreferenceObfuscator", "Validation error while reading preference: " + key);
            }
        }

        return defValue;
    }

    public void putStringList(String key, List<String> strings) {
        synchronized (this) {
            StringBuilder s = new StringBuilder();
            // An empty list is stored as an empty string, which getStringList reads back as
            // defValue; for example [a, b] becomes a|b once the trailing separator is removed.
            if (!strings.isEmpty()) {
                for (String string : strings) {
                    s.append(string);
                    s.append("|");
                }
                s.delete(s.length() - 1, s.length());
            }
            putString(key, s.toString());
        }
    }

    public synchronized List<String> getStringList(String key, List<String> defValue) {
        try {
            String s = getString(key, "");
            if (!s.isEmpty()) {
                // The pipe is escaped because split takes a regular expression.
                String[] strings = s.split("\\|");
                return new ArrayList<>(Arrays.asList(strings));
            } else {
                return defValue;
            }
        } catch (Throwable ignored) {
            return defValue;
        }
    }

    public void putLongMap(String key, Map<String, Long> longMap) {
        synchronized (this) {
            StringBuilder s = new StringBuilder();
            if (!longMap.isEmpty()) {
                // Each entry becomes key:value, so {x=3, y=5} is stored as x:3|y:5 in the map's
                // own iteration order.
                for (String mapKey : longMap.keySet()) {
                    String mapValue = String.valueOf(longMap.get(mapKey));
                    s.append(mapKey);
                    s.append(":");
                    s.append(mapValue);
                    s.append("|");
                }
                s.delete(s.length() - 1, s.length());
            }
            putString(key, s.toString());
        }
    }

    public synchronized Map<String, Long> getLongMap(String key, Map<String, Long> defValue) {
        try {
            Map<String, Long> multiMap = new HashMap<>();
            String s = getString(key, "");
            // An empty stored value splits into one empty entry with no value part, which throws,
            // and the catch returns defValue.
            String[] multiMapEntries = s.split("\\|");
            for (String multiMapEntry : multiMapEntries) {
                String[] parts = multiMapEntry.split("\\:");
                multiMap.put(parts[0], Long.valueOf(parts[1]));
            }
            return multiMap;
        } catch (Throwable ignored) {
            return defValue;
        }
    }

    public void putStringSet(String key, Set<String> stringSet) {
        synchronized (this) {
            StringBuilder s = new StringBuilder();
            if (!stringSet.isEmpty()) {
                for (String str : stringSet) {
                    s.append(str);
                    s.append("|");
                }
                s.delete(s.length() - 1, s.length());
            }
            putString(key, s.toString());
        }
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValue) {
        try {
            String s = getString(key, "");
            if (!s.isEmpty()) {
                String[] strings = s.split("\\|");
                // Duplicates collapse when read back into the HashSet.
                return new HashSet<>(Arrays.asList(strings));
            } else {
                return defValue;
            }
        } catch (Throwable ignored) {
            return defValue;
        }
    }

    public synchronized long getLong(String key, long defaultValue) {
        try {
            // A missing key yields the default as text, which parses back to defaultValue;
            // unparsable text throws and lands in the catch.
            return Long.valueOf(getString(key, String.valueOf(defaultValue)));
        } catch (Throwable ignored) {
            DebugLog.logInfo("PreferenceObfuscator", "converstion error: " + defaultValue);
        }
        return defaultValue;
    }


    public synchronized void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }


    /**
     * Opens the shared editor on the first put after a commit.
     */
    public synchronized void putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        final String valueObfuscated = obfuscator.obfuscate(value);

        editor.putString(key, valueObfuscated);
    }


    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = String.valueOf(defValue);
        try {
            value = getString(key, value);
            // Boolean.valueOf gives true only for "true", ignoring case, so any other stored text
            // reads as false rather than defValue.
            return Boolean.valueOf(value);
        } catch (Throwable ignored) {
            DebugLog.logInfo("PreferenceObfuscator", "converstion error: " + defValue);
        }
        return defValue;

    }


    public synchronized void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }



}
