/*
 * Shows the details of a scanned code and lets the user claim its points, dial the issuing company
 * or open a lucky draw. onCreate reads the QRCODE extra and binds the views. initData then fetches
 * a company setting, gb_switch, on a worker thread and chains into getAllData, which requests the
 * code details with id 1. The get button posts a claim with id 2. Both replies pass through
 * MyStringCallback, which wraps each request in a progress dialog and routes by id to Http_First
 * or Http_GetPoint. Those parse on a new thread and update views through runOnUiThread. Http_First
 * writes the fields is_winning, luck_draw_status and phone, which the claim reply and the call
 * dialog read later.
 */
package com.lorletro.steel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.wc.widget.dialog.IosDialog;
import com.lorletro.steel.fragment.PointIsExchangedDialogFragment;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PointexchangdeActivity extends BaseActivity implements PointIsExchangedDialogFragment.PointisExchangedTipListener {

    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.get)
    Button get;
    @Bind(R.id.tv_company_name)
    TextView tvCompanyName;
    @Bind(R.id.tv_company_site)
    TextView tvCompanySite;
    @Bind(R.id.img_logo)
    ImageView imgLogo;
    private RelativeLayout rl_cannot_get;
    private Context tag;
    /**
     * Scanned code from the QRCODE extra. It is sent as the number parameter in both the details
     * and claim requests and handed on to the lucky-draw screen.
     */
    private String code;
    /**
     * Null until the details reply fills it. The call dialog's title and the tel: URI use whatever
     * it holds when tapped.
     */
    private String phone;
    private RelativeLayout rl_integral;
    private ImageView img_lucky;
    /**
     * Set by the details reply. While it stays at -1, the claim reply never reveals the lucky-draw
     * button, because that check needs exactly 0.
     */
    private int is_winning = -1;
    /**
     * Defaults to 1. A value of 2 from the details reply keeps the lucky-draw button hidden after
     * a successful claim.
     */
    private int luck_draw_status = 1;
    /**
     * Written by the company-info callback and read when the details are shown. It is 0 until set,
     * and only the value 2 hides the steel-coin rows regardless of the amount.
     */
    private int gb_switch;
    private TextView tv_integral;
    private TextView tv_gangbi;
    private RelativeLayout rl_4;
    private TextView gangbi;
    private TextView tv_by_get;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointexchangde);
        ButterKnife.bind(this);
        tag = this;
        code = getIntent().getStringExtra("QRCODE");
        rl_integral = (RelativeLayout) findViewById(R.id.rl_integral);
        rl_cannot_get = (RelativeLayout) findViewById(R.id.rl_cannot_get);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_gangbi = (TextView) findViewById(R.id.tv_gangbi);
        tv_by_get = (TextView) findViewById(R.id.tv_by_get);
        img_lucky = (ImageView) findViewById(R.id.img_lucky);//抽奖
        rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
        gangbi = (TextView) findViewById(R.id.gangbi);
        // Called after every findViewById above, because the reply handlers it leads to write into
        // those views.
        initData();
        String companyPic = PreferenceUtils.getCompanyPic(tag);
        String companyName = PreferenceUtils.getCompanyName(tag);
        if (!TextUtils.isEmpty(companyPic)) {
        }
        if (!TextUtils.isEmpty(companyName)) {
        }
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Claim request sent with the stored token and the scanned code. Id 2 makes
                // MyStringCallback route the reply to Http_GetPoint.
                OkHttpUtils.post()
                        .url("https://api.shop.example/scanQrCode")
                        .addParams("access_key", "YOUR_ACCESS_KEY")
                        .addParams("access_token", PreferenceUtils.readToaken(tag))
                        .addParams("number", code)
                        .id(2).build()
                        .execute(new MyStringCallback());
            }
        });

        img_lucky.setOnClickListener(new View.OnClickListener() {   //跳转到抽奖页面
            @Override
            public void onClick(View v) {
                // The lucky-draw screen receives the same code under the key number.
                Intent intent = new Intent(PointexchangdeActivity.this, LuckyDrawActivity.class);
                intent.putExtra("number", code);
                startActivity(intent);

            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override  //拨打电话
            public void onClick(View v) {
                // Requests CALL_PHONE if it is missing, but the dialog below opens without waiting
                // for the user's answer. For that reason the Call button checks the permission
                // again.
                PointexchangdeActivity.verifyCallPermissions(PointexchangdeActivity.this);

                IosDialog iosDialog =new IosDialog.Builder(PointexchangdeActivity.this).setTitle(phone)
                        .setDialogCanceledOnTouchOutside(false)
                        .setTitleColor(Color.parseColor("#333333"))
                        .setTitleSize(17)
                        .setNegativeButtonColor(Color.parseColor("#0077ff"))
                        .setPositiveButtonColor(Color.parseColor("#0077ff"))
                        .setPositiveButton("呼叫", new IosDialog.OnClickListener() {
                            @Override
                            public void onClick(IosDialog dialog, View v) {
                                dialog.dismiss();

                                // If the permission is still not granted, a toast is the only
                                // result and no call is placed.
                                if (ActivityCompat.checkSelfPermission(PointexchangdeActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ToastUtils.showShortToast("请允许拨打电话权限的申请！");
                                    return;
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    // ACTION_CALL places the call directly rather than opening the
                                    // dialer, which is why CALL_PHONE must be granted first.
                                    intent.setData(Uri.parse("tel:" + PointexchangdeActivity.this.phone));
                                    startActivity(intent);
                                }

                            }
                        })
                        .setNegativeButton("取消", new IosDialog.OnClickListener() {
                            @Override
                            public void onClick(IosDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                iosDialog.show();
            }
        });
    }

    //拨打电话的权限
    private static String[] PERMISSIONS_CALL_PHONE = {
            Manifest.permission.CALL_PHONE,
    };

    /**
     * Starts the request chain on a new thread: company info first, then the code details through
     * getAllData.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                // When offline, the only result is a toast posted to the UI thread. Neither
                // request is made, so the screen keeps its empty views.
                if (NetworkUtils.isConnected()) {
                    OkHttpUtils.post()
                            .url("https://api.shop.example/companyInfo")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .build()
                            .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showShortToast("网络请求错误");
                                    // A failed company-info request still loads the code details,
                                    // leaving gb_switch at its default of 0, so the steel-coin
                                    // rows then depend only on the amount.
                                    getAllData();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject reader = new JSONObject(response);
                                        int status = reader.getInt("status");

                                        if (status == 200) {
                                            JSONObject msg = reader.getJSONObject("msg");
                                            // A status other than 200, or a parse error, leaves
                                            // gb_switch unchanged. getAllData runs in every case.
                                            gb_switch = msg.getInt("gb_switch");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // gb_switch must be known before the code's reply is shown
                                    getAllData();
                                }
                            });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Details request with id 1, which MyStringCallback routes to Http_First. The access token is
     * read from preferences at call time.
     */
    private void getAllData() {
        OkHttpUtils.post()
                .url("https://api.shop.example/getQrCode")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(tag))
                .addParams("number", code)
                .id(1).build()
                .execute(new MyStringCallback());
    }

    /**
     * Shared by the details and claim requests. The id set on each request builder decides which
     * parser handles the reply.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
            // A transport failure on either request closes the screen, including a failed claim
            // after the details were already shown.
            finish();
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);
            // Replies with an id other than 1 or 2 are logged by Logger.json and otherwise
            // ignored.
            switch (id) {
                case 1:
                    Http_First(response);
                    break;
                case 2:
                    Http_GetPoint(response);
                    break;
            }
        }

        @Override
        public void onBefore(Request request, int id) {
            // Posted through runOnUiThread so the dialog is shown on the main thread, whatever
            // thread the callback runs on. onAfter cancels it the same way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Show(getResources().getString(R.string.http_start));
                }
            });
        }

        @Override
        public void onAfter(int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtils.Cancel();
                }
            });
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }

        /**
         * Parses the claim reply. Status 200 opens the result screen and marks the button as
         * claimed; any other status is only acted on for one specific message.
         */
        private void Http_GetPoint(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            // The msg object of the reply is passed to GetIntegralResultActivity
                            // as a JSON string under the extra key msg.
                            startActivity(new Intent(PointexchangdeActivity.this, GetIntegralResultActivity.class).putExtra("msg", json.getJSONObject("msg").toString()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    get.setText("领取成功");
                                    get.setBackground(getResources().getDrawable(R.drawable.shape4btn_beilingqu));
                                    // Example: a details reply with is_winning 0 and
                                    // luck_draw_status 1 shows the lucky-draw button.
                                    // luck_draw_status 2, or no successful details reply
                                    // (is_winning still -1), keeps it hidden.
                                    if (luck_draw_status != 2 && is_winning == 0) {  //活动开启的话
                                        img_lucky.setVisibility(View.VISIBLE);
                                    }
                                    // Posts MyfragmentRefreshEve(true) on the default EventBus so
                                    // its subscribers can refresh after the claim.
                                    EventBus.getDefault().post(new MyfragmentRefreshEve(true));
                                }
                            });
                        } else {
                            final String msg = json.getString("msg");
                            //该商品积分已被获取
                            if (msg.equals("该商品积分已被获取")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showLongToastSafe(msg);
                                        rl_integral.setVisibility(View.GONE);
                                        get.setVisibility(View.GONE);
                                        rl_cannot_get.setVisibility(View.GONE);
                                        tv_by_get.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            }).start();
        }

        /**
         * Parses the details reply. If the status is not 200, nothing is shown.
         */
        private void Http_First(final String response) {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            final JSONObject msg = json.getJSONObject("msg");
                            // Both values are kept in fields because Http_GetPoint reads them
                            // later, when deciding whether to show the lucky-draw button.
                            is_winning = msg.getInt("is_winning");
                            luck_draw_status = msg.getInt("luck_draw_status");
                            final int isexchanged = msg.getInt("status");
                            final int type = msg.getInt("type");
                            final String steel_coin = msg.getString("steel_coin");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The logo path is appended to a fixed host. A
                                                // missing key throws inside this block, and the text
                                                // fields after it keep their old values.
                                                UILUtils.displayImage("http://shop.example/" + msg.getString("logo"), imgLogo);
                                                tv_integral.setText("+" + msg.getString("integral"));
                                                tv_gangbi.setText("+" + msg.getString("steel_coin"));
                                                phone = msg.getString("tel");
                                                tvPhone.setText(phone);
                                                tvCompanyName.setText(msg.getString("company_name") + "");
                                                tvCompanySite.setText(msg.getString("address") + "");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    // Example: gb_switch 2 hides the steel-coin rows even for a
                                    // reward of "5.00". With any other gb_switch value, the amount
                                    // decides.
                                    if (gb_switch == 2) {
                                        gangbi.setVisibility(View.GONE);
                                        rl_4.setVisibility(View.GONE);
                                    } else {
                                        // The amount is compared as text, so only exactly "0.00"
                                        // or "0" hides the rows; "0.0" would leave them shown.
                                        if (steel_coin.equals("0.00") || steel_coin.equals("0")) {
                                            gangbi.setVisibility(View.GONE);
                                            rl_4.setVisibility(View.GONE);
                                        }
                                    }
                                    // msg.status 1 hides the claim area, shows the already-claimed
                                    // label and opens PointIsExchangedDialogFragment, whose
                                    // listener this activity implements.
                                    if (isexchanged == 1) {
                                        rl_integral.setVisibility(View.GONE);
                                        rl_cannot_get.setVisibility(View.GONE);
                                        tv_by_get.setVisibility(View.VISIBLE);
                                        get.setVisibility(View.GONE);
                                        new PointIsExchangedDialogFragment().show(getSupportFragmentManager(), "PointIsExchanged");
                                    }
                                    /**
                                     * 如果是未知码
                                     */
                                    if (type == 5) {
                                        // This check runs after the exchanged check, so a code
                                        // matching both ends with the cannot-get panel visible and
                                        // the claimed label hidden.
                                        rl_integral.setVisibility(View.GONE);
                                        tv_by_get.setVisibility(View.GONE);
                                        rl_cannot_get.setVisibility(View.VISIBLE);
                                        get.setVisibility(View.GONE);

                                    }
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e, "JSONException");
                    }
                }
            }).start();
        }
    }

    /**
     * PointisExchangedTipListener callback; its only effect is closing the screen.
     */
    @Override
    public void onComplete() {
        finish();
    }

    /**
     * Checks if the app has permission to make phone calls
     * <p>
     * If the app does not have permission then the user will be prompted to grant it
     *
     * @param activity
     */
    public static void verifyCallPermissions(Activity activity) {
        // Check if we have call permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        // Only a missing grant triggers the request. 111 is the request code passed to
        // requestPermissions, and this class does not override onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_CALL_PHONE,
                    111
            );
        }
    }


    /**
     * Same close path as the system back key, so both exits use the same animation.
     */
    public void back(View view) {
        closeCurrActivity();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the custom exit animation is applied.
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        // Called right after finish so the left-in and right-out pair replaces the default
        // transition for this exit.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }


}
