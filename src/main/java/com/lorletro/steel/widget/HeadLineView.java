/*
 * Cycles through its child views vertically. On each flip the current child slides up out of sight
 * while the next rises from below, over 500 ms, and a new flip comes every 3 seconds. setViews
 * replaces all children and restarts the cycle.
 */
package com.lorletro.steel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 头条滚动: shows the given views one at a time, sliding up to the next every 3 seconds.
 */
public class HeadLineView extends ViewFlipper {

    public HeadLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height: 1 is one height below, 0 its resting place,
     * -1 one height above. The x offset stays 0.
     */
    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(500);
        return a;
    }

    public void setViews(List<View> views) {
        // Flipping is stopped before the children are swapped, so the old cycle is never running
        // over a changing child list.
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        // With zero or one view there is nothing to cycle, so flipping stays stopped.
        if (views.size() > 1) {
            startFlipping();
        }
    }
}
