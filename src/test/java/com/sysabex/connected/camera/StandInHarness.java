package com.sysabex.connected.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sysabex.connected.camera.api.CameraApiClient;
import com.sysabex.connected.camera.api.SessionRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PortalStandIn;

/**
 * Runs the app in Robolectric against the portal stand-in, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInHarness {
    protected PortalStandIn portal;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalStandIn(new File("stubs/server/standin/data.json"));
        System.setProperty("camera.server", portal.start());
        Field instance = CameraApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Drops the client singleton, so it is built again for the new address with an empty
        // cookie store.
        instance.set(null, null);
        SessionRequest.openSession(null);
        // These static counters would otherwise carry over from an earlier test in the same run.
        MyApplication.pendingRefresh = MyApplication.setupDone = MyApplication.cameraSettingsChanged = MyApplication.pendingNotification = 0;
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs work posted to the main thread. The short sleep gives other threads time
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for the next activity that the app starts. */
    protected static Intent awaitStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array when it is seen.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the activity of the intent, as the host does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The activity class is read from the intent's component. setup() takes it through create,
        // start and resume.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        return StandInHarness.<T>start(intent).get();
    }

    protected static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Types the user and password into the sign-in screen, with remember-me, and signs in. */
    protected static LoginActivity typeIn(Class<? extends LoginActivity> screen, String user, String password) throws Exception {
        return typeIn((LoginActivity) launch(new Intent(RuntimeEnvironment.getApplication(), screen)), user, password);
    }

    protected static LoginActivity typeIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.input_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((ToggleButton) login.findViewById(R.id.checkBox_rememberme)).setChecked(true);
        click(login, R.id.btn_login);
        return login;
    }

    /** Signs the Sysabex account in, its terms approved, and opens the camera list. */
    protected ActivityController<CamerasActivity> openCameraList() throws Exception {
        return openCameraList(SysabexLoginActivity.class, "5321234567", "camera1");
    }

    /** Signs the account in on its sign-in screen, its terms approved, and opens the camera list. */
    protected ActivityController<CamerasActivity> openCameraList(Class<? extends LoginActivity> screen, String user, String password) throws Exception {
        // With the terms already approved, the sign-in opens the camera list rather than the
        // terms.
        portal.account(user).put("termsApproved", true);
        typeIn(screen, user, password);
        ActivityController<CamerasActivity> cameras = start(awaitStarted());
        awaitCameraList(cameras.get());
        return cameras;
    }

    /**
     * Waits until the requests that the camera list sent are done: the list has its cameras, and it
     * and the event count are back in place of the progress views that stand in for them under
     * their ids while the requests run.
     */
    protected static ListView awaitCameraList(final CamerasActivity cameras) throws Exception {
        // Lets the list's create and resume send their requests before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> cameras.findViewById(R.id.list_cameras) instanceof ListView
                && cameras.findViewById(R.id.text_event_count) instanceof TextView
                && ((ListView) cameras.findViewById(R.id.list_cameras)).getAdapter() != null);
        return (ListView) cameras.findViewById(R.id.list_cameras);
    }

    protected static void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, the state the offer checks ask for.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content view are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails here rather than as a NullPointerException on the click.
        assertNotNull(view);
        view.performClick();
    }
}
