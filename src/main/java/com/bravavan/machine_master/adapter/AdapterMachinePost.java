package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 挖机岗位 on the machine description page (DescribeFragment). It is built from the context alone and
 * given no data, so the list stays empty.
 */
public class AdapterMachinePost extends BaseAdapter {

    public AdapterMachinePost(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
