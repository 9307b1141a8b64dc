/*
 * Lays out child labels in rows: each label is placed after the previous one with a fixed gap, and
 * a new row starts when the next label would overrun the width inside the padding. onMeasure and
 * onLayout run the same wrap loop, one to sum the height and the other to place the children, so a
 * change to the rule must be made in both. Every setter clears the old labels, inflates one
 * TextView for each entry and wires its tap to one of the two listeners; the listeners are read
 * when the tap happens, so they may be set before or after the labels.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.response.BrandListResponse;
import com.bravavan.machine_master.response.BrandResponse;
import com.bravavan.machine_master.response.ClassicResponse;
import com.bravavan.machine_master.tools.Utils;

import java.util.List;

/**
 * 自动换行的标签: lays its labels out left to right and starts a new line when the next one does
 * not fit. Each setXxxLabels call replaces all labels.
 */
public class LineBreakLayout extends ViewGroup {

    private static final int SPACE_DP = 8;

    /**
     * Gap in pixels used both between labels on a row and between rows.
     */
    private int space;
    private OnTextClickListener onTextClickListener;
    private OnClassicClickListener onClassicClickListener;

    /** A tapped label: the history or label text, or the id of the classic or brand it shows. */
    public interface OnTextClickListener {
        void onClick(String id);
    }

    /** A tapped setClassicLabels2 label: its name and id. */
    public interface OnClassicClickListener {
        void onClick(String name, String id);
    }

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp is converted once here; at density 2 the gap is 16 px.
        space = Utils.dp2px(context, SPACE_DP);
    }

    public void setTextOnClickListener(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    public void setOnClassicClickListener(OnClassicClickListener onClassicClickListener) {
        this.onClassicClickListener = onClassicClickListener;
    }

    // 搜索历史: a tap passes the text.
    public void setHistoryLabels(String[] labels) {
        removeAllViews();
        for (String label : labels) {
            addLabel(label, label);
        }
    }

    // 职位标签: shown only.
    public void setDutyLabels(String[] labels) {
        removeAllViews();
        for (String label : labels) {
            addLabel(label);
        }
    }

    // 分类: a tap passes the classic's ID.
    public void setClassicLabels(List<ClassicResponse.Classic> list) {
        removeAllViews();
        for (ClassicResponse.Classic classic : list) {
            addLabel(classic.NAME, classic.ID);
        }
    }

    // 分类: a tap passes the classic's NAME and ID.
    public void setClassicLabels2(List<ClassicResponse.Classic> list) {
        removeAllViews();
        for (final ClassicResponse.Classic classic : list) {
            // These taps go to onClassicClickListener, not onTextClickListener, and carry both the
            // name and the id.
            addLabel(classic.NAME).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClassicClickListener != null) {
                        onClassicClickListener.onClick(classic.NAME, classic.ID);
                    }
                }
            });
        }
    }

    // 品牌: a tap passes the brand's ID.
    public void setBrandLabels(List<BrandResponse.Brand> list) {
        removeAllViews();
        for (BrandResponse.Brand brand : list) {
            addLabel(brand.NAME, brand.ID);
        }
    }

    // 品牌机型: a tap passes the type's CHID.
    public void setBrandListLabels(List<BrandListResponse.BrandList> list) {
        removeAllViews();
        for (BrandListResponse.BrandList brandList : list) {
            addLabel(brandList.NAME, brandList.CHID);
        }
    }

    /** Adds a label whose tap passes value to the OnTextClickListener. */
    private void addLabel(String text, final String value) {
        // A null listener at tap time makes the tap do nothing.
        addLabel(text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTextClickListener != null) {
                    onTextClickListener.onClick(value);
                }
            }
        });
    }

    private TextView addLabel(String text) {
        // Inflated with this as parent but not attached, so the layout's own parameters apply;
        // addView attaches it right after.
        TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_line_break_label, this, false);
        label.setText(text);
        addView(label);
        return label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        // Labels may be as wide as the inner width at most, and as tall as they need.
        measureChildren(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps the first label of a row on that row even when it is as wide as
            // maxWidth. With maxWidth 300, a gap of 16 and widths 100, 120 and 90, x becomes 116
            // and then 252, and 252 + 90 = 342 > 300 moves the third label to a new row.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + space;
                x = 0;
                lineHeight = 0;
            }
            // The gap is added after every label, so the next overrun test already counts the
            // space in front of the next label.
            x += w + space;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here because the loop only adds a row's height when it
        // wraps; with no children the height is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the full offered size; the height is fitted to the parent's
        // constraint.
        setMeasuredDimension(widthSize, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputes the inner width from the final bounds, which should match what onMeasure
        // used, so labels wrap at the same points.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + space;
                x = 0;
                lineHeight = 0;
            }
            // Children are offset by the left padding here, while x itself starts at 0 for each
            // row.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + space;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
