/*
 * Shares a web link with a title, thumbnail and description to one chosen platform through the
 * Umeng share API, and reports the outcome with toasts. The activity passed in is kept in a static
 * field so the shared listener can show its toasts there.
 */
package com.lorletro.steel.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

public class ShareUtil {

    /**
     * Last activity passed to SharePersonalCard; it is overwritten on each call, so toasts appear
     * in the most recent caller.
     */
    private static Activity context;
    private ShareUtil (){}

    public static void SharePersonalCard(Activity context , SHARE_MEDIA Platform, String url, UMImage img, String title, String text){
        ShareUtil.context = context;
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(img);
        web.setDescription(text);

        // The text is sent both as the share text and as the web page description.
        new ShareAction(context)
                .setPlatform(Platform)
                .setCallback(umShareListener)
                .withText(text)
                .withMedia(web)
                .share();

    }

    private static UMShareListener umShareListener = new UMShareListener() {
        // Nothing happens when sharing starts; only the three outcomes below show a toast.
        @Override
        public void onStart(SHARE_MEDIA share_media){

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat","platform"+platform);

            Toast.makeText(context,"分享成功",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            Toast.makeText(context,"分享取消",Toast.LENGTH_SHORT).show();
        }
    };
}
