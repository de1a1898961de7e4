/*
 * Covers push messages: who gets a notification, and where the notification leads. push() sends
 * the broadcast a C2DM message would arrive in, carrying a JSON payload in collapse_key. A
 * notification appears only when the payload's uname matches the MD5 of the stored user name, or
 * when no user name is stored. The first test then follows the notification into today's events
 * and plays one as an alarm.
 */
package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventsAndPushTest extends StandInHarness {

    /**
     * The payload goes in the collapse_key extra of a RECEIVE broadcast with the app's package as
     * its category. Idling the main looper runs the receiver, so the notification exists when push
     * returns.
     */
    private static void push(int type, String uname) throws Exception {
        String message = new JSONObject().put("content", "Motion in the living room").put("type", type)
                .put("macId", "CAM0001").put("uname", uname).toString();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.sysabex.connected.camera").putExtra("collapse_key", message));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anEventPushForTheSignedInUserOpensTodaysEventsWhichPlayAsAlarms() throws Exception {
        openCameraList();
        Application app = RuntimeEnvironment.getApplication();
        // The push carries the MD5 of this user name as uname, so it matches the signed-in user.
        AppPreferences.getInstance(app).setUserName("5321234567");

        push(0, DeviceUtils.md5("5321234567"));

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EventListActivity.class.getName(), opened.getComponent().getClassName());
        // Posting the notification also sets MyApplication.pendingNotification to 1.
        assertEquals(1, MyApplication.pendingNotification);
        EventListActivity events = launch(opened);
        final ListView list = (ListView) events.findViewById(R.id.list_search_result);
        // The event list loads asynchronously and holds today's two events.
        await(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        Intent video = awaitStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // An event opens the video activity as playable type "e" with the camera's name.
        assertEquals("e", video.getStringExtra("extra.playable.type"));
        assertEquals("Living room", video.getStringExtra("extra.camera"));
    }

    @Test
    public void aPushForAnotherUserShowsNothing() throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserName("5321234567");

        // A push for another user's hash, while a user name is stored, shows no notification.
        push(1, DeviceUtils.md5("5329876543"));
        assertEquals(0, shadowOf(notifications()).size());

        // With no user name stored, the same push is shown and opens the camera list, and its big
        // text holds the payload's content.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserName(null);
        push(1, DeviceUtils.md5("5329876543"));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(CamerasActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification).getBigText().toString().contains("living room"));
    }
}
