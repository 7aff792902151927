/*
 * Runs a location service that, when internet is available at creation, signs in the first stored
 * account, loads its station data, and then polls the device location about once a minute.
 * onCreate reads saved accounts from Database and starts UserLoginTask. A successful reply goes to
 * SetUser, which stores the token in modStatic and starts PostgetInitialBundle; setInitialBundle
 * then saves settings and station coordinates in modStatic. TimerTaskToGetLocation posts
 * fn_getlocation to the main thread, which registers this service for provider updates, broadcasts
 * fixes through fn_update and sends them with PostNewLocation. On API 26 and above the service
 * runs in the foreground with a silent notification.
 */
package com.elrinex.Gps;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.elrinex.Database.Database;
import com.elrinex.Model.ModelInitialBundle;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service itself is the only entry in mLocationListeners, so one object receives updates from
 * both providers and is the one onDestroy unregisters.
 */
public class GoogleService extends Service implements LocationListener {

    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    double latitude, longitude;
    /**
     * This is the action of the broadcast intent built in onCreate. fn_update sends it only to
     * this app's package, with the coordinates as string extras.
     */
    public static String str_receiver = ".Main.MainActivity.broadcastReceiver";
    Context mContext;
    Location location; // location
    LocationManager locationManager;

    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * 6*10000 = 60000 ms between timer ticks. The first tick comes 1000 ms after scheduling.
     */
    long notify_interval  = 6*10000;// 1 minute
    /**
     * The broadcast intent is reused by every fn_update call. It is created in onCreate in the
     * same block as the timer, so location callbacks, which only start after a timer tick
     * registers them, find it set.
     */
    Intent intent;
    private boolean FirstTime = false;
    boolean stop = false;

    String dtype ="";
    String mode="";
    String tempMode="0";

    public String LocationIn;
    public String LocationOut;

    String responseIn="0";
    String responseOut="0";
    public String ServiceState ="0";
    /**
     * Rows from Database.ListClient, each a map read through the keys user, pass, role and name.
     */
    ArrayList<HashMap<String, String>> user;

    private UserLoginTask mAuthTask = null;
    private String[] userName;
    private String[] pass;

    private String Mode = "";

    private String resultCodes = "";
    private String resultData = "";
    private String resultDataDevice= "";
    /**
     * Reply of the last PostNewLocation request, written on a worker thread.
     */
    public String result = "";
    /**
     * Login reply written by UserLoginTask.doInBackground and read by its onPostExecute.
     */
    private String resultIndoor = "";

    /**
     * Set to 0 when no stored account exists and to 1 otherwise. It is passed through
     * UserLoginTask to SetUser.
     */
    private String stateA = "0";
    /**
     * Reply of the device request. PostgetInitialBundle.onPostExecute hands it to
     * setInitialBundle; it starts empty, which setInitialBundle skips.
     */
    private String serverResult = "";

    private float distanceLoc = 0;
    private float distanceLocTemp = 0;

    /**
     * Returning null means clients cannot bind, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The timer stops even before its first tick, so no location work outlives the service.
        if (mTimer != null) mTimer.cancel();
        // Stop the foreground service.
        if (Build.VERSION.SDK_INT >= 26)
        {
            stopForeground(true);
            // locationManager is only assigned in fn_getlocation, which only runs from the timer.
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        // removeUpdates needs a location permission. When neither fine nor coarse
                        // permission is held, onDestroy returns here.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i(TAG, "fail to remove location listener, ignore", ex);
                    }
                }
            }
        }
        else
        {
            if (locationManager != null) {
                for (int i = 0; i < mLocationListeners.length; i++) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        locationManager.removeUpdates(mLocationListeners[i]);
                    } catch (Exception ex) {
                        Log.i(TAG, "fail to remove location listener, ignore", ex);
                    }
                }
            }
        }
    }

    /**
     * onDestroy walks this array to unregister each listener from the location manager.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            this
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        // When no internet is available, all start-up work is skipped, including the login, the
        // timer and the foreground notification. The service is then created but neither polls nor
        // shows a notification.
        if(modStatic.isInternetAvailable(getApplicationContext()))
        {
            Database db = new Database(getApplicationContext());
            user = db.ListClient();
            db = null;

            // With no stored account, no login is started and only the timer and notification are
            // set up.
            if(user.size()==0)
            {
                stateA="0";
            }
            else
            {
                stateA="1";
                userName = new String[user.size()];
                pass = new String[user.size()];
                String [] role = new String[user.size()];
                String [] name = new String[user.size()];

                // Copies each row's user, pass, role and name into parallel arrays indexed by row.
                for(int j=0;j<user.size();j++)
                {
                    userName[j]=user.get(j).get("user");
                    pass[j]=user.get(j).get("pass");
                    role[j]=user.get(j).get("role");
                    name[j]=user.get(j).get("name");
                    if(modStatic.isConnectedInternet(getApplicationContext()))
                    {
                        mAuthTask = new UserLoginTask(userName[0],pass[0],stateA,role[0],name[0]);
                        mAuthTask.execute((Void) null);
                    }
                }
            }

            stop = false;
            try
            {
                if (Build.VERSION.SDK_INT >= 26)
                {
                    mTimer = new Timer();
                    // The task runs on the Timer's own thread, first after 1000 ms and then every
                    // notify_interval ms until onDestroy cancels it.
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    intent = new Intent(str_receiver);

                    // From API 26 on, a foreground notification needs a channel. This channel has
                    // low importance, with sound, lights and vibration turned off.
                    String CHANNEL_ID = "my_channel_02";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("no sound");
                    channel.setSound(null, null);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);
                    Notification notification = new NotificationCompat.
                            Builder(this, CHANNEL_ID)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.uselocation)).build();
                    // Promotes the service to the foreground with notification id 2, showing the
                    // location-use text.
                    startForeground(2, notification);
                }
                else
                {
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTaskToGetLocation(), 1000, notify_interval);
                    intent = new Intent(str_receiver);
                }
            } catch (Exception e)
            {
                // A setup failure is logged and swallowed, and the service stays created.
                Log.e("Error=>" , e.toString());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates that arrive while offline are dropped: nothing is broadcast or sent.
        if(modStatic.isInternetAvailable(getApplicationContext())) {
            fn_update(location);
            // PostNewLocation takes this field when it is created, so it must be set first.
            this.location =location;
            PostNewLocation asyncTask = new PostNewLocation();
            asyncTask.execute();
        }
    }

    /**
     * Returns the distance in metres, computed by Location.distanceTo, from the station point that
     * setInitialBundle saved in modStatic to the latitude and longitude fields last set by
     * fn_getlocation.
     */
    private float GetLocation(Location newLocationObject)
    {
        Location locationA = new Location("point A");

        locationA.setLatitude(modStatic.latitude);
        locationA.setLongitude(modStatic.longitute);

        Location locationB = new Location("point B");

        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);

        return locationA.distanceTo(locationB);
    }

    private void fn_getlocation()
    {
        try {

            modStatic.isInternetAvailable(getApplicationContext());

            // The manager is fetched again on each tick. onDestroy needs this field set in order
            // to unregister the listener.
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, nothing is registered and no location is posted for this
            // tick.
            if (isGPSEnable || isNetworkEnable)
            {
                if (isNetworkEnable)
                {
                    // Cleared so that a fix from an earlier tick is not posted when the network
                    // has none.
                    location = null;
                    // Without either location permission, the whole tick ends here, so the GPS
                    // branch and the post are skipped as well.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // Asks for network updates at least 1000 ms and 100 m apart. Each update is
                    // delivered to onLocationChanged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100,this);
                    if (locationManager != null)
                    {
                        // The last known fix may be older than this tick. It is broadcast at once,
                        // so receivers get a position before any fresh update arrives.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null)
                        {
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            fn_update(location);
                        }
                    }
                }
                if (isGPSEnable)
                {
                    // A GPS fix replaces the network fix; without one, PostNewLocation sends the
                    // network fix, or null when the network provider is off.
                    if (!isNetworkEnable) location = null;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, this);
                    if (locationManager != null) {
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (gpsLocation != null) {
                            location = gpsLocation;
                            Log.e("latitude", location.getLatitude() + "");
                            Log.e("longitude", location.getLongitude() + "");
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            fn_update(location);
                        }
                    }
                }
                // Posts whatever location holds now. If neither provider had a last fix it is
                // null, and PostNewLocation's request throws inside its own catch, so nothing is
                // sent.
                PostNewLocation asyncTask = new PostNewLocation();
                asyncTask.execute();
            }
        } catch (Exception e) {
            Log.e("Error=>" , e.toString());
        }
    }

    /**
     * Adds the coordinates as strings under the keys latutide and longitude and broadcasts within
     * this app's package. Receivers must read those exact keys.
     */
    private void fn_update(Location location)
    {
        intent.putExtra("latutide",location.getLatitude()+"");
        intent.putExtra("longitude",location.getLongitude()+"");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sends the stored email and password to the login endpoint off the main thread. Back on the
     * main thread, a reply containing success is passed to SetUser together with the constructor's
     * state, role and name.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void>
    {

        private final String mUserName;
        private final String mPassword;
        private String mUrl;
        private final String mState;
        private final String mRole;
        private final String mName;

        UserLoginTask(String UserName, String passWord,String state,String role,String name) {
            mUserName = UserName;
            mPassword = passWord;
            mState =state;
            mRole=role;
            mName=name;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject param = new JSONObject();

            try {
                try
                {
                    param.put("email", mUserName);
                    param.put("password", mPassword);
                    // The raw reply goes into the shared field resultIndoor, so onPostExecute can
                    // read it.
                    resultIndoor =modStatic.makeRequest(modStatic.urlLoginApi,param.toString());
                } catch (JSONException e)
                {
                    Log.e("Error==>", e.getMessage());
                }
            }catch (Exception e)
            {
                Log.e("Error==>", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success)
        {
            // Cleared first, so the field no longer refers to a finished task.
            mAuthTask = null;
            try
            {
                // A null reply, the literal text null, or a blank reply is ignored. Only a reply
                // containing success goes on.
                if (resultIndoor == null || resultIndoor.trim().equals("null") || resultIndoor.trim().length() <= 0)
                {
                }
                else
                {
                    if(resultIndoor.contains("success"))
                    {
                        SetUser(resultIndoor,mUserName,mPassword,mState, mRole,mName);
                    }
                }
            }catch (JSONException e) {
                // SetUser throws JSONException when a key is missing or the reply is not JSON. The
                // error is logged and the login chain stops there.
                Log.e("Error==>", e.getMessage());
            }
        }
        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Reads the response key as text and parses it again as an object. It stores the username,
     * token, station id, RFID and initialized flag in modStatic, then starts PostgetInitialBundle,
     * whose request body needs the token stored here.
     */
    public void SetUser(String Result,String userName,String password,String state, String role,String name) throws JSONException
    {
        // Repeats the caller's check, so a direct call with an empty or non-success reply has no
        // effect.
        if(!(Result!=null && !Result.isEmpty() && Result.contains("success")))
        {
        }
        else
        {
            JSONObject jsonObject = new JSONObject(Result);
            String result = jsonObject.getString("response");
            JSONObject response = new JSONObject(result);

            modStatic.username = userName;
            // This token must be set before PostgetInitialBundle starts, since that task reads it
            // from modStatic.
            modStatic.access_token = response.getString("token");
            modStatic.EspID = response.getString("stationID");
            modStatic.stationRFID =response.getString("stationRFID");
            response.getString("verified");
            modStatic.Initialized = response.getString("initialized");

            PostgetInitialBundle asyncTask = new PostgetInitialBundle();
            asyncTask.execute();
        }
    }

    /**
     * run executes on the Timer thread. It posts fn_getlocation to mHandler, created with the
     * service on the main thread, so the listener is registered from the main thread and its
     * callbacks arrive there.
     */
    private class TimerTaskToGetLocation extends TimerTask
    {
        @Override
        public void run() {
            // A tick while offline does nothing. The timer keeps running, and posting resumes once
            // internet returns.
            if(modStatic.isInternetAvailable(GoogleService.this))
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        fn_getlocation();
                    }
                });
            }
        }

    }

    /**
     * Sends the token and the coordinates of the location taken at creation. The reply goes into
     * result; any exception is swallowed, and result keeps the previous reply.
     */
    public class PostNewLocation extends AsyncTask<Void, Void, Void>
    {
        // Taken on the main thread, so later changes to the service's field don't reach the worker.
        private final Location location = GoogleService.this.location;

        @Override
        protected Void doInBackground(Void... params)
        {
            // The body has the form {"token":…, "coordinates":{"latitude":…, "longitude":…}},
            // built from the location taken when the task was created.
            JSONObject param = new JSONObject();

            try {
                try
                {
                    param.put("token", modStatic.access_token);
                    JSONObject coordinates = new JSONObject();
                    coordinates.put("latitude", location.getLatitude());
                    coordinates.put("longitude", location.getLongitude());
                    param.put("coordinates", coordinates);
                    result =modStatic.makeRequest(modStatic.urlPostNewLocation,param.toString());
                } catch (Exception e)
                {

                }

            }catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success)
        {

            if(!(result.contains("success")))
            {
            }
            else if(result.contains("success"))
            {
            }
        }
    }

    /**
     * Fetches the device and station data for the current access token, then passes the raw reply
     * to setInitialBundle on the main thread.
     */
    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            JSONObject param = new JSONObject();

            try {
                try
                {
                    param.put("token", modStatic.access_token);
                    // The reply is stored in serverResult for onPostExecute. If the request
                    // throws, the previous value is parsed again; on a first failure that value is
                    // empty, so setInitialBundle does nothing.
                    serverResult =modStatic.makeRequest(modStatic.urlGetDeviceApi,param.toString());
                } catch (Exception e)
                {
                    Log.e("Error==>", e.getMessage());
                }
            }catch (Exception e)
            {
                Log.e("Error==>", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success)
        {
            setInitialBundle(serverResult);
        }
    }

    /**
     * Parses the reply only when its result key equals success. It reads response, settings,
     * station and the station coordinates as nested JSON text. Values used elsewhere are copied to
     * modStatic: sensitivity, profile image, name, station id, and the station latitude and
     * longitude that GetLocation measures from. A missing key or a wrong type throws, and any
     * modStatic values written before that key stay set.
     */
    public void setInitialBundle(String data)
    {
        try
        {
            // A null or empty reply is skipped without any log entry.
            if (data != null && !data.equals(""))
            {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("result").equals("success"))
                {

                    String response = jsonObject.getString("response");
                    JSONObject jsonResObject = new JSONObject(response);

                    ModelInitialBundle.ResponseTag responseTag = new ModelInitialBundle.ResponseTag();
                    responseTag.code = jsonResObject.getInt("code");
                    responseTag.name =jsonResObject.getString("name");
                    responseTag.profilePhotoURL =jsonResObject.getString("profilePhotoURL");
                    responseTag.isUserControlling =jsonResObject.getBoolean("isUserControlling");
                    responseTag.intervalDuration = jsonResObject.getInt("intervalDuration");
                    responseTag.status =jsonResObject.getBoolean("status");
                    String settings = jsonResObject.getString("settings");
                    JSONObject jsonSettings = new JSONObject(settings);

                    modStatic.sensitivity = jsonSettings.getDouble("sensitivity");
                    modStatic.profileImageUrl = responseTag.profilePhotoURL;
                    modStatic.name = responseTag.name;
                    String station = jsonResObject.getString("station");

                    ModelInitialBundle.StationTag stationTag = new ModelInitialBundle.StationTag();
                    JSONObject jsonstationObject = new JSONObject(station);
                    stationTag.stationID = jsonstationObject.getString("stationID");
                    // Overwrites the station id that SetUser stored from the login reply.
                    modStatic.EspID = stationTag.stationID;
                    stationTag.stationRFID = jsonstationObject.getString("stationRFID");
                    stationTag.imageURL  = jsonstationObject.getString("imageURL");
                    stationTag.temperature = jsonstationObject.getDouble("temperature");
                    stationTag.initialized = jsonstationObject.getBoolean("initialized");
                    stationTag.status = jsonstationObject.getBoolean("status");
                    stationTag.locationTitle = jsonstationObject.getString("locationTitle");
                    stationTag.locationName = jsonstationObject.getString("locationName");
                    stationTag.timezone = jsonstationObject.getString("timezone");
                    stationTag.lastNTSTime = jsonstationObject.getString("lastNTSTime");
                    stationTag.connectionProblem = jsonstationObject.getBoolean("connectionProblem");
                    String coordinates = jsonstationObject.getString("coordinates");

                    ModelInitialBundle.StationCoordinatesTag coordinatesTag = new ModelInitialBundle.StationCoordinatesTag();
                    JSONObject jsonCoordinatesObject = new JSONObject(coordinates);
                    coordinatesTag.latitude = jsonCoordinatesObject.getDouble("latitude");
                    coordinatesTag.longitude = jsonCoordinatesObject.getDouble("longitude");

                    modStatic.latitude = coordinatesTag.latitude;
                    modStatic.longitute = coordinatesTag.longitude;
                }
            }
        }catch (Exception ex)
        {
            Log.e("Error==>",ex.getMessage());
        }
    }

    /**
     * Provider changes are not handled here. fn_getlocation checks provider state again on each
     * tick.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
