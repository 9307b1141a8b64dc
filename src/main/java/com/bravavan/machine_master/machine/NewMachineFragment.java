/*
 * Shows the machine home screen: an XListView whose header holds an image banner, a row of fixed
 * category tiles and a horizontal strip of hot brands, with a paged list of hot machines below
 * them. The first onCreateView sends three independent POSTs to the same action endpoint, told
 * apart by the OP parameter, and each success callback fills its own list and views. All three
 * callbacks write to the single shared loadDataLayout, so the status on screen is set by whichever
 * response arrives last. Pull-to-refresh and load-more repeat only getMachineList, stepping the
 * begin page counter. Clicks on tiles, banner slides, brands and list rows each open a detail
 * activity with the ids they carry.
 */
package com.bravavan.machine_master.machine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.adapter.AdapterMachine;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.home.BrandMachineActivity;
import com.bravavan.machine_master.home.ErMachineDetailsActivity;
import com.bravavan.machine_master.home.NewsDetailsActivity;
import com.bravavan.machine_master.home.SearchActivity;
import com.bravavan.machine_master.home.VideoDetailsActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.response.BannerResponse;
import com.bravavan.machine_master.response.HotBrandResponse;
import com.bravavan.machine_master.response.MachineListResponse;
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
 * Serves as its own listener for pull and load paging, list row clicks and banner slide clicks,
 * and through onClick for the header tiles and title bar views.
 */
public class NewMachineFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, OnBannerListener{

    /**
     * Kept across onCreateView calls, so the layout is inflated and the three requests are sent
     * only once per fragment instance.
     */
    private View view;
    private XListView mlvNews;
    private AdapterMachine adapterMachine;
    /**
     * Backing list owned by adapterMachine; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be swapped for a new list.
     */
    private List<MachineListResponse.MachineList> listMachine;
    private LinearLayout llayoutTitle;
    private LinearLayout layoutClassic;
    /**
     * Used by every brand item except the last: a 10 dp left margin only.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Used only for the last brand item, which adds a 10 dp right margin so the strip ends with a
     * gap after its final brand.
     */
    private LinearLayout.LayoutParams layoutParams2;
    private Banner banner;

    /**
     * Parallel to listBannerUrl: entry i here describes the slide whose image is entry i there,
     * which is how OnBannerClick maps a slide position back to its data.
     */
    private List<BannerResponse> listBanner;
    private List<String> listBannerUrl;
    private List<HotBrandResponse> listBrand;

    private LoadDataLayout loadDataLayout;

    /**
     * Page number sent as PAGE; page 1 replaces the list, and any higher page is appended to it.
     */
    private int begin = 1;
    /**
     * True until the first pull-to-refresh or load-more; after that the request methods no longer
     * switch loadDataLayout to LOADING, so paging does not cover the list. Nothing shown sets it
     * back to true, so later retries from the error screen also skip the LOADING state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and load only on first creation; when the fragment's view is requested again,
        // the cached view and the data already in it are returned unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_machine_new, null);
            initView(view);
            getMachineBanner();
            getBrandList();
            getMachineList();
        }
        return view;
    }

    /**
     * Must run before any request is sent, because the callbacks use loadDataLayout,
     * layoutClassic, banner and the lists created here.
     */
    private void initView(View view) {
        setStatusBarHeight(view);

        // The header is inflated on its own and added to the list below, so the banner, tiles and
        // brands scroll together with the machine rows.
        View vHead = LayoutInflater.from(activity).inflate(R.layout.view_machine_head, null);
        llayoutTitle = (LinearLayout) view.findViewById(R.id.llayout_view_title);

        // Each tile and the brand entry send their clicks to onClick, which picks the destination
        // by view id.
        vHead.findViewById(R.id.tv_machine_head_one).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_two).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_three).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_four).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_five).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_six).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_seven).setOnClickListener(this);
        vHead.findViewById(R.id.tv_machine_head_kf).setOnClickListener(this);
        vHead.findViewById(R.id.layout_machine_head_brand).setOnClickListener(this);

        banner = (Banner) vHead.findViewById(R.id.b_machine_new_banner);
        mlvNews = (XListView) view.findViewById(R.id.mlv_home_news);
        listMachine = new ArrayList<>();
        adapterMachine = new AdapterMachine(activity, listMachine);

        // Passing false for isSelectable keeps the header from reaching onItemClick. It is added
        // before setAdapter, as older ListView versions require.
        mlvNews.addHeaderView(vHead, null, false);
        mlvNews.setAdapter(adapterMachine);
        mlvNews.setXListViewListener(this);
        mlvNews.setPullRefreshEnable(true);
        // Load-more starts off; each list response is later handed to Utils.onLoad together with
        // its page size.
        mlvNews.setPullLoadEnable(false);
        mlvNews.setOnItemClickListener(this);

        layoutClassic = (LinearLayout) view.findViewById(R.id.layout_machine_classic);
        // dp2px turns the 10 dp margin into pixels for the current screen density.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.dp2px(activity, 10);
        layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = Utils.dp2px(activity, 10);
        layoutParams2.rightMargin = Utils.dp2px(activity, 10);

        listBanner = new ArrayList<>();
        listBannerUrl = new ArrayList<>();
        listBrand = new ArrayList<>();

        view.findViewById(R.id.tv_view_title_back).setOnClickListener(this);
        view.findViewById(R.id.tv_view_title_menu).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // A retry from the error or no-network screen repeats all three requests, not only the one
        // that failed.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getMachineBanner();
                getBrandList();
                getMachineList();
            }
        });

        // Title bar is transparent only while the list is scrolled to the very top
        mlvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At position 0 the first child is the header. Its top is exactly 0 only while it
                // is unscrolled, so even a partial scroll gives the title bar its solid colour.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = mlvNews.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        llayoutTitle.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                    } else {
                        llayoutTitle.setBackgroundColor(activity.getResources().getColor(R.color.new_color));
                    }
                } else {
                    llayoutTitle.setBackgroundColor(activity.getResources().getColor(R.color.new_color));
                }
            }
        });
    }


    /**
     * Requests banner entries (OP 1043, TYPE 3) as a JSON array, rebuilds listBanner and
     * listBannerUrl from it, and restarts the banner with the new image URLs; slide clicks come
     * back to OnBannerClick.
     */
    public void getMachineBanner() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1043");
        map.put("TYPE", "3");
        AsynHttpRequest.httpPost(null, activity, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray array, String s) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int length = array.length();
                            BannerResponse bannerResponse;
                            // Both lists are cleared together before refilling, so their indexes
                            // stay aligned after a reload.
                            listBanner.clear();
                            listBannerUrl.clear();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = array.getJSONObject(i);
                                String sBannerResponse = o.toString().trim();
                                Gson gson = new Gson();
                                bannerResponse = gson.fromJson(sBannerResponse, BannerResponse.class);
                                listBanner.add(bannerResponse);

                                // IMG is a path on the API server, so the server origin is put in
                                // front of it; an IMG of /a.jpg is loaded from the origin followed
                                // by /a.jpg.
                                String imgUrl = "https://api.service.example:6443" + bannerResponse.IMG;
                                listBannerUrl.add(imgUrl);
                            }
                            // The chained setters only configure the banner; start is the call
                            // that makes it show the new image list.
                            banner.setImages(listBannerUrl).setImageLoader(new GlideImageLoader())
                                    .setOnBannerListener(NewMachineFragment.this).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String s, String s1) {
                        // onRequestFail shows the ERROR state, while onError, which gets the
                        // timeout flag and the HTTP status, shows NO_NETWORK.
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
     * Requests the hot brand list (OP 1071), parses every element into listBrand, then rebuilds
     * the horizontal brand strip in layoutClassic with one view_brand item per brand.
     */
    public void getBrandList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1071");
        AsynHttpRequest.httpPost(null, activity, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String s) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            listBrand.clear();
                            // Old brand views are removed first, so a reload replaces the strip
                            // instead of appending a second copy of it.
                            layoutClassic.removeAllViews();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                String sHotBrandResponse = o.toString().trim();
                                Gson gson = new Gson();
                                HotBrandResponse hotBrandResponse = gson.fromJson(sHotBrandResponse, HotBrandResponse.class);
                                listBrand.add(hotBrandResponse);
                            }

                            int size = listBrand.size();
                            for (int j = 0; j < size; j++) {
                                // Final so the click listener below can capture it; each item's
                                // listener opens BrandInfoActivity with that brand's own ID and
                                // NAME.
                                final HotBrandResponse hotBrandResponse = listBrand.get(j);
                                View vItem = getLayoutInflater().inflate(R.layout.view_brand, null);
                                LinearLayout llayoutClassic = (LinearLayout) vItem.findViewById(R.id.layout_view_classic);
                                // With three brands, items 0 and 1 get layoutParams and item 2
                                // gets layoutParams2; with a single brand, that one item is also
                                // the last and gets layoutParams2.
                                if (j == size - 1) {
                                    llayoutClassic.setLayoutParams(layoutParams2);
                                } else {
                                    llayoutClassic.setLayoutParams(layoutParams);
                                }
                                ImageView ivPic = (ImageView) vItem.findViewById(R.id.iv_view_brand_pic);
                                TextView tvTitle = (TextView) vItem.findViewById(R.id.tv_view_brand_title);
                                // LOGO is passed to Utils.showImage as it is, unlike banner IMG
                                // paths, which get the server origin prefixed.
                                Utils.showImage(activity, hotBrandResponse.LOGO, R.drawable.no_banner, ivPic);
                                tvTitle.setText(hotBrandResponse.NAME);
                                vItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(activity, BrandInfoActivity.class)
                                                .putExtra("id", hotBrandResponse.ID).putExtra("name", hotBrandResponse.NAME));
                                    }
                                });
                                layoutClassic.addView(vItem);
                            }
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
     * Requests one page of hot machines (OP 1029, ISHOT 1, empty MARCHTYPEID) for the current
     * begin page, then hands the rows to adapterMachine.
     */
    public void getMachineList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1029");
        map.put("PAGE", String.valueOf(begin));
        map.put("ISHOT", "1");
        map.put("MARCHTYPEID", "");
        AsynHttpRequest.httpPost(null, activity, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map,
                MachineListResponse.class, new JsonHttpRepSuccessListener<MachineListResponse>() {
                    @Override
                    public void onRequestSuccess(MachineListResponse mlResponse, String s) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            int size = mlResponse.machinelist.size();
                            // Clearing only on page 1 is what makes pull-to-refresh replace the
                            // rows while load-more adds to them; with begin at 3, the third page
                            // is appended after the first two.
                            if (begin == 1) {
                                listMachine.clear();
                            }

                            Utils.onLoad(true, size, mlvNews);
                            listMachine.addAll(mlResponse.machinelist);
                            adapterMachine.notifyDataSetChanged();
                            // The empty view is attached only once a response has arrived, so it
                            // is not in place while the first page is still loading.
                            mlvNews.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String s, String s1) {
                        // Both failure paths also call Utils.onLoad, with false and a count of 0,
                        // so the list view is passed to it on every outcome and not only on
                        // success.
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

    /**
     * Routes clicks from the views registered in initView by view id; any id not listed falls to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_view_title_menu:
                break;
            // Each category tile opens MachineListActivity with a fixed category id string and a
            // fixed name extra.
            case R.id.tv_machine_head_one:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "12").putExtra("name", "汽车起重机"));
                break;
            case R.id.tv_machine_head_two:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "70").putExtra("name", "全地面起重机"));
                break;
            case R.id.tv_machine_head_three:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "62").putExtra("name", "随车起重机"));
                break;
            case R.id.tv_machine_head_four:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "61").putExtra("name", "履带起重机"));
                break;
            case R.id.tv_machine_head_five:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "71").putExtra("name", "越野轮胎起重机"));
                break;
            case R.id.tv_machine_head_six:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "60").putExtra("name", "塔式起重机"));
                break;
            case R.id.tv_machine_head_seven:
                startActivity(new Intent(activity, MachineListActivity.class).putExtra("id", "72").putExtra("name", "施工升降机"));
                break;
            case R.id.tv_machine_head_kf:
                // The kf tile opens WebActivity with index 1 instead of a machine list.
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 1));
                break;
            case R.id.layout_machine_head_brand:
                startActivity(new Intent(activity, BrandMachineActivity.class));
                break;
            // The view registered as tv_view_title_back opens SearchActivity.
            case R.id.tv_view_title_back:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Reloads only the machine list from page 1, leaving the banner and brands as they were;
     * clearing showLoadDataLayout keeps the list visible while the request runs.
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getMachineList();
    }

    /**
     * Advances begin before requesting, so it holds the page being loaded; onRefresh later resets
     * it to 1.
     */
    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        pd = null;
        begin++;
        getMachineList();
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes listBanner, which was filled in the same order as the banner images.
        // BTYPE picks the target, and any value other than 0 to 3 opens nothing. Each target gets
        // OBJID under its own extra key (id, videoId, pid or mid), and the second-hand target also
        // gets a fixed name.
        BannerResponse bannerResponse = listBanner.get(position);
//      0 资讯 1 视频 2 帖子 3 二手，4 不跳转
        if (bannerResponse.BTYPE.equals("4")) {

        } else if (bannerResponse.BTYPE.equals("0")) {
            startActivity(new Intent(activity, NewsDetailsActivity.class).
                    putExtra("id", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("1")) {
            startActivity(new Intent(activity, VideoDetailsActivity.class).
                    putExtra("videoId", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("2")) {
            startActivity(new Intent(activity, PostDetailsWebActivity.class).
                    putExtra("pid", bannerResponse.OBJID));
        } else if (bannerResponse.BTYPE.equals("3")) {
            startActivity(new Intent(activity, ErMachineDetailsActivity.class).
                    putExtra("mid", bannerResponse.OBJID).putExtra("name", "二手机械详情"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used instead of listMachine.get(position) because position also
        // counts the header view added in initView, and the list's wrapping adapter accounts for
        // that offset.
        MachineListResponse.MachineList machineList = (MachineListResponse.MachineList) parent.getItemAtPosition(position);
        startActivity(new Intent(activity, MachineDetailsActivity.class).
                putExtra("id", machineList.ID).putExtra("name", machineList.NAME));
    }
}
