/*
 * Runs checkout for one of three order sources chosen by the ORDER_TYPE extra: it loads an order
 * preview and the user's addresses at the same time, lets the user pick an address and a points
 * deduction, creates the order, then pays by balance, Alipay or WeChat and ends on the order
 * detail screen. Every network reply goes through MyStringCallBack, which routes it by request id
 * (1 preview, 2 addresses, 3 create, 4 Alipay, 5 WeChat, 6 balance). goods_amount and order_sn are
 * shared state that gate the submit button: nothing happens until the preview loads, and once an
 * order exists, submit reopens payment instead of creating another order.
 */
package com.lorletro.steel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.google.gson.reflect.TypeToken;
import com.lorletro.steel.entity.DeliveryAddress;
import com.lorletro.steel.entity.Order;
import com.lorletro.steel.fragment.PaySelectDialogFragment;
import com.lorletro.steel.model.CarShopRefreshEvent2;
import com.lorletro.steel.model.IntegralEve;
import com.lorletro.steel.model.MyfragmentRefreshEve;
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单：购物车结算(ORDER_FROM_CARD)、立即购买(ORDER_FROM_BUYNOW)、积分商城兑换(ORDER_FROM_SCORESHOP)
 */
public class FillOrderActivity extends BaseActivity implements PaySelectDialogFragment.Pay_Selct_Listener,
        PaySelectDialogFragment.Pay_Selct_Close_On_PressBack {

    /**
     * Replaced as a whole on each successful address reply and passed to the chooser screen;
     * showAddress picks the displayed address from it.
     */
    private ArrayList<DeliveryAddress> addressList = new ArrayList<>();
    private DeliveryAddress address;
    /**
     * Set from the preview reply; 2 switches amounts to points and hides the deduction row.
     */
    private int source_id = 1;//2 积分兑换
    /**
     * Stays null until a preview reply with status 200 arrives; both the deduction row and submit
     * do nothing while it is null.
     */
    private String goods_amount;
    /**
     * Stays empty with deduction "0" until the deduction screen returns RESULT_OK; deduction_money
     * must parse as a BigDecimal because showTotal and onActivityResult parse it.
     */
    private String integral = "";
    private String deduction_money = "0";
    /**
     * Set only by a successful create reply; from then on submit calls showPay, and toOrderDetail
     * passes it on.
     */
    private String order_sn;
    /**
     * Parsed with Double.valueOf in showPay, so it must be set before the payment dialog opens.
     */
    private String total_amount;
    private IWXAPI api;
    private TextView tv_noaddress, tv_name, tv_phone, tv_address, tv_integral, tv_goods_amount, tv_total;
    private View li_address, rl_integral;
    private LinearLayout li_goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_order);
        initUI();
        initData();
    }

    private void initUI() {
        tv_noaddress = (TextView) findViewById(R.id.tv_noaddress);
        li_address = findViewById(R.id.li_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        li_goods = (LinearLayout) findViewById(R.id.li_goods);
        rl_integral = findViewById(R.id.rl_integral);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_goods_amount = (TextView) findViewById(R.id.tv_goods_amount);
        tv_total = (TextView) findViewById(R.id.tv_total);

        // Uses request code 1; onActivityResult reloads the address list for any result code,
        // including cancel.
        findViewById(R.id.rl_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, DeliveryAddressActivity.class);
                intent.putExtra("from", "choose");
                intent.putExtra("addresslist", addressList);
                startActivityForResult(intent, 1);
                activityanime();
            }
        });
        // Uses request code 2; the chosen points and money come back in onActivityResult.
        rl_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods_amount != null) {
                    Intent intent = new Intent(FillOrderActivity.this, IntegralDeductionActivity.class);
                    intent.putExtra("amount", goods_amount);
                    startActivityForResult(intent, 2);
                    activityanime();
                }
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the preview has loaded, because the create request needs the
                // same goods parameters the preview used.
                if (goods_amount == null) {
                    return;
                }
                // An order already exists, so payment reopens for it rather than sending a second
                // create request.
                if (order_sn != null) {
                    showPay();
                } else if (address == null) {
                    ToastUtils.showShortToast("请选择收货地址");
                } else {
                    // Request id 3 routes the reply to createOrder; integral is empty unless a
                    // deduction was chosen.
                    orderParams("https://api.example/createOrder")
                            .addParams("address_id", address.getID() + "")
                            .addParams("integral", integral)
                            .id(3)
                            .build()
                            .execute(new MyStringCallBack());
                }
            }
        });
    }

    /**
     * 订单商品的参数：购物车编号、立即购买的商品规格数量或积分商品编号
     */
    private PostFormBuilder orderParams(String url) {
        // The preview and the create request both build from this, so they always describe the
        // same goods. ORDER_FROM_CARD sends cart ids, ORDER_FROM_SCORESHOP sends the points-goods
        // id, and any other or missing type falls to the buy-now branch with good_id, sx_id and
        // num.
        Intent intent = getIntent();
        String type = intent.getStringExtra("ORDER_TYPE");
        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this));
        if ("ORDER_FROM_CARD".equals(type)) {
            builder.addParams("car_ids", intent.getStringExtra("orderIds"));
        } else if ("ORDER_FROM_SCORESHOP".equals(type)) {
            builder.addParams("integral_good_id", intent.getStringExtra("good_id"));
        } else {
            builder.addParams("good_id", intent.getStringExtra("good_id"))
                    .addParams("sx_id", intent.getStringExtra("sx_id"))
                    .addParams("num", intent.getStringExtra("num"));
        }
        return builder;
    }

    private void initData() {
        // The dialog shown here is dismissed by the id 1 reply or by any request error.
        ProgressDialogUtils.Show();
        orderParams("https://api.example/fillOrder")
                .id(1)
                .build()
                .execute(new MyStringCallBack());
        // The address request goes out without waiting for the preview; the two replies can arrive
        // in either order.
        initAddress();
    }

    private void initAddress() {
        OkHttpUtils.post()
                .url("https://api.example/receiptAddress")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("access_token", PreferenceUtils.readToaken(this))
                .id(2)
                .build()
                .execute(new MyStringCallBack());
    }

    /**
     * Clears the current choice, then keeps the item with is_default equal to 1; if several match,
     * the last one in the list wins. With no match, the empty-address hint shows and address stays
     * null, so submit asks the user to choose an address.
     */
    private void showAddress() {
        address = null;
        for (DeliveryAddress item : addressList) {
            if (item.getIs_default() == 1) {
                address = item;
            }
        }
        if (address == null) {
            tv_noaddress.setVisibility(View.VISIBLE);
            li_address.setVisibility(View.GONE);
        } else {
            tv_noaddress.setVisibility(View.GONE);
            li_address.setVisibility(View.VISIBLE);
            tv_name.setText(address.getName());
            tv_phone.setText(address.getPhone());
            tv_address.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
        }
    }

    /**
     * A status other than 200 only shows the server message; goods_amount stays null, so submit
     * remains inert.
     */
    private void fillOrder(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.getInt("status") != 200) {
            ToastUtils.showShortToast(json.getString("msg"));
            return;
        }
        JSONObject msg = json.getJSONObject("msg");
        source_id = msg.getInt("source_id");
        goods_amount = msg.getString("goods_amount");
        List<Order.GoodList> goodlist = GsonUtils.parseJSONArray(msg.getJSONArray("list").toString(),
                new TypeToken<ArrayList<Order.GoodList>>() {
                }.getType());
        // Clearing first keeps a repeated preview reply from duplicating the goods rows.
        li_goods.removeAllViews();
        for (Order.GoodList good : goodlist) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_fill_order, li_goods, false);
            ImageView img = (ImageView) v.findViewById(R.id.order_img);
            ((TextView) v.findViewById(R.id.order_name)).setText(good.getGoods_name());
            ((TextView) v.findViewById(R.id.spec)).setText("规格:" + good.getGoods_attr());
            ((TextView) v.findViewById(R.id.count)).setText("x" + good.getGoods_number());
            // Each item's own source_id picks the price label: points for 2, currency otherwise.
            if (good.getSource_id() == 2) {
                ((TextView) v.findViewById(R.id.price)).setText(good.getGoods_price() + "积分");
            } else {
                ((TextView) v.findViewById(R.id.price)).setText("￥ " + good.getGoods_price());
            }
            // An empty thumbnail uses the bundled placeholder image instead of a server URL.
            if (TextUtils.isEmpty(good.getThumbnail())) {
                img.setImageResource(R.mipmap.product);
            } else {
                UILUtils.displayImage("http://img.example/" + good.getThumbnail(), img);
            }
            li_goods.addView(v);
        }
        // Points orders cannot take a points deduction, so the row is hidden.
        if (source_id == 2) {
            rl_integral.setVisibility(View.GONE);
            tv_goods_amount.setText(goods_amount + "积分");
        } else {
            tv_goods_amount.setText("￥" + goods_amount);
        }
        showTotal();
    }

    /**
     * Money orders subtract the deduction truncated to two decimals. For example, goods_amount
     * "100.00" and deduction_money "3.456" give 3.45 (RoundingMode.DOWN) and a displayed total of
     * 96.55. Points orders show goods_amount unchanged.
     */
    private void showTotal() {
        if (source_id == 2) {
            tv_total.setText("合计：" + goods_amount + "积分");
        } else {
            BigDecimal money = new BigDecimal(deduction_money).setScale(2, RoundingMode.DOWN);
            tv_total.setText("实付款：￥" + new BigDecimal(goods_amount).subtract(money));
        }
    }

    /**
     * On status 200 it stores the order number and total, then posts refresh events for the cart,
     * the personal page and the order list. A pending-payment status opens payment; any other
     * status is treated as already paid in points and goes straight to the order detail.
     */
    private void createOrder(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.getInt("status") != 200) {
            ToastUtils.showShortToast(json.getString("msg"));
            return;
        }
        JSONObject msg = json.getJSONObject("msg");
        order_sn = msg.getString("order_sn");
        total_amount = msg.getString("total_amount");
        EventBus.getDefault().post(new CarShopRefreshEvent2(true));
        EventBus.getDefault().post(new MyfragmentRefreshEve(true));
        EventBus.getDefault().post(new OrderEvent(true));
        if (msg.getString("order_status").equals("待付款")) {
            showPay();
        } else {
            // 积分商品下单时已用积分支付
            EventBus.getDefault().post(new IntegralEve(msg.getString("integral")));
            ToastUtils.showShortToast("兑换成功");
            toOrderDetail();
        }
    }

    private void showPay() {
        // Stores the total in a static field shared across the app before the dialog opens.
        ConstantsHelper.Params.finalPrice = Double.valueOf(total_amount);
        PaySelectDialogFragment paySelectDialogFragment = new PaySelectDialogFragment();
        // Closing the dialog without paying still leaves for the order detail, since the order
        // already exists.
        paySelectDialogFragment.setOnCloseListener(new PaySelectDialogFragment.Pay_Selct_Close() {
            @Override
            public void Before() {
                toOrderDetail();
            }
        });
        // The order number is used as the fragment tag.
        paySelectDialogFragment.show(getSupportFragmentManager(), order_sn);
    }

    @Override
    public void DealPressBack() {
        toOrderDetail();
    }

    /**
     * Finishing here means back from the detail screen does not return to this screen with its
     * stale order.
     */
    private void toOrderDetail() {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_sn", order_sn);
        startActivity(intent);
        finish();
    }

    @Override
    public void Pay_SelctComplete(String pay_type, String orderCodeStr) {
        String pay_id = "1";
        int id = 6;
        switch (pay_type) {
            case "WEIXIN_PAY":
                pay_id = "3";
                id = 5;
                // Saves the order number in SharedPreferences file "order_sn" under "order_sn_key"
                // before the WeChat request goes out.
                SPUtils spUtils = new SPUtils("order_sn");
                spUtils.putString("order_sn_key", orderCodeStr);
                break;
            case "ALI_PAY":
                pay_id = "2";
                id = 4;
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
     * A status of 200 shows success, refreshes the personal page and order list, and leaves for
     * the detail; otherwise only the server message is shown.
     */
    private void YUE_PAY(String response) throws JSONException {
        JSONObject o = new JSONObject(response);
        if (o.getInt("status") == 200) {
            ToastUtils.showShortToast("支付成功");
            EventBus.getDefault().post(new MyfragmentRefreshEve(true));
            EventBus.getDefault().post(new OrderEvent(true));
            toOrderDetail();
        } else {
            ToastUtils.showShortToast(o.getString("msg"));
        }
    }

    /**
     * A reply with no retcode is treated as prepay parameters and copied into a PayReq; a reply
     * with a retcode shows its retmsg.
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
                // Records this screen under "pay_from" before sendReq hands control to WeChat.
                SPUtils spUtils = new SPUtils("pay_from");
                spUtils.putString("key", "FillOrderActivity");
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
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views. It handles only what == 1 from Response_Recharge. Only result status "9000" shows the
     * completion toast, but both outcomes refresh the order list and go to the detail.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    ToastUtils.showLongToastSafe("支付完成");
                } else {
                    ToastUtils.showLongToastSafe("支付失败");
                }
                EventBus.getDefault().post(new OrderEvent(true));
                toOrderDetail();
            }
        }
    };

    private void Response_Recharge(final String response) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands the result
        // back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(FillOrderActivity.this);
                Map<String, String> result = alipay.payV2(response, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads addresses for any result code, because the chooser may have added or edited
        // addresses even when cancelled.
        if (requestCode == 1) {
            initAddress();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            integral = data.getStringExtra("integral");
            deduction_money = data.getStringExtra("deduction_money");
            // For example, integral "200" and deduction_money "2" display a deduction of 200
            // points and 2.00 yuan.
            tv_integral.setText("抵扣" + integral + "积分 -￥" + new BigDecimal(deduction_money).setScale(2, RoundingMode.DOWN));
            showTotal();
        }
    }

    /**
     * Handles replies for all six request ids. An error cancels the progress dialog whatever the
     * id and shows a generic failure. A JSONException is only printed, so a malformed reply leaves
     * the screen unchanged.
     */
    class MyStringCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            ProgressDialogUtils.Cancel();
            ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtils.e(response);
            try {
                switch (id) {
                    case 1:
                        ProgressDialogUtils.Cancel();
                        fillOrder(response);
                        break;
                    case 2:
                        JSONObject jb = new JSONObject(response);
                        // A non-200 address reply is ignored and the previous list stays.
                        if (jb.getInt("status") == 200) {
                            addressList = GsonUtils.parseJSONArray(jb.getJSONArray("msg").toString(),
                                    new TypeToken<ArrayList<DeliveryAddress>>() {
                                    }.getType());
                            showAddress();
                        }
                        break;
                    case 3:
                        createOrder(response);
                        break;
                    case 4:
                        Response_Recharge(response);
                        break;
                    case 5:
                        Response_WEIXIN_PAY(response);
                        break;
                    case 6:
                        YUE_PAY(response);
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
     * Plays the reverse slide, matching the forward slide that activityanime plays.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }

    public void activityanime() {
        overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
    }
}
