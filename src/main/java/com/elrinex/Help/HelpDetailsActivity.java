/*
 * Shows the help pages for one topic in a swipeable ViewPager with a row of dot indicators. The
 * topic index arrives as the "indexData" extra and is passed with the device's language code to
 * HelpDetailsAdaptor, which supplies the pages. One dot is built per page the adapter reports, the
 * first starts active, and a page-change listener moves the active dot as the user swipes.
 */
package com.elrinex.Help;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.elrinex.Adaptors.HelpDetailsAdaptor;
import com.elrinex.R;

import java.util.Locale;

public class HelpDetailsActivity extends AppCompatActivity {

    ViewPager viewPagerHelp;
    LinearLayout sliderdotPanel;
    private int dotscount=0;
    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_details);

        Intent intent = getIntent();
        // A missing extra falls back to 0, the first topic.
        int position = intent.getIntExtra("indexData",0);

        String currentLang  = Locale.getDefault().getLanguage();

        sliderdotPanel = findViewById(R.id.sliderdots);
        viewPagerHelp = findViewById(R.id.viewPagerHelp);

        HelpDetailsAdaptor viewPagerAdapter = new HelpDetailsAdaptor(this,position, currentLang);

        viewPagerHelp.setAdapter(viewPagerAdapter);
        // The count is read once from the adapter, so the dots array and the panel match the page
        // count at creation time.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // These margins are raw pixels, 8 on each side, not scaled by screen density.
            params.setMargins(8, 0, 8, 0);

            sliderdotPanel.addView(dots[i], params);

        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        viewPagerHelp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every dot is reset before the selected one is marked, so exactly one stays
                // active: with three pages, selecting page 2 leaves dots 0 and 1 inactive and dot
                // 2 active.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
