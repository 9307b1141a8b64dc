package com.bravavan.machine_master.machine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragment;

/**
 * 日常保养: daily-maintenance tab of MachineDetailsActivity. The backend serves no maintenance
 * data, so it shows the machine named in its arguments ("name") with a static note.
 */
public class DailyFragment extends BaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflate.inflate(R.layout.fragment_daily, null);
            initView(view);
        }
        return view;
    }

    private void initView(View v) {
        TextView tvName = (TextView) v.findViewById(R.id.tv_daily_name);// 机械名称
        tvName.setText(getArguments().getString("name"));
    }
}
