/*
 * Clips its own drawing to a circle centred in the view, then lets ImageView draw the picture
 * inside that clip. The path is rebuilt on every draw, so a change in the view's size is picked
 * up.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView whose picture is drawn inside the largest circle that fits the view.
 */
public class CircularImage extends ImageView {

    private Path clipPath = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        clipPath.reset();
        // For a 200x100 view the circle is centred at (100, 50) with radius 50, the shorter side
        // halved.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the clip confined to this draw call, so later drawing on the same
        // canvas is not cut to the circle.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
