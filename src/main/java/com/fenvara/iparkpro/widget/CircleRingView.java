/*
 * Custom view that paints three filled circles around the point (radius, radius), each 12dp wider
 * than the last and fainter than the one before. It has two looks sharing one Paint: a colored
 * state set by setColor (red at creation) and a white highlighted state, which also starts the
 * alpha sequence one step lower.
 */
package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

public class CircleRingView extends View {
    private Paint paint;
    private int color;

    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.paint = new Paint();
        this.color = Color.RED;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Gap between successive circles, converted from dp so the rings keep the same physical
        // spacing across screen densities.
        ringSpacing = ConvertUtils.dp2px(12.0F);
    }

    private int ringSpacing;
    private boolean highlighted = false;

    public void highlight() {
        this.highlighted = true;
        this.color = Color.WHITE;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int radius = Math.min(w, h) / 2;
        // Normal state alphas run 255, 180, 105; the highlighted branch subtracts before use,
        // giving 180, 105, 30.
        if (!highlighted) {
            int alpha = 255;
            for (int i = 1; i <= 3; i++) {
                paint.setAlpha(alpha);
                canvas.drawCircle(radius, radius, radius + (ringSpacing * i), paint);
                alpha -= 75;
            }
        } else {
            int alpha = 255;
            for (int i = 1; i <= 3; i++) {
                paint.setAlpha(alpha -= 75);
                canvas.drawCircle(radius, radius, radius + (ringSpacing * i), paint);
            }
        }
        // Restores full alpha so the shared Paint does not keep the last ring's transparency.
        paint.setAlpha(255);
    }

    public void setColor(int color) {
        // Clearing the flag returns onDraw to the brighter alpha sequence.
        this.highlighted = false;
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }
}
