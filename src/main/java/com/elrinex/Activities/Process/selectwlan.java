/*
 * Screen where the user joins the device's Wi-Fi network before opening DeviceParameter. onCreate
 * stops early with a settings dialog if the storage write or read permission is missing. Otherwise
 * it links one button to the system Wi-Fi picker and the Next button to DeviceParameter, passing
 * the current network name as ID. onResume reads the name again and enables Next only when it
 * contains AC400. When started without extras, it jumps once per process to the page saved in
 * Database.PageSituation, guarded by the static firsttime flag.
 */
package com.elrinex.Activities.Process;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elrinex.Activities.Login.EmailConfirmActivity;
import com.elrinex.Activities.Login.NewUserActivity;
import com.elrinex.Activities.MapsActivity;
import com.elrinex.Database.Database;
import com.elrinex.Main.TokenActivity;
import com.elrinex.Model.PageModel;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;

public class selectwlan extends AppCompatActivity
{
    /**
     * Network name passed as the ID extra. It is refreshed in onCreate and onResume, so it
     * reflects any network joined in the picker.
     */
    String ID = "";
    Button btnNext;
    /**
     * Static, so it outlives this activity and is reset only when the process starts again. It
     * limits the saved-page redirect to one attempt.
     */
    public static Boolean firsttime = true;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        getSupportActionBar().setTitle(getResources().getString(R.string.msgTitleselectwlan));

        Button btnwifi = findViewById(R.id.btnDeviceChoose);
        // Found before the permission checks because onResume uses btnNext even when onCreate
        // returns early.
        btnNext = findViewById(R.id.btnContinue);

        int PermissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // When the permission is missing, a dialog offers the app's settings page and onCreate
        // returns before any click listener is set, so both buttons do nothing until the screen is
        // recreated.
        if (PermissionWrite != PackageManager.PERMISSION_GRANTED)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msgCameraPermissionTitle);
            builder.setMessage(R.string.msgCameraPermission);
            builder.setNegativeButton(R.string.btncancel, null);
            builder.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

            builder.show();
            return;
        }

        // Same early exit for the read permission; it is checked only after the write permission
        // is granted.
        if (PermissionRead != PackageManager.PERMISSION_GRANTED)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msgGalleryPermissionTitle);
            builder.setMessage(R.string.msgGalleryPermission);
            builder.setNegativeButton(R.string.btncancel, null);
            builder.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

            builder.show();
            return;
        }

        // Non-null extras mark the DM entry: they make Next pass DM to DeviceParameter and skip
        // the saved-page redirect below.
        final Bundle extras = getIntent().getExtras();

        btnwifi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the system network picker. When the user comes back, onResume re-reads the
                // network name and updates Next.
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }
        });

        // The name is read here and again in onResume, so a network joined in the picker is the
        // ID that DeviceParameter receives.
        ID = modStatic.getWifiName(getApplicationContext());
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), DeviceParameter.class);
                intent.putExtra("ID", ID);
                if (extras != null) intent.putExtra("DM", "DM");
                startActivity(intent);
            }
        });

        OpenLocation();
        if (extras == null)
        {
            PageModel model = new PageModel();
            ArrayList<HashMap<String, String>> pagelist = new Database(getApplicationContext()).PageSituation();
            // Only the first row's page value is used. An empty result means no redirect.
            if (pagelist.size() > 0)
            {
                model.page = pagelist.get(0).get("page");
                if (firsttime)
                {
                    // Cleared before the switch, so a page name that matches no case still uses up
                    // the single redirect.
                    firsttime = false;
                    // Each known page opens its screen and finishes this one; TokenActivity and
                    // MapsActivity also receive Mode "R".
                    switch (model.page)
                    {
                        case "EmailConfirmActivity":
                            startActivity(new Intent(getApplicationContext(), EmailConfirmActivity.class));
                            finish();
                            break;
                        case "NewUserActivity":
                            startActivity(new Intent(getApplicationContext(), NewUserActivity.class));
                            finish();
                            break;
                        case "TokenActivity":
                            Intent gototoken = new Intent(getApplicationContext(), TokenActivity.class);
                            gototoken.putExtra("Mode", "R");
                            startActivity(gototoken);
                            finish();
                            break;
                        case "MapsActivity":
                            Intent gotomap = new Intent(getApplicationContext(), MapsActivity.class);
                            gotomap.putExtra("Mode", "R");
                            startActivity(gotomap);
                            finish();
                            break;
                    }
                }
            }
        }
    }

    protected void onResume()
    {
        super.onResume();
        ID = modStatic.getWifiName(getApplicationContext());
        // Enabled state and background change together, so a disabled Next also looks disabled.
        if (ID.contains("AC400"))
        {
            btnNext.setEnabled(true);
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstylegeneral));
        }
        else
        {
            btnNext.setEnabled(false);
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
        }

    }

    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Only when both the GPS and network location providers are off, shows a dialog whose OK opens
     * location settings. Cancel closes it with no action, and creation continues without waiting
     * for an answer.
     */
    public void OpenLocation()
    {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled)
        {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(selectwlan.this);
            dialog.setTitle(R.string.Warning);
            dialog.setMessage(R.string.msgGps);
            dialog.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                }
            });
            dialog.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.create().show();
        }
    }
}
