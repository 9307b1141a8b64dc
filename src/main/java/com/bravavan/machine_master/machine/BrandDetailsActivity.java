/*
 * Shows one brand's profile as a list header above a paged list of that brand's news. The profile
 * comes whole from the serialized "brand" extra, so only the news list uses the network: onCreate
 * builds the views in initView, then calls getNewsList for page 1. Pull-to-refresh resets the page
 * to 1 and load-more advances it. The success callback clears the rows only on page 1 and
 * otherwise appends. Tapping a news row opens NewsDetailsActivity with that row's ID.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterNews;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BrandDetailsResponse;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.CircularImage;
import com.bravavan.machine_master.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌详情->资讯列表
 */
public class BrandDetailsActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvDes, tvInfo, tvTime, tvAddress, tvWeb;
    private CircularImage ivHead;
    private ImageView ivPic;
    private AdapterNews adapterNews;
    private List<NewsResponse.News> list;
    /**
     * Page number sent as PAGE. It starts at 1, onRefresh resets it to 1 and onLoadMore raises it.
     */
    private int begin = 1;
    /**
     * True only until the first pull gesture. Both onRefresh and onLoadMore set it false and
     * nothing sets it back, so later loads, including reloads from the error layout, skip the
     * LOADING status.
     */
    private boolean showLoadDataLayout = true;
    private BrandDetailsResponse brandDetailsResponse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        initView();
        getNewsList();
    }

    public void initView() {
        // The extra must be present: every header field below and the BRANDID sent by getNewsList
        // dereference this object.
        brandDetailsResponse = (BrandDetailsResponse) getIntent().getSerializableExtra("brand");
        setTitles(brandDetailsResponse.NAME);
        View view = getLayoutInflater().inflate(R.layout.view_brand_details_head, null);
        ivHead = (CircularImage) view.findViewById(R.id.iv_brand_details_head);
        tvDes = (TextView) view.findViewById(R.id.tv_brand_details_des);
        tvInfo = (TextView) view.findViewById(R.id.tv_brand_details_info);
        tvTime = (TextView) view.findViewById(R.id.tv_brand_details_time);
        tvAddress = (TextView) view.findViewById(R.id.tv_brand_details_address);
        tvWeb = (TextView) view.findViewById(R.id.tv_brand_details_web);
        ivPic = (ImageView) view.findViewById(R.id.iv_brand_details_pic);
        Utils.showImage(this, brandDetailsResponse.LOGO, R.drawable.no_banner, ivHead);
        Utils.showImage(this, brandDetailsResponse.IMG, R.drawable.no_banner, ivPic);
        tvDes.setText(brandDetailsResponse.INTRODUCTION);
        tvInfo.setText("简　　介：" + brandDetailsResponse.BRIEF);
        tvTime.setText("处理时间：" + brandDetailsResponse.HANDLETIME);
        tvAddress.setText("总部地址：" + brandDetailsResponse.ADDRESS);
        tvWeb.setText("官方网址：" + brandDetailsResponse.WEBSITE);

        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        list = new ArrayList<>();
        adapterNews = new AdapterNews(this, list);
        // Added as a non-selectable header before setAdapter, so the header takes list position 0
        // and news rows start at 1.
        xListView.addHeaderView(view, null, false);
        xListView.setAdapter(adapterNews);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is on at first; load-more starts disabled here.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int type) {
                getNewsList();
            }
        });
    }

    /**
     * 获取资讯列表
     */
    public void getNewsList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1027");
        map.put("BRANDID", brandDetailsResponse.ID);
        map.put("PAGE", begin + "");
        AsynHttpRequest.httpPost(null, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String desc) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = jsonArray.length();
                            // Page 1 (first load or refresh) replaces the rows, and any later page
                            // is appended; for example, begin 3 adds its rows after those of pages
                            // 1 and 2.
                            if (begin == 1) {
                                list.clear();
                            }
                            // Receives true and this page's row count, and is called before
                            // parsing; both failure paths call it with false and 0 instead.
                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each element is turned back into JSON text and mapped by Gson
                                // onto NewsResponse.News. A malformed element throws into the
                                // catch, which keeps the rows already added but skips
                                // notifyDataSetChanged.
                                NewsResponse.News response = new Gson().fromJson(jsonObject.toString().trim(),
                                        NewsResponse.News.class);
                                list.add(response);
                            }
                            adapterNews.notifyDataSetChanged();
                            // The empty view is attached only after the first successful response,
                            // so it can't appear during the initial load.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String desc) {
                        // A server-reported failure shows ERROR, while a transport error below
                        // shows NO_NETWORK. Both leave the current rows and the value of begin
                        // unchanged.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        pd = null;
        // Page 1 makes the success handler clear the list before adding the returned rows.
        begin = 1;
        getNewsList();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        // Raised before the request, so the next page is fetched and its rows are appended.
        begin++;
        getNewsList();
    }

    /**
     * 点击资讯条目
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // getItemAtPosition goes through the list's adapter, which counts the header row, so
        // position maps to the right news item. The header itself never reaches here because it
        // was added as non-selectable.
        NewsResponse.News item = (NewsResponse.News) parent.getItemAtPosition(position);
        startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("id", item.ID));
    }
}
