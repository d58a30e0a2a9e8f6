// Stand-in for the outside library's com.chauthai.swipereveallayout.SwipeRevealLayout: a row of two children, the secondary
// view (first child, at the left edge, underneath) and the main view (second child) that is dragged right to reveal it.
package com.chauthai.swipereveallayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {
    private final ViewDragHelper drag;
    private boolean lockDrag, opened;
    private int mainLeft;
    private SwipeListener swipeListener;
    /** ViewBinderHelper's hook: told whenever the row settles open or closed. */
    SwipeListener binderListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only reaches ViewGroup here. The library's SwipeRevealLayout reads its drag
     * edge, mode and fling velocity from these attributes; this stub ignores them and always drags
     * the main view rightward to uncover the secondary view at the left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drag = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return !lockDrag && child == main();
            }

            @Override
            public void onViewCaptured(View child, int pointerId) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, range()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Any rightward fling (xvel > 0) opens the row here, however slow. The library
                // opens on a fling only when its speed reaches the minimum fling velocity, and
                // otherwise decides by how far the view was dragged.
                boolean open = xvel > 0 || (xvel == 0 && child.getLeft() > range() / 2);
                if (drag.settleCapturedViewAt(open ? range() : 0, child.getTop())) postOnAnimation(settle);
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                mainLeft = left;
                if (swipeListener != null && range() > 0) swipeListener.onSlide(SwipeRevealLayout.this, left / (float) range());
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) settled(mainLeft > 0);
            }
        });
    }

    private View secondary() {
        return getChildAt(0);
    }

    private View main() {
        return getChildAt(1);
    }

    private int range() {
        return secondary().getWidth();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        move(true, animation);
    }

    public void close(boolean animation) {
        move(false, animation);
    }

    private void move(boolean open, boolean animation) {
        if (animation && isLaidOut()) {
            if (drag.smoothSlideViewTo(main(), open ? range() : 0, main().getTop())) postOnAnimation(settle);
        } else {
            drag.abort();
            opened = open;
            requestLayout();
        }
    }

    private void settled(boolean open) {
        if (open == opened) return;
        opened = open;
        if (swipeListener != null) {
            if (open) swipeListener.onOpened(this);
            else swipeListener.onClosed(this);
        }
        if (binderListener != null) {
            if (open) binderListener.onOpened(this);
            else binderListener.onClosed(this);
        }
    }

    /** Moves the main view on, frame by frame, to where the release or open/close sends it. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (drag.continueSettling(false)) postOnAnimation(this);
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !lockDrag && drag.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag) return super.onTouchEvent(ev);
        drag.processTouchEvent(ev);
        return true;
    }

    /** The row is as high as the main view; the secondary view gets that height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = main();
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(main.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight(), heightMeasureSpec);
        measureChild(secondary(), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t, range = secondary().getMeasuredWidth();
        secondary().layout(0, 0, range, height);
        if (drag.getViewDragState() == ViewDragHelper.STATE_IDLE) mainLeft = opened ? range : 0;
        main().layout(mainLeft, 0, mainLeft + main().getMeasuredWidth(), height);
    }

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }
}
