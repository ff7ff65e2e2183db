/*
 * Process-wide registry that maps each Destination to a URL string. An entry exists only after
 * setUrl, so hasUrl tells whether getUrl will find one, and getUrl returns null for a destination
 * that was never set.
 */
package app.ads;

import java.util.EnumMap;

public class DestinationUrls {

    public enum Destination {
        FB_EXTENSIONS_LIST,
        FB_POST_SHARE_WALL,
        PIQ_APP_OF_THE_DAY,
        FB_DOC_LIST,
        FB_QUIZ_ACTIVITY,
        FB_PLAY_TAB,
        FB_DOC_LIST_2ND
    }

    private static final EnumMap<Destination, String> values =
            new EnumMap<Destination, String>(Destination.class);

    public static void setUrl(Destination destination, String url){
        values.put(destination, url);
    }

    public static boolean hasUrl(Destination destination){
        return values.containsKey(destination);
    }

    public static String getUrl(Destination destination){
        return values.get(destination);
    }
}
