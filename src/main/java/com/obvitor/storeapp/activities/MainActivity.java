/*
 * Builds the store's home page, or a group's sub-page when the intent's PARENT_ID is non-zero. The
 * page holds a group strip, an image slider, a special offer countdown, new and top products,
 * articles, news, home lists, a banner and a navigation drawer. Each section is fetched with a
 * Volley GET request, cached as JSON through Snippets.setSP, and rebuilt from that cache when
 * offline. Populate methods inflate one card per model and tag it with its list index, and onClick
 * reads that index back to pick the model from the matching list field. Login state, user info and
 * cart size come from the same preference store.
 */
package com.obvitor.storeapp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.TopHorizontalGroupListAdapter;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.ArticleListModel;
import com.obvitor.storeapp.model.CreditModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.GroupModel;
import com.obvitor.storeapp.model.HomeSlideModel;
import com.obvitor.storeapp.model.ListProductModel;
import com.obvitor.storeapp.model.MainMenuPageModel;
import com.obvitor.storeapp.model.NewsListModel;
import com.obvitor.storeapp.model.ProductListModel;
import com.obvitor.storeapp.model.ProductSpecialListModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens for card and toolbar clicks, for slider clicks and page changes (the page callbacks do
 * nothing), and for Interfaces.NetworkListeners results. NetworkRequests delivers those results
 * for the home lists and the banner, keyed by a tag string.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, Interfaces.NetworkListeners {
    /**
     * Request code for LoginActivity. onActivityResult matches it to refresh the drawer after a
     * successful login.
     */
    public static final int LOGIN_REQUEST_CODE = 100;
    /**
     * Request code for SignUpActivity, matched in onActivityResult in the same way as
     * LOGIN_REQUEST_CODE.
     */
    public static final int SIGNUP_REQUEST_CODE = 101;
    private Toolbar toolbar;
    /**
     * JSON forms of the section lists. onSaveInstanceState writes them to the bundle and
     * onCreate's restore path reads them back. The special offer, new items and top items strings
     * are set when their downloads succeed.
     */
    String articlesJson, newItemsJson, topItemsJson, specialOfferJson;
    DrawerLayout drawerLayout;
    SliderLayout slider;
    LinearLayout specialOfferLay, newItemsLay, topItemsLay, articlesLay, newsLay;
    ImageView toolbarShoppingCart;
    TextView toolbarShoppingCartBadge;
    /**
     * Zero means the root home page. Any other value is the id of the group whose sub-page this
     * is, and it decides the request URLs and which sections are shown.
     */
    int parentId;
    /**
     * Section models behind the cards on screen. onClick indexes these lists with each card's tag,
     * so a list must not be replaced by one of a different order while its cards are shown.
     */
    List<NewsListModel> newsList;
    List<ArticleListModel> articlesList;
    List<ProductListModel> newItemsList;
    List<ProductSpecialListModel> specialOfferList;
    List<ProductListModel> topItemsList;
    List<HomeSlideModel> homeSlides;
    List<ListProductModel> homeLists;
    List<GroupModel> groupList;
    /**
     * Whole seconds left on the special offer, rewritten on each countdown tick and passed to
     * ProductActivity when a special offer card is tapped.
     */
    long specialOfferRemainingSeconds;
    /**
     * The offer countdown of this screen; cancelled in onDestroy.
     */
    CountDownTimer specialOfferTimer;
    /**
     * Adapter for the horizontal group strip. A new adapter is built whenever groupList is
     * recomputed from a fresh group download or for a subgroup page.
     */
    TopHorizontalGroupListAdapter topHorizontalGroupListAdapter;
    RecyclerView list_top_horizontal_group;
    /**
     * Address built from the stored user profile and published as AppController.selected_address
     * in both onCreate and onResume.
     */
    AddressModel defualt_address = new AddressModel();

    /**
     * Order matters here: views and the drawer toggle are set up first, then PARENT_ID is read
     * from the extras, and only then are the sections chosen. A fresh start downloads every
     * section. A recreated activity first tries the JSON kept in the bundle. getExtras() is
     * dereferenced without a null check, so the intent must carry extras.
     */
    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An alpha of 255 makes the toolbar background fully opaque. onResume sets it again on
        // every return to this screen.
        toolbar.getBackground().setAlpha(255);
        toolbarShoppingCart = (ImageView) findViewById(R.id.toolbarShoppingCart);
        toolbarShoppingCartBadge = (TextView) findViewById(R.id.toolbarShoppingCartBadge);

        list_top_horizontal_group = (RecyclerView) findViewById(R.id.list_top_horizontal_group);
        list_top_horizontal_group.setVisibility(View.VISIBLE);
        // First fill of the group strip from the group tree cached in preferences. The adapter is
        // replaced later in onCreate for subgroup pages and again when downloadGroups succeeds.
        groupList = GroupModel.getGroupListByParentId(parentId);

        topHorizontalGroupListAdapter = new TopHorizontalGroupListAdapter(groupList, this);
        list_top_horizontal_group.setAdapter(topHorizontalGroupListAdapter);
        list_top_horizontal_group.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Navigation Drawer Items
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Ties the toolbar's drawer icon to the drawer layout. app_name serves as both the open
        // and close description, and syncState puts the icon in step with the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Each preference read returns Constants.FALSE for an unset value, and every check below
        // compares against that marker.
        String Username = Snippets.getSP(Constants.USER_NAME);
        String UserEmail = Snippets.getSP(Constants.USER_EMAIL);
        String UserInfo = Snippets.getSP(Constants.USER_INFO);
        // USER_INFO holds a UserModel as JSON once the user is logged in. Otherwise it holds the
        // FALSE marker and the credit request and address setup are skipped.
        if (!UserInfo.equals(Constants.FALSE)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>() {
            }.getType();
            UserModel userModel = gson.fromJson(UserInfo, collectionType);
            // Builds the credit URL by appending the membership id as a query parameter to
            // CREDIT_LINK, which must already carry a query string for the & to join it.
            String credit_url = Constants.CREDIT_LINK + "&membershipId=" + userModel.getMembershipId();
            // A stored credit of -1 skips the credit request entirely. initNavigationView uses the
            // same sentinel to keep the wallet entry hidden.
            if (userModel.getCredit() != -1) {
                if (Constants.DEBUG) {
                    Log.e(Constants.LOG_TAG, "url: " + credit_url);
                }
                // Any throwable while building or queuing the credit request is swallowed, so a
                // bad profile or request never stops the screen from opening.
                try {
                    StringRequest strReq = new StringRequest(Request.Method.GET, credit_url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (Constants.DEBUG) {
                                Log.e(Constants.LOG_TAG, "response: " + response);
                            }
                            Gson gson = new Gson();
                            Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                            }.getType();
                            FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);
                            // Only a response with status 1 updates the drawer. The credit model's
                            // debt and credit are formatted with formatPrice, passed through
                            // persianNumbers, and set in the light font.
                            if (feedBack != null && feedBack.getStatus() == 1) {
                                CreditModel creditModel = feedBack.getValue();
                                TextView lbl_debt = (TextView) findViewById(R.id.navDebt);
                                lbl_debt.setText(Constants.persianNumbers(Constants.formatPrice(creditModel.getDebt() + "")));
                                lbl_debt.setTypeface(AppController.LightFontiran);
                                // The debt and credit labels become visible only when the returned
                                // credit is not -1. For logged-out users, initNavigationView keeps
                                // them hidden.
                                if (creditModel.getCredit() != -1) {
                                    lbl_debt.setVisibility(View.VISIBLE);
                                }
                                TextView lbl_debt_title = (TextView) findViewById(R.id.navDebtTitle);
                                lbl_debt_title.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1) {
                                    lbl_debt_title.setVisibility(View.VISIBLE);
                                }
                                TextView lbl_credit = (TextView) findViewById(R.id.navCredit);
                                // Fixed label text for the credit line. The amount itself goes
                                // into navCreditamount.
                                lbl_credit.setText("سقف خرید : ");
                                lbl_credit.setTypeface(AppController.LightFontiran);
                                TextView navCreditamount = (TextView) findViewById(R.id.navCreditamount);
                                navCreditamount.setTypeface(AppController.LightFontiran);
                                navCreditamount.setText(Constants.persianNumbers(Constants.formatPrice(creditModel.getCredit() + "")));
                                if (creditModel.getCredit() != -1) {
                                    lbl_credit.setVisibility(View.VISIBLE);
                                    navCreditamount.setVisibility(View.VISIBLE);
                                }


                                // The sign of the debt picks the colour. For example, a debt of
                                // -5000 shows in red under the existing title. A debt of 0 or 2000
                                // shows in green, and the title text is replaced.
                                if (creditModel.getDebt() < 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.red));
                                } else if (creditModel.getDebt() >= 0) {

                                    lbl_debt.setTextColor(getResources().getColor(R.color.green));
                                    lbl_debt_title.setText("بستانکاری :");
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        // Errors are ignored, so the credit labels keep whatever state they
                        // already had.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    // Volley retry policy: timeout VOLLEY_TIME_OUT, one retry, and a backoff
                    // multiplier of 1.0. The retry therefore waits the same timeout rather than a
                    // longer one.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
                    // The credit request is queued only when online. Offline, nothing is shown or
                    // retried.
                    if (Snippets.isOnline(this)) {
                        AppController.getInstance().addToRequestQueue(strReq, "request");
                    }
                } catch (Throwable e) {
                }
            }
            // Copies the profile into the default address. Appending "" turns the city and
            // province values into Strings whatever their type, and a null becomes the text
            // "null".
            defualt_address.setAddress(userModel.getAddress());
            defualt_address.setTel(userModel.getTell());
            defualt_address.setTel2(userModel.getMobile());
            defualt_address.setPostCode(userModel.getPostalCode());
            defualt_address.setCity(userModel.getCityName() + "");
            defualt_address.setProvince(userModel.getProvinceName() + "");
            defualt_address.setReciver(userModel.getFullName());
            defualt_address.setLon(userModel.getLon());
            defualt_address.setLat(userModel.getLat());
            defualt_address.setIs_selected(false);

            // Publishes this address as the app-wide selection with position -1 and an empty saved
            // list. Any earlier selection is dropped each time this runs.
            AppController.selected_address = defualt_address;
            AppController.selected_position = -1;
            AppController.saved_addresses = new ArrayList<>();

        }
        // Header name and email are set only when stored. initNavigationView later sets them
        // again, or hides them, depending on login state.
        if (!Username.equals(Constants.FALSE)) {
            TextView txt_username = (TextView) findViewById(R.id.navHeaderName);
            txt_username.setText(Username);
        }
        if (!UserEmail.equals(Constants.FALSE)) {
            TextView txt_email = (TextView) findViewById(R.id.navHeaderEmail);
            txt_email.setText(UserEmail);
        }

        // Tints the status bar and navigation bar with colorPrimary through SystemBarTintManager.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        // Context.getColor(int) exists only from API 23, so older devices fall back to the
        // deprecated Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
        }
        // Forces right-to-left layout for the whole window. setLayoutDirection needs API 17, so
        // earlier devices keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // The cart and search buttons route to onClick, which picks the activity by view id.
        toolbarShoppingCart.setOnClickListener(this);
        findViewById(R.id.toolbarSearch).setOnClickListener(this);
        specialOfferLay = (LinearLayout) findViewById(R.id.specialOfferLinear);
        newItemsLay = (LinearLayout) findViewById(R.id.newItemsLinear);
        topItemsLay = (LinearLayout) findViewById(R.id.topItemsLinear);
        articlesLay = (LinearLayout) findViewById(R.id.articleItemsLinear);
        newsLay = (LinearLayout) findViewById(R.id.newsItemsLinear);
        slider = (SliderLayout) findViewById(R.id.slider);
        findViewById(R.id.viewAllGroupsBtn).setOnClickListener(this);

        // PARENT_ID from the launching intent. The root home page is started with 0, and a group
        // card opens a new MainActivity with its group id.
        parentId = getIntent().getExtras().getInt(Constants.PARENT_ID);

        // Groups and the slider are downloaded when coming from the splash screen or when no group
        // tree is cached. Otherwise the cached tree decides whether the group link and the slider
        // appear.
        if (getIntent().getExtras().getBoolean(Constants.FROM_SPLASH, false) || Snippets.getSP(Constants.SP_GROUPS).equals(Constants.FALSE)) {
            downloadGroups();
            downloadHomeSlider();
        } else {
            groupList = GroupModel.getGroupListByParentId(parentId);
            // On a non-root page whose group has no subgroups, the "view all groups" row is
            // hidden.
            if (!GroupModel.groupHasSubgroup(parentId) && parentId != 0) {
                findViewById(R.id.viewAllGroupsLay).setVisibility(View.GONE);
            }
            // A subgroup whose cached entry says it has no slider hides the slider and sets its
            // height to 0. The root page and groups with a slider download their slides.
            if (parentId != 0 && !GroupModel.findGroupById(parentId).isHasSlider()) {
                slider.setVisibility(View.GONE);
                slider.getLayoutParams().height = 0;
            } else {
                downloadHomeSlider();
            }
        }
        // Builds the drawer from the current login state. It runs before the section downloads, so
        // menu pages start loading at the same time.
        initNavigationView();
        // Subgroup pages take their toolbar title from the TITLE extra, relabel the groups button,
        // and rebuild the group strip for this parentId.
        if (parentId != 0) {
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getIntent().getExtras().getString(Constants.TITLE));
            ((TextView) findViewById(R.id.viewAllGroupsTxt)).setText(R.string.view_subgroups);

            groupList = GroupModel.getGroupListByParentId(parentId);
            topHorizontalGroupListAdapter = new TopHorizontalGroupListAdapter(groupList, this);
            list_top_horizontal_group.setAdapter(topHorizontalGroupListAdapter);
            list_top_horizontal_group.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        // Reorders the main sections for one app_name value. Other builds keep the XML order.
        orderMainActivityItems();


        // Hides the groups row whenever the cached tree shows no subgroups under parentId, on the
        // root page as well.
        if (!GroupModel.groupHasSubgroup(parentId)) {
            findViewById(R.id.viewAllGroupsLay).setVisibility(View.GONE);
        }
        // A null bundle means a fresh start, so every section applicable to this page is
        // downloaded.
        if (savedInstanceState == null) {
            downloadNewItemsList();
            downloadTopItemsList();


            // Special offers, articles, news, home lists and the banner are fetched only on the
            // root page.
            if (parentId == 0) {

                downloadSpecialOfferList();
                downloadArticleList();
                downloadNewsList();
                downloadHomeLists();
                downloadHomeBanner();
            } else {
                // Subgroup pages hide the root-only sections and set each height to 0, so no empty
                // space is left.
                findViewById(R.id.newsLay).setVisibility(View.GONE);
                findViewById(R.id.newsLay).getLayoutParams().height = 0;
                findViewById(R.id.articleLay).setVisibility(View.GONE);
                findViewById(R.id.articleLay).getLayoutParams().height = 0;
                findViewById(R.id.specialOfferLay).setVisibility(View.GONE);
                findViewById(R.id.specialOfferLay).getLayoutParams().height = 0;
            }
        } else {
            // Restore path. Each list is rebuilt from the JSON saved in onSaveInstanceState. A
            // list that is missing, empty or fails to parse is downloaded again instead. The
            // sections that are not saved are downloaded again on the root and hidden on a
            // subgroup, as on a fresh start.
            Gson gson = new Gson();
            Type listType = null;
            newItemsJson = savedInstanceState.getString(Constants.SP_NEW_ITEMS_MAIN);
            topItemsJson = savedInstanceState.getString(Constants.SP_TOP_ITEMS_MAIN);
            specialOfferJson = savedInstanceState.getString(Constants.SP_SPECIAL_OFFER);
            articlesJson = savedInstanceState.getString(Constants.SP_ARTICLES_MAIN);

            // On a restored root page, special offers and articles come from the bundle when
            // possible. News, home lists and the banner are always downloaded again.
            if (parentId == 0) {
                try {
                    // Special offers are parsed with fastjson rather than Gson. A null or empty
                    // result, or any exception, falls back to downloadSpecialOfferList.
                    specialOfferList = JSON.parseArray(specialOfferJson, ProductSpecialListModel.class);
                    if (specialOfferList != null && specialOfferList.size() > 0) {
                        populateSpecialOfferList(specialOfferList, specialOfferLay);
                    } else {
                        downloadSpecialOfferList();
                    }
                } catch (Exception e) {
                    downloadSpecialOfferList();
                }
                listType = new TypeToken<ArticleListModel>() {
                }.getType();
                try {
                    articlesList = gson.fromJson(articlesJson, listType);
                    if (articlesList != null && articlesList.size() > 0) {
                        populateArticleList(articlesList, articlesLay);
                    } else {
                        downloadArticleList();
                    }
                } catch (JsonSyntaxException e) {
                    downloadArticleList();
                }
                downloadNewsList();
                downloadHomeLists();
                downloadHomeBanner();
            } else {
                findViewById(R.id.newsLay).setVisibility(View.GONE);
                findViewById(R.id.newsLay).getLayoutParams().height = 0;
                findViewById(R.id.articleLay).setVisibility(View.GONE);
                findViewById(R.id.articleLay).getLayoutParams().height = 0;
                findViewById(R.id.specialOfferLay).setVisibility(View.GONE);
                findViewById(R.id.specialOfferLay).getLayoutParams().height = 0;
            }
            // A restored new-items list with at least one entry is drawn straight away. Any parse
            // exception or empty result triggers a fresh download.
            try {
                newItemsList = gson.fromJson(newItemsJson, listType);

                if (newItemsList != null && newItemsList.size() > 0) {
                    populateHorizontalList(newItemsList, newItemsLay);
                } else
                    downloadNewItemsList();
            } catch (Exception e) {
                downloadNewItemsList();
            }
            // The inner catch swallows every parse error and leaves topItemsList as it was, null
            // on a new instance. The size check then decides between drawing the cached list and
            // downloading it again.
            try {
                try {
                    topItemsList = gson.fromJson(topItemsJson, listType);
                } catch (Exception e) {
                }
                if (topItemsList != null && topItemsList.size() > 0) {
                    populateHorizontalList(topItemsList, topItemsLay);
                } else
                    downloadTopItemsList();
            } catch (JsonSyntaxException e) {
                downloadTopItemsList();
            }
        }
        // Applies the app font to every view under the root. Rows added later by callbacks get
        // their font from setFontForActivity calls on their own containers.
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));
    }

    /**
     * The URL doubles as the tag, and onResponse(String, String) uses it to route the body to
     * parseHomeLists. The error and offline callbacks do nothing.
     */
    private void downloadHomeLists() {
        NetworkRequests.getRequest(Constants.HOME_LISTS_LINK, this, Constants.HOME_LISTS_LINK);
    }

    /**
     * Same tag scheme as downloadHomeLists. The response goes to populateHomeBanner, which hides
     * the banner if nothing usable arrives.
     */
    private void downloadHomeBanner() {
        NetworkRequests.getRequest(Constants.HOME_BANNER, this, Constants.HOME_BANNER);
    }

    /**
     * removeAllViews detaches every child, then the listed sections are re-added in a fixed order.
     * Each listed view must be a direct child of mainActivityBaseLinearLay, or addView would throw
     * because the view still has a parent. Children not in the list are no longer shown after
     * this.
     */
    private void orderMainActivityItems() {
        LinearLayout baseLinearLayout = (LinearLayout) findViewById(R.id.mainActivityBaseLinearLay);

        View slider = findViewById(R.id.slider);
        View sliderDivider = findViewById(R.id.sliderDivider);
        View viewAllGroupsLay = findViewById(R.id.viewAllGroupsLay);
        View specialOfferLay = findViewById(R.id.specialOfferLay);
        View newItemsLay = findViewById(R.id.newItemsLay);
        View topItemsLay = findViewById(R.id.topItemsLay);
        View newsLay = findViewById(R.id.newsLay);
        View banner = findViewById(R.id.banner);
        // Only app_name equal to Constants.ZEHNE_BARTAR triggers the reordering. The default
        // branch keeps the XML order.
        switch (getString(R.string.app_name)) {
            case Constants.ZEHNE_BARTAR:
                baseLinearLayout.removeAllViews();
                baseLinearLayout.addView(slider);
                baseLinearLayout.addView(sliderDivider);
                baseLinearLayout.addView(viewAllGroupsLay);
                baseLinearLayout.addView(specialOfferLay);
                baseLinearLayout.addView(newItemsLay);
                baseLinearLayout.addView(newsLay);
                baseLinearLayout.addView(banner);
                baseLinearLayout.addView(topItemsLay);
                break;
            default:
                break;
        }
    }


    /**
     * The root page asks for groupId -1 and a group page for its own id. The full URL is also the
     * cache key, so each group keeps its own cached slides.
     */
    private void downloadHomeSlider() {
        String url;
        if (parentId == 0) {
            url = Constants.HOME_SLIDER + "&groupId=-1";
        } else {
            url = Constants.HOME_SLIDER + "&groupId=" + parentId;
        }
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "url: " + url);
        }
        // s carries the URL into the callbacks, which use it as the preference key for the slide
        // cache.
        final String s = url;
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.e(Constants.LOG_TAG, "response for" + s + " = " + response);
                }
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<HomeSlideModel>>() {
                }.getType();
                FeedBackModel<HomeSlideModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {

                }
                // A response that fails to parse leaves feedBack null, and the slider is left
                // untouched. A status other than 1, or an empty list, hides it.
                if (feedBack != null) {
                    if (feedBack.getStatus() == 1) {
                        // The slide list is cached as JSON under the URL before drawing, so the
                        // error and offline paths can rebuild it later.
                        Snippets.setSP(s, gson.toJson(feedBack.getValueList()));
                        homeSlides = feedBack.getValueList();
                        if (homeSlides.size() > 0) {
                            populateHomeSlider(homeSlides);
                        } else slider.setVisibility(View.GONE);
                    } else {
                        slider.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the cached slides are shown if present. Without a cache the slider is
                // hidden, set to height 0, and the retry snackbar appears.
                if (!Snippets.getSP(s).equals(Constants.FALSE)) {
                    homeSlides = HomeSlideModel.getHomeSliderFromSP(s);
                    if (homeSlides != null && homeSlides.size() > 0) {
                        populateHomeSlider(homeSlides);
                    }
                } else {
                    slider.setVisibility(View.GONE);
                    slider.getLayoutParams().height = 0;
                    networkError();
                }
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        // Offline, cached slides are drawn without a size check. With no cache, the slider
        // collapses and the snackbar appears, as on error.
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                homeSlides = HomeSlideModel.getHomeSliderFromSP(url);
                populateHomeSlider(homeSlides);
            } else {
                slider.setVisibility(View.GONE);
                slider.getLayoutParams().height = 0;
                networkError();
            }
        }
    }

    /**
     * The slider height is set to half the screen width, for example 540 px on a 1080 px wide
     * display. Each slide's bundle carries its LINK and TYPE, which onSliderClick reads back.
     * Slides are appended to whatever the slider already holds.
     */
    private void populateHomeSlider(List<HomeSlideModel> homeSlides) {
        slider.setVisibility(View.VISIBLE);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        slider.getLayoutParams().height = size.x / 2;
        for (HomeSlideModel slide : homeSlides) {
            DefaultSliderView sliderView = new DefaultSliderView(this);
            Bundle bundle = new Bundle();
            // Slide images are addressed as WEB_SERVER, a slash, then the model's image path.
            String imageUrl = Constants.WEB_SERVER + "/" + slide.getImage();
            sliderView.image(imageUrl).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
            bundle.putString(Constants.LINK, slide.getLink());
            bundle.putInt(Constants.TYPE, slide.getType());
            sliderView.bundle(bundle);
            slider.addSlider(sliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 6000 ms before the slider moves on.
        slider.setDuration(6000);
        slider.addOnPageChangeListener(this);

    }

    /**
     * For the ZEHNE_BARTAR build, the article section is hidden and no request is made. Otherwise
     * the request follows the slider's pattern, with the URL carrying the API key as the cache
     * key.
     */
    @SuppressLint("WrongViewCast")
    private void downloadArticleList() {
        if (getString(R.string.app_name).equals(Constants.ZEHNE_BARTAR)) {
            if (findViewById(R.id.articleLay) != null) {
                findViewById(R.id.articleLay).setVisibility(View.GONE);
            }
        } else {
            String url = Constants.HOME_ARTICLES + "?apikey=" + Constants.API_KEY;
            if (Constants.DEBUG) {
                Log.w(Constants.LOG_TAG, "url: " + url);
            }
            StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Constants.DEBUG) {
                        Log.e(Constants.LOG_TAG, "response for" + url + " = " + response);
                    }
                    FeedBackModel<ArticleListModel> feedBack = null;
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<FeedBackModel<ArticleListModel>>() {
                    }.getType();
                    try {
                        feedBack = gson.fromJson(response, collectionType);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Status 1 caches the list under the URL and draws it. An empty list, another
                    // status or a parse failure hides the section.
                    if (feedBack != null && feedBack.getStatus() == 1) {
                        Snippets.setSP(url, gson.toJson(feedBack.getValueList()));
                        articlesList = feedBack.getValueList();
                        if (articlesList.size() > 0) {
                            populateArticleList(articlesList, articlesLay);
                        } else findViewById(R.id.articleLay).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.articleLay).setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                @SuppressLint("WrongViewCast")
                public void onErrorResponse(VolleyError error) {
                    // On error the cached articles are drawn if any exist. Without a cache the
                    // section is hidden, set to height 0, and the snackbar is shown.
                    if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                        articlesList = ArticleListModel.getArticlesFromSP(url);
                        if (articlesList != null && articlesList.size() > 0)
                            populateArticleList(articlesList, articlesLay);
                    } else {
                        findViewById(R.id.articleLay).setVisibility(View.GONE);
                        findViewById(R.id.articleLay).getLayoutParams().height = 0;
                        networkError();
                    }
                }
            });
            strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
            // Offline handling mirrors the error listener: cached articles if present, otherwise
            // the section collapses with the snackbar.
            if (Snippets.isOnline(this)) {
                AppController.getInstance().addToRequestQueue(strReq, "request");
            } else {
                if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                    articlesList = ArticleListModel.getArticlesFromSP(url);
                    if (articlesList != null && articlesList.size() > 0)
                        populateArticleList(articlesList, articlesLay);
                } else {
                    findViewById(R.id.articleLay).setVisibility(View.GONE);
                    findViewById(R.id.articleLay).getLayoutParams().height = 0;
                    networkError();
                }
            }
        }
    }

    /**
     * Rows are appended to layOut, which is articlesLay at every call shown, so each card tag
     * indexes articlesList. The ZEHNE_BARTAR build only hides the section.
     */
    private void populateArticleList(List<ArticleListModel> modelList, LinearLayout layOut) {
        if (getString(R.string.app_name).equals(Constants.ZEHNE_BARTAR)) {
            if (findViewById(R.id.articleLay) != null) {
                findViewById(R.id.articleLay).setVisibility(View.GONE);
            }
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Each card is as wide as the screen minus the value dpToPixels returns for
            // activity_vertical_margin. Each card takes about one screen, and a right margin from
            // item_list_margin separates neighbouring cards.
            width -= Snippets.dpToPixels(this, getResources().getDimension(R.dimen.activity_vertical_margin));
            for (int i = 0; i < modelList.size(); i++) {
                // Inflating with attachToRoot false returns the row itself. It is added below with
                // explicit layout params that override the XML width.
                View row = LayoutInflater.from(this).inflate(R.layout.item_article_list, layOut, false);

                ArticleListModel model = modelList.get(i);

                ImageView image = (ImageView) row.findViewById(R.id.image);
                Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into(image);
                image.setTag(i);

                TextView title = (TextView) row.findViewById(R.id.title);
                title.setText(model.getTitle());

                TextView caption = (TextView) row.findViewById(R.id.date);
                // A date of "0" hides the caption with INVISIBLE, so the card keeps its height.
                if (model.getDate().equals("0")) {
                    caption.setVisibility(View.INVISIBLE);
                } else {
                    caption.setText(Constants.persianNumbers(model.getDate()));
                }

                CardView cardView = (CardView) row.findViewById(R.id.articleCV);
                // The card's tag is its index in modelList, which onClick uses to call
                // openArticleActivity with the same model.
                cardView.setTag(i);
                cardView.setOnClickListener(this);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = Snippets.dpToPixels(this, getResources().getDimension(R.dimen.item_list_margin));
                layoutParams.setMargins(0, 0, margin, 0);
                layOut.addView(row, layoutParams);
            }
            Snippets.setFontForActivity(layOut);
            // The section is made visible only after its rows are added. A successful load can
            // therefore reverse an earlier hide.
            findViewById(R.id.articleLay).setVisibility(View.VISIBLE);
            // Posting defers the scroll until the new rows are laid out, because fullScroll needs
            // the measured content width. FOCUS_RIGHT moves the strip to its right end.
            final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.articleItemsHorizontalScrollView));
            scrollview.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void run() {
                    scrollview.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    /**
     * Follows the article pattern without the build check. The URL with its API key is the cache
     * key, and an offline or failed request without a cache hides the section and shows the
     * snackbar.
     */
    @SuppressLint("WrongViewCast")
    private void downloadNewsList() {
        String url = Constants.HOME_NEWS + "?apikey=" + Constants.API_KEY;
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "url for news: " + url);
        }
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.e(Constants.LOG_TAG, "response for" + url + " = " + response);
                }
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<NewsListModel>>() {
                }.getType();
                FeedBackModel<NewsListModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);

                } catch (Exception e) {

                }
                // A body that fails to parse leaves feedBack null and changes nothing on screen. A
                // status other than 1, or an empty list, hides the news section.
                if (feedBack != null) {
                    if (feedBack.getStatus() == 1) {
                        Snippets.setSP(url, gson.toJson(feedBack.getValueList()));
                        newsList = feedBack.getValueList();
                        if (newsList.size() > 0) {
                            populateNewsList(newsList, newsLay);
                        } else findViewById(R.id.newsLay).setVisibility(View.GONE);
                    } else
                        findViewById(R.id.newsLay).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            @SuppressLint("WrongViewCast")
            public void onErrorResponse(VolleyError error) {
                // The error listener falls back to the cached news when present. With no cache it
                // collapses the section and shows the retry snackbar.
                if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                    newsList = NewsListModel.getListFromSP(url);
                    if (newsList != null && newsList.size() > 0)
                        populateNewsList(newsList, newsLay);
                } else {
                    findViewById(R.id.newsLay).setVisibility(View.GONE);
                    findViewById(R.id.newsLay).getLayoutParams().height = 0;
                    networkError();
                }
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                newsList = NewsListModel.getListFromSP(url);
                if (newsList != null && newsList.size() > 0)
                    populateNewsList(newsList, newsLay);
            } else {
                findViewById(R.id.newsLay).setVisibility(View.GONE);
                findViewById(R.id.newsLay).getLayoutParams().height = 0;
                networkError();
            }
        }
    }

    /**
     * Same card sizing, date handling and tagging as populateArticleList, with the card tag
     * indexing newsList. The section is made visible after the scroll is posted.
     */
    private void populateNewsList(List<NewsListModel> modelList, LinearLayout layOut) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        width -= Snippets.dpToPixels(this, getResources().getDimension(R.dimen.activity_vertical_margin));

        for (int i = 0; i < modelList.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_news_list, layOut, false);

            NewsListModel model = modelList.get(i);

            ImageView image = (ImageView) row.findViewById(R.id.image);
            Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into(image);
            image.setTag(i);

            TextView title = (TextView) row.findViewById(R.id.title);
            title.setText(model.getTitle());

            TextView caption = (TextView) row.findViewById(R.id.date);
            if (model.getDate().equals("0")) {
                caption.setVisibility(View.INVISIBLE);
            } else {
                caption.setText(Constants.persianNumbers(model.getDate()));
            }

            CardView cardView = (CardView) row.findViewById(R.id.newsCV);
            cardView.setTag(i);
            cardView.setOnClickListener(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = Snippets.dpToPixels(this, getResources().getDimension(R.dimen.item_list_margin));
            layoutParams.setMargins(0, 0, margin, 0);
            layOut.addView(row, layoutParams);
        }
        Snippets.setFontForActivity(layOut);
        final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.newsItemsHorizontalScrollView));
        scrollview.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                scrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });
        findViewById(R.id.newsLay).setVisibility(View.VISIBLE);
    }

    /**
     * Logged-in users get their email added to the request. Success replaces the SP_GROUPS cache
     * and recomputes groupList for parentId, which the top strip then shows. On error or offline
     * the cached tree is used, and the snackbar appears only when no cache exists.
     */
    private void downloadGroups() {
        String url = Constants.GROUPS_LINK;
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
            // Logged-in users get their email appended as a user parameter. Uri.encode escapes
            // characters such as @ so the query string stays valid.
            url += "&user=" + Uri.encode(Snippets.getSP(Constants.USER_EMAIL));
        }
        if (Constants.DEBUG) {
            Log.d(Constants.LOG_TAG, " url = " + url);
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<GroupModel>>() {
                }.getType();
                FeedBackModel<GroupModel> feedBack;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                    // A null feedBack throws here and lands in the empty catch, so an unparsable
                    // body changes nothing.
                    if (feedBack.getStatus() == 1) {
                        // The cache is replaced before groupList is recomputed, because
                        // getGroupListByParentId reads the tree from that cache.
                        Snippets.setSP(Constants.SP_GROUPS, gson.toJson(feedBack.getValueList()));
                        groupList = GroupModel.getGroupListByParentId(parentId);
                        topHorizontalGroupListAdapter = new TopHorizontalGroupListAdapter(groupList, MainActivity.this);
                        list_top_horizontal_group.setAdapter(topHorizontalGroupListAdapter);

                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!Snippets.getSP(Constants.SP_GROUPS).equals(Constants.FALSE)) {

                    // With a cache present, groupList is recomputed from it. Only the field
                    // changes here, and the strip adapter is not replaced.
                    groupList = GroupModel.getGroupListByParentId(parentId);

                } else {
                    networkError();
                }
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            // Offline, the cached tree supplies groupList. The snackbar appears only when no tree
            // has ever been cached.
            if (!Snippets.getSP(Constants.SP_GROUPS).equals(Constants.FALSE)) {
                groupList = GroupModel.getGroupListByParentId(parentId);
            } else {
                networkError();
            }
        }
    }

    /**
     * Shows an indefinite snackbar over the root layout. Its retry action calls downloadGroups
     * alone, whichever section's failure raised it.
     */
    private void networkError() {
        Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGroups();
            }
        }).setActionTextColor(Color.YELLOW).show();
    }

    /**
     * A positive cart count shows the filled icon and the badge with that count. A non-numeric
     * value is swallowed, and zero or negative counts leave the icon unchanged. Only the FALSE
     * marker resets to the empty icon.
     */
    private void showShoppingCartIcon() {
        if (!Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE).equals(Constants.FALSE)) {
            try {
                if (Integer.parseInt(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE)) > 0) {
                    toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_w);
                    toolbarShoppingCartBadge.setText(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE));
                    toolbarShoppingCartBadge.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        } else {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_empty_white);
            toolbarShoppingCartBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every drawer item's visibility and listeners from the current login state. It runs from
     * onCreate, onResume, after logout, and after a successful login or sign-up, so each run must
     * fully overwrite the previous state. Every run also starts a menu page download.
     */
    private void initNavigationView() {
        int iColor = getResources().getColor(R.color.navbaricons);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        View navigation = findViewById(R.id.navigation);

        ImageView img_all_groups = (ImageView) findViewById(R.id.nav_item_all_groups_img);
        Snippets.setColorFilter(iColor, img_all_groups);

        // The "all groups" entry opens GroupListActivity for the current parentId, the same as the
        // viewAllGroupsBtn case in onClick.
        findViewById(R.id.nav_item_all_groups_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GroupListActivity.class);
                intent.putExtra(Constants.PARENT_ID, parentId);
                startActivity(intent);
            }
        });

        // Logged in: item 1 becomes log out, the sign-up item is hidden, and the profile and
        // tracking entries with their divider lines appear.
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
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
            // USER_INFO is parsed again here. A credit other than -1 reveals the wallet entry and
            // its line.
            UserModel userModel = gson.fromJson(Snippets.getSP(Constants.USER_INFO), collectionType);
            if (userModel.getCredit() != -1) {
                findViewById(R.id.nav_item_increase_credit_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.wallet_line).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.nav_item_pro_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent prointent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(prointent);
                }
            });
            findViewById(R.id.nav_item_change_pass_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent change_pass_intent = new Intent(MainActivity.this, FiltersActivity.class);
                    startActivity(change_pass_intent);
                }
            });
            findViewById(R.id.nav_item_increase_credit_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, WalletActivity.class);
                    startActivity(intent);
                }
            });
            findViewById(R.id.nav_tracking_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, OrderListActivity.class);
                    startActivity(i);
                }
            });
            // Header email and name show when stored and are hidden when the value is the FALSE
            // marker.
            if (!Snippets.getSP(Constants.USER_EMAIL).equals(Constants.FALSE))
                textView1.setText(Snippets.getSP(Constants.USER_EMAIL));
            else
                textView1.setVisibility(View.GONE);
            textView1 = (TextView) navigation.findViewById(R.id.navHeaderName);
            if (!Snippets.getSP(Constants.USER_NAME).equals(Constants.FALSE))
                textView1.setText(Snippets.getSP(Constants.USER_NAME));
            else
                textView1.setVisibility(View.GONE);
            ((ImageView) navigation.findViewById(R.id.nav_item_1_img)).setImageResource(R.drawable.nav_logout);
            navigation.findViewById(R.id.nav_item_2_lay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.userNameBack).setVisibility(View.GONE);
            findViewById(R.id.navHeaderName).setVisibility(View.GONE);
            findViewById(R.id.navHeaderEmail).setVisibility(View.GONE);
            findViewById(R.id.nav_item_pro_lay).setVisibility(View.GONE);
            findViewById(R.id.profile_line).setVisibility(View.GONE);
            findViewById(R.id.nav_item_change_pass_lay).setVisibility(View.GONE);
            findViewById(R.id.change_password_line).setVisibility(View.GONE);
            findViewById(R.id.nav_item_increase_credit_lay).setVisibility(View.GONE);
            findViewById(R.id.wallet_line).setVisibility(View.GONE);
            findViewById(R.id.navDebt).setVisibility(View.GONE);
            findViewById(R.id.navCredit).setVisibility(View.GONE);
            findViewById(R.id.navDebtTitle).setVisibility(View.GONE);
            findViewById(R.id.navCreditamount).setVisibility(View.GONE);
            findViewById(R.id.nav_tracking_lay).setVisibility(View.GONE);
            findViewById(R.id.tracking_line).setVisibility(View.GONE);
            TextView textView = (TextView) navigation.findViewById(R.id.nav_item_1_txt);
            textView.setText(getString(R.string.action_sign_in));
            ((ImageView) navigation.findViewById(R.id.nav_item_1_img)).setImageResource(R.drawable.ic_arrow_left);
            // When login is forced, the sign-up entry stays as it was rather than being shown
            // here.
            if (!Constants.ForceLogin) {
                findViewById(R.id.nav_item_2_lay).setVisibility(View.VISIBLE);
            }
            // Header text is cleared but kept visible, undoing the GONE the logged-in branch may
            // set when a value is missing.
            TextView textView1 = (TextView) navigation.findViewById(R.id.navHeaderEmail);
            textView1.setText("");
            textView1.setVisibility(View.VISIBLE);
            TextView textView2 = (TextView) navigation.findViewById(R.id.navHeaderName);
            textView2.setText("");
            textView2.setVisibility(View.VISIBLE);
        }
        // Drawer icons are tinted with navbaricons after the logged-in branch or the logged-out
        // branch has chosen their images.
        ImageView item1Icon = (ImageView) navigation.findViewById(R.id.nav_item_1_img);
        Snippets.setColorFilter(iColor, item1Icon);
        ImageView item2Icon = (ImageView) navigation.findViewById(R.id.nav_item_2_img);
        Snippets.setColorFilter(iColor, item2Icon);
        ImageView item0Icon = (ImageView) navigation.findViewById(R.id.nav_item_0_img);
        Snippets.setColorFilter(iColor, item0Icon);

        // Items 1 and 2 both route through navigationItemClick, which checks the login state again
        // when tapped.
        View item = navigation.findViewById(R.id.nav_item_1_lay);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationItemClick(1);
            }
        });

        item = navigation.findViewById(R.id.nav_item_2_lay);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationItemClick(2);
            }
        });

        // Item 0 is always hidden, so its case in navigationItemClick is not reached from the
        // drawer.
        navigation.findViewById(R.id.nav_item_0_lay).setVisibility(View.GONE);

        // With no cached menu, the download shows the progress bar. With a cache, the cached pages
        // are drawn at once and refreshed in the background without the spinner.
        if (Snippets.getSP(Constants.MAIN_MENU_PAGES).equals(Constants.FALSE)) {
            downloadMainMenu(false);
        } else {
            downloadMainMenu(true);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<MainMenuPageModel>>() {
            }.getType();
            List<MainMenuPageModel> modelList = gson.fromJson(Snippets.getSP(Constants.MAIN_MENU_PAGES), listType);
            populateMainMenu(modelList);
        }
        Snippets.setFontForActivity(navigation);
    }

    /**
     * Clears navBodyLinLay before adding rows, so repeated calls replace the menu rather than
     * appending to it.
     */
    private void populateMainMenu(List<MainMenuPageModel> modelList) {
        int iColor = getResources().getColor(R.color.navbaricons);
        LinearLayout baseLinear = (LinearLayout) findViewById(R.id.navBodyLinLay);
        baseLinear.removeAllViews();
        for (final MainMenuPageModel model : modelList) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_navdra_page, baseLinear, false);

            TextView textView = (TextView) row.findViewById(R.id.navItemTxt);
            textView.setText(model.getTitle());

            ImageView imageView = (ImageView) row.findViewById(R.id.navItemImg);

            // An image path longer than 5 characters is loaded from WEB_SERVER. Anything shorter,
            // or null, gets the default about icon.
            if (model.getImage() != null && model.getImage().length() > 5) {
                Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into(imageView);
            } else imageView.setImageResource(R.drawable.nav_about);

            Snippets.setColorFilter(iColor, imageView);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MenuPageActivity.class);
                    // The page URL is WEB_SERVER plus the model's link with the API key added
                    // after an &. The link must already carry a query string.
                    intent.putExtra(Constants.LINK, Constants.WEB_SERVER + model.getLink() + "&apikey=" + Constants.API_KEY);
                    intent.putExtra(Constants.TITLE, model.getTitle());
                    startActivity(intent);
                }
            });
            baseLinear.addView(row);
        }
        Snippets.setFontForActivity(baseLinear);
        // Hiding the progress bar here ends the spinner shown by downloadMainMenu on a first load.
        findViewById(R.id.navBodyProgress).setVisibility(View.GONE);
    }

    /**
     * wasDownloadedBefore only controls the spinner. Offline, the request is not queued and
     * nothing changes.
     */
    private void downloadMainMenu(final boolean wasDownloadedBefore) {
        String url = Constants.MAIN_MENU_PAGES;
        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "url: " + url);
        }
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.w(Constants.LOG_TAG, "response for" + url + " = " + response);
                }
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<MainMenuPageModel>>() {
                }.getType();
                FeedBackModel<MainMenuPageModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {
                }
                // Every non-success outcome hides the progress bar, and a cached menu drawn
                // earlier stays in place. Success caches the pages and redraws them.
                if (feedBack == null) {
                    findViewById(R.id.navBodyProgress).setVisibility(View.GONE);
                } else {
                    if (feedBack.getStatus() == 1) {
                        Snippets.setSP(Constants.MAIN_MENU_PAGES, gson.toJson(feedBack.getValueList()));
                        populateMainMenu(feedBack.getValueList());
                    } else {
                        findViewById(R.id.navBodyProgress).setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.navBodyProgress).setVisibility(View.GONE);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
            if (!wasDownloadedBefore) {
                findViewById(R.id.navBodyProgress).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Item 1 logs out when logged in and otherwise opens LoginActivity for a result. Item 2 opens
     * sign-up only when logged out. Item 0 restarts the root page as if coming from the splash
     * screen.
     */
    private void navigationItemClick(int item) {
        switch (item) {
            case 0:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(Constants.PARENT_ID, 0);
                intent.putExtra(Constants.FROM_SPLASH, true);
                startActivity(intent);
                break;
            case 1:
                if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
                    // Logout resets the login flag, the user info, the cart and the cart size to
                    // the FALSE marker. onResume and initNavigationView then treat the user as
                    // logged out.
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                    Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                    // The drawer sits on the right edge, so it is opened and closed with
                    // Gravity.RIGHT throughout.
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    // The drawer is rebuilt 200 ms after the close starts. With ForceLogin,
                    // LoginActivity is then opened and this screen finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initNavigationView();
                            if (Constants.ForceLogin) {
                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    }, 200);
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent1, LOGIN_REQUEST_CODE);
                }
                break;
            case 2:
                if (!Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE)) {
                    Intent intent1 = new Intent(this, SignUpActivity.class);
                    startActivityForResult(intent1, SIGNUP_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * The JSON strings may be null if their downloads had not finished. The restore path in
     * onCreate then downloads those sections again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(Constants.SP_NEW_ITEMS_MAIN, newItemsJson);
        outState.putString(Constants.SP_TOP_ITEMS_MAIN, topItemsJson);
        outState.putString(Constants.SP_SPECIAL_OFFER, specialOfferJson);
        outState.putString(Constants.SP_ARTICLES_MAIN, articlesJson);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    /**
     * A resultCode of 1 (the value of Activity.RESULT_FIRST_USER) counts as success. The drawer is
     * rebuilt, opened, and closed again after 1600 ms so the new header shows briefly. Any other
     * result does nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == 1) {
                    initNavigationView();
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                    }, 1600);
                }
                break;
            case SIGNUP_REQUEST_CODE:
                if (resultCode == 1) {
                    initNavigationView();
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                    }, 1600);
                }
                break;
        }
    }

    /**
     * Runs after onCreate on first start and on every return. It clears the saved filters,
     * refreshes the cart icon, repeats the credit request and address setup, and rebuilds the
     * drawer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // AppController.saved_filters is reset to an empty list each time this screen comes back
        // to the front.
        AppController.saved_filters = new ArrayList<>();
        toolbar.getBackground().setAlpha(255);

        if (!Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE).equals(Constants.FALSE)) {
            try {
                // A positive count shows the badge and a count of 0 shows the empty icon. A
                // non-numeric value is swallowed, and negative counts leave the icon as it was.
                if (Integer.parseInt(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE)) > 0) {
                    toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_w);
                    toolbarShoppingCartBadge.setText(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE));
                    toolbarShoppingCartBadge.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(Snippets.getSP(Constants.SP_SHOPPING_CART_SIZE)) == 0) {
                    toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_empty_white);
                    toolbarShoppingCartBadge.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            toolbarShoppingCart.setImageResource(R.drawable.toolbar_shopping_cart_empty_white);
            toolbarShoppingCartBadge.setVisibility(View.GONE);
        }
        // The same credit and address steps as in onCreate. On first launch both run, so the
        // credit request goes out twice and the address fields are written twice.
        String UserInfo = Snippets.getSP(Constants.USER_INFO);
        if (!UserInfo.equals(Constants.FALSE)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>() {
            }.getType();
            UserModel userModel = gson.fromJson(UserInfo, collectionType);
            String credit_url = Constants.CREDIT_LINK + "&membershipId=" + userModel.getMembershipId();
            if (userModel.getCredit() != -1) {
                if (Constants.DEBUG) {
                    Log.e(Constants.LOG_TAG, "url: " + credit_url);
                }
                try {
                    StringRequest strReq = new StringRequest(Request.Method.GET, credit_url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (Constants.DEBUG) {
                                Log.e(Constants.LOG_TAG, "response: " + response);
                            }
                            Gson gson = new Gson();
                            Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                            }.getType();
                            FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);
                            if (feedBack != null && feedBack.getStatus() == 1) {
                                CreditModel creditModel = feedBack.getValue();
                                TextView lbl_debt = (TextView) findViewById(R.id.navDebt);
                                lbl_debt.setText(Constants.persianNumbers(Constants.formatPrice(creditModel.getDebt() + "")));
                                lbl_debt.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1) {
                                    lbl_debt.setVisibility(View.VISIBLE);
                                }
                                TextView lbl_debt_title = (TextView) findViewById(R.id.navDebtTitle);
                                lbl_debt_title.setTypeface(AppController.LightFontiran);
                                if (creditModel.getCredit() != -1) {
                                    lbl_debt_title.setVisibility(View.VISIBLE);
                                }
                                TextView lbl_credit = (TextView) findViewById(R.id.navCredit);
                                lbl_credit.setText("سقف خرید : ");
                                lbl_credit.setTypeface(AppController.LightFontiran);
                                TextView navCreditamount = (TextView) findViewById(R.id.navCreditamount);
                                navCreditamount.setTypeface(AppController.LightFontiran);
                                navCreditamount.setText(Constants.persianNumbers(Constants.formatPrice(creditModel.getCredit() + "")));
                                if (creditModel.getCredit() != -1) {
                                    lbl_credit.setVisibility(View.VISIBLE);
                                    navCreditamount.setVisibility(View.VISIBLE);
                                }


                                if (creditModel.getDebt() < 0) {
                                    lbl_debt.setTextColor(getResources().getColor(R.color.red));
                                } else if (creditModel.getDebt() >= 0) {

                                    lbl_debt.setTextColor(getResources().getColor(R.color.green));
                                    lbl_debt_title.setText("بستانکاری :");
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
                    if (Snippets.isOnline(this)) {
                        AppController.getInstance().addToRequestQueue(strReq, "request");
                    }
                } catch (Throwable e) {
                }
            }
            defualt_address.setAddress(userModel.getAddress());
            defualt_address.setTel(userModel.getTell());
            defualt_address.setTel2(userModel.getMobile());
            defualt_address.setPostCode(userModel.getPostalCode());
            defualt_address.setCity(userModel.getCityName() + "");
            defualt_address.setProvince(userModel.getProvinceName() + "");
            defualt_address.setReciver(userModel.getFullName());
            defualt_address.setLat(userModel.getLat());
            defualt_address.setLon(userModel.getLon());
            defualt_address.setIs_selected(false);

            AppController.selected_address = defualt_address;
            AppController.selected_position = -1;
            AppController.saved_addresses = new ArrayList<>();
        }
        initNavigationView();
    }

    /**
     * specialOfferTimer holds only the timer created by the latest setTimerValues call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The offer countdown would otherwise keep ticking on this screen's views.
        if (specialOfferTimer != null) {
            specialOfferTimer.cancel();
        }
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    /**
     * Success keeps the JSON in specialOfferJson for the instance state and caches it under the
     * URL. An error hides the section without trying the cache. Offline, the cache is parsed with
     * fastjson.
     */
    public void downloadSpecialOfferList() {
        String url = Constants.HOME_SPECIAL_OFFER;

        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "special offer url= " + url);
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.w(Constants.LOG_TAG, "response for" + url + " = " + response);
                }
                Gson gson = new Gson();
                FeedBackModel<ProductSpecialListModel> feedBack = null;
                Type collectionType = new TypeToken<FeedBackModel<ProductSpecialListModel>>() {
                }.getType();
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (JsonSyntaxException | IllegalStateException e1) {
                    e1.printStackTrace();
                }
                if (feedBack != null && feedBack.getStatus() == 1) {
                    specialOfferList = feedBack.getValueList();
                    specialOfferJson = gson.toJson(specialOfferList);
                    Snippets.setSP(url, specialOfferJson);
                    if (specialOfferList.size() > 0) {
                        populateSpecialOfferList(specialOfferList, specialOfferLay);
                        // The section's progress bar is hidden only when at least one offer was
                        // drawn.
                        findViewById(R.id.specialOfferPb).setVisibility(View.GONE);
                    } else findViewById(R.id.specialOfferLay).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.specialOfferLay).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.specialOfferLay).setVisibility(View.GONE);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            // A parse exception is logged and leaves specialOfferList as before. The size check
            // then decides whether anything is drawn.
            if (!Snippets.getSP(url).equals(Constants.FALSE)) {
                try {
                    specialOfferList = JSON.parseArray(Snippets.getSP(url), ProductSpecialListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (specialOfferList != null && specialOfferList.size() > 0)
                    populateSpecialOfferList(specialOfferList, specialOfferLay);
            } else {
                networkError();
            }
        }
    }

    /**
     * Title and countdown come from the first model, so modelList must not be empty, and every
     * caller checks that first. Each call starts a new countdown.
     */
    private void populateSpecialOfferList(List<ProductSpecialListModel> modelList, LinearLayout layout) {

        TextView title = (TextView) findViewById(R.id.specialOfferTitle);
        title.setText(modelList.get(0).getOfferTitle());

        TextView day = (TextView) findViewById(R.id.specialOfferDay);
        TextView hour = (TextView) findViewById(R.id.specialOfferHour);
        TextView minute = (TextView) findViewById(R.id.specialOfferMinute);
        TextView second = (TextView) findViewById(R.id.specialOfferSecond);
        // The end value is parsed as a double and truncated to whole seconds. For example,
        // "3600.7" becomes 3600, and the timer then runs for 3,600,000 ms.
        specialOfferRemainingSeconds = (long) Double.parseDouble(modelList.get(0).getEndDateMS());
        setTimerValues(specialOfferRemainingSeconds, day, hour, minute, second, findViewById(R.id.specialOfferLay));

        if (modelList != null) {
            for (int i = 0; i < modelList.size(); i++) {

                View row = LayoutInflater.from(this).inflate(R.layout.item_product_vertical_special_offer, layout, false);

                // ProductSpecialListModel models are read as ProductListModel, which compiles only
                // because the first type is a subtype of the second.
                ProductListModel model = modelList.get(i);


                ImageView image = (ImageView) row.findViewById(R.id.image);
                Picasso.with(this).load(Constants.WEB_SERVER + model.getThumbnail()).into(image);
                image.setTag(i);

                TextView title1 = (TextView) row.findViewById(R.id.title);
                title1.setText(model.getTitle());

                TextView prevPrice = (TextView) row.findViewById(R.id.prevPrice);
                // A previous price of "0" hides the old price. Any other value is formatted with
                // the rial suffix and struck through.
                if (model.getPrevPrice().equals("0")) {
                    prevPrice.setVisibility(View.INVISIBLE);
                } else {
                    prevPrice.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrevPrice())) + getString(R.string.rial));
                    prevPrice.setPaintFlags(prevPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                TextView price = (TextView) row.findViewById(R.id.price);
                // A price of "0" hides the price line with INVISIBLE, keeping the card's layout
                // stable.
                if (model.getPrice().equals("0")) {
                    price.setVisibility(View.INVISIBLE);
                } else {
                    price.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + getString(R.string.rial));
                }

                CardView cardView = (CardView) row.findViewById(R.id.productSpecialCV);
                // The card tag indexes specialOfferList, and onClick opens that product with the
                // special offer flag set.
                cardView.setTag(i);
                cardView.setOnClickListener(this);
                layout.addView(row);
            }
        }

        Snippets.setFontForActivity(layout);

        findViewById(R.id.specialOfferLay).setVisibility(View.VISIBLE);

        final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.specialOfferHorizontalScrollView));
        scrollview.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                scrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * The timer runs 1000 × remainingSeconds ms and ticks once a second.
     * E.g. 90061 gives 90,061,000 ms, shown as 01 day, 01:01:01.
     */
    private void setTimerValues(long remainingSeconds, final TextView day, final TextView hour, final TextView minute, final TextView second, final View timerLay) {
        // remainingSeconds is a long, so 1000 × remainingSeconds is computed in long arithmetic
        // and cannot overflow an int. Ticks come every 1000 ms.
        specialOfferTimer = new CountDownTimer(1000 * remainingSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the whole seconds left, which openProductActivity passes on as
                // a snapshot when an offer is tapped.
                specialOfferRemainingSeconds = millisUntilFinished / 1000;
                String tempString;
                // Below 1500 ms left, the whole timer row is hidden. With ticks a second apart,
                // this happens on the last tick before the countdown ends.
                if (millisUntilFinished < 1500) {
                    timerLay.setVisibility(View.GONE);
                } else {
                    long temp = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                    // Days are padded to two digits and capped at 99. For example, 5 days shows
                    // "05" and 150 days shows "99".
                    if (temp < 10) {
                        tempString = "0" + String.valueOf(temp);
                    } else if (temp > 99) {
                        tempString = "99";
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    day.setText(tempString);

                    // Hours within the current day: total hours minus the full days in hours. For
                    // 3,725,000 ms, that is 1 − 0 = 1, shown as "01".
                    temp = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + String.valueOf(temp);
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    hour.setText(tempString);

                    // Minutes within the hour: for 3,725,000 ms, that is 62 − 60 = 2, shown as
                    // "02".
                    temp = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + String.valueOf(temp);
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    minute.setText(tempString);

                    // Seconds within the minute: for 3,725,000 ms, that is 3725 − 3720 = 5, shown
                    // as "05".
                    temp = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    if (temp < 10) {
                        tempString = "0" + String.valueOf(temp);
                    } else {
                        tempString = String.valueOf(temp);
                    }
                    second.setText(tempString);
                }
            }

            // Nothing runs at the end, because the last tick under 1500 ms has already hidden the
            // timer row.
            @Override
            public void onFinish() {

            }
        }.start();
    }


    /**
     * The URL adds the count and parentId as groupId. The cache key is the fixed SP_NEW_ITEMS_MAIN
     * rather than the URL, so every group shares one cached list. An error hides the section
     * without reading that cache.
     */
    public void downloadNewItemsList() {
        String url = Constants.HOME_NEW_ITEMS + Constants.NEW_ITEMS_PARAMETER + "&count=" + Constants.COUNT + "&groupId=" + parentId;

        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "new items url= " + url);
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.w(Constants.LOG_TAG, "response for" + url + " = " + response);
                }
                Gson gson = new Gson();
                FeedBackModel<ProductListModel> feedBack = null;
                Type collectionType = new TypeToken<FeedBackModel<ProductListModel>>() {
                }.getType();
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (JsonSyntaxException | IllegalStateException e1) {
                    e1.printStackTrace();
                }
                if (feedBack != null && feedBack.getStatus() == 1) {
                    newItemsList = feedBack.getValueList();
                    newItemsJson = gson.toJson(newItemsList);
                    // The JSON is kept in newItemsJson for onSaveInstanceState and written to
                    // preferences for offline use.
                    Snippets.setSP(Constants.SP_NEW_ITEMS_MAIN, newItemsJson);
                    if (newItemsList.size() > 0) {
                        populateHorizontalList(newItemsList, newItemsLay);
                        findViewById(R.id.newItemsPb).setVisibility(View.GONE);
                    } else findViewById(R.id.newItemsLay).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.newItemsLay).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.newItemsLay).setVisibility(View.GONE);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            if (!Snippets.getSP(Constants.SP_NEW_ITEMS_MAIN).equals(Constants.FALSE)) {
                try {
                    newItemsList = JSON.parseArray(Snippets.getSP(Constants.SP_NEW_ITEMS_MAIN), ProductListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newItemsList != null && newItemsList.size() > 0)
                    populateHorizontalList(newItemsList, newItemsLay);
            } else {
                networkError();
            }
        }
    }


    /**
     * Same flow as downloadNewItemsList, using HOME_TOP_ITEMS, TOP_ITEMS_PARAMETER and the fixed
     * SP_TOP_ITEMS_MAIN cache key.
     */
    public void downloadTopItemsList() {
        String url = Constants.HOME_TOP_ITEMS + Constants.TOP_ITEMS_PARAMETER + "&count=" + Constants.COUNT + "&groupId=" + parentId;

        if (Constants.DEBUG) {
            Log.w(Constants.LOG_TAG, "top items url= " + url);
        }

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) {
                    Log.w(Constants.LOG_TAG, "response for" + url + " = " + response);
                }
                Gson gson = new Gson();
                FeedBackModel<ProductListModel> feedBack = null;
                Type collectionType = new TypeToken<FeedBackModel<ProductListModel>>() {
                }.getType();
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (JsonSyntaxException | IllegalStateException e1) {
                    e1.printStackTrace();
                }
                if (feedBack != null && feedBack.getStatus() == 1) {
                    topItemsList = feedBack.getValueList();
                    topItemsJson = gson.toJson(topItemsList);
                    Snippets.setSP(Constants.SP_TOP_ITEMS_MAIN, topItemsJson);
                    if (topItemsList.size() > 0) {
                        populateHorizontalList(topItemsList, topItemsLay);
                        findViewById(R.id.topItemsPb).setVisibility(View.GONE);
                    } else
                        findViewById(R.id.topItemsLay).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.topItemsLay).setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.topItemsLay).setVisibility(View.GONE);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1, 1.0f));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            if (!Snippets.getSP(Constants.SP_TOP_ITEMS_MAIN).equals(Constants.FALSE)) {
                try {
                    topItemsList = JSON.parseArray(Snippets.getSP(Constants.SP_TOP_ITEMS_MAIN), ProductListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (topItemsList != null && topItemsList.size() > 0)
                    populateHorizontalList(topItemsList, topItemsLay);
            } else {
                networkError();
            }
        }
    }

    /**
     * Builds product cards for either the new items row or the top items row. The layout's id
     * decides which list onClick consults and which scroll view is moved.
     */
    private void populateHorizontalList(List<ProductListModel> modelList, LinearLayout layOut) {
        for (int i = 0; i < modelList.size(); i++) {
            View row;
            // ShowPrvPriceMainPage picks a layout with or without the previous price field. The
            // preprice lookup below runs only when that field exists.
            if (Constants.ShowPrvPriceMainPage)
                row = LayoutInflater.from(this).inflate(R.layout.item_product_vertical, layOut, false);
            else
                row = LayoutInflater.from(this).inflate(R.layout.item_product_vertical_without_prvprice, layOut, false);

            ProductListModel model = modelList.get(i);


            ImageView image = (ImageView) row.findViewById(R.id.image);
            Picasso.with(this).load(Constants.WEB_SERVER + model.getThumbnail()).into(image);
            image.setTag(i);

            TextView title = (TextView) row.findViewById(R.id.title);
            title.setText(model.getTitle());

            TextView price = (TextView) row.findViewById(R.id.price);
            // A price of "0" hides the price line. Other prices are formatted, passed through
            // persianNumbers, and given the rial suffix.
            if (model.getPrice().equals("0")) {
                price.setVisibility(View.INVISIBLE);
            } else {
                price.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice())) + getString(R.string.rial));
            }

            if (Constants.ShowPrvPriceMainPage) {
                TextView preprice = (TextView) row.findViewById(R.id.preprice);
                if (model.getPrevPrice().equals("0")) {
                    preprice.setVisibility(View.INVISIBLE);
                } else {
                    preprice.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrevPrice())) + getString(R.string.rial));
                    preprice.setPaintFlags(preprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    preprice.setVisibility(View.VISIBLE);
                }
            }


            CardView cardView = (CardView) row.findViewById(R.id.productCV);
            // The plain tag is the index in the list. The keyed tag under R.id.productCV is 0 for
            // new items and 1 otherwise, and onClick uses it to choose between newItemsList and
            // topItemsList.
            cardView.setTag(i);
            if (layOut.getId() == R.id.newItemsLinear) {
                cardView.setTag(R.id.productCV, 0);
            } else
                cardView.setTag(R.id.productCV, 1);
            cardView.setOnClickListener(this);

            layOut.addView(row);
        }
        Snippets.setFontForActivity(layOut);

        // Both progress bars are hidden whichever list was just drawn.
        findViewById(R.id.topItemsPb).setVisibility(View.GONE);
        findViewById(R.id.newItemsPb).setVisibility(View.GONE);

        // Scrolls the strip that was just filled to its right end once it is laid out, the same
        // way as the article and news strips.
        if (layOut.getId() == R.id.newItemsLinear) {
            final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.newItemsHorizontalScrollView));
            scrollview.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void run() {
                    scrollview.fullScroll(View.FOCUS_RIGHT);
                }
            });
        } else {
            final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.topItemsHorizontalScrollView));
            scrollview.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void run() {
                    scrollview.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }


    /**
     * Routes clicks by view id. Card cases read the integer tag set when the card was built and
     * index the matching list field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewAllGroupsBtn:
                Intent intent = new Intent(this, GroupListActivity.class);
                intent.putExtra(Constants.PARENT_ID, parentId);
                startActivity(intent);
                break;
            case R.id.newItemsFullList:
                // The new and top product lists open ProductListActivity with PRODUCTS_LINK
                // filtered by the current parentId, with a list type constant for each.
                String url = Constants.PRODUCTS_LINK + "?groupid=" + parentId;
                openProductListActivity(Constants.TYPE_NEW_ITEMS, getString(R.string.new_products), 0, url);
                break;
            case R.id.articleItemsFullList:
                // Article and news full lists filter by group only on a subgroup page. The root
                // page passes the bare link.
                if (parentId != 0) {
                    url = Constants.HOME_ARTICLES + "?groupid=" + parentId;
                } else {
                    url = Constants.HOME_ARTICLES;
                }
                openArticleListActivity(0, getString(R.string.latest_articles), 0, url);
                break;
            case R.id.topItemsFullList:
                url = Constants.PRODUCTS_LINK + "?groupid=" + parentId;
                openProductListActivity(Constants.TYPE_TOP_ITEMS, getString(R.string.top_selling_products), 0, url);
                break;
            case R.id.newsItemsFullList:
                if (parentId != 0) {
                    url = Constants.HOME_NEWS + "?groupid=" + parentId;
                } else {
                    url = Constants.HOME_NEWS;
                }
                openNewsListActivity(0, getString(R.string.latest_news), 0, url);
                break;
            // These cases serve cv1/cv2 views that use this activity as their click listener, and
            // the tag indexes groupList. A group with subgroups opens a new MainActivity for it;
            // any other group opens its product list with its item count.
            case R.id.cv1:
            case R.id.cv2:
                if (GroupModel.groupHasSubgroup(groupList.get((int) v.getTag()).getId())) {
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra(Constants.PARENT_ID, groupList.get((int) v.getTag()).getId());
                    intent.putExtra(Constants.TITLE, groupList.get((int) v.getTag()).getTitle());
                    startActivity(intent);
                } else {
                    openProductListActivity(0, groupList.get((int) v.getTag()).getTitle(), groupList.get((int) v.getTag()).getKalaCount(), groupList.get((int) v.getTag()).getLink());
                }
                break;
            case R.id.articleCV:
                openArticleActivity(articlesList.get((int) v.getTag()));
                break;
            case R.id.productCV:
                // The keyed tag set in populateHorizontalList picks the list: 0 for new items,
                // otherwise top items.
                if ((int) v.getTag(R.id.productCV) == 0)
                    openProductActivity(newItemsList.get((int) v.getTag()).getId(), newItemsList.get((int) v.getTag()).getTitle(), newItemsList.get((int) v.getTag()).getThumbnail(), newItemsList.get((int) v.getTag()).getLink(), false);
                else
                    openProductActivity(topItemsList.get((int) v.getTag()).getId(), topItemsList.get((int) v.getTag()).getTitle(), topItemsList.get((int) v.getTag()).getThumbnail(), topItemsList.get((int) v.getTag()).getLink(), false);
                break;
            case R.id.newsCV:
                openNewsActivity(newsList.get((int) v.getTag()));
                break;
            case R.id.productSpecialCV:
                // Special offer cards pass true, so the current remaining seconds travel with the
                // intent.
                openProductActivity(specialOfferList.get((int) v.getTag()).getId(), specialOfferList.get((int) v.getTag()).getTitle(), specialOfferList.get((int) v.getTag()).getThumbnail(), specialOfferList.get((int) v.getTag()).getLink(), true);
                break;
            case R.id.toolbarShoppingCart:
                intent = new Intent(this, ProductShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.toolbarSearch:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The article's document id travels under the PRODUCT_ID key, together with title, header
     * image and link.
     */
    private void openArticleActivity(ArticleListModel model) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, model.getDocumentId());
        intent.putExtra(Constants.TITLE, model.getTitle());
        intent.putExtra(Constants.HEADER_IMAGE, model.getImage());
        intent.putExtra(Constants.LINK, model.getLink());

        startActivity(intent);
    }

    /**
     * News uses the same extras as articles, with the news id under PRODUCT_ID.
     */
    private void openNewsActivity(NewsListModel model) {
        Intent intent = new Intent(this, NewsActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, model.getNewsId());
        intent.putExtra(Constants.TITLE, model.getTitle());
        intent.putExtra(Constants.HEADER_IMAGE, model.getImage());
        intent.putExtra(Constants.LINK, model.getLink());

        startActivity(intent);
    }

    /**
     * The list type, title, item count (as MAX_NUMBER) and source URL are passed as extras. Slider
     * and banner callers send 0 and an empty title.
     */
    private void openProductListActivity(int listType, String title, int kalaCount, String url) {
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, listType);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.MAX_NUMBER, kalaCount);
        intent.putExtra(Constants.LINK, url);

        startActivity(intent);
    }

    private void openArticleListActivity(int listType, String title, int kalaCount, String url) {
        Intent intent = new Intent(this, ArticleListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, listType);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.MAX_NUMBER, kalaCount);
        intent.putExtra(Constants.LINK, url);

        startActivity(intent);
    }

    private void openNewsListActivity(int listType, String title, int kalaCount, String url) {
        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra(Constants.LIST_TYPE, listType);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.MAX_NUMBER, kalaCount);
        intent.putExtra(Constants.LINK, url);

        startActivity(intent);
    }

    /**
     * remainingSeconds is added only for special offers and reflects the most recent countdown
     * tick.
     */
    private void openProductActivity(int id, String title, String thumbnail, String url, boolean isSpecialOffer) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, id);
        intent.putExtra(Constants.TITLE, title);
        intent.putExtra(Constants.HEADER_IMAGE, thumbnail);
        intent.putExtra(Constants.IS_SPECIAL_OFFER, isSpecialOffer);
        if (isSpecialOffer) {
            intent.putExtra(Constants.IS_SPECIAL_OFFER_REMAINING, specialOfferRemainingSeconds);
        }
        intent.putExtra(Constants.LINK, url);

        startActivity(intent);
    }

    /**
     * The slider's page callbacks need no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A missing LINK defaults to Constants.FALSE, and any link shorter than 8 characters is
     * ignored. Types 1, 3 and 4 all open a product list, type 0 opens a product by link with id 0,
     * and type 2 opens the link outside the app.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = slider.getBundle();
        if (bundle.getString(Constants.LINK, Constants.FALSE).length() >= 8) {
            switch (bundle.getInt(Constants.TYPE)) {
                case 0:
                    openProductActivity(0, "", "", bundle.getString(Constants.LINK), false);
                    break;
                case 1:
                    openProductListActivity(0, "", 0, bundle.getString(Constants.LINK));
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String link = bundle.getString(Constants.LINK);
                    if (link != null) {
                        // The length check above guarantees both characters exist. A link starting
                        // with '/' gets WEB_SERVER prepended unless its second character is 'w' or
                        // 'h', in which case only the slash is dropped. For example, "/page/5"
                        // becomes WEB_SERVER + "/page/5", and "/wiki/x" becomes "wiki/x".
                        char first = link.charAt(0);
                        char second = link.charAt(1);
                        if (first == '/') {
                            if (second != 'w' && second != 'h') {
                                link = Constants.WEB_SERVER + link;
                            } else {
                                link = link.substring(1);
                            }
                        }
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    }
                    break;
                case 3:
                    openProductListActivity(0, "", 0, bundle.getString(Constants.LINK));
                    break;
                case 4:
                    openProductListActivity(0, "", 0, bundle.getString(Constants.LINK));
                    break;
            }
        }
    }

    /**
     * Dispatches NetworkRequests results by the tag they were queued with. Other tags are ignored.
     */
    @Override
    public void onResponse(String response, String tag) {
        if (tag.equals(Constants.HOME_LISTS_LINK)) {
            parseHomeLists(response);
        } else if (tag.equals(Constants.HOME_BANNER)) {
            populateHomeBanner(response);
        }
    }

    /**
     * A null feedBack throws inside the try and is logged, so an unparsable body leaves the home
     * lists untouched.
     */
    private void parseHomeLists(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<FeedBackModel<ListProductModel>>() {
        }.getType();
        try {
            FeedBackModel<ListProductModel> feedBack = gson.fromJson(response, collectionType);
            if (feedBack.getStatus() == 1) {
                homeLists = feedBack.getValueList();
                populateHomeLists(homeLists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first returned model is used. An empty list makes get(0) throw, the exception is
     * logged, and the banner is hidden.
     */
    private void populateHomeBanner(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<FeedBackModel<HomeSlideModel>>() {
        }.getType();
        HomeSlideModel banner = null;
        try {
            FeedBackModel<HomeSlideModel> feedBack = gson.fromJson(response, collectionType);
            if (feedBack.getStatus() == 1) {
                banner = feedBack.getValueList().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (banner != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            final HomeSlideModel finalBanner = banner;
            String imageUrl = Constants.WEB_SERVER + "/" + banner.getImage();
            // The image is cropped to the screen width by a quarter of it, for example 1080 × 270
            // px. The banner becomes visible and clickable only after Picasso reports success, and
            // a load error hides it.
            Picasso.with(this).load(imageUrl).centerCrop().resize(width, width / 4).into((ImageView) findViewById(R.id.banner), new Callback() {
                @Override
                public void onSuccess() {
                    findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBannerClick(finalBanner);
                        }
                    });
                }

                @Override
                public void onError() {
                    findViewById(R.id.banner).setVisibility(View.GONE);
                }
            });
        } else {
            findViewById(R.id.banner).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the banner type to the same destinations as onSliderClick, but without the minimum link
     * length check.
     */
    private void onBannerClick(HomeSlideModel banner) {
        String url = banner.getLink();
        switch (banner.getType()) {
            case 0:
                openProductActivity(0, "", "", url, false);
                break;
            case 1:
                openProductListActivity(0, "", 0, url);
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String link = url;
                if (link != null) {
                    char first = link.charAt(0);
                    char second = link.charAt(1);
                    if (first == '/') {
                        if (second != 'w' && second != 'h') {
                            link = Constants.WEB_SERVER + link;
                        } else {
                            link = link.substring(1);
                        }
                    }
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }
                break;
            case 3:
                openProductListActivity(0, "", 0, url);
                break;
            case 4:
                openProductListActivity(0, "", 0, url);
                break;
        }
    }

    /**
     * Lays out home lists two per row and stops after four rows, so at most eight lists show. For
     * example, five lists give rows (0,1), (2,3) and (4, blank), while nine lists show 0 to 7 and
     * leave out the last.
     */
    private void populateHomeLists(List<ListProductModel> homeLists) {
        LinearLayout baseLinear = (LinearLayout) findViewById(R.id.listsLinearLay);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each square card is half of the screen width minus dpToPixels(28). If that returns 84 on
        // a 1080 px screen, each card is (1080 − 84) / 2 = 498 px.
        width = (width - Snippets.dpToPixels(this, 28)) / 2;

        if (homeLists == null || homeLists.size() == 0) {
            baseLinear.setVisibility(View.GONE);
        } else {
            View row;
            int listCount = 0;
            // i advances once in the loop header and once more inside when a second card is
            // filled, while listCount counts rows only.
            for (int i = 0; i < homeLists.size() && listCount < 4; i++, listCount++) {
                row = LayoutInflater.from(this).inflate(R.layout.item_home_lists_double, baseLinear, false);

                CardView cardView = (CardView) row.findViewById(R.id.cv1);
                ImageView image = (ImageView) row.findViewById(R.id.image1);
                try {
                    Picasso.with(this).load(Constants.WEB_SERVER + homeLists.get(i).getMobilePic()).resize(width, width).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).centerCrop().into(image);
                } catch (Exception e) {

                }
                cardView.getLayoutParams().width = width;
                cardView.getLayoutParams().height = width;

                cardView.setTag(i);
                // The index is copied into a final local because the click listener is an
                // anonymous class.
                final int finalI = i;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProductListActivity(0, homeLists.get(finalI).getName(), 0, homeLists.get(finalI).getLink());
                    }
                });

                // When a second list remains, i is advanced to fill the right-hand card.
                if (i + 1 < homeLists.size()) {
                    i++;
                    ImageView secondImage = (ImageView) row.findViewById(R.id.image2);
                    CardView secondCardView = (CardView) row.findViewById(R.id.cv2);
                    try {
                        Picasso.with(this).load(Constants.WEB_SERVER + homeLists.get(i).getMobilePic()).resize(width, width).centerCrop().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(secondImage);
                    } catch (Exception e) {

                    }
                    secondCardView.getLayoutParams().width = width;
                    secondCardView.getLayoutParams().height = width;

                    secondCardView.setTag(i);
                    final int finalII = i;
                    secondCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductListActivity(0, homeLists.get(finalII).getName(), 0, homeLists.get(finalII).getLink());
                        }
                    });
                } else {
                    // With an odd count, the right card is made invisible but still sized, so the
                    // left card keeps its half-width.
                    CardView secondCardView = (CardView) row.findViewById(R.id.cv2);
                    secondCardView.setVisibility(View.INVISIBLE);
                    Picasso.with(this).load(R.drawable.add_to_shopping_cart).resize(width, width).centerCrop().into((ImageView) row.findViewById(R.id.image2));
                    secondCardView.getLayoutParams().width = width;
                    secondCardView.getLayoutParams().height = width;

                    row.findViewById(R.id.image2).setVisibility(View.INVISIBLE);
                }
                // Rows are appended and never cleared here, so each call adds its rows after any
                // already present.
                baseLinear.addView(row);
            }
            baseLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Home list and banner failures, like their offline case, leave those views in their layout
     * state.
     */
    @Override
    public void onError(VolleyError error, String tag) {

    }

    @Override
    public void onOffline(String tag) {

    }
}
