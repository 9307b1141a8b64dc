/*
 * A themed dialog that shows brands as an expandable list of groups and children, and hands the
 * picked brand's ID and NAME to a listener. onCreate inflates the layout and binds an empty list
 * to the adapter before it starts the network request. The request's success callback parses each
 * JSON array element with Gson into that same list and notifies the adapter. A child click reads
 * the entry from that list by group and child position, so the list and the adapter must stay in
 * step.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterBrandFilterList;
import com.bravavan.machine_master.machine.MachineListActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BrandResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBrandFilterListDialog extends Dialog {

    private ExpandableListView expandableListView;
    private Context context;
    private OnSkusClickListener onSkusClickListener;
    private AdapterBrandFilterList adapterBrandFilterList;
    /**
     * This list is shared with the adapter; it is cleared and refilled in place so that the
     * adapter sees each change.
     */
    private List<BrandResponse> list;

    public void setOnSkusClickListener(
            OnSkusClickListener onSkusClickListener) {
        this.onSkusClickListener = onSkusClickListener;
    }

    public SelectBrandFilterListDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_elist);
        findViewsInit();

        // The request runs only after findViewsInit, because its callback writes into list and
        // adapterBrandFilterList, which are created there.
        getBrandList();
    }

    private void findViewsInit() {
        ((TextView) findViewById(R.id.tv_dialog_list_title)).setText("品牌");
        expandableListView = (ExpandableListView) findViewById(R.id.lv_dialog_list_data);
        list = new ArrayList<BrandResponse>();
        adapterBrandFilterList = new AdapterBrandFilterList(context, list);
        expandableListView.setAdapter(adapterBrandFilterList);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                BrandResponse.Brand brand = list.get(groupPosition).children.get(childPosition);
                // With no listener set, the click is still consumed by returning true, but the
                // dialog stays open.
                if (onSkusClickListener != null) {
                    onSkusClickListener.onClick(brand.ID, brand.NAME);
                    dismiss();
                }
                return true;
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public interface OnSkusClickListener {
        void onClick(String brandId, String brandName);
    }

    /**
     * The type id comes from the static MachineListActivity.instance, so that activity must have
     * been created before this runs, or reading mid throws.
     */
    public void getBrandList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1035");
        params.put("MARCHTYPEID", MachineListActivity.instance.mid);
        AsynHttpRequest.httpPost(null, context, "https://service.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            // Clearing first means a repeated call replaces the brands instead of
                            // appending duplicates.
                            list.clear();
                            int len = response.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = response.getJSONObject(i);
                                // Each element is turned back into text and parsed by Gson on its
                                // own, so each group gets its own BrandResponse with its children.
                                BrandResponse brand = new Gson().fromJson(object.toString().trim(), BrandResponse.class);
                                list.add(brand);
                            }
                            adapterBrandFilterList.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String resultCode, String error) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int errorCode,
                                        byte[] data, Map<String, String> responseHeaders) {
                    }
                });
    }
}
