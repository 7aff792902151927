/*
 * WrapperAdapter wraps each content view from the caller's adapter in a SwipeMenuLayout, which
 * holds that view and a menu filled by mMenuCreator when the row is built. Touch handling is split
 * into stages. dispatchTouchEvent records where a touch goes down and closes any other open row.
 * startSwipeIfNeeded, reached from onInterceptTouchEvent or onTouchEvent, decides whether the
 * gesture is a swipe. onTouchEvent then scrolls the row and, when the finger lifts, leaves it open
 * or closed. mOpenRow is shared with WrapperAdapter, which drops it when the open row is recycled.
 */
package com.elrinex.Activities.Swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows open a menu on their right when swiped to the left. At most one
 * row is open: swiping it back to the right, or touching any other place of the list, closes it
 * (that touch does nothing else).
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /**
     * Any other value of mMenuStickTo, including the default 0, lets both group rows and child
     * rows be swiped.
     */
    private static final int STICK_TO_CHILDREN = 1;

    private SwipeMenuExpandableCreator mMenuCreator;
    private int mMenuStickTo;
    /**
     * Distance in pixels a finger must move before the gesture counts as a move rather than a tap.
     */
    private final int mTouchSlop;

    /**
     * The one row left open, or null. It is cleared when that row closes, is recycled, or the
     * adapter is replaced.
     */
    private SwipeMenuLayout mOpenRow;
    /**
     * The swipable row under the current ACTION_DOWN. It is null when there is no such row or once
     * the gesture has been judged vertical.
     */
    private SwipeMenuLayout mTouchRow;
    private boolean mSwiping;
    /**
     * Set after a touch that only closed the open row; all events up to the ACTION_UP or
     * ACTION_CANCEL are then swallowed.
     */
    private boolean mBlocked;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scroll when the swipe started: 0 for a closed row, or the menu width for an open
     * row being swiped shut.
     */
    private int mStartScroll;

    public SwipeMenuExpandableListView(Context context) {
        this(context, null);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Menus are built when a row is created, so this must be set before setAdapter. Rows that
     * already exist keep their menus.
     */
    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    /**
     * With 1 the menus stick to the children: only child rows can be swiped open.
     */
    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    /**
     * Only this overload wraps rows. A plain adapter given to the inherited setAdapter gets no
     * swipe menus.
     */
    public void setAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
        // These rows belong to the old adapter.
        mOpenRow = null;
        mTouchRow = null;
        super.setAdapter(new WrapperAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mBlocked = false;
            // The row is chosen from the position at ACTION_DOWN and kept for the whole gesture.
            mTouchRow = findSwipableRow((int) mDownX, (int) mDownY);
            // This also fires when the touch lands outside any swipable row, because mTouchRow is
            // then null.
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                // A touch outside the open row only closes it.
                mOpenRow.close();
                mOpenRow = null;
                mTouchRow = null;
                mBlocked = true;
            }
        }
        if (mBlocked) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mBlocked = false;
            }
            // Returning true consumes the event, so neither the list nor its rows see any part of
            // the blocked gesture.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reached while a row's own views take the touch; a horizontal move takes it from them.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfNeeded(ev)) {
            // Once this returns true, the row's own views receive ACTION_CANCEL and the rest of
            // the gesture goes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && startSwipeIfNeeded(ev)) {
            // Example: menu width 200 and a closed row (mStartScroll 0). A finger 80 px left of
            // mDownX scrolls the row to 80; at 300 px it is clamped to 200; moving right of the
            // start point is clamped to 0.
            int x = mStartScroll + (int) (mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.getMenuWidth())), 0);
            return true;
        }
        if (mSwiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The row opens only when more than half of the menu is showing. With a width of 200,
            // a scroll of 120 opens it and a scroll of 100 closes it.
            if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                mTouchRow.open();
                // Any other open row was already closed at ACTION_DOWN, so this row is the only
                // open one.
                mOpenRow = mTouchRow;
            } else {
                mTouchRow.close();
                if (mOpenRow == mTouchRow) {
                    mOpenRow = null;
                }
            }
            mSwiping = false;
            mTouchRow = null;
            // Consuming the up event stops it from clicking the row.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Returns whether the current gesture swipes mTouchRow, deciding it on the first move past the
     * touch slop: mostly horizontal and, for a closed row, to the left starts a swipe; mostly
     * vertical leaves the gesture to the list.
     */
    private boolean startSwipeIfNeeded(MotionEvent ev) {
        // Decided once per gesture. After a vertical decision mTouchRow is null, so this keeps
        // returning false.
        if (mSwiping || mTouchRow == null) {
            return mSwiping;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A tie goes to the list: with dx and dy both 20 and a slop of 16, the list scrolls.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
            mTouchRow = null;
        } else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx < 0 || mTouchRow.getScrollX() > 0)) {
            // Only a leftward move can open a closed row; a rightward move is accepted only for a
            // row already scrolled open.
            mSwiping = true;
            // Moving the start point here makes the row follow from where the swipe was
            // recognised, instead of jumping by the slop distance already moved.
            mDownX = ev.getX();
            mStartScroll = mTouchRow.getScrollX();
            if (getParent() != null) {
                // Keeps enclosing scrolling views from taking over the horizontal gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Let the list drop its pressed state and pending click or long press.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // Calls the inherited onTouchEvent directly, so this cancel does not pass through the
            // swipe logic above.
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mSwiping;
    }

    private SwipeMenuLayout findSwipableRow(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns a flat list position, while getChildAt takes an index among the
        // visible children.
        View view = getChildAt(position - getFirstVisiblePosition());
        // Header or footer views, and anything else not built by WrapperAdapter, are never swiped.
        if (!(view instanceof SwipeMenuLayout)) {
            return null;
        }
        SwipeMenuLayout row = (SwipeMenuLayout) view;
        // A zero-width menu, which results from having no creator or no items, makes the row
        // unswipable. With STICK_TO_CHILDREN, group rows are excluded.
        if (!row.isSwipable() || row.getMenuWidth() <= 0
                || (mMenuStickTo == STICK_TO_CHILDREN && !row.isChild())) {
            return null;
        }
        return row;
    }

    /**
     * Wraps each content view of the caller's adapter in a SwipeMenuLayout. A recycled row hands
     * its content view back to the caller as convertView and is kept when the caller reuses it.
     */
    private class WrapperAdapter extends BaseExpandableListAdapter {

        private final BaseSwipeMenuExpandableListAdapter mAdapter;

        WrapperAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            ContentViewWrapper content = mAdapter.getGroupViewAndReUsable(groupPosition, isExpanded,
                    row == null ? null : row.getContentView(), parent);
            return bindRow(row, content, false, mAdapter.isGroupSwipable(groupPosition));
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            ContentViewWrapper content = mAdapter.getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                    row == null ? null : row.getContentView(), parent);
            return bindRow(row, content, true, mAdapter.isChildSwipable(groupPosition, childPosition));
        }

        private SwipeMenuLayout bindRow(SwipeMenuLayout row, ContentViewWrapper content, boolean isChild, boolean isSwipable) {
            // A recycled row now shows another position, so it must no longer count as the open
            // row.
            if (row != null && row == mOpenRow) {
                mOpenRow = null;
            }
            // The wrapper is kept only when the caller reused the same content view and the row's
            // kind and swipability are unchanged; otherwise a new SwipeMenuLayout takes the
            // content view from its old parent.
            if (row != null && content.isReUsable() && row.getContentView() == content.getView()
                    && row.isChild() == isChild && row.isSwipable() == isSwipable) {
                // A recycled row may still be scrolled open.
                row.close();
                return row;
            }
            SwipeMenu menu = new SwipeMenu(getContext());
            // An unswipable row gets an empty menu, so its menu width is 0.
            if (isSwipable && mMenuCreator != null) {
                if (isChild) {
                    mMenuCreator.createChild(menu);
                } else {
                    mMenuCreator.createGroup(menu);
                }
            }
            return new SwipeMenuLayout(getContext(), content.getView(), menu, isChild, isSwipable);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the caller's adapter, so its notifyDataSetChanged reaches the list
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getGroupCount() {
            // Counts, items, ids and view types are passed through unchanged, so positions and
            // recycling match the caller's adapter.
            return mAdapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mAdapter.getChildrenCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mAdapter.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mAdapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mAdapter.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mAdapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return mAdapter.isChildSelectable(groupPosition, childPosition);
        }





        @Override
        public int getGroupTypeCount() {
            return mAdapter.getGroupTypeCount();
        }

        @Override
        public int getGroupType(int groupPosition) {
            return mAdapter.getGroupType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return mAdapter.getChildTypeCount();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return mAdapter.getChildType(groupPosition, childPosition);
        }
    }
}
