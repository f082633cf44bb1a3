// Stand-in for com.hss01248.dialog.config.ConfigBean (DialogUtil), which the registry does not serve:
// a dialog built by StyledDialog, shown on MyActyManager's current activity.
package com.hss01248.dialog.config;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.hss01248.dialog.MyActyManager;

public abstract class ConfigBean {

    protected abstract Dialog build(Activity activity);

    public Dialog show() {
        Activity activity = MyActyManager.getInstance().getCurrentActivity();
        if (activity == null) {
            Log.w("StyledDialog", "no current activity: MyActyManager.setCurrentActivity was not called");
            return null;
        }
        Dialog dialog = build(activity);
        dialog.show();
        return dialog;
    }
}
