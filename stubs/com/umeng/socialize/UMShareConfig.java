// Stand-in for Umeng share's UMShareConfig; the registry does not serve it.
// There is no Umeng service here, so the setting changes nothing.
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
