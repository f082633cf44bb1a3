// Stand-in for Umeng share's UMShareAPI; the registry does not serve it.
// Sign-in through Umeng cannot run here: the listener gets onStart, then onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    // Umeng's action code for "get the user's profile"
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, ACTION_GET_PROFILE,
                        new Throwable("Umeng sign-in is not available here"));
            }
        });
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * Empty here. Umeng's version forwards the result to the waiting callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
