/*
 * Shows the properties of one camera passed in the intent under "extra.camera". onCreate starts
 * analytics tracking, sets the layout, keeps the camera and builds the title. onStart, which runs
 * after onCreate, fills five text views with the camera's name, serial, model, record mode and
 * status. Each of these views is set to the demi font from FontManager. With no camera extra, the
 * screen shows only the layout's defaults and the bare title.
 */
package com.sysabex.connected.camera;

import android.os.Bundle;
import android.widget.TextView;

import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.FontManager;

public class CameraPropertiesActivity extends BaseActivity {
    /**
     * Set only in onCreate; null when the intent carries no camera, which onStart checks for.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.startActivityTracking(this, "CameraProperties", "/CameraProperties");
        setContentView(R.layout.activity_camera_properties);
        // The title is the properties prefix followed by the camera name; without the extra,
        // camera stays null and the title is the prefix alone.
        String title;
        if (getIntent().hasExtra("extra.camera")) {
            // The extra must hold a Camera parcelable, because the cast fails on any other type.
            this.camera = (Camera) getIntent().getParcelableExtra("extra.camera");
            title = getString(R.string.camera_properties_act_camprotitle) + this.camera.getName();
        } else {
            title = getString(R.string.camera_properties_act_camprotitle);
        }
        setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the fields only when a camera arrived in the intent.
        if (this.camera != null) {
            // The ids must exist in activity_camera_properties, which onCreate sets before onStart
            // runs.
            TextView textView = (TextView) findViewById(R.id.text_camera_name);
            textView.setText(this.camera.getName());
            textView.setTypeface(FontManager.getInstance(this).getDemiFont());
            textView = (TextView) findViewById(R.id.text_cam_serial);
            textView.setText(this.camera.getSerial());
            textView.setTypeface(FontManager.getInstance(this).getDemiFont());
            textView = (TextView) findViewById(R.id.text_cam_model);
            textView.setText(this.camera.getModelDescription());
            textView.setTypeface(FontManager.getInstance(this).getDemiFont());
            textView = (TextView) findViewById(R.id.text_cam_record_mode);
            textView.setText(this.camera.getRecordMode());
            textView.setTypeface(FontManager.getInstance(this).getDemiFont());
            textView = (TextView) findViewById(R.id.text_status_desc);
            textView.setText(this.camera.getStatusDescription());
            textView.setTypeface(FontManager.getInstance(this).getDemiFont());
        }
    }
}
