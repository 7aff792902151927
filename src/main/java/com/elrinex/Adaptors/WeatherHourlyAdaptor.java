/*
 * Turns a list of WeatherNewModels into hourly forecast rows for a list view. Each getView call
 * reuses the recycled row when one is given, or else inflates lst_weather_hourly. It then fills
 * the hour text, the icon drawable picked by WeatherIcons.drawableFor, and the temperature.
 */
package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.Model.WeatherNewModels;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * One row per hour (lst_weather_hourly): hour, icon and temperature (kept in temperatureMax).
 */
public class WeatherHourlyAdaptor extends ArrayAdapter<WeatherNewModels> {
    public WeatherHourlyAdaptor(Context context, ArrayList<WeatherNewModels> list) {
        // The resource id 0 is never used, because getView inflates its own row layout.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_weather_hourly, parent, false);
        }
        TextView txtHourlyHour = convertView.findViewById(R.id.txtHourlyHour);
        ImageView imgHourlyIcon = convertView.findViewById(R.id.imgHourlyIcon);
        TextView txtHourlyTemp = convertView.findViewById(R.id.txtHourlyTemp);
        WeatherNewModels model = getItem(position);

        txtHourlyHour.setText(model.date);
        imgHourlyIcon.setImageResource(WeatherIcons.drawableFor(model.icon));
        imgHourlyIcon.setContentDescription(model.icon);
        // For example, 21.46 becomes "21.5°". In a locale whose decimal separator is a comma,
        // String.format gives "21,5°", and replace turns that back into "21.5°".
        txtHourlyTemp.setText(String.format("%.1f\u00B0", model.temperatureMax).replace(',', '.'));
        return convertView;
    }
}
