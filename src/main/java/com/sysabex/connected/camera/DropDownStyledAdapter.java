/*
 * Adapts a list of strings for a spinner whose drop-down rows are first produced and given a font
 * by TypefaceStringAdapter, then restyled here. The row at the final position gets a blue button
 * background and white text, and every other row gets no background, the regular font and black
 * text.
 */
package com.sysabex.connected.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysabex.connected.camera.util.FontManager;

import java.util.ArrayList;

public class DropDownStyledAdapter<T> extends TypefaceStringAdapter<String> {

	public DropDownStyledAdapter(Context context, int textViewResourceId, ArrayList list) {
		super(context, textViewResourceId, list);
	}

	// The last drop-down item is styled as a button
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		if (position == getCount() - 1) {
			tv.setBackgroundResource(R.drawable.btn_blue_bg_selector);
			tv.setTextColor(Color.WHITE);
		} else {
			// Rows are recycled through convertView, so a reused view that was last shown as the
			// button row must have its background and colours cleared here, or it would keep the
			// button look.
			tv.setBackgroundDrawable(null);
			tv.setTypeface(FontManager.getInstance(context).getRegularFont());
			tv.setTextColor(Color.BLACK);
		}
		return tv;
	}
}
