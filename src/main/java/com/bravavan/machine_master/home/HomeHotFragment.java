/*
 * Shows a search-style list. On first creation it inflates fragment_home_search, keeps the view
 * for reuse, and binds its XListView to a new AdapterSearch. No data is requested here, so the
 * list shows only what AdapterSearch supplies on its own.
 */
package com.bravavan.machine_master.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterSearch;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.view.XListView;

@SuppressLint("InflateParams")
public class HomeHotFragment extends BaseFragment{
	/**
	 * 外部布局
	 */
	private View view;

	/**
	 * 标题栏下拉列表
	 */
	private XListView xListView;

	private AdapterSearch adapterSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because the kept view is reused, initView and the adapter are set up once per fragment
		// instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_search, null);
			initView(view);
		}
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.xlv_home_search);
		adapterSearch = new AdapterSearch(activity);
		xListView.setAdapter(adapterSearch);
	}

}
