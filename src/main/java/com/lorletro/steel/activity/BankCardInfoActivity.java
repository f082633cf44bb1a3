/*
 * Edits a bank card record (holder name, ID number, bank name and card number) and submits it to
 * the server. An optional card passed in the intent prefills the fields. A text watcher groups the
 * card number in fours and looks up the bank name from the first six digits, handing the result to
 * a handler. On save, the fields are checked and posted with the stored token, and a success
 * response is broadcast on EventBus as a BankCardInfo2 before the screen finishes.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.entity.BankCardInfo2;
import com.lorletro.steel.utils.AssetsBankInfo;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardInfoActivity extends BaseActivity{

	private EditText bankName;
	private EditText bankNum;
	private EditText et_id;
	private EditText et_name;
	private String balance;
	/**
	 * Bank name found for the current six-digit prefix, or empty when fewer than six digits are
	 * typed; the handler reads it.
	 */
	private String nameOfBank;
	/**
	 * Card passed under the "bankcard" extra; when it is null, save reports an id of 0.
	 */
	private BankCardInfo bankcardinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_info);
		bankcardinfo = (BankCardInfo) getIntent().getSerializableExtra("bankcard");
		balance = getIntent().getStringExtra("balance");
		initUI();
	}
	
	public void back(View v){
		closeCurrActivity();
	}
	
	@Override
	public void onBackPressed() {
		closeCurrActivity();
	}
	
	/**
	 * finish() comes before overridePendingTransition so the left-in/right-out animation applies
	 * to this exit.
	 */
	public void closeCurrActivity() {
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in,
				R.anim.anim_activity_right_out);
	}
	
	/**
	 * Message 1 copies the text before the first '-' of nameOfBank into the bank name field; an
	 * empty nameOfBank clears the field.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String[] split = nameOfBank.split("-");
				bankName.setText(split[0]);
			}
		};
	};
	private void initUI() {
		bankNum = (EditText) findViewById(R.id.et_banknum);
		bankName = (EditText) findViewById(R.id.et_bankname);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id=(EditText)findViewById(R.id.et_id);
		if (bankcardinfo!=null) {
			// 设置银行卡信息
			et_name.setText(bankcardinfo.getReal_name());
			et_id.setText(bankcardinfo.getId_card_no());
			bankName.setText(bankcardinfo.getBank_name());
			bankNum.setText(bankcardinfo.getBank_card_number());
		}
		bankNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 每四位插入一个空格
				int length = s.toString().trim().length();
				// The trimmed length is a multiple of 5 when a fifth character follows a full
				// group, e.g. "12345" becomes "1234 5"; setText re-enters this watcher with length
				// 6, so no second space is inserted.
				if (length%5==0&&length!=0) {
					StringBuilder builder = new StringBuilder(s);
					builder.insert(s.length()-1, " ");
					bankNum.setText(builder);
				}
				// setText resets the cursor, so it is moved back to the end.
				Selection.setSelection(bankNum.getText(), bankNum.length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 根据卡号前六位查询所属银行
				String cardNumber = s.toString().replaceAll(" ","");
				// Spaces are stripped, so "1234 56" counts as six digits; only exactly six
				// triggers the lookup, so typing more digits keeps the name already found.
				if (cardNumber.length()==6) {
					Long bankCode = Long.valueOf(cardNumber);
					nameOfBank = AssetsBankInfo.getNameOfBank(BankCardInfoActivity.this, bankCode);
					handler.sendEmptyMessage(1);
				}else if (cardNumber.length()<6) {
					nameOfBank = "";
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	public void save(View v){
		String name = et_name.getText().toString().trim();//持卡人姓名
		String card_id = et_id.getText().toString().trim();//身份证号
		String banknum = bankNum.getText().toString().trim().replaceAll(" ", "");//银行卡号
		String bankname = bankName.getText().toString().trim();//银行
		// All four fields must be non-blank before the ID number is checked as an 18-digit ID
		// card.
		if (name.isEmpty()|| card_id.isEmpty()||banknum.isEmpty()||bankname.isEmpty()) {
			ToastUtils.showShortToast("请将银行卡相关信息填写完整");
		}else {
			if (!RegexUtils.isIDCard18(card_id)) {
				ToastUtils.showShortToast("身份证信息有误");
			}else {
				OkHttpUtils.post().url("https://api.example/addCard").addParams("access_key", "YOUR_ACCESS_KEY")
				.addParams("access_token", PreferenceUtils.readToaken(this))
				.addParams("bank_name", bankname)
				.addParams("bank_card_number", banknum)//卡号
				.addParams("real_name", name)//姓名
				.addParams("id_card_no", card_id)//身份证
				.build().execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								ToastUtils.showShortToast(getResources()
										.getString(R.string.http_failed));
							}

							@Override
							public void onResponse(String response, int id) {
								LogUtils.e(response);
								try {
									JSONObject json = new JSONObject(response);
									// Status 200 means success and 500 means a bad ID number; any
									// other status, or a body that is not JSON, leaves the screen
									// open with no message.
									if (json.getInt("status") == 200) {//添加成功
										ToastUtils.showShortToast("银行卡信息保存成功");
										BankCardInfo2 bank = new BankCardInfo2();
										bank.setType(2);
										bank.setBank_name(bankName.getText().toString());
										// Listeners get the card number as displayed, with spaces,
										// while bank_number takes the last four characters of the
										// stripped number, e.g. "1234 5678" gives "5678".
										bank.setBank_card_number(bankNum.getText()+"");
										bank.setId(bankcardinfo == null ? 0 : bankcardinfo.getId());
										bank.setReal_name(et_name.getText().toString());
										bank.setBank_number(banknum.substring(banknum.length()-4,banknum.length()));
										EventBus.getDefault().post(bank);
										BankCardInfoActivity.this.finish();
									}else if (json.getInt("status") == 500) {
										ToastUtils.showShortToast("身份证信息有误，请重新填写");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}

		}
		
	}

	/**
	 * 跳回提现页面代码
	 */
	public void getBankCardInfo(String name,String  no_id,String  bankname,String  banknum){
		// banknum needs at least four characters for the last-four substring; the balance received
		// in onCreate is passed on to WithDrawCashActivity before this screen finishes.
		BankCardInfo bankCardInfo = new BankCardInfo();
		bankCardInfo.setReal_name(name);
		bankCardInfo.setId_card_no(no_id);
		bankCardInfo.setBank_name(bankname);
		bankCardInfo.setBank_card_number(banknum);
		bankCardInfo.setBank_number(banknum.substring(banknum.length()-4,banknum.length()));
		Intent intent = new Intent(this,WithDrawCashActivity.class);
		intent.putExtra("balance", balance);
		intent.putExtra("bankcardinfo", bankCardInfo);
		startActivity(intent);
		finish();
		
	}
}
