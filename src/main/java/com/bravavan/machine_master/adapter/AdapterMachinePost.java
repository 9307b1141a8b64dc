package com.bravavan.machine_master.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 挖机岗位 on the machine description page (DescribeFragment). It is built from the context alone and
 * given no data, so the list stays empty.
 */
public class AdapterMachinePost extends ArrayAdapter<Object> {

    public AdapterMachinePost(Context context) {
        super(context, 0);
    }
}
