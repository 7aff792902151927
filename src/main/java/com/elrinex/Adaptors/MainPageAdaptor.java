/*
 * Fills one recycled lst_mainpage row for each position, choosing by position which field of that
 * position's MainPageModel to show. The image is hidden for every row and then shown again for row
 * 1 only.
 */
package com.elrinex.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.Model.MainPageModel;
import com.elrinex.R;

import java.util.ArrayList;

/**
 * The four rows under the main screen (lst_mainpage: imgMainPage, txtMainPage). By position:
 * 0 location, 1 outside temperature with the weather icon, 2 the user in control, 3 the
 * connection state. Only row 1 shows the image.
 */
public class MainPageAdaptor extends ArrayAdapter<MainPageModel> {
    public MainPageAdaptor(Context context, ArrayList<MainPageModel> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lst_mainpage, parent, false);
        }
        ImageView imgMainPage = convertView.findViewById(R.id.imgMainPage);
        TextView txtMainPage = convertView.findViewById(R.id.txtMainPage);
        MainPageModel model = getItem(position);

        // Rows are recycled, so the image is reset on every call.
        imgMainPage.setVisibility(View.GONE);
        // The content description is cleared as well, so a recycled row 1 does not leave its
        // weather description on another row.
        imgMainPage.setContentDescription(null);

        switch (position) {
            case 0:
                txtMainPage.setText(model.Location);
                break;
            case 1:
                // Example: a maxTemp of 21 shows as "21°".
                txtMainPage.setText(model.maxTemp + "\u00B0");
                imgMainPage.setImageResource(WeatherIcons.drawableFor(model.havaIcon));
                // The icon name also serves as the image's content description.
                imgMainPage.setContentDescription(model.havaIcon);
                imgMainPage.setVisibility(View.VISIBLE);
                break;
            case 2:
                txtMainPage.setText(model.User);
                break;
            case 3:
                // Any value other than these two strings, including null, shows the connected
                // text.
                if ("noconnection".equals(model.rssi)) {
                    txtMainPage.setText(R.string.main_no_connection);
                } else if ("connecting".equals(model.rssi)) {
                    txtMainPage.setText(R.string.main_connecting);
                } else {
                    txtMainPage.setText(R.string.main_connected);
                }
                break;
            // Positions past 3 get blank text with the image already hidden.
            default:
                txtMainPage.setText("");
                break;
        }
        return convertView;
    }
}
