/*
 * Binds a list of MachineStoreResponse records to list rows, each showing an image, a name, an age
 * label and up to two parameter lines. getView reuses a row's ViewHolder through the view tag,
 * then rebuilds the parameter lines from scratch on every bind. The adapter keeps the caller's
 * list reference, so that list's contents decide getCount and getItem.
 */
package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.MachineStoreResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

public class AdapterMachineStore extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MachineStoreResponse> list;
    /**
     * One LayoutParams instance, with a top margin converted by Utils.dp2px from 5, is shared by
     * every parameter TextView this adapter creates.
     */
    private LinearLayout.LayoutParams layoutParams;

    public AdapterMachineStore(Context context, List<MachineStoreResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.dp2px(context, 5);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MachineStoreResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list is reordered or earlier
        // items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflating with a null parent means the row root's own layout width and height
            // attributes are not applied as LayoutParams.
            convertView = inflater.inflate(R.layout.adapter_machine_store, null);

            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_machine_store_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_machine_store_name);
            holder.tvYear = (TextView) convertView.findViewById(R.id.tv_adapter_machine_store_year);
            holder.layoutParam = (LinearLayout) convertView.findViewById(R.id.layout_adapter_machine_store_param);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MachineStoreResponse response = getItem(position);
        Utils.showImage(context, response.IMG, R.drawable.no_banner, holder.ivHead);
        holder.tvName.setText(response.NAME);
        holder.tvYear.setText("机械年限：" + response.MACHINEOLD);

        // show at most two parameters
        int max = response.params.size();
        // For an item with five params, max becomes 2 and only params 0 and 1 are shown; an empty
        // params list adds no lines.
        if (max > 2) {
            max = 2;
        }

        // A recycled row still holds the previous item's parameter lines, so they are cleared
        // before new ones are added.
        holder.layoutParam.removeAllViews();
        for (int i = 0; i < max; i++) {
            TextView view = new TextView(context);
            view.setTextColor(Color.parseColor("#666666"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Each line is NAME, a full-width colon, PARAMVALUE and UNITS with no space before the
            // units; a null field shows as the text null.
            view.setText(response.params.get(i).NAME + "：" + response.params.get(i).PARAMVALUE + response.params.get(i).UNITS);
            view.setLayoutParams(layoutParams);
            holder.layoutParam.addView(view);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvYear;
        LinearLayout layoutParam;
    }
}
