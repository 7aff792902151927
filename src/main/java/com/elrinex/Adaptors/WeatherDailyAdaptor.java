/*
 * Fills one recycled lst_weather_daily row for each day from that day's WeatherNewModels entry,
 * with temperatures rounded to one decimal.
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
 * One row per day (lst_weather_daily): weekday name, icon, maximum and minimum temperature.
 */
public class WeatherDailyAdaptor extends ArrayAdapter<WeatherNewModels> {
    public WeatherDailyAdaptor(Context context, ArrayList<WeatherNewModels> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_weather_daily, parent, false);
        }
        TextView txtDailyDay = convertView.findViewById(R.id.txtDailyDay);
        ImageView imgDailyIcon = convertView.findViewById(R.id.imgDailyIcon);
        TextView txtDailyMax = convertView.findViewById(R.id.txtDailyMax);
        TextView txtDailyMin = convertView.findViewById(R.id.txtDailyMin);
        WeatherNewModels model = getItem(position);

        // date already holds the weekday name (WeatherActivity.getDay).
        txtDailyDay.setText(model.date);
        // The icon name is also used as the image's content description.
        imgDailyIcon.setImageResource(WeatherIcons.drawableFor(model.icon));
        imgDailyIcon.setContentDescription(model.icon);
        // String.format uses the default locale, so a decimal comma is replaced with a dot.
        // Example: 21.46 in a comma locale formats as "21,5°", which becomes "21.5°".
        txtDailyMax.setText(String.format("%.1f\u00B0", model.temperatureMax).replace(',', '.'));
        txtDailyMin.setText(String.format("%.1f\u00B0", model.temperatureMin).replace(',', '.'));
        return convertView;
    }
}
