/*
 * Shows the page whose address arrives in the "WEBVIEW_URL" intent extra inside an in-app WebView,
 * with a loading bar and a back button. onCreate reads the extra. init then binds the views,
 * configures the WebView and starts the load, and initBack wires the back image, so init must run
 * first because it assigns that field. Links stay inside the same WebView, and the hardware back
 * key walks the page history before it closes the screen.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.yyhl1.yxhlwhw.R;

/**
 * @description :WebView展示activity
 */
public class WebViewActivity extends BaseActivity {
	/**
	 * Page name reported in both onResume and onPause so the analytics start and end events pair
	 * up.
	 */
	private final String mPageName = "WebViewActivity界面";
	private WebView mwebView;
	private ImageView back;
	private String url;
	private ProgressBar bar;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		url = intent.getStringExtra("WEBVIEW_URL");
		init();
		initBack();
	}

	private void initBack() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		mwebView = (WebView) findViewById(R.id.webView);
		back = (ImageView) findViewById(R.id.back);
		bar = (ProgressBar) findViewById(R.id.bar);
		WebSettings ws = mwebView.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置网页缓存
		ws.setJavaScriptEnabled(true); //设置加载JS
		ws.setBuiltInZoomControls(true);//设置是否支持放大缩小的控制
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDisplayZoomControls(false);
		mwebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100. Below 100 the bar is shown with the current value;
				// at 100 it is hidden with INVISIBLE, so it keeps its space in the layout.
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
				// Loading the new address in this same view and returning true keeps navigation
				// inside this activity rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mwebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
			if (mwebView.canGoBack()) { //表示按返回键时
				mwebView.goBack(); //后退
				return true;    //已处理
			}
			// With no history left the activity is finished here, and the key event still falls
			// through to the superclass handler below.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
