/*
 * Lets the user switch among the three user types and, for type 2, pick a work type from a list
 * fetched on start. Both choices are made in single-choice dialogs and only held in fields. sure
 * posts them, and on success writes them into the passed UserInfo, posts that object through
 * EventBus and closes. One callback class serves both requests, with request id 1 for the
 * work-type list and 2 for the change.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.model.registermodel.Msg;
import com.lorletro.steel.model.registermodel.WorkTypeModel;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 修改用户类型，师傅可修改工种
 */
public class ChangeUserTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index is user_type minus 1, so type 1 is index 0; showUserType and the type dialog both rely
     * on this offset, so user_type must be 1 to 3.
     */
    private static final String[] USER_TYPES = {"经销商", "师傅", "普通用户"};//user_type 1,2,3

    private TextView tv_user_type;
    private TextView tv_work_type;
    private UserInfo userinfo;
    /**
     * Working copy that starts at the stored type; the value in userinfo changes only after the
     * server accepts.
     */
    private int userType;
    /**
     * Empty until request 1 succeeds; until then a tap on the work-type row opens nothing.
     */
    private List<Msg> msgList = new ArrayList<>();
    /**
     * Null until picked; when null, sure sends work_type_id as an empty string.
     */
    private Msg workType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_type);
        userinfo = (UserInfo) getIntent().getSerializableExtra("info");
        userType = userinfo.getMsg().getUser_type();
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        tv_work_type = (TextView) findViewById(R.id.tv_work_type);
        tv_user_type.setOnClickListener(this);
        tv_work_type.setOnClickListener(this);
        tv_work_type.setText("工种：" + userinfo.getMsg().getWork_type_name());
        showUserType();
        OkHttpUtils.post().url("https://api.store.example/worktype").addParams("access_key", "YOUR_ACCESS_KEY")
                .id(1).build().execute(new MyStringCallBack());
    }

    private void showUserType() {
        tv_user_type.setText("用户类型：" + USER_TYPES[userType - 1]);
        // The work-type row appears only for type 2.
        tv_work_type.setVisibility(userType == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_user_type) {
            new MaterialDialog.Builder(this).title("选择用户类型").items(USER_TYPES)
                    .itemsCallbackSingleChoice(userType - 1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            userType = which + 1;
                            showUserType();
                            return true;
                        }
                    }).positiveText("确定").show();
        } else if (msgList.size() != 0) {
            List<String> nameList = new ArrayList<>();
            for (Msg i : msgList) {
                nameList.add(i.getName());
            }
            new MaterialDialog.Builder(this).title("选择您的工种").items(nameList)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            workType = msgList.get(which);
                            tv_work_type.setText("工种：" + workType.getName());
                            return true;
                        }
                    }).positiveText("确定").show();
        }
    }

    public void sure(View v) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        } else if (userType == 2 && workType == null && userinfo.getMsg().getUser_type() != 2) {
            ToastUtils.showShortToast(getResources().getString(R.string.sel_work_type));
        } else {
            OkHttpUtils.post().url("https://api.store.example/changeUserType").addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(this))
                    .addParams("user_type", String.valueOf(userType))
                    .addParams("work_type_id", workType == null ? "" : String.valueOf(workType.getId()))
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
            // Request 1 fills msgList only on status 200; any other status leaves it unchanged,
            // and the return keeps this response out of the change handling below.
            if (id == 1) {
                WorkTypeModel workTypeModel = GsonUtils.parseJSON(response, WorkTypeModel.class);
                if (workTypeModel.getStatus() == 200) {
                    msgList = workTypeModel.getMsg();
                }
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status") == 200) {
                    // Local UserInfo changes only after success; work_type_name changes only when
                    // a work type was picked in this session.
                    userinfo.getMsg().setUser_type(userType);
                    if (workType != null) {
                        userinfo.getMsg().setWork_type_name(workType.getName());
                    }
                    EventBus.getDefault().post(userinfo);
                    closeCurrActivity();
                } else {
                    ToastUtils.showShortToast(json.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
