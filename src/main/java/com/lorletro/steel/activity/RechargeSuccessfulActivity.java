/*
 * Shows the recharge-success screen and, on creation, broadcasts two EventBus events. A
 * MyfragmentRefreshEve(true) is posted at once. A BalanceEve is posted later, carrying the balance
 * string fetched from the server. The balance request is asynchronous, so the refresh event is
 * always posted before the balance event, and the balance event is posted only when the server
 * replies with status 200.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSuccessfulActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_successful);

        // Only starts the request; the response arrives later on the callback, after onCreate has
        // already posted the refresh event.
        initData();

        /**
         * 充值成功后，通知我的fragment页面刷新内容
         */
        EventBus.getDefault().post(new MyfragmentRefreshEve(true));


    }

    private void initData() {
        OkHttpUtils
                .post()
                .url("https://api.example/viewMyBalance")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request shows the http_failed string; no balance event is
                        // posted and subscribers keep their old value.
                        ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            // A status other than 200 is ignored without any message, and a reply
                            // missing msg or balance throws JSONException, which is only printed.
                            if (status == 200) {
                                JSONObject jsonObject = object.getJSONObject("msg");
                                String balance = jsonObject.getString("balance");
                                // The balance is passed on as the raw string from the JSON, with
                                // no number parsing.
                                EventBus.getDefault().post(new BalanceEve(balance));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

    public void closeCurrActivity() {
        finish();
        // Has to follow finish directly so the custom close animation replaces the default one.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }


}
