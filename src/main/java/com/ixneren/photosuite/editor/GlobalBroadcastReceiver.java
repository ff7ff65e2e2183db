/*
 * Handles the broadcasts this receiver gets, choosing by action. An install referrer carrying an
 * ixnerenLink goes to IxnerenLinkHandler. The app's own alarm action runs a content-pack check
 * when alarm tasks are enabled. A package-replaced broadcast for another app is ignored, and any
 * other action schedules the repeating alarm, which scheduleAlarm can also do when called
 * directly.
 */
package com.ixneren.photosuite.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.content.packs.ContentPackChecker;
import com.ixneren.photosuite.IxnerenLinkHandler;

public class GlobalBroadcastReceiver extends BroadcastReceiver {

	
	public static final int[] intervals = new int[]{1,2,2,2,4,7};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = "OnPhoneInitializedReceiver";
		DebugLog.logDebug(tag, "OnPhoneInitializedReceiver called with: " + intent.getAction());
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			String referrer = intent.getStringExtra("referrer");
			// The referrer arrives URL-encoded, and "%3D" is an encoded '='. Text after
			// "ixnerenLink=" is stored and processed as the link.
			if (referrer != null && referrer.startsWith("ixnerenLink%3D")) {
				referrer = referrer.substring("ixnerenLink%3D".length());
				IxnerenLinkHandler.getInstance(context).setLink(referrer);
				IxnerenLinkHandler.getInstance(context).processLink();
			} else {
				DebugLog.logWarning(tag, "Referrer with no ixnerenLink [" + referrer + "]");
			}
		} else {
			// The alarm action is the package name plus ".ALARM", the same string scheduleAlarm
			// registers, so the alarms it schedules come back to this branch.
			String alarmAction = getAlarmAction(context);
			DebugLog.logInfo(tag, "Alarm intent: " + alarmAction);
			if (alarmAction.equals(intent.getAction())) {
				if (ConfigKeys.isAlarmTaskEnabled(context)) {
					int resourceId = context.getResources().getIdentifier("notification_icon", "drawable", ConfigKeys.getPackageName(context));
					// getIdentifier returns 0 when no drawable named notification_icon exists.
					DebugLog.assertTrue(resourceId!=0, "Application must include a notification icon name 'notification_icon'");
					ContentPackChecker.checkForNewContent(context, false, null, resourceId);
				}
			}else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && !intent.getData().getSchemeSpecificPart().equals(context.getPackageName())){
				//if the intent is not for the current app, ignore.
				DebugLog.logInfo(tag, "Received PACKAGE_REPLACED for another app, ignoring.");
			} else {
				// Reached for any action not matched above, including a package-replaced broadcast
				// for this app itself.
				scheduleAlarm(context);
			}
		}
	}

	private static String getAlarmAction(Context context) {
		return ConfigKeys.getPackageName(context) + ".ALARM";
	}
	
	public static void scheduleAlarm(Context context) {
		//in ms
		long initTime = 1000 * 60 * 5; //5 minutes
		// 1000*60*60*4 is 14,400,000 ms, four hours between alarms; the product fits in an int
		// before widening to long.
		long timeGap = 1000 * 60 * 60 * 4;
		ConfigKeys.scheduleRepeatingAlarm(context, getAlarmAction(context), initTime, timeGap);
	}
}
