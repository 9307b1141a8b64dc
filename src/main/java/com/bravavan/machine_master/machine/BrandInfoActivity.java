/*
 * Shows a brand's introduction and logo plus a two-level list of brand categories and their
 * sub-brands, driven by the "id" and "name" extras. onCreate starts two independent requests.
 * getBrandDetails fills the introduction and keeps the response, and getBrandTypeList fills the
 * categories and preselects the first one. Choosing a category copies its children into the
 * sub-brand list, and choosing a sub-brand opens MachineListActivity. The details button passes
 * the stored details on to BrandDetailsActivity, so it does nothing until getBrandDetails has
 * succeeded.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterBrandBig;
import com.bravavan.machine_master.adapter.AdapterBrandSmall;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BrandDetailsResponse;
import com.bravavan.machine_master.response.BrandListResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌信息
 */
public class BrandInfoActivity extends BaseActivity {
    private CircularImage ivHead;
    private TextView tvDes;
    private ListView listViewBig, listViewSmall;// 品牌分类、子品牌
    private LoadDataLayout loadDataLayout;
    private List<BrandListResponse> listBig;
    /**
     * Holds a copy of the selected category's children, not that category's own list, so clearing
     * it leaves listBig intact.
     */
    private List<BrandListResponse.BrandList> listSmall;
    private AdapterBrandBig adapterBrandBig;
    private AdapterBrandSmall adapterBrandSmall;
    /**
     * Null until getBrandDetails succeeds; onClick checks it before opening the details screen.
     */
    private BrandDetailsResponse brandDetailsResponse;
    /**
     * Brand ID from the "id" extra, sent as BRANDID by both requests.
     */
    private String brandId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_brand_info);
        initView();
        getBrandDetails();// 获取品牌简介
        getBrandTypeList();// 获取品牌分类、子品牌
    }

    public void initView() {
        setTitles(getIntent().getStringExtra("name"));
        brandId = getIntent().getStringExtra("id");
        ivHead = (CircularImage) findViewById(R.id.iv_brand_info_head);
        tvDes = (TextView) findViewById(R.id.tv_brand_info_des);
        listViewBig = (ListView) findViewById(R.id.lv_brand_info_big);
        listViewSmall = (ListView) findViewById(R.id.lv_brand_info_small);
        listBig = new ArrayList<>();
        adapterBrandBig = new AdapterBrandBig(this, listBig);
        listSmall = new ArrayList<>();
        adapterBrandSmall = new AdapterBrandSmall(this, listSmall);
        listViewBig.setAdapter(adapterBrandBig);
        listViewSmall.setAdapter(adapterBrandSmall);

        // Handled by onClick below; passing this works because the listener type comes from
        // BaseActivity, since this class declares no interface of its own.
        findViewById(R.id.btn_brand_info_details).setOnClickListener(this);

        // 品牌分类
        listViewBig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Marks the tapped category, then replaces the sub-brand rows with its children.
                // Selecting -1 clears the sub-brand highlight so that nothing stays marked from
                // the previous category.
                adapterBrandBig.select(position);
                adapterBrandBig.notifyDataSetChanged();
                listSmall.clear();
                listSmall.addAll(listBig.get(position).children);
                adapterBrandSmall.select(-1);
                adapterBrandSmall.notifyDataSetChanged();
            }
        });

        // 子品牌
        listViewSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                adapterBrandSmall.select(position);
                adapterBrandSmall.notifyDataSetChanged();
                // The item comes from listViewSmall's adapter, so it is one of listSmall's
                // entries; its CHID and NAME become the id and name extras of MachineListActivity.
                BrandListResponse.BrandList responseItem = (BrandListResponse.BrandList) parent.getItemAtPosition(position);
                startActivity(new Intent(BrandInfoActivity.this, MachineListActivity.class)
                        .putExtra("id", responseItem.CHID).putExtra("name", responseItem.NAME));
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // A reload repeats both requests, since either one may have set the error state.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int type) {
                getBrandDetails();
                getBrandTypeList();
            }
        });
    }

    /**
     * 品牌简介
     */
    protected void getBrandDetails() {
        // Both requests set LOADING on the shared layout and each callback sets its own final
        // status, so the status shown belongs to whichever response arrives last. For example,
        // details ERROR followed by types SUCCESS ends as SUCCESS.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1025");
        map.put("BRANDID", brandId);
        AsynHttpRequest.httpPost(null, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                BrandDetailsResponse.class, new JsonHttpRepSuccessListener<BrandDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(BrandDetailsResponse response, String desc) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Stored so the details button can pass the full response on.
                        brandDetailsResponse = response;
                        tvDes.setText(brandDetailsResponse.INTRODUCTION);
                        Utils.showImage(BrandInfoActivity.this, brandDetailsResponse.LOGO, R.drawable.no_banner,
                                ivHead);
                    }

                    @Override
                    public void onRequestFail(String code, String desc) {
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
     * 品牌分类、子品牌
     */
    protected void getBrandTypeList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1026");
        map.put("BRANDID", brandId);
        AsynHttpRequest.httpPost(null, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String desc) {

                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = jsonArray.length();
                            // Replaces the categories rather than appending, so a reload doesn't
                            // duplicate them.
                            listBig.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BrandListResponse response = new Gson().fromJson(jsonObject.toString().trim(),
                                        BrandListResponse.class);
                                listBig.add(response);
                            }
                            // After loading, the first category is selected and its children are
                            // shown, matching what a tap on row 0 does.
                            adapterBrandBig.select(0);
                            adapterBrandBig.notifyDataSetChanged();
                            listSmall.clear();
                            // With an empty array, get(0) throws, and the catch only refreshes
                            // both adapters, so the sub-brand rows stay as they were.
                            listSmall.addAll(listBig.get(0).children);
                            adapterBrandSmall.select(-1);
                            adapterBrandSmall.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Refreshes both lists with whatever was parsed before the exception;
                            // the layout stays at SUCCESS.
                            adapterBrandBig.notifyDataSetChanged();
                            adapterBrandSmall.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onRequestFail(String code, String desc) {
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
    public void onClick(View v) {
        // The base class sees every click first; only the details button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_brand_info_details:// 品牌详情
                // 简介尚未加载完成时不跳转
                if (brandDetailsResponse == null) {
                    break;
                }
                // The details travel as a Serializable under "brand", the key BrandDetailsActivity
                // reads in its initView.
                Bundle b = new Bundle();
                b.putSerializable("brand", brandDetailsResponse);
                startActivity(new Intent(this, BrandDetailsActivity.class).putExtras(b));
                break;
        }
    }
}
