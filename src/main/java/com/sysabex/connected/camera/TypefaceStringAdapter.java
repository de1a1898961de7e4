/*
 * Wraps ArrayAdapter for string items, taken from an array or a list, so that a spinner's closed
 * view uses the demi font and its drop-down rows use the regular font. Both overrides let
 * ArrayAdapter inflate or reuse the view first and then only change its typeface.
 * DropDownStyledAdapter builds its extra row styling on top of this.
 */
package com.sysabex.connected.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysabex.connected.camera.util.FontManager;

import java.util.ArrayList;

public class TypefaceStringAdapter<T> extends ArrayAdapter<String> {

	/**
	 * Kept for the FontManager lookup, which runs again on every getView and getDropDownView call.
	 */
	protected final Context context;

	public TypefaceStringAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	public TypefaceStringAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		// The item layout must be a bare TextView for this cast to succeed.
		TextView tv = (TextView) v;
		tv.setTypeface(FontManager.getInstance(context).getDemiFont());
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View v = super.getDropDownView(position, convertView, parent);
		TextView tv = (TextView) v;
		tv.setTypeface(FontManager.getInstance(context).getRegularFont());
		return v;
	}
}
