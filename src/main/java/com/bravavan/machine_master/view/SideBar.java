/*
 * Draws 27 index labels in equal horizontal bands and turns touches on them into letter picks.
 * dispatchTouchEvent maps the touch's y to a band index, tells the listener and the optional
 * TextView, and stores the index in choose. onDraw reads choose to colour and embolden that label.
 * Lifting or cancelling clears choose and hides the TextView, so the highlight lasts only as long
 * as the finger stays down.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: the letters A-Z and # stacked top to bottom. Touching or dragging over a letter
 * reports it to the listener and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into LETTERS of the label under the finger, or -1 when none is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so leftover pixels stay blank at the bottom: a height of 550 gives
        // bands of 20 px and 10 px unused.
        int singleHeight = height / LETTERS.length;
        paint.setAntiAlias(true);
        // The size fits both the band and the width: with a 20 px band and a 40 px width it is
        // min(16, 24) = 16.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The y passed to drawText is the text baseline, so each label sits on the bottom edge
            // of its own band.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // With a height of 550, y = 275 gives 275 / 550 * 27 = 13.5, cast to 13, which is "N"; a y
        // below the view gives 27 or more and is dropped by the range check.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // ACTION_DOWN and ACTION_MOVE both land here; the oldChoose check makes the
                // callback fire once per letter, not on every move within a band.
                if (oldChoose != c && c >= 0 && c < LETTERS.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // The view consumes every event, so it gets the whole gesture; super is not called, so no
        // plain touch handling runs.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
