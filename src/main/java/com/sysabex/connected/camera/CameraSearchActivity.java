/*
 * Abstract base for the camera search screens. onCreate reads the camera list, wires the views and
 * sets the default range to start one day before now and end at now. Tapping a date's icon, text
 * or label opens a picker for that date. The search view checks the order of the two dates and
 * calls the subclass's search with the selected camera's serial, or null for all cameras. The
 * spinner's entry 0 is "all cameras", and entry n maps to cameras[n-1]. The records and alarms
 * buttons switch to the other subclass, hand over the same list and finish this screen.
 */
package com.sysabex.connected.camera;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.AppLog;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class CameraSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Spinner positions are offset by one from this list, because position 0 is the all-cameras
     * entry.
     */
    private ArrayList<Camera> cameras;
    protected Spinner cameraSpinner;
    private TextView endDateLabel;
    protected TextView endDateText;
    private ImageView endDateButton;
    /**
     * Null means all cameras, and search then receives a null serial.
     */
    private Camera selectedCamera;
    private Calendar endDate;
    protected ListView resultList;
    private TextView searchText;
    private Button searchRecordsButton;
    private Button searchAlarmsButton;
    private Calendar startDate;
    private TextView startDateLabel;
    protected TextView startDateText;
    private ImageView startDateButton;

    /**
     * Builds spinner labels one longer than the list, with slot 0 for all cameras. For example,
     * two cameras give [all, name0, name1]. Must run after onCreate, since cameraSpinner is
     * assigned there, and it replaces the list that onItemSelected indexes.
     */
    protected void setCameras(ArrayList<Camera> cameras) {
        this.cameras = cameras;
        String[] cameraArray = new String[(cameras.size() + 1)];
        cameraArray[0] = getResources().getString(R.string.camera_search_act_allcams);
        for (int i = 0; i < cameras.size(); i++) {
            cameraArray[i + 1] = cameras.get(i).getName();
        }
        this.cameraSpinner.setAdapter(new TypefaceStringAdapter<>(getApplicationContext(), R.layout.spinner_item_black, cameraArray));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the extra is absent; setCameras can replace it later.
        this.cameras = getIntent().getParcelableArrayListExtra("camera.list");
        setContentView(R.layout.activity_camera_records_new);
        this.searchRecordsButton = (Button) findViewById(R.id.searchrecords);
        this.searchAlarmsButton = (Button) findViewById(R.id.searchalarms);
        this.searchRecordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when this screen already is the records screen. Otherwise it starts
                // that screen with the same camera list and finishes this one.
                if (!(CameraSearchActivity.this instanceof CameraSearchRecordsActivity)) {
                    Intent intent = new Intent(CameraSearchActivity.this.getApplicationContext(), CameraSearchRecordsActivity.class);
                    intent.putParcelableArrayListExtra("camera.list", CameraSearchActivity.this.cameras);
                    CameraSearchActivity.this.startActivity(intent);
                    CameraSearchActivity.this.finish();
                }
            }
        });
        this.searchAlarmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as above, targeting the alarms screen.
                if (!(CameraSearchActivity.this instanceof CameraSearchAlarmsActivity)) {
                    Intent intent = new Intent(CameraSearchActivity.this.getApplicationContext(), CameraSearchAlarmsActivity.class);
                    intent.putParcelableArrayListExtra("camera.list", CameraSearchActivity.this.cameras);
                    CameraSearchActivity.this.startActivity(intent);
                    CameraSearchActivity.this.finish();
                }
            }
        });
        this.cameraSpinner = (Spinner) findViewById(R.id.spinner_camera_selection);
        this.startDateText = (TextView) findViewById(R.id.txt_start_date);
        this.endDateText = (TextView) findViewById(R.id.txt_end_date);
        this.startDateButton = (ImageView) findViewById(R.id.btn_start_date);
        this.endDateButton = (ImageView) findViewById(R.id.btn_end_date);
        this.resultList = (ListView) findViewById(R.id.list_search_result);
        // The icon, text and label of each date share this listener, and onClick tells them apart
        // by view id.
        this.startDateButton.setOnClickListener(this);
        this.endDateButton.setOnClickListener(this);
        this.searchText = (TextView) findViewById(R.id.btn_search);
        this.startDateLabel = (TextView) findViewById(R.id.lbl_start_date);
        this.startDateLabel.setOnClickListener(this);
        this.endDateLabel = (TextView) findViewById(R.id.lbl_end_date);
        this.endDateLabel.setOnClickListener(this);
        this.searchText.setOnClickListener(this);
        this.cameraSpinner.setOnItemSelectedListener(this);
        this.startDateText.setOnClickListener(this);
        this.endDateText.setOnClickListener(this);
        // Field 5 is Calendar.DAY_OF_MONTH, so the start is exactly one day before now with the
        // time of day kept.
        this.startDate = Calendar.getInstance();
        this.startDate.add(5, -1);
        this.endDate = Calendar.getInstance();
        this.startDateText.setText(android.text.format.DateFormat.getMediumDateFormat(getApplicationContext()).format(this.startDate.getTime()));
        this.endDateText.setText(android.text.format.DateFormat.getMediumDateFormat(getApplicationContext()).format(this.endDate.getTime()));
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onClick(final View v) {
        // Dispatches by view id: the first two branches open the start and end pickers, and the
        // third runs a search.
        if (v.getId() == this.startDateButton.getId() || v.getId() == this.startDateText.getId() || v.getId() == this.startDateLabel.getId()) {
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    AppLog.logInfo("Date setted as " + year + "-" + monthOfYear + "-" + dayOfMonth);
                    // DatePicker months are zero-based like Calendar's, so they pass straight
                    // through, and the log shows March as 2. set keeps the existing time of day.
                    CameraSearchActivity.this.startDate.set(year, monthOfYear, dayOfMonth);
                    CameraSearchActivity.this.startDateText.setText(DateFormat.getMediumDateFormat(CameraSearchActivity.this.getApplicationContext()).format(CameraSearchActivity.this.startDate.getTime()));
                }
            }, this.startDate.get(1), this.startDate.get(2), this.startDate.get(5));
            dialog.setCancelable(false);
            // setMaxDate only exists from API 11. It caps the start at the chosen end date, so the
            // start can't be picked after it here.
            if (Build.VERSION.SDK_INT >= 11) {
                dialog.getDatePicker().setMaxDate(this.endDate.getTimeInMillis());
            }
            dialog.setTitle(R.string.camera_search_act_startdate);
            dialog.show();
        } else if (v.getId() == this.endDateButton.getId() || v.getId() == this.endDateText.getId() || v.getId() == this.endDateLabel.getId()) {
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    AppLog.logInfo("Date setted as " + year + "-" + monthOfYear + "-" + dayOfMonth);
                    CameraSearchActivity.this.endDate.set(year, monthOfYear, dayOfMonth);
                    CameraSearchActivity.this.endDateText.setText(DateFormat.getMediumDateFormat(CameraSearchActivity.this.getApplicationContext()).format(CameraSearchActivity.this.endDate.getTime()));
                }
            }, this.endDate.get(1), this.endDate.get(2), this.endDate.get(5));
            dialog.setCancelable(false);
            if (Build.VERSION.SDK_INT >= 11) {
                // An end date can't be picked after today.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
            dialog.setTitle(R.string.camera_search_act_enddate);
            dialog.show();
        } else if (v.getId() == this.searchText.getId()) {
            // Compares full instants, time of day included. Moving the end before the start in its
            // own picker is caught here, and a toast is shown instead of a search.
            if (this.endDate.before(this.startDate)) {
                showToast(R.string.camera_search_act_datecaution);
            } else {
                // Passes the start and end Calendars themselves, so the subclass sees the same
                // objects the pickers go on changing.
                search(this.startDate, this.endDate, this.selectedCamera == null ? null : this.selectedCamera.getSerial());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        AppLog.logInfo("Nothing selected");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AppLog.logInfo("Selected position is " + position);
        // Position 0 is the all-cameras label that setCameras puts in slot 0.
        if (position == 0) {
            this.selectedCamera = null;
        } else {
            // Shifted by one to skip that label: position 2 selects cameras.get(1).
            this.selectedCamera = (Camera) this.cameras.get(position - 1);
        }
    }

    /**
     * Returns the result list view assigned in onCreate; this is null before onCreate runs.
     */
    protected ListView disablePermanentMenuKey() {
        return this.resultList;
    }

    /**
     * Subclasses run the query with the start date, the end date and a camera serial, or null for
     * all cameras.
     */
    public abstract void search(Calendar calendar, Calendar calendar2, String str);
}
