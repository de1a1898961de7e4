package com.sysabex.connected.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the portal stand-in and the app's launcher screen in Robolectric, the app's host
 * here. It does the host's part only: it starts each screen that the app opens and prints what the
 * screen shows.
 */
public class StartExample extends StandInHarness {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in portal at " + System.getProperty("camera.server"));
        Activity screen = launch(Splash.class);
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView());
            screen = null;
            // Waits up to three seconds, idling the main looper every 10 ms, for the shown screen
            // to start another; if none starts, screen stays null and the run ends.
            for (long end = System.currentTimeMillis() + 3000; screen == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                // Runs what was posted to the main thread, such as HTTP results, so the screen can
                // react and start the next one.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = next == null ? null : launch(next);
            }
        }
    }

    private static void print(View view) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
