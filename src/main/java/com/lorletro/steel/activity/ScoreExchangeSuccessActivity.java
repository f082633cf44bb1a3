/*
 * A static confirmation screen shown after points are cashed out. It only inflates its layout, and
 * it closes with the same slide-out animation from either the back view or system back.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;

import com.yyhl1.yxhlwhw.R;

/**
 * @description :积分兑现成功页面
 */
public class ScoreExchangeSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange_success);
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
}
