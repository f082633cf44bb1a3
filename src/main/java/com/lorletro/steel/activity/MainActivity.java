/*
 * Hosts five tabs whose labels are built in code. Each fragment is created the first time its tab
 * is shown and then kept, being hidden and shown instead of replaced. On start, a company-info
 * request opens an update dialog when the server reports a newer version, and a ChangeTab event
 * naming the cart switches to the cart tab.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletro.steel.fragment.CircleFragment;
import com.lorletro.steel.fragment.Homefragment;
import com.lorletro.steel.fragment.Myfragment;
import com.lorletro.steel.fragment.ShoppingCarfragment;
import com.lorletro.steel.fragment.Sortfragment;
import com.lorletro.steel.fragment.VersionUpdateFragment;
import com.lorletro.steel.model.ChangeTab;
import com.lorletro.steel.model.CompanyInfoAndVersion;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.VersionUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Call;

/**
 * 主界面：首页、分类、圈子、购物车、我的 五个标签页；有新版本时弹出更新窗口
 */
public class MainActivity extends BaseActivity {
    private static final String[] TITLES = {"首页", "分类", "圈子", "购物车", "我的"};
    private static final String SHOP_CARD = "ShopCard";
    /**
     * Indexed like TITLES; a slot stays null until its tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[TITLES.length];
    private final TextView[] tabs = new TextView[TITLES.length];
    /**
     * -1 means nothing is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < TITLES.length; i++) {
            final int position = i;
            tabs[i] = new TextView(this);
            tabs[i].setText(TITLES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(position);
                }
            });
            // Zero width with weight 1 gives the five labels equal widths.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        showTab(0);
        OkHttpUtils.post().url("https://api.shop.example/companyInfo").addParams("access_key", "YOUR_ACCESS_KEY").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        CompanyInfoAndVersion info = GsonUtils.parseJSON(response, CompanyInfoAndVersion.class);
                        // Shows the dialog only when status is 200 and the server's app_version is
                        // greater than the installed version.
                        if (info.getStatus() == 200 && info.getMsg().getApp_version() > VersionUtils.getCurrVersion(MainActivity.this)) {
                            new VersionUpdateFragment(info.getMsg()).show(getSupportFragmentManager(), "version");
                        }
                    }
                });
    }

    /**
     * Positions 0 to 3 map to their own fragments; every other value, including 4, gives the
     * personal page.
     */
    private Fragment createTab(int position) {
        switch (position) {
            case 0:
                return new Homefragment();
            case 1:
                return new Sortfragment();
            case 2:
                return new CircleFragment();
            case 3:
                return new ShoppingCarfragment();
            default:
                return new Myfragment();
        }
    }

    /**
     * Showing the tab that is already current does nothing. Otherwise it hides the current
     * fragment, adds or shows the target, and recolours every label so only the selected one uses
     * the checked colour. commitAllowingStateLoss lets the switch commit even after state is
     * saved, for example when an event arrives late.
     */
    private void showTab(int position) {
        if (position == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[position] == null) {
            fragments[position] = createTab(position);
            transaction.add(R.id.main_container, fragments[position]);
        } else {
            transaction.show(fragments[position]);
        }
        transaction.commitAllowingStateLoss();
        current = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position
                    ? com.commomlibrary.R.color.homepage_tabbar_checked : com.commomlibrary.R.color.normal_fontcolor));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeTab changeTab) {
        // Only the "ShopCard" value switches tabs; other values are ignored.
        if (SHOP_CARD.equals(changeTab.getChangeTab())) {
            showTab(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
