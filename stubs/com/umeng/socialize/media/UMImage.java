// Stand-in for Umeng share's UMImage; the registry does not serve it.
// Nothing is shared here, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
