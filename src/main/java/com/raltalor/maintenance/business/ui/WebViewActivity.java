/*
 * Shows a web page inside the app. It loads the "url" extra into the WebView and titles the screen
 * with the about-us string.
 */
package com.raltalor.maintenance.business.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.maintenance.business.R;

/**
 * 关于我们: 打开 "url"
 */
public class WebViewActivity extends BaseActivity implements BaseActivity.TitleListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleListener(this);
        mWebView = mViewFinder.find(R.id.webview);
        // 链接在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        // A missing or empty extra leaves the WebView blank instead of loading anything.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton left, View right) {
        title.setText(R.string.screens_title_about_us);
    }
}
