/*
 * Drives the help screens under Robolectric. The topic list must hold 11 topics, with the calendar
 * text at position 6. Clicking that topic must start HelpDetailsActivity, whose pager pages must
 * equal the help_pages_6 array. The dot images must mark the current page with active_dot and
 * every other page with nonactive_dot.
 */
package com.elrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.elrinex.Help.HelpActivity;
import com.elrinex.Help.HelpDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Returns each dot's drawable resource id in screen order, for example [active_dot,
     * nonactive_dot].
     */
    private static List<Integer> dots(HelpDetailsActivity details) {
        ViewGroup panel = details.findViewById(R.id.sliderdots);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // The shadow reports the resource id a drawable was created from, which a plain
            // Drawable does not expose.
            ids.add(shadowOf(((ImageView) panel.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return ids;
    }

    @Test
    public void tappedTopicOpensItsPagesWithDotsFollowingThePage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView topics = help.findViewById(R.id.listHelpMain);
        assertEquals(11, topics.getAdapter().getCount());
        // Row 6 is built straight from the adapter, because the list's on-screen children may not
        // be laid out yet.
        TextView topic = topics.getAdapter().getView(6, null, topics).findViewById(R.id.txtHelpTopic);
        assertEquals(help.getString(R.string.calendar), topic.getText().toString());

        shadowOf(topics).performItemClick(6);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Passing the started intent carries the clicked topic's extras into the details screen.
        HelpDetailsActivity details = Robolectric.buildActivity(HelpDetailsActivity.class, started).setup().get();
        ViewPager pager = details.findViewById(R.id.viewPagerHelp);
        List<String> pages = new ArrayList<>();
        // Only pages the pager has created are counted. With two pages and ViewPager's default
        // offscreen limit of 1, both exist.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((TextView) pager.getChildAt(i).findViewById(R.id.txtHelpPage)).getText().toString());
        }
        assertEquals(Arrays.asList(details.getResources().getStringArray(R.array.help_pages_6)), pages);
        // There are two dots for the two pages, and the first is active because the pager opens on
        // page 0.
        assertEquals(Arrays.asList(R.drawable.active_dot, R.drawable.nonactive_dot), dots(details));

        pager.setCurrentItem(1);
        // Idling lets the page-change listener redraw the dots before they are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(R.drawable.nonactive_dot, R.drawable.active_dot), dots(details));
    }
}
