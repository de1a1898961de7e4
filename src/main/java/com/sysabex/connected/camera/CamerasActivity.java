/*
 * Shows the signed-in user's cameras and today's event count, and opens the event list or the
 * recordings search with the current cameras attached. Loading happens in reload, which clears the
 * four MyApplication flags and then starts two independent requests, one for the camera list and
 * one for the count. The screen loads on create and on each new intent, but on resume only when
 * another screen has set one of the flags to 1. The cameras field holds the shared state: each
 * successful list load replaces it, and each click passes it on.
 */
package com.sysabex.connected.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.connected.camera.api.ApiException;
import com.sysabex.connected.camera.api.SessionRequest;
import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.Analytics;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.CameraAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the user's cameras, today's event count and the way to the recording and alarm
 * search. It reloads when MyApplication's flags say that something changed.
 */
public class CamerasActivity extends BaseActivity implements View.OnClickListener {
    private ListView cameraList;
    private TextView eventCountText;
    /**
     * Starts empty and is replaced, never edited, on each successful load, so a tap before the
     * first load sends an empty list.
     */
    private ArrayList<Camera> cameras = new ArrayList<Camera>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.startActivityTracking(this, "Cameras", "/Cameras");
        setContentView(R.layout.activity_cameras);
        setTitle(R.string.cameras_act_title);
        cameraList = (ListView) findViewById(R.id.list_cameras);
        eventCountText = (TextView) findViewById(R.id.text_event_count);
        eventCountText.setOnClickListener(this);
        findViewById(R.id.btn_search_records).setOnClickListener(this);
        // The info dialog stays pending until something marks it seen.
        if (AppPreferences.getInstance(getApplicationContext()).isCamerasInfoPending()) {
            showInfoDialog(getResources().getString(R.string.cameras_act_showinfo), 10);
        }
        reload();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first created this
        // activity.
        setIntent(intent);
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, OfferCameraListActivity sets pendingRefresh to 1 before finishing, so
        // coming back here starts one reload.
        if (MyApplication.pendingRefresh == 1 || MyApplication.setupDone == 1
                || MyApplication.cameraSettingsChanged == 1 || MyApplication.pendingNotification == 1) {
            reload();
        }
    }

    private void reload() {
        // The flags are cleared before the requests start, so a later resume does not reload again
        // unless some screen sets a flag anew.
        MyApplication.pendingRefresh = 0;
        MyApplication.setupDone = 0;
        MyApplication.cameraSettingsChanged = 0;
        MyApplication.pendingNotification = 0;

        // The two requests run independently; either can finish first, and a failure of one does
        // not stop the other.
        getController().getStreamList(new SessionRequest(this, cameraList) {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                try {
                    List<Camera> list = getController().parseCameraList(responseBody);
                    // A null parse result becomes an empty list. The copy is needed because
                    // putParcelableArrayListExtra takes an ArrayList.
                    cameras = list == null ? new ArrayList<Camera>() : new ArrayList<Camera>(list);
                    cameraList.setAdapter(new CameraAdapter(CamerasActivity.this, R.layout.list_item_camera, cameras));
                } catch (Exception e) {
                    // A parse or adapter failure goes through the request's own failure path
                    // together with the body.
                    onFailure(e, responseBody);
                }
            }

            @Override
            protected void onApiError(ApiException apiEx, String content) {
                // List errors are shown to the user, but event count errors below are only logged.
                showToast(apiEx.getMessage());
            }

            @Override
            protected void onRequestError(Throwable error, String content) {
                showToast(R.string.unknown_error2);
                AppLog.logError(content, error);
            }
        });

        getController().getEventCount(new SessionRequest(this, eventCountText) {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                try {
                    eventCountText.setText(getString(R.string.cameras_act_eventcount, getController().parseEventCount(responseBody)));
                } catch (Exception e) {
                    onFailure(e, responseBody);
                }
            }

            @Override
            protected void onApiError(ApiException apiEx, String content) {
                AppLog.logException(apiEx);
            }

            @Override
            protected void onRequestError(Throwable error, String content) {
                AppLog.logError(content, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the event count text opens the recordings search.
        Intent intent = new Intent(getApplicationContext(),
                v.getId() == R.id.text_event_count ? EventListActivity.class : CameraSearchRecordsActivity.class);
        intent.putParcelableArrayListExtra("camera.list", cameras);
        startActivity(intent);
    }
}
