/*
 * Binds MsgResponse records to rows with a title, a labelled message type and a creation time,
 * reusing row views through a ViewHolder kept in the view tag.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.MsgResponse;

import java.util.List;

public class AdapterMsg extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MsgResponse> list;

    public AdapterMsg(Context context, List<MsgResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // three TextViews are looked up once and cached.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_msg, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_msg_title);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_msg_type);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_msg_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgResponse response = getItem(position);
        holder.tvTitle.setText(response.TITLE);
        // The type is shown as received after a fixed label, with no mapping; a null TYPE appears
        // as the text null.
        holder.tvType.setText("消息类型：" + response.TYPE);
        holder.tvTime.setText(response.CREATETIME);
        return convertView;
    }


    class ViewHolder {
        TextView tvTitle;
        TextView tvType;
        TextView tvTime;
    }
}
