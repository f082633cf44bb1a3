/*
 * Shows a user's orders in five swipeable tabs and fills them from a single order-list request.
 * onCreate registers with EventBus, reads the optional starting tab from the intent, builds the
 * pager and only then calls initData, which needs the fragment fields that initUI sets. initData
 * posts the request, parses the "msg" array into Order objects and sorts them by status string
 * into four sublists. The full list goes to the first tab and each sublist to its own fragment. An
 * OrderEvent whose isUpdate() is true repeats the fetch, and onDestroy unregisters from EventBus.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.Order;
import com.lorletro.steel.fragment.Allordersfragment;
import com.lorletro.steel.fragment.Refundfragment;
import com.lorletro.steel.fragment.Undeliveryfragment;
import com.lorletro.steel.fragment.Unpayfragment;
import com.lorletro.steel.fragment.Unreceivefragment;
import com.lorletro.steel.model.OrderEvent;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends BaseActivity implements OnTabSelectListener {

    private SlidingTabLayout tabLayout_2;
    private ViewPager vp;

    /**
     * Pages in tab order; MyPagerAdapter reads its count and items from here, so this must hold as
     * many entries as mTitles has titles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private String[] mTitles = {"全部", "待付款", "待发货", "待收货", "退货"};
    private MyPagerAdapter mAdapter;

    /**
     * Orders whose status matches none of the checked strings appear only in this list and in no
     * sublist.
     */
    private List<Order> allorderlist = new ArrayList<>();
    private List<Order> unpaylist = new ArrayList<>();
    private List<Order> undeliverylist = new ArrayList<>();
    private List<Order> unreceivelist = new ArrayList<>();
    private List<Order> refundlist = new ArrayList<>();

    private Allordersfragment allordersfragment;
    private Unpayfragment unpayfragment;
    private Undeliveryfragment undeliveryfragment;
    private Unreceivefragment unreceivefragment;
    private Refundfragment refundfragment;
    /**
     * Tab index requested by the caller through the "position" extra, or -1 when the extra is
     * absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // Registration must happen before an OrderEvent is posted for onEventMainThread to receive
        // it; onDestroy undoes it.
        EventBus.getDefault().register(this);
        position = getIntent().getIntExtra("position", -1);
        // initUI must run first, because the response handler calls setList on the fragment fields
        // it assigns.
        initUI();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderEvent event) {
        if (event.isUpdate()) {
            initData();
        }
    }

    /**
     * 初始化所有订单
     */
    private void initData() {
        // The dialog is cancelled on the error path and, through the finally block, after every
        // response that arrives.
        ProgressDialogUtils.Show();
        OkHttpUtils.post().url("https://api.shop.example/orderList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtils.Cancel();
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                        LogUtils.e(call.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        JSONObject o = null;
                        try {
                            o = new JSONObject(response);
                            // Any other status leaves the lists and fragments as they were.
                            if (o.getInt("status") == 200) {
                                // Clearing the sublists before sorting keeps a repeated fetch from
                                // appending new orders after those of the previous one.
                                allorderlist.clear();
                                unpaylist.clear();
                                undeliverylist.clear();
                                unreceivelist.clear();
                                refundlist.clear();
                                JSONArray msg = o.getJSONArray("msg");
                                Type type = new TypeToken<ArrayList<Order>>() {
                                }.getType();
                                allorderlist = GsonUtils.parseJSONArray(msg.toString(), type);
                                // Each order lands in at most one sublist; the two refund statuses
                                // share the last tab.
                                for (Order order : allorderlist) {
                                    if (order.getOrder_status().equals("待付款")) {
                                        unpaylist.add(order);
                                    } else if (order.getOrder_status().equals("待发货")) {
                                        undeliverylist.add(order);
                                    } else if (order.getOrder_status().equals("待收货")) {
                                        unreceivelist.add(order);
                                    } else if (order.getOrder_status().equals("退货中") || order.getOrder_status().equals("退货成功")) {
                                        refundlist.add(order);
                                    }
                                }
                                // These calls follow the order of mTitles, so each list reaches
                                // the tab whose title names it.
                                allordersfragment.setList(allorderlist);
                                unpayfragment.setList(unpaylist);
                                undeliveryfragment.setList(undeliverylist);
                                unreceivefragment.setList(unreceivelist);
                                refundfragment.setList(refundlist);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            ProgressDialogUtils.Cancel();
                        }

                    }
                });
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // The fragment order here must match mTitles, since the adapter pairs page i with title i.
        // After a recreation the fragment manager has restored the pages itself; those are the ones
        // shown, so they are taken rather than new ones.
        mFragments.clear();
        allordersfragment = (Allordersfragment) page(0, new Allordersfragment());
        unpayfragment = (Unpayfragment) page(1, new Unpayfragment());
        undeliveryfragment = (Undeliveryfragment) page(2, new Undeliveryfragment());
        unreceivefragment = (Unreceivefragment) page(3, new Unreceivefragment());
        refundfragment = (Refundfragment) page(4, new Refundfragment());
        mFragments.add(allordersfragment);
        mFragments.add(unpayfragment);
        mFragments.add(undeliveryfragment);
        mFragments.add(unreceivefragment);
        mFragments.add(refundfragment);


        tabLayout_2 = (SlidingTabLayout) findViewById(R.id.tl_2);
        vp = (ViewPager) findViewById(R.id.vp_2);
        // A limit of 4 with five pages keeps every fragment attached, so setList also reaches
        // pages that are not on screen.
        vp.setOffscreenPageLimit(4);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        tabLayout_2.setViewPager(vp);
        tabLayout_2.setOnTabSelectListener(this);
        if (position != -1) {
            // The modulo keeps a larger extra within the five pages; for example, 7 opens page 2.
            vp.setCurrentItem(position % 5);
        } else {
            vp.setCurrentItem(0);
        }
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes instead of tapping a tab.
                tabLayout_2.setCurrentTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The page that the fragment manager restored at this position (FragmentPagerAdapter's tag), or
     * the given new one.
     */
    private Fragment page(int position, Fragment fresh) {
        // The key joins the pager's view id and the position, so a page is found only if it was
        // added for this same pager.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_2 + ":" + position);
        return restored != null ? restored : fresh;
    }

    /**
     * Called from the layout's back control; it closes the screen the same way as the system back
     * key.
     */
    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     *  关闭当前Activity
     */
    public void closeCurrActivity() {
        finish();
        // Set after finish so that this animation replaces the default closing transition.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    @Override
    public void onTabSelect(int position) {
        // Passing false jumps straight to the tapped page without the scroll animation.
        vp.setCurrentItem(position, false);
    }

    @Override
    public void onTabReselect(int position) {
    }

    /**
     * Serves pages from mFragments and titles from mTitles by the same position index.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
