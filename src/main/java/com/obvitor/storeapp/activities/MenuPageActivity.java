/*
 * Shows a page from the drawer: the toolbar title comes from the TITLE extra and the WebView loads
 * the LINK extra. The status and navigation bars are tinted with the primary color. When LINK is
 * missing, the WebView stays empty.
 */
package com.obvitor.storeapp.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

/**
 * A drawer page: TITLE in the toolbar and the page at LINK (an absolute url) in a WebView.
 */
public class MenuPageActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_page);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The getColor(int) method on Context exists only from API 23, so older versions read the
        // color through the deprecated Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        else
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(Constants.TITLE));
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        String link = getIntent().getStringExtra(Constants.LINK);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links inside the page open in this WebView, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        if (link != null)
            webView.loadUrl(link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An alpha of 255 makes the toolbar background fully opaque each time the screen comes
        // back.
        toolbar.getBackground().setAlpha(255);
    }
}
