/*
 * Lists unpaid orders and lets the user open, cancel, delete or pay each one. The host passes
 * orders in through setList after the view exists, and MyAdapter draws each order with its goods
 * rows and wires the two action images to server requests. All requests share MyStringCallBack,
 * which picks a handler by request id: 1 for cancel or delete, and 2, 3 and 4 for the three
 * payment methods. The order_sn field carries the order chosen in the payment dialog to the later
 * success handlers, which open its detail screen. Results are also posted on EventBus so other
 * screens refresh.
 */
package com.lorletro.steel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.utils.SPUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.commomlibrary.utils.TimeInterval;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.entity.Order;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.model.OrderEvent;
import com.lorletro.steel.model.PayResult;
import com.lorletro.steel.utils.ConstantsHelper;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待支付
 */
public class Unpayfragment extends Fragment {
    /**
     * Created only in onCreateView, and setList dereferences it, so setList must not be called
     * before the view has been created.
     */
    private MyAdapter adapter;
    /**
     * Backing data for both the adapter and the item-click handler. setList replaces it wholesale
     * rather than copying it.
     */
    List<Order> list = new ArrayList<>();
    private IWXAPI api;
    /**
     * Order number picked in the payment dialog. YUE_PAY and mHandler read it later to open the
     * detail screen, so a second payment started before the first finishes overwrites it.
     */
    private String order_sn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unpayfragment, container, false);
        ListView lv = (ListView) v.findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list directly by position, because the adapter's getItem returns null.
                Order order = list.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order_sn", order.getOrder_sn());
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row from it.
     */
    public void setList(List<Order> list) {
        this.list = list;
        adapter.notifyDataSetChanged();
    }


    /**
     * Draws one row per order from the outer list. getItem and getItemId return null and 0, so
     * click handling goes to the list instead.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class MyViewHolder {
            TextView status;

            LinearLayout li_goods;
            ImageView img_left, img_right;
            RelativeLayout rl_img, rl_refund, rl_unrefund;
            TextView good_count, order_priceInt, order_priceDecimal;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_order_lvitem, null);
                AutoUtils.autoSize(convertView);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);

                holder.li_goods = (LinearLayout) convertView.findViewById(R.id.rl_goods);
                holder.good_count = (TextView) convertView.findViewById(R.id.order_count);
                holder.order_priceInt = (TextView) convertView.findViewById(R.id.order_priceInt);
                holder.order_priceDecimal = (TextView) convertView.findViewById(R.id.order_priceDecimal);
                holder.img_left = (ImageView) convertView.findViewById(R.id.img_left);
                holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.rl_refund = (RelativeLayout) convertView.findViewById(R.id.rl_refund);
                holder.rl_unrefund = (RelativeLayout) convertView.findViewById(R.id.rl_unfefund);
                convertView.setTag(holder);

            } else {
                holder = (MyViewHolder) convertView.getTag();
                // Goods rows are appended on every bind, so a recycled row must be emptied first
                // or it would also show the previous order's goods.
                holder.li_goods.removeAllViews();
            }

            final Order order = list.get(position);
            holder.status.setText(order.getOrder_status());
            // Splits the total at the dot so the whole and fractional parts are styled apart.
            // "128.50" shows as "￥128." and "50"; "128" has no dot and shows as "￥128." and "00".
            String[] split = order.getTotal_amount().split("\\.");
            holder.order_priceInt.setText("￥" + split[0] + ".");
            holder.order_priceDecimal.setText(split.length > 1 ? split[1] : "00");

            // Orders for which is2DaysAgo is true on the add time are shown as expired, with only
            // a delete image on the right. Other orders get cancel on the left and pay on the
            // right.
            if (TimeInterval.is2DaysAgo(order.getAdd_time())) {
                holder.status.setText("订单已失效");
                holder.rl_refund.setVisibility(View.GONE);
                holder.rl_unrefund.setVisibility(View.VISIBLE);
                holder.rl_img.setVisibility(View.GONE);
                holder.img_left.setVisibility(View.GONE);
                holder.img_right.setVisibility(View.VISIBLE);
                holder.img_right.setImageResource(R.mipmap.shanchudingdan);
            } else {
                holder.rl_refund.setVisibility(View.GONE);
                holder.rl_unrefund.setVisibility(View.VISIBLE);
                holder.rl_img.setVisibility(View.GONE);
                holder.img_left.setVisibility(View.VISIBLE);
                holder.img_right.setVisibility(View.VISIBLE);
                holder.img_left.setImageResource(R.mipmap.quxiaodingdan);
                holder.img_right.setImageResource(R.mipmap.fukuan);
            }
            // Listeners are reattached on every bind so they capture this position's order, not
            // the one a recycled row last showed. Cancel uses request id 1, which posts OrderEvent
            // on a 200 status. The left image is hidden for expired orders.
            holder.img_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkHttpUtils.post().url("https://shoppingapi.example/cancelOrder")
                            .addParams("access_key", "YOUR_ACCESS_KEY")
                            .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                            .addParams("order_sn", order.getOrder_sn())
                            .id(1)
                            .build().execute(new MyStringCallBack());
                }
            });
            holder.img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expiry test is run again at click time, so an order that crossed the
                    // limit while on screen is deleted instead of paid. Delete shares request id 1
                    // with cancel.
                    if (TimeInterval.is2DaysAgo(order.getAdd_time())) {
                        OkHttpUtils.post().url("https://shoppingapi.example/delOrder")
                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                .addParams("order_sn", order.getOrder_sn())
                                .id(1)
                                .build().execute(new MyStringCallBack());

                    } else {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        PaySelectDialogFragment paySelectDialogFragment = new PaySelectDialogFragment();
                        paySelectDialogFragment.setOnPaySelectListener(new PaySelectDialogFragment.Pay_Selct_Listener() {
                            @Override
                            public void Pay_SelctComplete(String pay_type, String orderCodeStr) {
                                // Recorded before the request is sent, so the success paths can
                                // open this order's details.
                                order_sn = orderCodeStr;
                                switch (pay_type) {
                                    case "ALI_PAY":
                                        OkHttpUtils.post().url("https://shoppingapi.example/pay")
                                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                                .addParams("pay_id", "2")
                                                .addParams("order_sn", orderCodeStr)
                                                .id(2)
                                                .build().execute(new Unpayfragment.MyStringCallBack());
                                        break;
                                    case "WEIXIN_PAY":
                                        OkHttpUtils.post().url("https://shoppingapi.example/pay")
                                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                                .addParams("pay_id", "3")
                                                .addParams("order_sn", orderCodeStr)
                                                .id(3)
                                                .build()
                                                .execute(new MyStringCallBack());
                                        // Also writes the order number to the "order_sn"
                                        // preferences under "order_sn_key", where it outlasts this
                                        // fragment.
                                        SPUtils sp_WeixinPay_OrderSn = new SPUtils("order_sn");
                                        sp_WeixinPay_OrderSn.putString("order_sn_key", orderCodeStr);
                                        break;
                                    case "BALANCE_PAY":
                                        OkHttpUtils.post().url("https://shoppingapi.example/pay")
                                                .addParams("access_key", "YOUR_ACCESS_KEY")
                                                .addParams("access_token", PreferenceUtils.readToaken(getContext()))
                                                .addParams("pay_id", "1")
                                                .addParams("order_sn", orderCodeStr)
                                                .id(4)
                                                .build()
                                                .execute(new MyStringCallBack());
                                        break;
                                }
                            }
                        });
                        // The total is stored in a static field before the dialog is shown.
                        // Double.valueOf throws NumberFormatException if the total is not numeric.
                        // The order number doubles as the dialog's fragment tag.
                        ConstantsHelper.Params.finalPrice = Double.valueOf(order.getTotal_amount());
                        paySelectDialogFragment.show(fm, order.getOrder_sn());

                    }

                }
            });
            List<Order.GoodList> goodlist = order.getList();
            for (int i = 0; i < goodlist.size(); i++) {
                Order.GoodList good = goodlist.get(i);
                View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_order_lvitem_gooditem, null);
                TextView name = (TextView) v.findViewById(R.id.order_name);
                ImageView img = (ImageView) v.findViewById(R.id.order_img);
                TextView price = (TextView) v.findViewById(R.id.price);
                TextView spec = (TextView) v.findViewById(R.id.spec);
                TextView count = (TextView) v.findViewById(R.id.count);
                name.setText(good.getGoods_name());
                price.setText("￥ " + good.getGoods_price());
                spec.setText("规格:" + good.getGoods_attr());
                count.setText("x" + good.getGoods_number());
                // This line runs once per good with the same text each time. The count comes from
                // the order, not from the loop.
                holder.good_count.setText("共" + order.getGood_count() + "件商品 " + "合计:");
                // An empty thumbnail falls back to the bundled product image. Otherwise the path
                // is appended to the image host.
                if (good.getThumbnail().isEmpty()) {
                    img.setImageResource(R.mipmap.product);
                } else {
                    UILUtils.displayImage("http://shopping.example/" + good.getThumbnail(), img);
                }
                holder.li_goods.addView(v);
            }
            return convertView;
        }
    }


    /**
     * Shared by every request from this screen. onResponse routes by the id set on each request
     * builder, and it posts MyfragmentRefreshEve after every response, whatever the id or status.
     * onError does nothing.
     */
    class MyStringCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(String response, int id) {
            switch (id) {
                case 2:
                    Response_Recharge(response);
                    break;
                case 3:
                    Response_WEIXIN_PAY(response);
                    break;
                case 4:
                    YUE_PAY(response);
                    break;
                // Cancel and delete: only a status of 200 posts OrderEvent. Unparseable JSON is
                // printed, and the refresh event below is still posted.
                case 1:
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 200) {
                            EventBus.getDefault().post(new OrderEvent(true));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            EventBus.getDefault().post(new MyfragmentRefreshEve(true));
        }
    }

    /**
     * Handles a balance payment result. On status 200 it shows a success toast, posts both events
     * and opens the detail screen for order_sn; otherwise it shows the server's msg. On success
     * the refresh event is posted twice, once here and once in onResponse.
     */
    private void YUE_PAY(String response) {
        try {
            JSONObject o = new JSONObject(response);
            if (o.getInt("status") == 200) {

                ToastUtils.showShortToast("支付成功");
                EventBus.getDefault().post(new MyfragmentRefreshEve(true));
                EventBus.getDefault().post(new OrderEvent(true));

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order_sn", order_sn);
                startActivity(intent);
            } else {

                ToastUtils.showShortToast(o.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void Response_WEIXIN_PAY(String response) {
        // The API object is created anew on each response and stored in the api field.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        try {
            JSONObject json = new JSONObject(response);
            // A "retcode" key marks an error reply and sends control to the retmsg branch. A
            // missing field or a JSON failure lands in the catch and is shown as a toast.
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                Toast.makeText(getActivity(), "正常调起支付", Toast.LENGTH_SHORT).show();
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Records "UnPayfragment" under "key" in the "pay_from" preferences before
                // sendReq, so the origin of the payment is saved before control leaves the app.
                SPUtils sp_UnPayfragment = new SPUtils("pay_from");
                sp_UnPayfragment.putString("key", "UnPayfragment");
                api.sendReq(req);
            } else {
                Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                Toast.makeText(getActivity(), "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(getActivity(), "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message code the pay thread sets so handleMessage can recognise an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showLongToastSafe("支付完成");
                    } else {

                        ToastUtils.showLongToastSafe("支付失败");
                    }
                    EventBus.getDefault().post(new OrderEvent(true));
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("order_sn", order_sn);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    private void Response_Recharge(final String response) {

        // payV2 blocks until the user finishes in the payment screens, so it runs on a new thread.
        // The server's reply to the id 2 pay request is passed to it unchanged as the order info.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(response, true);
                Log.i("msp", result.toString());

                // The result map is sent to mHandler as the message object, tagged with
                // SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
