/*
 * Lets rows be reordered by dragging their handle. A down on a row's handle is caught in
 * onInterceptTouchEvent, which records the start row and takes a snapshot bitmap; moves then come
 * to onTouchEvent and only update dragY and redraw; dispatchDraw paints the snapshot over the rows
 * at the finger; up or cancel ends the drag through stopDrag. dragPosition doubles as the "drag in
 * progress" flag that every later event checks.
 */
package com.bravavan.machine_master.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavan.machine_master.adapter.DragListAdapter;
import com.bravavan.machine_master.response.DragItemInfo;

/**
 * 可拖动排序的列表: a row whose tag is a DragItemInfo can be dragged by its dragImgView. A picture
 * of the row follows the finger, and on release the row moves to where it was dropped through
 * DragListAdapter.exchange.
 */
public class DragListView extends ListView {

    /**
     * INVALID_POSITION means no drag is in progress; any other value is the adapter position of
     * the grabbed row.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int dragOffsetY;
    private int dragY;
    private Paint dragPaint = new Paint();

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(180);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position, but getChildAt takes an index among
                // the visible children, so the first visible position is subtracted.
                View item = getChildAt(position - getFirstVisiblePosition());
                if (item.getTag() instanceof DragItemInfo) {
                    View handle = ((DragItemInfo) item.getTag()).dragImgView;
                    Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                    ((ViewGroup) item).offsetDescendantRectToMyCoords(handle, rect);
                    rect.offset(item.getLeft(), item.getTop());
                    if (rect.contains(x, y)) {
                        dragPosition = position;
                        // The finger's distance below the row's top, kept so the snapshot does not
                        // jump to put its top edge under the finger.
                        dragOffsetY = y - item.getTop();
                        dragY = y;
                        // Snapshot of the row as it looks now; it is drawn in place of live
                        // dragging, so the row views themselves never move.
                        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                        item.draw(new Canvas(dragBitmap));
                        invalidate();
                        // Returning true steals the gesture from the list, so the rest of it goes
                        // to onTouchEvent instead of scrolling.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int target = pointToPosition((int) ev.getX(), y);
                if (target == INVALID_POSITION) {
                    // Dropped above the first row or below the last one.
                    target = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // Nothing is exchanged when the row is dropped back on its own position.
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((DragListAdapter) getAdapter()).exchange(dragPosition, target);
                }
                stopDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        dragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so the snapshot sits on top; its top is the finger's y
            // minus the grab offset.
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
        }
    }
}
