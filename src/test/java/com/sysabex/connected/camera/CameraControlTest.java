/*
 * Drives the camera controls through the app's screens and checks each change against the portal's
 * JSON record of the camera. Each test opens the camera list through StandInHarness, clicks a view
 * in a row, waits for the started intent and runs the target activity. It then changes spinners,
 * switches or buttons and polls the portal until the new value shows up. In these tests row 0 is
 * the camera with serial CAM0001 (name "Living room") and row 1 is CAM0002 (name "Garden"), the
 * model with pan and tilt. Failure cases stop the portal or change its record and expect the
 * control to return to its previous value.
 */
package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CameraControlTest extends StandInHarness {

    /** Opens the live video of the camera in the row, its intent parcelled as a device does. */
    private ActivityController<VideoActivity> play(int position) throws Exception {
        CamerasActivity cameras = openCameraList().get();
        CamerasTest.row(cameras, position).findViewById(R.id.thumb_camera).performClick();
        Intent live = awaitStarted();
        assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        live.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading; otherwise createFromParcel would start
        // reading at the end of what was written.
        parcel.setDataPosition(0);
        return start(Intent.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void liveVideoSendsTheCameraSettingsAndAsksForANewStreamAfterAPause() throws Exception {
        ActivityController<VideoActivity> video = play(0);
        // The row 0 model has no pan and tilt, so its panel is hidden, and its quality spinner
        // starts at position 1.
        assertEquals(View.GONE, video.get().findViewById(R.id.layout_panTiltPanel).getVisibility());
        assertEquals(1, ((Spinner) video.get().findViewById(R.id.spinner_videoQuality)).getSelectedItemPosition());

        ((Spinner) video.get().findViewById(R.id.spinner_nightVision)).setSelection(2);
        // Each change reaches the portal asynchronously, so the test polls instead of asserting
        // straight after setSelection.
        await(() -> portal.camera("CAM0001").getInt("nightvision") == 2);
        ((Spinner) video.get().findViewById(R.id.spinner_rotation)).setSelection(1);
        await(() -> portal.camera("CAM0001").getInt("flipmode") == 1);
        assertEquals(1, MyApplication.cameraSettingsChanged);
        click(video.get(), R.id.button_plus);
        await(() -> "plus:0".equals(portal.camera("CAM0001").optString("image_settings")));

        // Pausing must end the stream on the portal first; otherwise the last await would already
        // pass and would not show that resume asks for a new stream.
        video.pause();
        await(() -> !portal.camera("CAM0001").getBoolean("streaming"));
        connectWifi();
        video.resume();
        await(() -> portal.camera("CAM0001").getBoolean("streaming"));
    }

    @Test
    public void theModelWithPanAndTiltShowsItsControls() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        CamerasTest.row(cameras, 1).findViewById(R.id.thumb_camera).performClick();
        // The row 1 camera shows the upgrade dialog before its video, and the video intent only
        // arrives after the dialog is closed.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_custom_dialog_close).performClick();
        VideoActivity video = launch(awaitStarted());
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_panTiltPanel).getVisibility());

        click(video, R.id.button_rotate_up_left);

        await(() -> "upleft".equals(portal.camera("CAM0002").optString("pan_tilt")));
    }

    @Test
    public void aSettingThatFailsIsRolledBack() throws Exception {
        ActivityController<VideoActivity> video = play(0);
        final Spinner quality = (Spinner) video.get().findViewById(R.id.spinner_videoQuality);
        // With the portal stopped, the next setting request fails, and the spinner has to go back
        // from the chosen 2 to its previous value, 1.
        portal.stop();

        quality.setSelection(2);

        await(() -> quality.getSelectedItemPosition() == 1);
    }

    @Test
    public void settingsSwitchesSensitivityAndNetwork() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        CamerasTest.row(cameras, 0).findViewById(R.id.btn_settings).performClick();
        ActivityController<CameraSettingsActivity> settings = start(awaitStarted());
        Activity screen = settings.get();

        final CompoundButton notifications = (CompoundButton) screen.findViewById(R.id.switch_notifications);
        notifications.setChecked(false);
        await(() -> !portal.camera("CAM0001").getBoolean("pushInfo"));
        final Spinner sensitivity = (Spinner) screen.findViewById(R.id.spnr_sensivity);
        sensitivity.setSelection(3);
        await(() -> portal.camera("CAM0001").getInt("motionsensivity") == 3);
        // the portal refuses changes to a camera that it no longer knows
        final JSONObject camera = portal.camera("CAM0001").put("serial", "CAM0009");
        notifications.setChecked(true);
        // Both refused changes are rolled back: the switch goes back to unchecked and the
        // sensitivity spinner goes back to 3, not to the chosen 1.
        await(() -> !notifications.isChecked());
        sensitivity.setSelection(1);
        await(() -> sensitivity.getSelectedItemPosition() == 3);
        camera.put("serial", "CAM0001");
        sensitivity.setSelection(0);
        // The same live record is read here because its serial is CAM0001 again, so the change to
        // 0 is accepted.
        await(() -> camera.getInt("motionsensivity") == 0);

        ((CompoundButton) screen.findViewById(R.id.switch_camera_mode)).setChecked(false);
        // Turning camera mode off asks for a reason through a list activity started for a result,
        // with five choices.
        Intent reasons = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(5, reasons.getStringArrayListExtra("extra.values").size());
        SingleSelectionDialogActivity dialog = launch(reasons);
        ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 4, 4);
        assertTrue(dialog.isFinishing());
        // Robolectric does not send the result back by itself, so the dialog's code and intent are
        // passed to the screen by hand.
        shadowOf(screen).receiveResult(reasons, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        await(() -> portal.camera("CAM0001").getInt("closed") == 1);
        // After the reason is sent, the portal records closed as 1 and the switch stays off.
        assertFalse(((CompoundButton) screen.findViewById(R.id.switch_camera_mode)).isChecked());

        click(screen, R.id.btn_change_network_settings);
        Intent setup = awaitStarted();
        assertEquals(CameraSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The extra tells the setup screen it was opened from settings. The name field then shows
        // the current name and cannot be typed into, because its input type is TYPE_NULL.
        assertTrue(setup.getBooleanExtra("extra.open.from.settings", false));
        CameraSetupActivity network = launch(setup);
        EditText name = (EditText) network.findViewById(R.id.input_camera_name);
        assertEquals("Living room", name.getText().toString());
        assertEquals(InputType.TYPE_NULL, name.getInputType());
    }

    @Test
    public void propertiesShowTheCamera() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        CamerasTest.row(cameras, 1).findViewById(R.id.btn_show_cam_properties).performClick();

        CameraPropertiesActivity properties = launch(awaitStarted());

        assertEquals("Properties: Garden", properties.getTitle().toString());
        assertEquals("CAM0002", text(properties, R.id.text_cam_serial));
        assertEquals("Pan and tilt camera", text(properties, R.id.text_cam_model));
        // The title joins a prefix with the camera name. Launching without camera extras leaves
        // only the prefix "Properties: ".
        assertEquals("Properties: ", launch(CameraPropertiesActivity.class).getTitle().toString());
    }
}
