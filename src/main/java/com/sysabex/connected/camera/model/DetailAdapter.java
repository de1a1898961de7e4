/*
 * Feeds a list of DetailItem title and description pairs into an Android list view, one row per
 * item. getView either inflates the device_detail_item layout and caches its two TextViews in a
 * ViewHolder stored as the row's tag, or reuses a row the framework hands back and reads the
 * holder from its tag. The list is not copied, so each call reads it as it is at that moment.
 */
package com.sysabex.connected.camera.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysabex.connected.camera.R;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
    private Context context;
    private List<DetailItem> items;
    private LayoutInflater inflater;

    public DetailAdapter(Context context, List<DetailItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the item, if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailAdapter.ViewHolder holder = new DetailAdapter.ViewHolder();

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null) {
            // Inflated with a null parent, so the row layout's root layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.device_detail_item, null);

            holder.headerView = (TextView) convertView
                    .findViewById(R.id.packageheader);
            holder.detailView = (TextView) convertView
                    .findViewById(R.id.packagedetail);
            convertView.setTag(holder);
        } else {
            holder = (DetailAdapter.ViewHolder) convertView.getTag();
        }


        final DetailItem item =  items.get(position);
        holder.headerView.setText(item.getTitle());
        holder.detailView.setText(item.getDescription());

        return convertView;
    }

    public static class ViewHolder {
        public TextView headerView;
        public TextView detailView;
    }
}
