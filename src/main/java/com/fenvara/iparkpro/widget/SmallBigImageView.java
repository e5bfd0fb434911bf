/*
 * Image view that fits its drawable, aspect ratio kept, into a box as wide as the view and
 * anchored at the top, whose height moves between a fraction of the view height and the full
 * height. A ValueAnimator from 0 to 1 drives that height, and each frame rebuilds the shared image
 * matrix. The starting small size is applied in onMeasure once both a measured size and a drawable
 * exist.
 */
package com.fenvara.iparkpro.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * <pre>
 * @desc 图片高度在缩小比例与完整高度之间动画切换的ImageView
 * </pre>
 */
public class SmallBigImageView extends AppCompatImageView {
    //cache
    private final RectF srcRect = new RectF();
    /**
     * Reused across animation frames so no rectangles are allocated per update.
     */
    private final RectF dstRect = new RectF();
    @SuppressWarnings("FieldCanBeLocal")
    private Matrix matrix;

    public SmallBigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs once a drawable is set. Until then nothing is applied, and a later measure tries again.
     */
    private void applyInitialScale() {
        if (initialized) {
            return;
        }
        applyScale(0f);
        // Stays false while there is no drawable, so a later measure retries.
        initialized = getDrawable() != null;
    }

    @SuppressLint("LogNotTimber")
    private void applyScale(float percent) {
        if (getDrawable() == null) {
            return;
        }
        int hw = getDrawable().getIntrinsicWidth();
        int hh = getDrawable().getIntrinsicHeight();
        int vw = getMeasuredWidth();
        int vh = getMeasuredHeight();
        int smallHeight = (int) (vh * smallPercent);
        // With height 1000 and smallPercent 0.6: smallHeight is 600, and percent 0.5 gives 600 +
        // 400 * 0.5 = 800.
        int tmpHeight = (int) (smallHeight + (vh - smallHeight) * percent);
        //dstHeight*([0.6-1])
        srcRect.set(0, 0, hw, hh);
        dstRect.set(0, 0, vw, tmpHeight);
        matrix.reset();
        // CENTER scales uniformly so the whole drawable fits, then centers it in the box; a
        // shorter box keeps the image in the upper part of the view.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
        Log.d("SmallBigImageView", "cal: percent=" + percent + ",vheight=" + vh + ",smallHeight=" + smallHeight + ",tmpHeight=" + tmpHeight);
    }

    private ValueAnimator animator;

    private void onAnimatorUpdate(ValueAnimator animator) {
        float percent = (float) animator.getAnimatedValue();
        applyScale(percent);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // The MATRIX scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(valueAnimator -> onAnimatorUpdate(valueAnimator));
    }

    public void animate(int duration, boolean reverse) {
        animator.setDuration(duration);
        if (reverse) {
            // Runs the animation backward toward the small size, starting from its current point
            // if it is already running.
            animator.reverse();
        } else {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private float smallPercent = 0.6f;

    private boolean initialized;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size must exist before applyScale reads it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            //初始化大小
            applyInitialScale();
        }
    }

    public void setSmallPercent(float smallPercent) {
        // Not applied immediately; the new fraction is used at the next scale computation.
        this.smallPercent = smallPercent;
    }
}
