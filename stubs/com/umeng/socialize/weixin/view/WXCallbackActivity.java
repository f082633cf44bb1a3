// Stand-in for Umeng share's WeChat callback screen; the registry does not serve it.
// No Umeng handler is here to take WeChat's answer, so the screen closes once it is shown.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
