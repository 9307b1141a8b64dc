/*
 * Shows the description tab for one machine. On first view creation it reads the machine id from
 * its arguments and sends four POST requests to the same endpoint, each with the id and its own OP
 * value: one for the name and banner images, one for the parameter rows, one for up to three
 * videos and one for the news list. All four callbacks write to one shared LoadDataLayout, and its
 * reload action sends all four again. Parameter rows are inflated straight into a LinearLayout,
 * while videos and news go through list-backed adapters that are cleared and refilled in place.
 * The banner auto-plays only between onStart and onStop, and the "more" links either switch the
 * hosting activity's tab or open other screens.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterMachinePost;
import com.bravavan.machine_master.adapter.AdapterNews;
import com.bravavan.machine_master.adapter.AdapterVideo;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.NewsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.MachineListResponse;
import com.bravavan.machine_master.response.NewsResponse;
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.tools.GlideImageLoader;
import com.bravavan.machine_master.view.MyGridView;
import com.bravavan.machine_master.view.MyListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescribeFragment extends BaseFragment implements OnBannerListener {
    /**
     * Kept across onCreateView calls so the layout is inflated and the four requests are sent only
     * once per fragment instance; later calls return the same view.
     */
    private View view;
    /**
     * Read from the "id" argument in initView; every request sends it as MACHINEID.
     */
    private String mid;// 机械ID

    private Banner banner;
    private TextView tvName;// 名称
    private LinearLayout layoutParam;// 参数布局
    private MyGridView myGridView;
    private MyListView listViewNews;// 相关新闻
    private MyListView listViewPost;// 挖机岗位

    /**
     * Filled by getMachineParam and read by fillParamData.
     */
    private List<MachineListResponse.Param> listParam;
    /**
     * The same list instance is handed to adapterVideo, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced; listNews works the same way with adapterNews.
     */
    private List<VideoResponse.Video> listVideo;
    private List<NewsResponse.News> listNews;

    private AdapterVideo adapterVideo;
    private AdapterNews adapterNews;
    private AdapterMachinePost adapterMachinePost;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // Null only on the first call. Inflating with a null parent means the container's layout
        // params are not applied to the root view.
        if (view == null) {
            view = inflate.inflate(R.layout.fragment_describe, null);
            initView(view);
            // None of these calls waits on another; each one reports only through its own
            // callbacks.
            getMachineDetails();// 请求数据：机械图片描述及名称
            getMachineParam();// 请求数据：机械参数
            getVideoList();// 请求数据：相关视频
            getNewsList();// 请求数据：相关新闻
        }
        return view;
    }

    private void initView(View v) {
        // Requires arguments set by the creator; MachineDetailsActivity puts the machine id under
        // "id". With no arguments set, this line throws.
        mid = getArguments().getString("id");

        banner= (Banner) v.findViewById(R.id.b_describe_banner);// 轮廓图
        myGridView = (MyGridView) v.findViewById(R.id.mgv_describe_videos);// 相关视频

        listViewNews = (MyListView) v.findViewById(R.id.mlv_describe_news);// 相关新闻
        listViewPost = (MyListView) v.findViewById(R.id.mlv_describe_post);// 挖机岗位

        listVideo = new ArrayList<>();
        adapterVideo = new AdapterVideo(activity, listVideo);
        myGridView.setAdapter(adapterVideo);

        listNews = new ArrayList<>();
        adapterNews = new AdapterNews(activity, listNews);
        listViewNews.setAdapter(adapterNews);

        adapterMachinePost = new AdapterMachinePost(activity);
        listViewPost.setAdapter(adapterMachinePost);

        // This fragment is the listener for all four links, and onClick tells them apart by view
        // id.
        v.findViewById(R.id.tv_describe_more_param).setOnClickListener(this);// 更多参数
        v.findViewById(R.id.tv_describe_more_video).setOnClickListener(this);// 更多视频
        v.findViewById(R.id.tv_describe_more_news).setOnClickListener(this);// 更多新闻
        v.findViewById(R.id.tv_describe_more_post).setOnClickListener(this);// 更多岗位

        tvName = (TextView) v.findViewById(R.id.tv_describe_name);// 名称
        layoutParam = (LinearLayout) v.findViewById(R.id.layout_describe_param);// 参数布局
        listParam = new ArrayList<>();

        loadDataLayout= (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        // Reload sends all four requests, not only the one that failed, so sections that had
        // loaded are fetched and rebuilt again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMachineDetails(); // 图片描述及标准名
                getMachineParam(); // 机械参数
                getVideoList(); // 相关视频列表
                getNewsList(); // 相关新闻列表
            }
        });
    }

    /***
     * 请求数据：机械图片描述及名称
     */
    public void getMachineDetails() {
        // Each request sets LOADING first. Because the four requests share this layout, the status
        // left on screen is whatever the last callback to run set, so one section's SUCCESS can
        // replace another's ERROR.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);// 加载中
        Map<String, String> parames = new HashMap<>();
        // The OP value selects the server action; the other three methods post the same map shape
        // to the same URL with their own value.
        parames.put("OP", "1030");
        parames.put("MACHINEID", mid);

        // The class argument gives the type that onRequestSuccess receives; onRequestFail and
        // onError cover the other outcomes.
        AsynHttpRequest.httpPost(null, activity, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", parames,
                MachineListResponse.MachineList.class, new JsonHttpRepSuccessListener<MachineListResponse.MachineList>() {
                    @Override
                    public void onRequestSuccess(MachineListResponse.MachineList response, String msg) {
                        try {
                            // Success is set before parsing; a null image field then shows the
                            // failure with its retry.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);// 成功
                            tvName.setText(response.NAME);// 名称
                            // 轮廓图
                            final List<String> listBanner = new ArrayList<>();
                            // WHOLEIMGS holds comma-separated paths relative to the server host;
                            // for example "/a.jpg,/b.jpg" gives two banner URLs, each with the
                            // host prefixed.
                            String[] strings = response.WHOLEIMGS.split(",");
                            for (String s : strings) {
                                listBanner.add("https://api.machine.example:6443" + s);
                            }

                            // Banner clicks come back to this fragment through OnBannerClick, and
                            // each successful reload calls start() again with the new list.
                            banner.setImages(listBanner).setImageLoader(new GlideImageLoader()).setOnBannerListener(DescribeFragment.this).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                        // A failure reported by the server shows the error state with its retry,
                        // while onError, for transport failures, shows the no-network state
                        // instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /***
     * 请求数据：机械参数
     */
    public void getMachineParam() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> parames = new HashMap<>();
        parames.put("OP", "1031");
        parames.put("MACHINEID", mid);

        AsynHttpRequest.httpPost(null, activity, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", parames,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = response.length();
                            // Cleared first so a reload replaces the rows instead of appending. If
                            // one element fails to parse, fillParamData is skipped and the failure
                            // shows with its retry.
                            listParam.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Each JSONObject is written back to a string and parsed into a
                                // Param with a new Gson instance.
                                MachineListResponse.Param item = new Gson().fromJson(jsonObject.toString().trim(), MachineListResponse.Param.class);
                                listParam.add(item);
                            }
                            fillParamData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /***
     * 填入机械规格参数
     */
    private void fillParamData() {
        // Existing rows are removed first so a reload replaces them. One view_param row is then
        // inflated per Param, in the order the server returned.
        layoutParam.removeAllViews();
        int size = listParam.size();
        for (int i = 0; i < size; i++) {
            View v = activity.getLayoutInflater().inflate(R.layout.view_param, null);
            TextView tv_key = (TextView) v.findViewById(R.id.tv_describe_param_key);
            TextView tv_value = (TextView) v.findViewById(R.id.tv_describe_param_value);
            MachineListResponse.Param param = listParam.get(i);
            tv_key.setText(param.NAME);
            // Value and unit are joined with no space, so a value of 20 with unit t shows as 20t.
            tv_value.setText(param.PARAMVALUE + param.UNITS);
            layoutParam.addView(v);
        }
    }

    /***
     * 请求数据：机械相关视频
     */
    public void getVideoList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> parames = new HashMap<>();
        parames.put("OP", "1034");
        parames.put("MACHINEID", mid);

        AsynHttpRequest.httpPost(null, activity, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", parames,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = response.length();
                            // Caps the grid at three items; a response of five videos fills only
                            // the first three.
                            if (length > 3) {
                                length = 3;
                            }
                            // Unlike the detail and parameter requests, a parse failure here only
                            // logs the exception. The status stays SUCCESS and the adapter is not
                            // notified of any items already added.
                            listVideo.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                VideoResponse.Video item = new Gson().fromJson(jsonObject.toString().trim(), VideoResponse.Video.class);
                                listVideo.add(item);
                            }
                            // Needed because the adapter holds this same list; without it the grid
                            // keeps drawing the old items.
                            adapterVideo.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /***
     * 请求数据:机械相关新闻
     */
    public void getNewsList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> parames = new HashMap<>();
        parames.put("OP", "1033");
        parames.put("MACHINEID", mid);

        AsynHttpRequest.httpPost(null, activity, "https://api.machine.example:6443/mechanic_api/appuser/doAction.do", parames,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = response.length();
                            // No cap here: every element of the response is added.
                            listNews.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                NewsResponse.News item = new Gson().fromJson(jsonObject.toString().trim(), NewsResponse.News.class);
                                listNews.add(item);
                            }
                            adapterNews.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_describe_more_param:// 更多参数
                // Switches tabs by checking the activity's spec radio button, which fires
                // MachineDetailsActivity.onCheckedChanged and shows ParamFragment. It relies on
                // the static instance, which is set from that activity's onCreate until its
                // onDestroy.
                MachineDetailsActivity.instance.rbParam.setChecked(true);
                break;
            case R.id.tv_describe_more_video:// 更多视频
                // No extras are put on these intents, so the opened screens receive no machine id.
                startActivity(new Intent(activity, MachineVideoActivity.class));
                break;
            case R.id.tv_describe_more_news:// 更多新闻
                startActivity(new Intent(activity, NewsActivity.class));
                break;
            case R.id.tv_describe_more_post:// 更多岗位

                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Tied to onStart and onStop so the banner does not keep cycling while the fragment is
        // stopped.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }
}
