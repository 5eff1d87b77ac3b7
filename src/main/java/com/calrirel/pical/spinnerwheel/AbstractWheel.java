/*
 * Implements a scrollable wheel of items with one current item. A touch drag moves scrollingOffset
 * through scrollBy. A fling or an animated move instead drives the Scroller, whose progress
 * scrollStep applies once per animation frame. scrollBy keeps scrollingOffset within half an item
 * of zero by moving currentItem, and setCurrent tells the listeners of each change. When any
 * motion ends, a short scroll of -scrollingOffset settles the wheel on an item. Subclasses supply
 * the item size, the touch coordinate and velocity along the axis, and the drawing.
 */
package com.calrirel.pical.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.calrirel.pical.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items, one of them current. It scrolls along its axis by a drag, a fling or an
 * animated move, and settles on the item nearest the middle. Subclasses measure and draw it.
 */
public abstract class AbstractWheel extends View {
    /**
     * Length in milliseconds of every startScroll, both for animated setCurrentItem and for the
     * settle after a drag or fling.
     */
    private static final int SCROLL_DURATION = 400;

    protected AbstractWheelTextAdapter viewAdapter;
    /**
     * Index into the adapter, kept within 0..count-1 by setCurrentItem and scrollBy; changed only
     * through setCurrent so listeners hear of it.
     */
    protected int currentItem;
    protected boolean cyclic;
    /** How far the items are drawn from their rest place, in pixels along the axis. */
    protected int scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * The scroller's Y at the last applied step; each step applies only the difference, so this is
     * reset to 0 whenever a scroll or fling starts from 0.
     */
    private int lastScrollPosition;
    /**
     * The touch coordinate already applied; it advances by the whole-pixel delta only, so the
     * fraction left over carries into the next move.
     */
    private float lastTouchPosition;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The item size can depend on the adapter's text size, so a new layout is requested as
            // well as a redraw.
            requestLayout();
            invalidate();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Scroller positions start at 0 for both scroll and fling, so position minus
            // lastScrollPosition is the movement since the previous frame.
            if (scroller.computeScrollOffset()) {
                int position = scroller.getCurrY();
                scrollBy(position - lastScrollPosition);
                lastScrollPosition = position;
            }
            // While the scroller runs, the step posts itself again. Once it has finished, any
            // leftover offset starts a settling scroll by -scrollingOffset, which ends with an
            // offset of 0, so the chain then stops. When scrollBy clamps at an end, it has already
            // zeroed the offset, so no settle follows.
            if (!scroller.isFinished()) postOnAnimation(this);
            else if (scrollingOffset != 0) startScroll(-scrollingOffset);
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollPosition = 0;
                // Only Y is used, starting at 0 with the axis velocity. The limits of
                // ±Integer.MAX_VALUE/2 leave the fling effectively unbounded, so scrollBy alone
                // enforces the wheel's ends.
                scroller.fling(0, 0, 0, (int) getAxisVelocity(velocityX, velocityY), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // Dropping a pending step first keeps a single step chain running, so frames are
                // never applied twice.
                removeCallbacks(scrollStep);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    /** The size of one item along the axis, in pixels. */
    protected abstract int getItemDimension();

    protected abstract float getAxisPosition(MotionEvent event);

    protected abstract float getAxisVelocity(float velocityX, float velocityY);

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
        viewAdapter = adapter;
        if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
        // Called even for a null adapter, so the wheel re-measures and redraws as empty.
        dataObserver.onChanged();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out of range, a cyclic wheel counts on round; any other wheel stays. Animated, a cyclic
     * wheel goes the shorter way round.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // An empty wheel ignores the call and keeps its state.
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!cyclic) return;
            // With 10 items, index -1 becomes ((-1 % 10) + 10) % 10 = 9, and index 23 becomes 3.
            index = ((index % count) + count) % count;
        }
        // Without an item size no pixel distance can be derived, so the change happens at once.
        if (animated && getItemDimension() > 0) {
            int steps = index - currentItem;
            // With 10 items, going from item 9 to item 1 gives steps -8. Since 8 > 5, steps
            // becomes -8 + 10 = 2, so the wheel goes forward two items through item 0.
            if (cyclic && Math.abs(steps) > count / 2) steps -= Integer.signum(steps) * count;
            // A positive offset lowers the index in scrollBy, so moving forward needs a negative
            // distance; subtracting scrollingOffset also absorbs any offset already present. With
            // dimension 100, steps 2 and offset 30, the distance is -230. The items pass one by
            // one, so listeners hear each intermediate index.
            startScroll(-steps * getItemDimension() - scrollingOffset);
        } else {
            // Stops any running scroll so it cannot carry on from the new item.
            scroller.forceFinished(true);
            scrollingOffset = 0;
            setCurrent(index);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void setCurrent(int index) {
        // A repeated index sends no event, so listeners see only real changes.
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        // Listeners run in the order they were added; a listener added twice is called twice.
        for (OnWheelChangedListener listener : changingListeners) listener.onChanged(this, old, index);
    }

    private void startScroll(int distance) {
        // The scroller starts at 0 to match how scrollStep computes its deltas.
        lastScrollPosition = 0;
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /**
     * Moves the items by delta pixels (positive towards the start), passing the current item on
     * to the one nearest the middle.
     */
    private void scrollBy(int delta) {
        int dimension = getItemDimension();
        int count = getItemsCount();
        // A wheel with no items or no item size does not move.
        if (dimension == 0 || count == 0) return;
        scrollingOffset += delta;
        // steps counts the whole items the offset has passed beyond half an item on either side.
        // With dimension 100, an offset of 40 plus a delta of 80 gives 120: since 120 > 50, steps
        // is 1 and the remainder 20 stops the loop, so the index goes down by one and the offset
        // becomes 20.
        int steps = 0;
        while (scrollingOffset - steps * dimension > dimension / 2) steps++;
        while (scrollingOffset - steps * dimension < -dimension / 2) steps--;
        int index = currentItem - steps;
        // Afterwards the offset lies within half an item of zero, so the item drawn in the middle
        // is currentItem.
        scrollingOffset -= steps * dimension;
        // A cyclic wheel wraps the index. A wheel that is not cyclic clamps the index when it
        // passes an end, or when item 0 is pulled down or the last item pulled up. It then zeroes
        // the offset and stops the scroller, so a fling halts at the edge.
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count || index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0) {
            index = Math.max(0, Math.min(count - 1, index));
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        setCurrent(index);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed but ignored while the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) return true;
        // The detector sees every event first, so it can recognise a fling on the release; flung
        // is true when onFling has started a scroll.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any motion so the finger takes over from there.
                scroller.forceFinished(true);
                lastTouchPosition = getAxisPosition(event);
                // Keeps a parent container from taking over the drag along the axis.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast drops the fraction; lastTouchPosition keeps it for the next move.
                int delta = (int) (getAxisPosition(event) - lastTouchPosition);
                if (delta != 0) {
                    scrollBy(delta);
                    lastTouchPosition += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a fling, a released drag settles on the nearest item; after a fling,
                // scrollStep settles once the fling ends.
                if (!flung && scrollingOffset != 0) startScroll(-scrollingOffset);
                break;
        }
        return true;
    }
}
