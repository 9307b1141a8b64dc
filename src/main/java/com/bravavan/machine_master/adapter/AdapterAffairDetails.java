/*
 * Lists the child entries of a business-detail response and shows only each child's title. The row
 * layout also has a number view, which is hidden when the row is inflated. Recycling uses a tagged
 * ViewHolder.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.AffairDetailsResponse;

import java.util.List;

/**
 * 业务详情
 * ==============================================
 */
public class AdapterAffairDetails extends BaseAdapter {
    private List<AffairDetailsResponse.Child> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is stored by reference; a null list makes getCount throw.
     */
    public AdapterAffairDetails(Context context, List<AffairDetailsResponse.Child> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AffairDetailsResponse.Child getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_affair_details, null);
            holder = new ViewHolder();
            holder.folder = (TextView) v.findViewById(R.id.tv_ad_home_folder);
            holder.number = (TextView) v.findViewById(R.id.tv_ad_home_number);
            // The number view is hidden only at inflation. Nothing makes it visible again, so
            // recycled rows keep it hidden.
            holder.number.setVisibility(View.GONE);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        AffairDetailsResponse.Child item = getItem(position);
        // title is the only field of the child that is shown.
        holder.folder.setText(item.title);
        return v;
    }

    class ViewHolder {
        TextView folder;
        TextView number;
    }
}
