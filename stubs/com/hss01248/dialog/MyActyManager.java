// Stand-in for com.hss01248.dialog.MyActyManager (DialogUtil), which the registry does not serve:
// remembers the activity whose window StyledDialog's dialogs open on.
package com.hss01248.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MyActyManager {
    private static final MyActyManager instance = new MyActyManager();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static MyActyManager getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return current.get();
    }
}
