/*
 * A bound service that owns one MQTT client and handles requests arriving through a Messenger.
 * Every request runs on a private HandlerThread, one at a time in arrival order. Subscribe and
 * publish requests both go through connect, which creates the client on first use and reconnects
 * it whenever it is disconnected. Incoming messages are rebroadcast under the action stored by
 * request 0, so that request should come before any subscription.
 */
package com.elrinex.MQTT;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.elrinex.Static.modStatic;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.UUID;

/**
 * Keeps one MQTT connection to modStatic.broker. Bound clients talk to it through a Messenger:
 * message 0 gives the broadcast action ("intentname") for incoming messages, 1 subscribes to
 * "topic", 2 publishes "message" on "topic". Each is answered on replyTo with the same what and
 * "status" true when it failed. Every message on a subscribed topic is broadcast inside the app
 * with the extras topic and message.
 */
public class MQTTservice extends Service {

    private HandlerThread worker;
    private Messenger messenger;
    private MqttClient client;
    /**
     * Written on the worker thread and read in messageArrived. Until request 0 arrives, broadcasts
     * carry the empty action.
     */
    private String intentName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The broker calls block, so they run on this thread and not on the main one.
        worker = new HandlerThread("MQTTservice");
        worker.start();
        // The handler is bound to the worker's looper, so a slow connect delays every later
        // request but never the main thread.
        messenger = new Messenger(new Handler(worker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                boolean failed = false;
                try {
                    switch (msg.what) {
                        case 0:
                            // If the bundle has no "intentname", the stored action is the text
                            // "null", because String.valueOf of a null reference returns "null".
                            intentName = String.valueOf(data.getCharSequence("intentname"));
                            break;
                        case 1:
                            // QoS 0. The first subscribe or publish can also block while connect
                            // opens the connection.
                            connect().subscribe(String.valueOf(data.getCharSequence("topic")), 0);
                            break;
                        case 2:
                            connect().publish(String.valueOf(data.getCharSequence("topic")),
                                    String.valueOf(data.getCharSequence("message")).getBytes(), 0, false);
                            break;
                        default:
                            // Unknown what values return here without sending any reply.
                            return;
                    }
                } catch (Exception ex) {
                    Log.e("MQTTservice", "" + ex);
                    // A status of true in the reply means the request failed.
                    failed = true;
                }
                if (msg.replyTo != null) {
                    // The reply reuses the request's what value so the client can tell which
                    // request it answers.
                    Message reply = Message.obtain(null, msg.what);
                    Bundle status = new Bundle();
                    status.putBoolean("status", failed);
                    reply.setData(status);
                    try {
                        msg.replyTo.send(reply);
                    } catch (Exception ex) {
                        Log.e("MQTTservice", "" + ex);
                    }
                }
            }
        });
    }

    private MqttClient connect() throws Exception {
        if (client == null) {
            // The random suffix gives each client its own id, because an MQTT broker drops an
            // older session that uses the same id.
            client = new MqttClient(modStatic.broker, "elrinex-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    Intent intent = new Intent(intentName);
                    intent.putExtra("topic", topic);
                    intent.putExtra("message", new String(message.getPayload()));
                    // setPackage limits the broadcast to receivers inside this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
        if (!client.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions across connections, so after
            // a reconnect each topic must be subscribed again.
            options.setCleanSession(true);
            client.connect(options);
        }
        return client;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client gets the same Messenger, and so shares one worker queue and one MQTT
        // client.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception ex) {
            Log.e("MQTTservice", "" + ex);
        }
        // quitSafely lets messages that are already due finish before the looper stops.
        worker.quitSafely();
    }
}
