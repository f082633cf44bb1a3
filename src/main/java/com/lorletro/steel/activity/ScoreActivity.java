/*
 * Shows the user's points total, the points held at each dealer and the entry to cashing out.
 * onCreate starts up to three independent requests: personal info (only when no "integral" extra
 * came in), the dealer list and the bank card info. Their results fill fields that getCashIntent
 * reads when a row or the exchange button opens ScoreToCashActivity. The requests finish in any
 * order, so the intent carries whatever values have arrived at the moment of the tap.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.MyIntegral;
import com.lorletro.steel.entity.UserInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :我的积分：各经销商积分，积分兑现
 */
public class ScoreActivity extends BaseActivity {
    private TextView score;
    private ListView listview;
    /**
     * Taken from the intent extras, or filled by initUserInfo when the integral extra is empty.
     */
    private String integral, balance;
    /**
     * Stays null unless the card response has a non-empty bank_name.
     */
    private BankCardInfo bankcardinfo;
    /**
     * Each dealer list response replaces this list. The click listener indexes it by position, so
     * it must be the same list the adapter shows.
     */
    private List<MyIntegral> dealerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        integral = getIntent().getStringExtra("integral");
        balance = getIntent().getStringExtra("balance");
        score = (TextView) findViewById(R.id.score);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap cashes out at that dealer by adding dealer_id and dealer_name to the
                // common intent. The exchange button sends neither.
                Intent intent = getCashIntent();
                intent.putExtra("dealer_id", dealerList.get(position).getId() + "");
                intent.putExtra("dealer_name", dealerList.get(position).getDis_name());
                startActivity(intent);
                activityAnime();
            }
        });
        // TextUtils.isEmpty covers both null and "", so a missing extra triggers the fetch.
        // balance then also comes from that response.
        if (TextUtils.isEmpty(integral)) {
            initUserInfo();
        } else {
            score.setText(integral);
        }
        initData();
        initCardInfo();
    }

    /**
     * 首页进入时没有积分和余额，从个人信息获取
     */
    private void initUserInfo() {
        OkHttpUtils.post().url("https://api.shop.example/personal")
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
                    if (new JSONObject(response).getInt("status") == 200) {
                        // The full response is parsed again into UserInfo once the status check
                        // has passed.
                        UserInfo.MsgBean msg = GsonUtils.parseJSON(response, UserInfo.class).getMsg();
                        integral = msg.getIntegral();
                        balance = msg.getBalance();
                        score.setText(integral);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 各经销商处的积分
     */
    private void initData() {
        OkHttpUtils.post().url("https://shoppingapi.mall.example/disList")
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
                    if (jsonObject.getInt("status") == 200) {
                        // A new adapter is set for each response, bound to the freshly parsed
                        // list.
                        dealerList = GsonUtils.jsonToList(jsonObject.getJSONArray("msg").toString(), MyIntegral.class);
                        listview.setAdapter(new CommonAdapter<MyIntegral>(ScoreActivity.this, R.layout.activity_dealer_lv_item, dealerList) {
                            @Override
                            protected void convert(ViewHolder holder, MyIntegral myIntegral, int position) {
                                holder.setText(R.id.tv_name, myIntegral.getDis_name());
                                holder.setText(R.id.tv_integral, myIntegral.getIntegral() + "积分");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 兑现到的银行卡
     */
    private void initCardInfo() {
        // Failures are ignored without a message, and bankcardinfo then stays null.
        OkHttpUtils.post().url("https://api.shop.example/cardInfo")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        // An empty bank_name is treated as no bound card. A missing key throws,
                        // and the catch below handles it.
                        if (!msg.getString("bank_name").isEmpty()) {
                            bankcardinfo = GsonUtils.parseJSON(msg.toString(), BankCardInfo.class);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the intent shared by row taps and the exchange button. Passing bankcardinfo to
     * putExtra requires BankCardInfo to be Serializable or Parcelable.
     */
    private Intent getCashIntent() {
        Intent intent = new Intent(this, ScoreToCashActivity.class);
        intent.putExtra("balance", balance);
        intent.putExtra("bankcardinfo", bankcardinfo);
        return intent;
    }

    /**
     * 一键兑现（全部经销商）
     */
    public void exchange(View v) {
        startActivity(getCashIntent());
        activityAnime();
    }

    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    /**
     * Called right after startActivity, so the forward slide applies to that transition.
     */
    private void activityAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }
}
