/*
 * Opens UserActivity with a session from WeatherTest.onlineSession and checks its swipe-menu
 * expandable list: each user is a group whose one child is the user's role, role rows carry edit
 * and delete items, and a left swipe opens a row's menu while a swipe on another row closes it.
 * The AsyncTask work is held on a paused executor and drained once in setUp, so the list is filled
 * before each test.
 */
package com.elrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.elrinex.Activities.Swipe.SwipeMenuExpandableListView;
import com.elrinex.Activities.Swipe.SwipeMenuLayout;
import com.elrinex.Activities.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    private final PausedExecutorService executor = new PausedExecutorService();
    private SwipeMenuExpandableListView list;

    @Before
    public void openUsers() throws Exception {
        // The executor override comes before the activity is built, so the activity's load queues
        // there and runs only at runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        WeatherTest.onlineSession();
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.userExpandlist);
    }

    private static String text(SwipeMenuLayout row) {
        return ((TextView) row.getContentView()).getText().toString();
    }

    @Test
    public void usersAreGroupsWithTheirRoleAndEachRoleRowHasEditAndDelete() {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The users are expected in this order, each with the role shown in its one child row.
        String[][] users = {{"Demo User", "admin"}, {"Ayse Yilmaz", "user"}, {"Mehmet Demir", "guest"}};
        assertEquals(users.length, adapter.getGroupCount());
        for (int g = 0; g < users.length; g++) {
            assertEquals(users[g][0], text((SwipeMenuLayout) adapter.getGroupView(g, false, null, list)));
            assertEquals(1, adapter.getChildrenCount(g));
            assertEquals(users[g][1], text((SwipeMenuLayout) adapter.getChildView(g, 0, true, null, list)));
        }
        // A role row is built on its own to inspect its menu: edit in green first, then delete in
        // red.
        SwipeMenuLayout row = (SwipeMenuLayout) adapter.getChildView(0, 0, true, null, list); // its menu: edit, delete
        int[][] items = {{Color.GREEN, R.drawable.listedit}, {Color.RED, R.drawable.listdelete}};
        assertEquals(items.length, row.getMenuView().getChildCount());
        for (int i = 0; i < items.length; i++) {
            ImageView item = (ImageView) row.getMenuView().getChildAt(i);
            assertEquals(items[i][0], ((ColorDrawable) item.getBackground()).getColor());
            assertEquals(items[i][1], shadowOf(item.getDrawable()).getCreatedFromResId());
            // Each item is 150 px wide, so an open row with two items scrolls 300 px.
            assertEquals(150, item.getLayoutParams().width);
        }
    }

    /** Drags a finger along row's middle from 10 px short of the list's right edge 250 px to the left. */
    private void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px inside the list's right edge, at the row's vertical middle.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        // Sends six events 10 ms apart: DOWN at i = 0, MOVEs at 1 to 4 each 62.5 px further left,
        // and UP at i = 5 at the same x as i = 4, because min(i, 4) caps the move at 250 px.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x - 250 * Math.min(i, 4) / 4f, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingARoleRowLeftOpensItsMenuAndATouchElsewhereClosesIt() {
        // With group 0 expanded, child 1 of the list is that group's role row, "admin".
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeMenuLayout role = (SwipeMenuLayout) list.getChildAt(1);
        assertEquals("admin", text(role));
        swipeLeft(role);
        assertTrue(role.isOpen());
        // An open row is scrolled by the full width of its two 150 px items.
        assertEquals(300, role.getScrollX());

        // Child 0 is the user's group row; swiping it closes the open role row, and a zero sum of
        // both scrolls shows that neither row is left scrolled.
        View user = list.getChildAt(0);
        swipeLeft(user);
        assertFalse(role.isOpen());
        assertEquals(0, role.getScrollX() + user.getScrollX());
    }
}
