/*
 * Shows the same search-style list as HomeHotFragment. On first creation it inflates
 * fragment_home_search, keeps the view, and binds its XListView to a new AdapterSearch. Nothing is
 * fetched here, so the list holds only what AdapterSearch supplies.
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
public class HomeNewFragment extends BaseFragment{
	private View view;
	private XListView xListView;
	private AdapterSearch adapterSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Because the kept view is reused, the list and adapter are set up only once per fragment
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
