/*
 * Verifies a phone number by SMS code, then either changes the logged-in user's phone or, when the
 * intent carries a uid, binds the number to that uid and logs in. getCodeValid stores the number
 * it asks a code for in phoneStr and, on success, starts a 60-second countdown that locks the code
 * button. sure requires that same number still in the field and a typed code before it posts to
 * the bind or change endpoint. The shared callback tells them apart by request id: 1 saves the
 * returned token and restarts at MainActivity, 2 updates the passed UserInfo and broadcasts it.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定手机；带uid时把已注册的手机号绑定到该微信
 */
public class ChangePhoneActivity extends BaseActivity {

    private TextView title;
    private EditText phone, verificationcode;
    private Button btn_verification;
    private TimeCount time;
    private UserInfo userinfo;
    private String uid;
    /**
     * Set before the request is sent, so it holds the number even when the server rejects the code
     * request; empty until a number passes the format check.
     */
    private String phoneStr = "";//获取验证码的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        title = (TextView) findViewById(R.id.title);
        phone = (EditText) findViewById(R.id.phone);
        verificationcode = (EditText) findViewById(R.id.verificationcode);
        btn_verification = (Button) findViewById(R.id.btn_verification);
        // Used only on the change path, where its phone is updated and reposted; the bind path
        // relies on uid instead.
        userinfo = (UserInfo) getIntent().getSerializableExtra("info");
        uid = getIntent().getStringExtra("uid");
        // uid wins over type: with a uid the bind title is shown, type 2 gives the change title,
        // and anything else keeps the layout's title.
        if (uid != null) {
            title.setText("绑定手机号");
        } else if (getIntent().getIntExtra("type", 0) == 2) {
            title.setText("修改手机号");
        }
        btn_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRepeatClickUtils drops quick repeat taps, so one press sends one SMS request.
                if (!isRepeatClickUtils.isRepeatClickUtils()) {
                    getCodeValid();
                }
            }
        });
    }

    //获取验证码：换绑的新手机号须未注册，微信绑定的手机号须已注册
    private void getCodeValid() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
            return;
        }
        phoneStr = phone.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_error));
            return;
        }
        // zhuce is "1" on the change path and "0" on the bind path; per the method note, the
        // server then needs the number to be unregistered or already registered respectively.
        OkHttpUtils.post().url("https://api.store.example/sms").addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("zhuce", uid == null ? "1" : "0").addParams("rel", phoneStr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast("网络请求错误");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        // Only status 200 starts the countdown: a new TimeCount of 60000 ms total
                        // with 1000 ms ticks replaces the field.
                        time = new TimeCount(60000, 1000);
                        time.start();
                    } else {
                        ToastUtils.showShortToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in order: network, a code was requested, the field still equals phoneStr, a code
     * was typed. The equality check stops a code got for one number from being submitted with
     * another.
     */
    public void sure(View v) {
        String codeStr = verificationcode.getText().toString().trim();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
        } else if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.goto_get_code));
        } else if (!phoneStr.equals(phone.getText().toString().trim())) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_be_change));
        } else if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.code_is_null));
        } else if (uid != null) {
            // Bind path: the uid goes as wechat_key, and request id 1 selects the login handling
            // in MyStringCallBack.
            OkHttpUtils.post().url("https://api.shop.example/bindPhone").addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("wechat_key", uid).addParams("phone", phoneStr).addParams("code", codeStr)
                    .id(1).build().execute(new MyStringCallBack());
        } else {
            OkHttpUtils.post().url("https://api.example/changePhone").addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(this))
                    .addParams("phone", phoneStr).addParams("code", codeStr)
                    .id(2).build().execute(new MyStringCallBack());
        }
    }

    class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            try {
                // On bind success msg carries the access token; otherwise it is a message to show.
                JSONObject json = new JSONObject(response);
                String msg = json.getString("msg");
                // Any non-200 status just shows msg, whatever the request id.
                if (json.getInt("status") != 200) {
                    ToastUtils.showShortToast(msg);
                } else if (id == 1) {//微信绑定成功，直接登录
                    // Saves the token, opens MainActivity and then finishes every activity tracked
                    // by ActivityCollector, leaving the user logged in on the main screen.
                    PreferenceUtils.setToaken(ChangePhoneActivity.this, msg);
                    startActivity(new Intent(ChangePhoneActivity.this, MainActivity.class));
                    ToastUtils.showShortToast("登录成功");
                    ActivityCollector.getAppManager().finishAllActivity();
                } else {
                    ToastUtils.showShortToast(msg);
                    // Updates the passed UserInfo in place and posts it with a refresh event, so
                    // subscribers can show the new number.
                    userinfo.getMsg().setPhone(phoneStr);
                    EventBus.getDefault().post(userinfo);
                    EventBus.getDefault().post(new MyfragmentRefreshEve(true));
                    closeCurrActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so onTick and onFinish no longer touch the button after the
        // screen is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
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
     * 获取验证码的倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_verification.setText("获取验证码");
            btn_verification.setClickable(true);
            btn_verification.setBackgroundResource(R.drawable.btn_login_selector);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows whole seconds left; for example 59400 ms
            // shows "59秒". onFinish restores the text, clickability and selector background.
            btn_verification.setClickable(false);
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundColor(Color.parseColor(getResources().getString(R.string.getcode_sel_color)));
        }
    }
}
