/*
 * Shows the last level of the region picker. It posts TYPE 3 with the parent id from the "id"
 * extra and lists the JSON array reply. It returns the tapped entry's name as the "distr" extra
 * with RESULT_OK. The list, adapter and LoadDataLayout states work as on the earlier levels, and
 * reload repeats the request.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterProvice3;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.CityResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Province3Activity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView xListView;
	/**
	 * The adapter reads this same instance, so each successful reply clears and refills it in
	 * place before notifying the adapter.
	 */
	private List<CityResponse>list;
	private AdapterProvice3 adapter;
	private LoadDataLayout loadDataLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_province);
		initView();
		getArea();
	}

	private void initView() {
		setTitles(getIntent().getStringExtra("name"));
		xListView = (ListView) findViewById(R.id.xlv_province);
		list = new ArrayList<>();
		adapter = new AdapterProvice3(this,list);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int currentStatus) {
				getArea();
			}
		});
	}

	/**
	 * 获取地区
	 */
	public void getArea(){
		// Reached from onCreate and from the reload listener; both paths reset the status to
		// loading first.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", "3");
		map.put("OP", "1014");
		map.put("PARID", getIntent().getStringExtra("id"));
		AsynHttpRequest.httpPost(null, this, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray json, String msg) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					int length = json.length();
					// Cleared first so a repeated request replaces the rows; an empty reply gives
					// an empty list.
					list.clear();
					for (int i = 0; i < length; i++) {
						JSONObject j = json.getJSONObject(i);
						CityResponse reponse = new Gson().fromJson(j.toString().trim(),CityResponse.class);
						list.add(reponse);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(String result_code, String result_msg) {
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast relies on the adapter returning the CityResponse objects held in list.
		CityResponse reponse = (CityResponse) parent.getItemAtPosition(position);
		Intent i = new Intent();
		// Only the name goes back, because Province2Activity already holds the city name and adds
		// it to its own result.
		i.putExtra("distr", reponse.name);
		// The result must be set before finish so the caller receives RESULT_OK for request code 0
		// in onActivityResult.
		setResult(RESULT_OK,i);
		finish();
	}
}
