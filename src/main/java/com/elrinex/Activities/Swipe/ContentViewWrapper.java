package com.elrinex.Activities.Swipe;

import android.view.View;

/**
 * A row's content view, plus whether it is the recycled convertView (true) or a new view (false).
 */
public class ContentViewWrapper {

    private final View mView;
    private final boolean mIsReUsable;

    public ContentViewWrapper(View view, boolean isReUsable) {
        mView = view;
        mIsReUsable = isReUsable;
    }

    public View getView() {
        return mView;
    }

    public boolean isReUsable() {
        return mIsReUsable;
    }
}
