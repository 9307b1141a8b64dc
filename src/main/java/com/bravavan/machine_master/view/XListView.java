/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. The list registers itself as
 * its own scroll listener and passes every scroll event on to whatever listener the caller set.
 * onTouchEvent grows the header as the user pulls at the top, and on release either starts a
 * refresh (holding the header open and calling onRefresh) or collapses it. Load-more starts from a
 * footer tap or from an idle scroll that ends with the footer in view. pullRefreshing and
 * pullLoading keep the two actions from overlapping, and the caller must call stopRefresh or
 * stopLoadMore when data arrives, or no later refresh or load can start.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.R;

/**
 * 类    名:    XListView
 * 功    能:     下拉刷新、加载更多的ListView
 *
 * Its refresh header is row 0, ahead of any header the caller adds, and the load-more footer is
 * the last row; neither is clickable as an item, so callers read rows with
 * parent.getItemAtPosition(position). Load-more starts on a footer click or when a scroll stops
 * with the footer in view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉阻尼：头部露出的高度是手指移动距离除以这个数
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * Raw screen y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * The caller's listener, which is kept here because the list itself holds the real
     * registration.
     */
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    private LinearLayout headerContent;
    private TextView headerHint;
    /**
     * 头部完全露出的高度，下拉超过它松手即刷新
     */
    private int headerHeight;
    /**
     * enablePullRefresh allows pulling at all; pullRefreshing is true from release until
     * stopRefresh.
     */
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private TextView footerHint;
    /**
     * enablePullLoad allows load-more and shows the footer; pullLoading is true from startLoadMore
     * until stopLoadMore.
     */
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // super must be called here because this class's setOnScrollListener only stores the
        // listener and would leave the list unregistered.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = (LinearLayout) headerView.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        // Read from the layout's declared height rather than a measured one, so it is known before
        // the first layout pass.
        headerHeight = headerHint.getLayoutParams().height;
        // Added during construction, so the refresh header is row 0, before any header the caller
        // adds; false makes it unselectable.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Hidden until setPullLoadEnable(true) turns load-more on.
        footerHint.setVisibility(View.GONE);
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Collapses a header that is open at the moment pulling is turned off.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // If a load is still pending when load-more is turned back on, the footer keeps saying
            // so.
            footerHint.setText(pullLoading ? "正在加载..." : "加载更多");
            footerHint.setVisibility(View.VISIBLE);
        } else {
            footerHint.setVisibility(View.GONE);
        }
    }

    /**
     * 结束下拉刷新，收起头部
     */
    public void stopRefresh() {
        // Both the text and the height go back to their idle state, ready for the next pull.
        pullRefreshing = false;
        headerHint.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        pullLoading = false;
        // The footer stays visible; a caller with no more pages hides it with
        // setPullLoadEnable(false).
        footerHint.setText("加载更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 列表自己要听滚动（加载更多），调用者的监听转交
        scrollListener = l;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamps an upward drag that would shrink the header below zero.
        lp.height = height < 0 ? 0 : height;
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void startLoadMore() {
        // The guard stops a second onLoadMore while one is pending, for example when several idle
        // scrolls stop at the footer.
        if (!enablePullLoad || pullLoading || pullRefreshing) {
            return;
        }
        pullLoading = true;
        footerHint.setText("正在加载...");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when the list missed the ACTION_DOWN, so the first move gives a delta of 0
        // instead of a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header grows by deltaY / OFFSET_RATIO: a 90 px drag opens it by 50 px.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only with row 0 in view; once the header is open, an upward move
                // (negative delta) may shrink it.
                if (enablePullRefresh && !pullRefreshing && !pullLoading && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
                    // With headerHeight 60, the hint turns to 松开刷新 once the header passes 60 px,
                    // which takes just over 108 px of drag.
                    headerHint.setText(getHeaderHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                    // Pins the list to the top so the drag enlarges the header instead of
                    // scrolling the rows.
                    setSelection(0);
                }
                break;
            default:
                // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture.
                lastY = -1;
                // During a refresh the header is left at headerHeight until stopRefresh.
                if (!pullRefreshing) {
                    if (enablePullRefresh && !pullLoading && getHeaderHeight() > headerHeight) {
                        pullRefreshing = true;
                        headerHint.setText("正在刷新...");
                        // Snaps the header to its full height, however far past it the user
                        // pulled.
                        setHeaderHeight(headerHeight);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    } else {
                        // A release short of the threshold, or with pulling off, collapses the
                        // header.
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // super still handles the event, so ordinary scrolling and flinging keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this is true when the footer is on
        // screen: 10 items give a count of 12 and a last index of 11.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        // The caller's listener sees every state change after the list's own check.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
