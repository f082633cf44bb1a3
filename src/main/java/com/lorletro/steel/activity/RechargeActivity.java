/*
 * Runs the top-up screen: on creation it loads the bonus offers ("满X送Y") from the server and shows
 * them, and the user picks Alipay or WeChat Pay and types an amount. Tapping recharge sends a
 * create-order request tagged with callback id 2. MyStringCallback then requests payment data for
 * the returned order number, tagged id 1, and passes that response to the SDK chosen in the shared
 * select field. The Alipay result comes back through mHandler on the main thread. The WeChat
 * branch only launches the payment request and records in preferences which page started it.
 */
package com.lorletro.steel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletro.steel.entity.YouHui;
import com.lorletro.steel.model.OrderCode;
import com.lorletro.steel.model.PayResult;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity must be started with the activity_recharge layout, which has to contain every view
 * id looked up in initUI and by the ButterKnife binder, or those lookups fail.
 */
public class RechargeActivity extends BaseActivity {
    @Bind(R.id.amountEdit)
    EditText amountEdit;

    private RelativeLayout rl_zhifubao, rl_weixin, rl_tip, rl_youhui2;
    private TextView tv_much_youhui, tv_youhui1, tv_youhui2;
    private ImageView zhifubao_select, weixin_select;
    /**
     * Holds this activity as a Context so the anonymous callbacks and the inner MyStringCallback
     * can build intents, toasts and the WeChat API without a qualified this.
     */
    private Context tag;
    /**
     * Written only by the two payment-row click listeners and read both in recharge and later in
     * MyStringCallback, so changing the choice while a request is in flight changes which SDK
     * receives the response.
     */
    private int select = -1; //null=-1  支付方式 1=支付宝 2=微信支付
    /**
     * Must stay in step with rl_youhui2's visibility. It starts false, so the first tap on
     * tv_much_youhui shows the extra offers.
     */
    private boolean moreOffersShown = false;//false==隐藏优惠
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    /**
     * Replaced as a whole by the parsed server list in initToOkhttp. Index 0 feeds tv_youhui1 and
     * every later entry feeds tv_youhui2.
     */
    private List<YouHui> lists = new ArrayList<>();

    /**
     * Created in a field initializer while the activity is built on the main thread, so messages
     * sent from the Alipay worker thread are handled on the UI thread, where views and activities
     * may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The cast holds because only Response_Recharge sends SDK_PAY_FLAG, and it
                    // puts the Map returned by payV2 in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtils.showLongToastSafe("支付完成");
                        // The success screen opens only for status "9000"; any other status,
                        // including a user cancel, falls to the else branch, which just closes
                        // this screen.
                        startActivity(new Intent(tag, RechargeSuccessfulActivity.class));
                        // Must come right after startActivity so that the slide-in transition
                        // replaces the default one for this launch.
                        startAnime();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showLongToastSafe("支付失败");
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Has to run after setContentView, because the generated binder looks amountEdit up in the
        // inflated layout and throws if it is missing.
        ButterKnife.bind(this);

        tag = this;
        initUI();
    }


    /**
     * Every view is looked up before the listeners are attached and before initToOkhttp, because
     * the listeners and the asynchronous offer callback write to these fields.
     */
    private void initUI() {
        rl_zhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        rl_youhui2 = (RelativeLayout) findViewById(R.id.rl_youhui2);
        tv_much_youhui = (TextView) findViewById(R.id.tv_much_youhui);
        tv_youhui1 = (TextView) findViewById(R.id.tv_youhui1);
        tv_youhui2 = (TextView) findViewById(R.id.tv_youhui2);
        zhifubao_select = (ImageView) findViewById(R.id.zhifubao_select);
        weixin_select = (ImageView) findViewById(R.id.weixin_select);

        // The two rows work as a radio pair: each tap sets select and swaps the two check icons,
        // so exactly one icon shows as selected after the first choice.
        rl_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 1;
                zhifubao_select.setImageResource(R.mipmap.selected);
                weixin_select.setImageResource(R.mipmap.unselected);
            }
        });
        rl_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 2;
                zhifubao_select.setImageResource(R.mipmap.unselected);
                weixin_select.setImageResource(R.mipmap.selected);
            }
        });
        // Toggles the extra-offers block; the flag, not the view's current visibility, decides
        // which way it flips.
        tv_much_youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreOffersShown == false) {
                    rl_youhui2.setVisibility(View.VISIBLE);
                    moreOffersShown = true;
                } else {
                    rl_youhui2.setVisibility(View.GONE);
                    moreOffersShown = false;
                }
            }
        });

        initToOkhttp(); //获取优惠金额


    }


    /**
     * Sends no request when there is no connection and shows a toast instead. Otherwise the
     * response is parsed on the callback and fills the offer texts; a non-200 status shows the
     * server's msg, and malformed JSON is only printed.
     */
    private void initToOkhttp() {
        if (NetworkUtils.isConnected()) {
            OkHttpUtils
                    .post()
                    .url("https://api.example/rechargeConfig")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showShortToast("网络请求错误");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.e(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                if (status == 200) {
                                    // On success msg is an array of offers; it is converted back
                                    // to a string so GsonUtils can map each element to a YouHui.
                                    JSONArray array = object.getJSONArray("msg");
                                    lists.clear();
                                    lists = GsonUtils.jsonToList(array.toString(), YouHui.class);
                                    if (lists.size() > 0) {
                                        // Example: offers (100,10), (200,30), (500,100) give
                                        // tv_youhui1 "满100送10".
                                        tv_youhui1.setText("满" + lists.get(0).getFulfil_amount() + "送" + lists.get(0).getPresent_amount());
                                    }
                                    if (lists.size() > 1) {
                                        String moreOffers = "";
                                        // Starts at 1 because offer 0 is already shown in
                                        // tv_youhui1; for the example above this builds
                                        // "满200送30\n满500送100\n".
                                        for (int i = 1; i < lists.size(); i++) {
                                            moreOffers += "满" + lists.get(i).getFulfil_amount() + "送" + lists.get(i).getPresent_amount() + "\n";
                                        }
                                        // Drops the trailing "\n" added after the last line. The
                                        // check lists.size() > 1 makes sure moreOffers is not empty, so the
                                        // substring cannot go below zero.
                                        tv_youhui2.setText(moreOffers.substring(0, moreOffers.length() - 1));
                                    }
                                } else {
                                    ToastUtils.showShortToast(object.get("msg").toString());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtils.showShortToast("网络错误");
        }
    }


    /**
     * Public with a single View parameter, the signature an android:onClick handler in a layout
     * needs. Both checks return early with a toast. The amount is sent as the trimmed text with no
     * numeric parsing.
     */
    public void recharge(View view) {        //做充值 1、先创建充值订单     2、根据订单号进行充值
        if (select == -1) {
            ToastUtils.showShortToast("请选择一种支付方式");
            return;
        }
        String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtils.showShortToast("请输入金额");
            return;
        } else {
            // Id 2 tells the shared MyStringCallback that this response holds a new order number,
            // not payment data.
            OkHttpUtils
                    .post()
                    .url("https://api.example/creatRechargeOrder")
                    .addParams("access_key", "YOUR_ACCESS_KEY")
                    .addParams("access_token", PreferenceUtils.readToaken(tag))
                    .addParams("pay_id", select + "")
                    .addParams("amount", amount)
                    .id(2)
                    .build()
                    .execute(new MyStringCallback());
        }
    }

    private void Response_Recharge(String response) {
    }


    /**
     * Same exit path as the system back key, so both play the reverse slide.
     */
    public void back(View view) {
        closeCurrActivity();
    }

    /**
     * Does not call super, so back presses always go through closeCurrActivity and its custom
     * transition.
     */
    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        // Called right after finish so the left-in/right-out animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    public void startAnime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }


    /**
     * One callback class serves both steps of the recharge flow; the request id given to
     * OkHttpUtils (2 for order creation, 1 for payment data) selects what onBefore, onAfter and
     * onResponse do.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            // The progress dialog is shown only around the payment-data request (id 1); the
            // order-creation request runs without it. Both dialog calls are posted to the UI
            // thread.
            if (id == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Show();
                    }
                });
            }
        }

        @Override
        public void onAfter(int id) {
            if (id == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.Cancel();
                    }
                });
            }
        }

        /**
         * Any network failure in either step only prints and toasts; no retry is made and the
         * chosen method stays set, so the user can tap recharge again.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(final String response, int id) {
            LogUtils.e(response);
            // Id 2 always arrives first and triggers the id 1 request, so case 1 runs only for an
            // order that the server accepted.
            switch (id) {
                case 1://根据订单号返回的支付信息调起支付
                    //1、充值为支付宝 2、充值为微信
                    if (select == 1) {
                        Response_Recharge(response);
                    } else if (select == 2) {
                        Response_WEIXIN_PAY(response);
                    }
                    break;
                case 2://下单成功获取得到订单号，之后重新执行创建支付订单
                    // A status of 200 means msg carries the new order number; any other status
                    // shows the order_is_err string and stops the flow.
                    OrderCode bean = GsonUtils.parseJSON(response, OrderCode.class);
                    if (bean.getStatus() == 200) {
                        // Reuses this callback class with id 1, so its response comes back to case
                        // 1 of a fresh MyStringCallback.
                        OkHttpUtils
                                .post()
                                .url("https://api.example/recharge")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(tag))
                                .addParams("order_sn", bean.getMsg()) //先完成商品订单，返回的订单号
                                .id(1)
                                .build()
                                .execute(new MyStringCallback());
                        // Persists the order number in the "order_sn" preferences file under
                        // "order_sn_key", which lets code outside this activity read the latest
                        // recharge order.
                        SPUtils order_sn = new SPUtils("order_sn");
                        order_sn.putString("order_sn_key", bean.getMsg());
                    } else {
                        ToastUtils.showLongToast(getResources().getString(R.string.order_is_err));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Expects a JSON object with appid, partnerid, prepayid, noncestr, timestamp, package and
         * sign. A missing field makes getString throw, and the catch below shows the exception
         * message.
         */
        private void Response_WEIXIN_PAY(String json) {
            api = WXAPIFactory.createWXAPI(tag, "YOUR_WX_APP_ID"); // 将该app注册到微信
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A "retcode" key marks an error reply, whose "retmsg" is logged and toasted
                // instead of starting payment.
                if (null != jsonObject && !jsonObject.has("retcode")) {
                    PayReq req = new PayReq();
                    req.appId = jsonObject.getString("appid");
                    req.partnerId = jsonObject.getString("partnerid");
                    req.prepayId = jsonObject.getString("prepayid");
                    req.nonceStr = jsonObject.getString("noncestr");
                    req.timeStamp = jsonObject.getString("timestamp");
                    req.packageValue = jsonObject.getString("package");
                    req.sign = jsonObject.getString("sign");
                    // extData is a fixed placeholder string that WeChat returns unchanged with the
                    // payment response.
                    req.extData = "app data"; // optional
                    Toast.makeText(tag, "正常调起支付", Toast.LENGTH_SHORT).show();
                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                    api.registerApp("YOUR_WX_APP_ID");
                    api.sendReq(req);
                    //用于判断是从哪个支付页面跳转到支付结果页面的
                    SPUtils payFrom = new SPUtils("pay_from");
                    // Records that this payment started from RechargeActivity, under "key" in the
                    // "pay_from" preferences file, so the page that receives the WeChat result can
                    // tell where the payment came from.
                    payFrom.putString("key", "RechargeActivity");//传入从哪个页面跳转到支付页面

                } else {
                    Log.d("PAY_GET", "返回错误" + jsonObject.getString("retmsg"));
                    Toast.makeText(tag, "返回错误" + jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(tag, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Receives the payment order string from the server unchanged and hands it to the Alipay
         * SDK.
         */
        private void Response_Recharge(final String response) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the Alipay payment UI returns, and its second argument,
                    // true, lets the SDK show its loading view. Because it blocks, it runs on this
                    // worker thread, and its result map is passed back through mHandler.
                    PayTask alipay = new PayTask(RechargeActivity.this);
                    Map<String, String> result = alipay.payV2(response, true);
                    Log.i("msp", result.toString());
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        /**
         * Only logs progress; it is not used for the small form posts sent here.
         */
        @Override
        public void inProgress(float progress, long total, int id) {
            Logger.d("inProgress:" + progress);
        }
    }


}
