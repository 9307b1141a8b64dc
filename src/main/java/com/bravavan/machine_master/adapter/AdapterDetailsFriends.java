/*
 * Binds a list of FindsDetails.Relyaffairlist entries to simple rows, one row per entry, showing
 * its content text and its addtime string as given. Views are recycled through a holder kept in
 * the view tag, so each bind only sets the two texts. Positions double as item ids.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.FindsDetails;

import java.util.List;

public class AdapterDetailsFriends extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FindsDetails.Relyaffairlist> list;

    public AdapterDetailsFriends(Context context, List<FindsDetails.Relyaffairlist> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FindsDetails.Relyaffairlist getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // On first use of a row, the layout is inflated and the content and date TextViews are
        // cached; recycled rows skip straight to the text update below.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_details_friends, null);
            holder = new ViewHolder();
            holder.content = (TextView) view.findViewById(R.id.tv_ad_details_test);
            holder.date = (TextView) view.findViewById(R.id.tv_ad_details_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FindsDetails.Relyaffairlist ralist = getItem(position);
        // Both texts are set on every bind, so a recycled row never keeps a previous entry's
        // values.
        holder.content.setText(ralist.content);
        holder.date.setText(ralist.addtime);
        return view;
    }

   class ViewHolder {
        TextView content;
        TextView date;
    }
}
