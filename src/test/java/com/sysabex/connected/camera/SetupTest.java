/*
 * Tests camera setup from the camera list: the wired and wireless help pages, the Wi-Fi scan and
 * name check, and the QR code screen. The help is a ViewPager whose page count depends on the
 * chosen path, so page() shows a page before reading its view, and scan() feeds scan results
 * through the scan broadcast. The QR screen is tested by decoding its bitmap, then by polling the
 * portal until the camera is set up, or until it gives up when the portal cannot be reached.
 */
package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.CustomTypefaceSpan;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SetupTest extends StandInHarness {

    /** Opens the set-up, with help, of the camera that is not set up yet. */
    private CameraSetupActivity openSetup() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        CamerasTest.row(cameras, 2).findViewById(R.id.button_setup_camera).performClick();
        return launch(awaitStarted());
    }

    private static ViewPager pager(CameraSetupActivity setup) {
        return (ViewPager) setup.findViewById(R.id.viewpager_camerasetup);
    }

    /** Shows the pager's page and returns its view. */
    private static android.view.View page(CameraSetupActivity setup, int index) {
        // The page is shown without animation, and 100 ms of idling lets the fragment create its
        // view before it is read.
        pager(setup).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((FragmentPagerAdapter) pager(setup).getAdapter()).getItem(index).getView();
    }

    private static android.view.View lastPage(CameraSetupActivity setup) {
        // The last page moves with the path: six pages for wired help, two for the QR steps.
        return page(setup, pager(setup).getAdapter().getCount() - 1);
    }

    /** The Wi-Fi scan ends with these networks. */
    private static void scan(CameraSetupActivity setup, ScanResult... networks) {
        // The system service comes from the application context; the broadcast and the idle let
        // the activity's receiver refill the network spinner.
        WifiManager wifi = (WifiManager) setup.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(networks));
        setup.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wiredHelpShowsTheModelsStepsAndEndsTheSetUp() throws Exception {
        CameraSetupActivity setup = openSetup();
        page(setup, 0).findViewById(R.id.button_wired).performClick();

        // The wired path has six help pages. Completing the last one ends the setup and sets
        // pendingRefresh so the list reloads.
        assertEquals(6, pager(setup).getAdapter().getCount());
        lastPage(setup).findViewById(R.id.button_complete).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(1, MyApplication.pendingRefresh);
    }

    @Test
    public void wirelessSetUpScansAsksForTheNameAndOpensTheQrCode() throws Exception {
        CameraSetupActivity setup = openSetup();
        page(setup, 0).findViewById(R.id.button_wireless).performClick();
        TextView step2 = (TextView) page(setup, 2).findViewById(R.id.textView_help_text);
        Spanned text = (Spanned) step2.getText();
        for (CustomTypefaceSpan span : text.getSpans(0, text.length(), CustomTypefaceSpan.class)) {
            int start = text.getSpanStart(span);
            // Each custom typeface span must cover more than one character, unless it covers only
            // the power symbol U+23FB. Step 2 has exactly three such spans.
            assertTrue(text.getSpanEnd(span) - start > 1 || text.charAt(start) == '\u23FB');
        }
        assertEquals(3, text.getSpans(0, text.length(), CustomTypefaceSpan.class).length);
        lastPage(setup).findViewById(R.id.button_complete).performClick();

        Spinner networks = (Spinner) setup.findViewById(R.id.spinner_wifi_name);
        scan(setup);
        // An empty scan leaves only the "Searching again…" entry.
        assertEquals("Searching again…", networks.getAdapter().getItem(0));
        ScanResult home = ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        scan(setup, home, ShadowScanResult.newInstance("Guest", "00:11:22:33:44:66", "[ESS]", -60, 2437));
        // Two networks give three entries, with HomeNet first.
        assertEquals(3, networks.getAdapter().getCount());
        assertEquals("HomeNet", networks.getAdapter().getItem(0));

        click(setup, R.id.btn_make_qr_code);
        assertEquals("Please enter a camera name and choose a network.", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.input_camera_name)).setText("Garage");
        ((EditText) setup.findViewById(R.id.input_wifi_password)).setText("pass word");
        // The toast is reset so the next assertion sees a new toast and not the earlier one.
        ShadowToast.reset();
        shadowOf((WifiManager) setup.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.<ScanResult>asList());
        // With the scan results emptied, choosing position 2, the entry after the two networks,
        // still leaves no network chosen, and the same toast follows.
        networks.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(setup, R.id.btn_make_qr_code);
        assertEquals("Please enter a camera name and choose a network.", ShadowToast.getTextOfLatestToast());
        scan(setup, home);
        click(setup, R.id.btn_make_qr_code);
        // With a name and a scanned network, the QR button switches the pager to a two-page path.
        // Completing that path starts the QR screen with the network's SSID and the camera name.
        assertEquals(2, pager(setup).getAdapter().getCount());
        lastPage(setup).findViewById(R.id.button_complete).performClick();

        Intent qr = awaitStarted();
        assertEquals(CameraSetupQrActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("HomeNet", qr.getStringExtra("wifi.ssid"));
        assertEquals("Garage", qr.getStringExtra("camera.name"));
    }

    @Test
    public void theQrButtonBeforeAChoiceShowsTheLastWirelessStepsAndThenTheQrCode() throws Exception {
        CameraSetupActivity setup = openSetup();
        ((EditText) setup.findViewById(R.id.input_camera_name)).setText("Garage");
        scan(setup, ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412));

        // When wired or wireless has not been chosen yet, the QR button shows the last wireless
        // steps. Completing them opens the QR screen while the setup screen stays open.
        click(setup, R.id.btn_make_qr_code);
        lastPage(setup).findViewById(R.id.button_complete).performClick();

        assertEquals(CameraSetupQrActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(setup.isFinishing());
    }

    private static CameraSetupQrActivity openQr() throws Exception {
        // Opens the QR screen directly with every extra it reads, so these tests do not need the
        // setup screen.
        return launch(new Intent(RuntimeEnvironment.getApplication(), CameraSetupQrActivity.class)
                .putExtra("camera.name", "Garage").putExtra("wifi.ssid", "HomeNet")
                .putExtra("wifi.capabilities", "[WPA2-PSK-CCMP][ESS]").putExtra("wifi.pass", "pass word"));
    }

    @Test
    public void theQrCodeHoldsTheSetUpAndThePortalIsPolledUntilTheCameraIsSetUp() throws Exception {
        // Registers media info for a resource URI (200 ms long, no prepare delay) so Robolectric's
        // MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.sysabex.connected.camera/2131034112")), new ShadowMediaPlayer.MediaInfo(200, 0));
        openCameraList();
        final CameraSetupQrActivity qr = openQr();
        final ImageView image = (ImageView) qr.findViewById(R.id.img_qr);
        await(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // read as the clean code that the app makes; the detector for photographed codes misses one in forty
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code holds the random secret stored in AppPreferences, and the Wi-Fi password
        // appears URL-encoded: "pass word" becomes "pass%20word".
        int secret = AppPreferences.getInstance(qr).getRandomSecret();
        assertEquals("false:0:Garage:" + secret + "|HomeNet|-1|0|4|1|-1|HomeNet|pass%20word", decoded);

        // The QR screen polls the portal until the camera is set up, then shows the finished
        // dialog and status and vibrates for 300 ms.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_info)).getText().toString().startsWith("Your camera is set up"));
        assertEquals("Set-up finished.", text(qr, R.id.text_status_text));
        final Vibrator vibrator = (Vibrator) qr.getSystemService(Context.VIBRATOR_SERVICE);
        await(() -> shadowOf(vibrator).getMilliseconds() == 300);
        Dialog finished = ShadowDialog.getLatestDialog();
        finished.findViewById(R.id.button_custom_dialog_okke).performClick();
        // OK in the finished dialog sets setupDone to 1, which reloads the camera list on its next
        // resume, and finishes the screen.
        assertEquals(1, MyApplication.setupDone);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aPortalOutOfReachIsAskedAgainEveryThreeSecondsBeforeTheSetUpStops() throws Exception {
        openCameraList();
        // With the portal stopped, every poll fails, and the screen stops only after retrying.
        portal.stop();
        long start = SystemClock.uptimeMillis();

        final CameraSetupQrActivity qr = openQr();

        await(() -> "Set-up stopped.".equals(text(qr, R.id.text_status_text)));
        // At least 21 intervals of 3000 ms, so 63,000 ms or more on the uptime clock, pass before
        // the setup stops.
        assertTrue(SystemClock.uptimeMillis() - start >= 21 * 3000);
    }
}
