/*
 * Lists second-level brand entries and shades one chosen row grey, leaving the others white.
 * select stores the position, and the shading changes only when rows are bound again. Callers
 * therefore refresh the list after select. Rows are recycled through a tagged ViewHolder.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.BrandListResponse;

import java.util.List;

/**
 * 品牌适配器
 * ==============================================
 */
public class AdapterBrandSmall extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BrandListResponse.BrandList> listSmall;
    /**
     * -1 matches no position, so every row starts white.
     */
    private int selectItem = -1;

    public AdapterBrandSmall(Context context, List<BrandListResponse.BrandList> listSmall) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listSmall = listSmall;
    }

    /**
     * Only records the index, with no range check. An out-of-range value leaves every row white.
     */
    public void select(int i) {
        selectItem = i;
    }

    @Override
    public int getCount() {
        return listSmall.size();
    }

    @Override
    public BrandListResponse.BrandList getItem(int position) {
        return listSmall.get(position);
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
            v = inflater.inflate(R.layout.adapter_brand_small, null);
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_brand_small_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandListResponse.BrandList item = getItem(position);
        holder.tvName.setText(item.NAME);
        // Both colours are set explicitly, so a recycled view that was shaded before turns white
        // when it shows another row.
        if (selectItem == position)
            holder.tvName.setBackgroundColor(Color.parseColor("#EEEEEE"));
        else
            holder.tvName.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return v;
    }

    class ViewHolder {
        TextView tvName;
    }
}
