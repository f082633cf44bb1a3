/*
 * Shows the page whose URL comes in the intent extra "url", with JavaScript and DOM storage on. A
 * progress bar follows load progress, link clicks stay inside the WebView, and the back key walks
 * the page history before it leaves the screen.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yyhl1.yxhlwhw.R;

/**
 * @description :圈子文章详情页
 */
public class ArticleActivity extends BaseActivity {
    private WebView mwebView;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        mwebView = (WebView) findViewById(R.id.webView);
        bar = (ProgressBar) findViewById(R.id.bar);
        WebSettings ws = mwebView.getSettings();
        ws.setJavaScriptEnabled(true); //设置加载JS
        ws.setDomStorageEnabled(true);
        mwebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar shows the percentage; at 100 it is set INVISIBLE rather than
                // GONE, so it keeps its layout space.
                if (newProgress < 100) {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                } else {
                    bar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mwebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mwebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; only when there is none does the default handling
        // run, and that path does not apply the custom exit animation used by back(View).
        if (keyCode == KeyEvent.KEYCODE_BACK && mwebView.canGoBack()) {
            mwebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
