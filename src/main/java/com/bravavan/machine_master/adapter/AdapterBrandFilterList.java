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
    public int getChildrenCount(int i) {
        // Every group must have a non-null children list. An empty list gives a group with nothing
        // under it.
        return list.get(i).children.size();
    }

    @Override
    public BrandResponse getGroup(int i) {
        return list.get(i);
    }

    @Override
    public BrandResponse.Brand getChild(int i, int i1) {
        return list.get(i).children.get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids repeat across groups: every group's first child is 0. Ids also shift when the
        // list changes, and hasStableIds reports false to match.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            // Group and child rows use different layouts but share one holder type with a single
            // name view.
            v = inflater.inflate(R.layout.adapter_filter_listg, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_filter_listg_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandResponse item = getGroup(i);
        holder.tvName.setText(item.NAME);
        return v;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_filter_listc, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_filter_listc_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandResponse.Brand item = getChild(i, i1);
        holder.tvName.setText(item.NAME);
        return v;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // All children accept clicks, so a child-click listener set on the list receives them.
        return true;
    }

    class ViewHolder {
        TextView tvName;
    }
}
