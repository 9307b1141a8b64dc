package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 搜索结果 (HomeHotFragment, HomeNewFragment). The fragments build it from the context alone and
 * give it no data, so the list stays empty.
 */
public class AdapterSearch extends BaseAdapter {

    public AdapterSearch(Context context) {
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
