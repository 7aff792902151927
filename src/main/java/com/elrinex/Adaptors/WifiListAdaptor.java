/*
 * Binds scanned Wi-Fi networks to list rows. Each getView call reuses or inflates a lst_wifi row,
 * then shows the model's WifiName and its WifiRSSI through the wifi_signal_dbm string resource.
 */
package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinex.Model.WifiListModel;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per scanned network (lst_wifi): name and signal level, e.g. "-40 dBm". The list is the
 * caller's own, so notifyDataSetChanged shows its changes.
 */
public class WifiListAdaptor extends ArrayAdapter<WifiListModel> {
    public WifiListAdaptor(Context context, ArrayList<WifiListModel> list) {
        // The resource id 0 is never used, because getView inflates lst_wifi itself.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_wifi, parent, false);
        }
        TextView txtWifiName = convertView.findViewById(R.id.txtWifiName);
        TextView txtWifiSignal = convertView.findViewById(R.id.txtWifiSignal);
        WifiListModel model = getItem(position);

        txtWifiName.setText(model.WifiName);
        // The RSSI is a format argument of the string resource, so the unit text and where the
        // number appears are set by the resource and not by this code.
        txtWifiSignal.setText(getContext().getString(R.string.wifi_signal_dbm, model.WifiRSSI));
        return convertView;
    }
}
