/*
 * Edits one text field of the user profile (nickname, company name or real name), chosen by the
 * "type" intent extra. onCreate remembers the type, sets the title and prefills the field from the
 * UserInfo passed in. sure() validates the text and posts it to the matching endpoint, tagging the
 * request with the type as its id. MyStringCallBack uses that id to update the same field on the
 * shared UserInfo, posts the object on EventBus and closes the screen.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity {

	private TextView title;
	private TextView tip;
	private EditText etName;
	private ImageView clear;
	private UserInfo userinfo;
	
	/**
	 * Stays 0 when the extra is missing or not 1 to 3; then no field is prefilled and sure() sends
	 * nothing.
	 */
	private int type = 0;//1昵称，2公司名称，3姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		initUI();
		userinfo = (UserInfo) getIntent().getSerializableExtra("info");
		// userinfo must be non-null for types 1 to 3, because its msg supplies the initial text.
		if (getIntent().getIntExtra("type", 0)==1) {
			type = 1;
			title.setText("修改昵称");
			etName.setText(userinfo.getMsg().getNickname());
			tip.setVisibility(View.VISIBLE);
		} else if (getIntent().getIntExtra("type", 0) == 2) {
			type = 2;
			title.setText("公司名称");
			etName.setText(userinfo.getMsg().getCompany_name());
			tip.setVisibility(View.GONE);
		}else if (getIntent().getIntExtra("type", 0) == 3) {
			type = 3;
			title.setText("修改姓名");
			etName.setText(userinfo.getMsg().getReal_name());
			tip.setVisibility(View.VISIBLE);
		}
		// Places the cursor after the prefilled text.
		etName.setSelection(etName.getText().toString().length());
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);
		etName = (EditText) findViewById(R.id.etName);
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etName.setText("");
			}
		});
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds text, including text that is
				// only whitespace.
				if (s.toString().isEmpty()) {
					clear.setVisibility(View.GONE);
				}else {
					clear.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	public void sure(View v){
		// Connectivity is checked first, so an offline user sees the network-failure message even
		// when the field is empty.
		if (!NetworkUtils.isConnected()) {
			ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
		}else if (etName.getText().toString().trim().isEmpty()) {
			if (type==1) {
				ToastUtils.showShortToast("昵称不能为空");
			} else if(type==2){
				ToastUtils.showShortToast("公司名不能为空");
			}else if(type==3){
				ToastUtils.showShortToast("姓名不能为空");
			}
		}else {
			if (type==1) {//修改昵称
				// Accepts 2 to 32 characters from the CJK unified ideograph range, ASCII letters,
				// digits, '-' and '_'; e.g. "ab" passes, but "a" is too short and "a b" fails on
				// the space.
				String regex = "[\\u4e00-\\u9fa5a-zA-Z0-9\\-\\_]{2,32}";
				if (!RegexUtils.isMatch(regex, etName.getText().toString().trim())) {
					ToastUtils.showShortToast("输入的字符与要求不匹配");
				}else {
					// Each request carries id(type), and the callback's switch uses it to pick
					// which profile field to update.
					OkHttpUtils.post().url("https://api.example/editName").addParams("access_key", "YOUR_ACCESS_KEY")
									.addParams("access_token", PreferenceUtils.readToaken(this))
									.addParams("nickname", etName.getText().toString().trim())
									.id(type).build()
									.execute(new MyStringCallBack());
				}
				
				
			}else if (type==2) {//修改公司名称
				OkHttpUtils.post().url("https://api.example/company").addParams("access_key", "YOUR_ACCESS_KEY")
										.addParams("access_token", PreferenceUtils.readToaken(this))
										.addParams("company_name", etName.getText().toString().trim())
										.id(type)
										.build()
										.execute(new MyStringCallBack());
				
			}else if (type==3) {//修改姓名
				OkHttpUtils.post().url("https://api.example/editRealName").addParams("access_key", "YOUR_ACCESS_KEY")
										.addParams("access_token", PreferenceUtils.readToaken(this))
										.addParams("real_name", etName.getText().toString().trim())
										.id(type).build()
										.execute(new MyStringCallBack());
				
			}
		}
	}
	
	/**
	 * Applies a successful edit using the field's text at the time of the response, not the text
	 * that was sent.
	 */
	class MyStringCallBack extends StringCallback{

		@Override
		public void onError(Call call, Exception e, int id) {
			ToastUtils.showShortToast(getResources().getString(R.string.http_failed));
		}

		@Override
		public void onResponse(String response, int id) {
			LogUtils.e(response);
			switch (id) {
			case 1://修改昵称
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status")==200) {
						userinfo.getMsg().setNickname(etName.getText().toString().trim());
						EventBus.getDefault().post(userinfo);
						closeCurrActivity();
					}else {
						// Only the nickname case shows the server's msg on failure; cases 2 and 3
						// show nothing for non-200 statuses.
						ToastUtils.showShortToast(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2://修改公司名称
				LogUtils.e(response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status")==200) {
						userinfo.getMsg().setCompany_name(etName.getText().toString().trim());
						EventBus.getDefault().post(userinfo);
						closeCurrActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3://修改姓名
				LogUtils.e(response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("status")==200) {
						userinfo.getMsg().setReal_name(etName.getText().toString().trim());
						EventBus.getDefault().post(userinfo);
						closeCurrActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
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
	 * finish() comes before overridePendingTransition, so the exit uses the left-in/right-out
	 * animation.
	 */
	public void closeCurrActivity() {
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in,
				R.anim.anim_activity_right_out);
	}
}
