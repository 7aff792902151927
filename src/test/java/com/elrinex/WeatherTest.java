/*
 * Checks WeatherActivity and HelpActivity against the server at modStatic.urlBase, with AsyncTask
 * work held on a paused executor that finishTasks drains together with the main looper. setUp logs
 * in through onlineSession, which posts to the login API and stores the token and station id, and
 * UsersTest reuses it for its own session. The tests compare the forecast lists with the server's
 * own forecast read from its state path, check that a refused reply leaves the lists unchanged
 * while a bad date leaves the day name blank, and check that offline both screens only show a
 * toast.
 */
package com.elrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elrinex.Activities.WeatherActivity;
import com.elrinex.Static.modStatic;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final PausedExecutorService executor = new PausedExecutorService();

    /** Logs in against the stand-in and keeps the session as LoginActivity does. */
    static void onlineSession() throws Exception {
        JSONObject reply = new JSONObject(modStatic.makeRequest(modStatic.urlLoginApi,
                "{\"email\":\"user@example.com\",\"password\":\"secret123\"}")).getJSONObject("response");
        modStatic.access_token = reply.getString("token");
        modStatic.EspID = reply.getString("stationID");
    }

    @Before
    public void setUp() throws Exception {
        // The override comes before each activity is built, so the weather request waits in the
        // executor until finishTasks runs it.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        onlineSession();
    }

    private void finishTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherListsShowTheStationForecastWithWeekdayNames() throws Exception {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        finishTasks();
        // The \A delimiter makes Scanner return the whole stream as one token, which is then
        // parsed as the server's full state.
        JSONArray days = new JSONObject(new Scanner(new URL(modStatic.urlBase + "state").openStream()).useDelimiter("\\A").next())
                .getJSONObject("forecast").getJSONArray("days"); // the stand-in's own state
        ListView daily = activity.findViewById(R.id.list_daily);
        assertEquals(7, daily.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = daily.getAdapter().getView(i, null, daily);
            JSONObject day = days.getJSONObject(i);
            // Each day's name is the full US English weekday of its ISO date, and the maximum and
            // minimum are printed as doubles followed by a degree sign.
            assertEquals(LocalDate.parse(day.getString("date")).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                    text(row, R.id.txtDailyDay));
            assertEquals(day.getDouble("temperatureMax") + "\u00B0", text(row, R.id.txtDailyMax));
            assertEquals(day.getDouble("temperatureMin") + "\u00B0", text(row, R.id.txtDailyMin));
            // The icon name is turned into a drawable name by adding "weather_" and replacing
            // hyphens with underscores, so "rain" looks up weather_rain.
            int icon = activity.getResources().getIdentifier("weather_" + day.getString("icon").replace('-', '_'), "drawable", "com.elrinex");
            assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.imgDailyIcon)).getDrawable()).getCreatedFromResId());
        }
        ListView hourly = activity.findViewById(R.id.list_hourly);
        assertEquals(12, hourly.getAdapter().getCount());
        // The first of the 12 hourly rows is labelled with the current hour, zero-padded, so hour
        // 9 gives "09:00".
        assertEquals(String.format("%02d:00", LocalDateTime.now().getHour()),
                text(hourly.getAdapter().getView(0, null, hourly), R.id.txtHourlyHour));
    }

    @Test
    public void refusedReplyKeepsTheListsAndBadDateLeavesTheDayBlank() {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        finishTasks();
        ListView daily = activity.findViewById(R.id.list_daily);
        ListAdapter shown = daily.getAdapter();
        String station = modStatic.EspID;
        // An unknown station id makes the request fail; the adapter object stays the same and
        // still holds 7 days, and the real id is put back before the assertions.
        modStatic.EspID = "unknown-station"; // the stand-in answers 404 with result "error"
        activity.new PostGetWeather().execute();
        finishTasks();
        modStatic.EspID = station;
        assertSame(shown, daily.getAdapter());
        assertEquals(7, shown.getCount());

        // A day dated "n/a" leaves the day name empty, the maximum 9 is shown as "9.0°", and an
        // empty hourly array gives an empty hourly list.
        activity.SetWeather("{\"result\":\"success\",\"response\":{\"dailyTemperatures\":[{\"date\":\"n/a\","
                + "\"icon\":\"rain\",\"temperatureMax\":9,\"temperatureMin\":2}],\"hourlyTemperatures\":[]}}");
        View row = daily.getAdapter().getView(0, null, daily);
        assertEquals("", text(row, R.id.txtDailyDay));
        assertEquals("9.0\u00B0", text(row, R.id.txtDailyMax));
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_hourly)).getAdapter().getCount());
    }

    @Test
    public void offlineWeatherAndHelpOnlyToast() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals(app.getString(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        // runAll returns 0, so offline no request was queued at all and the daily list never got
        // an adapter.
        assertEquals(0, executor.runAll());
        assertNull(((ListView) weather.findViewById(R.id.list_daily)).getAdapter());

        // The help screen behaves the same offline: it shows a msgCheckInternet toast and leaves
        // its topic list without an adapter.
        ListView topics = Robolectric.buildActivity(com.elrinex.Help.HelpActivity.class).setup().get()
                .findViewById(R.id.listHelpMain);
        assertEquals(app.getString(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
        assertNull(topics.getAdapter());
    }
}
