package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrinex.Model.WifiListModel;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per scanned network (lst_wifi): name and signal level, e.g. "-40 dBm". The list is the
 * caller's own, so notifyDataSetChanged shows its changes.
 */
public class WifiListAdaptor extends BaseAdapter {
    private final Context context;
    private final ArrayList<WifiListModel> list;

    public WifiListAdaptor(Context context, ArrayList<WifiListModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lst_wifi, parent, false);
        }
        TextView txtWifiName = (TextView) convertView.findViewById(R.id.txtWifiName);
        TextView txtWifiSignal = (TextView) convertView.findViewById(R.id.txtWifiSignal);
        WifiListModel model = list.get(position);

        txtWifiName.setText(model.WifiName);
        txtWifiSignal.setText(context.getString(R.string.wifi_signal_dbm, model.WifiRSSI));
        return convertView;
    }
}
