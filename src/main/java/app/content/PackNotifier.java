/*
 * Sends the pack-installed broadcast. The action is the package name plus ACTION_SUFFIX, for
 * example "com.ixneren.x.PACK_INSTALLED". The target package is set to the app itself, and the
 * pack id travels as an extra. The single instance holds no state.
 */
package app.content;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.ConfigKeys;

/**
 * Tells the app's parts that a pack was installed, with a broadcast that stays inside the app.
 */
public class PackNotifier {
    /**
     * The broadcast's action, after the package name; the pack id is in EXTRA_PACK_ID.
     */
    public static final String ACTION_SUFFIX = ".PACK_INSTALLED";
    public static final String EXTRA_PACK_ID = "packId";

    private static PackNotifier instance;

    private PackNotifier() {
    }

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls still share one
     * object.
     */
    public static synchronized PackNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new PackNotifier();
        }
        return instance;
    }

    public void onInstalled(Context context, String packId) {
        String packageName = ConfigKeys.getPackageName(context);
        Intent intent = new Intent(packageName + ACTION_SUFFIX);
        intent.setPackage(packageName);
        intent.putExtra(EXTRA_PACK_ID, packId);
        context.sendBroadcast(intent);
    }
}
