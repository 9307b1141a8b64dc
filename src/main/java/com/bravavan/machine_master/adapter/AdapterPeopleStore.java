/*
 * Binds PeopleStoreResponse records to rows showing name, education, work experience and
 * strengths, with row views cached in a ViewHolder on the view tag and refilled on each bind.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.PeopleStoreResponse;

import java.util.List;

public class AdapterPeopleStore extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as the caller's list reference, so getCount and getItem follow that list; a null list
     * would throw NullPointerException in getCount.
     */
    private List<PeopleStoreResponse> list;

    public AdapterPeopleStore(Context context, List<PeopleStoreResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PeopleStoreResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // A null convertView means a new row is inflated and its four TextViews are looked up
            // once; recycled rows skip this and reuse the cached holder.
            convertView = inflater.inflate(R.layout.adapter_people_store, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_people_store_name);
            holder.tvEducation = (TextView) convertView.findViewById(R.id.tv_adapter_people_store_education);
            holder.tvYear = (TextView) convertView.findViewById(R.id.tv_adapter_people_store_year);
            holder.tvGift = (TextView) convertView.findViewById(R.id.tv_adapter_people_store_gift);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PeopleStoreResponse store = getItem(position);
        holder.tvName.setText(store.NAME);
        holder.tvEducation.setText(store.EDUCAT);
        // WORKTIME is printed as stored, directly followed by a fixed suffix with no separator.
        holder.tvYear.setText(store.WORKTIME+"工作经验");
        // The strengths text follows a fixed label and a full-width colon; a null GIFT shows as
        // the text null.
        holder.tvGift.setText("擅长："+store.GIFT);

        return convertView;
    }


    class ViewHolder {
        TextView tvName;
        TextView tvEducation;
        TextView tvYear;
        TextView tvGift;
    }
}
