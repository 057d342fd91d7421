/*
 * Shows one product: its header image or gallery, prices, stock state, colour, size and material
 * choices, description, related items and comments, and lets a logged-in user put a chosen variant
 * into the cart kept in shared preferences. onCreate builds the toolbar and drawer and starts two
 * Volley requests in parallel: one for the product JSON, and one for a settings message that
 * decides whether stock limits apply. The product response fills the model field, is cached under
 * the request URL for offline reuse, and showDownloadedInfo draws the page from it. Buying runs
 * through addToCartPrompt, then the spinner handlers, which keep the selected colour, size and
 * material and the ColorUsed, SizeUsed and Materialused flags current, then addToCart, which reads
 * those fields to price the line and merge it into the stored cart. Scrolling fades the toolbar in
 * and recolours its icons, and onResume reapplies the last scroll values, refreshes the cart badge
 * and rebuilds the drawer.
 */
package com.obvitor.storeapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Spinner;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.ColorSpinnerAdapter;
import com.obvitor.storeapp.model.ColorModel;
import com.obvitor.storeapp.model.CommentModel;
import com.obvitor.storeapp.model.CreditModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ImageGalleryModel;
import com.obvitor.storeapp.model.MainMenuPageModel;
import com.obvitor.storeapp.model.MaterialModel;
import com.obvitor.storeapp.model.PriceModel;
import com.obvitor.storeapp.model.ProductListModel;
import com.obvitor.storeapp.model.ProductModel;
import com.obvitor.storeapp.model.ShoppingCartProductModel;
import com.obvitor.storeapp.model.SizeModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.FormatHelper;
import com.obvitor.storeapp.utilities.NotifyingParallaxScrollView;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for its own toolbar buttons, header image, add-to-cart button
 * and related-product cards, and as the listener for gallery slide clicks. onClick tells these
 * views apart by view id, so any new view registered with this listener needs its own case there.
 */
public class ProductActivity extends AppCompatActivity implements View.OnClickListener,
        BaseSliderView.OnSliderClickListener
{
    /**
     * Created only in downloadComments, and only when the device is online. Both callbacks of that
     * comments request dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Product request URL built in onCreate. It is also the shared-preferences key for the cached
     * product JSON, the base for the technical-specification and compare links, and the address
     * retryDownload fetches again, so changing how it is built changes all four uses.
     */
    String url;
    private DrawerLayout drawerLayout;
    LayoutInflater inflater;
    TextView lbl_status_sentence;
    TextView btn_f_1;

    /**
     * Indexes of the current item in the colour, size and material spinners of the add-to-cart
     * sheet. The size and material click handlers index the colour list with ColorSpinnerPosision
     * and that colour's sizes with SizeSpinnerPosision, so these values must track what the
     * spinners actually show.
     */
    int ColorSpinnerPosision = 0;
    int SizeSpinnerPosision = 0;
    int MaterialSpinnerPosision = 0;
    /**
     * Which selection levels apply to the item being added: colour only, colour and size, or all
     * three. getprice and addToCart choose the price, the order step and the stock source from
     * these flags, together with selectedColor, selectedSize and selectedmaterial.
     */
    boolean ColorUsed = false;
    boolean SizeUsed = false;
    boolean Materialused = false;

    /**
     * Price label of the add-to-cart sheet, assigned again each time addToCartPrompt inflates a
     * new sheet.
     */
    TextView AddToCartPriceValue;

    /**
     * Bottom sheet holding the add-to-cart form. showBuyOptions replaces it with a new instance
     * for each prompt, and addToCart and onBackPressed close whichever instance is current.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Reassigned in onResume. loginPrompt uses it as the context of its login and sign-up intents.
     */
    Activity CurrentAct;
    /**
     * Last values computed by the scroll listener: toolbar text grey level, badge grey level and
     * toolbar background alpha. These start values apply until the first scroll, and onResume
     * reapplies whatever is stored, so the toolbar keeps its look when the user comes back to this
     * screen.
     */
    int newColor = 0x5E;
    int newColorInverse = 0xFF;
    int newAlpha = 0x00;
    private Toolbar toolbar;
    private ProductModel model;
    ImageView headerImage;
    String thumbnail;
    TextView toolbarTitle;
    ImageView toolbarToggle;
    ImageView toolbarSearch;
    ImageView toolbarShare;
    ImageView toolbarShoppingCart;
    TextView toolbarShoppingCartBadge;
    ProgressView progressBar;
    private boolean colorSelected;
    /**
     * Icon tint built by the scroll listener. It stays null until the first scroll event. onResume
     * applies it unconditionally, while showShoppingCartIcon applies it only once changedToolbar
     * is set.
     */
    ColorFilter colorFilter;
    /**
     * Set on the first scroll event. Until then showShoppingCartIcon leaves the cart icon and
     * badge in their default colours.
     */
    boolean changedToolbar = false;
    /**
     * Selection ring of the last tapped colour swatch. Its tag is set to that colour's id.
     */
    View selectedColorRing;

    /**
     * Comments shown by showComments. Each successful comments response replaces the whole list.
     */
    List<CommentModel> commentsList = new LinkedList<>();
    /**
     * Last comment dialog created. showNewCommentDialog hands it to postComment, which dismisses
     * it after a comment is accepted.
     */
    AlertDialog dialog = null;
    private boolean sizeNeeded = false;
    /**
     * Passed unchanged into every new cart line that addToCart builds.
     */
    private PriceModel selectedPrice = new PriceModel("",0,"");
    /**
     * Current choice in the add-to-cart sheet. A level that does not apply to the chosen item is
     * set to null, which also makes CheckExistModel skip comparing that level.
     */
    private ColorModel selectedColor = null;
    private SizeModel selectedSize = null;
    private MaterialModel selectedmaterial = null;
    /**
     * Stock figure for the line being added. -1 is the start value and is also stored when stock
     * is not controlled. showColorOptions may set it from a placeholder colour, and addToCart
     * recomputes it from the selection before storing it in a cart line.
     */
    double InventoryCount = -1;
    /**
     * Stock not assigned to any listed variant, computed in showDownloadedInfo. addToCart falls
     * back to it when the selected level has a qty of 0.
     */
    double Extra_Inventory = 0;
    boolean SpecialOffer = false;
    CountDownTimer offerTimer;
    /**
     * Quantity step of the line being added. addToCart takes it from the selected colour, size or
     * material, and uses 1 when that value is 0.
     */
    double orderCount = 1;
    Spinner sizeSpinner;
    Spinner colorSpinner;
    ColorSpinnerAdapter Coloradapter;
    Spinner MaterialSpinner;
    SliderLayout slider;
    /**
     * Gallery list from the model with the main image inserted at index 0. Slides are added to the
     * slider in this order.
     */
    List<ImageGalleryModel> imageGallery;

    /**
     * Assigned to the toolbar background only below API 17. Each invalidation of that drawable,
     * such as an alpha change from the scroll listener, is answered by setting the drawable again
     * as the action bar background. The two scheduling callbacks do nothing.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @SuppressWarnings("deprecation")
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };
    /**
     * Fades the toolbar in as the page scrolls over the header, and moves the title and icon grey
     * from dark to light. Each result is stored in fields so that onResume and
     * showShoppingCartIcon can reapply it later.
     */
    private NotifyingParallaxScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingParallaxScrollView.OnScrollChangedListener() {
        @SuppressLint("PrivateResource")
        @Override
        public void onScrollChanged(final ScrollView who, final int l, final int t,
                                    final int oldl, final int oldt) {
            // Tells showShoppingCartIcon that a tint now exists to reapply after the cart icon
            // changes.
            changedToolbar = true;
            // Scroll range over which the fade runs: the header image height plus the toolbar
            // height.
            final int headerHeight = headerImage.getHeight() + toolbar.getHeight();
            // Scroll offset clamped to 0..headerHeight and scaled to 0..1. Example: a header of
            // 500 and a toolbar of 100 give 600; a scroll of 300 gives 0.5 and alpha 127, and
            // anything past 600 stays at 1 and alpha 255.
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            newAlpha = (int) (ratio * 255);
            toolbar.getBackground().setAlpha(newAlpha);

            // Grey level runs from 0x5E (94) at the top to 254 when fully scrolled. At alpha 127
            // it is 127*160/255 = 79, plus 94 = 173.
            newColor = (newAlpha * 160) / 255;
            newColor = newColor + 0x5E;
            toolbarTitle.setTextColor(Color.rgb(newColor, newColor, newColor));

            int myColor = Color.rgb(newColor, newColor, newColor);
            // The matrix's only non-zero terms are the constant column and the alpha pass-through.
            // Every icon pixel therefore takes one flat colour derived from myColor while keeping
            // its own alpha.
            float r = ((myColor & 0xff0000) / 65535);
            float g = ((myColor & 0xff00) / 255);
            float b = (myColor & 0xff);
            float[] colorMatrix = {0, 0, 0, 0, r,
                    0, 0, 0, 0, g,
                    0, 0, 0, 0, b,
                    0, 0, 0, 1, 0};
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            toolbarShoppingCart.getDrawable().setColorFilter(colorFilter);
            toolbarToggle.getDrawable().setColorFilter(colorFilter);
            toolbarSearch.getDrawable().setColorFilter(colorFilter);
            toolbarShare.getDrawable().setColorFilter(colorFilter);
            // Badge text moves the opposite way from the toolbar grey. With newColor 173 it is 255
            // - 173 + 90 = 172, and at the top (94) it is 251. It changes only while the badge is
            // visible.
            if (toolbarShoppingCartBadge.getVisibility() == View.VISIBLE) {
                newColorInverse = 0xFF - newColor + 90;
                toolbarShoppingCartBadge.setTextColor(Color.rgb(newColorInverse, newColorInverse, newColorInverse));
            }
        }
    };


    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts requestWindowFeature only before content is set, so this call must stay
        // above setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_product);
        inflater = this.getLayoutInflater();
        CurrentAct = this;
        bottomSheetDialog = new BottomSheetDialog(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_product);
        // CurrentAct and AppController.applicationContext both point at this activity. loginPrompt
        // and the comment success dialog use them as their context, and onResume sets them again
        // when this screen returns to the front.
        AppController.applicationContext = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        lbl_status_sentence = (TextView) findViewById(R.id.lbl_status_sentence);

        // The toolbar starts fully transparent, and the scroll listener raises its alpha.
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // getExtras is dereferenced without a null check. Callers must therefore start this
        // activity with extras that include at least TITLE and HEADER_IMAGE.
        toolbarTitle.setText(getIntent().getExtras().getString(Constants.TITLE));
        toolbarToggle = (ImageView) findViewById(R.id.toolbarToggle);
        toolbarToggle.setOnClickListener(this);
        toolbarSearch = (ImageView) findViewById(R.id.toolbarSearch);
        toolbarSearch.setOnClickListener(this);
        toolbarShare = (ImageView) findViewById(R.id.toolbarShare);
        toolbarShare.setOnClickListener(this);
        toolbarShoppingCart = (ImageView) findViewById(R.id.toolbarShoppingCart);
        toolbarShoppingCart.setOnClickListener(this);
        toolbarShoppingCartBadge = (TextView) findViewById(R.id.toolbarShoppingCartBadge);
        slider = (SliderLayout)findViewById(R.id.headerSlider);

        // Draws the cart badge from the stored cart size. No scroll has happened yet, so
        // changedToolbar is still false and no tint is applied.
        showShoppingCartIcon();
        setTitle(getIntent().getExtras().getString(Constants.TITLE));
        {
            // Tints both system bars with the primary colour. Context.getColor(int) needs API 23,
            // so older versions use the Resources call instead.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                tintManager.setTintColor(getColor(R.color.colorPrimary));
            else
                tintManager.setTintColor((getResources().getColor(R.color.colorPrimary)));
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        thumbnail = getIntent().getExtras().getString(Constants.HEADER_IMAGE);
        // size.x is the screen width in pixels. Picasso's resize with a height of 0 scales the
        // thumbnail to that width while keeping its aspect ratio.
        Picasso.with(this).load(Constants.WEB_SERVER + thumbnail).resize(size.x , 0).into(headerImage);
        //if open link
        if (getIntent().getExtras().getString(Constants.LINK, Constants.FALSE).equals(Constants.FALSE)) {
            // Without a LINK extra, or with LINK equal to Constants.FALSE, the product is fetched
            // by id. Otherwise LINK is a server path that already carries a query string, so the
            // key is appended with & rather than ?.
            url = Constants.WEB_SERVER + Constants.PRODUCTS_LINK + "?apikey=" + Constants.API_KEY + "&productId=" + getIntent().getExtras().getInt(Constants.PRODUCT_ID);
        } else {
            url = Constants.WEB_SERVER + getIntent().getExtras().getString(Constants.LINK, Constants.FALSE) + "&apikey=" + Constants.API_KEY;
        }
        // The full string, user included, becomes the offline cache key in downloadModelInfo.
        // Cached product data is therefore kept separately for each logged-in user and for guests.
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
            url = url + "&user=" + Snippets.getSP(Constants.USER_EMAIL);
        btn_f_1 = (TextView) findViewById(R.id.btn_f_1);
        // The product and settings requests run in parallel, with no ordering between their
        // responses. showDownloadedInfo and the cart code read setting at whatever value has
        // arrived by the time they run.
        downloadModelInfo(url);
        SettingInfo();

        NotifyingParallaxScrollView scrollView = (NotifyingParallaxScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollChangedListener(mOnScrollChangedListener);
        // Below API 17 the toolbar background gets mDrawableCallback, so its alpha changes also
        // reach the action bar background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.getBackground().setCallback(mDrawableCallback);
        }
        // The drawer is built first. The main-menu pages are drawn into it only when a cached page
        // list exists in shared preferences.
        initNavigationView();
        //if list is not empty
        if (!Snippets.getSP(Constants.MAIN_MENU_PAGES).equals(Constants.FALSE))
            populateMainMenu();
        // Applies the app font to every view under the root layout.
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

    }

    /**
     * Shows the full cart icon with a count badge when the stored cart size is a positive number,
     * and the empty icon otherwise. The stored value must be Constants.FALSE or a decimal integer,
     * because anything else reaches Integer.parseInt. Example: a stored "3" shows the badge with
     * 3, while "0" or FALSE hides it.
     */
    private void showShoppingCartIcon() {
        if (!Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE).equals(Constants.FALSE) && Integer.parseInt(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE)) > 0) {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart);
            toolbarShoppingCartBadge.setText(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE));
            toolbarShoppingCartBadge.setVisibility(View.VISIBLE);
        } else {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_empty);
            toolbarShoppingCartBadge.setVisibility(View.GONE);
        }
        // setImageResource above installs a fresh drawable without the tint, so after any scroll
        // the last tint and badge grey are put back.
        if (changedToolbar) {
            toolbarShoppingCart.getDrawable().setColorFilter(colorFilter);
            toolbarShoppingCartBadge.setTextColor(Color.rgb(newColorInverse, newColorInverse, newColorInverse));
        }
    }

    /**
     * Sets up the drawer for the current login state. For a stored user with credit enabled it
     * first requests the credit figures, then shows or hides the user rows and wires the fixed
     * items to navigationItemClick. onResume calls it again, so login changes made on other
     * screens show up here.
     */
    private void initNavigationView() {
        findViewById(R.id.nav_item_all_groups_lay).setVisibility(View.GONE);
        String UserInfo = Snippets.getSP(Constants.USER_INFO);
        if (!UserInfo.equals(Constants.FALSE)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>() {
            }.getType();
            UserModel userModel = gson.fromJson(UserInfo, collectionType);
            // USER_INFO holds a UserModel as JSON. A credit of -1 means the user has no credit
            // account, and then no credit request is made.
            String credit_url = Constants.CREDIT_LINK + "&membershipId=" + userModel.getMembershipId();
            if (userModel.getCredit() != -1) {
                if (Constants.DEBUG)
                    Log.e(Constants.LOG_TAG, "url: " + credit_url);
                try {
                    // On status 1 this fills the debt and credit rows, and each row becomes
                    // visible only when the returned credit is not -1. A negative debt is shown in
                    // red; a zero or positive debt is shown in green, with its title changed to
                    // the creditor label.
                    StringRequest strReq = new StringRequest(Request.Method.GET, credit_url, new Response.Listener<String>() {@Override public void onResponse(final String response) {
                        if (Constants.DEBUG) {
                            Log.e(Constants.LOG_TAG, "response: " + response);
                        }
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                        }.getType();
                        FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);
                        if (feedBack != null) {
                            if (feedBack.getStatus() == 1) {
                                CreditModel creditModel = feedBack.getValue();
                                TextView lbl_debt = (TextView) ProductActivity.this.findViewById(R.id.navDebt);
                                lbl_debt.setText(Constants.persianNumbers(Constants.formatPrice("" + creditModel.getDebt())));
                                lbl_debt.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1)
                                    lbl_debt.setVisibility(View.VISIBLE);
                                TextView lbl_debt_title = (TextView) ProductActivity.this.findViewById(R.id.navDebtTitle);
                                lbl_debt_title.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1)
                                    lbl_debt_title.setVisibility(View.VISIBLE);
                                TextView lbl_credit = (TextView) ProductActivity.this.findViewById(R.id.navCredit);
                                lbl_credit.setText("سقف خرید : ");
                                lbl_credit.setTypeface(AppController.LightFontiran);

                                TextView navCreditamount = (TextView) ProductActivity.this.findViewById(R.id.navCreditamount);
                                navCreditamount.setTypeface(AppController.LightFontiran);
                                navCreditamount.setText(Constants.persianNumbers(Constants.formatPrice("" + creditModel.getCredit())));

                                if (creditModel.getCredit() != -1) {
                                    lbl_credit.setVisibility(View.VISIBLE);
                                    navCreditamount.setVisibility(View.VISIBLE);
                                }
                                if (creditModel.getDebt() < 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.red));
                                } else if (creditModel.getDebt() >= 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.green));
                                    lbl_debt_title.setText("بستانکاری : ");
                                }
                            }
                        }
                    }
                    }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    }
                    });
                    // With Volley's DefaultRetryPolicy, a retry count of 1 and a backoff
                    // multiplier of 1 give one retry with the same timeout.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
                    // When offline nothing is queued, and the credit rows keep their current
                    // state.
                    if (Snippets.isOnline(this))
                        AppController.getInstance().addToRequestQueue(strReq, "request");
                } catch (Throwable e) {
                }
            }
        }
        // Same flat-colour matrix as the scroll listener, built from the navbaricons colour. It
        // tints the three fixed drawer icons further down.
        int myColor = getResources().getColor(R.color.navbaricons);
        float r = ((myColor & 0xff0000) / 65535);
        float g = ((myColor & 0xff00) / 255);
        float b = (myColor & 0xff);
        float[] colorMatrix = {0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        // Init navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        View navigation = findViewById(R.id.navigation);

        //if user is logged in
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
            // Logged-in layout: item 1 becomes log out, item 2 (register) and the change-password
            // row are hidden, and the profile, order-tracking and user header rows are shown. The
            // wallet row appears only for a user whose credit is not -1.
            TextView textView = (TextView) navigation.findViewById(R.id.nav_item_1_txt);
            textView.setText(getString(R.string.log_out));
            TextView textView1 = (TextView) navigation.findViewById(R.id.navHeaderEmail);
            findViewById(R.id.userNameBack).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_item_change_pass_lay).setVisibility(View.GONE);
            findViewById(R.id.change_password_line).setVisibility(View.GONE);
            findViewById(R.id.nav_item_pro_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_line).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_tracking_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.tracking_line).setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>() {
            }.getType();
            UserModel userModel = gson.fromJson(Snippets.getSP(Constants.USER_INFO), collectionType);
            if (userModel.getCredit() != -1) {
                findViewById(R.id.nav_item_increase_credit_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.wallet_line).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.nav_item_pro_lay).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
                Intent Pro_intent = new Intent(ProductActivity.this, ProfileActivity.class);
                ProductActivity.this.startActivity(Pro_intent);
            }
            });
            findViewById(R.id.nav_item_change_pass_lay).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
                Intent change_pass_intent = new Intent(ProductActivity.this, FiltersActivity.class);
                ProductActivity.this.startActivity(change_pass_intent);
            }
            });
            findViewById(R.id.nav_item_increase_credit_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProductActivity.this, WalletActivity.class);
                    ProductActivity.this.startActivity(intent);
                }
            });
            findViewById(R.id.nav_tracking_lay).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                Intent i = new Intent(ProductActivity.this, OrderListActivity.class);
                ProductActivity.this.startActivity(i);
            }
            });
            // The email and name rows are hidden when their stored value is Constants.FALSE.
            if (!Snippets.getSP(Constants.USER_EMAIL).equals(Constants.FALSE)) {
                textView1.setText(Snippets.getSP(Constants.USER_EMAIL));
            } else {
                textView1.setVisibility(View.GONE);
            }
            textView1 = (TextView) navigation.findViewById(R.id.navHeaderName);
            if (!Snippets.getSP(Constants.USER_NAME).equals(Constants.FALSE)) {
                textView1.setText(Snippets.getSP(Constants.USER_NAME));
            } else {
                textView1.setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) navigation.findViewById(R.id.nav_item_1_img);
            imageView.setImageResource(R.drawable.nav_logout);
            navigation.findViewById(R.id.nav_item_2_lay).setVisibility(View.GONE);

        } else {
            // Logged-out layout: every user-specific row is hidden, item 1 becomes sign in, and
            // the register item shows unless login is forced. The header name and email views are
            // cleared but left visible.
            findViewById(R.id.userNameBack).setVisibility(View.GONE);
            findViewById(R.id.navHeaderName).setVisibility(View.GONE);
            findViewById(R.id.navHeaderEmail).setVisibility(View.GONE);
            findViewById(R.id.navCredit).setVisibility(View.GONE);
            findViewById(R.id.navDebt).setVisibility(View.GONE);
            findViewById(R.id.navDebtTitle).setVisibility(View.GONE);
            findViewById(R.id.navCreditamount).setVisibility(View.GONE);
            findViewById(R.id.nav_tracking_lay).setVisibility(View.GONE);
            findViewById(R.id.tracking_line).setVisibility(View.GONE);

            findViewById(R.id.nav_item_pro_lay).setVisibility(View.GONE);

            findViewById(R.id.profile_line).setVisibility(View.GONE);

            TextView textView = (TextView) navigation.findViewById(R.id.nav_item_1_txt);
            textView.setText(getString(R.string.action_sign_in));
            ((ImageView) navigation.findViewById(R.id.nav_item_1_img)).setImageResource(R.drawable.ic_arrow_left);
            if (!Constants.ForceLogin)
                findViewById(R.id.nav_item_2_lay).setVisibility(View.VISIBLE);
            TextView textView1 = (TextView) navigation.findViewById(R.id.navHeaderEmail);
            textView1.setText("");
            textView1.setVisibility(View.VISIBLE);

            textView1 = (TextView) navigation.findViewById(R.id.navHeaderName);
            textView1.setText("");
            textView1.setVisibility(View.VISIBLE);

        }
        // An icon may have no drawable, so each tint is guarded separately and one failure does
        // not skip the others.
        try {
            ImageView icon = (ImageView) navigation.findViewById(R.id.nav_item_1_img);
            icon.getDrawable().setColorFilter(colorFilter);
        } catch (Throwable e) {
        }
        try {
            ImageView icon = (ImageView) navigation.findViewById(R.id.nav_item_2_img);
            icon.getDrawable().setColorFilter(colorFilter);
        } catch (Throwable e) {
        }
        try {
            ImageView icon = (ImageView) navigation.findViewById(R.id.nav_item_0_img);
            icon.getDrawable().setColorFilter(colorFilter);
        } catch (Throwable e) {
        }

        // Items 0, 1 and 2 are dispatched by number. navigationItemClick decides what each one
        // does for the current login state.
        View item = navigation.findViewById(R.id.nav_item_1_lay);
        item.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            navigationItemClick(1);
        }
        });
        item = navigation.findViewById(R.id.nav_item_2_lay);
        item.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            navigationItemClick(2);
        }
        });
        item = navigation.findViewById(R.id.nav_item_0_lay);
        item.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            navigationItemClick(0);
        }
        });

        Snippets.setFontForActivity(navigation);

    }
    /**
     * Rebuilds the drawer's page list from the JSON cached under MAIN_MENU_PAGES. A parse failure
     * leaves the list empty instead of throwing. Either way, the loading indicator is hidden at
     * the end.
     */
    private void populateMainMenu() {
        int myColor = getResources().getColor(R.color.navbaricons);
        float r = ((myColor & 0xff0000) / 65535);
        float g = ((myColor & 0xff00) / 255);
        float b = (myColor & 0xff);
        float[] colorMatrix = {0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        Gson gson = new Gson();
        Type listType = new TypeToken<List<MainMenuPageModel>>() {
        }.getType();
        List<MainMenuPageModel> modelList = null;
        try {
            modelList = gson.fromJson(Snippets.getSP(Constants.MAIN_MENU_PAGES), listType);
        } catch (Exception e) {
        }
        LinearLayout baseLinear = (LinearLayout) findViewById(R.id.navBodyLinLay);
        // Clears earlier rows so that repeated calls do not duplicate entries.
        baseLinear.removeAllViews();
        if (modelList != null) {
            for (final MainMenuPageModel model : modelList) {
                View row = LayoutInflater.from(this).inflate(R.layout.item_navdra_page, baseLinear, false);
                TextView textView = (TextView) row.findViewById(R.id.navItemTxt);
                textView.setText(model.getTitle());
                ImageView imageView = (ImageView) row.findViewById(R.id.navItemImg);
                //image is not null
                if (model.getImage() != null && model.getImage().length() > 5) {
                    // An image path of five characters or fewer counts as missing, and the default
                    // about icon is used instead.
                    Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.nav_about);
                }
                try {
                    // getDrawable can be null before Picasso delivers the image. The catch then
                    // skips the tint.
                    imageView.getDrawable().setColorFilter(colorFilter);
                } catch (Throwable e) {
                }
                // Each page opens MenuPageActivity with its link, completed with the server prefix
                // and the API key, and with its title.
                row.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                    Intent intent = new Intent(ProductActivity.this, MenuPageActivity.class);
                    intent.putExtra(Constants.LINK, Constants.WEB_SERVER + model.getLink() + "&apikey=" + Constants.API_KEY);
                    intent.putExtra(Constants.TITLE, model.getTitle());
                    ProductActivity.this.startActivity(intent);
                }
                });
                baseLinear.addView(row);
            }
        }
        Snippets.setFontForActivity(baseLinear);
        findViewById(R.id.navBodyProgress).setVisibility(View.GONE);
    }
    /**
     * Handles the three fixed drawer items. 0 goes home, 1 logs in or out depending on the stored
     * flag, and 2 opens sign-up only when nobody is logged in.
     */
    private void navigationItemClick(int item) {
        switch (item) {
            case 0:
                // CLEAR_TOP returns to an existing MainActivity and finishes the screens above it.
                // The extras pass parent id 0 and the FROM_SPLASH flag.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Constants.PARENT_ID, 0);
                intent.putExtra(Constants.FROM_SPLASH, true);
                startActivity(intent);
                break;
            case 1: //login or logout
                if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
                    // Logging out clears the login flag, the user info and the stored cart and its size.
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                    Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    // After 200 ms, an app with forced login sends the user to LoginActivity and
                    // finishes this screen. In both cases the drawer is then rebuilt for the
                    // logged-out state.
                    new Handler().postDelayed(new Runnable() { @Override public void run() {
                        if (Constants.ForceLogin) {
                            Intent i = new Intent(ProductActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                        initNavigationView();
                    }
                    }, 200);
                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    // The login and sign-up request codes are the ones onActivityResult handles.
                    startActivityForResult(intent2, MainActivity.LOGIN_REQUEST_CODE);
                }
                break;
            case 2: //register
                if (!Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
                    Intent getRegister = new Intent(this, SignUpActivity.class);
                    startActivityForResult(getRegister, MainActivity.SIGNUP_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Back closes an open drawer first, and only a closed drawer lets the default behaviour finish
     * the activity. An open add-to-cart sheet is closed in both cases.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.hide();
            bottomSheetDialog.dismiss();
        }
    }
    /**
     * Fetches the product JSON from url and draws it. Online, the spinner starts and the response
     * is parsed as FeedBackModel<ProductModel>; status 1 stores the model, caches it and calls
     * showDownloadedInfo. Offline, the cached JSON under the same key is used instead, and with no
     * cache networkError offers a retry.
     */
    private void downloadModelInfo(String url) {
        if (Constants.DEBUG) {
            Log.d(Constants.LOG_TAG, url);
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() { @Override public void onResponse(final String response) {
            if (Constants.DEBUG) {
                Log.d(Constants.LOG_TAG, " response = " + response);
            }
            Gson gson = new Gson();
            Type collectionType = new TypeToken<FeedBackModel<ProductModel>>() {
            }.getType();
            FeedBackModel<ProductModel> feedBack = null;
            try {
                feedBack = gson.fromJson(response, collectionType);
            } catch (JsonSyntaxException | IllegalStateException ignored) {
            }

            if (feedBack != null) {
                //is not null and success
                if (feedBack.getStatus() == 1) {
                    // The value goes through Gson to JSON and back, so model becomes a fresh
                    // ProductModel built from the same fields.
                    final ProductModel tempmodel = feedBack.getValue();
                    final String jsonstr = gson.toJson(tempmodel);
                    model = gson.fromJson(jsonstr, ProductModel.class);
                    // The cache is written under the full request URL, and the offline branch
                    // below reads it back with the same key.
                    Snippets.setSP(url, gson.toJson(model));
                    showDownloadedInfo();
                } else
                    networkError();
            } else {
                // A response that cannot be parsed reaches networkError, as do a parsed status
                // other than 1 and a failed request.
                networkError();
            }
        }
        }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
            networkError();
        }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));

        if (Snippets.isOnline(this)) {
            progressBar.start();
            AppController.getInstance().addToRequestQueue(strReq, "request");

        } else {
            // Constants.FALSE from getSP means nothing was cached for this URL.
            String offlineData = Snippets.getSP(url);
            if (offlineData.equals(Constants.FALSE)) {
                networkError();
            } else {
                Gson gson = new Gson();
                try {
                    model = gson.fromJson(offlineData, ProductModel.class);
                } catch (Exception e) {
                    networkError();
                }
                showDownloadedInfo();
            }
        }
    }
    /**
     * Settings message from the server; "True" means stock is not limited. It starts as "False"
     * and stays so when the request fails or the device is offline. Later checks compare it
     * exactly in some places and case-insensitively in others.
     */
    String setting = "False";
    /**
     * Requests the settings JSON and stores its message field in setting. Errors are only logged,
     * and a response without a message field leaves the old value in place.
     */
    private void SettingInfo() {
        String url = Constants.SETTING;

        if (Constants.DEBUG) {
            Log.d(Constants.LOG_TAG, " url = " + url);
        }
        Log.d("TAG", url);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {@Override public void onResponse(JSONObject response) {
        try {
            setting = response.getString("message");
        } catch (JSONException ignored) {
        }
    }
    }, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {
        Log.d("TAG", "Error: " + error.getMessage());
    }
    });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));

        if (Snippets.isOnline(this)) {
            // Starts the same progress bar the product request uses. The product path and
            // networkError are what stop it.
            progressBar.start();
            AppController.getInstance().addToRequestQueue(strReq, "request");

        } else {
            // Offline, setting keeps its default. A value stored under the settings URL only
            // decides whether the error snackbar appears.
            String offlineData = Snippets.getSP(url);
            if (offlineData.equals(Constants.FALSE)) {
                networkError();
            }
        }
    }
    /**
     * Adds up the qty of every size, and returns 0 for a null or empty list. Example: sizes with
     * 2, 0 and 5 give 7.
     */
    private int Calculatequantity(List<SizeModel> sizeModels) {
        int quantityofsize = 0;
        if (sizeModels != null && sizeModels.size() > 0) {
            for (SizeModel temp : sizeModels) {
                quantityofsize += temp.getQty();
            }
        }
        return quantityofsize;
    }
    /**
     * Stops the progress bar and shows an indefinite snackbar whose retry action downloads the
     * product again from the same url. Comment failures also lead here, and their retry still
     * reloads the product.
     */
    private void networkError() {
        progressBar.stop();
        SnackbarManager.show(
                Snackbar.with(getApplicationContext())
                        .text(getString(R.string.connection_error))
                        .actionLabel(getString(R.string.retry))
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .textTypeface(AppController.Fontiran)
                        .actionLabelTypeface(AppController.Fontiran)
                        .actionColor(Color.YELLOW)
                        .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                            retryDownload();
                        }
                        })
                , this);
    }
    /**
     * Repeats the product request with the url built in onCreate.
     */
    private void retryDownload() {
        downloadModelInfo(url);
    }
    /**
     * Draws every section of the page from model and decides which cards to show. Each section
     * sets a flag when it has content, and a card is shown only for a set flag. The info area and
     * buy button appear only when at least one flag is set. showColorOptions runs partway through
     * and may drop placeholder colours, so later stock figures use the trimmed list.
     */
    private void showDownloadedInfo() {
        boolean isLongDesc = false;
        boolean isBrandInfo = false;
        boolean isPriceHeader = false;
        boolean isFields = false;
        int quantity = 0;

        // The extra link button appears only for one APP_ID, and only when both f1 (its label) and
        // f2 (its target) are present. Its listener is attached in every case and opens f2 with
        // ACTION_VIEW.
        if (model.getF2() != null && model.getF1() != null ) {
            if (Constants.APP_ID.equals("tantoshop")) {
                btn_f_1.setText(model.getF1());
                btn_f_1.setVisibility(View.VISIBLE);
                btn_f_1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
        }
        btn_f_1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String finalurl = model.getF2();
            if (Constants.DEBUG) {
                Log.w(Constants.LOG_TAG, "url: " + finalurl);
            }
            intent.setData(Uri.parse(finalurl));
            startActivity(intent);
        }
        });

        //imageGallery
        if (model.getImageGallery() != null && model.getImageGallery().size() > 0) {
            // The main image is inserted at position 0, so the slider starts with it and the
            // gallery slides follow. Each slide's bundle keeps its image path and index.
            imageGallery = model.getImageGallery();
            imageGallery.add(0, new ImageGalleryModel(model.getImage()));
            for (int i = 0; i < imageGallery.size(); i++) {
                ImageGalleryModel slide = imageGallery.get(i);
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView.image(Constants.WEB_SERVER + slide.getImage()).setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(this);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.LINK, slide.getImage());
                bundle.putInt(Constants.POSITION, i);
                sliderView.bundle(bundle);
                slider.addSlider(sliderView);
            }

            // Sets the slider's transformer and indicator position. startAutoCycle is given a
            // 10000 ms delay, an 8000 ms interval and auto-recovery.
            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setDuration(6000);
            slider.startAutoCycle(10000, 8000, true);

            slider.setVisibility(View.VISIBLE);
            // The header image stays on top while the slider loads. 3 s later the slider jumps to
            // the first slide, and 1.5 s after that it is brought in front while the header fades
            // out, 4.5 s after this point in total.
            headerImage.bringToFront();
            new Handler().postDelayed(new Runnable() {@Override public void run() {
                slider.setCurrentPosition(0);
                new Handler().postDelayed(new Runnable() {@Override public void run() {
                    slider.bringToFront();
                    Snippets.showFade(headerImage, false, 200);
                }
                }, 1500);
            }
            }, 3000);

        } else {

            // Picasso's resize rejects a zero width and height, which the header has before
            // layout, and the catch then loads without resizing. The current header drawable
            // serves as the placeholder, so the intent thumbnail stays until the full image
            // arrives.
            try {
                Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).resize(headerImage.getWidth(), headerImage.getHeight()).centerInside().placeholder(headerImage.getDrawable()).into(headerImage);
            } catch (Exception ex) {
                Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).placeholder(headerImage.getDrawable()).into(headerImage);
            }
            // Only the single-image header opens the gallery this way. With a slider, slide clicks
            // go to onSliderClick instead.
            headerImage.setOnClickListener(this);
        }
        checkIfSpecialOffer();
        setIconColors();
        // A brand mark image path of ten characters or fewer counts as missing.
        if (model.getMarkImage() != null && model.getMarkImage().length() > 10) {
            Picasso.with(this).load(Constants.WEB_SERVER + model.getMarkImage()).resize(0, Snippets.dpToPixels(this, 80)).noPlaceholder().into((ImageView) findViewById(R.id.brandImage));
            isBrandInfo = true;
        }
        TextView textView = (TextView) findViewById(R.id.brandValue);
        if (model.getMark() != null && model.getMark().length() > 0) {
            textView.setText(model.getMark());
            TextView brandTitle = (TextView) findViewById(R.id.brandTitle);
            // For two APP_ID values the brand label is given fixed text of its own.
            if (Constants.APP_ID.equals("donyayemive")) {
                brandTitle.setText("برند :");
            }
            if (Constants.APP_ID.equals("adabsara")) {
                brandTitle.setText("ناشر :");
            }
            isBrandInfo = true;
        } else
            findViewById(R.id.brandTitleLay).setVisibility(View.GONE);

        textView = (TextView) findViewById(R.id.title);
        if (model.getTitle() != null && model.getTitle().length() > 0) {
            textView.setText(model.getTitle());
            isPriceHeader = true;
        } else
            textView.setVisibility(View.GONE);

        textView = (TextView) findViewById(R.id.englishName);
        if (model.getEnglishTitle() != null && model.getEnglishTitle().length() > 0) {
            textView.setText(model.getEnglishTitle());
            isPriceHeader = true;
        } else
            textView.setVisibility(View.GONE);

        // The status sentence is shown only when it is non-empty; getStatus must not return null
        // here.
        if (!model.getStatus().equals("") && model.getStatus().length() > 0) {
            lbl_status_sentence.setVisibility(View.VISIBLE);
            lbl_status_sentence.setText(model.getStatus());
        } else {
            lbl_status_sentence.setVisibility(View.GONE);
        }

        // quantity is the first colour's sumQty. With no colours it stays 0, and ColorAndSize
        // stays false.
        Boolean ColorAndSize = false;
        if (model.getColorList() != null && model.getColorList().size() > 0) {
            ColorAndSize = true;
            quantity = model.getColorList().get(0).getsumQty();
        }
        if (model.getColorList() != null && model.getColorList().size() > 0) {
            showColorOptions();
        }
        textView = (TextView) findViewById(R.id.shortDescription);
        if (model.getDesc() != null && model.getDesc().length() > 0) {
            // "\r\n" breaks become <br/>, so they survive as line breaks when the text is rendered
            // from HTML.
            model.setDesc(model.getDesc().replace("\r\n", "<br/>"));
            textView.setText(Html.fromHtml(model.getDesc()));
            isPriceHeader = true;
        } else {
            textView.setVisibility(View.GONE);
        }
        //WebView
        WebView webView = (WebView) findViewById(R.id.longDescription);
        if (model.getLongDesc() != null && model.getLongDesc().length() > 0) {
            // The long description is wrapped into a full HTML page and loaded with an empty base
            // URL.
            String html = FormatHelper.MakeHtmlFile(model.getLongDesc());
            webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
            isLongDesc = true;
        } else {
            findViewById(R.id.longDescCV).setVisibility(View.GONE);
        }
        textView = (TextView) findViewById(R.id.priceValue);
        // Price handling. An empty price hides the price and disables buying, and a price
        // containing not-price shows the call-for-price text. Otherwise the price is shown only if
        // it passes the stock test below, and the else branch explains why the product cannot be
        // bought.
        if (model.getPrice() != null && model.getPrice().length() > 0) {
            if (!model.getPrice().contains("not-price")) {
                // Extra_Inventory is the stock outside the listed variants. Example: all sizes sum
                // to 6 and named colours without sizes add 3, so 9 are assigned; with a
                // first-colour sumQty of 10 it becomes 10 - 9 = 1. Without colours it stays at the
                // sum of the sizes.
                Extra_Inventory = Calculatequantity(model.getAllSizes());
                if (model.getColorList() != null)
                    for (ColorModel temp : model.getColorList()) {
                        if ((temp.getSize() == null) && (!temp.getColorName().equals("false"))) {
                            Extra_Inventory += temp.getQty();
                        }
                    }

                if (model.getColorList() != null && model.getColorList().size() > 0)
                    Extra_Inventory = model.getColorList().get(0).getsumQty() - Extra_Inventory;
                // The settings request runs in parallel with the product request and may not have
                // answered yet, or may have failed. A missing value counts as "False", which keeps
                // inventory control on; the field starts so, and the later toLowerCase calls rely
                // on it never being null.
                if (setting == null) {
                    setting = "False";
                }
                // Buyable when the price is above 0 and availability is 0. For a product with
                // colours, the first colour's sumQty must also be non-zero, or stock must be
                // uncontrolled; products without colours skip that part. Example: colours present,
                // sumQty 0 and setting "False" fall to the else branch. getPrice must be a decimal
                // integer, as Integer.parseInt reads it.
                if ((Integer.parseInt(model.getPrice()) > 0 && model.getAvailability() == 0) && ((quantity != 0 || setting.equals("True")) && ColorAndSize || !ColorAndSize)) {

                    textView.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + getString(R.string.rial));

                    textView = (TextView) findViewById(R.id.priceBottom);
                    textView.setText("سفارش");
                    textView = (TextView) findViewById(R.id.prevPrice);
                    // The old price shows struck through only when it is set, non-zero, different
                    // from the price and numerically higher. If neither ShowPrvPrice nor
                    // SpecialOffer is set, the view keeps its state from the layout.
                    if (Constants.ShowPrvPrice || SpecialOffer) {
                        if (model.getPrevPrice() != null && model.getPrevPrice().length() > 0 && !model.getPrevPrice().equals("0") && !model.getPrevPrice().equals(model.getPrice())
                                && Integer.parseInt(model.getPrice()) < Integer.parseInt(model.getPrevPrice())) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrevPrice())) + getString(R.string.rial));
                            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else
                            textView.setVisibility(View.GONE);
                    }
                    textView = (TextView) findViewById(R.id.priceTitle);
                    textView.setVisibility(View.VISIBLE);
                    isPriceHeader = true;
                } else {
                    // Availability 0 with a positive price means this branch was reached because
                    // the product is out of stock in the warehouse; codes 1, 2 and 3 get their own
                    // messages. Each message is made non-clickable, and then the price rows are
                    // hidden and the cart button is disabled and turned grey.
                    if (model.getAvailability() == 0 && Integer.parseInt(model.getPrice()) > 0) {
                        TextView txtname = (TextView) findViewById(R.id.priceBottom);
                        txtname.setVisibility(View.VISIBLE);
                        txtname.setText("این کالا در حال حاضر در انبار " + getString(R.string.unavailabe) + " است");
                        txtname.setClickable(false);
                    } else if (model.getAvailability() == 1) {
                        TextView txtname = (TextView) findViewById(R.id.priceBottom);
                        txtname.setVisibility(View.VISIBLE);
                        txtname.setText("این کالا " + getString(R.string.unavailabe) + " است");
                        txtname.setClickable(false);
                    } else if (model.getAvailability() == 2) {
                        TextView txtname = (TextView) findViewById(R.id.priceBottom);
                        txtname.setVisibility(View.VISIBLE);
                        txtname.setText(getString(R.string.coming_soon));
                        txtname.setClickable(false);
                    } else if (model.getAvailability() == 3) {
                        TextView txtname = (TextView) findViewById(R.id.priceBottom);
                        txtname.setVisibility(View.VISIBLE);
                        txtname.setText(getString(R.string.out_production));
                        txtname.setClickable(false);
                    }
                    textView.setVisibility(View.GONE);
                    (findViewById(R.id.priceTitle)).setVisibility(View.GONE);
                    (findViewById(R.id.prevPrice)).setVisibility(View.GONE);
                    (findViewById(R.id.addToCart)).setEnabled(false);
                    (findViewById(R.id.addToCart)).setBackgroundColor(getResources().getColor(R.color.gray));
                    // A call-for-price product shows the call text in white, and the button takes
                    // the article colour instead of grey. The button stays disabled.
                    if (model.getcallForPrice()) {
                        TextView txtname = (TextView) findViewById(R.id.priceBottom);
                        txtname.setVisibility(View.VISIBLE);
                        txtname.setText("تماس بگیرید");
                        txtname.setTextColor(Color.parseColor("#ffffff"));
                        (findViewById(R.id.addToCart)).setBackgroundColor(getResources().getColor(R.color.articlecolor));
                    }
                }
            } else {
                (findViewById(R.id.prevPrice)).setVisibility(View.GONE);
                // A not-price price shows only the call-for-price text in the price row. The cart
                // button keeps whatever state it already has.
                textView.setText("تماس بگیرید");
            }
        } else {
            textView.setVisibility(View.GONE);
            (findViewById(R.id.priceTitle)).setVisibility(View.GONE);
            (findViewById(R.id.prevPrice)).setVisibility(View.GONE);
            (findViewById(R.id.addToCart)).setEnabled(false);
            (findViewById(R.id.addToCart)).setBackgroundColor(getResources().getColor(R.color.gray));
        }
        textView = (TextView) findViewById(R.id.availability);
        // Availability codes: 0 available, 1 unavailable (red), 2 coming soon (red), 3 out of
        // production (grey). Any other value leaves the label as laid out. Context.getColor(int)
        // needs API 23.
        switch (model.getAvailability()) {
            case 0:
                textView.setText(getString(R.string.availabe));
                break;
            case 1:
                textView.setText(getString(R.string.unavailabe));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    textView.setTextColor(getColor(R.color.red));
                else
                    textView.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                textView.setText(getString(R.string.coming_soon));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    textView.setTextColor(getColor(R.color.red));
                else
                    textView.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                textView.setText(getString(R.string.out_production));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    textView.setTextColor(getColor(R.color.gray));
                else
                    textView.setTextColor(getResources().getColor(R.color.gray));
                break;
            default:
                break;
        }
        // For the MATISA APP_ID the specs button opens a fixed page, and it is relabelled as a
        // size guide further down. Otherwise it opens the technical specifications from url with
        // do=technicalspecifications, or shows a toast when the product has none.
        findViewById(R.id.techSpecs).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            if (Constants.APP_ID.equals(Constants.MATISA)) {
                Intent intent = new Intent(ProductActivity.this, MenuPageActivity.class);
                intent.putExtra(Constants.LINK , "http://shop.example/api/pages.ashx?do=get&pageid=8886&apikey=YOUR_API_KEY" );
                intent.putExtra(Constants.TITLE,model.getTitle());
                startActivity(intent);
            } else
            if (model.hasTechSpec()) {
                Intent intent = new Intent(ProductActivity.this, TechnicalSpecsActivity.class);
                intent.putExtra(Constants.LINK, url + "&do=technicalspecifications");
                startActivity(intent);
            } else {
                Toast.makeText(ProductActivity.this, "این کالا مشخصات فنی ندارد", Toast.LENGTH_SHORT).show();
            }
        }
        });
        // Comments are fetched on each tap, not when the page loads.
        findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            downloadComments();
        }
        });
        // Compare passes the same technical-specification link, so the button is hidden when the
        // product has no technical specifications.
        if (model.hasTechSpec()) {
            findViewById(R.id.compare).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                compare();
            }
            });
        } else {
            findViewById(R.id.compare).setVisibility(View.GONE);
        }

        // For two app names the brand card is forced off and the old price text is cleared,
        // whatever was set above.
        if (getString(R.string.app_name).equals(Constants.IRAN_FLY_SHOP) || getString(R.string.app_name).equals(Constants.ZEHNE_BARTAR)) {
            isBrandInfo = false;
            textView = (TextView) findViewById(R.id.prevPrice);
            textView.setText("");
        }

        if (Constants.APP_ID.equals(Constants.MATISA)) {
            textView = (TextView) findViewById(R.id.techSpecsTxt);
            textView.setText("راهنمای سایز ها");
        }

        // Card visibility follows the flags gathered above. The title, English name, short
        // description and a buyable price each set isPriceHeader.
        if (isPriceHeader) {
            findViewById(R.id.priceCV).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.priceCV).setVisibility(View.GONE);

        if (isBrandInfo)
            findViewById(R.id.brandCV).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.brandCV).setVisibility(View.GONE);

        if (isFields)
            findViewById(R.id.fieldsCV).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.fieldsCV).setVisibility(View.GONE);

        if (isLongDesc)
            findViewById(R.id.longDescCV).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.longDescCV).setVisibility(View.GONE);

        // The info area slides up and the cart button fades in only when at least one card has
        // content. Only then does the button get its click listener.
        if (isLongDesc || isFields || isBrandInfo || isPriceHeader) {
            Snippets.showSlideUp(findViewById(R.id.infoLay), true, this);
            Snippets.showFade(findViewById(R.id.addToCart), true, 400);
            findViewById(R.id.addToCart).setOnClickListener(this);
        }
        // Related products fill a horizontal list. Without them the whole section is hidden.
        if (model.getRelatedProducts() != null && model.getRelatedProducts().size() > 0) {
            populateHorizontalList(model.getRelatedProducts(), (LinearLayout) findViewById(R.id.relatedItemsLinear));
        } else {
            findViewById(R.id.relatedItemsLay).setVisibility(View.GONE);
        }
        // Stops the spinner that downloadModelInfo and SettingInfo start.
        progressBar.stop();

    }
    /**
     * Builds the colour chips, then the size and material chips. Placeholder entries named "false"
     * without sizes are dropped first, when their qty is 0 or they are the only entry. Entries
     * with a colour code longer than six characters become tappable swatches, and other named
     * entries become plain text chips.
     */
    private void showColorOptions() {
        LinearLayout colorLinLay = (LinearLayout) findViewById(R.id.colorsLinLay);
        View colorLay = findViewById(R.id.colorLay);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));

        for (Iterator<ColorModel> iterator = model.getColorList().iterator(); iterator.hasNext(); ) {
            ColorModel colorModel = iterator.next();
            if (colorModel.getColorName().equals("false") && (colorModel.getSize() == null)) {
                if (colorModel.getQty() == 0 || model.getColorList().size() == 1) {
                    // The placeholder's sumQty is kept as the stock figure before its entry is
                    // dropped.
                    InventoryCount = colorModel.getsumQty();
                    iterator.remove();
                    model.getColorList().remove(colorModel);
                }
            }
        }
        for (final ColorModel colorModel : model.getColorList()) {
            // A code longer than six characters, such as #RRGGBB, is parsed for the swatch tint. A
            // code that Color.parseColor rejects leaves the swatch untinted, but the swatch is
            // still added.
            if (colorModel.getColorCode() != null && colorModel.getColorCode().length() > 6) {
                final View row = LayoutInflater.from(this).inflate(R.layout.item_color_option, colorLinLay, false);
                try {
                    try {
                        Snippets.setColorFilter(Color.parseColor(colorModel.getColorCode()), (ImageView) row.findViewById(R.id.colorOption));
                    } catch (Exception ex) {
                    }
                    // Tapping a swatch tags its ring with the colour id and redraws the size chips
                    // from that colour's sizes.
                    row.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v)
                    {
                        selectedColorRing = row.findViewById(R.id.colorSelectedRing);
                        selectedColorRing.setTag(colorModel.getColorId());
                        showSizeOptionsForSelectedColor(colorModel.getSize());
                    }
                    });
                    colorLinLay.addView(row);
                    TextView lbl_variant_one = (TextView) findViewById(R.id.lbl_variant_one);
                    lbl_variant_one.setText(model.getkVariant1() + " : ");
                    lbl_variant_one.setTypeface(AppController.LightFontiran);
                    lbl_variant_one.setVisibility(View.VISIBLE);
                    findViewById(R.id.colorLay).setVisibility(View.VISIBLE);
                } catch (NumberFormatException ignored) {
                }
            } else {
                // Entries without a usable code but with a real name become text chips. The label
                // and the colour row are made visible only when the row is not already fully
                // shown.
                if (colorModel.getColorName() != null && !colorModel.getColorName().equals("false")) {
                    if (colorLay.getVisibility() == View.VISIBLE && colorLay.getAlpha() == 1) {
                        TextView textView = new TextView(this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            textView.setTextAppearance(R.style.sizeOptionStyle);
                        else
                            textView.setTextAppearance(this, R.style.sizeOptionStyle);
                        textView.setPadding(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));
                        textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                        textView.setText(colorModel.getColorName());
                        textView.setTextSize(16);
                        textView.setLayoutParams(layoutParams);
                        colorLinLay.addView(textView);
                    } else {
                        TextView textView = new TextView(this);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            textView.setTextAppearance(R.style.sizeOptionStyle);
                        else
                            textView.setTextAppearance(this, R.style.sizeOptionStyle);
                        textView.setPadding(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));
                        textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                        textView.setText(colorModel.getColorName());
                        textView.setTextSize(16);
                        textView.setLayoutParams(layoutParams);
                        colorLinLay.addView(textView);
                        TextView lbl_variant_one = (TextView) findViewById(R.id.lbl_variant_one);
                        lbl_variant_one.setTypeface(AppController.LightFontiran);
                        lbl_variant_one.setText(model.getkVariant1() + " : ");
                        lbl_variant_one.setVisibility(View.VISIBLE);
                        colorLay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The size chips start from the product-wide list of available sizes, not from any
        // particular colour's sizes.
        showSizeOptionsForSelectedColor(model.getSizesAvailable());
    }
    /**
     * Redraws the size chips from the given list, or hides the size row when the list is null or
     * empty. Both branches rebuild the chips, and the second also sets the label and shows the
     * row. It always ends by redrawing the materials from the product-wide list, whatever list it
     * was given.
     */
    private void showSizeOptionsForSelectedColor(List<SizeModel> sizeModels) {
        View sizeLay = findViewById(R.id.sizeLay);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));
        if (sizeModels != null && sizeModels.size() > 0) {
            LinearLayout sizeLinLay = (LinearLayout) findViewById(R.id.sizeLinLay);
            if (sizeLay.getVisibility() == View.VISIBLE && sizeLay.getAlpha() == 1) {
                sizeLinLay.removeAllViews();
                for (SizeModel sizeModel : sizeModels) {
                    TextView textView = new TextView(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        textView.setTextAppearance(R.style.sizeOptionStyle);
                    else
                        textView.setTextAppearance(this, R.style.sizeOptionStyle);
                    textView.setPadding(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));
                    textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                    textView.setText(sizeModel.getTitle());
                    textView.setTextSize(16);
                    textView.setLayoutParams(layoutParams);
                    sizeLinLay.addView(textView);
                }
            } else {
                sizeLinLay.removeAllViews();
                for (SizeModel sizeModel : sizeModels) {
                    TextView textView = new TextView(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        textView.setTextAppearance(R.style.sizeOptionStyle);
                    else
                        textView.setTextAppearance(this, R.style.sizeOptionStyle);
                    textView.setPadding(Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2), Snippets.dpToPixels(this, 4), Snippets.dpToPixels(this, 2));
                    textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                    textView.setText(sizeModel.getTitle());
                    textView.setTextSize(16);
                    textView.setLayoutParams(layoutParams);
                    sizeLinLay.addView(textView);
                }
                TextView lbl_variant_two = (TextView) findViewById(R.id.lbl_variant_two);
                lbl_variant_two.setTypeface(AppController.LightFontiran);
                lbl_variant_two.setText(model.getkVariant2() + " : ");
                lbl_variant_two.setVisibility(View.VISIBLE);
                sizeLay.setVisibility(View.VISIBLE);

            }
        } else {
            findViewById(R.id.sizeLay).setVisibility(View.GONE);
        }
        showMaterialOptionsForSelectedSize(model.getMaterialsAvailable());
    }
    /**
     * Same pattern as the size chips, applied to materials. It rebuilds the chips, sets the label
     * and shows the row when the row is not already fully visible, and hides the row for a null or
     * empty list.
     */
    private void showMaterialOptionsForSelectedSize(List<MaterialModel> materialModels)
    {
        View materialLay = findViewById(R.id.materialLay);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins( Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2),  Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2));
        if(materialModels!=null && materialModels.size()>0){
            LinearLayout materialLinLay = (LinearLayout) findViewById(R.id.materialLinLay);
            //already shown: only refill the options
            if(materialLay.getVisibility()==View.VISIBLE && materialLay.getAlpha()==1){
                materialLinLay.removeAllViews();
                for (MaterialModel materialModel : materialModels) {
                    TextView textView = new TextView(this);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        textView.setTextAppearance(R.style.sizeOptionStyle);
                    else
                        textView.setTextAppearance(this , R.style.sizeOptionStyle);
                    textView.setPadding( Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2),  Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2));
                    textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                    textView.setText(materialModel.Gettitle());
                    textView.setTextSize(16);
                    textView.setLayoutParams(layoutParams);
                    materialLinLay.addView(textView);
                }
            }
            else{
                materialLinLay.removeAllViews();
                for (MaterialModel materialModel : materialModels) {
                    TextView textView = new TextView(this);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        textView.setTextAppearance(R.style.sizeOptionStyle);
                    else
                        textView.setTextAppearance(this , R.style.sizeOptionStyle);
                    textView.setPadding( Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2),  Snippets.dpToPixels(this,4),  Snippets.dpToPixels(this,2));
                    textView.setBackgroundColor(getResources().getColor(R.color.silver_light));
                    textView.setText(materialModel.Gettitle());
                    textView.setTextSize(16);
                    textView.setLayoutParams(layoutParams);
                    materialLinLay.addView(textView);
                }

                TextView lbl_variant_three = (TextView) findViewById(R.id.lbl_variant_three);
                lbl_variant_three.setTypeface(AppController.LightFontiran);
                lbl_variant_three.setText(model.getkVariant3() + " : ");
                lbl_variant_three.setVisibility(View.VISIBLE);
                materialLay.setVisibility(View.VISIBLE);
            }
        }
        else
            findViewById(R.id.materialLay).setVisibility(View.GONE);
    }
    /**
     * Tints the comments, tech-spec and compare icons with the accent colour.
     */
    private void setIconColors() {
        int color = getResources().getColor(R.color.colorAccent);
        ImageView imageView = (ImageView) findViewById(R.id.commentsIcon) ;
        Snippets.setColorFilter(color , imageView);
        imageView = (ImageView) findViewById(R.id.techSpecsIcon);
        Snippets.setColorFilter(color , imageView);
        imageView = (ImageView) findViewById(R.id.compareIcon);
        Snippets.setColorFilter(color , imageView);
    }
    /**
     * Opens the comparison screen with this product's title, full image URL, group id and
     * technical-specification link.
     */
    private void compare() {
        Intent intent = new Intent(this, CompareProductActivity.class);
        intent.putExtra(Constants.TITLE, model.getTitle());
        intent.putExtra(Constants.IMAGE, Constants.WEB_SERVER + model.getImage());
        intent.putExtra(Constants.GROUP_ID, model.getGroupId());
        intent.putExtra(Constants.LINK, url + "&do=technicalspecifications");
        startActivity(intent);
    }
    /**
     * The timer appears only when the intent flags a special offer. The remaining time comes from
     * another extra in seconds, and is 0 when missing.
     */
    private void checkIfSpecialOffer() {
        if (getIntent().getExtras().getBoolean(Constants.IS_SPECIAL_OFFER, false)) {
            findViewById(R.id.specialOfferTimer).setVisibility(View.VISIBLE);
            TextView day = (TextView) findViewById(R.id.specialOfferDay);
            TextView hour = (TextView) findViewById(R.id.specialOfferHour);
            TextView minute = (TextView) findViewById(R.id.specialOfferMinute);
            TextView second = (TextView) findViewById(R.id.specialOfferSecond);
            setTimerValues(getIntent().getExtras().getLong(Constants.IS_SPECIAL_OFFER_REMAINING, 0), day, hour, minute, second, findViewById(R.id.specialOfferTimer));
        } else {
            findViewById(R.id.specialOfferTimer).setVisibility(View.GONE);
        }
    }
    /**
     * remainingSeconds is multiplied by 1000 and the timer ticks once per second. Example: 90061 shows 01 day and 01:01:01 on the first tick, because 90061 s is 1
     * day, 1 h, 1 min and 1 s.
     */
    private void setTimerValues(long remainingSeconds, final TextView day, final TextView hour, final TextView minute, final TextView second, final View timerLay) {
        offerTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With less than 1.5 s left the timer row is hidden instead of showing zeros.
                // onFinish does nothing, so this is what removes the row.
                if (millisUntilFinished < 1500) {
                    timerLay.setVisibility(View.GONE);
                } else {
                    String tempString;
                    // Days above 99 show as 99, and hours, minutes and seconds are each the
                    // remainder after the larger unit. Example: 9000000 s is 104 days and 4 h,
                    // shown as 99 and 04.
                    long temp = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                    if (temp < 10) {
                        tempString = "0" + temp;
                    } else if (temp > 99) {
                        tempString = "99";
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    day.setText(tempString);
                    temp = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                            TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + temp;
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    hour.setText(tempString);
                    temp = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + temp;
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    minute.setText(tempString);
                    temp = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + temp;
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    second.setText(tempString);
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }
    /**
     * Adds one card per related product, tagging the image and the card with the list index so
     * that onClick can find the product again. A row that throws is skipped, and the remaining
     * rows still load.
     */
    private void populateHorizontalList(List<ProductListModel> modelList, LinearLayout layOut) {
        for (int i = 0; i < modelList.size(); i++) {
            try {
                View row = LayoutInflater.from(this).inflate(R.layout.item_product_vertical, layOut, false);
                ProductListModel model = modelList.get(i);
                ImageView image = (ImageView) row.findViewById(R.id.image);
                Picasso.with(this).load(Constants.WEB_SERVER + model.getThumbnail()).into(image);
                image.setTag(i);
                TextView title = (TextView) row.findViewById(R.id.title);
                title.setText(model.getTitle());
                TextView caption = (TextView) row.findViewById(R.id.price);
                // A price of "0" hides the caption but keeps its space, and a not-price price
                // shows the call-for-price text.
                if (model.getPrice().equals("0")) {
                    caption.setVisibility(View.INVISIBLE);
                } else if (model.getPrice().contains("not-price")) {
                    caption.setText("تماس بگیرید");
                } else {
                    caption.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + getString(R.string.rial));
                }
                TextView prevPrice = (TextView) row.findViewById(R.id.preprice);
                // The old price is shown struck through only when it is not "0" and either
                // ShowPrvPrice or SpecialOffer is set.
                if (model.getPrevPrice().equals("0")) {
                    prevPrice.setVisibility(View.INVISIBLE);
                } else if (Constants.ShowPrvPrice || SpecialOffer) {
                    prevPrice.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrevPrice())) + getString(R.string.rial));
                    prevPrice.setPaintFlags(prevPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    prevPrice.setVisibility(View.INVISIBLE);
                }
                CardView cardView = (CardView) row.findViewById(R.id.productCV);
                cardView.setTag(i);
                cardView.setOnClickListener(this);
                layOut.addView(row);
            } catch (Exception ignore) {

            }
        }
        Snippets.setFontForActivity(layOut);

        // Posted so that the scroll runs after the new rows are laid out; it then jumps to the
        // right end of the list.
        final HorizontalScrollView scrollview = (HorizontalScrollView) findViewById(R.id.relatedItemsHorizontalScrollView);
        scrollview.post(new Runnable() {@Override public void run() {
            scrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
        });
    }
    /**
     * Requests this product's comments, adding the user's email when logged in. Online, a progress
     * dialog covers the wait, and the response opens showComments. Offline, a copy stored under
     * the same URL key is used if one exists; otherwise nothing happens.
     */
    private void downloadComments() {
        String url = Constants.PRODUCT_COMMENT_LIST_LINK + "&objid=" + model.getId();
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
            url = url + "&user=" + Snippets.getSP(Constants.USER_EMAIL);
        if (Constants.DEBUG) {
            Log.d(Constants.LOG_TAG, " url = " + url);
        }
        final Gson gson = new Gson();
        final Type collectionType = new TypeToken<FeedBackModel<CommentModel>>() {
        }.getType();
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() { @Override public void onResponse(final String response) {
            if (Constants.DEBUG) {
                Log.d(Constants.LOG_TAG, " response = " + response);
            }

            // The dialog is dismissed before parsing, so it also closes when the response cannot
            // be read.
            progressDialog.dismiss();
            FeedBackModel<CommentModel> feedBack = null;
            try {
                feedBack = gson.fromJson(response, collectionType);
            } catch (JsonSyntaxException | IllegalStateException e) {
                e.printStackTrace();
            }

            // An unreadable response shows the product-level error snackbar, whose retry reloads
            // the product rather than the comments.
            if (feedBack == null) {
                networkError();
            } else {
                commentsList = feedBack.getValueList();
                showComments();
            }
        }
        },
                new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(ProductActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
        }
        );
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.downloading));
            progressDialog.show();
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            String offlineData = Snippets.getSP(url);
            if (!offlineData.equals(Constants.FALSE)) {
                try {
                    FeedBackModel<CommentModel> feedBack = gson.fromJson(Snippets.getSP(url), collectionType);
                    commentsList = feedBack.getValueList();
                    showComments();
                } catch (JsonSyntaxException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds and shows the comments dialog. Each top-level comment appears with its author, title
     * and text, followed by its sub-reviews; when there are none, the empty-state text is shown.
     * The positive button opens the new-comment form.
     */
    private void showComments() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View convertView = this.getLayoutInflater().inflate(R.layout.activity_comment_list, null);
        alertDialog.setView(convertView);
        alertDialog.setPositiveButton(R.string.add_new_comment, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showNewCommentDialog();
        }
        });
        alertDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
        });
        TextView textView;
        LinearLayout baseLinear = (LinearLayout) convertView.findViewById(R.id.baseLinLay);
        textView = (TextView) convertView.findViewById(R.id.title);
        textView.setText(getString(R.string.user_comments));
        textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        if (commentsList != null && commentsList.size() > 0) {
            for (CommentModel comment : commentsList) {
                //main
                View row = LayoutInflater.from(this).inflate(R.layout.item_comment_main_list, baseLinear, false);
                TextView title = (TextView) row.findViewById(R.id.title);
                TextView text = (TextView) row.findViewById(R.id.text);
                TextView Txtauthor = (TextView) row.findViewById(R.id.Txtauthor);
                Txtauthor.setText(comment.getAuthor());
                title.setText(comment.getTitle());
                // HTML line breaks in top-level comment text become newlines, while sub-review
                // text is shown as received.
                text.setText(comment.getText().replace("<br />", "\n"));
                baseLinear.addView(row);
                if (comment.getSubReviews() != null && comment.getSubReviews().size() > 0) {
                    for (CommentModel subComment : comment.getSubReviews()) {
                        View subRow = LayoutInflater.from(this).inflate(R.layout.item_comment_sub_list, baseLinear, false);
                        title = (TextView) subRow.findViewById(R.id.title);
                        text = (TextView) subRow.findViewById(R.id.text);
                        title.setText(subComment.getTitle());
                        text.setText(subComment.getText());
                        baseLinear.addView(subRow);
                    }
                }
            }
        } else {
            convertView.findViewById(R.id.noComments).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.commentsHorizantalList).setVisibility(View.GONE);
        }
        Snippets.setFontForActivity(convertView);
        dialog = alertDialog.create();
        alertDialog.show();
    }
    /**
     * Shows the new-comment form. Sending needs non-empty comment text. Then an overlay that
     * swallows taps fades in over the form, its spinner starts, and postComment receives the
     * inputs.
     */
    private void showNewCommentDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View convertView = this.getLayoutInflater().inflate(R.layout.activity_new_comment, null);
        alertDialog.setView(convertView);
        TextView textView = (TextView) convertView.findViewById(R.id.title);
        textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        Snippets.setFontForActivity(convertView);
        dialog = alertDialog.create();
        dialog.show();
        convertView.findViewById(R.id.addComment).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            if (((EditText) convertView.findViewById(R.id.cmText)).getText().length() > 0) {
                ((convertView).findViewById(R.id.overLay)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                }
                });
                Snippets.showFade(((convertView).findViewById(R.id.overLay)), true, 500);
                ((ProgressView) convertView.findViewById(R.id.progressBar)).start();
                postComment(
                        ((EditText) convertView.findViewById(R.id.email)).getText().toString(),
                        ((EditText) convertView.findViewById(R.id.author)).getText().toString(),
                        ((EditText) convertView.findViewById(R.id.cmTitle)).getText().toString(),
                        ((EditText) convertView.findViewById(R.id.cmText)).getText().toString(),
                        (ProgressView) convertView.findViewById(R.id.progressBar),
                        ((convertView).findViewById(R.id.overLay)),
                        dialog);

            } else {
                Toast.makeText(ProductActivity.this, R.string.check_your_inputs, Toast.LENGTH_LONG).show();
            }
        }
        });
    }
    /**
     * Posts the comment as JSON. An email shorter than three characters or an author name shorter
     * than two is replaced by an app default. Success shows a confirmation and dismisses the form,
     * while any failure makes the form usable again by stopping the spinner and hiding the
     * overlay.
     */
    private void postComment(String email, String author, String title, String text, final ProgressView progressBar, final View overLay, final DialogInterface dialog) {
        if (email == null || email.length() < 3)
            email = "appclient@shop.example";
        if (author == null || author.length() < 2)
            author = "کاربر اپلیکیشن";
        // The product id ties the comment to this product.
        final CommentModel commentModel = new CommentModel(author, title, text, email, model.getId());
        String url = Constants.ADD_COMMENT_LINK;
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "url: " + url);
        }
        Gson gson = new Gson();
        final String jsonData = gson.toJson(commentModel);
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "json post data: " + jsonData);
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() { @Override public void onResponse(String response) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<FeedBackModel<CommentModel>>() {
            }.getType();
            FeedBackModel<CommentModel> feedBack = null;
            try {
                feedBack = gson.fromJson(response, collectionType);
            } catch (JsonSyntaxException | IllegalStateException ignored) {
            }
            // Success needs both a parsable response and status 1, and anything else is handled
            // like a network error. The confirmation uses AppController.applicationContext, which
            // onCreate and onResume point at this activity.
            if (feedBack != null && feedBack.getStatus() == 1) {
                 SweetAlertDialog pDialog = new SweetAlertDialog(AppController.applicationContext, SweetAlertDialog.SUCCESS_TYPE);
                 pDialog.setTitleText("ثبت نظر")
                 .setContentText(getString(R.string.comment_registered_successfully))
                  .show();
                dialog.dismiss();
            } else {
                Toast.makeText(ProductActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
                progressBar.stop();
                overLay.setVisibility(View.GONE);
            }
        }
        }, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {
            Toast.makeText(ProductActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
            progressBar.stop();
            overLay.setVisibility(View.GONE);
        }
        }) {@Override public String getBodyContentType() {
            // Declares the body as JSON in Volley's params encoding, the same charset getBody uses
            // to turn jsonData into bytes.
            return "application/json; charset=" + getParamsEncoding();
        }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return jsonData.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("text", "2");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    /**
     * Cancels the offer countdown so that its ticks stop touching views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (offerTimer != null)
            offerTimer.cancel();
    }
    /**
     * Brings the screen back in line with shared state that other screens may have changed: the
     * context references, header image, cart badge, toolbar look from the last scroll, credit
     * figures, and the drawer for the current login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CurrentAct = this;
        AppController.applicationContext = this;
        // Reloads the product image at screen width, but only once the model has arrived.
        if (model != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).resize(size.x, 0).into((ImageView) findViewById(R.id.headerImage));
        }
        showShoppingCartIcon();
        toolbar.getBackground().setAlpha(newAlpha);
        // colorFilter is null until the first scroll, so before then the icons are given null as
        // their filter.
        toolbarShoppingCart.getDrawable().setColorFilter(colorFilter);
        toolbarToggle.getDrawable().setColorFilter(colorFilter);
        toolbarSearch.getDrawable().setColorFilter(colorFilter);
        toolbarShare.getDrawable().setColorFilter(colorFilter);
        toolbarShoppingCartBadge.setTextColor(Color.rgb(newColorInverse, newColorInverse, newColorInverse));


        // Same credit request as in initNavigationView, with the same rules: nothing is requested
        // for a user whose credit is -1, and the figures appear only on status 1.
        String UserInfo = Snippets.getSP(Constants.USER_INFO);
        if (!UserInfo.equals(Constants.FALSE)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>() {
            }.getType();
            UserModel userModel = gson.fromJson(UserInfo, collectionType);
            String credit_url = Constants.CREDIT_LINK + "&membershipId=" + userModel.getMembershipId();
            if (userModel.getCredit() != -1) {
                if (Constants.DEBUG)
                    Log.e(Constants.LOG_TAG, "url: " + credit_url);
                try {
                    StringRequest strReq = new StringRequest(Request.Method.GET, credit_url, new Response.Listener<String>() { @Override public void onResponse(final String response) {
                        if (Constants.DEBUG) {
                            Log.e(Constants.LOG_TAG, "response: " + response);
                        }
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                        }.getType();
                        FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);
                        if (feedBack != null) {
                            if (feedBack.getStatus() == 1) {
                                CreditModel creditModel = feedBack.getValue();
                                TextView lbl_debt = (TextView) ProductActivity.this.findViewById(R.id.navDebt);
                                lbl_debt.setText(Constants.persianNumbers(Constants.formatPrice("" + creditModel.getDebt())));
                                lbl_debt.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1)
                                    lbl_debt.setVisibility(View.VISIBLE);
                                TextView lbl_debt_title = (TextView) ProductActivity.this.findViewById(R.id.navDebtTitle);
                                lbl_debt_title.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1)
                                    lbl_debt_title.setVisibility(View.VISIBLE);
                                TextView lbl_credit = (TextView) ProductActivity.this.findViewById(R.id.navCredit);
                                lbl_credit.setText("سقف خرید : ");
                                lbl_credit.setTypeface(AppController.LightFontiran);

                                TextView navCreditamount = (TextView) ProductActivity.this.findViewById(R.id.navCreditamount);
                                navCreditamount.setTypeface(AppController.LightFontiran);
                                navCreditamount.setText(Constants.persianNumbers(Constants.formatPrice("" + creditModel.getCredit())));

                                if (creditModel.getCredit() != -1) {
                                    lbl_credit.setVisibility(View.VISIBLE);
                                    navCreditamount.setVisibility(View.VISIBLE);
                                }
                                if (creditModel.getDebt() < 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.red));
                                }
                                else if ( creditModel.getDebt() >= 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.green));
                                    lbl_debt_title.setText("بستانکاری : ");
                                }
                            }
                        }
                    }
                    }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    }
                    });
                    strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
                    if (Snippets.isOnline(this))
                        AppController.getInstance().addToRequestQueue(strReq, "request");
                } catch (Throwable e) {
                }
            }
        }

        // Rebuilds the drawer so that a login or logout made on another screen shows here.
        initNavigationView();
    }

    /**
     * Only login and sign-up results are handled. Result code 1 means success, and any other code
     * shows the failure text.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        switch (requestCode) {
            case MainActivity.LOGIN_REQUEST_CODE:
                if (resultCode == 1) {
                    SnackbarManager.show(
                            Snackbar.with(getApplicationContext()) // context
                                    .type(SnackbarType.SINGLE_LINE)
                                    .textTypeface(AppController.Fontiran)
                                    .textColor(Color.GREEN)
                                    .text(getString(R.string.login_successful))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).animation(false)
                            , this);

                } else {
                    SnackbarManager.show(
                            Snackbar.with(getApplicationContext()) // context
                                    .type(SnackbarType.SINGLE_LINE)
                                    .textTypeface(AppController.Fontiran)
                                    .textColor(Color.YELLOW)
                                    .text(getString(R.string.login_unsuccessful))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).animation(false)
                            , this);
                }
                break;

            case MainActivity.SIGNUP_REQUEST_CODE:
                if (resultCode == 1) {
                    SnackbarManager.show(
                            Snackbar.with(getApplicationContext()) // context
                                    .type(SnackbarType.SINGLE_LINE)
                                    .textTypeface(AppController.Fontiran)
                                    .textColor(Color.GREEN)
                                    .text(getString(R.string.signup_successful))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).animation(false)
                            , this);

                } else {
                    SnackbarManager.show(
                            Snackbar.with(getApplicationContext()) // context
                                    .type(SnackbarType.SINGLE_LINE)
                                    .textTypeface(AppController.Fontiran)
                                    .textColor(Color.YELLOW)
                                    .text(getString(R.string.signup_unsuccessful))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).animation(false)
                            , this);
                }
                break;
        }
    }
    /**
     * Click dispatch for the views that registered this activity as their listener: the header
     * image, cart button, price row, related-product cards and the four toolbar buttons.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.headerImage:
                 // The single-image header opens the gallery with one image, stored under the key
                 // IMAGE + 0.
                 Intent intent = new Intent(this, ImageGalleryActivity.class);
            intent.putExtra(Constants.MAX_NUMBER, 1);
            intent.putExtra(Constants.IMAGE + 0, Constants.WEB_SERVER + model.getImage());
            startActivity(intent);
            break;
            case R.id.addToCart:
                // Ignored until the model has loaded.
                if (v.getId() == R.id.addToCart && model != null)
                    addToCartPrompt();
                break;
            case R.id.priceBottom:
                // Not offered for call-for-price products.
                if (v.getId() == R.id.priceBottom && model != null && model.getcallForPrice() == false)
                    addToCartPrompt();
                break;
            case R.id.productCV: {
            // The card's tag is its index in the related products list, set in
            // populateHorizontalList.
            openProductActivity(model.getRelatedProducts().get((int) v.getTag()).getId(), model.getRelatedProducts().get((int) v.getTag()).getTitle(), model.getRelatedProducts().get((int) v.getTag()).getThumbnail(), model.getRelatedProducts().get((int) v.getTag()).getLink());
            break;
        }
            case R.id.toolbarToggle:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.toolbarShoppingCart: {
                Intent intent3 = new Intent(this, ProductShoppingCartActivity.class);
                startActivity(intent3);
                break;
            }
            case R.id.toolbarSearch: {
                Intent intent2 = new Intent(this, SearchActivity.class);
                startActivity(intent2);
                break;
            }
            case R.id.toolbarShare:
                // Sharing needs a share link longer than five characters. It sends the title with
                // the app name as the subject and the full link as the text.
                if (model != null && model.getShareLink() != null && model.getShareLink().length() > 5) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    share.putExtra(Intent.EXTRA_SUBJECT, model.getTitle() + " در " + getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, Constants.WEB_SERVER + model.getShareLink());
                    startActivity(Intent.createChooser(share, "با چی بفرستیم؟!"));
                }
                break;
        }
    }
    /**
     * Opens another product screen for a related product. A null link makes onCreate's getString
     * fall back to Constants.FALSE, so that product is fetched by id; any other link is used as
     * the request path.
     */
    private void openProductActivity(int id, String title, String thumbnail, String link) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, id);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.HEADER_IMAGE, thumbnail);
        intent.putExtra(Constants.LINK, link);
        startActivity(intent);
    }
    /**
     * Opens the gallery with every image in the model's gallery list, each stored under IMAGE +
     * index, with the count under MAX_NUMBER.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(this, ImageGalleryActivity.class);
        intent.putExtra(Constants.MAX_NUMBER, model.getImageGallery().size());
        for (int i = 0; i < model.getImageGallery().size(); i++) {
            intent.putExtra(Constants.IMAGE + i, Constants.WEB_SERVER + model.getImageGallery().get(i).getImage());
        }
        startActivity(intent);
    }
    /**
     * Opens the add-to-cart sheet for a logged-in user. It preselects the first colour, that
     * colour's first size and that size's first material where they exist, and shows the price and
     * whether buying is allowed for that choice. A guest gets the login prompt instead.
     */
    @SuppressLint("SetTextI18n")
    private void addToCartPrompt() {
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
        final View convertView = inflater.inflate(R.layout.dialog_add_to_cart, null);
          AddToCartPriceValue = (TextView) convertView.findViewById(R.id.priceValue);
                ((TextView) convertView.findViewById(R.id.title)).setText(model.getTitle().replace("<br />", ""));
                ((TextView) convertView.findViewById(R.id.desc)).setText(model.getDesc().replace("<br />", ""));
                Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into(((ImageView) convertView.findViewById(R.id.image)));
                final RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
               final TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);


            initSpiners(convertView);
            // Without colours no spinner is shown, and the model price is displayed.
            if (model.getColorListSize() == 0) {
                    ShowOrHideSpinners(convertView, false, false, false);
                    ((TextView) convertView.findViewById(R.id.priceValue)).setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + getString(R.string.rial));
                    sizeNeeded = false;
                showBuyOptions(convertView);
                } else {
                FillColorSpiner(convertView);
                // The first colour is preselected, and its sizes decide which spinners show and
                // which price is used.
                ColorModel firstColor = model.getColorList().get(0);
                    ColorUsed = true;
                    selectedColor = firstColor;
                    if (firstColor.GetSizeCount() > 0) {
                    ShowOrHideSpinners(convertView, true, true, false);
                    FillSizeSpiner(convertView, firstColor);
                    SizeModel FirstSize = firstColor.getSize().get(0);
                        selectedSize = FirstSize;
                        SizeUsed = true;
                    // A first size with materials shows all three spinners, priced from its first
                    // material.
                    if (FirstSize.getMaterialsCount() > 0) {
                        FillMaterialSpiner(convertView, FirstSize);
                        MaterialModel firstmaterial = FirstSize.getMaterials().get(0);
                            Materialused = true;
                        selectedmaterial = firstmaterial;
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText(firstmaterial.GetPrice() + getString(R.string.rial));
                        ShowOrHideSpinners(convertView, true, true, true);
                    } else if (setting.toLowerCase().equals("true")) {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText(FirstSize.Getprice() + getString(R.string.rial));
                        // A first size without materials decides on its own. It is buyable when
                        // stock is uncontrolled or its qty is above 0; otherwise the sheet shows
                        // the unavailable text and both buy controls are disabled and grey.
                        addToCartly.setEnabled(true);
                        btnkharid.setEnabled(true);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
                    } else if (FirstSize.getQty() > 0) {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText(FirstSize.Getprice() + getString(R.string.rial));
                        addToCartly.setEnabled(true);
                        btnkharid.setEnabled(true);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
                    } else {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
                        addToCartly.setEnabled(false);
                        btnkharid.setEnabled(false);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
                    }

                } else {
                    // A first colour without sizes is judged the same way, on its own qty.
                    if (setting.toLowerCase().equals("true")) {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText(firstColor.getPrice() + getString(R.string.rial));
                        addToCartly.setEnabled(true);
                        btnkharid.setEnabled(true);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
                    } else if (firstColor.getQty() > 0) {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText(firstColor.getPrice() + getString(R.string.rial));
                        addToCartly.setEnabled(true);
                        btnkharid.setEnabled(true);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
                    } else {
                            ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
                        addToCartly.setEnabled(false);
                        btnkharid.setEnabled(false);
                        addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
                    }
                    // A colour without sizes shows only the colour spinner, and no size or material.
                    ShowOrHideSpinners(convertView, true, false, false);
                    SizeUsed = false;
                    Materialused = false;
                    selectedSize = null;
                    selectedmaterial = null;
                }
                showBuyOptions(convertView);
            }
        }
        else {
            loginPrompt();
        }
}
    /**
     * Finds the three spinners in the sheet and renames their labels with the product's variant
     * names. It then wires their item clicks to the handlers that update the price, stock state
     * and selection fields.
     */
    @SuppressLint("ResourceType")
    private void initSpiners(final View convertView) {
        colorSpinner = (Spinner) convertView.findViewById(R.id.colorSpinner);
        sizeSpinner = (Spinner) convertView.findViewById(R.id.sizeSpinner);
        MaterialSpinner = (Spinner) convertView.findViewById(R.id.priceSpinner);
        TextView lbl_spin_color = (TextView) convertView.findViewById(R.id.lbl_spin_color);
        TextView lbl_spin_size = (TextView) convertView.findViewById(R.id.lbl_spin_size);
        TextView lbl_spin_material = (TextView) convertView.findViewById(R.id.lbl_spin_material);
        // A non-empty variant name replaces the default word in the label and makes the label
        // visible. An empty name leaves the label as laid out.
        if (!model.getkVariant1().equals("")) {
            lbl_spin_color.setVisibility(View.VISIBLE);
            lbl_spin_color.setText(lbl_spin_color.getText().toString().replace("رنگ", model.getkVariant1()));
        }
        if (!model.getkVariant2().equals("")) {
            lbl_spin_size.setVisibility(View.VISIBLE);
            lbl_spin_size.setText(lbl_spin_size.getText().toString().replace("سایز", model.getkVariant2()));
        }
        if (!model.getkVariant3().equals("")) {
            lbl_spin_material.setVisibility(View.VISIBLE);
            lbl_spin_material.setText(lbl_spin_material.getText().toString().replace("نوع کالایی", model.getkVariant3()));
        }
        // The handler runs before setSelection is called here, so it works from the position
        // argument, not from the spinner's current selection.
        colorSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner parent, View view, int position, long id) {
                colorSpinner_ItemClick(convertView, parent, view, position, id);
                colorSpinner.setSelection(position);
                return false;
            }
        });
        sizeSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner parent, View view, int position, long id) {
                SizeSpinnerPosision = position;
                sizeSpinner_ItemClick(convertView, parent, view, position, id);
                sizeSpinner.setSelection(position);
                return false;
            }
        });
        MaterialSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onItemClick(Spinner parent, View view, int position, long id) {
                MaterialSpinnerPosision = position;
                materialspinner_itemclick(convertView, parent, view, position, id);
                MaterialSpinner.setSelection(position);
                return false;
            }
        });
    }
    /**
     * Shows or hides the sheet's colour, size and material spinners from three flags. The material
     * spinner has the id priceSpinner.
     */
    private void ShowOrHideSpinners(View convertView, boolean ShowcolorSpinner, boolean ShowsizeSpinner, boolean ShowpriceSpinner) {
        Spinner colorSpinner = (Spinner) convertView.findViewById(R.id.colorSpinner);
        Spinner sizeSpinner = (Spinner) convertView.findViewById(R.id.sizeSpinner);
        Spinner priceSpinner = (Spinner) convertView.findViewById(R.id.priceSpinner);
        if (ShowcolorSpinner == true) {
            colorSpinner.setVisibility(View.VISIBLE);
        } else {
            colorSpinner.setVisibility(View.GONE);
        }
        if (ShowsizeSpinner == true) {
            sizeSpinner.setVisibility(View.VISIBLE);
        } else {
            sizeSpinner.setVisibility(View.GONE);
        }
        if (ShowpriceSpinner == true) {
            priceSpinner.setVisibility(View.VISIBLE);
        } else {
            priceSpinner.setVisibility(View.GONE);
        }
    }
    /**
     * Asks a guest to sign in. Sign-in and sign-up start their screens with the request codes
     * onActivityResult handles, and cancel only closes the dialog.
     */
    private void loginPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppController.applicationContext, R.style.dialogStyle);
        builder.setTitle("وارد حساب کاربری شوید");
        builder.setMessage(getString(R.string.you_need_to_login_msg));
        builder.setPositiveButton(getString(R.string.action_sign_in), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(CurrentAct, LoginActivity.class);
                startActivityForResult(intent, MainActivity.LOGIN_REQUEST_CODE);
            } catch (Throwable ignored) {
            }
        }
        });
        builder.setNeutralButton(getString(R.string.cancel), null);
        builder.setNegativeButton(getString(R.string.action_sign_up), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(CurrentAct, SignUpActivity.class);
                startActivityForResult(intent, MainActivity.SIGNUP_REQUEST_CODE);
            } catch (Throwable ignored) {
            }

        }
        });
        builder.show();
    }
    /**
     * Adds the current selection to the cart JSON in shared preferences. It first sets orderCount
     * and InventoryCount from the deepest selected level. It then updates a matching line if one
     * exists, or appends a new line, and finally saves the list and its size and refreshes the
     * badge.
     */
    private void addToCart() {

        // With no variants, the order step is 1 and the stock is Extra_Inventory. Example for
        // colour only: a colour with orderCount 0 and qty 0 gives step 1 with Extra_Inventory as
        // stock, while qty 4 gives a stock of 4.
        if (!ColorUsed && !SizeUsed && !Materialused) {
            orderCount = 1;
            InventoryCount = Extra_Inventory;
        } else if (ColorUsed && !SizeUsed && !Materialused) {
            orderCount =  selectedColor.getOrderCount();

            if (selectedColor.getOrderCount() == 0)
            {
                orderCount = 1;
            }
            if ( selectedColor.getQty() == 0)
                InventoryCount = Extra_Inventory;
            else
                InventoryCount = selectedColor.getQty();

        } else if (ColorUsed && SizeUsed && !Materialused) {
            orderCount =  selectedSize.getOrderCount();
            if (selectedSize.getOrderCount() == 0)
                orderCount = 1;

            if (selectedSize.getQty() == 0)
                InventoryCount = Extra_Inventory;
            else
                InventoryCount = selectedSize.getQty();

        } else if (ColorUsed && SizeUsed && Materialused) {
            orderCount =  selectedmaterial.getOrderCount();
            if (selectedmaterial.getOrderCount() == 0)
                orderCount = 1;

            if (selectedmaterial.GetQty() == 0)
                InventoryCount = Extra_Inventory;
            else
                InventoryCount = selectedmaterial.GetQty();
        }
        Gson gson = new Gson();
        List<ShoppingCartProductModel> shoppingCart;
        // A stored cart equal to Constants.FALSE or to the text null starts an empty list.
        String shoppingCartJson = Snippets.getSP(Constants.SP_SHOPPING_CART);
        if (shoppingCartJson.equals(Constants.FALSE) || shoppingCartJson.equals("null")) {
            shoppingCart = new ArrayList<>();
        } else {
            Type listType = new TypeToken<List<ShoppingCartProductModel>>() {
            }.getType();
            shoppingCart = gson.fromJson(Snippets.getSP(Constants.SP_SHOPPING_CART), listType);
        }
        //check if product id and also color id and size id and material id is true for already added product
        boolean isAlreadyInShoppingCart = false;
        if (shoppingCart.size() > 0) {
            for (ShoppingCartProductModel shoppingCartProductModel : shoppingCart) {
                // Matching lines are updated in place. With uncontrolled stock the count goes up
                // and the line's inventory is set to -1.
                if (CheckExistModel(shoppingCartProductModel)) {
                    isAlreadyInShoppingCart = true;
                    //not inventory control
                    if (setting.equals("True")) {
                        shoppingCartProductModel.increaseCount();
                        shoppingCartProductModel.setInventoryCount(-1);
                        try {
                            SnackbarManager.show(
                                    Snackbar.with(getApplicationContext())
                                            .text("به سبد خرید شما اضافه شد.")
                                            .actionLabel("نمایش سبد")
                                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                            .textTypeface(AppController.Fontiran)
                                            .actionLabelTypeface(AppController.Fontiran)
                                            .actionColor(Color.YELLOW)
                                            .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                                                Intent intent = new Intent(ProductActivity.this, ProductShoppingCartActivity.class);
                                                startActivity(intent);
                                            }
                                            })
                                    , this);
                        } catch (Throwable ignored) {
                        }
                        bottomSheetDialog.hide();
                        bottomSheetDialog.dismiss();

                    //inventory control: not enough left
                    } else if (!(shoppingCartProductModel.getInventoryCount() < 0) && ((!(shoppingCartProductModel.getInventoryCount() > 0)) || !(shoppingCartProductModel.getCount() <= shoppingCartProductModel.getInventoryCount()))) {
                        // With stock control, a line whose stored inventory is 0, or whose count
                        // already exceeds it, is refused, and nothing is saved. A negative stored
                        // inventory passes. Example: stored 4 with count 5 is refused, while
                        // stored 4 with count 3 is increased.
                        SnackbarManager.show(
                                Snackbar.with(getApplicationContext()) // context
                                        .type(SnackbarType.SINGLE_LINE)
                                        .textTypeface(AppController.Fontiran)
                                        .textColor(Color.YELLOW)
                                        .text(getString(R.string.Inventory_count))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).animation(false)
                                , this);
                        bottomSheetDialog.dismiss();
                        return;
                    } else {
                        // The line's stored inventory stays the stock less one order step, as the
                        // cart reads it, so the check above allows counts up to the stock.
                        shoppingCartProductModel.increaseCount();
                        InventoryCount = InventoryCount -orderCount;
                        try
                        {
                            SnackbarManager.show(
                                    Snackbar.with(getApplicationContext())
                                            .text("به سبد خرید شما اضافه شد.")
                                            .actionLabel("نمایش سبد")
                                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                            .textTypeface(AppController.Fontiran)
                                            .actionLabelTypeface(AppController.Fontiran)
                                            .actionColor(Color.YELLOW)
                                            .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                                                Intent intent = new Intent(ProductActivity.this, ProductShoppingCartActivity.class);
                                                startActivity(intent);
                                            }
                                            })
                                    , this );
                        }
                        catch (Throwable t)
                        {}
                        bottomSheetDialog.hide();
                        bottomSheetDialog.dismiss();
                    }
                }
            }
        }
        // A new line gets inventory -1 when stock is uncontrolled, and otherwise the stock less
        // this order step. Example: a stock of 5 and a step of 1 store 4 with count 1. Its price
        // comes from getprice for the selected level.
        if (!isAlreadyInShoppingCart) {
            if (setting.equals("True")) {
                InventoryCount = -1;
                shoppingCart.add(new ShoppingCartProductModel(model.getId(), orderCount, model.getTitle(), getprice(), thumbnail, model.getEnglishTitle(), model.getDesc(),selectedmaterial,selectedPrice,selectedColor,selectedSize,InventoryCount,orderCount));
            } else
                {
                InventoryCount = InventoryCount - orderCount;
                shoppingCart.add(new ShoppingCartProductModel(model.getId(), orderCount, model.getTitle(), getprice(), thumbnail, model.getEnglishTitle(), model.getDesc(),selectedmaterial,selectedPrice,selectedColor,selectedSize,InventoryCount,orderCount));
            }
           try
           {
                SnackbarManager.show(
                    Snackbar.with(getApplicationContext())
                            .text("به سبد خرید شما اضافه شد.")
                            .actionLabel("نمایش سبد")
                           .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                           .textTypeface(AppController.Fontiran)
                           .actionLabelTypeface(AppController.Fontiran)
                            .actionColor(Color.YELLOW)
                            .actionListener(new ActionClickListener() {
                               @Override
                               public void onActionClicked(Snackbar snackbar)
                               {
                                   Intent intent = new Intent(ProductActivity.this, ProductShoppingCartActivity.class);
                                   startActivity(intent);
                               }
                            })
                    , this );
            }
            catch (Throwable t)
            {}
           bottomSheetDialog.hide();
            bottomSheetDialog.dismiss();
        }
        // The cart is saved even when a matching line was only updated. The stored size is the
        // number of lines, not the number of items, and it feeds the toolbar badge.
        Snippets.setSP(Constants.SP_SHOPPING_CART, gson.toJson(shoppingCart));
Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, String.valueOf(shoppingCart.size()));
showShoppingCartIcon();
bottomSheetDialog.hide();
bottomSheetDialog.dismiss();
        try
        {
            SnackbarManager.show(
                Snackbar.with(getApplicationContext())
                        .text("به سبد خرید شما اضافه شد.")
                        .actionLabel("نمایش سبد")
                       .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                       .textTypeface(AppController.Fontiran)
                       .actionLabelTypeface(AppController.Fontiran)
                        .actionColor(Color.YELLOW)
                        .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                           Intent intent = new Intent(ProductActivity.this, ProductShoppingCartActivity.class);
                           startActivity(intent);
                        }
                        })
                , this);
        }
        catch (Throwable t)
        {}
        bottomSheetDialog.hide();
        bottomSheetDialog.dismiss();
}
    /**
     * A cart line can match only when it has the same product id. Colour, size and material are
     * compared only where both sides have a value, and the size and material results are ANDed
     * onto the colour result; a line of a product without them matches on the id alone.
     */
    private boolean CheckExistModel(ShoppingCartProductModel shoppingCartProductModel) {
        boolean result = true;
        // Example: with the same product id, colour ids 3 and 3 and size ids 7 and 8 give false,
        // while a cart line stored without a size matches on colour alone.
        if (shoppingCartProductModel.getProductId() == model.getId()) {
            if (selectedColor != null && shoppingCartProductModel.getSelectedColor() != null)
                result = (selectedColor.getColorId() == shoppingCartProductModel.getSelectedColor().getColorId());

            if (selectedSize != null && shoppingCartProductModel.getSelectedSize() != null)
                result = (selectedSize.getId() == shoppingCartProductModel.getSelectedSize().getId()) && result;

            if (selectedmaterial != null && shoppingCartProductModel.getSelectedMaterial() != null)
                result = (selectedmaterial.GetID() == shoppingCartProductModel.getSelectedMaterial().GetID()) &&result ;

            return result;
        } else {
            return false;
        }
    }
    /**
     * Returns the price of the deepest selected level: material, size or colour. Any other flag
     * combination, including none, falls back to the product price.
     */
    @SuppressLint("SetTextI18n")
    private String getprice() {
        if (ColorUsed == true && SizeUsed == true && Materialused == true) {
            return String.valueOf(selectedmaterial.GetPrice());
        } else if (ColorUsed == true && SizeUsed == false && Materialused == false) {
            return String.valueOf(selectedColor.getPrice());
        } else if (ColorUsed == true && SizeUsed == true && Materialused == false) {
            return String.valueOf(selectedSize.Getprice());
        } else {
            return String.valueOf(model.getPrice());
        }
    }
    /**
     * Both buy controls add to the cart, and the sheet is then shown with the given content.
     */
    private void showBuyOptions(final View convertView) {
        convertView.findViewById(R.id.priceBottom2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            addToCart();
        }
        });
        convertView.findViewById(R.id.addToCart).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            addToCart();
        }
        });
        Snippets.setFontForActivity(convertView);
        // A dismissed sheet that was hidden first comes back hidden, so each prompt gets a new one.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(convertView);
        bottomSheetDialog.show();
    }
    /**
     * Fills the material spinner with the size's material titles, selects the first, and applies
     * the stock test to it. The material is buyable when stock is uncontrolled or its qty is above
     * 0; otherwise the sheet shows the unavailable text and disabled grey controls. The size must
     * have at least one material, because get(0) is read.
     */
    private void FillMaterialSpiner(final View convertView, final SizeModel sizeModel) {
        List<String> items = new ArrayList<String>();
        if (sizeModel != null) {
            for (MaterialModel materialModel : sizeModel.getMaterials()) {
                items.add(materialModel.Gettitle());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_spn, items);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            MaterialSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        MaterialSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Snippets.setFontForActivity(convertView);
        MaterialSpinner.setSelection(0);
        assert sizeModel != null;
        selectedmaterial = sizeModel.getMaterials().get(0);
        Materialused = true;
        RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
        TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);
        if (setting.toLowerCase().equals("true")) {
            ((TextView) convertView.findViewById(R.id.priceValue)).setText(selectedmaterial.GetPrice() + getString(R.string.rial));
            addToCartly.setEnabled(true);
            btnkharid.setEnabled(true);
            addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
        } else if (selectedmaterial.GetQty() > 0) {
            ((TextView) convertView.findViewById(R.id.priceValue)).setText (selectedmaterial.GetPrice() + getString(R.string.rial) );
            addToCartly.setEnabled(true);
            btnkharid.setEnabled(true);
            addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
            addToCartly.setEnabled(false);
            btnkharid.setEnabled(false);
            addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
        }

    }
    /**
     * Fills the size spinner with the colour's size titles and selects the first. A first size
     * without materials clears the material choice and is judged on its own qty, while one with
     * materials hands over to FillMaterialSpiner. The colour must have at least one size.
     */
    @SuppressLint("SetTextI18n")
    private void FillSizeSpiner(final View convertView, ColorModel colorModel) {
        List<String> items = new ArrayList<>();
        for (SizeModel sizeModel : colorModel.getSize()) {
            items.add(sizeModel.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_spn, items);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            sizeSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        sizeSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Snippets.setFontForActivity(convertView);
        sizeSpinner.setSelection(0);
        selectedSize = colorModel.getSize().get(0);
        SizeUsed = true;
        RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
        TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);
        if (selectedSize.getMaterialsCount() == 0) {
            Materialused = false;
            selectedmaterial = null;
            if (setting.toLowerCase().equals("true")) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText(selectedSize.Getprice() + getString(R.string.rial));
                addToCartly.setEnabled(true);
                btnkharid.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else if (selectedSize.getQty() > 0) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText(selectedSize.Getprice() + getString(R.string.rial));
                addToCartly.setEnabled(true);
                btnkharid.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
                addToCartly.setEnabled(false);
                btnkharid.setEnabled(false);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        } else {
            FillMaterialSpiner(convertView, selectedSize);
            MaterialSpinnerPosision = 0;
        }
    }
    /**
     * Fills the colour spinner from the model's colour list and resets its position. sizeNeeded
     * records that variants are in use.
     */
    private void FillColorSpiner(final View convertView) {
        sizeNeeded = true;
        Coloradapter = new ColorSpinnerAdapter(this, model.getColorList());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            colorSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        colorSpinner.setAdapter(Coloradapter);
        Coloradapter.notifyDataSetChanged();
        ColorSpinnerPosision = 0;
    }
    /**
     * Material click: finds the current size from the stored colour and size positions and selects
     * the clicked material. It then redraws the price and buy state from the material's qty,
     * unless stock is uncontrolled.
     */
    @SuppressLint("SetTextI18n")
    private void materialspinner_itemclick(View convertView, Spinner parent, View view, int position, long id) {
        SizeModel CurrentSize = model.getColorList().get(ColorSpinnerPosision).getSize().get(SizeSpinnerPosision);
        //price reflect
        RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
        MaterialModel cmaterial = CurrentSize.getMaterials().get(position);
        selectedmaterial = cmaterial;
        TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);
        if (setting.toLowerCase().equals("true")) {
            ((TextView) convertView.findViewById(R.id.priceValue)).setText( cmaterial.GetPrice() + getString(R.string.rial) );
            addToCartly.setEnabled(true);
            btnkharid.setEnabled(true);
            addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
        } else {

            if (cmaterial.GetQty() > 0) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText( cmaterial.GetPrice() + getString(R.string.rial) );
                addToCartly.setEnabled(true);
                btnkharid.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
                addToCartly.setEnabled(false);
                btnkharid.setEnabled(false);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            ColorUsed = true;
            SizeUsed = true;
            Materialused = true;
        }
    }
    /**
     * Size click: selects the clicked size of the current colour. A size without materials is
     * judged on its own qty and clears the material choice, while one with materials shows its
     * first material's price and refills the material spinner.
     */
    @SuppressLint("SetTextI18n")
    private void sizeSpinner_ItemClick(View convertView, Spinner parent, View view, int position, long id) {
        //fill material spiner
        SizeModel CurrentSize = model.getColorList().get(ColorSpinnerPosision).getSize().get(position);
        selectedSize = CurrentSize ;
        SizeSpinnerPosision = position;
        //price reflect
        RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
        TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);
        if (CurrentSize.getMaterialsCount() == 0) {
            if (setting.toLowerCase().equals("true")) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText(CurrentSize.Getprice() + getString(R.string.rial));
                addToCartly.setEnabled(true);
                btnkharid.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else if (CurrentSize.getQty() > 0) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText(CurrentSize.Getprice() + getString(R.string.rial));
                addToCartly.setEnabled(true);
                btnkharid.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText("ناموجود");
                addToCartly.setEnabled(false);
                btnkharid.setEnabled(false);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            ColorUsed = true;
            SizeUsed = true;
            Materialused = false;
            selectedmaterial = null;
        } else {
            MaterialModel FirstMaterial = CurrentSize.getMaterials().get(0);
                ((TextView) convertView.findViewById(R.id.priceValue)).setText( FirstMaterial.GetPrice() + getString(R.string.rial));
                FillMaterialSpiner(convertView, CurrentSize);
            MaterialSpinnerPosision = 0;
        }
    }
    /**
     * Colour click: selects the colour. Without sizes it clears the size and material and is
     * judged on its own qty; with sizes it shows the first size's price, refills the size spinner
     * and resets the size position.
     */
    @SuppressLint("SetTextI18n")
    private void colorSpinner_ItemClick(View convertView, Spinner parent, View view, int position, long id)
    {
        //fill sizes
        ColorModel CurrentColor = model.getColorList().get(position);
        ColorSpinnerPosision = position;
        selectedColor = CurrentColor;
        //price reflect
        RelativeLayout addToCartly = (RelativeLayout) convertView.findViewById(R.id.addToCart);
        TextView btnkharid = (TextView) convertView.findViewById(R.id.priceBottom2);

        if (CurrentColor.GetSizeCount() == 0) {
            ((TextView) convertView.findViewById(R.id.priceValue)).setText( CurrentColor.getPrice() + getString(R.string.rial) );
            ColorUsed = true;
            SizeUsed = false;
            Materialused = false;
            selectedSize = null;
            selectedmaterial = null;

            if (setting.toLowerCase().equals("true")) {
                ((TextView) convertView.findViewById(R.id.priceValue)).setText( CurrentColor.getPrice() + getString(R.string.rial) );
                btnkharid.setEnabled(true);
                addToCartly.setEnabled(true);
                addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                if (CurrentColor.getQty() > 0) {
                    ((TextView) convertView.findViewById(R.id.priceValue)).setText(CurrentColor.getPrice() + getString(R.string.rial));
                    addToCartly.setEnabled(true);
                    btnkharid.setEnabled(true);
                    addToCartly.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    ((TextView) convertView.findViewById(R.id.priceValue)).setText( "ناموجود");
                    addToCartly.setEnabled(false);
                    btnkharid.setEnabled(false);
                    addToCartly.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }

        } else {
            SizeModel FirstSize = CurrentColor.getSize().get(0);
                ((TextView) convertView.findViewById(R.id.priceValue)).setText(FirstSize.Getprice() + getString(R.string.rial) );
                FillSizeSpiner(convertView, CurrentColor);
            SizeSpinnerPosision = 0;}
}
}
