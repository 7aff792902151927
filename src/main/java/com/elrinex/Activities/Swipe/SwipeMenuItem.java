package com.elrinex.Activities.Swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a swipe menu: a box of the given width (in pixels) filled with the background and
 * showing the icon centred.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private int mIcon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }

    // Loaded from the resource given to setIcon; null when none was set.
    public Drawable getIcon() {
        return mIcon == 0 ? null : mContext.getDrawable(mIcon);
    }
}
