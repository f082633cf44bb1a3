/*
 * Shows the signed-in user's promotion summary (partner count, points, and a commission figure
 * that counts up from zero) above a two-page tab pager of detail fragments, and opens the withdraw
 * screen from a button. The string `balance` is shared state: it is read from the launching
 * intent, replaced by `BalanceEve` events, and forwarded to `WithdrawActivity` when the withdraw
 * request succeeds. `onCreate` must bind the views in `initUI` before `initToOkhttp` starts,
 * because the network callback writes into those views. A paged bonus-log list loads further pages
 * through an endless-scroll listener that calls `loadMore`, which advances `page` and stops once
 * the server returns an empty page.
 */
package com.lorletro.steel.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lorletro.steel.adapter.CommentPagerAdapter;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.MyBonusLog;
import com.lorletro.steel.fragment.MyPromotionFirstFragment;
import com.lorletro.steel.fragment.MyPromotionSecondFragment;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recyclerview.EndlessRecyclerOnScrollListener;
import recyclerview.HeaderAndFooterRecyclerViewAdapter;
import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

public class MyPromotionActivity extends BaseActivity implements OnTabSelectListener {

    private TextView tv_partner_num;
    private TextView tv_integral;
    private TextView tv_commission;


    /**
     * Backing list for `commonAdapter`. `initToOkhttp` clears it and then replaces the reference
     * with a freshly parsed list, while `loadMore` appends each later page to whatever list the
     * field holds at that time.
     */
    private List<MyBonusLog> myBonusLogs = new ArrayList<>();
    /**
     * Parsed from the response's `user` array; only the first element's commission is read, to
     * drive the counter animation.
     */
    private List<MyBonusLog.User> users = new ArrayList<>();
    private RecyclerView listview;
    private CommonAdapter<MyBonusLog> commonAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;

    private AutoRelativeLayout rl_withdraw;

    /**
     * Balance text as delivered by the intent extra or the latest `BalanceEve`; it may be null if
     * the launching intent carried no `balance` extra.
     */
    private String balance;

    private SlidingTabLayout tabLayout;
    private ViewPager vp;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPromotionFirstFragment firstFragment;
    private MyPromotionSecondFragment secondFragment;
    /**
     * Tab titles, paired by index with `mFragments`: index 0 is points details (`firstFragment`),
     * index 1 is commission details (`secondFragment`).
     */
    private String[] mTitles = new String[]{"积分明细", "佣金明细"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_promotion);
        balance = getIntent().getStringExtra("balance");
        // Views must be bound first, since the summary request's callback sets text on
        // `tv_partner_num`, `tv_integral` and `tv_commission`.
        initUI();
        initToOkhttp();
    }

    private void initData() {
    }


    /**
     * 提现申请
     */
    private void getcash() {
        // Fetches the user's card info before withdrawing; only a `status` of 200 leads to
        // navigation, and any other status or a JSON error leaves the user on this screen.
        OkHttpUtils.post().url("https://api.shop.example/cardInfo")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // `getInt` and `getJSONObject` throw `JSONException` when a key is missing;
                    // the catch below only prints the trace.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        Intent intent;
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        // An empty `bank_name` opens the withdraw screen with just the balance;
                        // otherwise the whole `msg` object is parsed into `BankCardInfo` and sent
                        // as an extra together with the balance.
                        if (msg.getString("bank_name").isEmpty()) {
                            intent = new Intent(MyPromotionActivity.this, WithdrawActivity.class);
                            intent.putExtra("balance", balance);
                        } else {
                            BankCardInfo bankCardInfo = GsonUtils.parseJSON(msg.toString(), BankCardInfo.class);
                            intent = new Intent(MyPromotionActivity.this, WithdrawActivity.class);
                            intent.putExtra("bankcardinfo", bankCardInfo);
                            intent.putExtra("balance", balance);
                        }
                        startActivity(intent);
                        // The transition override applies to the activity change just started, so
                        // it has to follow `startActivity`.
                        activityAnime();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initAdapter() {
        // The `convert` body is empty, so each row inflates `fragment_my_promotion_rv_item`
        // without binding any `MyBonusLog` data.
        commonAdapter = new CommonAdapter<MyBonusLog>(this, R.layout.fragment_my_promotion_rv_item, myBonusLogs) {
            @Override
            protected void convert(ViewHolder viewHolder, MyBonusLog myBonusLog, int position) {

            }
        };
        // Wrapping the adapter lets `RecyclerViewStateUtils` attach and switch the loading footer
        // on `listview`.
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(commonAdapter);
        listview.setAdapter(headerAndFooterRecyclerViewAdapter);
        listview.setLayoutManager(new LinearLayoutManager(this));
        listview.addOnScrollListener(mOnScrollListener);

    }


    private void initUI() {
        listview = (RecyclerView) findViewById(R.id.listview);
        tv_partner_num = (TextView) findViewById(R.id.tv_partner_num);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        rl_withdraw = (AutoRelativeLayout) findViewById(R.id.tl_withdraw);
        tv_commission = (TextView) findViewById(R.id.tv_commission);
        tabLayout = (SlidingTabLayout) findViewById(R.id.my_promotion_tab);
        vp = (ViewPager) findViewById(R.id.vp_my_promotion);
        rl_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcash();
            }
        });
        // Cleared first so the pager always receives exactly the two fragments, paired with the
        // two titles.
        mFragments.clear();
        firstFragment = new MyPromotionFirstFragment();
        secondFragment = new MyPromotionSecondFragment();
        mFragments.add(firstFragment);
        mFragments.add(secondFragment);
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        vp.setOffscreenPageLimit(2);
        vp.setAdapter(new CommentPagerAdapter(getSupportFragmentManager(), mFragments, mTitles));
        tabLayout.setViewPager(vp);
        // Tab taps move the pager through `onTabSelect`, and swipes move the tab indicator through
        // `onPageSelected`, keeping both in sync.
        tabLayout.setOnTabSelectListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void back(View view) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * `finish` followed immediately by the override plays the left-in / right-out animation in
     * place of the default exit.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    private void activityAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    /**
     * Stores the new balance so a later withdraw sends it, and shows it in `tv_commission`
     * directly, with no animation.
     */
    @Subscribe
    public void onEventMainThread(BalanceEve balanceEve) {
        balance = balanceEve.getBalance();
        tv_commission.setText(balanceEve.getBalance());
    }


    /**
     * `page` starts at 1, which matches the unpaged first request, so the first `loadMore` asks
     * for page 2. `end` becomes true once a page comes back empty.
     */
    private int TOTAL_COUNTER = 2;
    private int mCurrentCounter = 0;
    private int page = 1;
    private boolean end = false;

    /**
     * 网络请求
     */
    private void initToOkhttp() {
        // Loads the summary (friend count, bonus, bonus log and user commission) with no `page`
        // parameter.
        OkHttpUtils.post().url("https://api.shop.example/fenxiao")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        JSONArray myBonusLog = msg.getJSONArray("myBonusLog");
                        JSONArray user = msg.getJSONArray("user");
                        myBonusLogs.clear();
                        users.clear();
                        // The parsed list becomes the new `myBonusLogs` reference, so the `clear`
                        // above only empties the previous list object.
                        myBonusLogs = GsonUtils.jsonToList(myBonusLog.toString(), MyBonusLog.class);
                        // `myFriend` is read as an int and turned into text by string
                        // concatenation.
                        tv_partner_num.setText(msg.getInt("myFriend") + "");
                        tv_integral.setText(msg.getString("myBonus"));
                        users = GsonUtils.jsonToList(user.toString(), MyBonusLog.User.class);
                        // Without at least one user entry, no commission is displayed by this
                        // request.
                        if (users.size() != 0 && users != null)
                        {
                            //佣金不为空时设置动画
                            if (!users.get(0).getCommision().equals("")) {
                                // Example: "12.345" becomes 12.35 under HALF_UP at scale 2, and
                                // the counter then animates from 0.00 to 12.35.
                                float commission = new BigDecimal(users.get(0).getCommision()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  // 四舍五入,保留2位小数
                                ValueAnimator animator = ValueAnimator.ofFloat(0.00f, commission);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = (Float) animation.getAnimatedValue(); //获取当前动画的值，从0到佣金
                                        // Each frame shows the current value with two decimals,
                                        // for example 6.17 halfway through the 1000 ms linear run
                                        // toward 12.35.
                                        tv_commission.setText(String.format("%.2f", value));
                                    }
                                });
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(1000);
                                animator.start();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Triggered when the list is scrolled to its end; it requests the next page only when no load
     * is in progress and the last page has not yet been reached.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(listview);
            // While the footer shows Loading, a request is already in flight, so returning here
            // prevents duplicate page requests.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@LoadMore", "the state is Loading, just wait..");
                return;
            }
            if (!end) {
                // The footer is switched to Loading before the request is sent, and that state is
                // what blocks re-entry until the response sets it to TheEnd or Normal.
                RecyclerViewStateUtils.setFooterViewState(MyPromotionActivity.this, listview, LoadingFooter.State.Loading, null);
                loadMore();
            }
        }
    };

    private void loadMore() {
        // The page number advances before the connectivity check, so it is incremented even when
        // no request is sent.
        page++;
        if (NetworkUtils.isConnected()) {
            OkHttpUtils.post().url("https://api.shop.example/fenxiao")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(this))
                    .addParams("page", page + "")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                    ToastUtils.showShortToast("onError:" + e.getMessage());

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        if (status == 200) {
                            JSONObject msg = object.getJSONObject("msg");
                            JSONArray datas = msg.getJSONArray("myBonusLog");
                            // An empty `myBonusLog` array marks the last page: `end` stops further
                            // requests and the footer switches to TheEnd.
                            if (datas.length() == 0) {
                                end = true;
                                RecyclerViewStateUtils.setFooterViewState(MyPromotionActivity.this, listview, LoadingFooter.State.TheEnd, null);
                            } else {
                                List<MyBonusLog> currlist = GsonUtils.jsonToList(datas.toString(), MyBonusLog.class);
                                myBonusLogs.addAll(currlist);
                                // The new page is appended to `myBonusLogs` and `commonAdapter` is
                                // notified so the new rows are shown.
                                commonAdapter.notifyDataSetChanged();

                                // Resetting the footer to Normal lets the next scroll to the
                                // bottom pass the Loading guard and load another page.
                                RecyclerViewStateUtils.setFooterViewState(listview, LoadingFooter.State.Normal);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Passing `true` makes the pager scroll smoothly to the tapped tab's page.
        vp.setCurrentItem(position, true);
    }

    @Override
    public void onTabReselect(int position) {

    }
}
