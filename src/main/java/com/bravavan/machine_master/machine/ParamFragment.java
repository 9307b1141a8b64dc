/*
 * Shows the full specification of one machine, whose id comes from the fragment arguments under
 * "id". getAllMachineParam posts OP 1032 with that id and parses the returned JSON array into
 * listParam. fillParamData then turns the list into nested views: one card per group holding that
 * group's parameters, followed by each sub-group's heading row and its own parameters.
 * loadDataLayout shows the loading, success, error or no-network state, and its retry sends the
 * request again.
 */
package com.bravavan.machine_master.machine;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineParamResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the layout is built and the request is sent once per
     * fragment instance.
     */
    private View view;
    private LinearLayout layoutParam;
    /**
     * Machine id read from the arguments and sent as MACHINEID.
     */
    private String mid;
    private List<MachineParamResponse> listParam;

    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_param, null);
            initView(view);
            getAllMachineParam();
        }
        return view;
    }

    private void initView(View view) {
        // The fragment must be given arguments holding an "id" string before its view is created;
        // with no arguments set, getArguments returns null and this line throws.
        mid = getArguments().getString("id");
        layoutParam = (LinearLayout) view.findViewById(R.id.layout_param_list);
        listParam = new ArrayList<>();

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getAllMachineParam();
            }
        });
    }

    /**
     * Posts OP 1032 for mid. On success it rebuilds listParam in response order and draws it;
     * onRequestFail shows ERROR and onError shows NO_NETWORK.
     */
    public void getAllMachineParam() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1032");
        map.put("MACHINEID", mid);
        AsynHttpRequest.httpPost(null, activity, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String s) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = jsonArray.length();
                            MachineParamResponse mResponse;
                            // Cleared before refilling, so each response fully replaces the
                            // previously parsed groups.
                            listParam.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                String sMachineParamResponse = o.toString().trim();
                                Gson gson = new Gson();
                                mResponse = gson.fromJson(sMachineParamResponse, MachineParamResponse.class);
                                listParam.add(mResponse);
                            }
                            // Drawing starts only after the whole array has parsed; an exception
                            // in any element jumps to the catch, so nothing is drawn and the error
                            // is only printed.
                            fillParamData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String s, String s1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Builds one view_param_all card per group in listParam and appends it to layoutParam without
     * removing earlier cards. Rows inside a card follow list order: the group's own params first,
     * then, for each child, a heading row followed by that child's params.
     */
    private void fillParamData() {
        int groupSize = listParam.size();
        for (int i = 0; i < groupSize; i++) {
            View vAll = activity.getLayoutInflater().inflate(R.layout.view_param_all, null);
            TextView tvAllTitle = (TextView) vAll.findViewById(R.id.tv_param_all_title);
            LinearLayout layoutAllItem = (LinearLayout) vAll.findViewById(R.id.layout_param_all_item);
            MachineParamResponse param = listParam.get(i);
            tvAllTitle.setText(param.NAME);
            int itemSize1 = param.params.size();
            for (int i1 = 0; i1 < itemSize1; i1++) {
                View vAllItem = activity.getLayoutInflater().inflate(R.layout.view_param_all_item, null);
                TextView tvKey = (TextView) vAllItem.findViewById(R.id.tv_describe_param_key);
                TextView tvValue = (TextView) vAllItem.findViewById(R.id.tv_describe_param_value);
                MachineParamResponse.Param p = param.params.get(i1);
                tvKey.setText(p.NAME);
                // An empty PARAMVALUE shows "-"; otherwise value and unit are joined with no
                // space, so a value of 25 with unit t reads 25t.
                if (Utils.isEmpty(p.PARAMVALUE)) {
                    tvValue.setText("-");
                } else {
                    tvValue.setText(p.PARAMVALUE + p.UNITS);
                }
                layoutAllItem.addView(vAllItem);
            }

            // Sub-groups: a heading row followed by its own parameter rows
            int itemSize2 = param.children.size();
            for (int j = 0; j < itemSize2; j++) {
                View vAllItem2 = activity.getLayoutInflater().inflate(R.layout.view_param_all_item, null);
                TextView tvKey2 = (TextView) vAllItem2.findViewById(R.id.tv_describe_param_key);
                TextView tvValue2 = (TextView) vAllItem2.findViewById(R.id.tv_describe_param_value);
                MachineParamResponse.Param p2 = param.children.get(j);
                tvKey2.setText(p2.NAME);
                // Heading rows reuse the parameter row layout but get a darker key colour, 13 sp
                // text and a blank value, which sets them apart from the parameter rows beneath
                // them.
                tvKey2.setTextColor(Color.parseColor("#333333"));
                tvKey2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tvValue2.setText("");
                layoutAllItem.addView(vAllItem2);

                // The child's params follow its heading row in the same card and use the same "-"
                // rule for empty values.
                int itemSize3 = p2.params.size();
                for (int k = 0; k < itemSize3; k++) {
                    View vAllItem3 = activity.getLayoutInflater().inflate(R.layout.view_param_all_item, null);
                    TextView tvKey3 = (TextView) vAllItem3.findViewById(R.id.tv_describe_param_key);
                    TextView tvValue3 = (TextView) vAllItem3.findViewById(R.id.tv_describe_param_value);
                    MachineParamResponse.Param p3 = p2.params.get(k);
                    tvKey3.setText(p3.NAME);
                    if (Utils.isEmpty(p3.PARAMVALUE)) {
                        tvValue3.setText("-");
                    } else {
                        tvValue3.setText(p3.PARAMVALUE + p3.UNITS);
                    }
                    layoutAllItem.addView(vAllItem3);
                }
            }
            layoutParam.addView(vAll);
        }
    }
}
