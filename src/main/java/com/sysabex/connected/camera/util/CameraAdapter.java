/*
 * Binds a list of Camera items to rows and routes the taps on each row to the screen or request
 * that fits the camera's state. getView fills each row through a cached view holder: name, serial,
 * status level, snapshot thumbnail, and which buttons show. The three listeners are single
 * instances shared by all rows, so every button carries its row position in its tag, and each
 * listener reads the camera back with getItem. A play tap passes a busy check, a status check and
 * an optional subscription check. It then reaches handleCameraClick, which shows an offer dialog,
 * streams, opens setup, or shows a toast.
 */
package com.sysabex.connected.camera.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sysabex.connected.camera.CameraPropertiesActivity;
import com.sysabex.connected.camera.CameraSettingsActivity;
import com.sysabex.connected.camera.CameraSetupActivity;
import com.sysabex.connected.camera.OfferDialog;
import com.sysabex.connected.camera.R;
import com.sysabex.connected.camera.UpgradeDialog;
import com.sysabex.connected.camera.VideoActivity;
import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.model.Subscription;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * This adapter is used for camera list
 *
 */
public class CameraAdapter extends ArrayAdapter<Camera>
{
	/**
	 * Row layout inflated for every new row view; the holder lookups below expect the ids it
	 * contains.
	 */
	private final int layoutResId;
	private final Context context;
	private LayoutInflater inflater;
	/**
	 * Holds only the camera being bound in the latest getView call; the listeners never read it
	 * and fetch their camera by position instead.
	 */
	private Camera currentCamera;
	private SettingsClickListener settingsClickListener;
	private PlayClickListener playClickListener;
	private PropertiesClickListener propertiesClickListener = new PropertiesClickListener();
	/**
	 * One flag for the whole adapter, so while any stream request is pending, play taps on every
	 * row are refused.
	 */
	private boolean videoRequestInProgress = false;

	public CameraAdapter(Context context, int layoutResId, List<Camera> cameras)
	{
		super(context, layoutResId, cameras);
		this.context = context;
		this.layoutResId = layoutResId;
		this.inflater = LayoutInflater.from(context);
		// Created once here and attached to every row, which is why they cannot hold a camera of
		// their own.
		settingsClickListener = new SettingsClickListener();
		playClickListener = new PlayClickListener();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		CameraViewHolder holder;

		// Lookups and listener setup run only when a view is inflated; recycled views reuse the
		// holder kept in their tag.
		if (convertView == null)
		{
			view = inflater.inflate(layoutResId, parent, false);
			holder = new CameraViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.lbl_camera_name);
			holder.statusDescText = (TextView) view.findViewById(R.id.lbl_camera_status_desc);
			holder.statusText = (TextView) view.findViewById(R.id.lbl_camera_status);
			holder.settingsButton = (ImageButton) view.findViewById(R.id.btn_settings);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumb_camera);
			holder.statusDrawable = (LevelListDrawable) ((ImageView) view.findViewById(R.id.img_camera_on_off)).getDrawable();
			holder.propertiesButton = (ImageButton) view.findViewById(R.id.btn_show_cam_properties);
			holder.setupButton = (Button) view.findViewById(R.id.button_setup_camera);
			holder.settingsButton.setOnClickListener(settingsClickListener);
			holder.thumbnail.setOnClickListener(playClickListener);
			holder.propertiesButton.setOnClickListener(propertiesClickListener);
			holder.setupButton.setOnClickListener(playClickListener);

            holder.statusText.setTypeface(FontManager.getInstance(context).getRegularFont());
            holder.nameText.setTypeface(FontManager.getInstance(context).getBoldFont());
            holder.statusDescText.setTypeface(FontManager.getInstance(context).getRegularFont());
            holder.setupButton.setTypeface(FontManager.getInstance(context).getRegularFont());

			holder.playOverlay = view.findViewById(R.id.image_play);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (CameraViewHolder) view.getTag();
		}

		// Set on every bind, not only at inflation, because a recycled view still carries the
		// position of the row it showed before.
		holder.settingsButton.setTag(Integer.valueOf(position));
		holder.thumbnail.setTag(Integer.valueOf(position));
		holder.propertiesButton.setTag(Integer.valueOf(position));
		holder.setupButton.setTag(Integer.valueOf(position));
		currentCamera = getItem(position);

		// Status levels: 2 suspended, 1 playable (not closed, online and set up), 0 otherwise.
		if ("suspended".equalsIgnoreCase(currentCamera.getStatus()))
		{
			holder.statusDrawable.setLevel(2);
		}
		else
		{
			// Example: a camera that is online and set up but closed gets level 0, the same as an
			// offline one.
			holder.statusDrawable.setLevel(!currentCamera.isClosed() && currentCamera.isOnline() && currentCamera.isSetUp() ? 1 : 0);
		}

		holder.nameText.setText(currentCamera.getName());
		holder.statusDescText.setText(currentCamera.getStatusDescription());
		holder.statusText.setText(currentCamera.getSerial());

		// Cameras not set up show only the setup button. The other buttons stay INVISIBLE to keep
		// their layout space, while setup goes GONE once set up.
		if (!currentCamera.isSetUp())
		{
			holder.setupButton.setVisibility(View.VISIBLE);
			holder.settingsButton.setVisibility(View.INVISIBLE);
			holder.propertiesButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.setupButton.setVisibility(View.GONE);
			holder.settingsButton.setVisibility(View.VISIBLE);
			holder.propertiesButton.setVisibility(View.VISIBLE);
		}


		// The play overlay depends only on being online, so an online camera that is closed or not
		// set up still shows it.
		if (currentCamera.isOnline()) {
			holder.playOverlay.setVisibility(View.VISIBLE);
		}
		else {
			holder.playOverlay.setVisibility(View.INVISIBLE);
		}
		// The snapshot is requested again on every bind, so a recycled row's thumbnail is pointed
		// at the current camera's URL.
		ImageLoader.getInstance().displayImage(currentCamera.getSnapshotUrl(), holder.thumbnail);
		return view;
	}

	private final class SettingsClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Integer position = (Integer) view.getTag();
			AppLog.logInfo("Clicked item is " + position);
			Camera camera = getItem(position);
			// getView already hides this button for cameras not set up, so this check only catches
			// a tap that reaches a row before it is rebound.
			if (!camera.isSetUp())
			{
				Toast.makeText(context, R.string.list_camera_adapter_3, Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(context, CameraSettingsActivity.class);
			// The settings screen gets the camera under "extra.camera.id", while the other screens
			// receive it under "extra.camera".
			intent.putExtra("extra.camera.id", camera);
			// The adapter's context may not be an activity, so this flag is needed for
			// startActivity to work from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private final class PropertiesClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Integer position = (Integer) view.getTag();
			Camera currentCamera = getItem(position);
			Intent intent = new Intent(context, CameraPropertiesActivity.class);
			intent.putExtra("extra.camera", currentCamera);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private final class PlayClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			// The toast is shown and nothing else happens; the flag is cleared only by the
			// streaming request's onFinish.
			if (videoRequestInProgress)
			{
				Toast.makeText(context, R.string.list_camera_adapter_1, Toast.LENGTH_SHORT).show();
				return;
			}

			final Integer position = (Integer) view.getTag();
			final Camera camera = getItem(position);

			// Exact, case-sensitive match, unlike the "suspended" check in getView.
			if("waiting_modification".equals(camera.getStatus())){
				Toast.makeText(context, R.string.waiting_subscription_confirmation, Toast.LENGTH_SHORT).show();
				return;
			}

			// Without an active session and with offer status "3", the subscription is fetched
			// once per MAC. If an upgrade offer comes back, the dialog's button continues to the
			// normal click handling; without one, the tap goes on to it at once.
			if (!AppPreferences.getInstance(getContext()).getSessionActive() && "3".equals(camera.getOffer().getOfferType()))
			{
				if (!AppPreferences.getInstance(getContext()).hasMacId(camera.getAddress()))
				{
					String macId = camera.getAddress();

					// Errors from this request only log and toast, so a failed lookup ends the tap
					// without reaching handleCameraClick.
					CameraApiClient.getInstance(getContext()).getCameraSubscription(macId, new SessionRequest(getContext(), view)
					{
						@Override
						protected void onApiError(ApiException error, String macId)
						{
							AppLog.logException(error);
							Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onRequestError(Throwable throwable, String macId)
						{
							AppLog.logException(throwable);
							Toast.makeText(appContext, R.string.unknown_error2, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody)
						{
							// Called before parsing so the base request handling runs even when
							// the body turns out not to parse.
							super.onSuccess(statusCode, headers, responseBody);
							AppLog.logInfo(responseBody);
							try {
								Subscription subs = CameraApiClient.getInstance(CameraAdapter.this.getContext()).parseCameraDetails(responseBody);
								// If parsing fails, the error is shown and the tap is dropped.
								if(subs.getOfferToUpgrade() != null)
								{
									UpgradeDialog dialog = new UpgradeDialog(CameraAdapter.this.getContext(), subs.getOfferToUpgrade(), subs.getMacId(), new View.OnClickListener() {

										@Override
										public void onClick(View v) {
										// Uses the view, position and camera captured at tap time,
										// so a list refreshed while the dialog was open does not
										// change which camera is played.
										handleCameraClick(view, position, camera);
										}
									});
									dialog.show();
								} else {
									handleCameraClick(view, position, camera);
								}
							} catch (JSONException e) {
								this.onFailure(e, responseBody);
							} catch (ApiException e) {
								this.onFailure(e, responseBody);
							}

						}
					});
				} else
				{
					handleCameraClick(view, position, camera);
				}


			} else {

				handleCameraClick(view, position, camera);
			}

		}

		private void handleCameraClick(View view, final Integer position, final Camera camera) {
			// Same condition that gives status level 1 in getView.
			if (!camera.isClosed() && camera.isOnline() && camera.isSetUp())
			{

				boolean isWifi = DeviceUtils.isWifiConnected(context);
				// Example: no active session, an offer without Wi-Fi, and the device on Wi-Fi
				// shows the offer dialog and sends no request. The same camera on mobile data goes
				// on to stream.
				if (!AppPreferences.getInstance(getContext()).getSessionActive() && !camera.getOffer().isWifiEnabled() && isWifi)
				{
					OfferDialog dialog = new OfferDialog(getContext(), null);
					dialog.show();
				}
				else
				{
					// Must be set before the request; it is cleared only in onFinish(), so every outcome
					// has to reach onFinish().
					videoRequestInProgress = true;

					// The stream is requested by the camera's serial, while the subscription
					// lookup above uses its address.
					CameraApiClient.getInstance(context).startStreaming(camera.getSerial(), new SessionRequest(context, view)
					{
						@Override
						public void onStart()
						{
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, String responseBody)
						{
							super.onSuccess(statusCode, responseBody);

							try
							{
								String streamLink = CameraApiClient.getInstance(appContext).parseUri(responseBody);
								Intent intent = new Intent(appContext, VideoActivity.class);
								intent.putExtra("uri.video", streamLink);
								// The Wi-Fi flag is always true here, whatever the actual network:
								// it tells the player that this is a live stream, where the search
								// screens send false for a recording.
								intent.putExtra("extra.is.wifi", true);
								intent.putExtra("extra.camera", camera);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								appContext.startActivity(intent);
							}
							catch (Exception ex)
							{
								// Any failure while parsing the link or starting the player goes
								// through onFailure with a null body, so afterError logs null
								// here.
								this.onFailure(ex, null);
							}
						}

						@Override
						protected void onRequestError(Throwable error, String responseBody)
						{
							Toast.makeText(appContext, R.string.unknown_error2, Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void onApiError(ApiException error, String responseBody)
						{
							Toast.makeText(appContext, new String(error.getMessage().getBytes(), Charset.forName("UTF-8")), Toast.LENGTH_SHORT).show();
						}

						@Override
						protected void afterError(Throwable error, String responseBody)
						{
							AppLog.logError(responseBody, error);
						}

						@Override
						public void onFinish()
						{
							// Cleared before the base onFinish, so the next tap is accepted even
							// if that call fails.
							videoRequestInProgress = false;
							super.onFinish();
						}
					});
				}

			}
			else if(!camera.isSetUp()){
				// Started from the row's own context and without the NEW_TASK flag, unlike the
				// other screens this adapter opens.
				Intent intent = new Intent(view.getContext(), CameraSetupActivity.class);
				intent.putExtra("extra.camera", camera);
				intent.putExtra("extra.show.help", true);
				view.getContext().startActivity(intent);

			} else {
				// Reached only when the camera is set up but closed or offline.
				Toast.makeText(context, R.string.list_camera_adapter_2, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Caches one row's child views; it lives in the row view's tag for as long as that view is
	 * recycled.
	 */
	private static class CameraViewHolder
	{
		TextView nameText, statusDescText, statusText;
		public ImageButton settingsButton, propertiesButton;
        public ImageView thumbnail;
		public View playOverlay;
		public LevelListDrawable statusDrawable;
		public Button setupButton;
	}
}
