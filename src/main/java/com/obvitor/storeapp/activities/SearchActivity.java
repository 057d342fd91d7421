/*
 * Lets the user type a query and opens ProductListActivity with a search link built from it,
 * triggered by the keyboard's search action, the fab or the search image. The toolbar close button
 * finishes the screen, and the cart icon opens ProductShoppingCartActivity. The cart icon and
 * badge are refreshed from the stored cart size in onCreate and again in onResume, so returning
 * from the cart shows the current count.
 */
package com.obvitor.storeapp.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    EditText editText;

    ImageView toolbarShoppingCart;
    TextView toolbarShoppingCartBadge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //find view by id
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.fab).setOnClickListener(this);
        findViewById(R.id.searchImg).setOnClickListener(this);
        findViewById(R.id.toolbarSearch).setVisibility(View.GONE);
        findViewById(R.id.toolbarClose).setOnClickListener(this);
        toolbarShoppingCart = (ImageView) findViewById(R.id.toolbarShoppingCart);
        toolbarShoppingCartBadge = (TextView) findViewById(R.id.toolbarShoppingCartBadge);
        toolbarShoppingCart.setOnClickListener(this);

        //set font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/theme.ttf");
        editText = ((EditText) findViewById(R.id.searchEditText));
        editText.setTypeface(tf);

        //set toolbar title
        TextView textView = ((TextView) findViewById(R.id.toolbar_title));
        textView.setText(getString(R.string.search));
        textView.setTypeface(tf);

        //on search click
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; for any other action, returning false
                // lets the default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        //set color for status bar and navigation bar
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Context.getColor exists from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
        }

        showShoppingCartIcon();
    }

    private void showShoppingCartIcon() {
        //show shopping cart
        if (Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE).equals(Constants.FALSE) != true
                && Integer.parseInt(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE)) > 0) {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_w);
            toolbarShoppingCartBadge.setText(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE));
            toolbarShoppingCartBadge.setVisibility(View.VISIBLE);
        } else {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_empty_white);
            toolbarShoppingCartBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in onCreate, which runs before onResume reads it.
     */
    private Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();
        // make the toolbar background fully opaque
        toolbar.getBackground().setAlpha(255);

        showShoppingCartIcon();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
            case R.id.searchImg:
                performSearch();
                break;
            case R.id.toolbarClose:
                finish();
                break;
            case R.id.toolbarShoppingCart:
                Intent intent = new Intent(this, ProductShoppingCartActivity.class);
                startActivity(intent);
                break;
        }
    }
    private void performSearch() {
        // The query text is appended unchanged after search= in the products link, and list type
        // and max number are both passed as 0.
        Intent intent = new Intent(SearchActivity.this, ProductListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, 0);
        intent.putExtra(Constants.TITLE, getString(R.string.search));
        intent.putExtra(Constants.MAX_NUMBER, 0);
        intent.putExtra(Constants.LINK, "/api/products.ashx?search=" + editText.getText().toString());
        startActivity(intent);
    }

}
