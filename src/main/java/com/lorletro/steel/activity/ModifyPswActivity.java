/*
 * Lets the user change their password through three fields whose displayed text is shaped by
 * WordReplacement. sure checks the input locally, posts the old, new and repeated password with
 * the stored token, and closes the screen when the server replies with status 200. The back button
 * and the system back key both finish with the same slide animation.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.WordReplacement;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPswActivity extends BaseActivity {

    private EditText oldpsw;
    private EditText newpsw;
    private EditText verifypsw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);

        oldpsw = (EditText) findViewById(R.id.oldpsw);
        newpsw = (EditText) findViewById(R.id.newpsw);
        verifypsw = (EditText) findViewById(R.id.verifypsw);

        // Each field gets its own WordReplacement instance as its transformation method, which
        // controls how the typed characters are displayed.
        oldpsw.setTransformationMethod(new WordReplacement());
        newpsw.setTransformationMethod(new WordReplacement());
        verifypsw.setTransformationMethod(new WordReplacement());
    }



    public void back(View v){
        closeCurrActivity();

    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity(){
        // overridePendingTransition is called right after finish so the left-in/right-out slide
        // applies to this closing.
        finish();
        //动画
        overridePendingTransition(R.anim.anim_activity_left_in,R.anim.anim_activity_right_out);
    }

    /**
     * Empty fields are checked first, then the match, so "abc" and "abd" give the mismatch toast
     * and no request is sent.
     */
    public void sure(View v){
        String oldstr = oldpsw.getText().toString();
        String newstr = newpsw.getText().toString();
        final String verifystr = verifypsw.getText().toString();
        if(oldstr.isEmpty() || newstr.isEmpty() || verifystr.isEmpty()){
            ToastUtils.showShortToast("输入项不能为空");
        }else if(!newstr.equals(verifystr)){
            ToastUtils.showShortToast("两次新密码输入不一致");
        }else {
            // Both the new and the repeated password are sent, even though they are already known
            // to match.
            OkHttpUtils.post().url( "https://api.store.example/editPas").addParams("access_key","YOUR_ACCESS_KEY")
                    .addParams("access_token",PreferenceUtils.readToaken(this))
                    .addParams("old_password",oldstr)
                    .addParams("password",newstr)
                    .addParams("varify_password",verifystr)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Any transport failure shows the generic http_failed message.
                    ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only status 200 counts as success and closes the screen; every other
                        // status is reported as a wrong old password, and a reply that cannot be
                        // parsed only prints a stack trace.
                        if(json.getInt("status")==200){
                            ToastUtils.showShortToast("修改成功");
                            finish();
                        }else {
                            ToastUtils.showShortToast("原密码输入有误，请重新输入");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
