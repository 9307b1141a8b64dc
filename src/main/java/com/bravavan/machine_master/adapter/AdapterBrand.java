/*
 * Shows brand groups. Each row has the group NAME and a nested grid in which AdapterBrandImg shows
 * the logos of that group's children. A fresh inner adapter is built on every bind, so a recycled
 * row's grid switches to the brands of the current group. Tapping a logo is handled by the inner
 * adapter.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.BrandResponse;
import com.bravavan.machine_master.view.MyGridView;

import java.util.List;

/**
 * 品牌
 * ==============================================
 */
public class AdapterBrand extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BrandResponse> list;

    public AdapterBrand(Context context, List<BrandResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BrandResponse getItem(int position) {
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
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.adapter_brand, null);
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_adapter_brand_title);
            holder.myGridView = (MyGridView) v.findViewById(R.id.mgv_adapter_brand_pics);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandResponse brand = getItem(position);
        holder.tvTitle.setText(brand.NAME);
        // A new AdapterBrandImg is created on each bind. children must be non-null, because the
        // inner adapter calls size on it.
        holder.myGridView.setAdapter(new AdapterBrandImg(context, brand.children));
        return v;
    }

    class ViewHolder {
        TextView tvTitle;
        MyGridView myGridView;
    }
}
