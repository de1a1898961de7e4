/*
 * Runs a full-screen player for either a live camera stream, when the intent's wifi flag is true,
 * or a stored recording. onCreate reads the intent and builds either a media controller or a
 * camera control overlay with a pan-tilt pad, image-setting buttons and setting spinners, then
 * loads the URI it was given. The first onResume starts that URI; each later one asks
 * CameraApiClient for a fresh stream URI, because onPause saves the position, stops playback and
 * tells the server to stop streaming. MediaPlayer callbacks drive the progress bar, and spinner
 * changes are sent to the camera and rolled back to the last accepted value on error.
 */
package com.sysabex.connected.camera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.model.LabeledRecording;
import com.sysabex.connected.camera.model.LockedRecording;
import com.sysabex.connected.camera.model.Recording;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.DeviceUtils;

import java.nio.charset.Charset;

import org.apache.http.Header;

/**
 * Acts as the listener for every view, spinner and MediaPlayer callback; onClick tells views apart
 * by tag and id, and onItemSelected tells spinners apart by id.
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	// For ignoring the first few spinner callback calls
	private int spinnerSkipCount = 5;

	/**
	 * Holds the recording kind, "v" or "e", that onResume uses to choose the recording class; it
	 * is set to empty rather than left null when the extra is missing.
	 */
	private String playableType;

	private VideoView videoView;
	private ProgressBar progressBar;
	private Button plusButton;
	private Button minusButton;
	private Button resetButton;

	private ImageView rotateUpButton;
	private ImageView rotateUpLeftButton;
	private ImageView rotateUpRightButton;
	private ImageView rotateLeftButton;
	private ImageView rotateResetButton;
	private ImageView rotateRightButton;
	private ImageView rotateDownLeftButton;
	private ImageView rotateDownButton;
	private ImageView rotateDownRightButton;

	private Spinner nightVisionSpinner;
	private Spinner rotationSpinner;
	private Spinner videoQualitySpinner;
	private Spinner imageSettingsSpinner;
	/**
	 * Overlay holding the camera controls; taps toggle it in live mode, and it stays invisible for
	 * recordings.
	 */
	private FrameLayout hideContainer;

	private LinearLayout clickHolder;
	/**
	 * onCreate has already set the intent's URI, so the first resume only starts it. Later resumes
	 * must fetch a new URI because onPause stopped both playback and the server stream.
	 */
	private boolean firstResume = true;
	private Camera camera;

	/**
	 * Chooses between live mode (true, also the default) and recorded-playable mode for the whole
	 * life of the activity.
	 */
	private boolean isWifi;
	private long playableId;
	/**
	 * Last values the server accepted for each spinner. afterError restores the spinner to them,
	 * and onSuccess moves them to the new position.
	 */
	private int nightVisionIndex;
	private int rotationIndex;
	private int qualityIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate and setContentView so the layout is built for a full-screen
		// window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		getActionBar().hide();
		setContentView(R.layout.activity_nativeplayer);

		// Stays null when no uri.video extra was passed.
		String str = null;
		if (getIntent().hasExtra("uri.video")) {
			str = getIntent().getStringExtra("uri.video");
		}
		String camera_name = "";

		// Falls back to live mode when the flag is absent, and to id -1 when no playable id was
		// passed.
		isWifi = getIntent().getBooleanExtra("extra.is.wifi", true);
		playableId = getIntent().getLongExtra("extra.playable.id", -1);
		playableType = getIntent().getStringExtra("extra.playable.type");
		if (playableType == null) {
			playableType = "";
		}
		boolean edimaxCamera = false;

		if (isWifi) {
			// In live mode the "extra.camera" key holds a parcelable Camera; in playable mode the
			// same key holds only the camera name as a string.
			camera = getIntent().getParcelableExtra("extra.camera");

			if (camera != null) {
				edimaxCamera = camera.getDetailedModel().equalsIgnoreCase("Edimax-IC7110W");
				camera_name = camera.getName();
			}
			Analytics.startActivityTracking(this, "videoPlayerStream", "/VideoPlayerStream");

		} else {
			Analytics.startActivityTracking(this, "videoPlayer playable " + playableType, "/VideoPlayerPlayable");

			if (getIntent().hasExtra("extra.camera")) {
				camera_name = getIntent().getStringExtra("extra.camera");
			}
		}

		videoView = (VideoView) findViewById(R.id.videoView);
		hideContainer = (FrameLayout) findViewById(R.id.frame_hidecontainer);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// Recordings get the standard seek controls and a hidden overlay; live streams get the
		// control overlay and no media controller.
		if (isWifi == false) {
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			mediaController.setVisibility(MediaController.VISIBLE);

			hideContainer.setVisibility(View.INVISIBLE);

		} else {
			rotateUpButton = (ImageView) findViewById(R.id.button_rotate_up);
			rotateUpLeftButton = (ImageView) findViewById(R.id.button_rotate_up_left);
			rotateUpRightButton = (ImageView) findViewById(R.id.button_rotate_up_right);
			rotateLeftButton = (ImageView) findViewById(R.id.button_rotate_left);
			rotateResetButton = (ImageView) findViewById(R.id.button_rotate_reset);
			rotateRightButton = (ImageView) findViewById(R.id.button_rotate_right);
			rotateDownLeftButton = (ImageView) findViewById(R.id.button_rotate_down_left);
			rotateDownButton = (ImageView) findViewById(R.id.button_rotate_down);
			rotateDownRightButton = (ImageView) findViewById(R.id.button_rotate_down_right);

			rotateUpButton.setOnClickListener(this);
			rotateUpLeftButton.setOnClickListener(this);
			rotateUpRightButton.setOnClickListener(this);
			rotateLeftButton.setOnClickListener(this);
			rotateResetButton.setOnClickListener(this);
			rotateRightButton.setOnClickListener(this);
			rotateDownButton.setOnClickListener(this);
			rotateDownLeftButton.setOnClickListener(this);
			rotateDownRightButton.setOnClickListener(this);

			TextView text_cameraName = (TextView) findViewById(R.id.text_cameraName);
			text_cameraName.setText(camera_name);

			hideContainer.setOnClickListener(this);

			clickHolder = (LinearLayout) findViewById(R.id.layout_linear_click_holder);
			clickHolder.setOnClickListener(this);

			// Only the Edimax-IC7110W model keeps the pan-tilt panel visible.
			if (edimaxCamera == false) {
				findViewById(R.id.layout_panTiltPanel).setVisibility(View.GONE);
			}

			// The position selected here becomes the setting index that onClick puts into the plus
			// and minus commands.
			imageSettingsSpinner = (Spinner) findViewById(R.id.spinner_imageSettingsSpinner);
			TypefaceStringAdapter tsa = new TypefaceStringAdapter<String>(getApplicationContext(),
					R.layout.spinner_item_white, getResources().getStringArray(R.array.record_settings));
			imageSettingsSpinner.setAdapter(tsa);
			imageSettingsSpinner.setSelection(0);
			imageSettingsSpinner.setOnItemSelectedListener(this);
			plusButton = (Button) findViewById(R.id.button_plus);
			minusButton = (Button) findViewById(R.id.button_minus);
			resetButton = (Button) findViewById(R.id.button_reset);

			plusButton.setOnClickListener(this);
			minusButton.setOnClickListener(this);
			resetButton.setOnClickListener(this);

			nightVisionSpinner = (Spinner) findViewById(R.id.spinner_nightVision);
			tsa = new TypefaceStringAdapter<String>(getApplicationContext(), R.layout.spinner_item_white, getResources()
					.getStringArray(R.array.camera_nightvision_values));
			nightVisionSpinner.setAdapter(tsa);
			// Spinner positions map one to one onto the camera's numeric night-vision value, and
			// the same value seeds nightVisionIndex for rollback; rotation and quality below
			// follow the same pattern.
			nightVisionSpinner.setSelection(camera.getNightVision());
			nightVisionSpinner.setOnItemSelectedListener(this);
			nightVisionIndex = camera.getNightVision();

			rotationSpinner = (Spinner) findViewById(R.id.spinner_rotation);
			tsa = new TypefaceStringAdapter<String>(getApplicationContext(), R.layout.spinner_item_white, getResources()
					.getStringArray(R.array.camera_rotation_values));
			rotationSpinner.setAdapter(tsa);
			rotationSpinner.setSelection(camera.getFlipMode());
			rotationSpinner.setOnItemSelectedListener(this);
			rotationIndex = camera.getFlipMode();

			videoQualitySpinner = (Spinner) findViewById(R.id.spinner_videoQuality);
			tsa = new TypefaceStringAdapter<String>(getApplicationContext(), R.layout.spinner_item_white, getResources()
					.getStringArray(R.array.camera_video_quality));
			videoQualitySpinner.setAdapter(tsa);
			videoQualitySpinner.setSelection(camera.getQuality());
			videoQualitySpinner.setOnItemSelectedListener(this);
			qualityIndex = camera.getQuality();
		}

		// The listeners are attached before the URI is set, so onPrepared and onError also fire
		// for the first load.
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);

		videoView.setVideoURI(Uri.parse(str));
		videoView.requestFocus();

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (firstResume) {
			videoView.start();
			firstResume = false;
		} else if (isWifi) {
			boolean isWifiConnected = DeviceUtils.isWifiConnected(getApplicationContext());

			// Live mode: with no active session, the phone on Wi-Fi and the camera's offer
			// reporting Wi-Fi as not enabled, an offer dialog is shown whose button closes the
			// player. Otherwise a new stream is requested.
			if (AppPreferences.getInstance(this).getSessionActive() == false && isWifiConnected && camera != null
					&& camera.getOffer().isWifiEnabled() == false) {
				(new OfferDialog(this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				})).show();
			} else {
				CameraApiClient.getInstance(getApplicationContext()).startStreaming(camera.getSerial(),
						new SessionRequest(this, null) {
							@Override
							public void onSuccess(int arg0, String arg2) {
								super.onSuccess(arg0, arg2);
								// parseUri turns the response body into a playable URI; any
								// exception there, including a bad body, is passed to onFailure
								// with a null body.
								try {
									String uri = CameraApiClient.getInstance(getApplicationContext()).parseUri(arg2);
									videoView.setVideoURI(Uri.parse(uri));
									videoView.requestFocus();
									videoView.start();
								} catch (Exception e) {
									onFailure(e, null);
								}
							}

							@Override
							protected void onRequestError(Throwable paramThrowable, String error) {
								Toast.makeText(getApplicationContext(), R.string.unknown_error2, Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							protected void onApiError(ApiException apiException, String error) {
								// Converts the message to bytes in the default charset and decodes
								// them as UTF-8 before showing the toast.
								Toast.makeText(getApplicationContext(),
										new String(apiException.getMessage().getBytes(), Charset.forName("UTF-8")),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							protected void afterError(Throwable paramThrowable, String paramString) {
								// Any live-stream error is logged and closes the player.
								AppLog.logError(paramString, paramThrowable);

								finish();
							}

						});
			}
		} else {
			if (AppPreferences.getInstance(this).getSessionActive() == false) {
				boolean isWifiConnected = DeviceUtils.isWifiConnected(getApplicationContext());
				if (camera != null && camera.getOffer().isWifiEnabled() == false && isWifiConnected) {
					(new OfferDialog(this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					})).show();

					return;
				}
			}

			// "v" builds a LabeledRecording and "e" a LockedRecording. Any other type leaves
			// recording null, so no stream is requested and the video stays stopped after the
			// earlier pause.
			Recording recording = null;
			if ("v".equalsIgnoreCase(playableType)) {
				recording = new LabeledRecording();
			} else if ("e".equalsIgnoreCase(playableType)) {
				recording = new LockedRecording();
			}

			if (recording != null) {
				recording.setId(playableId);
				CameraApiClient.getInstance(getApplicationContext()).startMediaStream(recording,
						new SessionRequest(this, null) {

							@Override
							protected void onRequestError(Throwable paramThrowable, String error) {

								// In playable mode each error hook shows its own toast and
								// finishes the activity; afterError below only logs.
								VideoActivity.this.showToast(R.string.unknown_error2);
								finish();
							}

							@Override
							protected void onApiError(ApiException apiException, String error) {
								VideoActivity.this.showToast(apiException.getMessage());
								finish();
							}

							@Override
							protected void afterError(Throwable paramThrowable, String paramString) {
								super.afterError(paramThrowable, paramString);
								AppLog.logError(paramString, paramThrowable);
							}

							@Override
							public void onSuccess(int arg0, String arg2) {
								super.onSuccess(arg0, arg2);
								try {
									String uri = CameraApiClient.getInstance(getApplicationContext()).parseUri(arg2);
									videoView.setVideoURI(Uri.parse(uri));
									videoView.requestFocus();
									// Resumes from the millisecond position saved in onPause; the
									// value stays 0 if no pause happened during playback.
									videoView.seekTo(savedPosition);
									videoView.start();
								} catch (Exception e) {
									// Unlike the live branch, the raw response body is passed on
									// with the exception.
									onFailure(e, arg2);
								}
							}
						});
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The stream is prepared again on resume, which starts the poll again.
		handler.removeCallbacksAndMessages(null);

		// The position is only saved while playing; a paused or finished player keeps the older
		// savedPosition.
		if (videoView.isPlaying()) {
			savedPosition = videoView.getCurrentPosition();
			videoView.stopPlayback();

		}

		// Live mode cancels pending client requests and stops the camera stream. Playable mode
		// stops the media stream using the type read straight from the intent rather than
		// playableType.
		if (isWifi) {
			CameraApiClient.getInstance(getApplicationContext()).cancelRequests();
			CameraApiClient.getInstance(getApplicationContext()).stopStreaming(camera.getSerial(), null);
		} else {
			CameraApiClient.getInstance(getApplicationContext()).stopMediaStream(playableId,
					getIntent().getStringExtra("extra.playable.type"), null);
		}

	}

	/**
	 * Milliseconds from getCurrentPosition; written in onPause and read by the playable branch of
	 * onResume.
	 */
	private int savedPosition;

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {

		AppLog.logInfo("Buffering " + arg1);
		// arg1 is the buffered percentage: any value below 100 shows the bar, and exactly 100
		// hides it.
		if (arg1 == 100) {
			progressBar.setVisibility(View.INVISIBLE);

		} else {
			progressBar.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Reaching the end of the media closes the player.
		finish();
	}

	/** Runs the poll that onPrepared starts; onPause stops it. */
	private final Handler handler = new Handler();

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {

		// Polls every 500 ms until the next prepare or pause and hides the progress bar once the
		// position advances or playback is not running. The poll never shows the bar;
		// onBufferingUpdate does that.
		handler.removeCallbacksAndMessages(null);
		AppLog.logInfo("onPrepared");

		// Both listeners are set on the player itself on every prepare, so each newly prepared
		// stream reports buffering and completion here.
		mediaplayer.setOnBufferingUpdateListener(this);
		mediaplayer.setOnCompletionListener(this);

		handler.postDelayed(new Runnable() {
			// Starts at 0. For example, a first tick at position 0 while playing leaves the bar
			// showing, and a tick at 480 ms then hides it.
			private int lastPosition;

			@Override
			public void run() {

				try {
					int nowPosition = videoView.getCurrentPosition();
					if (lastPosition != nowPosition || !videoView.isPlaying()) {
						progressBar.setVisibility(View.INVISIBLE);

					}
					lastPosition = nowPosition;

					// The poll reposts itself only when no exception occurs; an
					// IllegalArgumentException is logged and ends the loop until the next prepare.
					handler.postDelayed(this, 500);
				} catch (IllegalArgumentException e) {
					AppLog.logException(e);
				}

			}
		}, 0);

	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion and the activity stays open with the bar hidden.
		progressBar.setVisibility(View.INVISIBLE);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views are routed by tag: "rotater" for the pan-tilt pad and "im_settings" for plus,
		// minus and reset. Views without a tag fall through to the overlay toggle check.
		if ("rotater".equals(v.getTag())) {
			String moveCommand = null;
			if (v.getId() == rotateDownButton.getId()) {
				moveCommand = "down";
			} else if (v.getId() == rotateDownLeftButton.getId()) {
				moveCommand = "downleft";

			} else if (v.getId() == rotateDownRightButton.getId()) {
				moveCommand = "downright";
			} else if (v.getId() == rotateUpButton.getId()) {
				moveCommand = "up";
			} else if (v.getId() == rotateUpLeftButton.getId()) {
				moveCommand = "upleft";
			} else if (v.getId() == rotateUpRightButton.getId()) {
				moveCommand = "upright";
			} else if (v.getId() == rotateLeftButton.getId()) {
				moveCommand = "left";
			} else if (v.getId() == rotateRightButton.getId()) {
				moveCommand = "right";
			} else if (v.getId() == rotateResetButton.getId()) {
				moveCommand = "center";
			}

			// For pan-tilt moves, errors are only logged in afterError, and the other two error
			// hooks do nothing.
			CameraApiClient.getInstance(getApplicationContext()).setPanTilt(camera.getSerial(), moveCommand,
					new SessionRequest(this, (View) v.getParent().getParent(), true) {

						@Override
						protected void onRequestError(Throwable paramThrowable, String error) {

						}

						@Override
						public void onSuccess(int arg0, String arg2) {
							super.onSuccess(arg0, arg2);
							AppLog.logInfo(arg2);
						}

						@Override
						protected void onApiError(ApiException paramApiException, String paramString) {

						}

						@Override
						protected void afterError(Throwable paramThrowable, String paramString) {
							AppLog.logError(paramString, paramThrowable);

						}
					});
		} else if ("im_settings".equals(v.getTag())) {
			String command = null;
			if (v.getId() == plusButton.getId()) {
				// The command joins the action with the image-settings position: for example, plus
				// while position 2 is selected sends "plus:2". Reset sends a fixed string whatever
				// is selected.
				command = "plus:" + imageSettingsSpinner.getSelectedItemPosition();
			} else if (v.getId() == minusButton.getId()) {
				command = "minus:" + imageSettingsSpinner.getSelectedItemPosition();
			} else if (v.getId() == resetButton.getId()) {
				command = "ResetToDefault=1:0";
			}
			CameraApiClient.getInstance(getApplicationContext()).setImageSettings(camera.getSerial(), command,
					new SessionRequest(this, v, true) {

						@Override
						protected void onRequestError(Throwable paramThrowable, String error) {

						}

						@Override
						protected void onApiError(ApiException paramApiException, String paramString) {

						}
					});
		} else if (v.getId() == hideContainer.getId() || v.getId() == clickHolder.getId()) {
			// Fades the overlay out if it is visible, and in otherwise.
			if (hideContainer.getVisibility() == View.VISIBLE) {
				hideContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
				hideContainer.setVisibility(View.INVISIBLE);
			} else {
				hideContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
				hideContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, final int position, long arg3) {

		// For example, after four dropped calls the count is 1, and the next call takes it to 0
		// and is sent.
		spinnerSkipCount--;

		if (spinnerSkipCount <= 0) {
			spinnerSkipCount = 0;
			// The app-wide flag is set for every call that passes the skip, including
			// image-settings selections.
			MyApplication.cameraSettingsChanged = 1;
			// The image-settings spinner matches no branch, so its selections only count down the
			// skip and set the flag.
			if (parent.getId() == nightVisionSpinner.getId()) {
				CameraApiClient.getInstance(getApplicationContext()).setNightVision(camera.getSerial(), position,
						new SessionRequest(this, nightVisionSpinner) {

							@Override
							protected void onRequestError(Throwable paramThrowable, String error) {

							}

							@Override
							protected void onApiError(ApiException paramApiException, String paramString) {

							}

							@Override
							protected void afterError(Throwable paramThrowable, String paramString) {
								super.afterError(paramThrowable, paramString);
								// On failure the spinner goes back to the last value the server
								// accepted; on success the accepted value becomes this position.
								restoreSpinnerSelection(nightVisionIndex, nightVisionSpinner);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1, String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								nightVisionIndex = position;
							}

						});
			} else if (parent.getId() == rotationSpinner.getId()) {
				CameraApiClient.getInstance(getApplicationContext()).setFlipMode(camera.getSerial(), position,
						new SessionRequest(this, rotationSpinner) {

							@Override
							protected void onRequestError(Throwable paramThrowable, String error) {

							}

							@Override
							protected void onApiError(ApiException paramApiException, String paramString) {

							}

							@Override
							protected void afterError(Throwable paramThrowable, String paramString) {
								super.afterError(paramThrowable, paramString);
								restoreSpinnerSelection(rotationIndex, rotationSpinner);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1, String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								rotationIndex = position;
							}

						});
			} else if (parent.getId() == videoQualitySpinner.getId()) {
				CameraApiClient.getInstance(getApplicationContext()).setVideoQuality(camera.getSerial(), position,
						new SessionRequest(this, videoQualitySpinner) {

							@Override
							protected void onRequestError(Throwable paramThrowable, String error) {

							}

							@Override
							protected void onApiError(ApiException paramApiException, String paramString) {

							}

							@Override
							protected void afterError(Throwable paramThrowable, String paramString) {
								super.afterError(paramThrowable, paramString);
								restoreSpinnerSelection(qualityIndex, videoQualitySpinner);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1, String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								qualityIndex = position;
							}

						});
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// Sets the selection without triggering onItemSelected
	protected void restoreSpinnerSelection(int selection, Spinner spinner) {
		// The listener is detached while the selection changes and then reattached to this
		// activity, so a rollback does not send another change to the camera.
		spinner.setOnItemSelectedListener(null);
		spinner.setSelection(selection);
		spinner.setOnItemSelectedListener(this);
	}
}
