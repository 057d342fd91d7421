/*
 * Shows one article from the launching intent's extras: the title goes into both the toolbar and
 * the body, the header image is loaded with Picasso, and the article page loads into a WebView.
 * The image path and the page link are both taken relative to Constants.WEB_SERVER. The toolbar's
 * close button only finishes the activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

/**
 * One article or news item: its title, header image (WEB_SERVER + HEADER_IMAGE) and page (WEB_SERVER + LINK).
 */
public class ArticleActivity extends AppCompatActivity {
    /**
     * Kept as a field so onResume can reach the toolbar that onCreate looked up.
     */
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tints the status and navigation bars with the primary color. Context.getColor(int)
        // exists only from API 23 (M), so older devices use the Resources.getColor overload
        // instead.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        else
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));

        String title = getIntent().getStringExtra(Constants.TITLE);
        String headerImage = getIntent().getStringExtra(Constants.HEADER_IMAGE);
        String link = getIntent().getStringExtra(Constants.LINK);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        ((TextView) findViewById(R.id.title)).setText(title);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        ImageView imageView = (ImageView) findViewById(R.id.headerImage);
        // A null or empty image path hides the view with GONE, so the layout closes up instead of
        // leaving an empty frame. Any other path is appended to WEB_SERVER before loading.
        if (headerImage != null && headerImage.length() > 0)
            Picasso.with(this).load(Constants.WEB_SERVER + headerImage).into(imageView);
        else
            imageView.setVisibility(View.GONE);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links inside the page open in this WebView, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        // With no LINK extra the WebView is left blank and no page is requested.
        if (link != null)
            webView.loadUrl(Constants.WEB_SERVER + link);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the toolbar background is always drawn fully
        // opaque (255 on the 0 to 255 scale) whatever alpha it held before.
        toolbar.getBackground().setAlpha(255);
    }
}
