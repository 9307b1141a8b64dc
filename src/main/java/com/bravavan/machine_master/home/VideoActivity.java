/*
 * Shows a video screen: a swipeable image banner set as the header of a pull-to-refresh list, both
 * filled by POST requests to the same endpoint that differ only in their OP and extra parameters.
 * onCreate builds the views first and then starts the banner request and the first-page list
 * request. Both run asynchronously and drive one shared LoadDataLayout, so whichever callback
 * arrives last sets its final status. Pull-to-refresh and load-more re-request only the list, and
 * the page counter begin decides whether results replace or extend videosList. Tapping a banner
 * image opens a detail screen chosen by that entry's BTYPE.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideoFragment;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.response.BannerResponse;
import com.bravavan.machine_master.response.VideoTypeResponse;
import com.bravavan.machine_master.tools.GlideImageLoader;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements XListView.IXListViewListener, OnBannerListener {


    private AdapterVideoFragment adapter;
    private Banner banner;
    private XListView xListView;
    /**
     * Image URLs fed to the banner, kept index-aligned with listBanner so that a tapped position
     * looks up the matching entry.
     */
    private List<String> listBannerUrl;

    private List<BannerResponse> listBanner;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<VideoTypeResponse> videosList;

    /**
     * Page number sent as PAGE, starting at 1. A value of 1 makes the next successful response
     * replace the list, and larger values append to it.
     */
    private int begin = 1;
    /**
     * Starts true so the first loads show the loading overlay. onRefresh and onLoadMore set it
     * false and nothing here sets it back, so later requests skip the LOADING state but still set
     * SUCCESS, ERROR or NO_NETWORK.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg);
        // initView must run before the two requests, because their callbacks write to the adapter,
        // banner and loadDataLayout created there.
        initView();
        getVideoBanner();
        getVideoList();
    }

    public void initView() {
        setTitles("视频");
        xListView = findViewById(R.id.xlv_msg_list);
        // Inflated without a parent and then added as a list header, so the banner scrolls
        // together with the list rows.
        View headView = LayoutInflater.from(this).inflate(R.layout.view_video_head, null);
        banner = headView.findViewById(R.id.b_video_banner);

        videosList = new ArrayList<>();

        adapter = new AdapterVideoFragment(this, videosList);
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapter);
        // Load-more starts disabled, so only pull-to-refresh is active right after setup.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);

        listBanner = new ArrayList<>();
        listBannerUrl = new ArrayList<>();

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Reloading from the overlay repeats both requests, using whatever page begin currently
        // holds.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getVideoBanner();
                getVideoList();
            }
        });

    }

    /**
     * 视频banner
     */
    public void getVideoBanner() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        map.put("OP", "1043");
        map.put("TYPE", "1");

        AsynHttpRequest.httpPost(null, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String resultMsg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = result.length();
                    // Both lists are cleared before refilling so they stay the same length and
                    // aligned. For example, three entries give banner positions 0 to 2.
                    listBanner.clear();
                    listBannerUrl.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        BannerResponse bannerResponse = new Gson().fromJson(jsonObject.toString().trim(), BannerResponse.class);
                        listBanner.add(bannerResponse);
                        // IMG is treated as a path on the API host, so the host prefix is added
                        // before the URL goes to the image loader.
                        listBannerUrl.add("https://api.example:6443" + bannerResponse.IMG);
                    }
                    banner.setImages(listBannerUrl).setImageLoader(new GlideImageLoader()).setOnBannerListener(VideoActivity.this).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultMsg) {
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
     * 视频列表
     */
    public void getVideoList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1015");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(null, this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String resultMsg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int length = result.length();
                    // Page 1 replaces the list. After two load-mores begin is 3, and its results
                    // are appended after those of pages 1 and 2.
                    if (begin == 1) {
                        videosList.clear();
                    }
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = result.getJSONObject(i);
                        VideoTypeResponse videoTypeResponse = new Gson().fromJson(jsonObject.toString().trim(), VideoTypeResponse.class);
                        videosList.add(videoTypeResponse);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is attached only once a successful list response has been
                    // handled.
                    xListView.setEmptyView(findViewById(R.id.empty));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultMsg) {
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

    @Override
    public void onRefresh() {
        //设置不显示LoadDataLayout。
        showLoadDataLayout = false;
        pd = null;
        // Going back to page 1 makes the next success clear videosList. The banner is not
        // requested again on refresh.
        begin = 1;
        getVideoList();
    }

    @Override
    public void onLoadMore() {
        //设置不显示LoadDataLayout。
        showLoadDataLayout = false;
        pd = null;
        // The page is advanced before the request is sent, and neither failure callback changes
        // begin afterwards.
        begin++;
        getVideoList();
    }

    @Override
    public void OnBannerClick(int position) {
        BannerResponse bannerResponse = listBanner.get(position);
        // BTYPE "4" and any value not matched below do nothing. Each matched type starts a
        // different screen and passes OBJID under that screen's own extra key.
        if (bannerResponse.BTYPE.equals("4")) {
        } else if (bannerResponse.BTYPE.equals("0")) {//文章广告
            startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("id", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("1")) {//视频广告
            startActivity(new Intent(this, VideoDetailsActivity.class).putExtra("videoId", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("2")) {//帖子广告
            startActivity(new Intent(this, PostDetailsWebActivity.class).putExtra("pid", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("3")) {//二手机械广告
            startActivity(new Intent(this, ErMachineDetailsActivity.class).putExtra("mid", bannerResponse.OBJID).putExtra("name", "二手机械详情"));
        }
    }
}
