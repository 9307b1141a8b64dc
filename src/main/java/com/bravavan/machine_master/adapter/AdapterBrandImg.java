/*
 * Grid-cell adapter for the brands of one group, built per row by AdapterBrand. Each brand's LOGO
 * is shown as a square in the adapter_apple_img layout. Tapping a cell opens BrandInfoActivity
 * with that brand's ID and NAME.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.machine.BrandInfoActivity;
import com.bravavan.machine_master.response.BrandResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 品牌
 * ==============================================
 */
public class AdapterBrandImg extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BrandResponse.Brand> list;
    private LinearLayout.LayoutParams layoutParams;

    public AdapterBrandImg(Context context, List<BrandResponse.Brand> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Each cell side is a quarter of the screen width less 35dp, using integer division. For
        // example, if dp2px(context, 35) returns 105 on a 1080px screen, w is 975 and each cell is
        // 243px, with the remainder of 3 dropped.
        int w = Utils.getScreenWidth(context) - Utils.dp2px(context, 35);
        layoutParams = new LinearLayout.LayoutParams(w / 4, w / 4);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BrandResponse.Brand getItem(int position) {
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
            v = inflater.inflate(R.layout.adapter_apple_img, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) v.findViewById(R.id.iv_adapter_discovery_img);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        // Declared final so the cell's click listener captures the brand for this bind.
        final BrandResponse.Brand brand = getItem(position);
        holder.ivPic.setLayoutParams(layoutParams);
        Utils.showImage(context, brand.LOGO, R.drawable.no_banner, holder.ivPic);
        // The listener sits on the whole cell and is replaced on each bind, so a recycled cell
        // opens the brand it shows now.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, BrandInfoActivity.class).putExtra("id", brand.ID).putExtra("name", brand.NAME));
            }
        });
        return v;
    }

    class ViewHolder {
        ImageView ivPic;
    }
}
