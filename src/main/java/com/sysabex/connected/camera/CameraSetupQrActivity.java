/*
 * Second setup step: builds a QR code carrying the camera name, a random secret and the chosen
 * Wi-Fi credentials, shows it for the camera to scan, then polls the server until the camera
 * reports its setup state. onCreate reads the Intent extras, encodes the QR payload, saves the
 * secret with the camera name in preferences and starts QrCodeTask to render the bitmap. Each
 * onResume starts a fresh AsyncTask that POSTs the stored secret every 3 seconds and turns server
 * answers into StatusMessage updates, shown as status text or dialogs on the UI thread; onPause
 * cancels it. onCreate must look up the status views before onStart styles the status text.
 */
package com.sysabex.connected.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.qrcode.QrCodeTask;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.FontManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSetupQrActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Background poller, created anew in every onResume and cancelled in onPause; every return
	 * path of its background work yields null.
	 */
	private AsyncTask<Integer, StatusMessage, String> setupTask;
	private ProgressBar progressBar;
	private Button backButton;
	private TextView statusText;

	@Override
	protected void onCreate(Bundle inst) {

		super.onCreate(inst);
		setContentView(R.layout.activity_camera_setup_qr);
		Analytics.startActivityTracking(this, "Camera Setup Second Step", "/CameraSetupQr");
		setTitle(R.string.camera_setup_qr_act_title);

		TextView txtCamera = (TextView) findViewById(R.id.lbl_camera_name);
		TextView txtWifiName = (TextView) findViewById(R.id.lbl_wifi_name);
		TextView txtWifiPass = (TextView) findViewById(R.id.lbl_wifi_password);

		String camName = getIntent().hasExtra("camera.name") ? getIntent()
				.getStringExtra("camera.name") : null;
		String wifiPass = getIntent().hasExtra("wifi.pass") ? getIntent()
				.getStringExtra("wifi.pass") : null;
		String wifiName = getIntent().hasExtra("wifi.ssid") ? getIntent()
				.getStringExtra("wifi.ssid") : null;
		String wifiCaps = getIntent().hasExtra("wifi.capabilities") ? getIntent()
				.getStringExtra("wifi.capabilities") : null;
		// Defaults to false when the extra is absent; it becomes the first field of the QR payload
		// as "true" or "false".
		boolean isResetupRequested = getIntent().hasExtra("extra.resetup") ? getIntent().getBooleanExtra("extra.resetup", false) : false;

		txtCamera.setText(camName);
		txtWifiPass.setText(wifiPass);
		txtWifiName.setText(wifiName);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// Generates the QR bitmap from the payload passed to execute at the end of onCreate; the
		// callbacks place the bitmap into the image view with a fade-in, or show a toast when
		// generation fails.
		QrCodeTask task = new QrCodeTask(this) {

			@Override
			public void onBitmapReady(Bitmap bitmap) {
				ImageView imgView = (ImageView) findViewById(R.id.img_qr);
				imgView.setImageBitmap(bitmap);
				imgView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
			}

			@Override
			public void onGenerationFailed() {
				showToast(R.string.camera_setup_qr_act_qrcodenotgenerated);
			}
		};

		// Both codes come from the Wi-Fi capabilities string: for example "[WPA2-PSK-CCMP]" gives
		// auth type 4 and encryption type 1.
		int authType = getAuthType(wifiCaps);
		int encryptionType = getEncryptionType(wifiCaps);

		// Random number that links this QR code to the later setupstate polling; it is also saved
		// to preferences below.
		int secret = Math.abs(new SecureRandom().nextInt());
		String qrContent = null;
		try {
			// Payload layout: resetup:0:name:secret|ssid|-1|0|auth|enc|-1|ssid|password.
			// URLEncoder turns spaces into "+", which is rewritten to "%20", so the camera name
			// "Front Door" becomes "Front%20Door". The first SSID copy goes in unencoded, the
			// second encoded.
			qrContent = String.valueOf(isResetupRequested).toLowerCase(Locale.ENGLISH) + ":0:" + URLEncoder.encode(camName, "UTF-8").replaceAll("\\+", "%20") + ":" + secret +
					"|" + wifiName + "|-1|0|" + authType + "|" + encryptionType + "|-1|" + URLEncoder.encode(wifiName, "UTF-8").replaceAll("\\+", "%20")
					+ "|" + URLEncoder.encode(wifiPass, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			AppLog.logException(e);
		}
		AppPreferences.getInstance(getApplicationContext()).saveCameraInfo(secret, camName);

		if (AppPreferences.getInstance(getApplicationContext()).isSetupInfoPending()) {
			String message = getResources().getString(R.string.camera_setup_qr_act_showinfo);
			showInfoDialog(message, 12);
		}

		progressBar = (ProgressBar) findViewById(R.id.progress_bar_status_runnig);
		statusText = (TextView) findViewById(R.id.text_status_text);
		task.execute(qrContent);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // statusText is looked up in onCreate, which runs before onStart.
        statusText.setTypeface(FontManager.getInstance(this).getDemiFont());
    }

    /**
     * Carries one update from the poller to the UI thread; kind chooses status text or dialog, and
     * the listener, when set, is handed to the dialog.
     */
    class StatusMessage {
		public StatusMessage(int kind, String text,
				View.OnClickListener listener) {
			super();
			this.kind = kind;
			this.text = text;
			this.listener = listener;
		}

		int kind;// 0 text, 1 dialog
		String text;
		View.OnClickListener listener;

		public StatusMessage(int kind, String text) {
			this(kind, text, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read from preferences; onCreate has already stored its secret through saveCameraInfo
		// before the first onResume.
		int secret = AppPreferences.getInstance(getApplicationContext()).getRandomSecret();
		setupTask = new AsyncTask<Integer, CameraSetupQrActivity.StatusMessage, String>() {

			// Counts consecutive failed polls; it is reset to 0 after every response that is
			// handled without an exception.
			private int errorCount;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setProgressVisible(true);
			}

			private void setProgressVisible(boolean visible) {
				if (visible) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				handleResult(result);
			}

			@Override
			protected void onProgressUpdate(StatusMessage... m) {
				handleProgress(m);
			}

			@Override
			protected String doInBackground(Integer... secret) {
				return pollSetupState(secret);
			}

			// Only the first message of each publishProgress call is used, and the poller
			// publishes one message per call. Messages arriving once the activity is finishing are
			// dropped, so no dialog opens on a closing window.
			protected void handleProgress(StatusMessage... m) {
				super.onProgressUpdate(m);
				if (!isFinishing()) {
					StatusMessage msg = m[0];
					if (msg.kind == 0) {
						statusText.setText(msg.text);
					} else if (msg.kind == 1) {
						showInfoDialog(msg.text, msg.listener);
					}
				}
			}

			protected String pollSetupState(Integer... secret) {
				int randomSecret = secret[0];
				// Reuses the API client's cookie store, so each POST sends the cookies that client
				// holds.
				CookieStore cookieStore = CameraApiClient.getInstance(
						CameraSetupQrActivity.this.getApplicationContext()).getCookieStore();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(CameraApiClient.baseUrl
						+ "invidyo/camera/setupstate");
				CookieStore localCookieStore = cookieStore;
				HttpContext localContext = new BasicHttpContext();
				localContext.setAttribute(ClientContext.COOKIE_STORE,
						localCookieStore);
				// The request body {"key": secret} is built once; the same HttpPost is resent on
				// each iteration.
				JSONObject json = new JSONObject();
				try {
					json.put("key", randomSecret);
					httpPost.setEntity(new StringEntity(json.toString()));
					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
					httpPost.setHeader("Content-Type", "application/json");
				} catch (JSONException | UnsupportedEncodingException e) {
				}

				errorCount = 0;
				HttpResponse res;
				// Ends when the task is cancelled, when the server reports a final state (each
				// such branch returns), or after too many consecutive failures. Cancelling also
				// interrupts the thread, but SystemClock.sleep ignores interrupts, so the loop
				// notices only at this check.
				while (!isCancelled()) {
					try {
						res = httpClient.execute(httpPost, localContext);
						String jsonData = EntityUtils.toString(res.getEntity(),
								HTTP.UTF_8);
						String result = CameraApiClient
								.getInstance(CameraSetupQrActivity.this.getApplicationContext())
								.parseSuccessMessage(jsonData);
						AppLog.logInfo(result);
						// WAITING and digits-only answers just update the status text and keep
						// polling, and so does any unrecognised answer, silently; each other
						// listed answer publishes both a text and a dialog and stops.
						if ("WAITING".equals(result)) {
							publishProgress(new StatusMessage(0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_waitingcamconnection)));
						} else if ("ALREADY_EXIST".equals(result)) {
							publishProgress(new StatusMessage(0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camalreadyexist1)));
							publishProgress(new StatusMessage(
									1,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camalreadyexist2)));
							return null;
						} else if (result.startsWith("FINISHED")) {
							publishProgress(new StatusMessage(0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camfinishedinstallcomplete1)));
							// The dialog's listener marks setup done, navigates up to the parent
							// activity declared for this activity, then finishes this one.
							publishProgress(new StatusMessage(
									1,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camfinishedinstallcomplete2),
									new View.OnClickListener() {

										@Override
										@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
										public void onClick(View arg0) {
											MyApplication.setupDone = 1;
											try {
												Intent upIntent = NavUtils.getParentActivityIntent(getApplicationContext(), CameraSetupQrActivity.class);
												CameraSetupQrActivity.this.navigateUpTo(upIntent);
												CameraSetupQrActivity.this.finish();
											} catch (PackageManager.NameNotFoundException impossibleException) {
											}
										}
									}));
							// Builds an android.resource URI from the package name and the raw
							// resource id so RingtoneManager can play the bundled sound.
							Uri notification = Uri
									.parse("android.resource://com.sysabex.connected.camera/" + R.raw.notification);
							Ringtone r = RingtoneManager.getRingtone(
									getApplicationContext(), notification);
							r.play();

							// Get instance of Vibrator from current Context
							Vibrator v = (Vibrator) getApplicationContext()
									.getSystemService(Context.VIBRATOR_SERVICE);

							// Vibrate for 300 milliseconds
							v.vibrate(300);

							return null;
						} else if ("NO_SUBSCRIPTION".equals(result)) {
							publishProgress(new StatusMessage(0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camotheruser1)));
							publishProgress(new StatusMessage(
									1,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camotheruser2)));
							return null;

						} else if ("error".equals(result)) {
							publishProgress(new StatusMessage(1,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camerror1)));
							publishProgress(new StatusMessage(
									0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camerror2)));
							return null;
						} else if ("success".equals(result)) {
							publishProgress(new StatusMessage(0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camsuccessinstallcomplete1)));
							publishProgress(new StatusMessage(
									1,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_camsuccessinstallcomplete2)));
							return null;
						}
						  else if (TextUtils.isDigitsOnly(result)) {
							publishProgress(new StatusMessage(
									0,
									getResources()
											.getString(
													R.string.camera_setup_qr_act_caminstallstate)
											+ result));
						}
						errorCount = 0;
						// Polls every 3 seconds, after a good response and after a failure alike.
						SystemClock.sleep(3000);

					} catch (Exception e) {
						// Any exception thrown in the try, whether from the network or from
						// parsing, counts as one failure and waits the same 3 seconds.
						AppLog.logException(e);
						errorCount++;
						SystemClock.sleep(3000);
					}
					// After 21 consecutive failures, about 63 seconds of waits, the poller shows a
					// dialog and a status text and gives up.
					if (errorCount > 20) {
						publishProgress(new StatusMessage(1,
								getResources().getString(
										R.string.camera_setup_qr_act_camerrorcount1)));
						publishProgress(new StatusMessage(0,
								getResources().getString(
										R.string.camera_setup_qr_act_camerrorcount2)));
						errorCount = 0;
						break;
					}
				}
				return null;
			}

			// AsyncTask calls this only when the task finishes without being cancelled, so leaving
			// the screen through onPause does not mark setup done here.
			protected void handleResult(String result) {
				setProgressVisible(false);
                MyApplication.setupDone = 1;
			}

		};
		// The single Integer that doInBackground reads as secret[0].
		setupTask.execute(Integer.valueOf(secret));
	}

	/**
	 * Maps capabilities to 1 for CCMP or AES and to 0 for TKIP or anything else; CCMP is tested
	 * first, so "[WPA2-PSK-CCMP+TKIP]" gives 1.
	 */
	private int getEncryptionType(String encString) {
		int result = 0;

		if (encString.contains("CCMP")) {
			result = 1;
		} else if (encString.contains("TKIP")) {
			result = 0;
		} else if (encString.contains("AES")) {
			result = 1;
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is hidden; the next onResume starts a new task, which
		// resets errorCount to 0.
		setupTask.cancel(true);

	}

	/**
	 * Returns one plus the index of the first name found in the string, or 0 when none matches.
	 * "[WPA-PSK-TKIP]" gives 3 and "[WPA2-PSK-CCMP]" gives 4, since "WPA2-PSK" does not contain
	 * "WPA-PSK".
	 */
	private int getAuthType(String authString) {
		String[] authTypes = new String[]{"None", "WEP", "WPA-PSK", "WPA2-PSK",
				"EAP"};
		int result = 0;
		for (int i = 0; i < authTypes.length; i++) {
			if (authString.contains(authTypes[i])) {
				result = i + 1;
				break;
			}
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		// The back button is the only view this activity registers with this listener; its click
		// closes the screen, and onPause then cancels the poller.
		if (v.getId() == backButton.getId()) {
			finish();
		}
	}

	
}
