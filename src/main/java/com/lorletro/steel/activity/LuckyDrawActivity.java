/*
 * Shows a raffle page in a WebView. The page URL carries the saved token, the access key and the
 * "number" extra from the launching Intent. The page loads only when NetworkUtils reports a
 * connection; otherwise a short toast appears. A progress bar follows page loading, and clicked
 * links keep loading inside the same WebView. The back(View) handler and the system back key both
 * close the screen with a slide animation.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;

public class LuckyDrawActivity extends BaseActivity {
    private WebView webview;
    private ProgressBar bar;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw);
        // If the extra is absent, number is null and the string concatenation ends the URL with
        // "number=null".
        number = getIntent().getStringExtra("number");
        webview = (WebView) findViewById(R.id.webview);
        bar = (ProgressBar) findViewById(R.id.bar);
        initData();
    }

    private void initData() {
        if (NetworkUtils.isConnected()) {
            //设置不用缓存
            WebSettings s = webview.getSettings();
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 设置WebView属性，能够执行Javascript脚本
            webview.getSettings().setJavaScriptEnabled(true);
            // 缩放
            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 支持内容重新布局
            // 用加载进度更新进度条
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Below 100 the bar is shown with the current value; at 100 it becomes
                    // INVISIBLE, which keeps its layout space.
                    if (newProgress < 100) {
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(newProgress);
                    } else {
                        bar.setVisibility(View.INVISIBLE);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            //链接改为在当前webview中自己加载
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // "http" also matches "https", so both load normally. Any other string is
                    // treated as HTML body text, prefixed with a style that caps image width at
                    // 100%. Returning true tells the WebView the load has been handled here.
                    if (url.startsWith("http")) {
                        webview.loadUrl(url);
                    } else {
                        //当URL不以http开头时，自动添加如下HTML头，进行排版
                        webview.loadDataWithBaseURL(null, "<head><style>img{max-width:100% !important;}</style></head>" + url, "text/html", "utf-8", null);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // After each page finishes, passes the document's scroll height, as a string,
                    // to window.jo.run on the page.
                    webview.loadUrl("javascript:window.jo.run(document.documentElement.scrollHeight+'');");
                }
            });
            webview.loadUrl("https://api.shop.example/raffle?access_token=" + PreferenceUtils.readToaken(this) + "&access_key=YOUR_ACCESS_KEY&number=" + number);
        } else {
            ToastUtils.showShortToast("网络请求错误");
        }
    }

    /**
     * Takes a View so that it fits an android:onClick layout attribute; it closes the screen the
     * same way as the system back key.
     */
    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * 关闭当前Activity，并加上动画
     */
    public void closeCurrActivity() {
        // finish runs first, then overridePendingTransition replaces the default exit animation
        // with the left-in/right-out pair.
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    /**
     * activity跳转时的的动画效果
     */
    private void activityAnime() {
        // Uses the right-in/left-out pair, the mirror of the one closeCurrActivity uses.
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

}
