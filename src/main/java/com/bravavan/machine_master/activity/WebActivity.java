/*
 * Shows a web page in a ProgressWebView with a matching screen title, both chosen by the "index"
 * extra. Indexes 0 to 2 map to fixed pages and titles, and any other index takes both from the
 * extras. JavaScript is enabled, and pages the view navigates to load in this same view.
 */
package com.bravavan.machine_master.activity;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.view.ProgressWebView;

/**
 * 网页
 * Extra "index": 0 注册协议, 1 在线客服, 2 关于我们, 3 the page in extra "url" under the title in
 * extra "title".
 */
public class WebActivity extends BaseActivity {

    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_web);
        initView();
    }

    public void initView() {
        String url;
        String title;
        // A missing "index" extra defaults to 0, so the screen then shows the registration
        // agreement.
        switch (getIntent().getIntExtra("index", 0)) {
            case 0:
                title = "注册协议";
                url = "https://app.example:6443/mechanic_api/page/agreement.html";
                break;
            case 1:
                title = "在线客服";
                url = "https://app.example:6443/mechanic_api/page/service.html";
                break;
            case 2:
                title = "关于我们";
                url = "https://app.example:6443/mechanic_api/page/about.html";
                break;
            default:
                title = getIntent().getStringExtra("title");
                url = getIntent().getStringExtra("url");
                break;
        }
        setTitles(title);

        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading tells the WebView the navigation is handled here,
                // so the URL is not handed to an outside browser.
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
