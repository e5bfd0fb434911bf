/*
 * Lets implementers override only onAnimationEnd, since start and repeat default to doing nothing.
 */
package com.fenvara.iparkpro.util;

import android.view.animation.Animation;

public interface AnimationCallbacks extends Animation.AnimationListener  {
    @Override
    default void onAnimationStart(Animation animation) { }
    @Override
    default void onAnimationRepeat(Animation animation) { }
}
