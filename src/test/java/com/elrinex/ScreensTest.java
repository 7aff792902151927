/*
 * Opens every activity in the merged manifest under Robolectric and checks a few single screens:
 * the warranty pages chosen by locale, the Wi-Fi screen's offline toast and the logging of a new
 * push token. The MQTT service is set up and bound first, so screens that bind it get a real
 * binder.
 */
package com.elrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.elrinex.Activities.WarrantyActivity;
import com.elrinex.Activities.WarrantyNewActivity;
import com.elrinex.Activities.WifiActivity;
import com.elrinex.Fcm.MyFirebaseInstanceIDService;

import com.elrinex.MQTT.MQTTservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        // MacAndIp binds the real MQTT service
        MQTTservice service = Robolectric.setupService(MQTTservice.class);
        // Maps MQTTservice's component to the binder of the service set up above, so a bindService
        // call from any activity connects to it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MQTTservice.class), service.onBind(null));
        for (ActivityInfo activity : info.activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activity.name);
            // Every activity gets the same "ID" extra, a string that contains its own double
            // quotes.
            android.content.Intent intent = new android.content.Intent(context, type).putExtra("ID", "\"AC400-1\"");
            // Printing the name first shows which activity was being opened if setup throws.
            System.out.println("opening " + activity.name);
            assertNotNull(Robolectric.buildActivity(type, intent).setup().get());
        }
    }

    @Test
    public void warrantyLoadsTheTermsOfTheLocaleAndUpCloses() {
        Locale before = Locale.getDefault();
        try {
            // The default locale picks the terms page: Turkish loads a URL ending
            // "garanti-sartlari", and English on the new screen loads one ending
            // "garanti-sartlari-en"; the finally block puts back the old default so other tests
            // are unaffected.
            Locale.setDefault(new Locale("tr"));
            WarrantyActivity turkish = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
            assertTrue(Shadows.shadowOf((WebView) turkish.findViewById(R.id.webwarranty)).getLastLoadedUrl().endsWith("garanti-sartlari"));
            Locale.setDefault(Locale.ENGLISH);
            WarrantyNewActivity english = Robolectric.buildActivity(WarrantyNewActivity.class).setup().get();
            assertTrue(Shadows.shadowOf((WebView) english.findViewById(R.id.warrantynew)).getLastLoadedUrl().endsWith("garanti-sartlari-en"));
            // The home item is handled and finishes the screen.
            assertTrue(english.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(english.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void wifiScreenOfflineShowsAToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Robolectric.buildActivity(WifiActivity.class).setup();
        // A first screen opened while online shows no toast; only the second, opened with no
        // active network, shows msgCheckInternet and still lays out btnDeviceChoose.
        assertNull(ShadowToast.getLatestToast());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btnDeviceChoose));
        assertEquals(activity.getString(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPushTokenIsLogged() {
        // The new token is logged under the tag MyFirebaseIIDService as "Refreshed token: "
        // followed by the token.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-1");
        assertEquals("Refreshed token: token-1", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
