/*
 * Binds MachineAddResponse records to market rows showing an image, a name, a stock count, a price
 * and a struck-through second price. Row views are looked up once per new row, cached in a
 * ViewHolder stored as the view tag, and refilled from the item at each bind.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.MachineAddResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterMarket extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MachineAddResponse> listMachine;

    public AdapterMarket(Context context, List<MachineAddResponse> listMachine) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listMachine = listMachine;
    }

    @Override
    public int getCount() {
        return listMachine.size();
    }

    @Override
    public MachineAddResponse getItem(int position) {
        return listMachine.get(position);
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
            // Rows are reused by the list, so every field below must be set on each bind or the
            // previous item's value would remain visible.
            convertView = inflater.inflate(R.layout.adapter_market, null);

            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_market_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_market_name);
            holder.tvStock = (TextView) convertView.findViewById(R.id.tv_adapter_market_stock);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_market_price);
            holder.tvOld = (TextView) convertView.findViewById(R.id.tv_adapter_market_old);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MachineAddResponse machine = getItem(position);

        Utils.showImage(context, machine.IMG, R.drawable.no_banner, holder.ivHead);
        holder.tvName.setText(machine.NAME);
        holder.tvStock.setText("库存：" + machine.ONSALE);
        // Both the price and the original-price label are built from the same PRICE field.
        holder.tvPrice.setText("￥" + machine.PRICE);
        holder.tvOld.setText("原价：￥" + machine.PRICE);
        // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing, so
        // any other paint flags on this TextView are dropped; repeating it on each bind gives the
        // same result.
        holder.tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        return convertView;
    }


    class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvStock;
        TextView tvPrice;
        TextView tvOld;
    }
}
