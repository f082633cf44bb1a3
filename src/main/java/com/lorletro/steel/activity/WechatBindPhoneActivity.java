/*
 * Offers two ways to attach a phone number to the account given by the "uid" extra. The new-phone
 * row opens RegisterActivity and the old-phone row opens ChangePhoneActivity, and each receives
 * the same uid. The back button and system back both close the screen through closeCurrActivity.
 */
package com.lorletro.steel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.yyhl1.yxhlwhw.R;

public class WechatBindPhoneActivity extends BaseActivity {

	private RelativeLayout rl_old_phone;
	private RelativeLayout rl_new_phone;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_bind_phone);
		rl_old_phone = (RelativeLayout) findViewById(R.id.rl_old_phone);
		rl_new_phone = (RelativeLayout) findViewById(R.id.rl_new_phone);
		uid = getIntent().getStringExtra("uid");
		rl_new_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WechatBindPhoneActivity.this,RegisterActivity.class);
				intent.putExtra("uid",uid);
				startActivity(intent);
			}
		});
		rl_old_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WechatBindPhoneActivity.this,ChangePhoneActivity.class);
				intent.putExtra("uid",uid);
				startActivity(intent);
			}
		});
	}

	public void back(View v) {
		closeCurrActivity();
	}
	@Override
	public void onBackPressed() {
		closeCurrActivity();
	}
	public void closeCurrActivity(){
		finish();
		// Called right after finish so the closing transition uses these left-in/right-out
		// animations instead of the default ones.
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}
	private void activityAnime() {
		overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
	}
}
