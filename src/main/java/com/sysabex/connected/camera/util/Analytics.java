package com.sysabex.connected.camera.util;

import android.app.Activity;

/**
 * Screen and event tracking. The tracker is an outside service, so the events are recorded in the
 * app's log.
 */
public class Analytics {

    /**
     * Only the package name is logged. The screen name and path are not used here.
     */
    public static void initTracking(Activity activity, String screenName, String screenPath) {
        AppLog.logWithTag("Analytics", "init " + activity.getPackageName());
    }

    public static void startActivityTracking(Activity activity, String screenName, String screenPath) {
        // Each screen start becomes one info line under the tag "Analytics".
        AppLog.logWithTag("Analytics", "screen " + screenName + " " + screenPath);
    }

    public static void trackLicenceDecline() {
        AppLog.logWithTag("Analytics", "event licence declined");
    }
}
