/*
 * Drives the MacAndIp screen against the broker at modStatic.broker through a real MQTTservice,
 * bound under Robolectric by registering the service's binder for its component name. Each test
 * clicks a button and then idles the main looper until the device's answer shows in a text field.
 * One test subscribes its own paho client to a serial topic to see exactly what the screen
 * publishes. The answer checks pass only when something on the broker replies.
 */
package com.elrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrinex.MQTT.MQTTservice;
import com.elrinex.MQTT.MacAndIp;
import com.elrinex.Static.modStatic;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 16: MacAndIp asks the device over the real broker through the real MQTTservice. */
@RunWith(RobolectricTestRunner.class)
public class MacAndIpTest {
    private MQTTservice service;
    private MacAndIp screen;

    @Before
    public void open() {
        // setupService runs onCreate, so the worker thread exists before anything binds.
        service = Robolectric.setupService(MQTTservice.class);
        // Any bindService call for MQTTservice now receives this instance's binder, so the screen
        // uses the same service that close later destroys.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MQTTservice.class), service.onBind(null));
        screen = Robolectric.buildActivity(MacAndIp.class).setup().get();
    }

    @After
    public void close() {
        // Disconnects the service's MQTT client and stops its worker, so the next test opens a new
        // connection.
        service.onDestroy();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Idles the main looper, where paho's broadcasts land, until the field matches or the time is up. */
    private boolean shows(int id, String regex, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // String.matches must match the whole text, not just part of it.
        while (!text(id).matches(regex)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    @Test
    public void askIpMacAndRssiFillTheirFieldsFromTheDevice() throws Exception {
        screen.findViewById(R.id.btnAskIp).performClick();
        // Expects four dot-separated digit groups, such as 192.168.4.1. The failure message is
        // evaluated before shows runs, so it reports the field's text from before the wait.
        assertTrue(text(R.id.txtIpAdress), shows(R.id.txtIpAdress, "\\d+(\\.\\d+){3}", 15000));
        screen.findViewById(R.id.btnAskMac).performClick();
        // Expects six two-digit hex groups separated by colons.
        assertTrue(text(R.id.txtMacAdress), shows(R.id.txtMacAdress, "\\p{XDigit}{2}(:\\p{XDigit}{2}){5}", 15000));
        screen.findViewById(R.id.btnAskRssi).performClick();
        // Expects a negative integer, with spaces allowed around it, such as " -61 ".
        assertTrue(shows(R.id.txtIpAdressA, "\\s*-\\d+\\s*", 15000));
        // The band word must be the one getRssiLevel gives for that number; for example, -61 gives
        // the Fair string.
        assertEquals(modStatic.getRssiLevel(screen, Integer.parseInt(text(R.id.txtIpAdressA).trim())), text(R.id.txtRssi));
    }

    @Test
    public void resetAsksFirstAndSendsOnlyAfterYes() throws Exception {
        screen.findViewById(R.id.btnAskReset).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msgChangeNameDialogReset), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After No, the field must not mention reset in any letter case for 2 s.
        assertFalse(shows(R.id.txtIpAdressA, "(?i).*reset.*", 2000));

        screen.findViewById(R.id.btnAskReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After Yes, the whole field must read RESET.
        assertTrue(text(R.id.txtIpAdressA), shows(R.id.txtIpAdressA, "RESET", 15000));
    }

    @Test
    public void theSerialPassedInIsTheTopicAndATapBeforeTheServiceConnectsSendsNothing() throws Exception {
        String serial = "HT500000000077";
        LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();
        // A separate client with a generated id, so it does not clash with the service's own
        // client on the broker.
        MqttClient probe = new MqttClient(modStatic.broker, MqttClient.generateClientId(), new MemoryPersistence());
        probe.connect();
        // The listener runs on paho's thread and queues each payload it receives on the serial
        // topic.
        probe.subscribe(serial, (topic, message) -> sent.add(message.toString()));
        ActivityController<MacAndIp> other = Robolectric.buildActivity(MacAndIp.class,
                new Intent(RuntimeEnvironment.getApplication(), MacAndIp.class).putExtra("MBusSeriNo", serial)).create();
        // This tap comes while the activity is only created, before start and resume. The final
        // null poll expects it to publish nothing.
        other.get().findViewById(R.id.btnAskMac).performClick();
        other.start().resume();
        // Lets pending main-looper work, such as the service connection callback, run before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idle();
        other.get().findViewById(R.id.btnAskIp).performClick();
        String first = null;
        // Up to 300 polls of 50 ms each, about 15 s, idling the looper between them.
        for (int i = 0; i < 300 && first == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            first = sent.poll(50, TimeUnit.MILLISECONDS);
        }
        // The exact payload the IP button must publish on the serial topic.
        assertEquals("C$0$0$ipadress", first);
        // A delayed send of the earlier MAC tap would arrive here as a second message within one
        // second.
        assertNull(sent.poll(1, TimeUnit.SECONDS));
        probe.disconnect();
    }

    @Test
    public void rssiLevelBands() {
        // Each band's lower bound paired with the value one below it. Because the checks use >=,
        // -50 is Excellent and -51 is Good.
        int[] rssi = {-50, -51, -60, -61, -70, -71};
        String[] want = {"Excellent", "Good", "Good", "Fair", "Fair", "Weak"};
        for (int i = 0; i < rssi.length; i++) {
            // The expected words are the English strings, so this assumes the default-locale
            // resources.
            assertEquals(rssi[i] + " dBm", want[i], modStatic.getRssiLevel(screen, rssi[i]));
        }
    }
}
