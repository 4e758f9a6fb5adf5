/*
 * Turns a list of label strings into rows built from the sign_item layout for a ListView. Each new
 * row stores a ViewHolder in its tag, so recycled rows skip the findViewById lookups. Only the row
 * at position 0 shows the divider image.
 */
package com.veltavo.lol.doubi.module.homepage.label;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;

import java.util.List;

public class LabelAdapter extends BaseAdapter {

    private List<String> items;
    private Activity activity;
    private LayoutInflater inflater;

    public LabelAdapter(Activity a, List<String> items) {
        super();
        this.activity = a;
        // The caller's list is kept as the same instance, not copied, so changes the caller makes
        // appear after notifyDataSetChanged.
        this.items = items;
        this.inflater = LayoutInflater.from(a);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null, so click handlers must index the backing list themselves,
        // as LabelFragment does with its own result list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This single holder field is overwritten on every getView call and is only meaningful during
     * that call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sign_item, parent, false);
            holder = new ViewHolder();
            holder.divider = (ImageView) convertView.findViewById(R.id.space);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider is set explicitly in both branches because a recycled row may come from
        // position 0; without the GONE branch, that divider would reappear on later rows.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        String label = items.get(position);
        // A null label leaves whatever text the recycled row already showed.
        if (label != null)
            holder.label.setText(label);
        return convertView;
    }

    static class ViewHolder {
        ImageView divider;
        TextView label;
    }

}
