/*
 * Starts the region picker. It loads the top level with TYPE 1 and no parent id, lists the JSON
 * array reply, and on a tap opens Province2Activity with that entry's id and name. Results come
 * back up the chain through onActivityResult: the district from the third screen arrives with the
 * city added by the second. This screen adds the province name and returns "province", "city" and
 * "distr" to its own caller with RESULT_OK.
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
import com.bravavan.machine_master.adapter.AdapterProviceDialog;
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

public class ProvinceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView xListView;
	/**
	 * The adapter holds this same list, so replies refill it in place and then notify the adapter.
	 */
	private List<CityResponse>list ;
	private AdapterProviceDialog adapter;
	/**
	 * Kept from the last tap; name becomes the "province" extra once the lower screens report
	 * back.
	 */
	private String province_id;
	private String name;
	private LoadDataLayout loadDataLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_province);
		initView();
		getProvince();
	}
	
	private void initView() {
		setTitles("添加城市");
		xListView = (ListView) findViewById(R.id.xlv_province);
		list = new ArrayList<CityResponse>();
		adapter = new AdapterProviceDialog(this,list);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int currentStatus) {
				getProvince();
			}
		});
	}

	/**
	 * 获取省份
	 */
	public void getProvince(){
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<>();
		map.put("TYPE", "1");
		map.put("OP", "1014");
		// Only TYPE and OP are sent at this level; the two lower screens add PARID from the entry
		// picked here.
		AsynHttpRequest.httpPost(null, this, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray json, String msg) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					int length = json.length();
					// Cleared first so a reload replaces the rows instead of duplicating them.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A single result with all three values is built only here, after both lower screens have
		// confirmed. For example, picking a province stores its name, the second screen adds the
		// city, and the third adds the district. A cancelled child leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String city = data.getStringExtra("city");
			String distr = data.getStringExtra("distr");
			Intent intent = new Intent();
			intent.putExtra("province", name);
			intent.putExtra("city", city);
			intent.putExtra("distr", distr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CityResponse reponse = (CityResponse) parent.getItemAtPosition(position);
		province_id =reponse.id;
		name =reponse.name;
		Intent intent = new Intent(this, Province2Activity.class);
		intent.putExtra("id", province_id);
		intent.putExtra("name", name);
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(intent, 0);
	}
}
