package com.elrinex.Static;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elrinex.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Session values and settings shared by every screen, with the server calls and small helpers.
 */
public class modStatic {

    //region Session
    public static String username = "";
    public static String access_token = "";
    public static String EspID = "";
    public static String stationRFID = "";
    public static String Initialized = "";
    public static String user_id = "";
    public static String name = "";
    public static String nameUser = "";
    public static String controllername = "";
    public static String profileImageUrl = "";
    public static String locationTitle = "";
    public static String initialData = "";
    public static String Ev = "";
    public static double sensitivity = 0.5;
    public static double latitude = 0.0;
    public static double longitute = 0.0;
    //endregion

    //region Settings
    /**
     * The station server's base address; -Delrinex.server points a run at another server.
     */
    public static String urlBase = System.getProperty("elrinex.server", "http://203.0.113.10:9000/api/");
    public static String urlLoginApi = urlBase + "login";
    public static String urlGetDeviceApi = urlBase + "getInitialBundle";
    public static String urlPostStationApi = urlBase + "getStationBundle";
    public static String urlPostUpdateControllerApi = urlBase + "updateController";
    public static String urlPostPowerOffApi = urlBase + "powerOff";
    public static String urlPostPowerOnApi = urlBase + "powerOn";
    public static String urlPostWeather = urlBase + "weather";
    public static String urlPostNewLocation = urlBase + "newLocation";
    public static String urlGetUserList = urlBase + "userList?";
    public static String urlFcmApi = urlBase + "registerPush";
    public static String urlPostRegisterClientsApi = urlBase + "registerClient";

    /**
     * The device's setup socket (host:port) while the phone is on its Wi-Fi; -Delrinex.device
     * changes it.
     */
    private static String device = System.getProperty("elrinex.device", "192.168.4.1:8080");
    public static String url = device.substring(0, device.lastIndexOf(':'));
    public static int port = Integer.parseInt(device.substring(device.lastIndexOf(':') + 1));

    /**
     * The MQTT broker the device answers through; -Delrinex.broker changes it.
     */
    public static String broker = System.getProperty("elrinex.broker", "tcp://203.0.113.10:1883");

    /**
     * Connect and read timeout of the server calls, in milliseconds.
     */
    public static int timeout = 15000;
    //endregion

    /**
     * Posts the JSON text to the address and returns the reply's body, the error body for a
     * refused call, or "" when the server can't be reached.
     */
    public static String makeRequest(String address, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder content = new StringBuilder();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                }
            }
            return content.toString();
        } catch (Exception ex) {
            Log.e("makeRequest", address + ": " + ex);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True while the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedInternet(Context context) {
        return isInternetAvailable(context);
    }

    /**
     * True while the active network is connected over Wi-Fi.
     */
    public static boolean isWifiCheck(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The connected Wi-Fi network's name as the system gives it, often in double quotes; "" when
     * there is none.
     */
    public static String getWifiName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * The signal level's word for an RSSI in dBm.
     */
    public static String getRssiLevel(Context context, int rssi) {
        if (rssi >= -50) {
            return context.getString(R.string.rssiExcellent);
        } else if (rssi >= -60) {
            return context.getString(R.string.rssiGood);
        } else if (rssi >= -70) {
            return context.getString(R.string.rssiFair);
        }
        return context.getString(R.string.rssiWeak);
    }

    public static void ShowInfo(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btnok, null)
                .show();
    }

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
