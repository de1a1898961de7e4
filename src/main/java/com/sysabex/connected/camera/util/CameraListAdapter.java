package com.sysabex.connected.camera.util;

import android.content.Context;

import com.sysabex.connected.camera.model.LabeledRecording;

import java.util.Collection;
import java.util.List;

/**
 * This adapter is used for the records list: it shows recordings as EventAdapter shows events,
 * download included.
 */
public class CameraListAdapter extends EventAdapter<LabeledRecording> {

	public CameraListAdapter(Context context, int layoutResId, List<LabeledRecording> records) {
		super(context, layoutResId, records);
	}

	/**
	 * The items added are LabeledRecording entries, passed on unchanged to addEvents.
	 */
	public void addAllCameras(Collection<? extends LabeledRecording> records) {
		addEvents(records);
	}
}
