/*
 * Base for the activities: each instance joins ActivityCollector on create and leaves it on
 * destroy. It becomes MyActyManager's current activity on create and again on every resume, so
 * returning to an older screen makes it current again.
 */
package com.lorletro.steel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.hss01248.dialog.MyActyManager;
import com.lorletro.steel.utils.ActivityCollector;

/**
 * 所有Activity的基类，创建时登记到ActivityCollector，销毁时移除；
 * 显示时设为StyledDialog的当前Activity
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        MyActyManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyActyManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
