/*
 * Builds the forum home screen: a post list whose header holds a banner, a row of section
 * shortcuts, a strip of up to ten hot posts and an ad image. The view is inflated once and cached,
 * and that first pass fires five independent requests whose callbacks each rebuild their own part
 * of the screen. All of them write to one shared LoadDataLayout status, so the callback that
 * finishes last decides whether loading, content, error or no-network is shown. Pull-to-refresh
 * reloads only the post list and hot strip, and from then on the loading state is no longer
 * raised.
 */
package com.bravavan.machine_master.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.adapter.AdapterPostG10;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.ErMachineDetailsActivity;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.home.SearchActivity;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.AdResponse;
import com.bravavan.machine_master.response.BannerResponse;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.response.PostPartResponse;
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

/**
 * 论坛
 */
public class NewPostFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, OnBannerListener {
    private Banner banner;
    private XListView mlvNews;
    /**
     * Row that holds the hot tiles, rebuilt from scratch by getHotList.
     */
    private LinearLayout mgvHot;
    private LinearLayout layoutAd;
    private ImageView ivAd;
    /**
     * Row of section entries, rebuilt from scratch by getPostPartList.
     */
    private LinearLayout layoutClassic;
    private AdapterPostG10 adapterPost;
    /**
     * Cached root, kept across onCreateView calls so returning to the fragment reuses the built
     * screen instead of refetching.
     */
    private View view;
    /**
     * Margins for section items: every item but the last gets layoutParams, and the last gets
     * layoutParams2, which adds a right margin.
     */
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams layoutParams2;
    /**
     * Hot tile image size, computed in initView from screen width; one instance is shared by all
     * hot tiles.
     */
    private FrameLayout.LayoutParams layoutParams3;
    /**
     * Hot tile caption, the same width as the image and pinned to the bottom of its frame.
     */
    private FrameLayout.LayoutParams layoutParams4;

    /**
     * Parsed hot posts, at most ten, in tile order.
     */
    private List<PostListResponse> hotList;
    private List<String> listBannerUrl;
    /**
     * Parallel to listBannerUrl: index i in both refers to the same banner, which OnBannerClick
     * relies on.
     */
    private List<BannerResponse> listBanner;
    private List<PostListResponse> list;
    /**
     * Sections shown in the row, with the synthetic all entry first.
     */
    private List<PostPartResponse> partList;
    private LoadDataLayout loadDataLayout;
    /**
     * Click target for the ad image; stays empty until getAd receives at least one entry.
     */
    private String adUrl = "";
    /**
     * True until the first pull-to-refresh; while true, each request puts the shared layout into
     * its loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view and starts the five loads; later calls return the
        // cached view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_post_new, null);
            initView(view);
            getPostPartList();
            getPostBanner();
            getHotList();
            getAd();
            getPostList();
        }
        return view;
    }

    private void initView(View view) {
        setLeftIcon(view, R.drawable.home_search);
        setTitles(view, "论坛");
        setRightMenu(view, "发布");
        // The header holds the banner, the hot strip and the more link. It is added with
        // isSelectable false, so taps on it produce no list item click.
        View headView = LayoutInflater.from(activity).inflate(R.layout.view_post_head, null);//头布局
        banner = (Banner) headView.findViewById(R.id.b_post_banner);
        headView.findViewById(R.id.tv_post_more_num).setOnClickListener(this);
        mgvHot = (LinearLayout) headView.findViewById(R.id.layout_post_hots);
        mlvNews = (XListView) view.findViewById(R.id.mlv_home_news);
        hotList = new ArrayList<>();
        list = new ArrayList<>();
        // The adapter is handed this list object, so later loads refill it in place instead of
        // assigning a new list.
        adapterPost = new AdapterPostG10(activity, list);
        mlvNews.addHeaderView(headView, null, false);
        mlvNews.setAdapter(adapterPost);
        mlvNews.setXListViewListener(this);
        mlvNews.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; there is no paging, which is why onLoadMore is empty.
        mlvNews.setPullLoadEnable(false);
        mlvNews.setOnItemClickListener(this);

        listBanner = new ArrayList<>();
        listBannerUrl = new ArrayList<>();

        layoutAd = (LinearLayout) view.findViewById(R.id.layout_post_ad);
        ivAd = (ImageView) view.findViewById(R.id.iv_post_ad);
        ivAd.setOnClickListener(this);

        layoutClassic = (LinearLayout) view.findViewById(R.id.layout_post_classic);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.dp2px(activity, 10);

        layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = Utils.dp2px(activity, 10);
        layoutParams2.rightMargin = Utils.dp2px(activity, 10);

        // Hot tiles are a third of (screen width minus 10dp) wide, at a 5:4 width-to-height ratio.
        // With a 1080 px screen and 10dp as 30 px, width is 1050, so each tile is 350 wide and
        // 350*4/5 = 280 high.
        int width = Utils.getScreenWidth(activity) - Utils.dp2px(activity, 10);
        layoutParams3 = new FrameLayout.LayoutParams(width / 3, width / 3 * 4 / 5);
        layoutParams3.rightMargin = Utils.dp2px(activity, 5);

        layoutParams4 = new FrameLayout.LayoutParams(width / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.rightMargin = Utils.dp2px(activity, 5);
        layoutParams4.gravity = Gravity.BOTTOM;

        partList = new ArrayList<>();

        // The ad image spans full screen width at a 24:7 ratio, e.g. 1080 px wide gives 1080*7/24
        // = 315 px high.
        int width2 = Utils.getScreenWidth(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width2, width2 * 7 / 24);
        ivAd.setLayoutParams(params);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Reload after an error repeats four of the first five loads; the ad request is not
        // repeated.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getPostPartList();
                getPostBanner();
                getHotList();
                getPostList();
            }
        });
    }

    /**
     * 获取板块分类列表
     */
    public void getPostPartList() {
        // Each load raises the shared loading state only while showLoadDataLayout is true.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "2009");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String s) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Views and data are cleared before rebuilding so a repeat call does not
                    // duplicate sections.
                    layoutClassic.removeAllViews();
                    partList.clear();

                    // A synthetic first entry with empty MID stands for all sections; tapping it
                    // passes an empty id, the same as the more link in onClick.
                    PostPartResponse part0 = new PostPartResponse();
                    part0.IMG = "";
                    part0.MID = "";
                    part0.MODULENAME = "全部";
                    partList.add(part0);

                    int n = jsonArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Every element is parsed before any view is built, so a parse failure
                        // jumps to the catch with the section row already emptied.
                        PostPartResponse obj = new Gson().fromJson(jsonObject.toString().trim(), PostPartResponse.class);
                        partList.add(obj);
                    }
                    int size = partList.size();
                    for (int i = 0; i < size; i++) {
                        PostPartResponse obj = partList.get(i);
                        View partView = getLayoutInflater().inflate(R.layout.view_classic, null);
                        LinearLayout layout = (LinearLayout) partView.findViewById(R.id.layout_view_classic);
                        // The last item uses layoutParams2 for its extra right margin; e.g. with
                        // the all entry plus two sections, only index 2 gets it.
                        if (i == size - 1) {
                            layout.setLayoutParams(layoutParams2);
                        } else {
                            layout.setLayoutParams(layoutParams);
                        }
                        ImageView ivPic = (ImageView) partView.findViewById(R.id.iv_view_classic_pic);
                        TextView tvTitle = (TextView) partView.findViewById(R.id.tv_view_classic_title);
                        // Index 0 is the synthetic entry, so it uses a local icon and a fixed
                        // title padded with full-width spaces instead of server data.
                        if (i == 0) {
                            ivPic.setImageResource(R.drawable.bzgl);
                            tvTitle.setText("　全部　");
                        } else {
                            Utils.showImage(activity, obj.IMG, R.drawable.no_banner, ivPic);
                            tvTitle.setText(obj.MODULENAME);
                        }
                        partView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // obj is a per-iteration local, so each listener captures its own
                                // section's MID and name.
                                startActivity(new Intent(activity, PostListActivity.class).putExtra("id", obj.MID).putExtra("title", obj.MODULENAME));
                            }
                        });
                        layoutClassic.addView(partView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onRequestFail maps to ERROR while transport errors in onError map to NO_NETWORK, the
            // same split used by every load here.
            @Override
            public void onRequestFail(String status, String msg) {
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
     * 获取论坛banner
     */
    public void getPostBanner() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1043");
        map.put("TYPE", "2");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String s) {
                try {
                    // SUCCESS is set before parsing, so a parse error caught below still leaves
                    // the content state shown.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int count = jsonArray.length();
                    listBanner.clear();
                    // Both lists are cleared together to keep their indexes aligned.
                    listBannerUrl.clear();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BannerResponse obj = new Gson().fromJson(jsonObject.toString().trim(), BannerResponse.class);
                        listBanner.add(obj);
                        // IMG comes back as a path, so the server origin is prefixed to form the
                        // address the image loader fetches.
                        listBannerUrl.add("https://api.example:6443" + obj.IMG);
                    }
                    // start() runs after every successful load, with the refreshed URL list and
                    // this fragment as click listener.
                    banner.setImages(listBannerUrl).setImageLoader(new GlideImageLoader()).setOnBannerListener(NewPostFragment.this).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String msg) {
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
     * 获取热门
     */
    public void getHotList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1066");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String s) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int count = jsonArray.length();
                    // Caps the strip at ten tiles; e.g. 14 results show only the first 10.
                    if (count > 10) {
                        count = 10;
                    }
                    hotList.clear();
                    mgvHot.removeAllViews();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PostListResponse obj = new Gson().fromJson(jsonObject.toString().trim(), PostListResponse.class);
                        hotList.add(obj);
                    }
                    int size = hotList.size();
                    for (int i = 0; i < size; i++) {
                        View hotView = getLayoutInflater().inflate(R.layout.adapter_hot, null);
                        ImageView iv = (ImageView) hotView.findViewById(R.id.iv_adapter_hot_image_pic);
                        TextView tv = (TextView) hotView.findViewById(R.id.tv_adapter_hot_image_text);
                        PostListResponse response = hotList.get(i);
                        // The same layoutParams3 and layoutParams4 objects are set on every tile,
                        // so all tiles share one size.
                        iv.setLayoutParams(layoutParams3);
                        tv.setLayoutParams(layoutParams4);
                        Utils.showImage(activity, response.IMG, R.drawable.no_banner, iv);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(response.TITLE);
                        hotView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the post by its NOTE_ID under the pid key, the same key
                                // onItemClick and banner type 2 use.
                                startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid", response.NOTE_ID));
                            }
                        });
                        mgvHot.addView(hotView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String msg) {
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
     * 获取广告
     */
    public void getAd() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1069");
        map.put("TYPE", "3");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String s) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    int count = jsonArray.length();
                    // Only the first entry is used. With zero entries the ad container is not made
                    // visible here, and adUrl keeps its previous value.
                    if (count > 0) {
                        layoutAd.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        AdResponse obj = new Gson().fromJson(jsonObject.toString().trim(), AdResponse.class);
                        adUrl = obj.URL;
                        Utils.showImage(activity, obj.IMG, R.drawable.no_banner, ivAd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String msg) {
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
     * 获取论坛列表
     */
    public void getPostList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1058");
        map.put("TYPE", "2");
        AsynHttpRequest.httpPost(null, activity, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray jsonArray, String s) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Utils.onLoad is called on success, fail and error alike, so the list is
                    // notified however the request ends.
                    Utils.onLoad(false, 0, mlvNews);
                    int count = jsonArray.length();
                    // Cleared, then refilled, so a refresh replaces rather than appends;
                    // notifyDataSetChanged then redraws from the refilled list.
                    list.clear();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PostListResponse obj = new Gson().fromJson(jsonObject.toString().trim(), PostListResponse.class);
                        list.add(obj);
                    }
                    adapterPost.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String msg) {
                Utils.onLoad(false, 0, mlvNews);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                Utils.onLoad(false, 0, mlvNews);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // fl_view_title_menu is the right title control, labelled 发布 in initView; it opens
            // ArticleRepublishActivity.
            case R.id.fl_view_title_menu:
                startActivity(new Intent(activity, ArticleRepublishActivity.class));
                break;
            // tv_view_title_back is the left title control, which initView gives a search icon, so
            // here it opens search rather than going back.
            case R.id.tv_view_title_back:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.tv_post_more_num:
                // Empty id with the 全部 title, matching the synthetic first section entry, which
                // also passes an empty id.
                startActivity(new Intent(activity, PostListActivity.class).putExtra("id", "").putExtra("title", "全部"));
                break;
            case R.id.iv_post_ad:
                // Opens the web screen with whatever adUrl holds, which is empty if no ad was
                // loaded.
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 3).putExtra("url", adUrl).putExtra("title", "广告详情"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Turned off for good: after the first refresh, no later load, including an error reload,
        // raises the loading state.
        showLoadDataLayout = false;
        pd = null;
        // Only the post list and hot strip are refreshed; the banner, sections and ad keep their
        // last data.
        getPostList();
        getHotList();
    }

    /**
     * Pull-to-load is disabled in initView, so this callback is left empty.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // getItemAtPosition resolves positions through the header view, so i is not used to index
        // list directly.
        final PostListResponse obj = (PostListResponse) adapterView.getItemAtPosition(i);
        startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid", obj.NOTE_ID));
    }

    @Override
    public void OnBannerClick(int i) {
        // i indexes listBanner directly, relying on its alignment with the URL list given to the
        // banner.
        BannerResponse obj = listBanner.get(i);
        // BTYPE 4 is ignored. 0 opens news, 1 a video, 2 a post and 3 a used-machine detail; any
        // other value does nothing.
        if (obj.BTYPE.equals("4")) {
            return;
        }
        if (obj.BTYPE.equals("0")) {
            startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("id", obj.OBJID));
        } else if (obj.BTYPE.equals("1")) {
            startActivity(new Intent(activity, VideoDetailsActivity.class).putExtra("videoId", obj.OBJID));
        } else if (obj.BTYPE.equals("2")) {
            startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid", obj.OBJID));
        } else if (obj.BTYPE.equals("3")) {
            startActivity(new Intent(activity, ErMachineDetailsActivity.class).putExtra("mid", obj.OBJID).putExtra("name", "二手机械详情"));
        }
    }
}
