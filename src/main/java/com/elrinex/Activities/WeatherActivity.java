/*
 * Loads the station's weather forecast and shows it as a daily list and an hourly list. When
 * modStatic reports a connection, onCreate starts PostGetWeather and looks up the views. The task
 * posts the station id and token as JSON on a background thread and stores the reply in
 * resultIndoor. Its onPostExecute shows a toast when the reply is empty and then passes the text
 * to SetWeather, which fills dailyList and hourlyList and attaches a new adaptor to each ListView.
 */
package com.elrinex.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.Adaptors.WeatherDailyAdaptor;
import com.elrinex.Adaptors.WeatherHourlyAdaptor;
import com.elrinex.Model.WeatherNewModels;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    ListView list_daily, list_hourly;
    WeatherDailyAdaptor weatherDailyAdaptor;
    WeatherHourlyAdaptor weatherHourlyAdaptor;
    String resultData;
    private String resultIndoor = "";
    ActionBar actionBar;
    TextView txtHourly, textView24;
    private ArrayList<WeatherNewModels> dailyList = new ArrayList<WeatherNewModels>();
    private ArrayList<WeatherNewModels> hourlyList = new ArrayList<WeatherNewModels>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather);
        if (modStatic.isInternetAvailable(this)) {
            PostGetWeather re = new PostGetWeather();
            re.execute();
            // Looking the views up after execute still works, because onPostExecute runs on this
            // main thread only after onCreate has returned.
            list_hourly = findViewById(R.id.list_hourly);
            list_daily = findViewById(R.id.list_daily);
            actionBar = getSupportActionBar();
            txtHourly = findViewById(R.id.txtHourly);
            textView24 = findViewById(R.id.textView24);

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a dd-MM-yyyy date into the full weekday name in the default locale; a parse failure
     * returns null, and that null becomes the row's date.
     */
    private String getDay(String date) {
        String str = "";
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date dt = df.parse(date);
            df = new SimpleDateFormat("EEEE");
            str = df.format(dt);
        } catch (Exception ex) {
            Log.e("Error:", "Exception " + ex);
            return null;
        }
        return str;
    }

    public void SetWeather(String resultJson) {
        try {
            // Null or empty input is ignored; any other input must be an object whose result is
            // "success", or the lists are left untouched.
            if (resultJson != null && !resultJson.equals("")) {
                WeatherNewModels weatherNewModels;
                JSONObject jObj = new JSONObject(resultJson);

                String resultVal = jObj.getString("result");
                if (resultVal.equals("success")) {
                    dailyList.clear();
                    hourlyList.clear();
                    String response = jObj.getString("response");
                    // response is read as text and parsed again, so it works whether the server
                    // sends a nested object or an escaped JSON string.
                    JSONObject jObj1 = new JSONObject(response);
                    String dailyTemperatures = jObj1.getString("dailyTemperatures");
                    JSONArray jArray = new JSONArray(dailyTemperatures);
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            weatherNewModels = new WeatherNewModels();
                            weatherNewModels.date = obj.getString("date");
                            // The raw date set on the line above is replaced by the weekday name,
                            // so daily rows show day names.
                            weatherNewModels.date = getDay(obj.getString("date"));
                            weatherNewModels.icon = obj.getString("icon");
                            weatherNewModels.temperatureMax = obj.getDouble("temperatureMax");
                            weatherNewModels.temperatureMin = obj.getDouble("temperatureMin");
                            dailyList.add(weatherNewModels);
                        }
                    }

                    // Each call builds new adaptors over the same lists, which were cleared first,
                    // so a reload replaces the rows.
                    weatherDailyAdaptor = new WeatherDailyAdaptor(
                            WeatherActivity.this,
                            dailyList);
                    // The daily list is attached before the hourly parse, so a bad hourly field
                    // leaves the daily rows shown and the hourly list unchanged.
                    list_daily.setAdapter(weatherDailyAdaptor);

                    String hoursTemperatures = jObj1.getString("hourlyTemperatures");
                    JSONArray jHours = new JSONArray(hoursTemperatures);
                    if (jHours.length() > 0) {
                        for (int i = 0; i < jHours.length(); i++) {
                            JSONObject obj = jHours.getJSONObject(i);
                            weatherNewModels = new WeatherNewModels();
                            weatherNewModels.date = obj.getString("date");
                            weatherNewModels.icon = obj.getString("icon");
                            // Hourly entries carry a single temperature, stored in temperatureMax;
                            // temperatureMin keeps its default.
                            weatherNewModels.temperatureMax = obj.getDouble("temperature");
                            hourlyList.add(weatherNewModels);
                        }
                    }

                    weatherHourlyAdaptor = new WeatherHourlyAdaptor(WeatherActivity.this,
                            hourlyList);
                    list_hourly.setAdapter(weatherHourlyAdaptor);
                }
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());

        }
    }

    public class PostGetWeather extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();

            try {


                jsonParam.put("stationID", modStatic.EspID);
                // The token is sent inside the JSON body, not as a header.
                jsonParam.put("token", modStatic.access_token);

                // If an exception is thrown, resultIndoor keeps its last value, which starts out
                // empty.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostWeather, jsonParam.toString());

            } catch (Exception ex) {
                Log.e("Error==>", "" + ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // No reply at all (a timeout or no route) gets the same toast as being offline.
            if (resultIndoor.equals("")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
            }
            SetWeather(resultIndoor);
        }
    }
}
