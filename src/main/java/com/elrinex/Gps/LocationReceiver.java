package com.elrinex.Gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the location service, GoogleService, for every broadcast delivered here, whatever its action.
 */
public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Start service here
        Intent pushIntent = new Intent(context, GoogleService.class);
        context.startService(pushIntent);
    }
}
