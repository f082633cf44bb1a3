/*
 * Shows the balance passed in the intent and keeps it current through BalanceEve events, with
 * EventBus registration in onCreate and unregistration in onDestroy. Recharge and the
 * income/expense history open their screens directly. Withdrawal first asks the server for the
 * user's bank card and opens card binding or the withdrawal screen, depending on whether a bank
 * name is set, passing the current balance either way.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :我的余额：充值、提现、收支明细
 */
public class BalanceActivity extends BaseActivity {
    private TextView tv_balance;
    /**
     * Replaced by each BalanceEve, so withdrawcash forwards the latest value rather than the one
     * first passed in.
     */
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        EventBus.getDefault().register(this);
        balance = getIntent().getStringExtra("balance");
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_balance.setText(balance);
    }

    /**
     * Updates both the stored and the shown balance; events arrive only between register in
     * onCreate and unregister in onDestroy.
     */
    @Subscribe
    public void onEventMainThread(BalanceEve event) {
        balance = event.getBalance();
        tv_balance.setText(balance);
    }

    /**
     * 充值
     */
    public void recharge(View v) {
        startActivity(new Intent(this, RechargeActivity.class));
        activityAnime();
    }

    /**
     * 提现：先取银行卡信息，未绑定则去绑定
     */
    public void withdrawcash(View v) {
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
                    if (jsonObject.getInt("status") == 200) {
                        Intent intent;
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        // An empty bank_name means no card is bound, so the user goes to
                        // BankCardInfoActivity with no card data; otherwise the whole msg object
                        // is parsed into BankCardInfo and passed as "bankcardinfo".
                        if (msg.getString("bank_name").isEmpty()) {
                            ToastUtils.showShortToast("请先绑定银行卡！");
                            intent = new Intent(BalanceActivity.this, BankCardInfoActivity.class);
                        } else {
                            intent = new Intent(BalanceActivity.this, WithDrawCashActivity.class);
                            intent.putExtra("bankcardinfo", GsonUtils.parseJSON(msg.toString(), BankCardInfo.class));
                        }
                        // Both targets get the balance, whichever branch was taken.
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                        activityAnime();
                    } else {
                        ToastUtils.showShortToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 收支明细
     */
    public void outandin(View v) {
        startActivity(new Intent(this, OutAndInActivity.class));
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
     * Forward transition (right in, left out), the mirror of the close animation; called right
     * after each startActivity.
     */
    private void activityAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching this destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
