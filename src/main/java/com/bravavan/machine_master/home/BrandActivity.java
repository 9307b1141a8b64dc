/*
 * Loads the product type list with one POST and shows it in a plain ListView behind a
 * LoadDataLayout. initView wires the adapter to a list that getClassicList later clears and
 * refills in place, and the layout's reload listener calls getClassicList again. On success a
 * synthetic entry is put ahead of the server's entries. A request failure or network error only
 * switches the layout to ERROR or NO_NETWORK and leaves the list as it was.
 */
package com.bravavan.machine_master.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterClassicEr;
import com.bravavan.machine_master.base.BaseActivity;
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

public class BrandActivity extends BaseActivity {

    private ListView listView;
    private LoadDataLayout loadDataLayout;
    private List<ClassicResponse> list;
    private AdapterClassicEr adapterClassic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_classic);
        initView();
        getClassicList();
    }

    private void initView() {
        setTitles("产品类型");
        listView = (ListView) findViewById(R.id.lv_classic_list);
        list = new ArrayList<>();
        adapterClassic = new AdapterClassicEr(this, list);
        listView.setAdapter(adapterClassic);
        // Dividers use the line colour at a height of 0.5 dp passed through Utils.dp2px.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        listView.setDividerHeight(Utils.dp2px(this, 0.5f));
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getClassicList();
            }
        });
    }

    public void getClassicList() {
        // Every call, a reload included, shows LOADING first.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1024");
        AsynHttpRequest.httpPost(null, BrandActivity.this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // The list is rebuilt from scratch, so a reload never duplicates entries.
                    list.clear();
                    // The synthetic entry has an empty ID and one child that repeats its NAME and
                    // ID, giving it the same shape as a server group with one child. A server
                    // array of 3 groups ends as 4 entries, and an empty array leaves only this
                    // one.
                    ClassicResponse all = new ClassicResponse();
                    all.NAME = "全部";
                    all.ID = "";
                    ClassicResponse.Classic allC = new ClassicResponse.Classic();
                    allC.NAME = "全部";
                    allC.ID = "";
                    all.children = new ArrayList<>();
                    all.children.add(allC);
                    list.add(all);
                    int length = result.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = result.getJSONObject(i);
                        // Each element is re-serialised and parsed by Gson into a ClassicResponse,
                        // kept in server order after the synthetic entry.
                        ClassicResponse response = new Gson().fromJson(obj.toString().trim(), ClassicResponse.class);
                        list.add(response);
                    }
                    adapterClassic.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String error, String msg) {
                // The list keeps whatever it last held, and the layout's ERROR state offers the
                // reload path.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

}
