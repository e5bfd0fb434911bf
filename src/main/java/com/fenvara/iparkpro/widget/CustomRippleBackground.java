/*
 * Adds nothing to RippleBackground; having only the (Context, AttributeSet) constructor, it is
 * built by layout inflation.
 */
package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.skyfishjy.library.RippleBackground;

/**
 * The main screen's searching ripple; startRippleAnimation and stopRippleAnimation come from
 * RippleBackground.
 */
public class CustomRippleBackground extends RippleBackground {

    public CustomRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
