package com.sysabex.connected.camera;

import android.os.Bundle;

import com.sysabex.connected.camera.model.Camera;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Today's camera events, opened from the camera list or by an event push; they play as alarms do.
 */
public class EventListActivity extends CameraSearchAlarmsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a push brings no camera list
        if (!getIntent().hasExtra("camera.list")) {
            getIntent().putParcelableArrayListExtra("camera.list", new ArrayList<Camera>());
        }
        // The extra is put before super.onCreate, so it is already present when the parent's
        // onCreate runs.
        super.onCreate(savedInstanceState);
        Calendar today = Calendar.getInstance();
        // One Calendar object serves as both bounds of the search.
        search(today, today, null);
    }
}
