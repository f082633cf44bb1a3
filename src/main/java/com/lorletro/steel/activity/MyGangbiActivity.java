/*
 * Shows the user's coin balance and counts it up from zero with an animation. initData posts the
 * token to the balance endpoint and, on status 200, takes the balance from "msg" and runs
 * GangbiAnime. The activity is registered on EventBus from onCreate to onDestroy, and a
 * GBExChangeEve whose isExChange is true reloads the balance. Two rows open the detail and
 * exchange screens with a slide-in animation.
 */
package com.lorletro.steel.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.model.GBExChangeEve;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGangbiActivity extends BaseActivity {

    private RelativeLayout rl_exchange;
    private TextView tv_detail;
    private String gangbi_num;
    private TextView tv_gangbi_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gangbi);
        // Registration is paired with the unregister in onDestroy; it lets a GBExChangeEve posted
        // from another screen refresh this one.
        EventBus.getDefault().register(this);
        initData();
        initUI();

    }
    /**
     * Called for each GBExChangeEve posted while registered; only events with isExChange true
     * trigger a new request.
     */
    @Subscribe
    public void onEventMainThread(GBExChangeEve e) {
        if (e.isExChange()) {
            initData();
        }
    }
    private void initData() {

        // Without a connection no request is made and the shown balance is left as it is.
        if (NetworkUtils.isConnected()) {
            OkHttpUtils.post().url("https://api.store.example/mySteelCoin")
                    .addParams("access_token", PreferenceUtils.readToaken(this))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showShortToast("onError:" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.e(response);
                 try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("status")==200) {
                            // The balance arrives as the "msg" string; a non-200 status is ignored
                            // with no message.
                            gangbi_num = object.getString("msg");
                            GangbiAnime();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }
    }

    private void initUI() {
        rl_exchange = (RelativeLayout) findViewById(R.id.rl_exchange);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_gangbi_num = (TextView) findViewById(R.id.tv_gangbi_num);

        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGangbiActivity.this,GangbiDetailActivity.class);
                startActivity(intent);
                // Called right after startActivity so the right-in/left-out transition applies to
                // the screen being opened.
                activityAnime();
            }
        });
        rl_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGangbiActivity.this,GangbiExchangeActivity.class);
                startActivity(intent);
                activityAnime();
            }
        });

    }
    private void GangbiAnime() {
        // Integer.valueOf parses the "msg" text; text that is not an integer throws
        // NumberFormatException, which nothing here catches. For "250" the counter runs from 0 to
        // 250 over 1000 ms at a constant rate.
        ValueAnimator animator = ValueAnimator.ofInt(0, Integer.valueOf(gangbi_num));
        animator.setDuration(1000).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt animators yield boxed Integer values, so the cast unboxes each frame's
                // count.
                int value = (int) animation.getAnimatedValue();
                tv_gangbi_num.setText(value+"");

            }
        });

        animator.start();
    }

    public void back(View v) {
        closeCurrActivity();

    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();

    }

    public void closeCurrActivity() {
        // Same closing path as the back button: finish, then the left-in/right-out transition.
        finish();
        //动画
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
    /**
     * 动画
     */
    private void activityAnime() {
        //进入动画
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventBus from holding and delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);



    }
}
