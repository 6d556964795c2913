/*
 * Lays the adapter's cells out in one row and scrolls them by a single pixel offset, mOffset. Each
 * layout pass rebuilds the row: all children go to a recycle queue, every cell is measured to find
 * the scroll limit, the offset is clamped, and only the cells in sight are added back. Drags move
 * the offset directly. Flings are run by a Scroller that onLayout advances, posting another layout
 * for as long as it runs.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/** The player overlay's channel strip: the adapter's cells side by side, scrolled and flung sideways, tapped to pick. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private int mOffset = 0;                 // pixels scrolled from the first cell's left edge
    private int mFirstPosition = 0;          // adapter position of the first child
    private final Queue<View> mRecycled = new LinkedList<View>();
    /**
     * A scratch view used only for measuring. It is reused as its own convertView and never added
     * as a child.
     */
    private View mMeasureCell;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mOffset = 0;
            requestLayout();
        }
    };

    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling when a finger lands. Returning true lets the detector receive
                // the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left raises the
                // offset and moves the cells left.
                mOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset grows opposite to the finger. The upper
                // bound is left open, and onLayout clamps to the real limit.
                mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children are consecutive adapter positions starting at mFirstPosition,
                        // so the child index maps straight to a position.
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOffset = 0;
        mScroller.forceFinished(true);
        // Old scratch and recycled views are dropped so that they are not passed as convertView to
        // the new adapter.
        mMeasureCell = null;
        mRecycled.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.offer(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }

        // While a fling runs, the offset comes from the scroller's current position.
        boolean scrolling = mScroller.computeScrollOffset();
        if (scrolling) {
            mOffset = mScroller.getCurrX();
        }

        // measure every cell (in one scratch view) to know how far the strip may scroll
        int count = mAdapter.getCount();
        int[] widths = new int[count];
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            mMeasureCell = mAdapter.getView(i, mMeasureCell, this);
            widths[i] = measure(mMeasureCell).getMeasuredWidth();
            totalWidth += widths[i];
        }

        // For example, widths of 100, 150 and 200 in a 300 px view give a total of 450 and a limit
        // of 150; a shorter total gives 0, so nothing scrolls.
        int maxOffset = Math.max(0, totalWidth - getWidth());
        if (mOffset < 0 || mOffset > maxOffset) {
            mOffset = Math.max(0, Math.min(mOffset, maxOffset));
            // Hitting either end stops the fling, so no further layout is posted.
            mScroller.forceFinished(true);
            scrolling = false;
        }

        // lay out the cells in sight
        int x = -mOffset;
        mFirstPosition = -1;
        for (int i = 0; i < count && x < getWidth(); i++) {
            // Cells wholly left of the view are skipped. With the widths above and an offset of
            // 120, cell 0 spans -120 to -20 and is skipped, cell 1 spans -20 to 130 and becomes
            // mFirstPosition, cell 2 spans 130 to 330, and the loop stops at 330.
            if (x + widths[i] > 0) {
                View cell = measure(mAdapter.getView(i, mRecycled.poll(), this));
                ViewGroup.LayoutParams params = cell.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Adds the view without requesting another layout, since this already runs inside
                // one.
                addViewInLayout(cell, -1, params, true);
                cell.layout(x, 0, x + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                if (mFirstPosition < 0) {
                    mFirstPosition = i;
                }
            }
            x += widths[i];
        }

        if (scrolling) {
            // Posted rather than called, so the next pass runs after this one ends and advances
            // the fling.
            post(mRequestLayout);
        }
    }

    private View measure(View cell) {
        // Measuring AT_MOST this view's size lets each cell choose its own width, up to the full
        // view.
        cell.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        return cell;
    }
}
