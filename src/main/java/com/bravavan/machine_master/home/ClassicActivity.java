/*
 * Loads the product-type list from the server and shows it in a ListView, with a leading entry for
 * all types ahead of the parsed ones. The list field is shared with the adapter: getClassicList
 * clears and refills it in place and then notifies the adapter. onCreate must call initView before
 * getClassicList, because the request callbacks use the list, adapter and loadDataLayout that
 * initView creates. The reload listener on loadDataLayout calls getClassicList again, so a failed
 * load can be retried from the status view.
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

public class ClassicActivity extends BaseActivity {
    private ListView listView;
    /**
     * Filled only by getClassicList, which mutates this same instance that was handed to the
     * adapter in initView.
     */
    private List<ClassicResponse> list;
    private AdapterClassicEr adapterClassic;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_classic);
        // Must come before getClassicList, which reads loadDataLayout and list; in the other order
        // they are still null and the call throws.
        initView();
        getClassicList();
    }

    private void initView() {
        setTitles("产品类型");
        listView = (ListView) findViewById(R.id.lv_classic_list);
        list = new ArrayList<>();
        adapterClassic = new AdapterClassicEr(this, list);
        listView.setAdapter(adapterClassic);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        // The divider is half a density-independent pixel, converted to device pixels for the
        // current screen.
        listView.setDividerHeight(Utils.dp2px(this, 0.5f));
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Any status the layout reports on reload leads to the same full request again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getClassicList();
            }
        });
    }

    /**
     * 获取二手设备的产品类型
     */
    public void getClassicList() {
        // Status 10 is set before the request and then replaced by 11 on success, 13 when the
        // server reports failure or a reply fails to parse, or 14 on a request error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1023");
        // Passing JSONArray.class makes the success callback receive the reply as a JSON array.
        AsynHttpRequest.httpPost(null, this, "https://service.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray response, String info) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Clearing on every success keeps a reload from appending a second copy of the
                    // entries.
                    list.clear();
                    // The synthetic entry holds one child, and both have an empty ID; it is added
                    // before the loop so it is always at index 0. A reply of 3 elements gives a
                    // list of 4.
                    ClassicResponse all = new ClassicResponse();
                    all.NAME = "全部";
                    all.ID = "";
                    ClassicResponse.Classic allChild=new ClassicResponse.Classic();
                    allChild.NAME = "全部";
                    allChild.ID = "";
                    all.children = new ArrayList<>();
                    all.children.add(allChild);
                    list.add(all);
                    // Each array element is serialized back to text and parsed by Gson; an element
                    // that fails to parse ends the loop in the catch block, which shows the failure.
                    for (int i = 0, size = response.length(); i < size; i++) {
                        JSONObject object = response.getJSONObject(i);
                        Gson gson = new Gson();
                        ClassicResponse classic = gson.fromJson(object.toString().trim(), ClassicResponse.class);
                        list.add(classic);
                    }
                    adapterClassic.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // By now the list may be cleared and partly refilled, so the adapter is still
                    // notified: if element 2 fails, the list holds the synthetic entry plus
                    // elements 0 and 1.
                    adapterClassic.notifyDataSetChanged();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                // A failure reported by the server leaves the list as it was and shows the error
                // status.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                // Timeouts and HTTP errors are treated alike; the flag, status code and body are
                // not examined.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }
}
