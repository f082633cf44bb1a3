/*
 * Shows one product's detail page with two tabs, goods and details, and lets the user collect the
 * product, add it to the cart or buy it now. onCreate reads good_id and starts the goodDetail
 * request off the UI thread. The reply is parsed on a worker thread into goodinfo and sxlist, and
 * the UI thread then builds the tabs and pager and sets up buttons. Taps on the collect button
 * only change local state. onDestroy compares that state with the server's is_collect and, if they
 * differ, sends addCollect or collectDel. Replies are routed by request id through
 * MyStringCallback.
 */
package com.lorletro.steel.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.orhanobut.logger.Logger;
import com.lorletro.steel.entity.TabEntity;
import com.lorletro.steel.fragment.BottomBuyDialogFragment;
import com.lorletro.steel.fragment.DetailFragment;
import com.lorletro.steel.fragment.goodFragment;
import com.lorletro.steel.model.ChangeTab;
import com.lorletro.steel.model.CollectEve;
import com.lorletro.steel.model.detailmodel.DetailModel;
import com.lorletro.steel.model.detailmodel.Goodinfo;
import com.lorletro.steel.model.detailmodel.Sx;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

    // title条
    private String[] mTitles = {"商品", "详情"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * These fields are filled by ButterKnife.bind in onCreate, through DetailActivity$$ViewBinder.
     */
    @Bind(R.id.vp)
    ViewPager mViewPager;
    @Bind(R.id.activity_detail)
    RelativeLayout activityDetail;
    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.top)
    RelativeLayout top;
    @Bind(R.id.collect_img)
    ImageView collectImg;
    @Bind(R.id.collect)
    RelativeLayout collect;
    @Bind(R.id.bottom)
    LinearLayout bottom;
    @Bind(R.id.addcard)
    TextView addcard;
    @Bind(R.id.buyrightnow)
    TextView buyrightnow;
    private SlidingTabLayout tl;
    /**
     * The activity as a Context, used to read the access token inside request builders.
     */
    private Context tag;
    /**
     * Filled in place by ParserALLJson, and passed to goodFragment and the bottom dialog.
     */
    private List<Sx> sxlist = new ArrayList<>();
    /**
     * Stays null until the first reply with status 200 is parsed; onDestroy checks it before
     * syncing.
     */
    private Goodinfo goodinfo;
    /**
     * Whether the collect icon currently shows the collected state.
     */
    private boolean isCollect = false;
    /**
     * -1 means the user never tapped collect; otherwise 0 is the wanted uncollected state and 1
     * the collected state, compared against is_collect in onDestroy.
     */
    private int isCollect_tag = -1;
    @Bind(R.id.collect_tv)
    TextView collect_tv;
    private int good_id;
    @Bind(R.id.gotoShopCard)
    RelativeLayout gotoShopCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        tag = this;
        // -1 is the default when no good_id extra was passed; in that case nothing loads and no
        // listeners are set.
        int goodId = getIntent().getIntExtra("good_id", -1);
        if (goodId == -1) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.good_id_is_error));
        } else {
            good_id = goodId;
            initData();
            // Collect and cart listeners are attached before data arrives; the add-to-cart and buy
            // listeners are attached only in initUI.
            collect.setOnClickListener(this);
            gotoShopCard.setOnClickListener(this);
        }
    }

    private void initUI() {
        // Clearing keeps the pager at two pages if initUI runs again.
        mFragments.clear();
        mFragments.add(new goodFragment(goodinfo, sxlist));
        mFragments.add(new DetailFragment(goodinfo));
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }

        tl = (SlidingTabLayout) findViewById(R.id.tl);
        // The pager adapter is set before inittl, so the tab layout can read the page titles from
        // it.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        inittl();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addcard.setOnClickListener(this);
        buyrightnow.setOnClickListener(this);

        // An is_collect of 0 means not collected; any other value counts as collected.
        if (goodinfo.getIs_collect() == 0) {
            Collect(R.mipmap.collection, "收藏");
            isCollect = false;
        } else {
            Collect(R.mipmap.collectioned, "已收藏");
            isCollect = true;
        }
    }

    /**
     * 刷新收藏的数据
     *
     * @param id
     * @param text
     */
    private void Collect(int id, String text) {
        collectImg.setImageResource(id);
        collect_tv.setText(text);
    }

    /**
     * The network check and request start on a new thread; the failure toast goes back to the UI
     * thread through runOnUiThread.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                if (NetworkUtils.isConnected()) {
                    getAllData();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                        }
                    });
                }
            }
        }).start();
    }

    private void inittl() {
        tl.setViewPager(mViewPager);
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // After initUI this is 2, matching the two mTitles, so getPageTitle stays in range.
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }


    /**
     * 网络请求获取所有的的数据
     */
    private void getAllData() {
        // Request id 1: onBefore and onAfter show and hide the progress dialog, and the reply goes
        // to Http_First.
        OkHttpUtils.post()
                .url("https://api.example/goodDetail")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(tag))
                .addParams("id", good_id + "")
                .id(1)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Handles addCollect and collectDel replies on a new thread; on status 200 it shows the
     * server's msg and posts CollectEve(true) on the UI thread.
     */
    private void Http_Collect(String JSON_DATA) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(JSON_DATA);
                    int status = jsonObject.getInt("status");
                    final String msg = jsonObject.getString("msg");
                    if (status == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToastSafe(msg);
                                EventBus.getDefault().post(new CollectEve(true));
                            }
                        });
                    } else {
                        // Any status other than 200 shows the generic http_500 text, not the
                        // server's msg.
                        ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e, "JSONException");
                }
            }
        }).start();
    }

    /**
     * 网络请求得到的数据，获取Json01-3数据，同时封住到List<T>
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void ParserALLJson(JSONObject jsonObject) throws JSONException {

        // Reads the whole goodDetail reply; only status 200 updates data and UI.
        Integer status = jsonObject.getInt("status");
        if (status == 200){
            // Gson maps the full reply onto DetailModel; the attribute list and the goods info
            // both come from its msg.
            final DetailModel detailModel = GsonUtils.parseJSON(jsonObject.toString(), DetailModel.class);
            // Clearing and then refilling keeps the same sxlist object that fragments and dialogs
            // were given.
            sxlist.clear();
            List<Sx> sx = detailModel.getMsg().getSx();
            sxlist.addAll(sx);

            goodinfo = detailModel.getMsg().getGoodinfo();
            // This method runs on a worker thread, so the view work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (goodinfo != null) {
                        UIThreadUpdateUI();
                    } else {
                        ToastUtils.showLongToastSafe(getResources().getString(R.string.goodinfo_is_miss));
                    }
                }
            });
        }else {
            // On failure the server's msg is appended to the http_500 text.
            String msg = jsonObject.getString("msg");
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500) + msg);
        }

    }


    private void UIThreadUpdateUI() {
        initUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect:
                if (NetworkUtils.isConnected()) {
                    // Tapping only flips local state and the icon. For example, with is_collect 0,
                    // two taps set isCollect_tag to 1 and then to 0, and onDestroy sends nothing
                    // because 0 equals is_collect.
                    if (isCollect) {
                        isCollect = !isCollect;
                        isCollect_tag = 0;
                        Collect(R.mipmap.collection, "收藏");
                    } else {
                        isCollect = !isCollect;
                        isCollect_tag = 1;
                        Collect(R.mipmap.collectioned, "已收藏");
                    }
                } else {
                    ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
                }
                break;
            case R.id.gotoShopCard:
                // Posts a ChangeTab event asking for the "ShopCard" tab, then closes this page.
                EventBus.getDefault().post(new ChangeTab("ShopCard"));
                finish();
                break;
            case R.id.addcard:
                // sxlist is created as an empty list when the field is set, so the dialog opens
                // even before any attributes are loaded.
                if(sxlist!=null)
                showBottomDialog("ADDCARD");
                break;
            case R.id.buyrightnow:
                if(sxlist!=null)
                showBottomDialog("BUYRIGHTNOW");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Syncs collection state only if the user tapped collect, data was loaded, and the final
        // wanted state differs from the server's is_collect: 0 removes the collection and 1 adds
        // it.
        if (isCollect_tag != -1) {
            if (goodinfo != null) {
                if (isCollect_tag != goodinfo.getIs_collect()) {
                    if (isCollect_tag == 0) {
                        Del_Collect();
                    } else {
                        ADD_Collect();
                    }
                }
            }
        }
    }

    private void ADD_Collect() {
        // Request id 3 sends the reply to Http_Collect.
        OkHttpUtils.post()
                .url("https://api.example/addCollect")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(tag))
                .addParams("goods_id", good_id + "")
                .id(3)
                .build()
                .execute(new MyStringCallback());
    }

    private void Del_Collect() {
        // Request id 4 sends the reply to Http_Collect as well.
        OkHttpUtils.post()
                .url("https://api.example/collectDel")
                .addParams("access_token", PreferenceUtils.readToaken(tag))
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("goods_id", good_id + "")
                .id(4)
                .build()
                .execute(new MyStringCallback());
    }

    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            // The progress dialog is only for the detail request (id 1); collect requests run
            // without one.
            if(id==1)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Show();
                }
            });
        }

        @Override
        public void onAfter(int id) {
            if(id==1)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Cancel();
                }
            });
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);
            // Id 1 is the detail load; ids 3 and 4 are collect changes; any other id is ignored.
            switch (id) {
                case 1:
                    Http_First(response);
                    break;
                case 3:
                    Http_Collect(response);
                    break;
                case 4:
                    Http_Collect(response);
                    break;
            }

        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);

        }
    }

    /**
     * Parses a goodDetail reply on a new thread through ParserALLJson, in the same way as
     * Http_First.
     */
    private void Http_Refresh(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ParserALLJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e, "JSONException");
                }
            }
        }).start();
    }

    /**
     * Moves JSON parsing off the thread that delivered the reply; ParserALLJson then posts the UI
     * work back.
     */
    private void Http_First(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ParserALLJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e, "JSONException");
                }
            }
        }).start();
    }

    /**
     * 显示dialog
     */
    public void showBottomDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog gets the current goodinfo and sxlist; tag becomes its fragment tag, either
        // ADDCARD or BUYRIGHTNOW as passed from onClick.
        BottomBuyDialogFragment editNameDialog = new BottomBuyDialogFragment(goodinfo, sxlist);
        editNameDialog.show(fm, tag);
    }
}
