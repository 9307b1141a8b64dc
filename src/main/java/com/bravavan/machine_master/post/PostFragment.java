/*
 * Hosts the forum tab as a web page whose script calls native code through the "wv" bridge. The
 * view is inflated and configured once, and the forum page loads with the current user id each
 * time the tab is shown again. While a page other than the forum is open with history behind it,
 * the tab's title bar and the main screen's radio group are hidden; they reappear on returning to
 * the forum page. A set Const.republishDone flag makes the next resume reload the page.
 */
package com.bravavan.machine_master.post;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.activity.LoginActivity;
import com.bravavan.machine_master.activity.MainActivity;
import com.bravavan.machine_master.base.BaseFragment;
import com.bravavan.machine_master.net.Const;
import com.bravavan.machine_master.tools.Utils;
import com.bravavan.machine_master.view.ProgressWebView;

public class PostFragment extends BaseFragment {
    private View view;
    public ProgressWebView webView;
    public LinearLayout layoutTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls return the same view and initView
        // runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_post, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // initView loads no URL, so the page comes from here, and the user id is read afresh
            // on each show, which picks up a login change made while the tab was hidden.
            webView.loadUrl("https://service.example:6443/mechanic_api/weixin/note/forum.do?UID=" + preferences.getID());
        }
    }

    private void initView(View view) {
        setLeftMenu(view, "我的");
        setTitles(view, "论坛");
        setRightMenu(view, "发布");
        layoutTitle = (LinearLayout) view.findViewById(R.id.llayout_view_title);
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView = (ProgressWebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setBuiltInZoomControls(false);//不显示缩放工具
        webView.addJavascriptInterface(this, "wv");
        webView.setWebViewClient(new Callback());

    }

    public class Callback extends WebViewClient {
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            Utils.showToast(activity, "Failed loading app!");
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            // Only https links to the service host stay in the tab; others go to an ACTION_VIEW
            // handler and are only logged if there is none.
            if (isServiceUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String s, Bitmap bitmap) {
            super.onPageStarted(view, s, bitmap);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String s) {
            super.onPageFinished(view, s);
            // Example: after following a link from the forum, canGoBack is true and the URL
            // differs, so the bars hide. Back on the forum URL built with the same user id, they
            // show again. A forum URL carrying any other user id counts as a different page.
            if (view.canGoBack() && !view.getUrl().equals("https://service.example:6443/mechanic_api/weixin/note/forum.do?UID=" + preferences.getID())) {
                layoutTitle.setVisibility(View.GONE);
                MainActivity.instance.radioGroup.setVisibility(View.GONE);
            } else {
                layoutTitle.setVisibility(View.VISIBLE);
                MainActivity.instance.radioGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Const.republishDone) {
            // The flag is cleared before reloading, so one set flag causes exactly one reload.
            Const.republishDone = false;
            webView.reload();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_back:
                startActivity(new Intent(activity, PostMineActivity.class));
                break;
            case R.id.fl_view_title_menu:
                startActivity(new Intent(activity, ArticleRepublishActivity.class));
                break;
        }
    }

    private static boolean isServiceUrl(String url) {
        if (url == null) {
            return false;
        }
        // Scheme and host are compared ignoring case; port and path are not checked, so any https
        // page on the service host qualifies.
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "service.example".equalsIgnoreCase(uri.getHost());
    }

    //返回上一界面
    @JavascriptInterface
    public void goBack() {
        // Unlike the details screen, going back here stays in the tab and only steps back in web
        // history, on the main thread rather than the bridge's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        });
    }

    //帖子评论
    @JavascriptInterface
    public void comment(String pid) {
        // Without a stored user id the login screen opens instead. Unlike the details screen, no
        // tname extra is sent and the request code is 1.
        if (Utils.isEmpty(preferences.getID())) {
            startActivity(new Intent(activity, LoginActivity.class));
        } else {
            startActivityForResult(new Intent(activity, CommentActivity.class)
                    .putExtra("pid", pid).putExtra("fid", "0").putExtra("tid", "0"), 1);
        }
    }

    //帖子二级评论
    @JavascriptInterface
    public void docomments(String pid) {

    }

}
