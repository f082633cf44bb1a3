/*
 * Registers either a buyer or a master account. Each tab click swaps in a RegisterFragment for
 * that type, and the form data arrives back as a RegisterEvent, which this activity turns into the
 * registration POST. When opened with a "uid" extra, the request carries it as wechat_key and a
 * success logs straight in. Otherwise the phone number goes back to the caller through setResult.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.fragment.RegisterFragment;
import com.lorletro.steel.model.RegisterEvent;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：买家或师傅，带uid时注册的手机号绑定到该微信
 */
public class RegisterActivity extends BaseActivity implements RegisterFragment.OnFragmentInteractionListener, View.OnClickListener {

    private TextView tv_buyer, tv_master;
    /**
     * Null when the activity is opened without the "uid" extra, which selects the return-to-caller
     * path on success.
     */
    private String uid;
    /**
     * Starts empty so that the first selectType("IAMBUYER") passes the equality guard and creates
     * the initial fragment.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        EventBus.getDefault().register(this);
        uid = getIntent().getStringExtra("uid");
        tv_buyer = (TextView) findViewById(R.id.tv_buyer);
        tv_master = (TextView) findViewById(R.id.tv_master);
        tv_buyer.setOnClickListener(this);
        tv_master.setOnClickListener(this);
        selectType("IAMBUYER");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buyer:
                selectType("IAMBUYER");
                break;
            case R.id.tv_master:
                selectType("IAMMASTER");
                break;
        }
    }

    //切换买家/师傅注册
    private void selectType(String type) {
        // Tapping the tab already selected does nothing, so the current fragment and anything
        // typed into it are kept.
        if (type.equals(this.type)) {
            return;
        }
        this.type = type;
        int checked = getResources().getColor(com.commomlibrary.R.color.homepage_tabbar_checked);
        int normal = getResources().getColor(com.commomlibrary.R.color.font_black);
        tv_buyer.setTextColor(type.equals("IAMBUYER") ? checked : normal);
        tv_master.setTextColor(type.equals("IAMMASTER") ? checked : normal);
        // Each switch replaces the container with a fresh fragment instance for the new type.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_register, RegisterFragment.newInstance(type)).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RegisterEvent event) {
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.store.example/reg")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("phone", event.getPhone())
                .addParams("password", event.getPassword())
                .addParams("code", event.getCode())
                .addParams("nickname", event.getName());
        // The event's type picks the extra parameters. IAMMASTER sends user_type 2 with
        // work_type_id; any other type sends user_type 3 with province, city and area, the last
        // taken from getRegion.
        if (event.getType().equals("IAMMASTER")) {
            builder.addParams("user_type", "2").addParams("work_type_id", "" + event.getWorkTypeId());
        } else {
            builder.addParams("user_type", "3").addParams("province", event.getProvince())
                    .addParams("city", event.getCity()).addParams("area", event.getRegion());
        }
        if (uid != null) {
            builder.addParams("wechat_key", uid);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.getString("msg");
                    // On status 200, msg is the token used on the uid path. On any other status it
                    // is the error text shown to the user.
                    if (json.getInt("status") == 200) {
                        ToastUtils.showShortToast("注册成功");
                        if (uid != null) {
                            //微信已绑定新手机号，直接登录
                            PreferenceUtils.setToaken(RegisterActivity.this, msg);
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                            ActivityCollector.getAppManager().finishAllActivity();
                        } else {
                            Intent intent = new Intent();
                            // Returns the registered phone under "PHONE" with RESULT_OK before
                            // finishing.
                            intent.putExtra("PHONE", event.getPhone());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        ToastUtils.showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
}
