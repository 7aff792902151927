/*
 * Drives the login screen, the station screen and the location service under Robolectric against
 * the server at modStatic.urlBase, and checks both the views and the server's own record read back
 * from its "state" path. Before each test, setUp sends every AsyncTask to a paused executor,
 * clears Picasso's static singleton, empties modStatic.initialData and posts to the server's
 * "reset" path, so modes, set points and power left by one test do not reach the next. Background
 * work runs only when settle() drains that executor and the main looper. wait() also moves the
 * main looper's clock forward, so delayed posts fire. Most tests go through logIn and station, and
 * then read the session that logging in leaves in modStatic.access_token and modStatic.EspID.
 */
package com.elrinex.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.Activities.Login.LoginActivity;
import com.elrinex.Database.Database;
import com.elrinex.Gps.GoogleService;
import com.elrinex.R;
import com.elrinex.Static.modStatic;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Jobs 1 to 7 against the station server stand-in: log in, the station screen, modes, the manual
 * set point, power and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class StationTest {
    /**
     * Every AsyncTask is queued here, and nothing runs until settle() calls runAll, so a test
     * chooses the point at which replies are handled.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() throws Exception {
        background = new PausedExecutorService();
        // With this override, background tasks run only where a test drains the executor, not
        // whenever the default executor gets to them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Picasso takes its context from this content provider, so Picasso.get() needs it
        // registered before any image load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Sets Picasso's static singleton to null by reflection, so each test builds a fresh
        // instance instead of reusing one made with an earlier test's application.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // A static field keeps its value between tests in one JVM, so it is emptied here to keep a
        // value from an earlier test out of this one.
        modStatic.initialData = "";
        // Resets the server before any screen is built, so every value a test reads back through
        // state() starts from the same point.
        standIn("reset", "{}");
    }

    @After
    public void tearDown() {
        // Drops any task still queued, so it cannot run during the next test.
        background.shutdownNow();
    }

    /**
     * Posts json to a path under urlBase through the app's own makeRequest and parses the reply as
     * one JSON object; tests use it to reset the server and to send a control update without going
     * through the screen.
     */
    static JSONObject standIn(String path, String json) throws Exception {
        return new JSONObject(modStatic.makeRequest(modStatic.urlBase + path, json));
    }

    /**
     * Reads the server's record with a plain GET outside the app's code, so assertions see what
     * the server actually received rather than what the screen shows; try-with-resources closes
     * the stream.
     */
    static JSONObject state() throws Exception {
        try (java.io.InputStream in = new java.net.URL(modStatic.urlBase + "state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * A result handled on the main looper can queue more background work, which needs another
     * pass; five passes cover chains up to that depth, and anything deeper would still be pending.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the main clock forward in 500 ms steps, two per second, and settles after each step,
     * so wait(7) runs 14 steps covering 7 simulated seconds, in which delayed polls fire and their
     * replies are handled.
     */
    private void wait(int seconds) {
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
    }

    /**
     * Works on a freshly set-up LoginActivity; the settle after the click makes sure the login
     * request and its reply are handled before the activity is returned.
     */
    private LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        return login;
    }

    /** Logs in and opens the station screen with its first bundles drawn. */
    private MainActivity station() {
        // Reuses the intent that LoginActivity started after a successful login, so MainActivity
        // gets the same extras it gets in the app.
        Intent main = shadowOf(logIn("secret123")).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Seven simulated seconds give the first bundles time to load and be drawn before callers
        // assert on the screen.
        wait(7);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends only an ACTION_UP, straight to the view's touch dispatch instead of a click, so
     * whatever the button does on release runs once per call.
     */
    private static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Selects the drawer item as if it were tapped, then advances the main looper 300 ms so that
     * handlers posted with a short delay run too.
     */
    private static void menu(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void logInKeepsTheAccountAndOpensTheStation() {
        LoginActivity login = logIn("secret123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The station id comes from the server's login reply and is kept in the static field that
        // later requests read.
        assertEquals("HT500015735295", modStatic.EspID);
        // The account is stored in the local Database, and row 0 holds the email that was typed
        // and the user id 7 that the server returned.
        assertEquals("user@example.com", new Database(login).ListClient().get(0).get("user"));
        assertEquals("7", new Database(login).ListClient().get(0).get("userID"));
    }

    @Test
    public void aRefusedLogInShowsAMessageAndStays() {
        LoginActivity login = logIn("wrong");
        // A refused login starts nothing and does not finish the screen; the only result is the
        // msgLoginFailed dialog.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.msgLoginFailed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStationIsDrawnFromTheBundles() {
        MainActivity activity = station();
        // The reading is split over two views, the whole degrees "21" and the tenths ".4 °", while
        // the set point is shown with one decimal as "21.0°".
        assertEquals("21", text(activity, R.id.txtProgress));
        assertEquals(".4 \u00B0", text(activity, R.id.txtOndalik));
        assertEquals("21.0\u00B0", text(activity, R.id.txtSetDegree));
        assertEquals(activity.getString(R.string.msgHome), activity.toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Demo User", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtNavHeader)).getText().toString());
        assertEquals("Istanbul", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtNavHeaderMail)).getText().toString());
        ListView rows = activity.findViewById(R.id.lstbottom);
        // Row 2 of the bottom list shows the user's name, the same as the drawer header.
        assertEquals("Demo User", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txtMainPage)).getText().toString());
        // the station picture and, through Picasso, the profile photo come from the server
        View header = nav.getHeaderView(0).findViewById(R.id.navHeaderMain);
        ImageView photo = nav.getHeaderView(0).findViewById(R.id.imgProfilPhoto);
        // Picasso loads on its own threads, not on the paused executor, so the loop idles the main
        // looper in 100 ms steps for up to 10 s of real time, until the header background is a
        // bitmap and the profile photo is a 32 px wide bitmap.
        long deadline = System.currentTimeMillis() + 10000;
        while (!(header.getBackground() instanceof BitmapDrawable && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(header.getBackground() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void beforeTheInitialBundleLoadsAPollStillDrawsAndAModeTapStillSwitches() throws Exception {
        Intent main = shadowOf(logIn("secret123")).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Fetches a bundle from urlPostStationApi with the token and station id and passes it to
        // setStationBundle before any background task has run, to check that drawing does not
        // depend on the initial load.
        activity.setStationBundle(modStatic.makeRequest(modStatic.urlPostStationApi,
                new JSONObject().put("token", modStatic.access_token).put("stationID", modStatic.EspID).toString()));
        assertEquals("21", text(activity, R.id.txtProgress));
        // The fab opens the mode choices, and btnDisari picks the mode that the server then
        // records as "outside".
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.btnDisari).performClick();
        settle();
        assertEquals("outside", state().getString("mode"));
    }

    @Test
    public void offlineTheScreenWarnsYetTakesATapAndPauses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen take the offline path, which shows the
        // checkConnection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(screen.get().getString(R.string.checkConnection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is asserted after the dialog check: the test passes as long as these taps and
        // the pause and stop throw nothing.
        screen.get().findViewById(R.id.fab).performClick();
        screen.get().findViewById(R.id.btnProgram).performClick();
        screen.pause().stop();
    }

    /**
     * Polls the main progress bar, sleeping 20 ms of real time and idling the main looper each
     * round, until it shows value or 5 s have passed, then reports whether it got there.
     */
    private static boolean bar(MainActivity activity, int value) throws InterruptedException {
        ProgressBar bar = activity.findViewById(R.id.pbMain);
        long deadline = System.currentTimeMillis() + 5000;
        while (bar.getProgress() != value && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bar.getProgress() == value;
    }

    @Test
    public void afterAResumeTheBarStillStepsDownToALowerReading() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The bar shows three times the reading, so 30.0 is expected as 90 and, after the resume,
        // 20.0 as 60, a step down that must still be drawn.
        screen.get().SetProgressBar(30.0);
        assertTrue(bar(screen.get(), 90));
        screen.pause().resume();
        screen.get().SetProgressBar(20.0);
        assertTrue(bar(screen.get(), 60));
    }

    @Test
    public void aModeSwitchReachesTheServerAndComesBackInTheNextBundle() throws Exception {
        MainActivity activity = station();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.btnDisari).performClick();
        settle();
        assertEquals("outside", state().getString("mode"));
        // Nine simulated seconds let the next poll bring the new mode back, and the screen then
        // shows the outside title with a 16.0° set point.
        wait(9);
        assertEquals(activity.getString(R.string.msgOutside), activity.toolbar.getTitle().toString());
        assertEquals("16.0\u00B0", text(activity, R.id.txtSetDegree));
    }

    @Test
    public void theManualSetPointStepsWithin5And30AndIsSentAfterThePause() throws Exception {
        MainActivity activity = station();
        View up = activity.findViewById(R.id.btnUp);
        View down = activity.findViewById(R.id.btndown);
        // One press moves 21.0 to 21.5, so each step is 0.5.
        press(up);
        assertEquals("21.5\u00B0", text(activity, R.id.txtSetDegree));
        // Twenty more presses would reach 31.5, so "30.0°" shows that the value stops at 30.
        for (int i = 0; i < 20; i++) {
            press(up);
        }
        assertEquals("30.0\u00B0", text(activity, R.id.txtSetDegree));
        // Sixty presses down from 30 would reach 0, so "5.0°" shows that the value stops at 5.
        for (int i = 0; i < 60; i++) {
            press(down);
        }
        assertEquals("5.0\u00B0", text(activity, R.id.txtSetDegree));
        press(up);
        // The send is delayed: 2.5 s after the last press the server still reports home, and after
        // one more simulated second it reports manual with 5.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        settle();
        assertEquals("home", state().getString("mode"));
        wait(1);
        JSONObject state = state();
        assertEquals("manual", state.getString("mode"));
        assertEquals(5.5, state.getDouble("setPoint"), 0.001);
    }

    @Test
    public void aSetPointPressedJustBeforeLeavingIsSentOnceAfterComingBack() throws Exception {
        Intent main = shadowOf(logIn("secret123")).getNextStartedActivity();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        wait(7);
        press(screen.get().findViewById(R.id.btnUp));
        // Pausing and resuming right after a press must not lose the pending set point; 4 s later
        // the server holds 21.5.
        screen.pause().resume();
        wait(4);
        assertEquals(21.5, state().getDouble("setPoint"), 0.001);
        // Puts the server back to home mode directly; after another 4 s it is still home, which
        // shows that the earlier set point was not sent a second time.
        standIn("updateController", new JSONObject().put("token", modStatic.access_token).put("stationID", modStatic.EspID)
                .put("mode", "home").put("temperature", -1).toString());
        wait(4);
        assertEquals("home", state().getString("mode"));
    }

    @Test
    public void powerOffAndOnShowInTheNextPoll() throws Exception {
        MainActivity activity = station();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The same item turns the station off and on: after a poll its title becomes TurnOn and
        // the toolbar shows stationOff, and a second tap turns the station back on.
        menu(activity, R.id.TurnOff);
        settle();
        assertFalse(state().getJSONObject("station").getBoolean("status"));
        wait(9);
        assertEquals(activity.getString(R.string.stationOff), activity.toolbar.getTitle().toString());
        assertEquals(activity.getString(R.string.TurnOn), nav.getMenu().findItem(R.id.TurnOff).getTitle().toString());
        menu(activity, R.id.TurnOff);
        settle();
        assertTrue(state().getJSONObject("station").getBoolean("status"));
        wait(9);
        assertEquals(activity.getString(R.string.msgHome), activity.toolbar.getTitle().toString());
    }

    @Test
    public void logOutDeletesTheAccountAndBackAsksFirst() {
        MainActivity activity = station();
        // Back does not leave the screen; it shows the msgExit question and the activity keeps
        // running.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msgExit), shadowOf(ask).getMessage().toString());
        assertFalse(activity.isFinishing());
        menu(activity, R.id.Logout);
        // Logging out deletes every stored account, starts LoginActivity and finishes the station
        // screen.
        assertEquals(0, new Database(activity).ListClient().size());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the station screen, grants only the listed permissions, sets the GPS provider to
     * providerOn with the network provider off, simulates a GPS fix at 41.25, 29.5, and then picks
     * location mode through the fab and btnKonum.
     */
    private MainActivity locationMode(boolean providerOn, String... granted) {
        MainActivity activity = station();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, providerOn);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.25);
        fix.setLongitude(29.5);
        shadowOf(locations).simulateLocation(fix);
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.btnKonum).performClick();
        settle();
        return activity;
    }

    @Test
    public void locationModeBroadcastsEachFixAndPostsIt() throws Exception {
        MainActivity activity = locationMode(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("location", state().getString("mode"));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GoogleService.class.getName(), started.getComponent().getClassName());
        // Clears the token so that the check below shows the service getting a new one itself when
        // it is created.
        modStatic.access_token = "";
        ServiceController<GoogleService> service = Robolectric.buildService(GoogleService.class, started).create();
        settle();
        assertFalse(modStatic.access_token.isEmpty());
        // Sleeps 1.5 s of real time and then settles, giving the service time to report a fix,
        // which then appears in the activity's fields and in the server's lastLocation, posted
        // with the current token.
        Thread.sleep(1500);
        settle();
        assertEquals(41.25, activity.lat, 0.0001);
        assertEquals(29.5, activity.longitute, 0.0001);
        JSONObject last = state().getJSONObject("lastLocation");
        assertEquals(modStatic.access_token, last.getString("token"));
        assertEquals(41.25, last.getDouble("latitude"), 0.0001);
        service.destroy();
    }

    @Test
    public void approximateLocationAloneStartsTheLocationService() {
        // Coarse permission alone is enough for the screen to start GoogleService.
        MainActivity activity = locationMode(true, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(GoogleService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locationModeChosenAgainStillGetsFixesAndLogOutThenWorks() {
        MainActivity activity = locationMode(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Switches to home and back to location, then sends the receiver's broadcast by hand with
        // string extras, and the new latitude 40.5 reaching activity.lat shows that the receiver
        // still works after the mode is picked again.
        activity.findViewById(R.id.btnEv).performClick();
        activity.findViewById(R.id.btnKonum).performClick();
        settle();
        activity.sendBroadcast(new Intent(GoogleService.str_receiver).setPackage(activity.getPackageName())
                .putExtra("latutide", "40.5").putExtra("longitude", "28.75"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.5, activity.lat, 0.0001);
        menu(activity, R.id.Logout);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLocationServiceStopsItsTimerAndPostsTheNetworkFixWhenGpsHasNone() throws Exception {
        // Logs in only to fill modStatic's token and station id, which the service uses without
        // any screen.
        logIn("secret123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(28.75);
        shadowOf(locations).simulateLocation(fix);
        // A service created and destroyed at once must post nothing: after 1.5 s lastLocation is
        // still null.
        Robolectric.buildService(GoogleService.class).create().destroy();
        Thread.sleep(1500);
        settle();
        assertTrue(state().isNull("lastLocation"));

        // With GPS enabled but only a network fix available, a service that is kept running posts
        // the network fix's latitude 40.5.
        ServiceController<GoogleService> service = Robolectric.buildService(GoogleService.class).create();
        Thread.sleep(1500);
        settle();
        assertEquals(40.5, state().getJSONObject("lastLocation").getDouble("latitude"), 0.0001);
        service.destroy();
    }

    @Test
    public void withNoProviderCancelGoesBackToHomeMode() throws Exception {
        MainActivity activity = locationMode(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("location", state().getString("mode"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no provider on, a dialog asks for location, and its negative button puts the server
        // back to home mode.
        assertEquals(activity.getString(R.string.locationDialogTitleDetails), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("home", state().getString("mode"));
    }
}
