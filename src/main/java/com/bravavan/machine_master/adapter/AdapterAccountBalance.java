/*
 * Feeds a list view with balance records, one row per BalanceResponse. Each row shows the record's
 * AMOUNT twice, once inside a recharge sentence and once after a plus sign, and puts CONTENT into
 * the date view. Rows are recycled through a ViewHolder kept as the view's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.BalanceResponse;

import java.util.List;

/**
 * 账户余额
 * ==============================================
 */
public class AdapterAccountBalance extends BaseAdapter {
    /**
     * The list is held by reference, so later changes to the caller's list appear after a refresh.
     * A null list makes getCount throw.
     */
    private List<BalanceResponse> list;
    private LayoutInflater inflater;
    private Context context;

    public AdapterAccountBalance(Context context, List<BalanceResponse> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BalanceResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_account_balance, null);
            holder = new ViewHolder();
            holder.recharge = (TextView) v.findViewById(R.id.tv_voucher_recharge_money);
            holder.date = (TextView) v.findViewById(R.id.tv_voucher_date_time);
            holder.money = (TextView) v.findViewById(R.id.tv_ap_voucher_money);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        BalanceResponse item = getItem(position);
        holder.recharge.setText("充值" + item.AMOUNT + "元");
        // The date view is filled from CONTENT, not from a separate date field.
        holder.date.setText(item.CONTENT);
        holder.money.setText("+" + item.AMOUNT);
        return v;
    }

    class ViewHolder {
        TextView recharge;
        TextView date;
        TextView money;
    }
}
