package com.lorletro.steel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 购物车数量加减控件. The cart only keeps a field of this type, so it holds no buttons yet.
 */
public class AmountView extends LinearLayout {

    /**
     * Only the XML inflation constructor exists, so the view is created from layouts only.
     */
    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
