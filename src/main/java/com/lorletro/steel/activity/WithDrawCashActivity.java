/*
 * Lets the user request a cash withdrawal from their balance to the bank card passed in by the
 * caller. onCreate registers on the EventBus, reads the "balance" and "bankcardinfo" extras, and
 * initUI shows them. A BankCardInfo2 event of type 2 overwrites the card fields and refreshes the
 * display, and onDestroy unregisters. withdrawcash checks the amount entered against the card's
 * minimum and the balance before posting it with the stored access token. Status 200 opens the
 * success screen and closes this one; any other status shows the server's msg.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.BankCardInfo2;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ProgressDialogUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :提现界面
 */
public class WithDrawCashActivity extends BaseActivity {
	/**
	 * Balance text from the launching intent. It is shown only when present and is parsed with
	 * Double.valueOf when an amount is checked.
	 */
	private String balance;
	private EditText et_amount;
	private TextView tv_balance;
	private BankCardInfo bankcardinfo;
	private TextView name;
	private TextView bankname;
	private TextView tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_cash);
		//注册EventBus
		EventBus.getDefault().register(this);
		balance = getIntent().getStringExtra("balance");
		bankcardinfo = (BankCardInfo)getIntent().getSerializableExtra("bankcardinfo");
		//实例化UI控件
		initUI();
	}
	@Subscribe
	public void onEventMainThread(BankCardInfo2 info) {
		// Only type 2 events are applied. The card object from the intent is changed in place, so
		// a later tap on the card details passes the updated values.
		if(info.getType()==2){
			bankcardinfo.setReal_name(info.getReal_name());
			bankcardinfo.setBank_name(info.getBank_name());
			bankcardinfo.setBank_number(info.getBank_number());
			bankcardinfo.setBank_card_number(info.getBank_card_number());
			fillData();
		}

	}
	public void back(View v){
		finish();
	}

	private void initUI() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_amount = (EditText) findViewById(R.id.et_amount);
		name = (TextView) findViewById(R.id.name);
		bankname = (TextView) findViewById(R.id.bankname);
		tip = (TextView) findViewById(R.id.tip);
		SpannableString s = new SpannableString("请输入提现金额");
		// 14 with dip set to true gives the hint a size of 14 density-independent pixels, separate
		// from the size of typed text.
		AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(14, true);
		s.setSpan(textSize, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_amount.setHint(s);
		if(balance!=null){
			tv_balance.setText("可用余额 ￥ "+balance);
		}
		fillData();
	}

	private void fillData() {
		if(bankcardinfo!=null){
			name.setText(bankcardinfo.getReal_name());
			bankname.setText(bankcardinfo.getBank_name()+"("+bankcardinfo.getBank_number()+")");
			tip.setText("提现金额最低不能低于"+bankcardinfo.getMin_amount()+"元！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void withdrawcash(View v){
		// Dots are removed before the emptiness check, so an entry of only "." counts as empty and
		// gets the prompt instead of being parsed.
		if(et_amount.getText().toString().trim().replace(".","").isEmpty()){
			ToastUtils.showShortToast("请输入提现金额");
		}else if(Double.valueOf(et_amount.getText().toString().trim())<Double.valueOf(bankcardinfo.getMin_amount())){
			ToastUtils.showShortToast("提现金额最低不能低于"+bankcardinfo.getMin_amount()+"元！");
		}else if(Double.valueOf(et_amount.getText().toString().trim())>Double.valueOf(balance)){
			ToastUtils.showShortToast("余额不足");
		}else{
			// The dialog shown here is cancelled in onError and in both branches for a parsed
			// status.
			ProgressDialogUtils.Show();
			OkHttpUtils.post()
					.url("https://api.shop.example/withdraw")
					.addParams("access_key", "YOUR_ACCESS_KEY")
					.addParams("access_token", PreferenceUtils.readToaken(this))
					.addParams("amount",et_amount.getText().toString().trim())
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							ProgressDialogUtils.Cancel();
							ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
						}

						@Override
						public void onResponse(String response, int id) {
							LogUtils.e(response);
							JSONObject object = null;
							try {
								object = new JSONObject(response);
								int status = object.getInt("status");
								if (status == 200) {
									ProgressDialogUtils.Cancel();
									startActivity(new Intent(WithDrawCashActivity.this,WithDrawCashSuccessfulActivity.class));
									finish();
								}else{
									ProgressDialogUtils.Cancel();
									ToastUtils.showShortToast(object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void bankcardinfo(View v){
		if(bankcardinfo!=null){
			Intent intent=new Intent(this,BankCardInfoActivity.class);
			intent.putExtra("bankcard",bankcardinfo);
			startActivity(intent);
		}
	}
}
