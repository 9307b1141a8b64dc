/*
 * An expandable list of brand groups, with each group's brands as its children. Group counts come
 * from the list, and child counts come from each group's children list. Group rows and child rows
 * inflate different layouts but share one ViewHolder class that holds a single name view. Ids are
 * positions and are declared unstable, and every child can be selected.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.BrandResponse;

import java.util.List;

/**
 * 品牌列表筛选
 * ==============================================
 */
public class AdapterBrandFilterList extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BrandResponse> list;

    public AdapterBrandFilterList(Context context, List<BrandResponse> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // children must be non-null for every group, or asking for this count throws.
        return list.get(groupPosition).children.size();
    }

    @Override
    public BrandResponse getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public BrandResponse.Brand getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index inside its group, so the same id repeats across groups.
        // hasStableIds returning false tells the list not to rely on these ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            // Group rows use the adapter_filter_listg layout. The holder stores that layout's name
            // view, while child rows store the name view from adapter_filter_listc.
            v = inflater.inflate(R.layout.adapter_filter_listg, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_filter_listg_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandResponse item = getGroup(groupPosition);
        holder.tvName.setText(item.NAME);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_filter_listc, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_filter_listc_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandResponse.Brand item = getChild(groupPosition, childPosition);
        // Children show their own NAME, separate from the group NAME shown in getGroupView.
        holder.tvName.setText(item.NAME);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on every brand child.
        return true;
    }

    class ViewHolder {
        TextView tvName;
    }
}
