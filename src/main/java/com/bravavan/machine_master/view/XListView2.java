package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The comment list of ShowDiscussDialog. The dialog turns load-more off and loads no more pages, so
 * the list has no footer and never calls its listener.
 */
public class XListView2 extends ListView {

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener l) {
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
