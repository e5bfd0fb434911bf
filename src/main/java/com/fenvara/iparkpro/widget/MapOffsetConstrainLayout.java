/*
 * Constraint layout that works out where a map content child should sit relative to a sibling
 * operation panel, and forwards changed layout bounds to one registered listener. The offset is
 * recomputed from current view heights on each getOffset call, so it only holds after both this
 * view and the panel have been laid out.
 */
package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iparkpro.R;

public class MapOffsetConstrainLayout extends ConstraintLayout {
    public MapOffsetConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int computeOffset() {
        int vwHeight = getHeight();
        int offset = (int) (vwHeight * computeOperationRatio());
        // Works out to about half the panel height: with height 1000 and a 400 panel, ratio 0.6,
        // offset 600, result 500 - 300 = 200.
        return vwHeight / 2 - offset / 2;
    }

    /**
     * 操作区域以外的占比 计算方式：1 - 操作区域/总区域
     *
     * @return 操作区域以外的占比
     */
    private float computeOperationRatio() {
        // Requires the parent to be a View that contains view_operation_content; otherwise the
        // cast or the height lookup fails.
        View parent = (View) getParent();
        View viewById = parent.findViewById(R.id.view_operation_content);
        int operateH = viewById.getHeight();
        return 1f - operateH / (float) getHeight();
    }

    /**
     * 为MapContentLayout设置top与height
     *
     * @param topMargin topMargin
     */
    private void setMapContentLayoutParams(int topMargin) {
        RelativeLayout mapContent = getMapContent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapContent.getLayoutParams();
        lp.height = getHeight();
        lp.topMargin = topMargin;
        mapContent.setLayoutParams(lp);
    }

    /**
     * 获取MapContentLayout 相对于 自身的偏移量
     *
     * @return MapContentLayout 相对于 自身的偏移量
     */
    public int getOffset() {
        return computeOffset();
    }

    /**
     * 获取MapContentLayout
     *
     * @return RelativeLayout(MapContentLayout)
     */
    public RelativeLayout getMapContent() {
        // Searched among this layout's own descendants, unlike the operation panel, which is
        // looked up through the parent.
        return findViewById(R.id.rl_map_content);
    }

    /**
     * 布局变化时通知监听器
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout passes with unchanged bounds are not reported to the listener.
        if (!changed) {
            return;
        }
        if (changeListener != null) {
            changeListener.onLayoutChanged(left, top, right, bottom);
        }
    }

    /**
     * At most one listener; a later setChangeListener replaces it and null turns reporting off.
     */
    private LayoutChangeListener changeListener;

    public void setChangeListener(LayoutChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface LayoutChangeListener {
        void onLayoutChanged(int left, int top, int right, int bottom);
    }
}
