/*
 * Opens a page inside the game. The intent's "url" extra is loaded into a JavaScript-enabled
 * WebView, its "type" extra becomes the title, and the close button finishes the activity. All
 * view ids are resolved by name through CabbageResFinder.
 */
package com.dortavia.xingzhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Shows a page in the game: the extra "type" is the title, the extra "url" the page.
 */
public class MainWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "main_webview_activity"));
        ((TextView) findViewById(id("id", "my_title"))).setText(getIntent().getStringExtra("type"));
        WebView webView = findViewById(id("id", "my_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(id("id", "my_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private int id(String type, String name) {
        return CabbageResFinder.getId(this, type, name);
    }
}
