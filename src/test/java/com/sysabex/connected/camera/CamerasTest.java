/*
 * Covers the camera list screen: the first-run info dialog, the row contents, the event count,
 * reloading, a camera that is not set up, and the upgrade and offer dialogs. Each test signs in
 * through openCameraList from StandInHarness, builds row views with row(), clicks them and checks
 * the started intent, the dialog, the toast or the portal record. row() is also used by the other
 * test classes of this package to reach a camera's controls. Rows 0 to 2 here are the cameras
 * "Living room", CAM0002 and "Garage", and the list holds three cameras.
 */
package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CamerasTest extends StandInHarness {

    /**
     * Builds the row view from the list's adapter with no view to reuse, so it shows the adapter's
     * data at the time of the call. Tests click its children directly, so this works only if
     * getView binds the row's listeners itself.
     */
    static View row(CamerasActivity cameras, int position) {
        ListView list = (ListView) cameras.findViewById(R.id.list_cameras);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theListShowsTheCamerasTodaysEventsAndReloadsWhenAFlagIsSet() throws Exception {
        final ActivityController<CamerasActivity> cameras = openCameraList();
        // Opening the list shows an info dialog. Ticking "do not show again" before OK clears the
        // pending flag stored in AppPreferences.
        Dialog info = ShadowDialog.getLatestDialog();
        ((CheckBox) info.findViewById(R.id.check_do_not_show_again)).setChecked(true);
        info.findViewById(R.id.button_custom_dialog_okke).performClick();
        assertFalse(AppPreferences.getInstance(RuntimeEnvironment.getApplication()).isCamerasInfoPending());

        assertEquals("Living room", text(row(cameras.get(), 0), R.id.lbl_camera_name));
        assertEquals("Garage", text(row(cameras.get(), 2), R.id.lbl_camera_name));
        // The event count loads separately from the rows, so it is polled.
        await(() -> text(cameras.get(), R.id.text_event_count).equals("Events today: 2"));

        portal.camera("CAM0001").put("name", "Hall");
        // A renamed camera only appears after a reload. Setting setupDone to 1 makes the resume
        // reload the list, and the reload puts the flag back to 0.
        MyApplication.setupDone = 1;
        cameras.pause().resume();
        awaitCameraList(cameras.get());
        assertEquals("Hall", text(row(cameras.get(), 0), R.id.lbl_camera_name));
        assertEquals(0, MyApplication.setupDone);

        click(cameras.get(), R.id.text_event_count);
        assertEquals(EventListActivity.class.getName(), awaitStarted().getComponent().getClassName());
        click(cameras.get(), R.id.btn_search_records);
        Intent search = awaitStarted();
        assertEquals(CameraSearchRecordsActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets all three cameras of the list as a parcelable list.
        assertEquals(3, search.<Camera>getParcelableArrayListExtra("camera.list").size());
    }

    @Test
    public void anAccountWithNoCamerasHasNoList() throws Exception {
        // An account whose model holds no cameras gives null from parseCameraList, not an empty
        // list.
        assertNull(CameraApiClient.getInstance(RuntimeEnvironment.getApplication()).parseCameraList("{\"errorCode\":\"0\",\"model\":{}}"));
    }

    @Test
    public void aCameraNotSetUpOpensTheSetUpWithHelp() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        // Row 2 is the camera that is not set up. Only its row shows the setup button, and its
        // settings button shows a toast instead of opening settings.
        View garage = row(cameras, 2);
        assertEquals(View.VISIBLE, garage.findViewById(R.id.button_setup_camera).getVisibility());

        garage.findViewById(R.id.btn_settings).performClick();
        assertEquals("Set this camera up first.", ShadowToast.getTextOfLatestToast());
        garage.findViewById(R.id.button_setup_camera).performClick();
        Intent setup = awaitStarted();
        assertEquals(CameraSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("extra.show.help", false));
    }

    @Test
    public void anUpgradeOfferIsShownAndTaken() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        row(cameras, 1).findViewById(R.id.thumb_camera).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("19.90 a month", text(upgrade.findViewById(android.R.id.content), R.id.text_pricing));

        upgrade.findViewById(R.id.button_custom_dialog_add).performClick();
        Intent offerIntent = awaitStarted();
        // The offer screen gets the camera's serial under CAMERA_MACID.
        assertEquals("CAM0002", offerIntent.getStringExtra("CAMERA_MACID"));
        final OfferCameraListActivity offer = launch(offerIntent);
        final ListView details = (ListView) offer.findViewById(R.id.list_offer_details);
        await(() -> details.getAdapter() != null);
        assertEquals("Plus", text(offer, R.id.text_offer_description));
        assertEquals(2, details.getAdapter().getCount());

        click(offer, R.id.button_take_offer);
        // Taking the offer finishes the screen, stores offer P1 on the portal's record and sets
        // pendingRefresh so the list reloads.
        await(offer::isFinishing);
        assertEquals("P1", portal.camera("CAM0002").getJSONObject("offer").getString("offerId"));
        assertEquals(1, MyApplication.pendingRefresh);
    }

    @Test
    public void aSolAccountOnWifiMeetsTheOfferDialogForAnOfferWithoutWifiStreamingAndNoUpgrade() throws Exception {
        // This account signs in through SolLoginActivity. With the upgrade offer removed from
        // CAM0002 and the device on Wi-Fi, a click on the thumbnail shows OfferDialog and starts
        // no activity.
        CamerasActivity cameras = openCameraList(SolLoginActivity.class, "sol.user", "camera3").get();
        portal.camera("CAM0002").remove("offerToUpgrade");
        connectWifi();

        row(cameras, 1).findViewById(R.id.thumb_camera).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof OfferDialog);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
