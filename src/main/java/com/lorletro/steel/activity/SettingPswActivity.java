/*
 * Lets the user set a password for the account named by the "uid" extra. Tapping the finish row
 * runs valid(), which reads both password fields and, if they pass, stores the password in pswStr.
 * register() then posts that password, the uid, an access key and the stored token. On status 200
 * it saves the returned "msg" as the new token and opens MainActivity. Back navigation closes the
 * screen with a slide-out animation.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.WordReplacement;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPswActivity extends BaseActivity {
    private EditText et_psw;
    private EditText et_psw_again;
    private RelativeLayout rl_accomplish;
    /**
     * Filled once from the "uid" extra in onCreate and sent as wechat_key by register().
     */
    private String uid;
    private String phoneStr;
    /**
     * Written by valid() and read by register(), so register() is only meaningful after valid()
     * has returned true on the same click.
     */
    private String pswStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_psw);
        uid = getIntent().getStringExtra("uid");
        initUI();
    }

    private void initUI(){
        et_psw = (EditText) findViewById(R.id.et_psw);
        et_psw_again = (EditText) findViewById(R.id.et_psw_again);
        rl_accomplish = (RelativeLayout) findViewById(R.id.rl_accomplish);
        // A TransformationMethod changes only how the text is displayed, so getText() in valid()
        // still returns the characters that were typed.
        et_psw.setTransformationMethod(new WordReplacement());
        et_psw_again.setTransformationMethod(new WordReplacement());
        rl_accomplish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: valid() is what fills pswStr, so register() sends the value
                // checked on this click.
                if(valid()){
                    register();
                }

            }
        });
    }

    private void register(){
        // The token is read from preferences on each call, so it reflects any token saved by an
        // earlier request.
        String token = PreferenceUtils.readToaken(this);
        String access_value="YOUR_ACCESS_KEY";
        OkHttpUtils
                .post()
                .url("https://api.shop.example/setWechatPassword")
                .addParams("wechat_key", uid)
                .addParams("access_key", access_value)
                .addParams("access_token", token)
                .addParams("password", pswStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is logged before parsing, so a malformed body can still
                        // be seen in the log.
                        LogUtils.e("设置密码界面："+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            if(status==200){
                                // The "msg" field of a successful reply replaces the stored token,
                                // so later requests that read it use the new value.
                                PreferenceUtils.setToaken(SettingPswActivity.this, object.getString("msg"));
                                startActivity(new Intent(SettingPswActivity.this,MainActivity.class));
                            }else {
                                // For any status other than 200, the server's "error" text is
                                // shown as a short toast.
                                ToastUtils.showShortToast(object.getString("error"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks "status", ends here: it is
                            // logged and nothing is shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 验证
     */
    private boolean valid(){

        boolean isRight = false;
        // Both values are trimmed before any check, so "  abc12  " counts as 5 characters and
        // fails the length rule.
        pswStr = et_psw.getText().toString().trim();
        String pswStrAgain = et_psw_again.getText().toString().trim();

        // Checks run in order: an empty field returns false with no message, then the length must
        // be 6 to 16, then the two entries must match. For example, "abcdef" and "abcdeg" pass the
        // length check but fail the match.
        if(TextUtils.isEmpty(pswStr)||TextUtils.isEmpty(pswStrAgain)){

        }else if(!(pswStr.length()>=6&&pswStr.length()<=16)){
            ToastUtils.showShortToast("请输入6~16位密码");
        }else if(!pswStr.equals(pswStrAgain)){
            ToastUtils.showShortToast("两次输入的密码不一致");
        }else {
            isRight = true;
        }
        return isRight;
    }

    /**
     * 返回
     * @param v
     */
    public void back(View v) {
        closeCurrActivity();
    }

    public void onBackPressed(){
        closeCurrActivity();
    }

    /**
     * overridePendingTransition is called right after finish() so that the left-in/right-out pair
     * replaces the default exit animation; back() and onBackPressed() both come here.
     */
    public void closeCurrActivity() {
        finish();
        this.overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }

    private void activityAnime(){
        this.overridePendingTransition(R.anim.anim_activity_right_in,
                R.anim.anim_activity_left_out);
    }

}
