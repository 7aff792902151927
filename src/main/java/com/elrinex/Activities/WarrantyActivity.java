/*
 * Shows the product warranty terms, a PDF from the app's server, inside a WebView. It picks the
 * Turkish document when the device language is Turkish and the English one otherwise, and closes
 * when the action-bar Up arrow is pressed.
 */
package com.elrinex.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.R;

import java.util.Locale;

public class WarrantyActivity extends AppCompatActivity {


    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warranty);
        WebView webView = findViewById(R.id.webwarranty);
        webView.getSettings().setJavaScriptEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getLanguage returns only the language code, so any Turkish locale matches "tr" whatever
        // its country, and every other language gets the English file.
        language = Locale.getDefault().getLanguage();
        if (language.equals("tr")) {
            // The PDF address is appended as the url parameter of an online viewer page, and that
            // page renders the document in the WebView.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://203.0.113.10:9000/api/pdf?name=mCHT400-garanti-sartlari");
        } else {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://203.0.113.10:9000/api/pdf?name=mCHT400-garanti-sartlari-en");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity instead of navigating to a declared parent, so the
                // user returns to whichever screen opened it.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
