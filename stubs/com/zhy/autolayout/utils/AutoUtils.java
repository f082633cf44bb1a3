// Stand-in for AutoLayout's AutoUtils (com.zhy.autolayout.utils); the registry does not serve it.
// The layouts here are sized in dp and the manifest gives no design size, so there is nothing to scale.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }

    public static void auto(View view) {
    }
}
