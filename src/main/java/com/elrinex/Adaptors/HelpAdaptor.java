/*
 * Shows each help topic's MainTopic in its own list row.
 */
package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinex.Model.HelpModel;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per help topic, showing its MainTopic (lst_help, txtHelpTopic).
 */
public class HelpAdaptor extends ArrayAdapter<HelpModel> {
    public HelpAdaptor(Context context, ArrayList<HelpModel> list) {
        // The resource id 0 is never used, because getView inflates every row itself.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_help, parent, false);
        }
        TextView txtHelpTopic = convertView.findViewById(R.id.txtHelpTopic);
        txtHelpTopic.setText(getItem(position).MainTopic);
        return convertView;
    }
}
