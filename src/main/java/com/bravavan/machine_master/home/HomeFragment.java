/*
 * Builds the home screen: a list of posts whose scrolling header holds an image carousel, shortcut
 * buttons, and rows of up to ten video tiles and ten machine tiles, with an ad image below.
 * onCreateView inflates the layout once and initView wires the widgets and works out tile sizes.
 * Five separate POST requests to the same endpoint then fill each section as their callbacks
 * arrive. All five drive the one loadDataLayout, so the status shown comes from whichever callback
 * runs last, and a reload from that layout repeats all five. A pull refresh refetches only posts
 * and videos, without the LOADING status.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.activity.WebActivity;
import com.bravavan.machine_master.adapter.AdapterPostG10;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.post.PostDetailsWebActivity;
import com.bravavan.machine_master.response.AdResponse;
import com.bravavan.machine_master.response.BannerResponse;
import com.bravavan.machine_master.response.ErMachineListResponse;
import com.bravavan.machine_master.response.PostListResponse;
import com.bravavan.machine_master.response.VideoResponse;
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
 * Acts as its own pull-refresh listener, post-row click listener and banner click listener. Header
 * and title buttons are bound with this, so their taps reach onClick, which switches on the view
 * id.
 */
public class HomeFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, OnBannerListener {
	/**
	 * 外层布局
	 */
	private View view;
	
	/**
	 * 导航栏
	 */
	private Banner banner;
	
	/**
	 * 下拉列表
	 */
	private XListView mlvNews;
	
	/**
	 * 视频
	 */
	private LinearLayout mgvVideos;
	/**
	 * Holds at most ten videos and is refilled on each video response; the tiles in mgvVideos are
	 * built from it in the same order.
	 */
	private List<VideoResponse.Video> videoList;
	
	/**
	 * 咨询标题列表
	 */
	private List<PostListResponse> list;
	
	/**
	 * 咨询标题适配器
	 */
	private AdapterPostG10 adapterPost;
	
	/**
	 * 标题栏
	 */
	private LinearLayout llayoutTitle;
	 
	/**
	 * 广告
	 */
	private LinearLayout layoutAd;
	private ImageView ivAd;
	/**
	 * Starts empty and is replaced by the first ad's URL when getAd succeeds; the ad click passes
	 * it unchanged to WebActivity.
	 */
	private String adUrl = "";
	
	/**
	 * Every video and machine tile shares these two objects. layoutParams sizes the picture and
	 * the second image stacked on it, and layoutParams2 gives the caption the same width, pinned
	 * to the bottom. Both are built in initView before any request is sent.
	 */
	private FrameLayout.LayoutParams layoutParams, layoutParams2;
	private LinearLayout mgvMachines;
	/**
	 * Capped at ten entries per response, like videoList.
	 */
	private List<ErMachineListResponse> listMachine;
	/**
	 * True until the first pull refresh, then false for the rest of this fragment's life. After
	 * that the get methods no longer set the LOADING status, but their callbacks still set
	 * SUCCESS, ERROR or NO_NETWORK.
	 */
	private boolean showLoadDataLayout = true;
	private LoadDataLayout loadDataLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, so recreating the fragment's view keeps its
		// widgets and data, and the five requests go out only the first time. initView must run
		// first, because every request callback uses loadDataLayout, the lists and the tile sizes
		// it sets up.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, null);
			initView(view);
			
			//初始化导航栏数据和列表数据
			getHomeBanner();
			getVideoList();
			getMachineList();
			getAd();
			getPostList();
		}
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		//设置状态栏高度
		setStatusBarHeight(view);
		
		//外部标题栏
		llayoutTitle = (LinearLayout) view.findViewById(R.id.llayout_view_title);
		// The two title buttons and every header button below share onClick, which opens search,
		// messages or a section screen by id.
		view.findViewById(R.id.tv_view_title_back).setOnClickListener(this);
		view.findViewById(R.id.tv_view_title_menu).setOnClickListener(this);
		
		//头部布局
		View headView = LayoutInflater.from(activity).inflate(R.layout.view_home_head, null);
		banner = (Banner) headView.findViewById(R.id.b_home_banner);
		
		headView.findViewById(R.id.tv_home_news).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_video).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_tb).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_machine).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_bx).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_zp).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_sc).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_kf).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_video_num).setOnClickListener(this);
		headView.findViewById(R.id.tv_home_machine_num).setOnClickListener(this);
		
		mgvVideos = (LinearLayout) headView.findViewById(R.id.layout_home_videos);
				
		mlvNews = (XListView) view.findViewById(R.id.mlv_home_news);
		videoList = new ArrayList<>();
		list = new ArrayList<>();
		adapterPost = new AdapterPostG10(activity, list);
		mgvMachines = (LinearLayout) headView.findViewById(R.id.layout_home_machines);
		
		// The header is added with no data and as not selectable, so it scrolls with the posts but
		// does not reach onItemClick. It is added before setAdapter, as older Android versions
		// require for header views.
		mlvNews.addHeaderView(headView, null, false);
		mlvNews.setAdapter(adapterPost);
		mlvNews.setXListViewListener(this);
		mlvNews.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled; onLoadMore is left empty.
		mlvNews.setPullLoadEnable(false);
		mlvNews.setOnItemClickListener(this);
		
		// Created here, before getHomeBanner runs, because its callback clears and refills both
		// lists.
		listBanner = new ArrayList<>();
		listBannerUrl = new ArrayList<>();
		
		layoutAd = (LinearLayout) view.findViewById(R.id.layout_home_ad);
		ivAd = (ImageView) view.findViewById(R.id.iv_home_ad);
		ivAd.setOnClickListener(this);

		// Tiles are a third of the screen width less 10dp, and 4:5 tall. Example: a 1080px screen
		// at 3x density gives width 1080 - 30 = 1050 and width2 350. Each tile is then 280 high
		// (350 * 4 / 5), with a 15px right margin.
		int width = Utils.getScreenWidth(activity) - Utils.dp2px(activity, 10);
		int width2 = width / 3;
		
		//指定宽高
		layoutParams = new FrameLayout.LayoutParams(width2, width2 * 4 / 5);
		layoutParams.rightMargin = Utils.dp2px(activity, 5);
		
		layoutParams2 = new FrameLayout.LayoutParams(width2, ViewGroup.LayoutParams.WRAP_CONTENT);	
		layoutParams2.rightMargin = Utils.dp2px(activity, 5);
		layoutParams2.gravity = Gravity.BOTTOM;
		
		listMachine = new ArrayList<ErMachineListResponse>();
		
		width = Utils.getScreenWidth(activity);
		// This local LinearLayout.LayoutParams shadows the field of the same name, so the tile
		// params above are left untouched. The ad is full width at 7:24, so a 1080px-wide screen
		// gives a 315px-high image.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 7 / 24);
		ivAd.setLayoutParams(layoutParams);
		
		loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		// A reload fetches the banner, videos, machine list, ad and posts.
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				// Unlike onRefresh, a reload repeats all five requests and leaves
				// showLoadDataLayout as it is. After a pull refresh, a reload therefore shows no
				// LOADING status.
				getHomeBanner();
				getVideoList();
				getMachineList();
				getAd();
				getPostList();
			}
		});
		
		mlvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The title bar is transparent only while the list sits at its very top: first row
				// visible with its top edge at 0. Any scroll past that, or no child laid out yet,
				// gives it the solid new_color background.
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
	
	/*
	 * ===== 导航栏 =====
	 */
	/**
	 * 获取导航栏
	 */
	public void getHomeBanner() {
		// Every get method makes this same check against the single loadDataLayout.
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		// 准备参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1043");
		params.put("TYPE", "0");

		AsynHttpRequest.httpPost(null, activity, "https://app.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray datas, String msg) {
						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							
							//解析Json并设置到适配器
							JSONObject jsonObject;
							// Each array item is parsed into a BannerResponse, and its image URL
							// is the server host prefixed to the IMG path.
							int n = datas.length();
							// Both lists are cleared and refilled together, so index i of
							// listBannerUrl matches index i of listBanner, which OnBannerClick
							// relies on. If an item fails to parse, control jumps to the catch,
							// the lists stay partly filled and the banner is not restarted.
							listBanner.clear();
							listBannerUrl.clear();
							for(int i = 0; i < n; i++) {
								jsonObject = datas.getJSONObject(i);
								BannerResponse bannerResponse= new Gson().fromJson(jsonObject.toString().trim(), BannerResponse.class);
								listBanner.add(bannerResponse);
								listBannerUrl.add("https://app.example:6443" + bannerResponse.IMG);
							}
							//轮播图设置
							banner.setImages(listBannerUrl)
								.setImageLoader(new GlideImageLoader())
								.setOnBannerListener(HomeFragment.this)
								.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String code, String content) {
						// onRequestFail sets ERROR, while onError, which carries a timeout flag
						// and an HTTP status, sets NO_NETWORK. Every request in this class uses
						// the same mapping.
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
	 * 导航栏图片列表
	 */
	private List<String> listBannerUrl;
	
	/**
	 * 导航栏列表
	 */
	private List<BannerResponse> listBanner;
	
	/*
	 * ===== 视频列表 =====
	 */
	/**
	 * 获取视频列表
	 */
	public void getVideoList() {
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1016");
		params.put("TYPE", "1");
		
		AsynHttpRequest.httpPost(null, activity, "https://app.example:6443/mechanic_api/appuser/doAction.do", params, VideoResponse.class,
				new JsonHttpRepSuccessListener<VideoResponse>() {

					@Override
					public void onRequestSuccess(final VideoResponse data, String msg) {
						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							
							videoList.clear();
							// Old tiles are removed before rebuilding, so a refresh replaces the
							// row instead of appending to it.
							mgvVideos.removeAllViews();
							//只取前10个
							if (data.videoList.size() < 11) {
								videoList.addAll(data.videoList);
							} else {
								for (int i = 0; i < 10; i++) {
									videoList.add(data.videoList.get(i));
								}
							}
							
							int n = videoList.size();
							for (int i = 0; i < n; i++) {
								// Each tile is a fresh adapter_video view, and all tiles share the
								// LayoutParams objects made in initView.
								final View view = getLayoutInflater().inflate(R.layout.adapter_video, null);
								ImageView picImage = (ImageView) view.findViewById(R.id.iv_adapter_home_image_pic);
								ImageView blackImage = (ImageView)view.findViewById(R.id.iv_adapter_home_image_black);
								TextView titleText = (TextView) view.findViewById(R.id.tv_adapter_home_image_text);
								// Declared final so the click listener below captures this tile's
								// video.
								final VideoResponse.Video video = videoList.get(i);
								
								picImage.setLayoutParams(layoutParams);
								blackImage.setLayoutParams(layoutParams);
								titleText.setLayoutParams(layoutParams2);
								
								Utils.showImage(activity, video.IMG, R.drawable.no_banner, picImage);
								titleText.setVisibility(View.VISIBLE);
								titleText.setText(video.TITLE);
								
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//解决视频详情页状态栏问题
										Const.needWhiteBar = true;
										startActivity(new Intent(activity, VideoDetailsActivity.class).putExtra("videoId", video.ID));
									}
								});
								mgvVideos.addView(view);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onRequestFail(String code, String content) {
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
	 * Runs the base handler first, then opens a screen by view id; ids not listed here get only
	 * the base handling.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_home_news: //行业资讯
				startActivity(new Intent(activity, NewsActivity.class));
				break;
			case R.id.tv_home_video_num://视频列表
			// The count label and the section label open the same video list; the machine pair
			// below works the same way.
			case R.id.tv_home_video://视频列表
				startActivity(new Intent(activity, VideoMainActivity.class));
				break;
			case R.id.tv_home_tb://小程序
				// Launches a mini program through the WeChat SDK rather than opening a screen in
				// this app.
				IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
				req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
				api.sendReq(req);
				break;
			case R.id.tv_home_machine_num:	 //二手机
			case R.id.tv_home_machine: //二手机
				startActivity(new Intent(activity, ErMachineListActivity.class));
				break;
			case R.id.tv_home_bx://保险
				startActivity(new Intent(activity, WebActivity.class).putExtra("index", 3).putExtra("url", "http://insurance.example/mec_insurance/index.html").putExtra("title", "保险"));
				break;
			case R.id.tv_home_zp: //招聘
				// With no stored user ID, the login screen opens and the recruitment page is
				// skipped; otherwise the ID becomes the uid query parameter.
				if(Utils.isEmpty(preferences.getID())) {
					startActivity(new Intent(activity,LoginActivity.class));
					break;
				}
				String url = "https://app.example:6443/mechanic_api/recruit/selectRole?uid=" + preferences.getID();
				startActivity(new Intent(activity, WebActivity.class).putExtra("index", 3).putExtra("url", url).putExtra("title", "招聘求职"));
				break;
			case R.id.tv_home_sc: //功能开发中
				Utils.showToast(activity, "功能开发中，敬请期待");
				break;
			case R.id.tv_home_kf: //在线客服
				startActivity(new Intent(activity, WebActivity.class).putExtra("index", 1));
				break;
			case R.id.tv_view_title_menu: //消息
				startActivity(new Intent(activity, MsgActivity.class));
				break;
			case R.id.tv_view_title_back://搜索，直接跳转Activity
				startActivity(new Intent(activity, SearchActivity.class));
				break;	
			case R.id.iv_home_ad:
				// adUrl is the empty string until getAd has loaded an ad.
				startActivity(new Intent(activity, WebActivity.class).putExtra("index", 3).putExtra("url", adUrl).putExtra("title", "广告详情"));
				break;
		}
	}

	/*
	 * ===== 咨询标题列表 =====
	 */
	/**
	 * 获取标题栏列表
	 */
	public void getPostList() {
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1058");
		params.put("TYPE", "1");

		AsynHttpRequest.httpPost(null, activity, "https://app.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray datas, String msg) {
						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							
							// Utils.onLoad on mlvNews runs in all three outcomes of this request,
							// which is the one onRefresh triggers, so the list is updated after a
							// pull however the request ends.
							Utils.onLoad(false, 0, mlvNews);
							JSONObject jsonObject;
							int n = datas.length();
							// The field list is cleared and refilled in place rather than
							// reassigned, then the adapter is notified.
							list.clear();
							for(int i = 0; i < n; i++) {
								jsonObject = datas.getJSONObject(i);
								PostListResponse postListResponse = new Gson().fromJson(jsonObject.toString().trim(), PostListResponse.class);
								list.add(postListResponse);
							}
							adapterPost.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String code, String content) {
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
	 * 获取广告
	 */
	public void getAd(){
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1069");
		params.put("TYPE", "1");
		
		AsynHttpRequest.httpPost(null, activity, "https://app.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequestSuccess(JSONArray datas, String msg) {
						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							
							JSONObject jsonObject;
							int n = datas.length();
							// Only the first ad is used. With an empty array, the ad section keeps
							// its current visibility and adUrl keeps its last value.
							if (n > 0) {
								layoutAd.setVisibility(View.VISIBLE);
								
								jsonObject = datas.getJSONObject(0);
								AdResponse adResponse = new Gson().fromJson(jsonObject.toString().trim(), AdResponse.class);
								adUrl = adResponse.URL;
								Utils.showImage(activity, adResponse.IMG, R.drawable.no_banner, ivAd);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String code, String content) {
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
	 * Fetches machines and shows up to ten as tiles in mgvMachines, the same way getVideoList
	 * builds its row. This request sends no TYPE parameter.
	 */
	public void getMachineList() {
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("OP", "1070");
		
		AsynHttpRequest.httpPost(null, activity, "https://app.example:6443/mechanic_api/appuser/doAction.do", params, JSONArray.class, 
				new JsonHttpRepSuccessListener<JSONArray>() {
				
					@Override
					public void onRequestSuccess(JSONArray datas, final String msg) {
						try {
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							
							int n = 0;
							// The cap is applied before parsing, so with 25 items only the first
							// 10 are converted, while 4 items give 4.
							if (datas.length() > 10) {
								n = 10;
							} else {
								n = datas.length();
							}
							
							listMachine.clear();
							// Old tiles are removed first, so each response replaces the row.
							mgvMachines.removeAllViews();
							for (int i = 0; i < n; i++) {
								ErMachineListResponse mach = new Gson().fromJson(datas.getJSONObject(i).toString(), ErMachineListResponse.class);
								listMachine.add(mach);
							}
							
							n = listMachine.size();
							for (int i = 0; i < n; i++) {
								final View view = getLayoutInflater().inflate(R.layout.adapter_video, null);
								ImageView picImage = (ImageView) view.findViewById(R.id.iv_adapter_home_image_pic);
								ImageView blackImage = (ImageView)view.findViewById(R.id.iv_adapter_home_image_black);
								TextView nameText = (TextView) view.findViewById(R.id.tv_adapter_home_image_text);
								
								final ErMachineListResponse machine = listMachine.get(i);
								
								picImage.setLayoutParams(layoutParams);
								blackImage.setLayoutParams(layoutParams);
								nameText.setLayoutParams(layoutParams2);
								
								Utils.showImage(activity, machine.IMG, R.drawable.no_banner, picImage);
								nameText.setVisibility(View.VISIBLE);
								nameText.setText(machine.NAME);
								
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The machine's own name is passed with its ID, whereas
										// banner clicks open this screen with a fixed title.
										startActivity(new Intent(activity, ErMachineDetailsActivity.class).putExtra("mid", machine.ID).putExtra("name", machine.NAME));
									}
								});
								mgvMachines.addView(view);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String code, String content) {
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
	 * Refetches only posts and videos; the banner, machines and ad keep their data. pd is a
	 * base-class field cleared before the requests.
	 */
	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		pd = null;
		getPostList();
		getVideoList();
	}

	/**
	 * Empty, since pull-to-load is disabled in initView.
	 */
	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the list's own adapter, so positions that count the
		// header row still map to the right post.
		PostListResponse result = (PostListResponse) parent.getItemAtPosition(position);
		startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid", result.NOTE_ID));
	}

	@Override
	public void OnBannerClick(int position) {
		// position indexes listBanner, which is kept in step with the URLs given to the banner.
		// BTYPE 4, or any value not listed, opens nothing. Values 0 to 3 open news, video, post or
		// machine details, with OBJID as the ID.
		BannerResponse response = listBanner.get(position);
		if(response.BTYPE.equals("4")) {//不跳转
			
		} else if(response.BTYPE.equals("0")) {//行业资讯
			startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("id", response.OBJID));
		} else if(response.BTYPE.equals("1")) {//视频详情
			startActivity(new Intent(activity, VideoDetailsActivity.class).putExtra("videoId", response.OBJID));
		} else if(response.BTYPE.equals("2")) { //帖子
			startActivity(new Intent(activity, PostDetailsWebActivity.class).putExtra("pid", response.OBJID));
		} else if(response.BTYPE.equals("3")) { //机械列表
			startActivity(new Intent(activity, ErMachineDetailsActivity.class).putExtra("mid", response.OBJID).putExtra("name", "二手机械详情"));
		}
	}
}
