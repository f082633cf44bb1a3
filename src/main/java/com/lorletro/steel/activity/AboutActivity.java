/*
 * Shows the about screen with the app version name from VersionUtils, and leaves with a backward
 * slide whether the user taps the back view or presses the system back key.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorletro.steel.utils.VersionUtils;
import com.yyhl1.yxhlwhw.R;

/**
 * @description :关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("版本号：V" + VersionUtils.getCurrVersion_name(this));
    }

    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    /**
     * Finishes first and then sets the left-in/right-out transition, so the close animates as a
     * step back.
     */
    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
