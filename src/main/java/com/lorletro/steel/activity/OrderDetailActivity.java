/*
 * Loads one order by its order number, shows its status, address, goods and amounts, and offers
 * the action that fits its status: cancel, pay, confirm receipt or delete. Every request is sent
 * with a numeric id, and the shared MyStringCallBack switches on that id. Id 1 renders the detail,
 * ids 2, 3, 4 and 7 handle order actions, 5 starts Alipay and 6 starts WeChat Pay. The order field
 * is filled only by showOrder, and the right-button handler reads it. After a successful action or
 * payment the activity posts refresh events over EventBus and reloads the detail.
 */
package com.lorletro.steel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.commomlibrary.utils.TimeInterval;
import com.lorletro.steel.entity.Order;
import com.lorletro.steel.fragment.PaySelectDialogFragment;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.model.OrderDetailEvent;
import com.lorletro.steel.model.OrderEvent;
import com.lorletro.steel.model.PayResult;
import com.lorletro.steel.utils.ConstantsHelper;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.lorletro.steel.utils.UILUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：状态、收货地址、商品和金额，以及取消、付款、确认收货、删除订单
 */
public class OrderDetailActivity extends BaseActivity implements PaySelectDialogFragment.Pay_Selct_Listener {

    /**
     * Read from the "order_sn" extra. It is sent with every request and used as the tag of the pay
     * dialog.
     */
    private String order_sn;
    /**
     * The last order parsed by showOrder. It stays null until the first detail response with
     * status 200.
     */
    private Order order;
    /**
     * Created anew each time a WeChat prepay response is handled.
     */
    private IWXAPI api;
    private TextView tv_status, tv_name, tv_phone, tv_address, tv_goods_amount, tv_deduction, tv_total,
            tv_order_sn, tv_add_time, tv_pay_time;
    private View rl_deduction;
    private LinearLayout li_goods;
    private ImageView img_left, img_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        EventBus.getDefault().register(this);
        // Must be read before initData, which sends it as a request parameter.
        order_sn = getIntent().getStringExtra("order_sn");
        initUI();
        initData();
    }

    private void initUI() {
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        li_goods = (LinearLayout) findViewById(R.id.li_goods);
        tv_goods_amount = (TextView) findViewById(R.id.tv_goods_amount);
        rl_deduction = findViewById(R.id.rl_deduction);
        tv_deduction = (TextView) findViewById(R.id.tv_deduction);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
        tv_add_time = (TextView) findViewById(R.id.tv_add_time);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_right = (ImageView) findViewById(R.id.img_right);

        // 取消订单
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button is made visible only for an unpaid order that is not older than
                // two days. Id 2 routes the reply to the shared action branch.
                orderAction("https://api.example/cancelOrder", 2);
            }
        });
        // 付款、确认收货或删除订单
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-derives the button's meaning with the same tests showOrder used to pick its
                // image, so the two must stay in step. An unpaid order within two days pays, an
                // order awaiting receipt confirms, and anything else (expired unpaid, success,
                // closed) deletes.
                String status = order.getOrder_status();
                if (status.equals("待付款") && !TimeInterval.is2DaysAgo(order.getAdd_time())) {
                    // Stores the total in the static ConstantsHelper.Params.finalPrice before the
                    // dialog opens, e.g. "128.50" becomes 128.5. Double.valueOf throws
                    // NumberFormatException on a non-numeric total. The chosen pay type comes back
                    // through this activity's Pay_SelctComplete.
                    ConstantsHelper.Params.finalPrice = Double.valueOf(order.getTotal_amount());
                    new PaySelectDialogFragment().show(getSupportFragmentManager(), order_sn);
                } else if (status.equals("待收货")) {
                    orderAction("https://api.example/confirmOrder", 3);
                } else {
                    orderAction("https://api.example/delOrder", 4);
                }
            }
        });
    }

    private void initData() {
        // The progress dialog is dismissed in onError or in the id 1 branch of onResponse.
        ProgressDialogUtils.Show();
        OkHttpUtils.post()
                .url("https://api.example/orderDetail")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("order_sn", order_sn)
                .id(1)
                .build()
                .execute(new MyStringCallBack());
    }

    /**
     * Sends the same credentials and order number as initData to the given endpoint. The id
     * decides how MyStringCallBack treats the reply.
     */
    private void orderAction(String url, int id) {
        OkHttpUtils.post()
                .url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("order_sn", order_sn)
                .id(id)
                .build()
                .execute(new MyStringCallBack());
    }

    /**
     * On a non-200 status it toasts msg and leaves the previous UI and order as they were. The msg
     * object is mapped to Order through Gson, while address, source_id, amounts, deduction and
     * pay_time are read straight from the JSON. A missing key throws JSONException, which the
     * caller catches.
     */
    private void showOrder(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.getInt("status") != 200) {
            ToastUtils.showShortToast(json.getString("msg"));
            return;
        }
        JSONObject msg = json.getJSONObject("msg");
        order = GsonUtils.parseJSON(msg.toString(), Order.class);
        // A source_id of 2 marks a points order, so the totals further down are labelled in points
        // instead of yuan.
        boolean isScore = msg.getInt("source_id") == 2;
        String status = order.getOrder_status();

        tv_status.setText(status);
        // Both buttons are hidden first, so a reload after a status change leaves no stale button;
        // after confirming receipt, for example, the left button stays hidden.
        img_left.setVisibility(View.GONE);
        img_right.setVisibility(View.GONE);
        if (status.equals("待付款")) {
            // An unpaid order whose add_time is more than two days ago is shown as invalid, and
            // only delete is offered. The click handler applies the same test.
            if (TimeInterval.is2DaysAgo(order.getAdd_time())) {
                tv_status.setText("订单已失效");
                img_right.setVisibility(View.VISIBLE);
                img_right.setImageResource(R.mipmap.shanchudingdan);
            } else {
                img_left.setVisibility(View.VISIBLE);
                img_right.setVisibility(View.VISIBLE);
                img_left.setImageResource(R.mipmap.quxiaodingdan);
                img_right.setImageResource(R.mipmap.fukuan);
            }
        } else if (status.equals("待收货")) {
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(R.mipmap.querenshouhuo);
        } else if (status.equals("交易成功") || status.equals("交易关闭")) {
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(R.mipmap.shanchudingdan);
        }

        JSONObject address = msg.getJSONObject("address");
        tv_name.setText(address.getString("name"));
        tv_phone.setText(address.getString("phone"));
        tv_address.setText(address.getString("province") + address.getString("city") + address.getString("area")
                + address.getString("address"));

        // Cleared before inflating so that each reload does not duplicate the goods rows.
        li_goods.removeAllViews();
        for (Order.GoodList good : order.getList()) {
            // Inflating against li_goods with attachToRoot false applies its layout params. The
            // row is attached explicitly by addView below.
            View v = LayoutInflater.from(this).inflate(R.layout.item_fill_order, li_goods, false);
            ImageView img = (ImageView) v.findViewById(R.id.order_img);
            ((TextView) v.findViewById(R.id.order_name)).setText(good.getGoods_name());
            ((TextView) v.findViewById(R.id.spec)).setText("规格:" + good.getGoods_attr());
            ((TextView) v.findViewById(R.id.count)).setText("x" + good.getGoods_number());
            // The price follows each item's own source_id: a price "50" shows as "50积分" for 2 and
            // as "￥ 50" otherwise.
            if (good.getSource_id() == 2) {
                ((TextView) v.findViewById(R.id.price)).setText(good.getGoods_price() + "积分");
            } else {
                ((TextView) v.findViewById(R.id.price)).setText("￥ " + good.getGoods_price());
            }
            // A null or empty thumbnail falls back to a bundled image. Otherwise the relative path
            // is appended to the image host.
            if (TextUtils.isEmpty(good.getThumbnail())) {
                img.setImageResource(R.mipmap.product);
            } else {
                UILUtils.displayImage("http://img.example/" + good.getThumbnail(), img);
            }
            li_goods.addView(v);
        }

        if (isScore) {
            tv_goods_amount.setText(msg.getString("goods_amount") + "积分");
            tv_total.setText(order.getTotal_amount() + "积分");
        } else {
            tv_goods_amount.setText("￥" + msg.getString("goods_amount"));
            tv_total.setText("￥" + order.getTotal_amount());
        }
        // The deduction row shows only when deduction_integral is positive; deduction_money "5.00"
        // with 500 points reads "-￥5.00（500积分）".
        if (msg.getInt("deduction_integral") > 0) {
            rl_deduction.setVisibility(View.VISIBLE);
            tv_deduction.setText("-￥" + msg.getString("deduction_money") + "（" + msg.getInt("deduction_integral") + "积分）");
        } else {
            rl_deduction.setVisibility(View.GONE);
        }
        tv_order_sn.setText("订单编号：" + order.getOrder_sn());
        tv_add_time.setText("下单时间：" + order.getAdd_time());
        tv_pay_time.setText("付款时间：" + msg.getString("pay_time"));
    }

    /**
     * Reloads the detail when an OrderDetailEvent with update set is posted elsewhere in the app.
     */
    @Subscribe
    public void onEventMainThread(OrderDetailEvent ev) {
        if (ev.isUpdate()) {
            initData();
        }
    }

    /**
     * Maps the chosen pay type to the server's pay_id and a callback id. WEIXIN_PAY gives 3 and 6,
     * ALI_PAY gives 2 and 5, and any other value keeps 1 and 7, which is handled like the order
     * actions. For WeChat, the order number is saved under "order_sn_key" in the "order_sn"
     * preferences before the request.
     */
    @Override
    public void Pay_SelctComplete(String pay_type, String orderCodeStr) {
        String pay_id = "1";
        int id = 7;
        switch (pay_type) {
            case "WEIXIN_PAY":
                pay_id = "3";
                id = 6;
                SPUtils spUtils = new SPUtils("order_sn");
                spUtils.putString("order_sn_key", orderCodeStr);
                break;
            case "ALI_PAY":
                pay_id = "2";
                id = 5;
                break;
        }
        OkHttpUtils.post().url("https://api.example/pay")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .addParams("pay_id", pay_id)
                .addParams("order_sn", orderCodeStr)
                .id(id)
                .build()
                .execute(new MyStringCallBack());
    }

    /**
     * A response without retcode is treated as a prepay payload, and its fields are copied into
     * PayReq. A response with retcode shows retmsg. A parse failure or missing field lands in the
     * catch, which logs and toasts the message.
     */
    private void Response_WEIXIN_PAY(String response) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                ToastUtils.showShortToast("正常调起支付");
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Records this activity as the payment origin in the "pay_from" preferences before
                // sendReq hands over to WeChat.
                SPUtils spUtils = new SPUtils("pay_from");
                spUtils.putString("key", "OrderDetailActivity");
                api.sendReq(req);
            } else {
                ToastUtils.showShortToast("返回错误" + json.getString("retmsg"));
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            ToastUtils.showShortToast("异常：" + e.getMessage());
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. It can toast
     * and reload the UI after the Alipay worker thread finishes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // Only resultStatus "9000" is reported as completed, and every other value shows
                // failure. Both paths post OrderEvent and reload, so the screen shows the status
                // the server reports.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    ToastUtils.showLongToastSafe("支付完成");
                } else {
                    ToastUtils.showLongToastSafe("支付失败");
                }
                EventBus.getDefault().post(new OrderEvent(true));
                initData();
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map goes
     * back to mHandler with what set to 1. The whole response body is used as the order string.
     */
    private void Response_Recharge(final String response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(response, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Every request in this activity uses this callback. The id set when the request is built
     * selects the branch.
     */
    class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            // Cancels the progress dialog on any failure, although only initData shows it.
            ProgressDialogUtils.Cancel();
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            try {
                // The ids are 1 detail, 2 cancel, 3 confirm, 4 delete, 5 Alipay, 6 WeChat and 7
                // any other pay type.
                switch (id) {
                    case 1:
                        ProgressDialogUtils.Cancel();
                        showOrder(response);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        // 取消、确认收货、删除、余额支付
                        JSONObject json = new JSONObject(response);
                        // The server message is toasted before the status check, so both success
                        // and error texts are shown.
                        ToastUtils.showShortToast(json.getString("msg"));
                        // On success two refresh events are posted. Delete closes the screen
                        // because the order is gone, while the other actions reload the detail.
                        if (json.getInt("status") == 200) {
                            EventBus.getDefault().post(new MyfragmentRefreshEve(true));
                            EventBus.getDefault().post(new OrderEvent(true));
                            if (id == 4) {
                                closeCurrActivity();
                            } else {
                                initData();
                            }
                        }
                        break;
                    case 5:
                        Response_Recharge(response);
                        break;
                    case 6:
                        Response_WEIXIN_PAY(response);
                        break;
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

    /**
     * Finishes with a slide-out animation. It is used by the back view, system back and a
     * successful delete.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
