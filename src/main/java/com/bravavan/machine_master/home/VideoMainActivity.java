/*
 * Video home screen with a banner carousel, a row of category tabs built from the server, a video
 * grid, a keyword search box and a machine-type filter popup. onCreate builds the views, then
 * requests categories and banners independently. When the category reply arrives, checking the
 * first tab fires onCheckedChanged, which performs the first grid load. Every grid load goes
 * through getVideoList, whose arguments come from the selected tab (index), keyStr and
 * machineTypeStr. Switching tabs clears both filters. The filter items are fetched on the first
 * tap of the filter icon and reused afterwards. Restarting the screen, or returning from details
 * with RESULT_OK, reloads the current tab.
 */
package com.bravavan.machine_master.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterVideoMain;
import com.bravavan.machine_master.adapter.AdapterViewFilter;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.response.BannerResponse;
import com.bravavan.machine_master.response.ClassicResponse;
import com.bravavan.machine_master.response.VideoFliterResponse;
import com.bravavan.machine_master.response.VideoResponse;
import com.bravavan.machine_master.response.VideoTypeResponse;
import com.bravavan.machine_master.tools.GlideImageLoader;
import com.bravavan.machine_master.tools.Utils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMainActivity extends BaseActivity implements OnBannerListener, RadioGroup
        .OnCheckedChangeListener, AdapterView.OnItemClickListener {


    private Banner banner;

    /**
     * Parsed banners, kept in the same order as listBannerUrl so that a carousel click position
     * selects the matching banner.
     */
    private List<BannerResponse> listBanner;
    private List<String> listBannerUrl;
    /**
     * Tab source. Element 0 is a local entry with an empty ID added in initView, and server
     * categories follow it. Tab button IDs equal their positions in this list.
     */
    private List<VideoTypeResponse> videoTypeList;
    private RadioGroup radioGroup;

    private TextView tvType;
    private GridView gridView;

    private List<VideoResponse.Video> videoList;
    /**
     * Filter items for the popup. An empty list means they have not been fetched yet, which the
     * filter click checks.
     */
    private List<VideoFliterResponse> videoFilterTypeList;
    private List<ClassicResponse> machineTypeList;
    private AdapterVideoMain adapterVideoMain;

    private EditText etSearch;
    /**
     * Keyword sent as KAYWORD. It is set by a search and reset to empty when the tab changes.
     */
    private String keyStr = "";
    /**
     * Machine type ID sent as MACHTYPE. It is set from the filter popup and reset to empty when
     * the tab changes.
     */
    private String machineTypeStr = "";

    /**
     * Equal-width params shared by every tab button. They are created only when all the buttons
     * fit within the screen width.
     */
    private RadioGroup.LayoutParams layoutParams;

    /**
     * Position of the checked tab in videoTypeList. Reloads use it to pick the typeId and type
     * arguments.
     */
    private int index = 0;

    private PopupWindow popupWindow;

    /**
     * widthRes is the sum of the tab buttons' measured widths, and sw is the screen width.
     * Comparing the two decides whether tabs are stretched.
     */
    private int widthRes = 0;
    private int sw = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_main);
        initView();
        getVideoTypeList();
        getVideoBanner();
    }

    private void initView() {
        setStatusBarHeight();
        videoTypeList = new ArrayList<>();
        // The local tab is added before any server data, so it is always first. Its empty ID makes
        // every reload send an empty TYPEID with TYPE "2".
        VideoTypeResponse video = new VideoTypeResponse();
        video.TITLE = "精选";
        video.ID = "";
        videoTypeList.add(video);
        machineTypeList = new ArrayList<>();
        videoFilterTypeList = new ArrayList<>();
        findViewById(R.id.tv_video_main_back).setOnClickListener(this);
        findViewById(R.id.iv_video_main_filter).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg_video_main);
        radioGroup.setOnCheckedChangeListener(this);
        banner = (Banner) findViewById(R.id.b_video_main_banner);
        listBanner = new ArrayList<>();
        listBannerUrl = new ArrayList<>();

        tvType = (TextView) findViewById(R.id.tv_video_main_type);
        gridView = (GridView) findViewById(R.id.gv_video_main_list);
        videoList = new ArrayList<>();
        adapterVideoMain = new AdapterVideoMain(this, videoList);
        gridView.setAdapter(adapterVideoMain);
        gridView.setOnItemClickListener(this);

        sw = Utils.getScreenWidth(this);

        etSearch = (EditText) findViewById(R.id.et_video_main_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) etSearch.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Searching keeps the current machine filter but sends empty TYPEID and TYPE,
                    // so results are not limited to the selected tab.
                    keyStr = etSearch.getText().toString().trim();
                    // A blank keyword, after trimming, only shows a toast and sends no request.
                    if (Utils.isEmpty(keyStr)) {
                        Utils.showToast(VideoMainActivity.this, "请输入搜索内容");
                    } else {
                        getVideoList("", "");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the selected tab. The second argument is "2" when the tab's ID is empty (the
        // local first tab) and empty otherwise, the same rule used on tab change, filter choice
        // and return from details.
        getVideoList(videoTypeList.get(index).ID, Utils.isEmpty(videoTypeList.get(index).ID) ?
                "2" : "");
    }

    /**
     * 获取视频轮播图
     */
    public void getVideoBanner() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1043");
        params.put("TYPE", "1");
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, JSONArray.class, new
                JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String msg) {
                        try {
                            int length = jsonArray.length();
                            // Each image path from the server is prefixed with the server's base
                            // address to form the URL the loader fetches. The URL list is built in
                            // the same order as listBanner.
                            listBanner.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                BannerResponse bannerResponse = new Gson().fromJson(jsonObject
                                        .toString().trim(), BannerResponse.class);
                                listBanner.add(bannerResponse);
                                listBannerUrl.add("https://app.example:6443" + bannerResponse.IMG);
                            }
                            // The carousel is started only after all entries are parsed, with this
                            // activity as its click listener.
                            banner.setImages(listBannerUrl).setImageLoader(new GlideImageLoader()
                            ).setOnBannerListener(VideoMainActivity.this).start();
                        } catch (Exception e) {
                            // If any entry fails to parse, the carousel is not started and the
                            // failure is only printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                    }
                });
    }

    /**
     * 获取视频分类列表
     */
    public void getVideoTypeList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1015");
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, JSONArray.class, new
                JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String msg) {
                        try {
                            // Old buttons are removed before the tabs are rebuilt from
                            // videoTypeList.
                            radioGroup.removeAllViews();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VideoTypeResponse videoTypeResponse = new Gson().fromJson
                                        (jsonObject.toString().trim(), VideoTypeResponse.class);
                                videoTypeList.add(videoTypeResponse);
                            }
                            int size = videoTypeList.size();
                            // First pass: each button is inflated only to measure its natural
                            // width, using measure(0, 0), which means unspecified size. The widths
                            // are summed into widthRes.
                            for (int i = 0; i < size; i++) {
                                VideoTypeResponse videoType = videoTypeList.get(i);
                                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R
                                        .layout.view_rb, null);
                                rb.setText(videoType.TITLE);
                                rb.measure(0, 0);
                                widthRes = widthRes + rb.getMeasuredWidth();
                            }
                            // Example: with a 1080 px screen and 4 tabs whose widths total 800 px,
                            // each button gets 1080 / 4 = 270 px and is centered. If the total
                            // reaches the screen width, buttons keep the width set in their
                            // layout.
                            if (widthRes < sw) {
                                layoutParams = new RadioGroup.LayoutParams(sw / size,
                                        RadioGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER;
                            }
                            for (int i = 0; i < size; i++) {
                                VideoTypeResponse videoType = videoTypeList.get(i);
                                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R
                                        .layout.view_rb, null);
                                if (widthRes < sw) {
                                    rb.setLayoutParams(layoutParams);
                                }
                                rb.setText(videoType.TITLE);
                                // The ID equals the list position, which lets onCheckedChanged use
                                // checkedId directly as an index into videoTypeList.
                                rb.setId(i);
                                radioGroup.addView(rb);
                            }
                            // The label and checked state come from the first button. Checking it
                            // fires onCheckedChanged with ID 0, which performs the screen's first
                            // grid load.
                            tvType.setText(((RadioButton) radioGroup.getChildAt(0)).getText()
                                    .toString());
                            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                    }
                });
    }

    /**
     * 获取视频列表
     */
    public void getVideoList(String typeId, String type) {
        // Always requests page 1 and replaces the grid contents, so results never accumulate
        // across searches or filters.
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1016");
        params.put("PAGE", "1");
        params.put("TYPEID", typeId);
        params.put("MACHTYPE", machineTypeStr);
        params.put("TYPE", type);
        params.put("KAYWORD", keyStr);
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, VideoResponse.class, new
                JsonHttpRepSuccessListener<VideoResponse>() {
                    @Override
                    public void onRequestSuccess(VideoResponse response, String msg) {
                        try {
                            // The list is cleared and refilled in place because adapterVideoMain
                            // holds this same list object.
                            videoList.clear();
                            videoList.addAll(response.videoList);
                            adapterVideoMain.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                    }
                });
    }

    /**
     * 获取机型分类
     */
    public void getVideoFilterTypeList() {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1068");
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, JSONArray.class, new
                JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String msg) {
                        try {
                            // The list is rebuilt and the popup is shown only after the reply
                            // arrives, so the first tap on the filter icon opens it once data
                            // exist.
                            videoFilterTypeList.clear();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VideoFliterResponse videoFliterResponse = new Gson().fromJson
                                        (jsonObject.toString().trim(), VideoFliterResponse.class);
                                videoFilterTypeList.add(videoFliterResponse);
                            }
                            showPopupWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        // Unlike the other requests, this one tells the user about failures, both
                        // when the server refuses and when the request fails.
                        Utils.showToast(VideoMainActivity.this, failMsg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                        Utils.showToast(VideoMainActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 获取机型分类列表
     */
    public void getClassicList() {
        // Loads machine categories into machineTypeList, replacing any earlier entries.
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1023");
        AsynHttpRequest.httpPost(null, this, "https://app.example:6443/mechanic_api/appuser/doAction.do",
                params, JSONArray.class, new
                JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String msg) {
                        try {
                            machineTypeList.clear();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ClassicResponse classicResponse = new Gson().fromJson
                                        (jsonObject.toString().trim(), ClassicResponse.class);
                                machineTypeList.add(classicResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isAccessedServer, int stateCode, byte[] content,
                                        Map<String, String> headers) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The back and filter views are then handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_video_main_back:
                finish();
                break;
            case R.id.iv_video_main_filter:
                // The filter items are fetched on the first tap. Later taps reuse the cached list
                // and popup.
                if (videoFilterTypeList.size() == 0) {
                    getVideoFilterTypeList();
                } else {
                    showPopupWindow();
                }
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // The position indexes listBanner, whose order matches the URLs given to the carousel. A
        // BTYPE of "4", or any value not listed, opens nothing. OBJID goes to each target screen
        // under a different extra key.
        BannerResponse banner = listBanner.get(position);
        //            获取当前轮播图类型

        if (banner.BTYPE.equals("4")) {
            return;
        } else if (banner.BTYPE.equals("0")) { // 新闻
            startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("id", banner.OBJID));
        } else if (banner.BTYPE.equals("1")) { // 视频
            startActivity(new Intent(this, VideoDetailsActivity.class).putExtra("videoId", banner.OBJID));
        } else if (banner.BTYPE.equals("2")) { // 帖子
            startActivity(new Intent(this, PostDetailsWebActivity.class).putExtra("pid", banner.OBJID));
        } else if (banner.BTYPE.equals("3")) { // 二手机械
            startActivity(new Intent(this, ErMachineDetailsActivity.class).putExtra("mid",
                    banner.OBJID).putExtra("name", "二手机械详情"));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing tabs drops the keyword and the machine filter, so the grid shows the whole new
        // category.
        keyStr = "";
        machineTypeStr = "";
        // checkedId is a list position because tab buttons were given IDs 0 to size - 1.
        index = checkedId;
        tvType.setText(videoTypeList.get(index).TITLE);
        getVideoList(videoTypeList.get(index).ID, (Utils.isEmpty(videoTypeList.get(index)
                .ID) ? "2" : ""));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Const.needWhiteBar = true;
        VideoResponse.Video video = (VideoResponse.Video) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, VideoDetailsActivity.class)
                .putExtra("videoId", video.ID);
        // Request code 0 is matched in onActivityResult, where RESULT_OK from the details screen
        // reloads the current tab.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getVideoList(videoTypeList.get(index).ID, (Utils.isEmpty(videoTypeList.get(index)
                    .ID) ? "2" : ""));
        }
    }

    private void showPopupWindow() {
        // The popup is built once and then kept. Later calls only show it again, using the same
        // list view and adapter.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_video_filter,
                    null);
            // The last argument makes the popup focusable, which lets it receive the back key and
            // outside touches that dismiss it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setTouchable(true);

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));

            ListView listView = (ListView) contentView.findViewById(R.id
                    .lv_view_video_filter_list);
            listView.setAdapter(new AdapterViewFilter(this, videoFilterTypeList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VideoFliterResponse fliterResponse = (VideoFliterResponse) parent
                            .getItemAtPosition(position);
                    // The chosen machine type stays in effect until the tab changes. Any keyword
                    // already in keyStr is also sent with this request.
                    machineTypeStr = fliterResponse.ID;
                    getVideoList(videoTypeList.get(index).ID, (Utils.isEmpty(videoTypeList.get
                            (index).ID) ? "2" : ""));
                    popupWindow.dismiss();
                }
            });
        }

        // Anchors the popup directly below the filter icon, with no offset.
        popupWindow.showAsDropDown(findViewById(R.id.iv_video_main_filter), 0, 0);
    }

}
