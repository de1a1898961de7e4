/*
 * Tests the recording and alarm searches that open from the camera list. A search chooses a camera
 * in the spinner and clicks search. Results come in pages of twenty. Reaching the end of the list
 * through the activity's onScroll and onScrollStateChanged loads the next page while loading is
 * true, and page counts the pages asked for. Other tests cover a page that fails, date checks, the
 * loading footer, playback that resumes where it paused, and downloads that carry the client's
 * cookies.
 */
package com.sysabex.connected.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.model.Camera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends StandInHarness {

    /** Signs in and opens the recording search from the camera list. */
    private CameraSearchRecordsActivity openRecords() throws Exception {
        CamerasActivity cameras = openCameraList().get();
        click(cameras, R.id.btn_search_records);
        return launch(awaitStarted());
    }

    /** The result list; while a page loads, a progress view stands in its place under its id. */
    private static ListView results(CameraSearchActivity search) {
        // Reads the activity's resultList field, not findViewById, because the id points at the
        // progress view while a page loads.
        return search.resultList;
    }

    private static void search(CameraSearchActivity search, int camera) {
        ((Spinner) search.findViewById(R.id.spinner_camera_selection)).setSelection(camera);
        // Idling lets the spinner's selection be handled before the search click reads it.
        shadowOf(Looper.getMainLooper()).idle();
        click(search, R.id.btn_search);
    }

    private static void scrollToEnd(CameraSearchRecordsActivity records) {
        // Reports the last five items as visible and then the idle scroll state (0), which is what
        // starts the next page. For example, with count 20 the first visible item is 15, five are
        // visible and the total is 20.
        int count = results(records).getAdapter().getCount();
        records.onScroll(results(records), count - 5, 5, count);
        records.onScrollStateChanged(results(records), 0);
    }

    @Test
    public void recordsAreSearchedByCameraAndDatesInPagesOfTwentyUntilTheEnd() throws Exception {
        final CameraSearchRecordsActivity records = openRecords();
        search(records, 3);
        // Camera 3 has no recordings, so the search ends in a toast.
        await(() -> "No record was found.".equals(ShadowToast.getTextOfLatestToast()));

        search(records, 1);
        await(() -> results(records).getAdapter().getCount() == 20);
        // Page 1 brings 20 items. Reaching its end loads page 2, which adds 3, for 23 in all.
        scrollToEnd(records);
        await(() -> results(records).getAdapter().getCount() == 23 && !records.loading);
        // The second scroll asks for page 3, which adds nothing, so page stays at 3 and the end of
        // the results is known.
        scrollToEnd(records);
        await(() -> !records.loading);
        assertEquals(3, records.page);
        // After the end is known, a further scroll starts no load.
        scrollToEnd(records);
        assertFalse(records.loading);
        assertEquals(3, records.page);

        click(records, R.id.lbl_end_date);
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -2);
        endDate.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        // An end date two days back is refused, because the start date must not be after the end
        // date.
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(records, R.id.btn_search);
        assertEquals("The start date must not be after the end date.", ShadowToast.getTextOfLatestToast());
        click(records, R.id.lbl_end_date);
        endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        endDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Reopening the end date dialog and setting it to today updates its picker.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), endDate.getDatePicker().getDayOfMonth());

        click(records, R.id.searchalarms);
        Intent alarms = awaitStarted();
        assertEquals(CameraSearchAlarmsActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(3, alarms.<Camera>getParcelableArrayListExtra("camera.list").size());
        // The alarm search gets the three cameras and replaces the record search, which finishes.
        assertTrue(records.isFinishing());
    }

    @Test
    public void aPageThatFailsIsAskedForAgain() throws Exception {
        final CameraSearchRecordsActivity records = openRecords();
        search(records, 0);
        await(() -> results(records).getAdapter().getCount() == 20);
        // Stopping the portal after page 1 makes the request for page 2 fail.
        portal.stop();

        scrollToEnd(records);

        await(() -> !records.loading);
        // The failed page leaves page at 1 and the count at 20, so the next scroll asks for page 2
        // again.
        assertEquals(1, records.page);
        assertEquals(20, results(records).getAdapter().getCount());
    }

    @Test
    public void alarmsAreSearchedAndAnAlarmOutsideTheOfferShowsTheOfferDialogOnWifi() throws Exception {
        CameraSearchRecordsActivity records = openRecords();
        click(records, R.id.searchalarms);
        final CameraSearchAlarmsActivity alarms = launch(awaitStarted());
        connectWifi();
        search(alarms, 0);
        await(() -> results(alarms).getAdapter().getCount() == 3);
        // Three alarms fill a single view. Idling at the end starts a load that adds a footer at
        // position 3.
        alarms.onScroll(results(alarms), 0, 3, 3);
        alarms.onScrollStateChanged(results(alarms), 0);
        // a tap on the loading footer reaches no item click
        assertFalse(results(alarms).getAdapter().isEnabled(3));
        await(() -> !alarms.loading);

        // Alarm 1 lies outside the camera's offer, so a click on it while on Wi-Fi shows
        // OfferDialog.
        results(alarms).performItemClick(null, 1, 1);

        await(() -> ShadowDialog.getLatestDialog() instanceof OfferDialog);
    }

    @Test
    public void aRecordingPlaysAndStartsAgainWhereItWasPaused() throws Exception {
        final CameraSearchRecordsActivity records = openRecords();
        search(records, 0);
        await(() -> results(records).getAdapter().getCount() == 20);

        results(records).performItemClick(null, 0, 0);
        Intent playback = awaitStarted();
        assertEquals("v", playback.getStringExtra("extra.playable.type"));
        // Recording 0 opens as playable type "v" with id 100.
        assertEquals(100, playback.getLongExtra("extra.playable.id", -1));
        ActivityController<VideoActivity> video = start(playback);
        final VideoView view = (VideoView) video.get().findViewById(R.id.videoView);
        assertTrue(view.isPlaying());
        view.seekTo(5000);
        // The test moves the position to 5000 ms and then calls the prepared listener by hand,
        // which starts the progress polling.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());

        video.pause();
        // the progress poll that the prepare started ends with the pause
        View progress = video.get().findViewById(R.id.progressBar);
        // The test makes the progress view visible again. It still shows one second later, so no
        // poll hides it after the pause.
        progress.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Moving back to 0 before resume shows that playback returns to the 5000 ms saved at the
        // pause.
        view.seekTo(0);
        video.resume();

        await(() -> view.isPlaying() && view.getCurrentPosition() == 5000);
    }

    @Test
    public void aRecordingNotReadyIsDownloadedWithTheSessionCookie() throws Exception {
        final CameraSearchRecordsActivity records = openRecords();
        // An extra cookie in the client's store has to reach the download request together with
        // the session cookie.
        CameraApiClient.getInstance(records).getCookieStore().addCookie(new BasicClientCookie("lang", "en"));
        search(records, 0);
        await(() -> results(records).getAdapter().getCount() == 20);

        // Record 1 is not ready to play, so it offers a download, here of 101.mp4.
        results(records).getAdapter().getView(1, null, results(records)).findViewById(R.id.button_download).performClick();

        DownloadManager downloads = (DownloadManager) records.getSystemService(Context.DOWNLOAD_SERVICE);
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/vms/download/101.mp4"));
        List<String> cookies = new ArrayList<String>();
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            if (header.first.equals("Cookie")) {
                cookies.add(header.second);
            }
        }
        // Each cookie is sent as its own Cookie header, in store order: the added lang cookie
        // first, then JSESSIONID.
        assertEquals(2, cookies.size());
        assertEquals("lang=en", cookies.get(0));
        assertTrue(cookies.get(1).matches("JSESSIONID=\\w+"));
    }
}
