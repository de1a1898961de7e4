/*
 * Shows the "extra.values" strings as a full-screen list and returns the tapped position under
 * "extra.selected.index".
 */
package com.sysabex.connected.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists the strings of "extra.values"; a tap returns RESULT_OK with the index under
 * "extra.selected.index", backing out returns RESULT_CANCELED.
 */
public class SingleSelectionDialogActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new TypefaceStringAdapter<String>(this, R.layout.spinner_item_black,
                getIntent().getStringArrayListExtra("extra.values")));
        list.setOnItemClickListener(this);
        setContentView(list);
        // The result is set to canceled up front, so leaving by back without tapping reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches the index in the "extra.values" list the caller passed in.
        setResult(RESULT_OK, new Intent().putExtra("extra.selected.index", position));
        finish();
    }
}
