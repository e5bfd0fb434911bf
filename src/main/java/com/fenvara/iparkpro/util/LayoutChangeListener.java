/*
 * Folds the platform layout callback into one flag, true when any edge moved; unchanged bounds on
 * relayout give false.
 */
package com.fenvara.iparkpro.util;

import android.view.View;

public interface LayoutChangeListener extends View.OnLayoutChangeListener {
    void onLayoutChange(boolean valueHasChanged);

    @Override
    default void onLayoutChange(View view, int nLeft, int nTop, int nRight, int nBottom, int oLeft, int oTop, int oRight, int oBottom) {
        boolean valueHasChanged = nLeft != oLeft || nTop != oTop || nRight != oRight || nBottom != oBottom;
        onLayoutChange(valueHasChanged);
    }
}
