/*
 * Shows the user's orders in a list, one row per order with its status, total, goods and
 * status-dependent action buttons, and opens the order detail screen when a row is tapped. Row
 * buttons post cancel, confirm, delete or pay requests, and every response comes back through
 * MyStringCallBack, which dispatches on the request id. Payment goes through WeChat, Alipay or
 * account balance. The Alipay result is produced on a worker thread and handed to mHandler on the
 * thread that created the handler. The field order_sn is set when a payment type is chosen and is
 * read later when the detail screen is opened after paying.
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

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.utils.LogUtils;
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

public class Allordersfragment extends Fragment {
	/**
	 * Created in onCreateView, so setList must not be called before the view exists or it will
	 * meet a null adapter.
	 */
	private MyAdapter adapter;
	/**
	 * Order code from the most recent payment choice; YUE_PAY and the Alipay handler read it to
	 * open the detail screen.
	 */
	private String order_sn;
	/**
	 * Backing data for the adapter and the row click listener, replaced wholesale by setList.
	 */
	List<Order> list = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_allordersfragment, container, false);
		ListView lv = (ListView) v.findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads the order from list by position directly, without going through the
				// adapter's getItem.
				Order order = list.get(position);
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("order_sn", order.getOrder_sn());
				startActivity(intent);
			}
		});

		return v;
	}

	/**
	 * Swaps in the caller's list reference rather than copying it, then redraws every row from it.
	 */
	public void setList(List<Order> list) {
		this.list = list;
		adapter.notifyDataSetChanged();

	}

	class MyAdapter extends BaseAdapter {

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
				holder.dealAmount = (TextView) convertView.findViewById(R.id.dealAmount);
				convertView.setTag(holder);

			} else {
				holder = (MyViewHolder) convertView.getTag();
				// A recycled row still holds the previous order's goods views; without clearing
				// them, the loop below would append to them and goods would pile up.
				holder.li_goods.removeAllViews();
			}
			final Order order = list.get(position);

			holder.status.setText(order.getOrder_status());
			// Only the first goods item's source_id decides the total's format; source 2 is shown
			// as a bare number, matching the goods rows, which label source-2 prices in points.
			if (order.getList().get(0).getSource_id() == 2) {
				holder.order_priceInt.setText(order.getTotal_amount());
				holder.order_priceDecimal.setText("");

			} else {
				// The total is split on its decimal point, e.g. "128.50" shows as "￥128." and "50";
				// a total without a point, e.g. "128", shows as "￥128." and "00".
				String[] split = order.getTotal_amount().split("\\.");
				holder.order_priceInt.setText("￥" + split[0] + ".");
				holder.order_priceDecimal.setText(split.length > 1 ? split[1] : "00");

			}

			holder.good_count.setText("共" + order.getGood_count() + "件商品 合计:");
			holder.dealAmount.setText("交易金额: ￥" + order.getTotal_amount());

			// Each branch sets visibility explicitly because a recycled row keeps whatever the
			// last order left behind.
			if (order.getOrder_status().equals("待付款")) {

				// 超过两天未付款的订单显示为已失效
				if (TimeInterval.is2DaysAgo(order.getAdd_time())) {
					// An unpaid order older than two days is relabelled as expired and offers only
					// the right-hand button, which deletes it.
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
			} else if (order.getOrder_status().equals("待发货")) {
				holder.rl_refund.setVisibility(View.GONE);
				holder.rl_unrefund.setVisibility(View.VISIBLE);
				holder.rl_img.setVisibility(View.GONE);
				holder.img_left.setVisibility(View.GONE);
				holder.img_right.setVisibility(View.GONE);
			} else if (order.getOrder_status().equals("待收货")) {
				holder.rl_refund.setVisibility(View.GONE);
				holder.rl_unrefund.setVisibility(View.VISIBLE);
				holder.rl_img.setVisibility(View.GONE);
				holder.img_left.setVisibility(View.GONE);
				holder.img_right.setVisibility(View.VISIBLE);
				holder.img_right.setImageResource(R.mipmap.querenshouhuo);
			} else if (order.getOrder_status().equals("退货成功")
					|| order.getOrder_status().equals("退货中"))
			// 退货成功或退货中
			{
				holder.rl_refund.setVisibility(View.VISIBLE);
				holder.rl_unrefund.setVisibility(View.GONE);
				holder.rl_img.setVisibility(View.GONE);

			} else if (order.getOrder_status().equals("交易成功")
					|| order.getOrder_status().equals("交易关闭")) {
				holder.rl_refund.setVisibility(View.GONE);
				holder.rl_unrefund.setVisibility(View.VISIBLE);
				holder.rl_img.setVisibility(View.GONE);
				holder.img_left.setVisibility(View.GONE);
				holder.img_right.setVisibility(View.VISIBLE);
				holder.img_right.setImageResource(R.mipmap.shanchudingdan);

			}

			// 取消订单的点击
			holder.img_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is attached to every row, but the cancel request (id 1) is only
					// sent while the order is still awaiting payment.
					if (order.getOrder_status().equals("待付款")) {
						OkHttpUtils.post().url("https://api.example/cancelOrder").addParams("access_key", "YOUR_ACCESS_KEY")
								.addParams("access_token", PreferenceUtils.readToaken(getContext()))
								.addParams("order_sn", order.getOrder_sn()).id(1).build()
								.execute(new MyStringCallBack());
					}
				}
			});

			// 右侧按钮：付款、删除订单或确认收货
			holder.img_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same right button does different things by status: expired unpaid orders
					// are deleted (id 3), fresh unpaid orders open the payment dialog,
					// awaiting-receipt orders are confirmed (id 2), and finished or closed orders
					// are deleted (id 3).
					if (order.getOrder_status().equals("待付款")) {
						// 超过两天的订单直接删除
						if (TimeInterval.is2DaysAgo(order.getAdd_time())) {
							OkHttpUtils.post().url("https://api.example/delOrder").addParams("access_key", "YOUR_ACCESS_KEY")
									.addParams("access_token", PreferenceUtils.readToaken(getContext()))
									.addParams("order_sn", order.getOrder_sn()).id(3).build()
									.execute(new MyStringCallBack());
						} else {
							// The payment type is picked in a dialog, and the listener below sends
							// the matching pay request once a choice is made.
							final FragmentManager fm = getActivity().getSupportFragmentManager();
							PaySelectDialogFragment paySelectDialogFragment = new PaySelectDialogFragment();
							paySelectDialogFragment.setOnPaySelectListener(new PaySelectDialogFragment.Pay_Selct_Listener() {
								@Override
								public void Pay_SelctComplete(String pay_type, String orderCodeStr) {
									// Kept in the field so the later payment result can open the
									// detail screen for the right order.
									order_sn = orderCodeStr;
									switch (pay_type) {

									// pay_id 3 with request id 5 is the WeChat request; its
									// response is handled by Response_WEIXIN_PAY.
									case "WEIXIN_PAY":
										// 请求微信支付
										OkHttpUtils.post().url("https://api.example/pay").addParams("access_key", "YOUR_ACCESS_KEY")
												.addParams("access_token",
														PreferenceUtils.readToaken(getContext()))
												.addParams("pay_id", "3").addParams("order_sn", orderCodeStr)
												.id(5).build().execute(new MyStringCallBack());
										// Unlike the Alipay and balance paths, nothing in this
										// fragment opens the detail screen after WeChat pays, so
										// the order code is also written to the "order_sn"
										// preferences.
										SPUtils spUtils = new SPUtils("order_sn");
										spUtils.putString("order_sn_key", orderCodeStr);
										break;

									// pay_id 2 with request id 4 is the Alipay request; its
									// response string is handed unchanged to Response_Recharge.
									case "ALI_PAY":
										// 请求支付宝支付
										OkHttpUtils.post().url("https://api.example/pay").addParams("access_key", "YOUR_ACCESS_KEY")
												.addParams("access_token",
														PreferenceUtils.readToaken(getContext()))
												.addParams("pay_id", "2").addParams("order_sn", orderCodeStr)
												.id(4).build().execute(new MyStringCallBack());
										break;
									// pay_id 1 with request id 6 is the balance request, handled
									// by YUE_PAY.
									case "BALANCE_PAY":
										// 请求余额支付
										OkHttpUtils.post().url("https://api.example/pay").addParams("access_key", "YOUR_ACCESS_KEY")
												.addParams("access_token",
														PreferenceUtils.readToaken(getContext()))
												.addParams("pay_id", "1").addParams("order_sn", orderCodeStr)
												.id(6).build().execute(new MyStringCallBack());
										break;
									}
								};

							});
							// Double.valueOf throws NumberFormatException if the total is not
							// numeric, for example a points total, and the dialog would then not
							// be shown.
							ConstantsHelper.Params.finalPrice = Double.valueOf(order.getTotal_amount());
							// The dialog is shown with the order code as its fragment tag.
							paySelectDialogFragment.show(fm, order.getOrder_sn());
						}
					} else if (order.getOrder_status().equals("待收货")) {
						OkHttpUtils.post().url("https://api.example/confirmOrder").addParams("access_key", "YOUR_ACCESS_KEY")
								.addParams("access_token", PreferenceUtils.readToaken(getContext()))
								.addParams("order_sn", order.getOrder_sn()).id(2).build()
								.execute(new MyStringCallBack());
					} else if (order.getOrder_status().equals("交易成功")
							|| order.getOrder_status().equals("交易关闭")) {
						// 交易成功或交易关闭的
						OkHttpUtils.post().url("https://api.example/delOrder").addParams("access_key", "YOUR_ACCESS_KEY")
								.addParams("access_token", PreferenceUtils.readToaken(getContext()))
								.addParams("order_sn", order.getOrder_sn()).id(3).build()
								.execute(new MyStringCallBack());
					}
				}
			});

			List<Order.GoodList> goodlist = order.getList();

			// One inflated goods view per item, appended to the row's container in list order.
			for (int i = 0; i < goodlist.size(); i++) {
				Order.GoodList good = goodlist.get(i);
				View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_order_lvitem_gooditem, null);
				TextView name = (TextView) v.findViewById(R.id.order_name);
				ImageView img = (ImageView) v.findViewById(R.id.order_img);
				TextView price = (TextView) v.findViewById(R.id.price);
				TextView spec = (TextView) v.findViewById(R.id.spec);
				TextView count = (TextView) v.findViewById(R.id.count);
				TextView view = (TextView) v.findViewById(R.id.refund);
				name.setText(good.getGoods_name());

				// Source 2 prices carry a points suffix, for example "300积分"; all others carry a
				// yuan prefix, for example "￥ 12.5".
				if (good.getSource_id() == 2) {
					price.setText(good.getGoods_price() + "积分");
				} else {
					price.setText("￥ " + good.getGoods_price());

				}
				spec.setText("规格:" + good.getGoods_attr());
				count.setText("x" + good.getGoods_number());
				// An empty thumbnail falls back to the bundled product image; otherwise the
				// thumbnail path is appended to the image host URL.
				if (good.getThumbnail().isEmpty()) {
					img.setImageResource(R.mipmap.product);
				} else {
					UILUtils.displayImage("http://img.example/" + good.getThumbnail(), img);
				}
				holder.li_goods.addView(v);
			}

			return convertView;

		}

		class MyViewHolder {
			TextView status;

			LinearLayout li_goods;

			TextView good_count;

			TextView order_priceInt;
			TextView order_priceDecimal;

			ImageView img_left;
			ImageView img_right;
			RelativeLayout rl_img;

			RelativeLayout rl_refund;
			RelativeLayout rl_unrefund;
			TextView dealAmount;
		}

	}

	/**
	 * Replaced with a fresh instance on each WeChat payment response.
	 */
	private IWXAPI api;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the map returned by PayTask.payV2.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// Only status "9000" counts as completion. Both outcomes still post an order
				// refresh event and open the detail screen for order_sn.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showLongToastSafe("支付完成");
				} else {
					ToastUtils.showLongToastSafe("支付失败");
				}
				//进行订单刷新
				EventBus.getDefault().post(new OrderEvent(true));
				//支付宝支付完成后跳转到订单详情界面
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shared by every request in this fragment; the request id picks the handler: 1 cancel, 2
	 * confirm, 3 delete, 4 Alipay, 5 WeChat, 6 balance.
	 */
	class MyStringCallBack extends StringCallback {

		@Override
		public void onError(Call call, Exception e, int id) {
			// Failures are only logged; no message is shown and no refresh event is posted.
			LogUtils.e(call.toString());
		}

		@Override
		public void onResponse(String response, int id) {
			LogUtils.e(response);
			// 可能的回应 :微信支付 支付宝 余额支付 确认订单 取消订单 删除订单
			switch (id) {
			case 5:
				Response_WEIXIN_PAY(response);
				break;
			case 4:
				Response_Recharge(response);
				break;

			case 6:
				YUE_PAY(response);
				break;
			case 1:
			case 2:
			case 3:
				try {
					JSONObject object = new JSONObject(response);
					// For cancel, confirm and delete, only a status of 200 posts an OrderEvent;
					// any other status, or a body that is not JSON, changes nothing on screen.
					if (object.getInt("status") == 200)
						EventBus.getDefault().post(new OrderEvent(true));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles the balance-payment reply. A status of 200 posts both refresh events and opens the
	 * detail screen; any other status shows the server's "msg" text.
	 */
	private void YUE_PAY(String response) {
		try {
			JSONObject o = new JSONObject(response);
			if (o.getInt("status") == 200) {
				ToastUtils.showShortToast("支付成功");

				// 刷新整个页面
				EventBus.getDefault().post(new MyfragmentRefreshEve(true));
				EventBus.getDefault().post(new OrderEvent(true));

				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);

			} else {
				ToastUtils.showShortToast(o.getString("msg"));

			}
		} catch (JSONException e) {
			// A malformed reply, or one missing "msg", is only printed and gives the user no
			// feedback.
			e.printStackTrace();
		}

	}

	/**
	 * Turns the server's WeChat prepay reply into a PayReq and sends it to the WeChat app. A reply
	 * containing "retcode" is treated as an error and its "retmsg" is shown.
	 */
	private void Response_WEIXIN_PAY(String response) {
		api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
		try {
			JSONObject json = new JSONObject(response);

			// Any missing field makes getString throw, and the catch below turns that into an
			// error toast, so no partly filled request is sent.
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
				ToastUtils.showShortToast("正常调起支付");
				// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
				api.registerApp("YOUR_WECHAT_APP_ID");
				api.sendReq(req);
				// Records in the "pay_from" preferences that this fragment started the payment,
				// set only after the request has been sent.
				SPUtils spUtils = new SPUtils("pay_from");
				spUtils.putString("key", "Allordersfragment");
			} else {
				Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
				ToastUtils.showShortToast("返回错误" + json.getString("retmsg"));

			}
		} catch (Exception e) {
			// Catches every exception, including JSON errors and an absent "retmsg" in the error
			// branch.
			Log.e("PAY_GET", "异常：" + e.getMessage());
			ToastUtils.showShortToast("异常：" + e.getMessage());
		}
	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread; the result
	 * map is posted to mHandler as what 1 for handling on the handler's thread.
	 */
	private void Response_Recharge(final String response) {
		// 实现支付宝的支付
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
				// The server's reply is passed to Alipay unchanged as the order info, and the
				// second argument asks Alipay to show its loading UI.
				Map<String, String> result = alipay.payV2(response, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);// 传递，在handler里面处理
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

}
