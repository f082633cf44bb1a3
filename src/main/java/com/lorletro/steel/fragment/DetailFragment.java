/*
 * Shows a product's HTML description inside a WebView, using the Goodinfo handed to the
 * constructor. When no Goodinfo is present, for example after creation through the empty
 * constructor, a long toast reports the missing data and the view stays blank.
 */
package com.lorletro.steel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.model.detailmodel.Goodinfo;
import com.yyhl1.yxhlwhw.R;

/**
 * 商品详情页的"详情"标签：显示商品的图文介绍
 */
public class DetailFragment extends Fragment {
    private Goodinfo goodinfo;

    public DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the product so onCreateView can read its article later. Only this constructor sets
     * goodinfo; the empty one leaves it null.
     */
    public DetailFragment(Goodinfo goodinfo) {
        this.goodinfo = goodinfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        if (goodinfo != null) {
            WebView webview = (WebView) view.findViewById(R.id.webview);
            WebSettings settings = webview.getSettings();
            // Caching is off, so each view creation fetches page resources again instead of
            // reusing stored copies.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            // The prepended style caps every image at the WebView's width, so wide pictures don't
            // scroll sideways. With a null base URL, relative links in the article don't resolve
            // against any site.
            webview.loadDataWithBaseURL(null, "<head><style>img{max-width:100% !important;}</style></head>" + goodinfo.getArticle(), "text/html", "utf-8", null);
        } else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.data_is_miss));
        }
        return view;
    }
}
