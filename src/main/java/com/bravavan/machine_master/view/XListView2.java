package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bravavan.machine_master.R;

/**
 * A ListView with load-more only (no pull to refresh): while load-more is enabled, a footer shows
 * and reaching the end of the list or tapping the footer calls onLoadMore.
 */
public class XListView2 extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener mListViewListener;
    private View mFooterContent;
    private boolean mEnablePullLoad;

    public XListView2(Context context) {
        this(context, null);
    }

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.view_xlistview2_footer, null);
        mFooterContent = footer.findViewById(R.id.tv_xlistview2_footer);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer row stays in the list; only its content is hidden while load-more is off.
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void loadMore() {
        if (mEnablePullLoad && mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
