package com.sysabex.connected.camera.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sysabex.connected.camera.CamerasActivity;
import com.sysabex.connected.camera.EventListActivity;
import com.sysabex.connected.camera.MyApplication;
import com.sysabex.connected.camera.R;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.DeviceUtils;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver
{
	private NotificationManager notificationManager;
	public static int notificationId = 4;
	String collapseKey;

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		collapseKey = intent.getStringExtra("collapse_key");

		final String from = intent.getStringExtra("from");
		final String video = intent.getStringExtra("video");
		final String image = intent.getStringExtra("image");
		final String www = intent.getStringExtra("www");

		AppLog.logInfo("message:" + collapseKey);
		AppLog.logInfo("from:" + from);
		AppLog.logInfo("key:video, value:" + video);
		AppLog.logInfo("key:image, value:" + image);
		AppLog.logInfo("key:www, value:" + www);

		try {

			// collapse_key carries a JSON object; a missing extra or any missing field throws and
			// is only logged, so nothing is shown.
			JSONObject jsonObject = new JSONObject(collapseKey);
			String message = jsonObject.getString("content");
			int type = jsonObject.getInt("type");
			String macId = jsonObject.getString("macId");
			String uname = jsonObject.getString("uname");

			// Notifications are shown only when the hashed local user name equals uname, or when
			// no user is logged in. The md5 call can throw, which the catch below absorbs.
			if (DeviceUtils.md5(AppPreferences.getInstance(context).getUserName())
					.equals(uname)
					|| TextUtils.isEmpty(AppPreferences.getInstance(context)
							.getUserName()))
			{
				// Using macId.hashCode() as the id means later pushes for the same camera and tag
				// replace its notification.
				showNotification(context, macId.hashCode(), message, type);
				MyApplication.pendingNotification = 1;

			}

		} catch (Exception e) {
			AppLog.logException(e);
		}

	}
	
	/**
	 * Shows a <code>Notification</code> in the notification bar.
	 * 
	 * @param context context used to build the notification
	 * @param id notification id, derived from the camera's macId
	 * @param message notification message
	 * @param type notification type; 0 opens the event list, any other value opens the camera list
	 *             and is replaced by the next running number, which becomes the notification tag
	 */
	private void showNotification(Context context, int id, String message,int type)
	{
        Intent resultIntent;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

        if(type == 0) {
            resultIntent = new Intent(context, EventListActivity.class);
        } else {

            // For non-zero types the tag becomes a running counter, so each such push gets its own
            // tag and never replaces an earlier one. The counter is static and restarts with the
            // process.
            type = notificationId;
            notificationId++;

            resultIntent = new Intent(context, CamerasActivity.class);
        }

        resultIntent.putExtra("extra.openWithnotif", true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The request code is the counter after any increment. Type 0 pushes reuse the same code,
		// so with flags 0 an existing matching PendingIntent is returned with its old extras.
		PendingIntent pIntent = PendingIntent.getActivity(context,
                notificationId, resultIntent, 0);

        // small icon, title, big text style, content text and auto cancel
        NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						context.getResources().getString(R.string.push_reveiver_contenttitle))
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message)).setContentText(message)
				.setAutoCancel(true);

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// sound, content intent, then build
		mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pIntent);
        // The notification is keyed by both tag and id; with type 0 the tag is always "0".
        notificationManager.notify(String.valueOf(type),id, mBuilder.build());
    }

}
