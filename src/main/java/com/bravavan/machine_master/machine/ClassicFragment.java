/*
 * Lists ClassicResponse items fetched in one unpaged request (OP 1023), reusing the fragment_brand
 * layout and its list ID. It differs from the brand list only in its adapter, its divider and the
 * request it sends. The root view is cached, so the request runs only on the first onCreateView.
 * The LoadDataLayout reload action repeats the request, and each success replaces the list.
 */
package com.bravavan.machine_master.machine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterClassic;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.ClassicResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: 经典整机
 * </p>
 */
public class ClassicFragment extends BaseFragment {
	private View view;
	private ListView listView;
	private LoadDataLayout loadDataLayout;
	private List<ClassicResponse> list;
	private AdapterClassic adapterClassic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, setup and the first request happen only while the cached root view is null.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_brand, null);
			initView(view);
			getClassicList();
		}
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_brand_list);
		list = new ArrayList<ClassicResponse>();
		adapterClassic = new AdapterClassic(activity, list);
		listView.setAdapter(adapterClassic);
		// A 0.5dp divider in the line color separates rows; Utils.dp2px converts the height to
		// pixels.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
		listView.setDividerHeight(Utils.dp2px(activity, 0.5f));
		loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int type) {
				getClassicList();
			}
		});
	}

	public void getClassicList() {
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<String, String>();
		map.put("OP", "1023");
		AsynHttpRequest.httpPost(null, activity, "https://api.service.example:6443/mechanic_api/appuser/doAction.do",
				map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray jsonArray, String desc) {

						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							// Each success replaces the rows, so reloading never duplicates them.
							list.clear();
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								ClassicResponse response = new Gson().fromJson(jsonObject.toString().trim(),
										ClassicResponse.class);
								list.add(response);
							}

							adapterClassic.notifyDataSetChanged();
						} catch (Exception e) {
							// A parse failure is only logged: the status stays SUCCESS, and rows
							// added before the failure appear only when the adapter is next
							// notified.
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String code, String desc) {
						loadDataLayout.setStatus(LoadDataLayout.ERROR);
					}

				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
						// Transport errors show NO_NETWORK and server-reported failures above show
						// ERROR; both offer a reload.
						loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
					}
				});
	}
}
