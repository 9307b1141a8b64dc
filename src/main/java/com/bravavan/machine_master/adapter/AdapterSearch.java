package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 搜索结果 (HomeHotFragment, HomeNewFragment). The fragments build it from the context alone and
 * give it no data, so the list stays empty.
 */
public class AdapterSearch extends ArrayAdapter<Object> {

    public AdapterSearch(Context context) {
        super(context, 0);
    }
}
