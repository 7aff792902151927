/*
 * Lets the user ask a device over MQTT for its IP address, MAC address and signal strength, or
 * send it a reset, and shows the replies. The topic is the device serial from the "MBusSeriNo"
 * extra. onCreate starts MQTTservice, onStart binds to it, and on connection the activity sends
 * the service a message naming the broadcast action to use; button taps later send subscribe and
 * publish messages through the same Messenger. Replies arrive as broadcasts to PushReceiver, which
 * writes the text to the field picked by the state each query button sets, while ServiceHandler
 * handles the service's answers to sent messages.
 */
package com.elrinex.MQTT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elrinex.R;
import com.elrinex.Static.modStatic;

public class MacAndIp extends AppCompatActivity {

    private PushReceiver pushReceiver;
    private Messenger service = null;
    /**
     * Every message to the service carries this Messenger as replyTo, so the service's answers
     * come back to ServiceHandler.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    private IntentFilter intentFilter = null;
    private TextView txtipAdressA;
    private TextView txtipAdress;
    private TextView txtMacAdress;
    private TextView txtRssi;
    private int rssi=0;
    private String topic="";
    private String message="";
    private String resultData="";
    private ProgressDialog pDialog;
    private String uCode="";
    private String uName="";
    /**
     * Selects which field receives the next push: "0" IP address, "1" MAC address, "2" signal
     * strength; the empty start value routes pushes only to the raw text field.
     */
    private String state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_and_ip);
        ActionBar supportActionBar = getSupportActionBar();

        Intent intent = getIntent();
        uCode = intent.getStringExtra("MBusSeriNo");
        uName = intent.getStringExtra("MBusAdi");
        // The fixed serial is only the fallback for a screen opened without one.
        if (uCode == null) uCode = "HT500015735295";
        topic  = uCode;

        supportActionBar.setTitle(uName);

        intentFilter = new IntentFilter();
        // This action string is also sent to the service as "intentname" on connect; the receiver
        // only hears broadcasts with this action, so the two copies must stay equal.
        intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
        pushReceiver = new PushReceiver();

        Intent serviceIntent = new Intent(this, MQTTservice.class);
        // Started here because onStart binds with flags 0, and without BIND_AUTO_CREATE a bind
        // only connects to a service that has already been created.
        startService(serviceIntent);

        txtipAdressA = findViewById(R.id.txtIpAdressA);
        txtipAdress = findViewById(R.id.txtIpAdress);
        txtMacAdress = findViewById(R.id.txtMacAdress);
        txtRssi = findViewById(R.id.txtRssi);

        Button btnAskIp = findViewById(R.id.btnAskIp);
        btnAskIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(topic);
                // The state is set before publishing so the push that follows is written to the IP
                // address field; each tap also re-sends the subscription.
                state="0";
                message = "C$0$0$ipadress";
                publish(topic,message);
            }
        });

        Button btnAskMac = findViewById(R.id.btnAskMac);
        btnAskMac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(topic);
                state="1";
                message = "C$0$0$macadress";
                publish(topic,message);
            }
        });

        Button btnAskRssi = findViewById(R.id.btnAskRssi);
        btnAskRssi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(topic);
                state="2";
                message = "C$0$0$rssiask";
                publish(topic, message);
            }
        });

        Button btnAskReset = findViewById(R.id.btnAskReset);
        btnAskReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(topic);
                // The reset command goes out only after the user confirms, and state is left as it
                // was, so any push after it lands in whichever field was last queried.
                AlertDialog.Builder builder = new AlertDialog.Builder(MacAndIp.this);
                builder.setMessage(R.string.msgChangeNameDialogReset)
                        .setTitle(R.string.msgChangeNameDialogTitle)
                        .setCancelable(false)
                        .setPositiveButton(R.string.msgChangeNameDialogYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                message = "C$0$0$REseT";
                                publish(topic,message);
                            }
                        })
                        .setNegativeButton(R.string.msgChangeNameDialogNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                    //do nothing
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent service = new Intent(this, MQTTservice.class);
        // Paired with unbindService in onStop, so the activity is bound only while it is visible.
        bindService(service, serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only here, once per resume, so each push is handled once. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, pushReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() { super.onPause(); unregisterReceiver(pushReceiver); }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = new Messenger(binder);
            Bundle data = new Bundle();
            // Message code 0 registers with the service: the bundle names the broadcast action,
            // and replyTo lets the service answer through ServiceHandler.
            data.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            Message msg = Message.obtain(null, 0);
            msg.setData(data);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        public void onServiceDisconnected(ComponentName className) {}
    };

    private void subscribe(String topic) {
        // Until the service connection completes there is nothing to send to.
        if (service == null) return;
        // Sent as code 1 with the topic in the bundle; the three codes used here are 0 register, 1
        // subscribe and 2 publish.
        Bundle data = new Bundle();
        data.putCharSequence("topic", topic);
        Message msg = Message.obtain(null, 1);
        msg.setData(data);
        msg.replyTo = serviceHandler;

        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void publish(String topic, String text) {
        // Publish sends code 2 with both topic and message text; like subscribe it does nothing
        // while unbound, so a tap before the connection completes is dropped without notice.
        if (service == null) return;
        Bundle data = new Bundle();
        data.putCharSequence("topic", topic);
        data.putCharSequence("message", text);

        Message msg = Message.obtain(null, 2);
        msg.setData(data);
        msg.replyTo = serviceHandler;

        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // fall through
                case 1: // fall through
                case 2:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // getBoolean returns false when "status" is absent, so a reply bundle
                        // without that key also shows the toast.
                        Boolean value = data.getBoolean("status");
                        if (value == false) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msgRegisterSucc),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String resultData = intent.getStringExtra("message");
            // Every push is shown raw here whatever the state, before the state-specific field is
            // updated.
            txtipAdressA.setText(resultData);
            switch (state) {
                case "0":txtipAdress.setText(resultData); break;
                case "1":txtMacAdress.setText(resultData); break;
                case "2":
                    // Only replies containing a minus sign are parsed: " -67\n" trims to -67 and
                    // becomes a level text through modStatic.getRssiLevel, "67" is ignored, and
                    // "-67dBm" throws NumberFormatException, which is caught and leaves the field
                    // unchanged.
                    if(resultData != null && resultData.contains("-")) {
                        try {
                            rssi = Integer.parseInt(resultData.trim());
                            txtRssi.setText(modStatic.getRssiLevel(MacAndIp.this,rssi));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default: break;
            }
        }
    }
}
