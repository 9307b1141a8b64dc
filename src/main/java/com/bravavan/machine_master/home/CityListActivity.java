/*
 * Lets the user pick a region pair and hands it back to the calling activity as the "p" and "c"
 * extras of a RESULT_OK intent. The caller's current pair arrives through the same extra names and
 * is shown in a header row that can return it unchanged. getCityList posts one request and fills
 * an ExpandableListView whose group names supply p and whose child names, from childList, supply
 * c. Both return paths call finish right after setResult.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterCityList;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.CityListResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private LoadDataLayout loadDataLayout;
    private ExpandableListView listView;
    private List<CityListResponse> list;
    private AdapterCityList adapterCityList;
    /**
     * Filled from the incoming intent in initView; either may be null when the caller sends no
     * such extra.
     */
    public String p = "", c = "";
    public TextView tvCur;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_city_list);
        initView();
        getCityList();
    }

    private void initView() {
        setTitles("地区");
        tvCur = (TextView) findViewById(R.id.tv_city_list_cur);
        p = getIntent().getStringExtra("p");
        c = getIntent().getStringExtra("c");
        // The header text is set only when both values are present. When they are equal only c is
        // shown, so p "A" with c "A" gives "A", while p "A" with c "B" gives "AB".
        if (!Utils.isEmpty(p) && !Utils.isEmpty(c)) {
            if (p.equals(c)) {
                tvCur.setText(c);
            } else {
                tvCur.setText(p + c);
            }
        }
        listView = (ExpandableListView) findViewById(R.id.elv_city_list);
        list = new ArrayList<>();
        adapterCityList = new AdapterCityList(this, list);
        listView.setAdapter(adapterCityList);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        listView.setDividerHeight(Utils.dp2px(this, 0.5f));
        listView.setOnChildClickListener(this);
        // The header row uses this activity's own onClick below, which sends back the incoming
        // pair.
        findViewById(R.id.layout_city_list_cur).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getCityList();
            }
        });
    }

    public void getCityList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1065");
        AsynHttpRequest.httpPost(null, CityListActivity.this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // list is cleared and refilled in place because the adapter was built on this
                    // object in initView.
                    list.clear();
                    int length = result.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = result.getJSONObject(i);
                        CityListResponse response = new Gson().fromJson(obj.toString().trim(), CityListResponse.class);
                        list.add(response);
                    }
                    adapterCityList.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The adapter is notified even on failure, since the list may already be
                    // cleared or partly filled, and then ERROR is shown.
                    adapterCityList.notifyDataSetChanged();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String error, String msg) {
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
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // These locals shadow the fields p and c, so picking a child leaves the header pair
        // unchanged.
        String p = list.get(groupPosition).name;
        String c = list.get(groupPosition).childList.get(childPosition).name;
        Intent intent = new Intent();
        intent.putExtra("p", p);
        intent.putExtra("c", c);
        setResult(RESULT_OK, intent);
        finish();
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first for every view.
        super.onClick(v);
        if (v.getId() == R.id.layout_city_list_cur) {
            // Without both incoming values there is nothing to send back, so the tap does nothing
            // and the activity stays open.
            if (Utils.isEmpty(p) || Utils.isEmpty(c)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("p", p);
            intent.putExtra("c", c);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
