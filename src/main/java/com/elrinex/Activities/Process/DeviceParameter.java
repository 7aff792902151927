/*
 * Collects a Wi-Fi network name and password, checks them, and sends them over a socket to the
 * device. A reply containing HT500 stores the returned ID in modStatic.EspID and opens
 * MapsActivity. onCreate puts the "ID" extra into the SSID field, minus its outer quotes. onResume
 * registers wifi_receiver and starts a scan; the results fill arrlst_resulWifi, sorted by signal
 * and shown through wifiListAdaptor, and tapping a row copies that name into the SSID field. The
 * Save click runs its checks in order and only then runs Post, which reuses the pDialog field that
 * the scan also assigns.
 */
package com.elrinex.Activities.Process;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrinex.Activities.MapsActivity;
import com.elrinex.Activities.Socket.SimpleSocketClient;
import com.elrinex.Adaptors.WifiListAdaptor;
import com.elrinex.Main.MainActivity;
import com.elrinex.Model.WifiListModel;
import com.elrinex.Model.WlanParameter;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParameter extends AppCompatActivity
{

    /**
     * Filled by the Save click once every check passes, and read by Post.doInBackground to build
     * the socket message.
     */
    WlanParameter param = new WlanParameter();
    /**
     * Raw socket reply, written on the background thread by Post.doInBackground and parsed in
     * Post.onPostExecute.
     */
    String veri_string = "";
    EditText edtName, edtSsid, edtPass, edtPassA;
    String ID = "", ESP_ID = "";
    Bundle extras;
    Boolean chkInternet = false;
    ProgressDialog pDialog;
    String resultIndoor;
    CountDownTimer timer;
    WifiManager wifi;
    /**
     * Latest scan results; onReceive uses size as a countdown index into this list.
     */
    List<ScanResult> wifiResults;
    int size = 0;
    ListView list_wifilist;
    /**
     * Backing list of wifiListAdaptor. It must stay the same object the adaptor was built with,
     * because onReceive adds to it and the item click indexes into it by position.
     */
    ArrayList<WifiListModel> arrlst_resulWifi = new ArrayList<>();
    WifiListAdaptor wifiListAdaptor;
    /**
     * Compared with equals("") in OpenMap, so it is never left null.
     */
    Object state = "";

    private String resultData = "";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_parameter);
        getSupportActionBar().setTitle(getResources().getString(R.string.msgTitleParameters));
        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        // OpenMap forwards a non-empty "DM" value to MapsActivity. Null is turned into "" so
        // the equals call there cannot throw.
        state = intent.getStringExtra("DM");
        if (state == null)
            state = "";

        list_wifilist = findViewById(R.id.list_wifilist);

        ESP_ID = modStatic.getWifiName(getApplicationContext());

        edtSsid = findViewById(R.id.edtSsid);
        edtPass = findViewById(R.id.edtPass);
        edtPassA = findViewById(R.id.edtPassA);


        edtPass.setTypeface(Typeface.DEFAULT);
        edtPassA.setTypeface(Typeface.DEFAULT);

        edtSsid.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPassA.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        Button btnSave = findViewById(R.id.btnSave);


        // If the ID contains a quote anywhere, its first and last characters are dropped. For
        // example, "MyNet" with surrounding quotes becomes MyNet.
        if (ID.contains("\""))
        {
            ID = ID.substring(1, ID.length() - 1);
        }

        edtSsid.setText(ID);

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The SSID is taken as typed, while both passwords are trimmed.
                param.Ssid = edtSsid.getText().toString();

                if (param.Ssid.equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgSsidEmpty), DeviceParameter.this);
                    return;
                }

                // The checks run in a fixed order: empty SSID, empty password, password shorter
                // than 8, empty confirmation, then mismatch. The first failure shows a dialog and
                // returns. For example, password abc with an empty confirmation reports the length
                // error, not the empty one.
                param.Password = edtPass.getText().toString().trim();

                if (param.Password.equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), DeviceParameter.this);
                    return;
                }

                param.PasswordA = edtPassA.getText().toString().trim();

                // The length is measured after trimming, so " abcdefg " counts 7 characters and is
                // rejected.
                if (param.Password.length() < 8)
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), DeviceParameter.this);
                    return;
                }

                if (param.PasswordA.equals(""))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), DeviceParameter.this);
                    return;
                }

                if (!param.Password.equals(param.PasswordA))
                {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errconfpass), DeviceParameter.this);
                    return;
                }


                param.Password = param.Password.trim();

                // The socket send is attempted only when modStatic.isWifiCheck passes; otherwise a
                // toast is shown and nothing is sent.
                if (modStatic.isWifiCheck(getApplicationContext()))
                {
                    new Post().execute();
                }
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        });

        // Each missing permission gets its own request, all using request code 1.
        int PermissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int PermissionWifiState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int PermissionChangeWifiState = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);


        if (PermissionWrite != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (PermissionRead != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (PermissionWifiState != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 1);
        }
        if (PermissionChangeWifiState != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, 1);
        }

        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // If Wi-Fi is off, the user is told and the code tries to turn it on, so that the scan
        // started in onResume has a radio to use.
        if (!wifi.isWifiEnabled())
        {
            Toast.makeText(getApplicationContext(), R.string.msgWifiOpen, Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }

        // The adaptor shows arrlst_resulWifi directly, so onReceive only has to call
        // notifyDataSetChanged after changing the list.
        wifiListAdaptor = new WifiListAdaptor(this, arrlst_resulWifi);
        list_wifilist.setAdapter(wifiListAdaptor);


        list_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> listView, View itemView, final int itemPosition, long itemId)
            {
                // Overwrites the ID that onCreate put in the SSID field with the tapped network's
                // name.
                edtSsid.setText(arrlst_resulWifi.get(itemPosition).WifiName);
            }
        });
    }

    /**
     * Opens MapsActivity in mode "R" and passes DM only when this screen received a non-empty DM.
     * It then finishes, so Back does not return here.
     */
    public void OpenMap()
    {
        Intent gotomap = new Intent(getApplicationContext(), MapsActivity.class);
        if (!state.equals("")) gotomap.putExtra("DM", "DM");
        gotomap.putExtra("Mode", "R");
        startActivity(gotomap);
        finish();
    }

    protected void onResume()
    {
        super.onResume();
        int PermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int PermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The receiver is registered before any scan starts, so a results broadcast cannot arrive
        // unheard. Every branch below starts a scan, even while a location permission request is
        // still pending.
        registerReceiver(wifi_receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        if (PermissionFineLocation != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            scanWifiNetworks();

        }
        else if (PermissionCoarseLocation != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            scanWifiNetworks();
        }
        else
        {
            scanWifiNetworks();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the scan receiver when no results came while resumed; onResume registers it
        // again. onReceive may already have unregistered it.
        try
        {
            unregisterReceiver(wifi_receiver);
        }
        catch (IllegalArgumentException ex)
        {
            Log.d("WifScanner", "receiver already unregistered");
        }
    }

    /**
     * startScan returns at once and results come later through wifi_receiver, so the progress
     * dialog is shown and dismissed within this call. Clearing the list first leaves it empty
     * until the broadcast arrives.
     */
    private void scanWifiNetworks()
    {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.process));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        arrlst_resulWifi.clear();
        wifi.startScan();

        Log.d("WifScanner", "scanWifiNetworks");
        Toast.makeText(this, R.string.msgScan, Toast.LENGTH_SHORT).show();

        pDialog.dismiss();
    }


    BroadcastReceiver wifi_receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("WifScanner", "onReceive");
            // The receiver unregisters itself after the first results, so one scan fills the list
            // once; the catch in onPause absorbs the second unregister.
            wifiResults = wifi.getScanResults();

            size = wifiResults.size();
            unregisterReceiver(this);

            try
            {
                // Walks the results from last to first and sorts after each add, so the list is
                // ordered at every notify. For example, levels -70, -40 and -85 end up as -40,
                // -70, -85.
                while (size > 0)
                {
                    size--;
                    WifiListModel mdl = new WifiListModel();
                    mdl.WifiName = wifiResults.get(size).SSID;
                    mdl.WifiRSSI = wifiResults.get(size).level;
                    arrlst_resulWifi.add(mdl);


                    // strongest signal first
                    Collections.sort(arrlst_resulWifi, new Comparator<WifiListModel>()
                    {
                        @Override
                        public int compare(WifiListModel lhs, WifiListModel rhs)
                        {
                            // Levels are negative dBm, so negating them puts the stronger signal
                            // first: -40 becomes 40, which sorts before 70.
                            return Integer.valueOf(-lhs.WifiRSSI).compareTo(-rhs.WifiRSSI);
                        }
                    });

                    wifiListAdaptor.notifyDataSetChanged();
                }
            }
            catch (Exception ex)
            {
                Log.w("WifScanner", "Exception: " + ex);
            }
        }
    };


    /**
     * Posts the stored longitude, latitude, client name, user ID and EspID as JSON to the
     * client-registration URL. A reply of "1" or "2" opens MainActivity and finishes this screen;
     * any other reply shows an error dialog.
     */
    class PostVeri extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(DeviceParameter.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject postDatav = new JSONObject();
            try
            {
                postDatav.put("Longitude", modStatic.longitute);
                postDatav.put("Latitude", modStatic.latitude);
                postDatav.put("ClientName", modStatic.Ev);
                postDatav.put("UserID", modStatic.user_id);
                postDatav.put("EspID", modStatic.EspID);


                // Runs on the background thread. If building the JSON throws, resultIndoor keeps
                // whatever value it held before.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostRegisterClientsApi, postDatav.toString());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            pDialog.dismiss();
            if (!resultIndoor.equals("1") && !resultIndoor.equals("2"))
                modStatic.ShowInfo(getResources().getString(R.string.alert1), getResources().getString(R.string.msgErrRegister), DeviceParameter.this);
            else
            {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);

                startActivity(i);
                finish();
            }

        }

    }


    /**
     * Sends the checked SSID and password to modStatic.url and modStatic.port through
     * SimpleSocketClient, and moves on only when the device answers with HT500.
     */
    class Post extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(DeviceParameter.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // Builds a query-style string. For example, SSID Home and password secret123 give
            // Q=S&C=Home&D=secret123.
            String Data = "Q=S&C=" + param.Ssid + "&D=" + param.Password;

            SimpleSocketClient myClient = new SimpleSocketClient();
            veri_string = myClient.SimpleSocketClient(Data, modStatic.url, modStatic.port);

            Log.d("HTTP POST CEVAP:", "" + veri_string);

            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            pDialog.dismiss();
            // Any reply without HT500 just closes the dialog and stays on this screen. For
            // example, a reply of HT500#1234 splits on # into HT500 and 1234.
            if (veri_string.contains("HT500"))
            {
                StringTokenizer tokens = new StringTokenizer(veri_string, "#");
                // skip the device tag preceding the ID
                tokens.nextToken();
                String ID = tokens.nextToken();
                // Shared with PostVeri, which sends this value as EspID.
                modStatic.EspID = ID;

                OpenMap();
            }
        }

    }


}
