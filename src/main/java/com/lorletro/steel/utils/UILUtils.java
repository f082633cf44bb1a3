package com.lorletro.steel.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a network image into a view. dontAnimate keeps CircleImageView working, which cannot
 * draw Glide's cross-fade drawable.
 */
public class UILUtils {

    /**
     * Glide is tied to the application context, so loads are not paused or cancelled with the
     * screen's lifecycle.
     */
    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).load(url).dontAnimate().into(imageView);
    }
}
