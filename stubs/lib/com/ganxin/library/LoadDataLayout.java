// Stand-in for the LoadDataLayout library view, which can't be had here. The children given in XML
// show only at SUCCESS; every other status shows a short text, and ERROR/NO_NETWORK a retry button.
package com.ganxin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows either the XML children or a built-in panel of status text and retry button.
 * onFinishInflate applies the starting SUCCESS once the XML children exist. Each setStatus call
 * adds the panel on its first run, then toggles every other child. The retry button passes the
 * current status to the reload listener.
 */
public class LoadDataLayout extends FrameLayout {
    public static final int LOADING = 10;
    public static final int SUCCESS = 11;
    public static final int EMPTY = 12;
    public static final int ERROR = 13;
    public static final int NO_NETWORK = 14;

    private LinearLayout statusView;
    private TextView statusText;
    private Button retry;
    private int status = SUCCESS;
    private OnReloadListener onReloadListener;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new LinearLayout(context);
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        retry = new Button(context);
        retry.setText("重新加载");
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    onReloadListener.onReload(v, status);
                }
            }
        });
        statusView.addView(statusText);
        statusView.addView(retry, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setStatus(status);
    }

    public void setStatus(int status) {
        this.status = status;
        if (statusView.getParent() == null) {
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != statusView) {
                child.setVisibility(status == SUCCESS ? VISIBLE : GONE);
            }
        }
        statusView.setVisibility(status == SUCCESS ? GONE : VISIBLE);
        switch (status) {
            case LOADING:
                statusText.setText("加载中…");
                break;
            case EMPTY:
                statusText.setText("暂无数据");
                break;
            case ERROR:
                statusText.setText("加载失败");
                break;
            case NO_NETWORK:
                statusText.setText("网络不可用");
                break;
        }
        retry.setVisibility(status == ERROR || status == NO_NETWORK ? VISIBLE : GONE);
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public interface OnReloadListener {
        void onReload(View v, int status);
    }
}
