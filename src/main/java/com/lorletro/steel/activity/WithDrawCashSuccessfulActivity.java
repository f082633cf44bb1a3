/*
 * Shows the withdrawal success screen. On creation it fetches the user's profile with the stored
 * access token so the new balance can be broadcast. A response tagged with request id 1 and status
 * 200 is parsed into UserInfo, and its balance is posted as a BalanceEve on the EventBus for
 * subscribers such as the handler in WithdrawActivity. The back button and system back both close
 * the screen with a slide-out animation.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;

import com.lorletro.steel.entity.UserInfo;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.utils.GsonUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :提现成功页面
 */
public class WithDrawCashSuccessfulActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_cash_successful);
		initData();
	}

	private void initData() {
		// The id of 1 set on this request is passed back to the callback and selects the profile
		// branch in onResponse's switch.
		OkHttpUtils
				.post()
				.url("https://api.shop.example/personal")
				.addParams("access_key", "YOUR_ACCESS_KEY")
				.addParams("access_token", PreferenceUtils.readToaken(this))
				.id(1)
				.build()
				.execute(new MyStringCallBack());
	}

	public void back(View v) {
		closeCurrActiivty();
	}

	@Override
	public void onBackPressed() {
		closeCurrActiivty();
	}

	public void closeCurrActiivty() {
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

	private class MyStringCallBack extends StringCallback{
		/**
		 * Left empty, so a failed profile request posts no balance event and shows nothing to the
		 * user.
		 */
		@Override
		public void onError(Call call, Exception e, int id) {

		}

		@Override
		public void onResponse(String response, int id) {
			UserInfo userInfo;
			JSONObject object;
			switch (id){
				//用户基本信息返回
				case 1 :
					try {
						object = new JSONObject(response);
						userInfo = GsonUtils.parseJSON(object.toString(),UserInfo.class);

						if(userInfo.getStatus() == 200){

							UserInfo.MsgBean msg = userInfo.getMsg();
							EventBus.getDefault().post(new BalanceEve(msg.getBalance()));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}

		}
	}
}
