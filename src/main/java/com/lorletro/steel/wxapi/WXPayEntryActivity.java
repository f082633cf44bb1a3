/*
 * Handles WeChat pay results and, for a success or error code, asks the shop server for the
 * order's real trade state before choosing a toast and the next screen. It reads two
 * SharedPreferences values written elsewhere: the order number under "order_sn"/"order_sn_key" and
 * the source screen name under "pay_from"/"key". Control runs from handleIntent to onResp, then
 * Check_Wx_Pay, then the async MyStringCallback, and on "SUCCESS" to JumpNext. The errcode field
 * carries the pay result from onResp into Check_Wx_Pay.
 */
package com.lorletro.steel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.activity.RechargeActivity;
import com.lorletro.steel.activity.RechargeSuccessfulActivity;
import com.lorletro.steel.model.CarShopRefreshEvent2;
import com.lorletro.steel.model.CheckWxPay;
import com.lorletro.steel.model.OrderDetailEvent;
import com.lorletro.steel.model.OrderEvent;
import com.lorletro.steel.utils.ActivityCollector;
import com.lorletro.steel.utils.GsonUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object must exist before handleIntent, and onNewIntent reuses this same
        // instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new pay result rather than
        // the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Last pay errCode seen by onResp; it stays 0 until a pay response arrives and is read again
     * by Check_Wx_Pay.
     */
    private int errcode;

    @Override
    public void onResp(BaseResp resp) {

        SPUtils spUtils = new SPUtils("order_sn");
        spUtils.getString("order_sn_key");
        SPUtils spUtils1 = new SPUtils("pay_from");
        // Name of the screen that started the payment, used to decide where to go on cancel.
        String from = spUtils1.getString("key");
        // Responses of any other type skip the switch and go straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            errcode = resp.errCode;
            switch (resp.errCode) {
                // Both an error (-1) and a success (0) are confirmed with the server when online,
                // so the trade state, not the client code, drives navigation.
                case -1:
                    if (NetworkUtils.isConnected()) {//网络正常
                        Check_Wx_Pay();
                    } else {
                        ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                        if (errcode == -1) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pay_err));
                        }
                    }
                    break;
                case 0:
                    if (NetworkUtils.isConnected()) {//网络正常
                        Check_Wx_Pay();
                    } else {
                        ToastUtils.showLongToast(getResources().getString(R.string.http_failed));
                        if (errcode == -1) {
                            ToastUtils.showLongToast(getResources().getString(R.string.pay_err));
                        }
                    }
                    break;
                // User cancelled: a recharge flow closes the recharge screen, while any other
                // source opens the order list and asks the cart to refresh.
                case -2:
                    ToastUtils.showLongToast(getResources().getString(R.string.pay_cancel));
                    if (TextUtils.equals(from, "RechargeActivity")) {
                        ActivityCollector.finishActivity(RechargeActivity.class);
                    } else {
                        Intent intent = new Intent(this, OrdersActivity.class);
                        startActivity(intent);
                        EventBus.getDefault().post(new CarShopRefreshEvent2(true));
                    }

                    break;
                default:
                    break;
            }
        }
        // Runs for every response; the server check started above is asynchronous and reports back
        // after this call returns.
        finish();
    }

    /**
     * Check_Wx_Pay is only reached from cases -1 and 0, so an empty order number always shows a
     * message and returns before any request is sent.
     */
    private void Check_Wx_Pay() {
        SPUtils spUtils = new SPUtils("order_sn");
        String order_sn = spUtils.getString("order_sn_key");
        if (TextUtils.isEmpty(order_sn)) {
            ToastUtils.showLongToast("订单号丢失");
            if (errcode == 0) {
                ToastUtils.showLongToast(getResources().getString(R.string.pay_done));
                return;
            } else if (errcode == -1) {
                ToastUtils.showLongToast(getResources().getString(R.string.pay_err));
                return;
            }
        }
        // Request id 1 is the value onResponse switches on to recognise this query.
        OkHttpUtils
                .post()
                .url("https://api.shop.example/wx_query")
                .addParams("access_key", "YOUR_ACCESS_KEY")
                .addParams("order_sn", order_sn)
                .id(1)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Reports the progress of the order-status query and turns its JSON reply into toasts, events
     * and navigation.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            // Wraps the toast in runOnUiThread so it shows on the main thread whichever thread
            // calls onBefore.
            WXPayEntryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast("正在检查订单状态！");
                }
            });
        }

        @Override
        public void onAfter(int id) {
            WXPayEntryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            // A failed request only shows the exception message; no navigation or refresh follows.
            ToastUtils.showShortToast("onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.json(response);

            // Only id 1 is handled; a reply with any other id is logged and ignored.
            switch (id) {
                case 1: {

                    // A null parse result leaves str null, so none of the branches below match.
                    CheckWxPay checkWxPay = GsonUtils.parseJSON(response, CheckWxPay.class);
                    String str = checkWxPay == null ? null : checkWxPay.getTrade_state();
                    // Any trade state other than these three, or none, gives no message and no navigation.
                    if ("ORDERNOTEXIST".equals(str)) {
                        ToastUtils.showShortToast("该订单不存在");
                        EventBus.getDefault().post(new CarShopRefreshEvent2(true));//订单支付后刷新购物车数据
                    } else if ("NOTPAY".equals(str)) {
                        ToastUtils.showShortToast("订单状态为未支付，请稍候查询");
                        EventBus.getDefault().post(new CarShopRefreshEvent2(true));//订单支付后刷新购物车数据
                    } else if ("SUCCESS".equals(str)) {
                        // 支付成功，跳转到后续界面
                        ToastUtils.showShortToast("支付成功！");
                        JumpNext();
                    }
                }
                break;
            }
        }
    }

    /**
     * Chooses the follow-up screen from the stored source name once the server reports "SUCCESS".
     * From FillOrderActivity it closes that screen, opens order detail with the order number and
     * refreshes the cart; from either order-list fragment it refreshes the list and opens order
     * detail; from OrderDetailActivity it posts refresh events and closes DetailActivity; from
     * RechargeActivity it opens the success screen and closes recharge. Any other name does
     * nothing.
     */
    private void JumpNext() {
        SPUtils spUtils1 = new SPUtils("pay_from");
        String from = spUtils1.getString("key");
        SPUtils spUtils = new SPUtils("order_sn");
        String order_sn = spUtils.getString("order_sn_key");
        if (TextUtils.equals("FillOrderActivity", from)) {//填写订单 跳订单详情
            ActivityCollector.getAppManager();
            ActivityCollector.finishActivity(FillOrderActivity.class);
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // The order number is passed on so the detail screen can load the order just paid.
            intent.putExtra("order_sn", order_sn);
            startActivity(intent);
            EventBus.getDefault().post(new CarShopRefreshEvent2(true));//订单支付后刷新购物车数据
            ToastUtils.showLongToast(getResources().getString(R.string.pay_done));
        } else if (TextUtils.equals("Allordersfragment", from) || TextUtils.equals("UnPayfragment", from)) {//全部订单fragment，待支付fragment跳订单详情
            EventBus.getDefault().post(new OrderEvent(true));//订单支付后刷新订单列表数据
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_sn", order_sn);
            startActivity(intent);
            ToastUtils.showLongToast(getResources().getString(R.string.pay_done));
        } else if (TextUtils.equals("OrderDetailActivity", from)) {
            //订单详情界面支付成功 刷新数据并关闭来源界面
            EventBus.getDefault().post(new OrderEvent(true));
            EventBus.getDefault().post(new OrderDetailEvent(true));
            ActivityCollector.finishActivity(DetailActivity.class);
            ToastUtils.showLongToast(getResources().getString(R.string.pay_done));

        } else if (TextUtils.equals("RechargeActivity", from)) {
            Intent intent = new Intent(this, RechargeSuccessfulActivity.class);
            startActivity(intent);
            // The success screen is started before the recharge screen is closed.
            ActivityCollector.finishActivity(RechargeActivity.class);
        }
    }
}
