/*
 * Keeps a process-wide on/off flag for each ad type in a static EnumMap. The static initializer
 * enables every type at class load, so isEnabled returns true until disableAll or setEnabled
 * changes it.
 */
package app.ads;

import java.util.EnumMap;

public class AdSettings2 {

    public enum AdType {
        INTERSTITIAL,
        BANNER,
        NATIVE
    }

    private static EnumMap<AdType, Boolean> enabled = new EnumMap<>(AdType.class);

    public static void disableAll() {
        setAll(false);
    }

    public static void setEnabled(AdType adType, boolean value) {
        enabled.put(adType, value);
    }

    private static void setAll(boolean value) {
        for (AdType adType : AdType.values()) {
            enabled.put(adType, value);
        }
    }

    public static boolean isEnabled(AdType adType) {
        // Every type is filled at class load, so the stored Boolean is always present to unbox.
        return enabled.get(adType);
    }

    private static void enableAll() {
        for (AdType adType : AdType.values()) {
            enabled.put(adType, true);
        }
    }

    static {
        enableAll();
    }
}
