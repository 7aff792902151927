/*
 * Drives the two Wi-Fi setup screens, selectwlan and DeviceParameter, under Robolectric, with
 * shadowed Wi-Fi, connectivity, location and permission services. Each test sets the joined SSID,
 * permissions and network state, builds a screen, clicks its views and checks the dialogs, toasts
 * and intents that follow. AsyncTask work is held on a paused executor and runs only when idle()
 * is called, so a test can check state before and after the device exchange. Static fields on
 * selectwlan and modStatic outlive a single test, so setUp resets them before each one.
 */
package com.elrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.Activities.MapsActivity;
import com.elrinex.Activities.Process.DeviceParameter;
import com.elrinex.Activities.Process.selectwlan;
import com.elrinex.Database.Database;
import com.elrinex.Static.modStatic;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 14 (selectwlan) and 15 (DeviceParameter): put the device on the home Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * The application, its WifiManager and the paused executor are built once per test instance
     * and are shared by every helper below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Tasks queued here stay pending until runAll(), so background work never races the
     * assertions.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Statics persist across tests in one JVM. firsttime gates the one-shot jump to the saved
        // page, and an empty EspID is the baseline the off-Wi-Fi test checks again at its end.
        selectwlan.firsttime = true;
        modStatic.EspID = "";
        // Routes AsyncTask execution onto the paused executor, so nothing posted by save runs
        // until idle().
        ShadowPausedAsyncTask.overrideExecutor(background);
        // By default the phone is on HomeNet, not a device network, which is why Next starts
        // disabled in the first test.
        join("HomeNet");
    }

    /**
     * Replaces the connection info, so later reads of the joined SSID return the given name.
     */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Without these four grants selectwlan opens a permission dialog on start, which would hide
     * the flows under test.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reads the newest alert dialog. It throws if no dialog has been shown yet.
     */
    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idles after the click so the intent started by the button's handler is recorded before the
     * caller reads it.
     */
    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Validation dialogs and toasts appear during the click itself. Any background send stays
     * queued until idle().
     */
    private static void type(DeviceParameter d, String ssid, String pass, String passA) {
        ((EditText) d.findViewById(R.id.edtSsid)).setText(ssid);
        ((EditText) d.findViewById(R.id.edtPass)).setText(pass);
        ((EditText) d.findViewById(R.id.edtPassA)).setText(passA);
        d.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Background tasks run first, and then the main looper drains the callbacks they posted. The
     * reverse order would leave results undelivered.
     */
    private void idle() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextFollowsTheJoinedNetworkAndOpensDeviceParameterWithItsName() {
        grantAll();
        // setup() takes the activity through create, start and resume.
        ActivityController<selectwlan> screen = Robolectric.buildActivity(selectwlan.class).setup();
        selectwlan a = screen.get();
        View next = a.findViewById(R.id.btnContinue);
        assertFalse(next.isEnabled());

        a.findViewById(R.id.btnDeviceChoose).performClick();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(a).getNextStartedActivity().getAction());
        // Simulates the user joining the device's own network in the system picker.
        join("AC400-15");
        // Returning from the picker triggers a fresh connection check in onResume, which enables
        // Next.
        screen.pause().resume();
        assertTrue(next.isEnabled());

        next.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceParameter.class.getName(), opened.getComponent().getClassName());
        // The extra keeps the quotes that WifiInfo puts around an SSID. The next test shows
        // DeviceParameter displays the name without them.
        assertEquals("\"AC400-15\"", opened.getStringExtra("ID"));
    }

    @Test
    public void promptsForStorageAndForLocationOpenTheirSettings() {
        // With no permissions granted, the storage prompt comes first.
        selectwlan a = Robolectric.buildActivity(selectwlan.class).setup().get();
        assertEquals(app.getString(R.string.msgCameraPermission), dialogMessage());
        clickOk();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package details page.
        assertEquals("package:com.elrinex", settings.getDataString());

        // With write granted but read still missing, the second prompt is expected.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(selectwlan.class).setup();
        assertEquals(app.getString(R.string.msgGalleryPermission), dialogMessage());

        grantAll();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both location providers are switched off, so even with every permission granted the
        // location prompt appears.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a = Robolectric.buildActivity(selectwlan.class).setup().get();
        assertEquals(app.getString(R.string.msgGps), dialogMessage());
        clickOk();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void firstLaunchJumpsOnceToThePageSavedInTheDatabase() {
        grantAll();
        ContentValues row = new ContentValues();
        // A saved page name in the Page table tells the first launch where to resume.
        row.put("page", "MapsActivity");
        new Database(app).getWritableDatabase().insert("Page", null, row);

        selectwlan first = Robolectric.buildActivity(selectwlan.class).setup().get();
        Intent opened = shadowOf(first).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("R", opened.getStringExtra("Mode"));
        // The jump also finishes selectwlan, so it is not left on the back stack.
        assertTrue(first.isFinishing());

        // firsttime was cleared by the first launch, so the same saved row no longer redirects.
        selectwlan again = Robolectric.buildActivity(selectwlan.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void saveSendsTheHomeWifiToTheDeviceAndOpensTheMap() {
        grantAll();
        join("AC400-15");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network lets save go ahead instead of showing the no-internet
        // toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        selectwlan s = Robolectric.buildActivity(selectwlan.class).setup().get();
        s.findViewById(R.id.btnContinue).performClick();
        // The intent from Next is replayed to build DeviceParameter, so the ID extra travels
        // exactly as selectwlan sent it.
        DeviceParameter d = Robolectric.buildActivity(DeviceParameter.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("AC400-15", ((EditText) d.findViewById(R.id.edtSsid)).getText().toString());

        type(d, "HomeNet", "secret123", "secret123");
        idle();
        // EspID is only filled after idle() has run the background exchange and its callback.
        assertEquals("HT500015735295", modStatic.EspID);
        Intent opened = shadowOf(d).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("R", opened.getStringExtra("Mode"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void checksShowTheirMessagesInOrderAndNothingIsSentOffWifi() {
        grantAll();
        DeviceParameter d = Robolectric.buildActivity(DeviceParameter.class,
                new Intent(app, DeviceParameter.class).putExtra("ID", "\"AC400-15\"")).setup().get();
        // Each row is ssid, password and confirmation. The checks run in order: empty SSID, empty
        // password, too-short password ("short", five characters), empty confirmation (errpass
        // again), then mismatch.
        String[][] steps = {{"", "", ""}, {"HomeNet", "", ""}, {"HomeNet", "short", "short"},
                {"HomeNet", "secret123", ""}, {"HomeNet", "secret123", "secret124"}};
        int[] messages = {R.string.msgSsidEmpty, R.string.errpass, R.string.errorpasslength, R.string.errpass, R.string.errconfpass};
        for (int i = 0; i < steps.length; i++) {
            type(d, steps[i][0], steps[i][1], steps[i][2]);
            assertEquals(app.getString(messages[i]), dialogMessage());
        }

        type(d, "HomeNet", "secret123", "secret123");
        // The refusal is a toast, not a dialog, and it comes before any background work.
        assertEquals(app.getString(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
        idle();
        // After idle() EspID is still empty, so nothing was queued to the device.
        assertEquals("", modStatic.EspID);
    }

    @Test
    public void scanListIsStrongestFirstAndATapFillsTheSsid() {
        grantAll();
        // Levels are -80, -40 and -60 dBm, given out of order to prove the list sorts them.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Weak", "b1", "", -80, 2412),
                ShadowScanResult.newInstance("Strong", "b2", "", -40, 2412), ShadowScanResult.newInstance("Mid", "b3", "", -60, 5180)));
        DeviceParameter d = Robolectric.buildActivity(DeviceParameter.class,
                new Intent(app, DeviceParameter.class).putExtra("ID", "\"AC400-15\"")).setup().get();
        // The scan-results broadcast makes the screen rebuild its list. Idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = d.findViewById(R.id.list_wifilist);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.txtWifiName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtWifiSignal)).getText()).append(';');
        }
        // Rows are sorted strongest first, each shown as name, space, level and "dBm".
        assertEquals("Strong -40 dBm;Mid -60 dBm;Weak -80 dBm;", rows.toString());
        // Position 1 after sorting is Mid (-60), so a tap there copies Mid into the SSID field.
        shadowOf(list).performItemClick(1);
        assertEquals("Mid", ((EditText) d.findViewById(R.id.edtSsid)).getText().toString());
    }
}
