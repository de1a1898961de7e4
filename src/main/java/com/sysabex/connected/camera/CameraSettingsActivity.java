/*
 * Lets the user change one camera's open state, push notifications and motion sensitivity, and
 * sends each change to the server through CameraApiClient as it is made. The camera comes from the
 * intent and sets up the controls. The switches are set before their listener is attached, and a
 * flag skips the spinner's first callback. Turning the camera off first opens a reason dialog;
 * onActivityResult then closes the stream with the chosen reason, or turns the switch back on if
 * the dialog is cancelled. When a request fails, the error callbacks put the switch or spinner
 * back through setCheckedSilently or a flagged rollback selection.
 */
package com.sysabex.connected.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.FontManager;

import java.util.ArrayList;

public class CameraSettingsActivity extends BaseActivity implements
    View.OnClickListener, AdapterView.OnItemSelectedListener {

  /**
   * The spinner reports the selection made by setSelection in onCreate, and the one a failed
   * update's rollback makes. This flag keeps that callback from being sent to the server as a user
   * change.
   */
  private boolean skipFirstSelection = true;
  /**
   * Spinner position from the last onItemSelected call, set for skipped and sent selections alike;
   * a failed sensitivity update restores it.
   */
  private int previousIndex;

  /**
   * One listener instance for both switches; setCheckedSilently puts this same instance back after
   * changing a switch in code.
   */
  private CheckChangeListener checkListener = new CheckChangeListener();
  private CompoundButton cameraModeSwitch, notificationsSwitch;
  /**
   * Spinner labels. A label's index is the value sent to the server, and the camera's stored
   * sensitivity is used as an index into them.
   */
  private String[] sensitivityValues;

  private TextView changeNetworkButton;

  private Camera camera;

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.startActivityTracking(this, "Camera Settitngs",
        "/CameraSettings");

    setContentView(R.layout.activity_camera_settings);
    setTitle(R.string.camera_settings_act_title);

    // The camera extra must be present: the switches, the spinner and every request below read
    // from it.
    camera = getIntent().getParcelableExtra("extra.camera.id");

    ((CompoundButton) findViewById(R.id.switch_notifications))
        .setChecked(camera.isPushInfo());
    ((CompoundButton) findViewById(R.id.switch_camera_mode))
        .setChecked(!camera.isClosed());

    // Both switches already hold the camera's values, set while no listener was attached, so those
    // values are not sent back to the server.
    notificationsSwitch = (CompoundButton) findViewById(R.id.switch_notifications);
    cameraModeSwitch = (CompoundButton) findViewById(R.id.switch_camera_mode);
    cameraModeSwitch.setOnCheckedChangeListener(checkListener);
    cameraModeSwitch.setTypeface(FontManager.peekInstance().getRegularFont());
    notificationsSwitch.setOnCheckedChangeListener(checkListener);
    notificationsSwitch.setTypeface(FontManager.peekInstance().getRegularFont());

    changeNetworkButton = (TextView) findViewById(R.id.btn_change_network_settings);
    changeNetworkButton.setOnClickListener(this);

    Spinner spinner = (Spinner) findViewById(R.id.spnr_sensivity);
    sensitivityValues = getResources().getStringArray(R.array.camera_sensivity_values);
    spinner.setAdapter(new TypefaceStringAdapter(getApplicationContext(),
        R.layout.spinner_item_black, sensitivityValues));
    spinner.setOnItemSelectedListener(CameraSettingsActivity.this);
    // Selects the stored sensitivity as a position, e.g. a stored 2 picks the third label;
    // skipFirstSelection swallows the callback this triggers.
    spinner.setSelection(camera.getMotionSensitivity());
    if (AppPreferences.getInstance(getApplicationContext())
        .isSettingsInfoPending()) {
      String message = getResources().getString(
          R.string.camera_settings_act_showinfo);
      showInfoDialog(message, 11);
    }

  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, View v,
      final int position, long id) {
    // Only a selection made while the flag is clear is sent. The else branch clears the flag, so
    // after a skipped callback the next choice goes to the server.
    if (!skipFirstSelection) {
      AppLog.logInfo("Selected is " + sensitivityValues[position] + position);
      // Copied before previousIndex is overwritten at the end of this method, so the error
      // callback restores the position the user left, e.g. moving from 1 to 3 and failing puts the
      // spinner back on 1.
      final int previous = previousIndex;
      CameraApiClient
          .getInstance(getApplicationContext())
          .setMotionSensitivity(
              camera.getSerial(),
              position,
              new SessionRequest(CameraSettingsActivity.this) {
                // Both error hooks here are empty; logging and the rollback are done in
                // afterError.
                @Override
                protected void onRequestError(Throwable e, String message) {
                }

                @Override
                protected void onApiError(ApiException e, String message) {
                }

                @Override
                protected void afterError(Throwable e, String message) {
                  super.afterError(e, message);
                  AppLog.logError(message, e);
                  // The rollback's own selection is skipped, so it is not sent as a new request.
                  skipFirstSelection = true;
                  parent.setSelection(previous);
                }

              });

    } else {
      // the selection comes from setSelection in onCreate or from a rollback
      skipFirstSelection = false;
    }
    // Also runs on the skipped branch, so after a rollback this holds the restored position again.
    previousIndex = position;
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
    AppLog.logInfo("nothing selected");
  }

  @Override
  public void onClick(View v) {
    if (changeNetworkButton.getId() == v.getId()) {
      // Opens the setup screen for this camera in settings mode with its help pages off; it is not
      // started for a result, so nothing comes back here from it.
      Intent intent = new Intent(getApplicationContext(),
          CameraSetupActivity.class);
      intent.putExtra("extra.open.from.settings", true);
      intent.putExtra("extra.camera", camera);
      intent.putExtra("extra.show.help", false);// no help
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Branches on the result code alone: OK closes the stream with the reason picked in the
    // dialog, and cancel turns the switch back on because no close was sent.
    switch (resultCode) {
    case RESULT_OK:
      // Position of the chosen reason in the list built by CheckChangeListener; 0 when the extra
      // is missing.
      int selectedIndex = data.getIntExtra("extra.selected.index", 0);
      AppLog.logInfo("selected index is " + selectedIndex);
      CameraApiClient.getInstance(getApplicationContext())
          .closeStream(
              selectedIndex,
              camera.getSerial(),
              new SessionRequest(CameraSettingsActivity.this) {

                @Override
                protected void onRequestError(Throwable e, String message) {
                  showToast(R.string.unknown_error1);
                }

                @Override
                protected void onApiError(ApiException e, String message) {
                  // API errors other than code "-12" are only shown as a toast; for "-12" the
                  // switch is set off, the same state a success leaves.
                  if (!"-12".equals(e.getErrorCode())) {
                    showToast(e.getMessage());
                  } else {
                    // rollback
                    setCheckedSilently(false, cameraModeSwitch);
                  }
                }

                @Override
                protected void afterError(Throwable exception, String message) {
                  super.afterError(exception, message);
                  AppLog.logError(message, exception);
                  // rollback
                  setCheckedSilently(true, cameraModeSwitch);
                }

                @Override
                public void onSuccess(int statusCode, String message) {
                  super.onSuccess(statusCode, message);
                  // The switch is already off from the user's tap; setting it again without the
                  // listener sends no new request.
                  setCheckedSilently(false, cameraModeSwitch);
                };
              });
      break;
    case RESULT_CANCELED:
      // rollback
      setCheckedSilently(true, cameraModeSwitch);
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sends switch changes to the server. Changes made through setCheckedSilently never reach it, so
   * a rollback does not start another request.
   */
  private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        final boolean isChecked) {
      // Switching on opens the stream at once. Switching off only asks for a reason here, and the
      // close request is sent from onActivityResult.
      if (buttonView.getId() == cameraModeSwitch.getId()) {

        if (isChecked) {
          CameraApiClient
              .getInstance(getApplicationContext())
              .openStream(
                  camera.getSerial(),
                  new SessionRequest(CameraSettingsActivity.this
                      .getApplicationContext()) {

                    @Override
                    protected void onRequestError(Throwable e, String message) {
                      showToast(R.string.unknown_error1);
                      // rollback
                      setCheckedSilently(false, cameraModeSwitch);
                      AppLog.logException(e);
                    }

                    @Override
                    protected void onApiError(ApiException e, String message) {
                      // For "-12" the switch is set on, the same state onSuccess sets; other codes
                      // are only shown.
                      if (!"-12".equals(e.getErrorCode())) {
                        showToast(e.getMessage());
                      } else {
                        // rollback
                        setCheckedSilently(true, cameraModeSwitch);
                      }
                    }

                    @Override
                    protected void afterError(Throwable exception,
                        String message) {
                      super.afterError(exception, message);
                      // Only logs; this request rolls the switch back in onRequestError instead.
                      AppLog.logWithTag(message, message);
                    }

                    @Override
                    public void onSuccess(int statusCode, String message) {
                      super.onSuccess(statusCode, message);
                      setCheckedSilently(true, cameraModeSwitch);
                    };
                  });
        } else {
          // ask for a reason before closing the stream
          Intent intent = new Intent(getApplicationContext(),
              SingleSelectionDialogActivity.class);
          // Five reason labels in display order; onActivityResult reads the chosen position back
          // from extra.selected.index.
          ArrayList<String> arrayList = new ArrayList<String>(4);
          arrayList.add(getResources().getString(
              R.string.camera_settings_act_selectionlist1));
          arrayList.add(getResources().getString(
              R.string.camera_settings_act_selectionlist2));
          arrayList.add(getResources().getString(
              R.string.camera_settings_act_selectionlist3));
          arrayList.add(getResources().getString(
              R.string.camera_settings_act_selectionlist4));
          arrayList.add(getResources().getString(
              R.string.camera_settings_act_selectionlist5));
          intent.putStringArrayListExtra(
              "extra.values", arrayList);
          startActivityForResult(intent, 1);
        }

      } else if (buttonView.getId() == notificationsSwitch.getId()) {
        // notifications
        CameraApiClient
            .getInstance(getApplicationContext())
            .updatePushInfo(
                camera.getSerial(),
                isChecked,
                new SessionRequest(null) {

                  // isChecked is final so afterError can set the opposite of the user's choice,
                  // e.g. turning notifications on and failing sets the switch back off.
                  @Override
                  protected void onRequestError(Throwable e, String message) {
                    showToast(R.string.unknown_error2);
                  }

                  @Override
                  protected void onApiError(ApiException e, String message) {
                    showToast(e.getMessage());
                  }

                  @Override
                  protected void afterError(Throwable exception, String message) {
                    super.afterError(exception, message);
                    AppLog.logError(message, exception);
                    // rollback
                    setCheckedSilently(!isChecked, notificationsSwitch);
                  }
                });
      }

      // Set after every switch change, including the off path where no request has been sent yet.
      MyApplication.pendingRefresh = 1;
    }
  }

  /**
   * Changes a switch without running CheckChangeListener: the listener is removed, the state is
   * set, then the shared listener is put back. The parameter shadows the field, so either switch
   * can be passed.
   */
  protected void setCheckedSilently(boolean isChecked,
      CompoundButton cameraModeSwitch) {
    cameraModeSwitch.setOnCheckedChangeListener(null);
    cameraModeSwitch.setChecked(isChecked);
    cameraModeSwitch.setOnCheckedChangeListener(checkListener);
  }

}
