/*
 * Reports this WeChat share callback screen to Umeng analytics: each resume starts a page record
 * under a fixed page name and a session, and each pause ends both.
 */
package com.lorletro.steel.wxapi;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    private final String mPageName = "微信分享回调界面";
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
