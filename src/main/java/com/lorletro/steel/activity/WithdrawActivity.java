/*
 * Handles withdrawing commission to a bank card. onCreate registers on the EventBus, reads the
 * "balance" and "bankcardinfo" extras, binds views and listeners, requests the commission amount
 * and the minimum from the server, and shows the card holder and bank. The fetched commission and
 * minimum drive the withdraw button's checks before the amount is posted. Success opens
 * WithDrawCashSuccessfulActivity and closes this screen. EventBus events update the balance field
 * and, for type 2 card events, the displayed and stored card, and onDestroy unregisters.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.BankCardInfo2;
import com.lorletro.steel.entity.Userdata;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金提现
 */
public class WithdrawActivity extends BaseActivity {

	TextView tvMyCommission;
	TextView tvWithdraw;
	AutoLinearLayout llUserBank;
	EditText etWithdrawMoney;
	TextView tvLeast;
	/**
	 * Set from the intent and replaced whenever a BalanceEve event arrives.
	 */
	private String balance;
	private TextView user;
	private TextView bank;
	private BankCardInfo bankcardinfo;
	/**
	 * Minimum withdrawal amount from the server's "withdrawals" field. It stays null until that
	 * response arrives, and while it is null the minimum check is skipped.
	 */
	private String least;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_withdraw);
		//注册EventBus
		EventBus.getDefault().register(this);
		balance = getIntent().getStringExtra("balance");
		bankcardinfo = (BankCardInfo) getIntent().getSerializableExtra("bankcardinfo");
		//实例化UI控件
		initUI();
		//初始化数据
		initData();
		//设置数据
		fillData();
	}


	private void initData() {
		// Without a connection no request is sent, so the commission and minimum texts keep
		// whatever the layout shows.
		if(NetworkUtils.isConnected()){
			OkHttpUtils
					.post()
					.url("https://api.shop.example/commissWithDraw")
					.addParams("access_key", "YOUR_ACCESS_KEY")
					.addParams("access_token", PreferenceUtils.readToaken(this))
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							ToastUtils.showShortToast("onError:"+e.getMessage());
						}

						@Override
						public void onResponse(String response, int id) {
							LogUtils.e(response);
							JSONObject object = null;
							try {
								object = new JSONObject(response);
								int status = object.getInt("status");
								if(status == 200){

									JSONObject msg = object.getJSONObject("msg");
									JSONArray userdata = msg.getJSONArray("userdata");
									// Only the first element of msg.userdata is used.
									Userdata user_data = GsonUtils.jsonToList(userdata.toString(), Userdata.class).get(0);
									// The commission is shown as received, except that null and
									// "0.00" both display as "0.00".
									if(user_data.getCommission()!=null&&!user_data.getCommission().equals("0.00"))
										tvMyCommission.setText(user_data.getCommission());
									else
										tvMyCommission.setText("0.00");
									least = msg.getString("withdrawals");
									tvLeast.setText("最低"+least+"元可提现");

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else{
			ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
		}

	}

	private void initUI() {
		tvMyCommission = (TextView) findViewById(R.id.tv_my_commission);
		tvWithdraw = (TextView) findViewById(R.id.tv_withdraw);
		llUserBank = (AutoLinearLayout) findViewById(R.id.ll_user_bank);
		etWithdrawMoney = (EditText) findViewById(R.id.et_withdraw_money);
		tvLeast = (TextView) findViewById(R.id.tv_least);
		user = (TextView) findViewById(R.id.tv_user);
		bank = (TextView) findViewById(R.id.tv_bankname);
		llUserBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a known card, its data goes to the details screen under "bankcard" with a
				// slide-in transition. Otherwise the details screen opens with no extras and the
				// default animation.
				if(bankcardinfo!=null){
					Intent intent=new Intent(WithdrawActivity.this,BankCardInfoActivity.class);
					intent.putExtra("bankcard",bankcardinfo);
					startActivity(intent);
					activityAnime();
				}else{
					startActivity(new Intent(WithdrawActivity.this,BankCardInfoActivity.class));
				}

			}
		});
		tvWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing dots makes an entry of only dots count as empty.
				if(etWithdrawMoney.getText().toString().replace(".","").length()<=0){
					ToastUtils.showShortToast("提现金额不能为空");
				}else if(least!=null && Double.valueOf(etWithdrawMoney.getText().toString())<Double.valueOf(least)){
					ToastUtils.showShortToast("提现金额不能低于"+least+"元");
				}else if(Double.valueOf(etWithdrawMoney.getText().toString())>Double.valueOf(tvMyCommission.getText().toString())){
					ToastUtils.showShortToast("提现金额不能大于佣金");
				}else{
					if(NetworkUtils.isConnected()){
						// The amount is posted as the raw text typed, not as a reformatted number.
						OkHttpUtils
								.post()
								.url("https://api.shop.example/commissWithDrawApply")
								.addParams("access_key", "YOUR_ACCESS_KEY")
								.addParams("access_token", PreferenceUtils.readToaken(WithdrawActivity.this))
								.addParams("amount",etWithdrawMoney.getText().toString())
								.build()
								.execute(new StringCallback() {
									@Override
									public void onError(Call call, Exception e, int id) {
										ToastUtils.showShortToast("onError:"+e.getMessage());
									}

									@Override
									public void onResponse(String response, int id) {
										LogUtils.e(response);
										JSONObject object = null;
										try {
											object = new JSONObject(response);
											int status = object.getInt("status");
											if(status == 200){
												startActivity(new Intent(WithdrawActivity.this, WithDrawCashSuccessfulActivity.class));
												// Slide-in animation for the success screen, applied
												// before this screen finishes.
												overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
												finish();
											}else{
												ToastUtils.showShortToast(object.getString("msg"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}else{
						ToastUtils.showShortToast("请检查网络设置");
					}
				}
			}
		});
	}

	private void fillData() {
		if(bankcardinfo!=null){
			user.setText(bankcardinfo.getReal_name());
			bank.setText(bankcardinfo.getBank_name()+"("+bankcardinfo.getBank_number()+")");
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

	private void activityAnime() {
		overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
	}

	public void bankcardinfo(View v){
		if(bankcardinfo!=null){
			Intent intent=new Intent(this,BankCardInfoActivity.class);
			intent.putExtra("bankcard",bankcardinfo);
			startActivity(intent);
		}
	}
	@Subscribe
	public void onEventMainThread(BalanceEve event) {
		// Only stores the latest balance from the event; no view is updated here.
		balance = event.getBalance();

	}
	@Subscribe
	public void onEventMainThread(BankCardInfo2 info) {
		if(info.getType()==2){
			user.setText(info.getReal_name());
			bank.setText(info.getBank_name()+"("+info.getBank_number()+")");
			// When no card was passed in, a fresh BankCardInfo is created so that a later tap on
			// the card row has data to forward. Name, bank name, id and card number are copied
			// into it.
			if(bankcardinfo==null){
				bankcardinfo=new BankCardInfo();
			}
			bankcardinfo.setReal_name(info.getReal_name());
			bankcardinfo.setBank_name(info.getBank_name());
			bankcardinfo.setId(info.getId());
			bankcardinfo.setBank_card_number(info.getBank_card_number());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the bus stops delivering events to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
