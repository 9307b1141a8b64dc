/*
 * A subclass of the imported SDK's WebView that changes only how it is measured. It keeps the
 * parent's width and measures height against a nearly unbounded AT_MOST limit, so the page reports
 * its full height.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class NoScrollWebView extends WebView {
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let the web view take its full content height inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest bound that fits the size bits; a larger value
        // would spill into the two mode bits of the spec.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
