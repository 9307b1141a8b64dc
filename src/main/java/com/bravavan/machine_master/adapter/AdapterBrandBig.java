/*
 * Lists top-level brand entries and highlights one chosen row. select only stores the chosen
 * position, and the colour changes when getView runs again. Callers therefore need to refresh the
 * list after calling select for the highlight to move.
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
public class AdapterBrandBig extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BrandListResponse> listBig;
    /**
     * -1 matches no position, so no row is highlighted until select is called.
     */
    private int selectItem = -1;

    public AdapterBrandBig(Context context, List<BrandListResponse> listBig) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listBig = listBig;
    }

    /**
     * There is no range check. A value outside 0..getCount()-1 simply highlights no row.
     */
    public void select(int i) {
        selectItem = i;
    }

    @Override
    public int getCount() {
        return listBig.size();
    }

    @Override
    public BrandListResponse getItem(int position) {
        return listBig.get(position);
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
            v = inflater.inflate(R.layout.adapter_brand_big, null);
            holder.tvName = (TextView) v.findViewById(R.id.tv_adapter_brand_big_name);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BrandListResponse item = getItem(position);
        holder.tvName.setText(item.NAME);
        // Both branches set a colour, so a recycled view that was highlighted before loses the
        // highlight when bound to another row.
        if (selectItem == position)
            holder.tvName.setBackgroundColor(Color.parseColor("#FFA101"));
        else
            holder.tvName.setBackgroundColor(Color.parseColor("#FAB72A"));
        return v;
    }

    class ViewHolder {
        TextView tvName;
    }
}
