package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvara.iparkpro.util.AppLogger;

public class CustomLayoutConstraintLayout extends ConstraintLayout {

    public CustomLayoutConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int left;
    private int top;
    private int right;
    private int bottom;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out on every pass, so a child that changes alone is placed again. Only
        // a pass whose bounds differ from the last recorded ones is logged.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (this.left != left || this.top != top || this.right != right || this.bottom != bottom) {
                AppLogger.debug("onLayout: changed=%b,left=%d,top=%d,right=%d,bottom=%d"
                        , changed
                        , left
                        , top
                        , right
                        , bottom
                );
            }
        }
        // The bounds are recorded on every pass, including skipped ones.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
