/*
 * Resets a forgotten password with an SMS code. getCodeValid records the phone number in phoneStr
 * and asks the server for a code, and on success TimeCount locks the button for sixty seconds.
 * sure() requires the phone field to still match the recorded number, checks the code and password
 * length, then submits. A successful reset posts a LoginEvent carrying the phone number and closes
 * the screen.
 */
package com.lorletro.steel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.model.LoginEvent;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：短信验证码重置密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private EditText phone, verificationcode, password;
    private Button btn_verification;
    /**
     * Stays null until the first code request succeeds; onDestroy cancels it when it is set.
     */
    private TimeCount time;
    /**
     * Empty until a code is requested; sure() refuses to submit while it is empty or differs from
     * the current phone field.
     */
    private String phoneStr = "";//获取验证码的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        phone = (EditText) findViewById(R.id.phone);
        verificationcode = (EditText) findViewById(R.id.verificationcode);
        password = (EditText) findViewById(R.id.password);
        btn_verification = (Button) findViewById(R.id.btn_verification);
        btn_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the request when the helper reports a repeated click.
                if (!isRepeatClickUtils.isRepeatClickUtils()) {
                    getCodeValid();
                }
            }
        });
    }

    //获取验证码，手机号须已注册
    private void getCodeValid() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
            return;
        }
        // Trimmed before the format check, so surrounding spaces do not fail validation.
        phoneStr = phone.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_error));
            return;
        }
        // Sends the number as rel with zhuce set to "0".
        OkHttpUtils.post().url("https://api.store.example/sms").addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("zhuce", "0").addParams("rel", phoneStr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast("网络请求错误");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        // Sixty seconds in one-second ticks; a new success creates a new timer and
                        // assigns it to the field.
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

    public void sure(View v) {
        final String passwordStr = password.getText().toString().trim();
        String codeStr = verificationcode.getText().toString().trim();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
        } else if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.goto_get_code));
        } else if (!phoneStr.equals(phone.getText().toString().trim())) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_be_change));
        } else if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.code_is_null));
        } else if (passwordStr.length() < 6 || passwordStr.length() > 16) {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.password_valid));
        } else {
            OkHttpUtils.post().url("https://api.store.example/forgetPassword").addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("phone", phoneStr).addParams("code", codeStr).addParams("password", passwordStr)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // The server message is shown for both outcomes; only status 200 posts the
                        // event and closes the screen.
                        ToastUtils.showShortToast(json.getString("msg"));
                        if (json.getInt("status") == 200) {
                            EventBus.getDefault().post(new LoginEvent(phoneStr));
                            closeCurrActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps ticks from updating the button after the screen is gone.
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
            // Integer division drops the fraction, so 45300 ms left shows "45秒"; the button stays
            // unclickable until onFinish restores its text, clickability and background.
            btn_verification.setClickable(false);
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundColor(Color.parseColor(getResources().getString(R.string.getcode_sel_color)));
        }
    }
}
