/*
 * Runs a login screen with three routes in: phone and password posted to a login endpoint, and a
 * WeChat authorization through the UMeng share API followed by a server-side WeChat login. A third
 * route is a 60-second countdown on the verification-code button. Network replies come back
 * through OkHttpUtils callbacks, and MyStringCallback routes them by request id: 1 for the
 * password login and 3 for the company-info request sent from onCreate. A successful login stores
 * the returned msg as the token through PreferenceUtils and opens MainActivity. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so posted LoginEvents can fill
 * in the phone field.
 */
package com.lorletro.steel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.hss01248.dialog.MyActyManager;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorletro.steel.model.CompanyInfoAndVersion;
import com.lorletro.steel.model.LoginEvent;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.ForgotPassword)
    TextView ForgotPassword;
    @Bind(R.id.Register)
    TextView Register;
    @Bind(R.id.activity_login)
    RelativeLayout activityLogin;
    /**
     * Holds this activity as a Context, so inner callbacks can pass it to PreferenceUtils and to
     * Intents.
     */
    private Context tag;
    @Bind(R.id.btn_verification)
    Button btn_verification;
    /**
     * The countdown for btn_verification; getCodeValid replaces it with a new timer on each
     * accepted click.
     */
    private TimeCount time;
    private String phoneStr;
    private ImageView img_weixin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView, because the binder looks views up in the inflated
        // layout. The three setOnClickListener calls below depend on it having filled those
        // fields.
        ButterKnife.bind(this);
        tag = LoginActivity.this;
        Register.setOnClickListener(this);
        ForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // Paired with unregister in onDestroy. Without this call, onEventMainThread never receives
        // a LoginEvent.
        EventBus.getDefault().register(this);
        // Assigned before any click can reach the WeChat handler, which calls getPlatformInfo on
        // it.
        mShareAPI = UMShareAPI.get(this);
        //获取微信实例
        img_weixin = (ImageView) findViewById(R.id.img_weixin);
        // Sends request id 3 at once. Response_Check parses the reply and stores the
        // customer-service phone number.
        getCompanyInfo();
        //点击获取验证码
        btn_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that isRepeatClickUtils reports as a repeat does nothing; only other
                // clicks start the countdown.
                if (isRepeatClickUtils.isRepeatClickUtils()){
                    //判断当前点击是否重复点击
                }else {
                    getCodeValid();
                }
            }
        });
        //微信登录
        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks UMeng for the WeChat user info, with umAuthListener receiving the result.
                // The share config requiring authorization on user-info requests is set only after
                // this request has been issued.
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);

                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(LoginActivity.this).setShareConfig(config);
            }
        });


    }

    /**
     * Acts only when NetworkUtils reports a connection; otherwise it toasts the http_failed
     * string. It stores the trimmed phone text in phoneStr and starts a fresh timer. The explicit
     * onTick(60000) makes the button show "60秒" and become unclickable during this same call,
     * rather than waiting for the timer's first callback.
     */
    private void getCodeValid() {
        if (NetworkUtils.isConnected()) {
            phoneStr = phone.getText().toString().trim();
                // 60000 ms in total, ticking every 1000 ms, so the label steps down roughly one
                // second at a time (60秒, 59秒, …) until onFinish restores it.
                time = new TimeCount(60000, 1000);
                time.start();
                time.onTick(60000);
        } else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_failed));
        }
    }

    UMShareAPI mShareAPI;

    /**
     * auth callback interface
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> data) {
            LogUtils.e(share_media.toString());

            // 只记录键名，值中含有授权令牌
            for (Map.Entry<String, String> entry : data.entrySet()) {
                LogUtils.e("" + "Key = " + entry.getKey());
            }

            // The whole map is passed on; ThirdPartyLogin reads only its "uid" entry.
            ThirdPartyLogin(share_media, data);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 微信登录：msg 中 status 为 3 时表示还没有绑定手机
     */
    private void ThirdPartyLogin(SHARE_MEDIA share_media, final Map<String, String> data) {
        // Marks this activity as current in MyActyManager, then acts only for the WEIXIN platform
        // by posting the uid as wechat_key. Status 200 stores msg as the token, opens MainActivity
        // and finishes this screen through ActivityCollector. Status 500 opens
        // WechatBindPhoneActivity when msg is an object whose status is 3. It opens
        // SettingPswActivity when msg is the string "没有设置密码" (no password set). Both carry the uid
        // along.
        MyActyManager.getInstance().setCurrentActivity(this);
        if (share_media.toString().equals("WEIXIN")) {

            // "" + data.get("uid") turns a missing uid into the text "null" instead of throwing.
            OkHttpUtils.post().url("https://api.shop.example/weChatLogin")
                    .addParams("wechat_key", "" + data.get("uid"))
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);

                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e("登录之后返回的：" + response);
                    try {
                        JSONObject Jobj = new JSONObject(response);
                        if (Jobj.getInt("status") == 200) {
                            PreferenceUtils.setToaken(LoginActivity.this, Jobj.getString("msg"));
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            ToastUtils.showShortToast("登录成功");
                            ActivityCollector.finishSingleActivity(LoginActivity.this);
                        } else if (Jobj.getInt("status") == 500) {
                            // optJSONObject returns null when msg is a plain string, so a string
                            // msg skips this branch without an exception and goes on to the text
                            // comparison below.
                            if (Jobj.optJSONObject("msg") != null && Jobj.getJSONObject("msg").getInt("status") == 3) {
                                Intent intent = new Intent(LoginActivity.this, WechatBindPhoneActivity.class);
                                intent.putExtra("uid", "" + data.get("uid"));
                                startActivity(intent);
                            } else if (Jobj.getString("msg").equals("没有设置密码")) {
                                Intent intent = new Intent(LoginActivity.this, SettingPswActivity.class);
                                intent.putExtra("uid", "" + data.get("uid"));
                                startActivity(intent);
                            }
                        } else {
                            // Any status other than 200 or 500 is expected to carry an "error"
                            // field. If it is absent, getString throws, and the catch below only
                            // prints the stack trace.
                            ToastUtils.showShortToast(Jobj.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Overrides without calling super, so permission results delivered to this activity go no
     * further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops holding this finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // This method will be called when a LoginEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        String getphone = event.getphone();
        if (phone != null) {
            phone.setText(getphone);
        } else {
            ToastUtils.showLongToastSafe("phone is null");
        }
    }


    @Override
    public void onClick(View v) {
        // Only the three views given this listener in onCreate reach here: Register,
        // ForgotPassword and btnLogin.
        switch (v.getId()) {
            case R.id.btn_login:
                String phoneStr = phone.getText().toString().trim();
                String passwordStr = password.getText().toString().trim();
                // RegexPhonePassword returns true when the input is invalid, so the request is
                // sent only on false. Id 1 makes MyStringCallback show the progress dialog and
                // hand the reply to LoginParseJson.
                if (!RegexPhonePassword(phoneStr, passwordStr)) {
                    OkHttpUtils.post().url("https://api.shop.example/login")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("phone", phoneStr)
                            .addParams("password", passwordStr)
                            .id(1)
                            .build()
                            .execute(new MyStringCallback());
                }
                break;
            case R.id.ForgotPassword:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.Register:
                Intent intent = new Intent(this, RegisterActivity.class);
                // Request code 2 is matched in onActivityResult, which copies the returned PHONE
                // extra into the phone field.
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * Returns true on invalid input and shows a toast first. A phone of "123" toasts
     * phone_is_error and returns true. A valid mobile with the password "abc" makes isPassword
     * toast its range message, then this method toasts password_valid, so two toasts appear, and
     * it returns true. A valid mobile with an 8-character password returns false.
     */
    private boolean RegexPhonePassword(String phoneStr, String passwordStr) {
        boolean noErrorCode = false;
        if (RegexUtils.isMobileExact(phoneStr)) {
            if (isPassword(passwordStr)) {
                noErrorCode = false;
            } else {
                ToastUtils.showLongToastSafe(getResources().getString(R.string.password_valid));
                noErrorCode = true;
            }
        } else {
            ToastUtils.showLongToastSafe(getResources().getString(R.string.phone_is_error));
            noErrorCode = true;
        }
        return noErrorCode;
    }

    // 判断输入的密码格式是否正确
    public boolean isPassword(String password) {
        // Accepts lengths 6 to 16 inclusive, measured after the caller's trim: 5 is rejected, 16
        // is accepted and 17 is rejected. Empty or null input is rejected as well.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            ToastUtils.showLongToastSafe("请输入6-16位密码");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to UMShareAPI before the switch below, so UMeng can deliver the
        // WeChat authorization outcome to umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // data is null when RegisterActivity closes without setting a result; the phone
                // field is then left as it was.
                if (data != null) {
                    String phone_ = data.getStringExtra("PHONE");
                    phone.setText(phone_);
                }
                break;
        }
    }

    /*------------------------------------------------------------------*/
    //get公司信息
    private void getCompanyInfo() {
        // Request id 3 shows no progress dialog, because onBefore and onAfter act only for id 1.
        OkHttpUtils.post()
                .url("https://api.shop.example/companyInfo")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .id(3)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * An inner class, so its callbacks can reach btn_verification. onTick keeps the button
     * unclickable and shows the seconds left; onFinish restores the "获取验证码" label and makes it
     * clickable again.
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
            btn_verification.setClickable(false);
            // Integer division truncates, so 59400 ms left shows "59秒".
            btn_verification.setText(millisUntilFinished / 1000 + "秒");
            btn_verification.setBackgroundResource(R.drawable.btn_login_selector);
        }
    }

    /**
     * Called from the background thread in Response_Check. Status 200 has Gson map the whole
     * object into CompanyInfoAndVersion and saves custom_service_phone. Any other status toasts
     * the http_500 text followed by msg.
     */
    private void ParserALLJson(JSONObject Jobj) throws JSONException {
        // A reply without "status" throws JSONException here, and the exception passes to the
        // caller's catch.
        Integer Status = Jobj.getInt("status");
        if (Status == 200) {
            CompanyInfoAndVersion companyInfoAndVersion = GsonUtils.parseJSON(Jobj.toString(), CompanyInfoAndVersion.class);
            CompanyInfoAndVersion.MsgBean msg = companyInfoAndVersion.getMsg();
            PreferenceUtils.setCompanyPhone(tag, msg.getCustom_service_phone());
        } else {
            String msg = Jobj.getString("msg");
            ToastUtils.showLongToastSafe(getResources().getString(R.string.http_500) + msg);
        }
    }


    /*------------------------------------------------------------------*/
    public class MyStringCallback extends StringCallback {
        /**
         * onBefore and onAfter show and cancel the progress dialog only for id 1. They post
         * through runOnUiThread, so the dialog is touched on the UI thread whichever thread the
         * library calls them on.
         */
        @Override
        public void onBefore(Request request, int id) {
            switch (id) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
                        }
                    });
                    break;
            }
        }

        @Override
        public void onAfter(int id) {
            switch (id) {
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.Cancel();
                        }
                    });
                    break;
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Log.e("tag", "inProgress:" + progress);
        }

        /**
         * Covers both requests: the exception message is shown in a short toast, prefixed with
         * "onError:".
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            // The body is logged as JSON before routing; replies with ids other than 1 and 3 are
            // ignored.
            Logger.json(response);
            switch (id) {
                case 1:
                    LoginParseJson(response);
                    break;
                case 3:
                    Response_Check(response);
                    break;
                default:
                    break;
            }
        }

        /**
         * Parses on a new thread. Looper.prepare gives that thread a Looper, which Android's Toast
         * needs on the thread that creates it.
         */
        private void Response_Check(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        JSONObject Jobj = new JSONObject(response);
                        ParserALLJson(Jobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            }).start();
        }
    }

    /**
     * Reads both status and msg before branching, so a reply missing msg lands in the catch and
     * shows the WORKTYPE_JSONException toast. Status 200 saves the token, finishes this activity
     * and opens MainActivity; 500 toasts msg; any other status does nothing.
     */
    private void LoginParseJson(String response) {
        try {
            JSONObject Jobj = new JSONObject(response);
            int status = Jobj.getInt("status");
            String msg = Jobj.getString("msg");
            if (status == 200) {
                PreferenceUtils.setToaken(tag, msg);
                finish();
                startActivity(new Intent(tag, MainActivity.class));
            } else if (status == 500) {
                ToastUtils.showLongToastSafe(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e, "JSONException");
            ToastUtils.showLongToastSafe("WORKTYPE_JSONException");
        }
    }
}
