/*
 * Lets the user pick a dealer before entering the score shop. initData posts the dealer-list
 * request. A status 200 reply replaces dealerList and builds a new adapter that shows each
 * dealer's name and integral value. Tapping a row saves the chosen id in preferences, opens
 * ScoreShopActivity with the same id as a string extra, and finishes this screen.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.MyIntegral;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经销商列表
 */
public class DealerListActivity extends BaseActivity {

    private ListView listview;
    /**
     * Replaced on each successful reply. The click handler indexes the list the current adapter
     * was built from.
     */
    private List<MyIntegral> dealerList = new ArrayList<>();
    private CommonAdapter<MyIntegral> myIntegralCommonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to the ListView, so row positions map straight to
                // dealerList.
                int dealerId = dealerList.get(position).getId();

                // The id is stored as a string, the same form passed in the dealer_id extra.
                PreferenceUtils.setDealerSelect(DealerListActivity.this,dealerId+"");
                Intent intent = new Intent(DealerListActivity.this, ScoreShopActivity.class);
                intent.putExtra("dealer_id", dealerId + "");
                startActivity(intent);
                // The transition is applied right after startActivity so that it animates this
                // launch. finish then removes this screen, so going back from the shop does not
                // return here.
                activityAnime();
                finish();

            }
        });
        initData();
    }

    private void initData() {
        // No connectivity check is made first; a failed request reaches onError and only shows a
        // toast.
        OkHttpUtils
                .post()
                .url("https://shoppingapi.mall.example/disList")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build()
                .execute(new StringCallback() {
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
                            // Only status 200 rebuilds the list; other statuses leave the screen
                            // as it was.
                            if (status == 200) {
                                JSONArray msg = jsonObject.getJSONArray("msg");
                                dealerList.clear();

                                dealerList = GsonUtils.jsonToList(msg.toString(), MyIntegral.class);
                                myIntegralCommonAdapter = new CommonAdapter<MyIntegral>(DealerListActivity.this, R.layout.activity_dealer_lv_item, dealerList) {
                                    @Override
                                    protected void convert(ViewHolder holder, MyIntegral myIntegral, int position) {

                                        holder.setText(R.id.tv_name, myIntegral.getDis_name());
                                        // An integral of 120 shows as "120积分".
                                        holder.setText(R.id.tv_integral, myIntegral.getIntegral() + "积分");
                                    }
                                };
                                listview.setAdapter(myIntegralCommonAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void activityAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    public void back(View view) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }


    /**
     * Finishes with the reverse of activityAnime's slide, left-in and right-out. The back key and
     * back(View) both use it.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

}
