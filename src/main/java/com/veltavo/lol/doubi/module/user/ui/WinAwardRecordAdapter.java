/*
 * Binds each WinAwardRecordModel, from a list it shares with WinAwardRecordActivity, to a row
 * showing its title, formatted time and content. Rows are recycled through convertView, and a
 * ViewHolder is stored as the view's tag so the three TextViews are looked up only when a row is
 * first inflated.
 */
package com.veltavo.lol.doubi.module.user.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.module.user.bean.WinAwardRecordModel;

import java.util.List;

public class WinAwardRecordAdapter extends BaseAdapter implements OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<WinAwardRecordModel> records;

    public WinAwardRecordAdapter(Context context,
                                 List<WinAwardRecordModel> records) {
        super();
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Reads the shared list on every call, so records the activity adds appear after
        // notifyDataSetChanged.
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * Holds only the holder of the row bound most recently; getView reassigns it on each call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated with the parent for layout params but not attached, since the list
        // attaches them itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.win_award_record_item,
                    parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            holder.timelineView = (TextView) convertView
                    .findViewById(R.id.timelineTextView);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.contentTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind overwrites all three texts, so a recycled row keeps nothing from its earlier
        // record.
        WinAwardRecordModel record = records.get(position);
        holder.titleView.setText(record.getTitle());
        holder.timelineView.setText(record.getTimelineString());
        holder.contentView.setText(record.getContent());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            default:
                break;
        }

    }

    static class ViewHolder {
        TextView titleView;
        TextView timelineView;
        TextView contentView;
    }
}
