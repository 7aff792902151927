package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.elrinex.R;

/**
 * The pages of one help topic, one help_page view (txtHelpPage) per entry of the string-array
 * help_pages_N, N being the topic index sent by HelpActivity.
 */
public class HelpDetailsAdaptor extends PagerAdapter {

    // Index = topic index in HelpActivity's menuList.
    private static final int[] TOPIC_PAGES = {
            R.array.help_pages_0, R.array.help_pages_1, R.array.help_pages_2,
            R.array.help_pages_3, R.array.help_pages_4, R.array.help_pages_5,
            R.array.help_pages_6, R.array.help_pages_7, R.array.help_pages_8,
            R.array.help_pages_9, R.array.help_pages_10
    };

    private final Context context;
    private final String[] pages;

    /**
     * language is the caller's Locale.getDefault() language; the resources already resolve to
     * that locale (values-tr for "tr"), so it is not used further. A topic out of range shows
     * topic 0, so there is always at least one page.
     */
    public HelpDetailsAdaptor(Context context, int topic, String language) {
        this.context = context;
        if (topic < 0 || topic >= TOPIC_PAGES.length) {
            topic = 0;
        }
        this.pages = context.getResources().getStringArray(TOPIC_PAGES[topic]);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.help_page, container, false);
        TextView txtHelpPage = page.findViewById(R.id.txtHelpPage);
        txtHelpPage.setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
