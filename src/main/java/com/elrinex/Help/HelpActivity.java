/*
 * Shows a list of help topics and opens the matching help pages on tap. onCreate reads eleven
 * titles from string resources, wraps each in a HelpModel and hands the list to HelpAdaptor for
 * the ListView. A tap starts HelpDetailsActivity with the tapped row's position as the "indexData"
 * extra. The list and tap handling are set up only when modStatic reports an internet connection;
 * otherwise a toast is shown.
 */
package com.elrinex.Help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.Adaptors.HelpAdaptor;
import com.elrinex.Model.HelpModel;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {
    ListView lstHelpMenus;
    ArrayList<HelpModel> lstHelp =  new ArrayList<>();
    HelpAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        lstHelpMenus = findViewById(R.id.listHelpMain);
        // Starts the model list empty so it ends up with exactly one entry per title below.
        lstHelp.clear();
        // The order of these eleven titles sets the index sent as "indexData", so reordering them
        // changes which detail pages open.
        String menuList[] = new String[11];

        menuList [0] = getResources().getString(R.string.homeA);
        menuList [1] = getResources().getString(R.string.modesA);
        menuList [2] = getResources().getString(R.string.locations);
        menuList [3] = getResources().getString(R.string.setup);
        menuList [4] = getResources().getString(R.string.add);
        menuList [5] = getResources().getString(R.string.modesB);
        menuList [6] = getResources().getString(R.string.calendar);
        menuList [7] = getResources().getString(R.string.reports);
        menuList [8] = getResources().getString(R.string.weather);
        menuList [9] = getResources().getString(R.string.settings);
        menuList [10] = getResources().getString(R.string.close);

        // Without a connection no adapter or click listener is set, so the screen shows an empty
        // list under the toast.
        if (modStatic.isInternetAvailable(this)) {
            for (int i = 0; i < menuList.length; i++) {
                HelpModel itemList = new HelpModel();
                itemList.MainTopic = menuList[i];
                lstHelp.add(itemList);
            }
            adaptor = new HelpAdaptor(this, lstHelp);
            lstHelpMenus.setAdapter(adaptor);
            lstHelpMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), HelpDetailsActivity.class);
                        // The adapter rows follow menuList order one to one, so position equals
                        // the title index: tapping the third row sends 2, the locations topic.
                        intent.putExtra("indexData", position);
                        startActivity(intent);
                        finishActivity(0);
                    }
            });
        }
        else {
            Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.msgCheckInternet),
                        Toast.LENGTH_SHORT)
                .show();
        }
    }

    @Override
    public void onBackPressed() {
      // Closes the screen directly with finish() instead of running the default back handling.
      finish();
    }
}
