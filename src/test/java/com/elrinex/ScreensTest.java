package com.elrinex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;

import com.elrinex.MQTT.MQTTservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        // MacAndIp binds the real MQTT service
        MQTTservice service = Robolectric.setupService(MQTTservice.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MQTTservice.class), service.onBind(null));
        for (ActivityInfo activity : info.activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activity.name);
            android.content.Intent intent = new android.content.Intent(context, type).putExtra("ID", "\"AC400-1\"");
            System.out.println("opening " + activity.name);
            assertNotNull(Robolectric.buildActivity(type, intent).setup().get());
        }
    }
}
