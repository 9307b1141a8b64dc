/*
 * Binds MyPriceResponse booking records to rows of labelled text: machine name, phone, time and a
 * status whose code getStatus turns into a display word. Rows are reused through a ViewHolder in
 * the view tag, and all four fields are rewritten on each bind.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.MyPriceResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterMyPrice extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MyPriceResponse> list;

    public AdapterMyPrice(Context context, List<MyPriceResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyPriceResponse getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_my_price, null);

            // The field named tvType holds the view with the machine id and shows the item's NAME.
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_my_price_machine);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_adapter_my_price_phone);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_my_price_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_my_price_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyPriceResponse price = getItem(position);
        holder.tvType.setText("预约机型：" + price.NAME);
        holder.tvPhone.setText("预约电话：" + price.PHONE);
        holder.tvTime.setText("预约时间：" + price.CREATETIME);
        // Only the status goes through a mapping; the other three fields are shown as received
        // after their labels.
        holder.tvStatus.setText("预约状态：" + getStatus(price.STATUS));
        return convertView;
    }
    /**
     * Maps a status code to its label by exact string match: "0", "1" and "3" each have a label,
     * while a code Utils.isEmpty reports empty, or any other code such as "2", gives an empty
     * string, leaving only the label prefix visible.
     */
    private String getStatus(String status) {
        if (Utils.isEmpty(status)) {
            return "";
        }
        if (status.equals("0")) {
            return "未看";
        }
        if (status.equals("1")) {
            return "已看";
        }
        if (status.equals("3")) {
            return "已取消";
        }
        return "";
    }

    class ViewHolder {
        TextView tvType;
        TextView tvPhone;
        TextView tvTime;
        TextView tvStatus;
    }
}
