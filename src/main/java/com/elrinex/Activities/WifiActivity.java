/*
 * Shows the Wi-Fi screen layout, and when modStatic reports no connection it also shows a short
 * toast asking the user to check their internet.
 */
package com.elrinex.Activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.R;
import com.elrinex.Static.modStatic;

public class WifiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi);

        if (modStatic.isInternetAvailable(this)) {

        } else {
            // This screen uses the msgCheckInternet string, not the checkConnection string the
            // other screens show.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }
}
