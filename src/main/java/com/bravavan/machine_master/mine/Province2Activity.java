/*
 * Shows the second level of a three-step region picker. It posts TYPE 2 with the id from the "id"
 * extra as PARID and lists the JSON array reply. On a tap it opens Province3Activity with the
 * chosen entry's id and name. When that screen returns RESULT_OK for request 0, the district it
 * sends back is paired with the stored city name and both go up to the caller before this screen
 * closes. The LoadDataLayout shows loading, error or no-network states, and its reload action
 * repeats the same request.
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
import com.bravavan.machine_master.adapter.AdapterProvice2;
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

public class Province2Activity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView xListView;
	/**
	 * The same instance is handed to the adapter, so the callback refills it in place and then
	 * notifies the adapter; replacing the list object would leave the adapter on the old one.
	 */
	private List<CityResponse>list;
	private AdapterProvice2 adapter;
	/**
	 * Set on each tap so onActivityResult can report the city name, because the next screen
	 * returns only the district.
	 */
	private String city_id;
	private String city_name;
	private LoadDataLayout loadDataLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_province);
		initView();
		getCity();
	}

	private void initView() {
		setTitles(getIntent().getStringExtra("name"));
		xListView = (ListView) findViewById(R.id.xlv_province);
		list = new ArrayList<>();
		adapter = new AdapterProvice2(this,list);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int currentStatus) {
				getCity();
			}
		});
	}

	public void getCity(){
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", "2");
		map.put("OP", "1014");
		map.put("PARID", getIntent().getStringExtra("id"));
		AsynHttpRequest.httpPost(null, this, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray json, String msg) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					int length = json.length();
					// Cleared before refilling so a reload replaces rows rather than appending
					// them; an empty array leaves an empty list.
					list.clear();
					for (int i = 0; i < length; i++) {
						JSONObject j = json.getJSONObject(i);
						// Each element is turned back into text and mapped onto CityResponse by
						// Gson, one object per element.
						CityResponse response = new Gson().fromJson(j.toString().trim(),CityResponse.class);
						list.add(response);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the request-0 child ends this screen. If the child closes
		// without setting a result, resultCode is not RESULT_OK, and this screen stays open for
		// another choice.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String distr = data.getStringExtra("distr");
			Intent intent = new Intent();
			intent.putExtra("city", city_name);
			intent.putExtra("distr", distr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityResponse reponse = (CityResponse) parent.getItemAtPosition(position);
		city_id =reponse.id;
		city_name =reponse.name;
		Intent intent = new Intent(this, Province3Activity.class);
		intent.putExtra("id", city_id);
		intent.putExtra("name", city_name);
		startActivityForResult(intent, 0);
	}
}
