/*
 * Shows a paged list of collected machines inside a fragment and opens a machine's details on tap.
 * onCreateView inflates and fills the view once and reuses it afterwards. getMachineList posts the
 * page number held in begin, parses each JSON element with Gson into a shared list, and updates
 * both the XListView and a LoadDataLayout status overlay. Pull-to-refresh resets begin to 1 and
 * load-more advances it, and both call getMachineList again; the success handler clears the list
 * only for page 1.
 */
package com.bravavan.machine_master.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMachine;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.machine.MachineDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineListResponse.MachineList;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;
import com.bravavan.machine_master.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCollectionFragment extends BaseFragment implements IXListViewListener, OnItemClickListener {
    private AdapterMachine adapterMachine;

    private List<MachineList> list;

    private View view;

    /**
     * Page counter starting at 1 and sent as PAGE; onRefresh sets it back to 1 and onLoadMore
     * increments it before each request.
     */
    private int begin = 1;

    private XListView xListView;

    private LoadDataLayout loadDataLayout;

    /**
     * True only until the first refresh or load-more. After that it stays false, so later
     * requests, including reloads from the overlay, skip the LOADING status.
     */
    private boolean showLoadDataLayout = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated fragment view returns the same
        // instance and the first request is not sent again.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_xl_e, null);
            initView(view);
            getMachineList();
        }

        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_xl_e_list);

        // The adapter holds this same list instance; the request callbacks change it in place and
        // then call notifyDataSetChanged.
        list = new ArrayList<MachineList>();
        adapterMachine = new AdapterMachine(activity, list);
        xListView.setAdapter(adapterMachine);

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; each response later passes its item count and the list view
        // to Utils.onLoad.
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineList();
            }
        });
    }

    /**
     * 收藏机械列表
     */
    public void getMachineList() {
        if(showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1051");
        params.put("TYPE", "2");
        params.put("PAGE", String.valueOf(begin));

        // Unlike the feedback request, null is passed as the first argument and the reply is read
        // as a raw JSONArray.
        AsynHttpRequest.httpPost(null, activity, "https://sp.backend.example:6443/mechanic_api/appuser/doAction.do",
                params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray array, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            int size = array.length();
                            Utils.onLoad(true, size, xListView);

                            // Page 1 replaces the list and later pages append to it. For example,
                            // a refresh followed by two load-mores sends PAGE 1, 2 and 3, and the
                            // list ends with page 1's items followed by those of pages 2 and 3.
                            if (begin == 1) {
                                list.clear();
                            }

                            for (int i = 0; i < size; i++) {
                                JSONObject jb = array.getJSONObject(i);
                                // Each element is turned back into its string form and parsed by
                                // Gson into a MachineList.
                                MachineList machineList = new Gson().fromJson(jb.toString().trim(), MachineList.class);
                                list.add(machineList);
                            }
                            adapterMachine.notifyDataSetChanged();

                            // Set once data has arrived, so the list view can switch to the empty
                            // view whenever the adapter has no items.
                            xListView.setEmptyView(view.findViewById(R.id.empty));

                        } catch (Exception e) {
                            // Any exception here, such as a malformed element, keeps the items
                            // parsed before it in the list. The adapter is still refreshed so
                            // those items show, and the overlay switches to ERROR.
                            e.printStackTrace();
                            adapterMachine.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A server-reported failure marks the overlay ERROR. onError below uses
                        // NO_NETWORK whatever the timeout flag or status code.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isTimeOut, int statusCode,
                                        byte[] body, Map<String, String> responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter at the clicked position, and its ID and NAME go to
        // MachineDetailsActivity as the id and name extras.
        MachineList item = (MachineList)parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, MachineDetailsActivity.class);
        intent.putExtra("id", item.ID);
        intent.putExtra("name", item.NAME);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        begin = 1;
        getMachineList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        begin++;
        getMachineList();
    }
}
