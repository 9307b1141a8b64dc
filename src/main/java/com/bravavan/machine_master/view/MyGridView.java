/*
 * A GridView subclass that changes only how it is measured. The width comes from the parent
 * unchanged, and the height is measured against a nearly unbounded limit, so every row is laid
 * out.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let the grid take its full content height inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by two keeps the bound inside the size bits, since a MeasureSpec uses its top
        // two bits for the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
