/*
 * Shows the bundled instruction page from the app's assets in a WebView, and the back button
 * closes the screen.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.minetix.server.base.NDActivity;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;

/**
 * 使用说明控制器
 */
public class InstructionActivity extends NDActivity {
    private ImageView mIvBackImageView;
    private WebView mWbInfoWebView;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        AutoUtils.auto(this);
        mIvBackImageView = findViewById(R.id.instruction_iv_back);
        mWbInfoWebView = findViewById(R.id.instruction_wb_info);
        mIvBackImageView.setOnClickListener(this);
        WebSettings webSettings=mWbInfoWebView.getSettings();
        // Single-column layout, a wide viewport and overview mode together fit the page to the
        // screen width. The zoom settings let the user zoom by pinch or with the built-in
        // controls.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWbInfoWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps followed links inside
                // this screen instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is loaded on every resume, so returning to this screen shows the instruction
        // page again from its start.
        mWbInfoWebView.loadUrl("file:///android_asset/instruction.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.instruction_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
