/*
 * Displays the same warranty PDF in a WebView on its own layout, choosing the Turkish or English
 * file from the device language. The action-bar Up arrow closes the screen.
 */
package com.elrinex.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.R;

import java.util.Locale;

public class WarrantyNewActivity extends AppCompatActivity {

    String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_new);
        WebView webView = findViewById(R.id.warrantynew);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the language part of the default locale is compared, so Turkish with any region
        // selects the Turkish file.
        language = Locale.getDefault().getLanguage();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (language.equals("tr")) {
            // The viewer page receives the PDF address as its url parameter and draws the document
            // inside the WebView.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://203.0.113.10:9000/api/pdf?name=mCHT400-garanti-sartlari");
        } else {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://203.0.113.10:9000/api/pdf?name=mCHT400-garanti-sartlari-en");
        }
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up simply finishes this activity, returning to the caller rather than to a
                    // parent screen.
                    this.finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
