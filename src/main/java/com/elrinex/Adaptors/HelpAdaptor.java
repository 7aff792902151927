package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrinex.Model.HelpModel;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per help topic, showing its MainTopic (lst_help, txtHelpTopic).
 */
public class HelpAdaptor extends BaseAdapter {
    private final Context context;
    private final ArrayList<HelpModel> list;

    public HelpAdaptor(Context context, ArrayList<HelpModel> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.lst_help, parent, false);
        }
        TextView txtHelpTopic = (TextView) convertView.findViewById(R.id.txtHelpTopic);
        txtHelpTopic.setText(list.get(position).MainTopic);
        return convertView;
    }
}
