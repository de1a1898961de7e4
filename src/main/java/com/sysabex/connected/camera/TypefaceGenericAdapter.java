/*
 * Wraps ArrayAdapter for any item type so that a spinner's closed view uses the demi font and its
 * drop-down rows use the regular font. Each call fetches the font from the FontManager singleton
 * for the stored context.
 */
package com.sysabex.connected.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysabex.connected.camera.util.FontManager;

import java.util.ArrayList;

public class TypefaceGenericAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Kept because FontManager needs a context on every view request.
	 */
	protected final Context context;

	public TypefaceGenericAdapter(final android.content.Context context, final int spinnerItemId,
			final ArrayList<T> list) {
		super(context, spinnerItemId, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		// The cast requires the item layout resource to be a plain TextView; any other root view
		// would throw ClassCastException here.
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
