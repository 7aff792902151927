package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.Model.WeatherNewModels;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per hour (lst_weather_hourly): hour, icon and temperature (kept in temperatureMax).
 */
public class WeatherHourlyAdaptor extends BaseAdapter {
    private final Context context;
    private final ArrayList<WeatherNewModels> list;

    public WeatherHourlyAdaptor(Context context, ArrayList<WeatherNewModels> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.lst_weather_hourly, parent, false);
        }
        TextView txtHourlyHour = (TextView) convertView.findViewById(R.id.txtHourlyHour);
        ImageView imgHourlyIcon = (ImageView) convertView.findViewById(R.id.imgHourlyIcon);
        TextView txtHourlyTemp = (TextView) convertView.findViewById(R.id.txtHourlyTemp);
        WeatherNewModels model = list.get(position);

        txtHourlyHour.setText(model.date);
        imgHourlyIcon.setImageResource(WeatherIcons.drawableFor(model.icon));
        imgHourlyIcon.setContentDescription(model.icon);
        txtHourlyTemp.setText(String.format("%.1f\u00B0", model.temperatureMax).replace(',', '.'));
        return convertView;
    }
}
