/*
 * Relative layout that clips its drawing to a pill shape: a rectangle whose left and right ends
 * are semicircles with a diameter equal to the view height, rebuilt from the current size on every
 * onDraw.
 */
package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ClipCircleRelativeLayout extends RelativeLayout {
    private Paint paint;
    private Path clipPath = new Path();

    public ClipCircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this the clip path would never be applied.
        setWillNotDraw(false);
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int radius = h / 2;
        clipPath.reset();
        // With w=300, h=100: radius 50, top edge from x=50 to 250, right arc in box 200..300
        // sweeping from the top down to (250,100), bottom edge back to x=50, left arc closing at
        // (50,0).
        clipPath.moveTo(radius, 0);
        clipPath.lineTo(w - radius, 0);
        clipPath.arcTo(w - 2 * radius, 0, w, h, 270, 180, false);
        clipPath.lineTo(radius, 2 * radius);
        clipPath.arcTo(0, 0, 2 * radius, h, 90, 180, false);
        canvas.clipPath(clipPath);
    }
}
