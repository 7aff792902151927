package com.elrinex.Activities.Swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One row of a SwipeMenuExpandableListView: a horizontal layout whose first child is the content,
 * as wide as the row, and whose second child is the menu, laid out just past the right edge. The
 * menu is shown by scrolling the row to the left by up to the menu's width.
 */
public class SwipeMenuLayout extends LinearLayout {

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final boolean mIsChild;
    private final boolean mIsSwipable;
    private int mMenuWidth;
    private boolean mOpen;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, boolean isChild, boolean isSwipable) {
        super(context);
        mContentView = contentView;
        mIsChild = isChild;
        mIsSwipable = isSwipable;
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);

        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(HORIZONTAL);
        for (SwipeMenuItem item : menu.getMenuItems()) {
            ImageView itemView = new ImageView(context);
            itemView.setBackground(item.getBackground());
            itemView.setImageDrawable(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(
                    item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        addView(mMenuView, new LinearLayout.LayoutParams(
                mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * The menu: a LinearLayout with one ImageView per menu item, in the order they were added.
     */
    public LinearLayout getMenuView() {
        return mMenuView;
    }

    public boolean isOpen() {
        return mOpen;
    }

    boolean isChild() {
        return mIsChild;
    }

    boolean isSwipable() {
        return mIsSwipable;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    void open() {
        mOpen = true;
        scrollTo(mMenuWidth, 0);
    }

    void close() {
        mOpen = false;
        scrollTo(0, 0);
    }
}
