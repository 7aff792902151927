/*
 * Runs the login: a tap checks connectivity, then UserLoginTask sends the email and password as
 * JSON to modStatic.urlLoginApi off the main thread and reads the reply back on the main thread.
 * The raw reply passes from the background step to the result step only through resultData. A
 * reply whose result is "success" fills modStatic's session fields, saves the account through
 * Database.addClient and replaces this screen with MainActivity. Any other reply, an empty one or
 * one that fails to parse shows the login-failed warning instead.
 */
package com.elrinex.Activities.Login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.Database.Database;
import com.elrinex.Main.MainActivity;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import org.json.JSONObject;

/**
 * The launcher: logs in with email and password, keeps the account for the location service and
 * opens the station screen.
 */
public class LoginActivity extends AppCompatActivity {

    EditText edtEmail, edtPassword;
    /**
     * Written by doInBackground and read by onPostExecute. An empty value cannot be parsed as
     * JSON, so it always ends in the failure warning.
     */
    private String resultData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modStatic.isInternetAvailable(LoginActivity.this)) {
                    // The email is trimmed but the password is sent as typed. Each tap starts a
                    // new task.
                    new UserLoginTask(edtEmail.getText().toString().trim(), edtPassword.getText().toString()).execute();
                } else {
                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), LoginActivity.this);
                }
            }
        });
    }

    public class UserLoginTask extends AsyncTask<Void, Void, Void> {
        private final String mUserName;
        private final String mPassword;

        UserLoginTask(String userName, String password) {
            mUserName = userName;
            mPassword = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject param = new JSONObject();
                param.put("email", mUserName);
                param.put("password", mPassword);
                resultData = modStatic.makeRequest(modStatic.urlLoginApi, param.toString());
            } catch (Exception ex) {
                Log.e("Error==>", "" + ex);
                // Reset so that a failed request is not read as the reply left over from an
                // earlier tap.
                resultData = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Read as GoogleService.SetUser reads it: the session goes into modStatic.
                JSONObject jsonObject = new JSONObject(resultData);
                if (jsonObject.getString("result").equals("success")) {
                    // The response is read as a string and then parsed again, so it must hold JSON
                    // text.
                    JSONObject response = new JSONObject(jsonObject.getString("response"));
                    modStatic.username = mUserName;
                    // getString throws when a key is missing, which jumps to the failure warning;
                    // fields assigned before that point keep their new values.
                    modStatic.access_token = response.getString("token");
                    modStatic.EspID = response.getString("stationID");
                    modStatic.stationRFID = response.getString("stationRFID");
                    response.getString("verified");
                    modStatic.Initialized = response.getString("initialized");
                    // optString returns "" for a missing key, so an absent role, name or userID
                    // does not fail the login.
                    new Database(getApplicationContext()).addClient(mUserName, mPassword,
                            response.optString("role"), response.optString("name"), response.optString("userID"));
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                    return;
                }
            } catch (Exception ex) {
                Log.e("Error==>", "" + ex);
            }
            // Reached when the result is not "success", when a required field is missing, or when
            // the reply cannot be parsed.
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgLoginFailed), LoginActivity.this);
        }
    }
}
