/*
 * Shows one news item, fetched by the "id" extra, as a header (title, time and an HTML body in a
 * web view) above a pull-to-refresh list of replies, and lets the user post a reply, share the
 * item and toggle it as collected. getNewsDetails is the one loader: onCreate, the reload button,
 * onRefresh, onLoadMore and a successful submitReply all call it, steering it through the shared
 * fields begin, showLoadDataLayout and scrollBottom. A successful load also stores infordetail,
 * whose iscollect flag onClick reads to choose between care and cancelCare, and fills url, title
 * and content, which showShareDialog hands to the share dialog.
 */
package com.bravavan.machine_master.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterReply;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.NewsDetailsResponse;
import com.bravavan.machine_master.response.SubmitResponse;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.NoScrollWebView;
import com.bravavan.machine_master.view.ShowShareDialog;
import com.bravavan.machine_master.view.XListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvTitle, tvTime;
    private NoScrollWebView wvContent;
    private List<NewsDetailsResponse.Reply> list;
    private AdapterReply adapterReply;
    private XListView xListView;
    private LinearLayout.LayoutParams layoutParams;
    private EditText etInput;
    private NewsDetailsResponse.Details infordetail;
    private LoadDataLayout loadDataLayout;
    /**
     * Page number sent as PAGE; page 1 replaces the reply list, while higher pages are appended to
     * it.
     */
    private int begin = 1;
    /**
     * True only until the first pull gesture: onRefresh and onLoadMore clear it, so later loads
     * skip the full-screen LOADING state.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Set after a reply is posted so the next load leaves the header alone and jumps to the last
     * reply; the runnable in scrollMyListViewToBottom clears it again.
     */
    private boolean scrollBottom = false;

    /**
     * Share data filled by showHeadData; these stay empty strings until the first load succeeds.
     */
    private String url = "", title = "", content = "";
    private ShowShareDialog showShareDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_news_details);
        initView();
        getNewsDetails();
    }

    public void initView() {
        setTitles("资讯详情");
        setRightIcon(R.drawable.share);

        struct();

        View head = LayoutInflater.from(this).inflate(R.layout.view_news_details_head, null);
        tvTitle = head.findViewById(R.id.tv_news_details_title);
        tvTime = head.findViewById(R.id.tv_news_details_time);
        wvContent = head.findViewById(R.id.wv_news_details_content);

        WebSettings webSettings = wvContent.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //单列布局显示图片
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //在具有硬件加速能力的设备上，开启此选项
        if (wvContent.isHardwareAccelerated()) {
            wvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        //链接在当前WebView中打开
        wvContent.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL in this same view keeps link taps inside the
            // header instead of passing them on to another handler.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        xListView = (XListView) findViewById(R.id.xlv_news_details_reply_list);
        list = new ArrayList<>();
        adapterReply = new AdapterReply(this, list);
        xListView.addHeaderView(head);//head必须在setAdapter之前添加
        xListView.setAdapter(adapterReply);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Utils.dp2px(this, 10);


        etInput = (EditText) findViewById(R.id.tv_news_details_input);
        findViewById(R.id.btn_news_details_submit).setOnClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // The reload button on the error or no-network screen refetches using the current begin
        // value.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int type) {
                getNewsDetails();
            }
        });
    }

    /**
     * Wraps the server's HTML fragment in a full page with a device-width, non-scalable viewport
     * and CSS that sets 13px text and caps images at 100% width, so pictures shrink to the screen
     * rather than widening the page.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>html{padding:5px;} body{word-wrap:break-word;font-size:13px;padding:0px;margin:0px} p{padding:0px;margin:0px;font-size:13px;color:#222222;line-height:1.3;} img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}</style>" +
                "</head>";
        return head + "<body>" + bodyHTML + "</body></html>";
    }

    private void showHeadData(NewsDetailsResponse response) {
        tvTitle.setText(response.infordetail.TITLE);
        tvTime.setText(response.infordetail.CREATETIME);
        // The share link is built from the item's ID; together with title and content it feeds
        // showShareDialog.
        url = "https://api.service.example:6443/mechanic_api/video_share/note_sharePage?INFID=" + response.infordetail.ID;
        title = response.infordetail.TITLE;
        content = response.infordetail.INTRODUCTION;
        // Caps the share summary at 100 characters, e.g. a 150-character introduction keeps only
        // its first 100.
        if (content.length() > 100) {
            content = content.substring(0, 100);
        }
        // Hands the wrapped page straight to the web view as data, declared as UTF-8 HTML.
        wvContent.loadData(getHtmlData(response.infordetail.CONTENT), "text/html; charset=UTF-8", null);
    }

    /**
     * Posts OP 1012 with the item id and current page; on success it refreshes the header (unless
     * scrollBottom is set), the reply list and the collect icon. A business failure shows the
     * ERROR screen and a transport failure the NO_NETWORK screen, and both report a failed load to
     * Utils.onLoad.
     */
    public void getNewsDetails() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        map.put("OP", "1012");
        map.put("INFID", getIntent().getStringExtra("id"));
        map.put("PAGE", String.valueOf(begin));

        AsynHttpRequest.httpPost(null, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map, NewsDetailsResponse.class,
                new JsonHttpRepSuccessListener<NewsDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(NewsDetailsResponse newsDetailsResponse, String message) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        infordetail = newsDetailsResponse.infordetail;

                        // Skipped after posting a reply so the web view is not reloaded and the
                        // header keeps its current content.
                        if (!scrollBottom)
                            showHeadData(newsDetailsResponse);

                        Utils.onLoad(true, newsDetailsResponse.inforcommet.size(), xListView);
                        // Page 1 replaces the list and later pages append: a refresh sends begin 1
                        // and starts a fresh list, then one load-more sends begin 2 and adds those
                        // replies below.
                        if (begin == 1)
                            list.clear();

                        list.addAll(newsDetailsResponse.inforcommet);

                        adapterReply.notifyDataSetChanged();
                        // An iscollect of "1" shows the filled collect icon; any other value shows
                        // the empty one.
                        setRightIcon2(newsDetailsResponse.infordetail.iscollect.equals("1") ? R.drawable.news_care_true : R.drawable.news_care);

                        if (scrollBottom) {
                            scrollMyListViewToBottom();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map responseHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 quietly: the full-screen loading state is skipped and pd is cleared
        // before the request.
        showLoadDataLayout = false;
        pd = null;
        begin = 1;
        getNewsDetails();
    }

    @Override
    public void onLoadMore() {
        // Advances begin so the response is appended below the replies already shown.
        showLoadDataLayout = false;
        pd = null;
        begin++;
        getNewsDetails();
    }

    /**
     * 提交评论
     */
    public void submitReply() {
        // Blank or whitespace-only input stops here with a toast and sends nothing.
        String mInput = etInput.getText().toString().trim();

        if (Utils.isEmpty(mInput)) {
            Utils.showToast(this, "请输入你的看法");
            return;
        }

        // OP 1013 posts the trimmed text as a reply to the item named by the "id" extra.
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1013");
        map.put("INFID", getIntent().getStringExtra("id"));
        map.put("CONTENT", mInput);

        AsynHttpRequest.httpPost(pd, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class,
                new JsonHttpRepSuccessListener<SubmitResponse>() {
                    @Override
                    public void onRequestSuccess(SubmitResponse submitResponse, String message) {
                        etInput.setText("");

                        // On success the list is reloaded from page 1 with scrollBottom set, so
                        // the header stays as it is and the view lands on the newest reply.
                        scrollBottom = true;
                        showLoadDataLayout = false;
                        pd = null;
                        begin = 1;
                        getNewsDetails();
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(NewsDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map responseHeaders) {
                        Utils.showToast(NewsDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * scroll the list view to bottom
     */
    private void scrollMyListViewToBottom() {
        // Posted to the view's queue so the selection runs after the adapter change is laid out.
        // With one header and 5 replies the target is 1 + 5 - 1 = 5, the last reply row.
        xListView.post(new Runnable() {
            @Override
            public void run() {
                xListView.setSelection(xListView.getHeaderViewsCount() + adapterReply.getCount() - 1);
                scrollBottom = false;
            }
        });
    }

    /**
     * Makes the main thread log disk reads, disk writes and network access, and makes the VM log
     * leaked SQLite objects and then kill the process on such a leak.
     */
    public void struct() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * 显示分享dialog
     */
    private void showShareDialog() {
        // Built on first use with the title, content and url current at that moment, then reused
        // for later taps.
        if (showShareDialog == null) {
            showShareDialog = new ShowShareDialog(this, title, content, url);
            showShareDialog.getWindow().setWindowAnimations(R.style.mystyle);
        }
        showShareDialog.show();
    }

    /**
     * 收藏
     */
    public void care() {
        // OP 1019 with COLLECT 1 marks the item collected; on success the local iscollect flag and
        // the icon flip, so the next tap calls cancelCare.
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "0");
        map.put("COLLECT", "1");
        map.put("OP", "1019");
        map.put("OBJID", getIntent().getStringExtra("id"));

        AsynHttpRequest.httpPost(pd, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class,
                new JsonHttpRepSuccessListener<SubmitResponse>() {
                    @Override
                    public void onRequestSuccess(SubmitResponse response, String message) {
                        try {
                            Utils.showToast(NewsDetailsActivity.this, message);
                            infordetail.iscollect = "1";
                            setRightIcon2(R.drawable.news_care_true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(NewsDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map responseHeaders) {
                        Utils.showToast(NewsDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 取消收藏
     */
    public void cancelCare() {
        // Same request as care but with COLLECT 0; on success the flag becomes "0", so the next
        // tap calls care again.
        Map<String, String> map = new HashMap<>();
        map.put("TYPE", "0");
        map.put("COLLECT", "0");
        map.put("OP", "1019");
        map.put("OBJID", getIntent().getStringExtra("id"));

        AsynHttpRequest.httpPost(pd, this, "https://api.service.example:6443/mechanic_api/appuser/doAction.do", map, SubmitResponse.class,
                new JsonHttpRepSuccessListener<SubmitResponse>() {
                    @Override
                    public void onRequestSuccess(SubmitResponse response, String message) {
                        try {
                            Utils.showToast(NewsDetailsActivity.this, message);
                            infordetail.iscollect = "0";
                            setRightIcon2(R.drawable.news_care);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(NewsDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isTimeOut, int statusCode, byte[] body, Map responseHeaders) {
                        Utils.showToast(NewsDetailsActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    //Html获取网页图片
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Downloads the image from source and scales it to the screen width, keeping its
            // aspect ratio; any failure while opening or decoding returns null.
            Drawable drawable = null;
            URL url;
            Log.i("RG", "source---?>>>" + source);
            try {
                url = new URL(source);
                Log.i("RG", "url---?>>>" + url);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            int width = Utils.getScreenWidth(NewsDetailsActivity.this);
            // The height is scaled in integer arithmetic, multiplying before dividing: a 400x300
            // image on a 1080-pixel-wide screen gets bounds of 1080 by 810.
            drawable.setBounds(0, 0, width, drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth());
            Log.i("RG", "url---?>>>" + url);
            return drawable;
        }

    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title menu opens sharing, and the second title menu toggles collecting from the
        // iscollect value left by the last load or toggle: "0" calls care, anything else calls
        // cancelCare.
        switch (v.getId()) {
            case R.id.btn_news_details_submit:
                submitReply();
                break;
            case R.id.fl_view_title_menu:
                //分享
                showShareDialog();
                break;
            case R.id.tv_view_title_menu2:
                //收藏/取消收藏
                if (infordetail.iscollect.equals("0"))
                    care();
                else
                    cancelCare();
                break;
        }
    }
}
