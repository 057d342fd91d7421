/*
 * Runs a multi-step checkout over a cart stored as JSON in shared preferences: editable cart rows,
 * then address, shipping, optional packaging, discount code and payment cards, each faded or slid
 * in while the previous one hides. The single shop button drives every step, and onClick picks the
 * next action from its label and from which step card is fully opaque. Each Volley success handler
 * shows the next card, so the steps run in that order. Fields such as modelList, chosenShipping,
 * chosenPackage, discountModel, orm and total carry state between steps. Payment ends either in an
 * external browser that reopens this screen by deep link or through an in-app credit request.
 */
package com.obvitor.storeapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.CreditModel;
import com.obvitor.storeapp.model.DiscountModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.OrderResponseModel;
import com.obvitor.storeapp.model.PackageMethodModel;
import com.obvitor.storeapp.model.PaymentMethodModel;
import com.obvitor.storeapp.model.SentModelForCheckCount;
import com.obvitor.storeapp.model.ShippingMethodModel;
import com.obvitor.storeapp.model.ShoppingCartProductModel;
import com.obvitor.storeapp.model.ShoppingCartSendModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the toolbar close, back-to-main and shop buttons share one
 * onClick, which branches on the clicked view id.
 */
public class ProductShoppingCartActivity extends Activity implements View.OnClickListener {
    /**
     * Cart items parsed from SP_SHOPPING_CART in onCreate. Every step reads this list, quantity
     * edits change its models in place, and onPause writes it back as JSON. It stays null when the
     * cart preference holds the FALSE marker or when the screen was opened by the payment deep
     * link.
     */
    private List<ShoppingCartProductModel> modelList;
    /**
     * Grand total from the last increaseOrDecreaseCount or verify_discount run.
     * showShippingMethods compares it with free-shipping limits, and the credit payment compares
     * it with available credit. Because it is an int, each += of a double price is narrowed by the
     * compound assignment, which drops any fraction.
     */
    int total;
    RadioGroup shippingMethodsLay;
    RadioGroup paymentMethodsLay;
    RadioGroup packageMethodsLay;

    TextView Lbltotalprice;


    /**
     * Currently checked radio in each method list. The check listeners uncheck the previous button
     * themselves, so only one stays checked even though each radio sits inside an inflated row.
     */
    RadioButton chosenShippingRadioButton;
    RadioButton chosenPaymentRadioButton;
    /**
     * Selected shipping method. doPayment, verify_discount and the later branches of
     * increaseOrDecreaseCount read its cost and id, so a shipping choice must exist before those
     * steps run; onClick requires it before fetching package methods.
     */
    ShippingMethodModel chosenShipping;
    PaymentMethodModel chosenPayment;
    RadioButton chosenPackageRadioButton;
    PackageMethodModel chosenPackage;
    ProgressView shopBtnProgress;
    Button shopBtn;

    List<ShippingMethodModel> shippingMethods;
    List<PaymentMethodModel> paymentMethods;
    /**
     * Starts empty so onBackPressed can test its size even when no package list was fetched.
     * getPackageMethods replaces it with the server list.
     */
    List<PackageMethodModel> packageMethods = new ArrayList<>();

    ViewGroup baseLinear;
    ViewGroup addressVc;

    /**
     * Set when the user starts a payment. On the next onResume, with an order present and the
     * screen not reopened by the deep link, it triggers checkForPaymentStatus, which clears it
     * once a response arrives.
     */
    private boolean waitForOrderCheck = false;


    private Toolbar toolbar;
    LinearLayoutManager layoutManager;
    /**
     * Order returned by doPayment. Its tracking code feeds the payment-methods, credit-pay and
     * status-check URLs, so those calls assume doPayment succeeded first.
     */
    OrderResponseModel orm;
    private Snackbar snackbar;
    /**
     * True when onCreate was started by the payment deep link. In that case onPause leaves the
     * stored cart untouched, onResume skips the status poll, and the close button returns to the
     * main activity instead of only finishing.
     */
    private boolean openedFromBrowser = false;

    TextView btn_change_address;

    int paymentCost;
    int shipmentCost;
    int totalPrice;
    /**
     * Copy of the order tracking code. It is shown in the order-registered dialog and split by
     * ChangeOrderAdderss to get the order id.
     */
    String trackingCode;


    EditText edt_discount_code;

    Button btn_verify_discount;

    ProgressBar progressBar;

    Button btn_new_address;

    TextView lbl_discount_desc, lbl_discount_code;

    CardView discountCV;

    CreditModel creditModell = new CreditModel();

    private int maxRootViewHeight = 0;
    private int currentRootViewHeight = 0;

    boolean onChange = true;

    /**
     * Applied discount. An id of 0 means none, which keeps the discount out of the total and the
     * diccodeId parameter off the payment URLs.
     */
    DiscountModel discountModel = new DiscountModel();
    ArrayList<DiscountModel> discount_array = new ArrayList<>();
    /**
     * Per-variant stock returned by chaeck_count, matched by id against the cart items' selected
     * color, size or material.
     */
    ArrayList<SentModelForCheckCount> sentModelForCheckCounts = new ArrayList<>();
    /**
     * Variant ids sent for the stock check. The fallback shop-button branch rebuilds the list on
     * each tap, and the retry actions in chaeck_count reuse it.
     */
    ArrayList<Integer> return_list = new ArrayList<>();
    /**
     * Id of the chosen package method, or 0 when none is chosen; doPayment adds the pId parameter
     * only when it is non-zero.
     */
    int chosen_package_id;
    /**
     * Message string from the settings endpoint. The literal False turns on the stock check before
     * the shipping step.
     */
    String setting;
    /**
     * Set after a confirmed payment or a registered order, so onPause stores the FALSE marker
     * instead of writing the cart JSON back.
     */
    boolean cleanlist = false;
    /**
     * Two alternative address panels inside addressVc. getShippingMethods shows exactly one of
     * them, depending on Constants.APP_ID.
     */
    ScrollView scroll_defualt_address, golden_address;

    /**
     * Fields of the typed address form. initialView binds them and attempSaveAddress reads them,
     * so they stay null until initialView has run.
     */
    TextView lbl_select_location;
    EditText edt_address;
    EditText edt_postal_code;
    EditText edt_deliver_name;
    EditText edt_mobile, edt_phone;
    TextView lbl_postal_code;
    TextView lbl_mobile, lbl_phone;
    TextView lbl_address_title, lbl_deliver_name;
    TextView lbl_province_title, lbl_city_title;
    FrameLayout fml_address, fml_city, fml_province;
    LinearLayout lin_select_location;

    /**
     * Address built from the typed form by attempSaveAddress and then published as
     * AppController.selected_address.
     */
    AddressModel addressModel = new AddressModel();
    /**
     * Validation state for attempSaveAddress: whether any required field was empty, and which
     * field should take focus.
     */
    boolean cancle = false;
    View focusView = null;


    /**
     * Binds views, tints the system bars, then picks one of two entry modes: a return from the
     * payment page through the app's deep link, or a normal open that loads the stored cart.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_shopping_cart);

        Lbltotalprice = (TextView) findViewById(R.id.total);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Stores this activity in a static field. getPaymentMethods later uses it as the context
        // for its order-registered dialog.
        AppController.applicationContext = this;

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.shopping_cart);
        findViewById(R.id.toolbarClose).setOnClickListener(this);

        btn_change_address = (TextView) findViewById(R.id.btn_change_address);
        btn_change_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is started without a result. The address change is picked up by
                // LoadAddressData in onResume when this screen comes back.
                Intent addressact = new Intent(getApplicationContext(),
                        AddressActivity.class);
                startActivity(addressact);
            }
        });

        btn_new_address = (Button) findViewById(R.id.btn_new_address);
        btn_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent AddAddress = new Intent(getApplicationContext(), AddAddressActivity.class);
                // Request code 66 ties this launch to the case 66 branch of onActivityResult,
                // which reloads the address card on RESULT_OK.
                startActivityForResult(AddAddress, 66);
            }
        });
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Context.getColor(int) exists only from API 23, so older devices use the Resources
        // variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        } else {
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
        }


        baseLinear = (ViewGroup) findViewById(R.id.shoppingCartBaseLinear);
        addressVc = (ViewGroup) findViewById(R.id.addressVc);

        shippingMethodsLay = (RadioGroup) findViewById(R.id.shippingMethodsLay);
        paymentMethodsLay = (RadioGroup) findViewById(R.id.paymentMethodsLay);
        packageMethodsLay = (RadioGroup) findViewById(R.id.packageMethodsLay);

        shopBtnProgress = (ProgressView) findViewById(R.id.shopBtnProgress);
        shopBtn = (Button) findViewById(R.id.shopBtn);

        Gson gson = new Gson();

        // A deep-link return must match the scheme, the host and the first two path segments
        // against string resources. The third path segment carries the payment outcome.
        Uri data = getIntent().getData();
        String spJson = Snippets.getSP(Constants.SP_SHOPPING_CART);
        if (data != null &&
                data.getScheme().equals(getString(R.string.intent_scheme)) &&
                data.getHost().equals(getString(R.string.intent_host)) &&
                data.getPathSegments().get(0).equals(getString(R.string.intent_path_prefix_without_slash)) &&
                data.getPathSegments().get(1).equals(getString(R.string.intent_param_1))) {
            openedFromBrowser = true;
            String value1 = data.getPathSegments().get(2);
            // A third segment of exactly yes counts as paid: the payment card and shop button are
            // hidden, the cart preferences are reset to the FALSE marker, and the success layout
            // fades in. Any other value shows a failure dialog.
            if (value1.equals("yes")) {

                findViewById(R.id.paymentMethodsCV).setVisibility(View.GONE);
                findViewById(R.id.shopBtnLay).setVisibility(View.GONE);
                Snippets.showFade(findViewById(R.id.paymentSuccessfulLay), true, 1000);
                // Both the cart JSON and the stored cart size are reset, so the next normal load
                // of this screen finds an empty cart.
                Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                findViewById(R.id.backToMainPage).setOnClickListener(this);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("پرداخت انجام نشده!");
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        backToMainActivity();
                    }
                });
                // Retry re-runs doPayment, which needs both a shipping choice and cart items, so
                // the retry button is offered only when both are set.
                if (chosenShipping != null && modelList != null) {
                    builder.setNeutralButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doPayment();
                        }
                    });
                }
                // Dismissing the dialog without pressing a button also returns to the main
                // activity, so a cancel behaves like OK.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        backToMainActivity();
                    }
                });
                builder.show();
            }
        } else {
            // Any value other than the FALSE markers is parsed as a JSON list of cart models. The
            // TypeToken lets Gson keep the generic element type of the list.
            if (!spJson.equals("FALSE") && !spJson.equals(Constants.FALSE)) {
                Type listType = new TypeToken<List<ShoppingCartProductModel>>() {
                }.getType();
                modelList = gson.fromJson(spJson, listType);
            }
            // An empty or missing cart hides the shop button row and shows the no-data view
            // instead of building rows.
            if ((modelList != null && modelList.size() > 0)) {
                showShoppingList();
            } else {
                findViewById(R.id.shopBtnLay).setVisibility(View.GONE);
                findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            }
        }


        discountCV = (CardView) findViewById(R.id.discountCV);

        lbl_discount_code = (TextView) findViewById(R.id.lbl_discount_code);
        edt_discount_code = (EditText) findViewById(R.id.edt_discount_code);

        btn_verify_discount = (Button) findViewById(R.id.btn_verify_discount);
        lbl_discount_desc = (TextView) findViewById(R.id.lbl_discount_desc);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        scroll_defualt_address = (ScrollView) findViewById(R.id.scroll_defualt_address);
        golden_address = (ScrollView) findViewById(R.id.golden_address);

    }

    /**
     * Rebuilds the cart rows from modelList. It clears baseLinear, inflates one row per item,
     * fills in texts and prices, wires the quantity dialog and buttons, and drops items whose
     * count is zero or less. It ends by recomputing the total; chaeck_count calls it again after
     * lowering counts.
     */
    private void showShoppingList() {
        baseLinear.removeAllViews();
        for (int i = 0; i < modelList.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_product_shopping_cart, baseLinear, false);
            TextView title = (TextView) row.findViewById(R.id.title);
            TextView price = (TextView) row.findViewById(R.id.price);
            TextView totalTxt = (TextView) row.findViewById(R.id.totalItem);
            TextView englishTitle = (TextView) row.findViewById(R.id.englishTitle);
            TextView desc = (TextView) row.findViewById(R.id.desc);
            final EditText edtcount = (EditText) row.findViewById(R.id.count);
            final ImageView image = (ImageView) row.findViewById(R.id.image);
            Button plus = (Button) row.findViewById(R.id.countPlus);
            Button minus = (Button) row.findViewById(R.id.countMinus);
            ImageView img_clear_order = (ImageView) row.findViewById(R.id.img_clear_order);

            final ShoppingCartProductModel model = modelList.get(i);
            title.setText(model.getTitle());
            // ShowPrice fills the row's price labels and also returns the line total, which is
            // added to totalPrice.
            totalPrice += ShowPrice(price, totalTxt, model);
            englishTitle.setText(model.getEnglishTitle());
            desc.setText(Html.fromHtml(model.getDesc()));
            edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
            // x % 1 == 0 detects a whole number, so a count of 2.0 is shown as 2 while fractional
            // counts keep their decimals. The same pattern follows every count change in this
            // class.
            if (model.getCount() % 1 == 0) {
                edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
            } else {
                edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
            }
            edtcount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Tapping the count opens a dialog for typing a quantity. On confirm, the value is
            // checked against inventory and rounded to the item's order step, then the row price,
            // the total and the row listeners are refreshed.
            edtcount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProductShoppingCartActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                    dialogBuilder.setView(dialogView);

                    final EditText edt = (EditText) dialogView.findViewById(R.id.edt_amount);
                    final TextView message = (TextView) dialogView.findViewById(R.id.lbl_amount);

                    edt.setText("" + edtcount.getText().toString());

                    edt.setTypeface(AppController.Fontiran);
                    message.setTypeface(AppController.Fontiran);

                    dialogBuilder.setTitle("");
                    dialogBuilder.setMessage("");
                    dialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Branch for a non-empty entry on an item with limited stock, meaning
                            // inventory is not -1. Example with inventory 10 and order step 3:
                            // typing 7 stores 7, and 7 % 3 = 1 lowers it to 6. Typing 2 first
                            // drops to 0 by the same rounding, then the below-step check raises it
                            // to 3.
                            if (!edt.getText().toString().equals("") && model.getInventoryCount() != -1) {
                                double editcount = Double.parseDouble(edt.getText().toString());
                                if (editcount <= model.getInventoryCount()) {
                                    model.setCount(editcount);
                                    // A zero or negative entry removes the item and its row from
                                    // the cart.
                                    if (editcount <= 0) {
                                        removeFromList(model, row);
                                    }
                                    if (model.getCount() % model.getOrderCount() != 0) {
                                        model.setCount(model.getCount() - (model.getCount() % model.getOrderCount()));

                                        if (model.getCount() % 1 == 0) {
                                            edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                        } else {
                                            edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                        }

                                    }
                                    // An entry below one order step is raised to exactly one step.
                                    if (editcount < model.getOrderCount()) {
                                        model.setCount(model.getOrderCount());

                                        if (model.getCount() % 1 == 0) {
                                            edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                        } else {
                                            edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                        }
                                    }

                                    if (model.getCount() % 1 == 0) {
                                        edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                    } else {
                                        edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                    }

                                    increaseOrDecreaseCount();
                                    ShowPrice(price, totalTxt, model);
                                    // initclicks re-binds the plus, image, minus and clear
                                    // listeners for this row to the same model and views.
                                    initclicks(plus, image, minus, edtcount, model, price, totalTxt, row, img_clear_order);

                                } else if (editcount > model.getInventoryCount()) {
                                    model.setCount((model.getInventoryCount() + model.getOrderCount()) - ((model.getInventoryCount() + model.getOrderCount()) % model.getOrderCount()));

                                    if (model.getCount() % 1 == 0) {
                                        edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                    } else {
                                        edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                    }


                                    increaseOrDecreaseCount();
                                    ShowPrice(price, totalTxt, model);
                                    initclicks(plus, image, minus, edtcount, model, price, totalTxt, row, img_clear_order);
                                    Snackbar.make(findViewById(R.id.rootLayout),
                                            getString(R.string.max_count), Snackbar.LENGTH_LONG).show();
                                }
                            }
                            // An empty entry on a limited-stock item resets the count to one order
                            // step.
                            if (edt.getText().toString().equals("") && model.getInventoryCount() != -1) {

                                model.setCount(model.getOrderCount());

                                if (model.getCount() % 1 == 0) {
                                    edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                } else {
                                    edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                }

                                increaseOrDecreaseCount();
                                ShowPrice(price, totalTxt, model);
                                initclicks(plus, image, minus, edtcount, model, price, totalTxt, row, img_clear_order);

                            }

                            // Inventory -1 skips every limit and rounding check, so the typed
                            // value is stored as it is.
                            if (model.getInventoryCount() == -1 && !edt.getText().toString().equals("")) {
                                model.setCount(Double.parseDouble(edt.getText().toString()));

                                if (model.getCount() % 1 == 0) {
                                    edtcount.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                                } else {
                                    edtcount.setText(Html.fromHtml(String.valueOf(model.getCount())));
                                }

                                increaseOrDecreaseCount();
                                ShowPrice(price, totalTxt, model);
                                initclicks(plus, image, minus, edtcount, model, price, totalTxt, row, img_clear_order);

                            }
                        }
                    });
                    // The negative button only closes the dialog and leaves the count unchanged.
                    dialogBuilder.setNegativeButton("رد", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    AlertDialog amountDialog = dialogBuilder.create();
                    amountDialog.show();
                    amountDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(AppController.Fontiran);
                    amountDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(AppController.Fontiran);
                }

            });
            // The thumbnail is loaded from the web server path and center-cropped to a 120 dp
            // square.
            Picasso.with(this)
                    .load(Constants.WEB_SERVER + model.getThumbnail())
                    .resize(Snippets.dpToPixels(this, 120), Snippets.dpToPixels(this, 120))
                    .centerCrop()
                    .into(image);
            initclicks(plus, image, minus, edtcount, model, price, totalTxt, row, img_clear_order);

            // Only items with a positive count get a row. Other items are removed, and i is
            // decremented because removing from modelList shifts the next item into the current
            // index.
            if (model.getCount() > 0) {
                ShowModelInfo(model, row);
                Snippets.setFontForActivity(row);
                baseLinear.addView(row);
            }
            if (model.getCount() <= 0) {
                removeFromList(model, row);
                --i;
            }

        }
        // After all rows are built, the list slides up, its scroll view is raised above the step
        // cards, and the total is recomputed for the new contents.
        Snippets.showSlideUp(baseLinear, true, this);
        findViewById(R.id.shoppingCartBaseSV).bringToFront();

        increaseOrDecreaseCount();
    }

    /**
     * Shows the selected color, size and material of a cart item. Each block is first set
     * INVISIBLE rather than GONE, so rows without a selection keep the space but show nothing
     * there.
     */
    private void ShowModelInfo(ShoppingCartProductModel model, View row) {
        row.findViewById(R.id.colorLay).setVisibility(View.INVISIBLE);
        row.findViewById(R.id.sizeLay).setVisibility(View.INVISIBLE);
        row.findViewById(R.id.priceModelLay).setVisibility(View.INVISIBLE);

        if (model.getSelectedColor() != null) {
            row.findViewById(R.id.colorLay).setVisibility(View.VISIBLE);
            TextView colorName = (TextView) row.findViewById(R.id.colorTxt);
            colorName.setText(model.getSelectedColor().getColorName());
            row.findViewById(R.id.colorTxt).setVisibility(View.VISIBLE);
            // A color code longer than six characters is parsed and applied to the swatch image
            // through a color matrix whose rows replace the RGB channels with constants and keep
            // alpha.
            if (model.getSelectedColor().getColorCode().length() > 6) {
                int iColor = Color.parseColor(model.getSelectedColor().getColorCode());
                final int red = (iColor & 0xFF0000) / 0xFFFF;
                final int green = (iColor & 0xFF00) / 0xFF;
                final int blue = iColor & 0xFF;
                float[] matrix = {
                        0, 0, 0, 0, red
                        , 0, 0, 0, 0, green
                        , 0, 0, 0, 0, blue
                        , 0, 0, 0, 1, 0};

                ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                ((ImageView) row.findViewById(R.id.colorImage)).getDrawable().setColorFilter(colorFilter);
            }
        }
        if (model.getSelectedSize() != null) {
            row.findViewById(R.id.sizeLay).setVisibility(View.VISIBLE);
            TextView sizeName = (TextView) row.findViewById(R.id.sizeTxt);
            sizeName.setText(model.getSelectedSize().getTitle());
            row.findViewById(R.id.sizeTxt).setVisibility(View.VISIBLE);
            // A selected size also makes the color block and its text visible.
            row.findViewById(R.id.colorLay).setVisibility(View.VISIBLE);
            row.findViewById(R.id.colorTxt).setVisibility(View.VISIBLE);
        }
        if (model.getSelectedMaterial() != null) {
            row.findViewById(R.id.priceModelLay).setVisibility(View.VISIBLE);
            TextView priceModel = (TextView) row.findViewById(R.id.priceModelTxt);
            priceModel.setText(model.getSelectedMaterial().Gettitle());
            row.findViewById(R.id.priceModelTxt).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the controls of one row to a single cart model. Plus and minus call the model's
     * increaseCount and decreaseCount, the image opens the product page, and clear removes the
     * item. Each handler recomputes the grand total through increaseOrDecreaseCount.
     */
    private void initclicks(final Button plus, final ImageView image, final Button minus, final EditText count,
                            final ShoppingCartProductModel model, final TextView price, final TextView totalTxt, final View row, ImageView clear) {
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative inventory is treated as uncapped. Otherwise an increase needs a
                // positive inventory and a current count not above it. && binds tighter than ||,
                // so the test reads inv < 0 || (inv > 0 && count <= inv). An inventory of 0 always
                // fails and shows the inventory snackbar.
                if (model.getInventoryCount() < 0 || model.getInventoryCount() > 0 && model.getCount() <= model.getInventoryCount()) {
                    model.increaseCount();
                    increaseOrDecreaseCount();
                } else {
                    Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.Inventory_count), Snackbar.LENGTH_LONG).show();
                }
                if (model.getCount() % 1 == 0) {
                    count.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                } else {
                    count.setText(Html.fromHtml(String.valueOf(model.getCount())));
                }

                ShowPrice(price, totalTxt, model);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductShoppingCartActivity.this, ProductActivity.class);
                intent.putExtra(Constants.PRODUCT_ID, model.getProductId());
                intent.putExtra(Constants.TITLE, model.getTitle());
                intent.putExtra(Constants.HEADER_IMAGE, model.getThumbnail());
                startActivity(intent);
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is recomputed before the zero check, so an item brought to 0 adds
                // nothing to the sum even though it is still in modelList. A count of exactly 0
                // then removes its row.
                model.decreaseCount();
                increaseOrDecreaseCount();
                if (model.getCount() == 0) {
                    removeFromList(model, row);
                } else {
                    if (model.getCount() % 1 == 0) {
                        count.setText(Html.fromHtml(String.valueOf(Math.round(model.getCount()))));
                    } else {
                        count.setText(Html.fromHtml(String.valueOf(model.getCount())));
                    }

                    ShowPrice(price, totalTxt, model);
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is set to 0 before recomputing so the item adds nothing to the total
                // while it is still in modelList; removeFromList runs afterwards.
                model.setCount(0);
                increaseOrDecreaseCount();
                removeFromList(model, row);
            }
        });
    }

    /**
     * Writes the unit price and line total of one cart model into its row and returns the line
     * total. The price source is picked in the order material, size, color, then base price.
     * Example: a size priced 50,000 with count 3 gives 150,000, shown in Persian digits with the
     * rial suffix.
     */
    @SuppressLint("SetTextI18n")
    private double ShowPrice(TextView price, TextView totalTxt, ShoppingCartProductModel model) {
        double totalp = 0;

        if (model.getSelectedMaterial() != null) {
            price.setText(Constants.persianNumbers(Constants.formatPrice(model.getSelectedMaterial().GetPriceString()) + getString(R.string.rial)));
            totalp = model.getSelectedMaterial().GetPrice() * model.getCount();
            totalTxt.setText(Constants.persianNumbers(Constants.formatPrice((String.valueOf(totalp)))) + getString(R.string.rial));
        } else if (model.getSelectedSize() != null) {
            price.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(model.getSelectedSize().Getprice()))) + getString(R.string.rial));
            totalp = (model.getSelectedSize().Getprice()) * model.getCount();
            totalTxt.setText(Constants.persianNumbers(Constants.formatPrice((String.valueOf(totalp)))) + getString(R.string.rial));
        } else if (model.getSelectedColor() != null) {
            price.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(model.getSelectedColor().getPrice()))) + getString(R.string.rial));
            totalp = (model.getSelectedColor().getPrice()) * model.getCount();
            totalTxt.setText(Constants.persianNumbers(Constants.formatPrice((String.valueOf(totalp)))) + getString(R.string.rial));
        } else {
            // The base price is a string. If it does not parse as an int, the exception is
            // swallowed, the line-total label keeps its old text, and 0 is returned.
            price.setText(Constants.persianNumbers(Constants.formatPrice(model.getPrice()) + getString(R.string.rial)));
            String priceText = model.getPrice();
            try {
                totalp = Integer.valueOf(priceText) * model.getCount();
                totalTxt.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(totalp))) + getString(R.string.rial));
            } catch (Exception e) {

            }

        }
        return totalp;
    }

    /**
     * Removes a model from the cart and its row from baseLinear (row may be null), then stores the
     * new cart size. When the cart becomes empty, it hides the shop button row and shows the empty
     * view. It does not recompute the total; callers do that themselves.
     */
    public void removeFromList(ShoppingCartProductModel model, View row) {
        modelList.remove(model);
        if (row != null) {
            baseLinear.removeView(row);
        }
        Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, String.valueOf(modelList.size()));
        if (modelList.size() == 0) {
            Snippets.showSlideUp(findViewById(R.id.shopBtnLay), false, this);
            Snippets.showFade(findViewById(R.id.nodata), true, 400);
        }
    }

    /**
     * Recomputes total and the total label. It starts from the sum of getprice over the cart, then
     * adds extras chosen by which step card has alpha above 0, tested in the order shipping,
     * package, discount, payment. Only the first matching card applies, so while the payment card
     * shows, the total is items + shipping + package - discount + payment extra.
     */
    @SuppressLint("SetTextI18n")
    public void increaseOrDecreaseCount() {
        TextView totalText = (TextView) findViewById(R.id.total);
        total = 0;
        for (ShoppingCartProductModel product : modelList) {
            total += getprice(product);
        }

        // Example: items of 300,000 and shipping of 40,000, with the shipping card visible, give
        // 340,000.
        if (findViewById(R.id.shippingMethodsCV).getAlpha() > 0 && chosenShipping != null) {
            total += chosenShipping.getCost();
        } else if (findViewById(R.id.packageMethodsCV).getAlpha() > 0 && chosenPackage != null) {
            total += chosenShipping.getCost();
            total += chosenPackage.getPrice();
        } else if (findViewById(R.id.discountCV).getAlpha() > 0 && discountModel.getId() != 0) {
            total += chosenShipping.getCost();
            if (chosenPackage != null) {
                total += chosenPackage.getPrice();
            }
            total = total - discountModel.getDicount();
            if (total < 0) {
                total = 0;
            }
        } else if (findViewById(R.id.paymentMethodsCV).getAlpha() > 0 && chosenPayment != null) {
            total += chosenShipping.getCost();
            if (chosenPackage != null) {
                total += chosenPackage.getPrice();
            }
            if (discountModel.getId() != 0) {
                total = total - discountModel.getDicount();
                if (total < 0) {
                    total = 0;
                }
            }
            // The payment method's extra cost is added after the discount clamp, so it is charged
            // in full even when the discount zeroes the rest.
            total += chosenPayment.getExtraCost();
        }

        totalText.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(total))) + getString(R.string.rial));
    }


    /**
     * Computes the line total of one model with the same price order as ShowPrice, without
     * touching views. Here the base price string is parsed as an int with no catch, so it must
     * hold a whole number.
     */
    private double getprice(ShoppingCartProductModel model) {
        double totalp;

        if (model.getSelectedMaterial() != null) {
            totalp = model.getSelectedMaterial().GetPrice() * model.getCount();
        } else if (model.getSelectedSize() != null) {
            totalp = model.getSelectedSize().Getprice() * model.getCount();
        } else if (model.getSelectedColor() != null) {
            totalp = model.getSelectedColor().getPrice() * model.getCount();
        } else {
            totalp = Integer.valueOf(model.getPrice()) * model.getCount();
        }

        return totalp;
    }

    /**
     * Restores the toolbar background to full opacity, refreshes the address card from the shared
     * selected address, and polls the payment status when coming back from an external payment
     * page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        toolbar.getBackground().setAlpha(255);
        LoadAddressData();

        if (waitForOrderCheck && orm != null) {
            if (!openedFromBrowser) {
                checkForPaymentStatus();
            }
        }

    }

    /**
     * Copies AppController.selected_address into the address card's text views. With no selected
     * address, the card keeps whatever it already showed.
     */
    private void LoadAddressData() {
        if (AppController.selected_address != null) {
            ((TextView) findViewById(R.id.txt_ostan)).setText(AppController.selected_address.getProvince());
            ((TextView) findViewById(R.id.txt_city)).setText(AppController.selected_address.getCity());
            ((TextView) findViewById(R.id.txt_address)).setText(AppController.selected_address.getAddress());
            ((TextView) findViewById(R.id.txt_tell)).setText(AppController.selected_address.getTel());
            ((TextView) findViewById(R.id.txt_cellphone)).setText(AppController.selected_address.getTel2());
            ((TextView) findViewById(R.id.txt_zipcode)).setText(AppController.selected_address.getPostCode());
        }
    }

    /**
     * Static so it can style any view that contains the address card layout. Labels get the bold
     * font and values get the regular one.
     */
    public static void SetFontForaddressCart(View v) {

        ((TextView) v.findViewById(R.id.btn_change_address)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.lbl_delivery_address)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.lbl_ostan)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.txt_ostan)).setTypeface(AppController.Fontiran);
        ((TextView) v.findViewById(R.id.txt_address)).setTypeface(AppController.Fontiran);
        ((TextView) v.findViewById(R.id.txt_city)).setTypeface(AppController.Fontiran);
        ((TextView) v.findViewById(R.id.lbl_city)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.lbl_cellphone)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.txt_cellphone)).setTypeface(AppController.Fontiran);
        ((TextView) v.findViewById(R.id.txt_tell)).setTypeface(AppController.Fontiran);
        ((TextView) v.findViewById(R.id.lbl_tell)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.lbl_zipcode)).setTypeface(AppController.BoldFontiran);
        ((TextView) v.findViewById(R.id.txt_zipcode)).setTypeface(AppController.Fontiran);

    }

    /**
     * Steps the checkout backwards instead of leaving. Each branch checks which card is fully
     * opaque and visible, fades it out, and slides the previous step in. Cards are faded rather
     * than removed, so both alpha and visibility are tested. The activity closes normally only
     * when no step card is active.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.addressVc).getAlpha() == 1 && findViewById(R.id.addressVc).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.addressVc), false, 400);

            Snippets.showSlideUp(baseLinear, true, this);
            findViewById(R.id.shoppingCartBaseSV).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCartBaseSV).setAlpha(1);
            if (findViewById(R.id.shopBtnLay).getVisibility() == View.GONE) {
                Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, this);
            }
        } else if (findViewById(R.id.shippingMethodsCV).getAlpha() == 1 && findViewById(R.id.shippingMethodsCV).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.shippingMethodsCV), false, 400);
            Snippets.showSlideUp(addressVc, true, this);
        } else if (findViewById(R.id.packageMethodsCV).getAlpha() == 1 && findViewById(R.id.packageMethodsCV).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.packageMethodsCV), false, 400);
            Snippets.showSlideUp(findViewById(R.id.shippingMethodsCV), true, this);
        } else if (findViewById(R.id.discountCV).getAlpha() == 1 && findViewById(R.id.discountCV).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.discountCV), false, 400);
            // The discount card goes back to the package list when a fetched list had entries, and
            // otherwise straight to shipping, mirroring how getPackageMethods skipped the package
            // step.
            if (packageMethods.size() > 0) {
                Snippets.showSlideUp(findViewById(R.id.packageMethodsCV), true, this);
            } else if (packageMethods.size() <= 0) {
                Snippets.showSlideUp(findViewById(R.id.shippingMethodsCV), true, this);
            }

        } else if (findViewById(R.id.paymentMethodsCV).getAlpha() == 1 && findViewById(R.id.paymentMethodsCV).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.paymentMethodsCV), false, 400);
            Snippets.showSlideUp(findViewById(R.id.discountCV), true, this);
            if (findViewById(R.id.shopBtnLay).getVisibility() == View.GONE) {
                Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, this);
            }
        } else if (findViewById(R.id.paymentSuccessfulLay).getAlpha() == 1 && findViewById(R.id.paymentSuccessfulLay).getVisibility() == View.VISIBLE) {
            Snippets.showFade(findViewById(R.id.paymentMethodsCV), false, 400);
            backToMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks the server whether the order identified by orm's tracking code has been paid. Status 1
     * shows the success layout and clears the stored cart. Any other status shows the server's
     * message and lets the user return to the payment card or retry the order. On a network error
     * or while offline, a snackbar action repeats this check.
     */
    private void checkForPaymentStatus() {
        String url = null;
        try {
            // The tracking code is URL-encoded with UTF-8, a charset every Java platform must
            // support.
            url = Constants.CHECK_PAYMENT_STATUS_LINK +
                    "&trackingcode=" + URLEncoder.encode(orm.getTrackingCode(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (url != null) {
            if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "url: " + url);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Cleared as soon as any response arrives, so later resumes do not poll again.
                    waitForOrderCheck = false;
                    if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                    Gson gson = new Gson();

                    Type collectionType = new TypeToken<FeedBackModel<String>>() {
                    }.getType();

                    FeedBackModel<String> feedBack = gson.fromJson(response, collectionType);

                    if (feedBack.getStatus() == 1) {
                        findViewById(R.id.paymentMethodsCV).setVisibility(View.GONE);
                        Snippets.showFade(findViewById(R.id.paymentSuccessfulLay), true, 1000);
                        Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                        Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                        // cleanlist makes onPause store the FALSE marker instead of saving the
                        // paid items again.
                        cleanlist = true;
                        shopBtn.setText(R.string.payment_done);
                        shopBtnProgress.stop();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductShoppingCartActivity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(feedBack.getMessage());
                        // OK, like cancel below, brings back the payment card and the shop button
                        // row and re-enables the button, so another method can be chosen.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Snippets.showSlideUp(findViewById(R.id.paymentMethodsCV), true, ProductShoppingCartActivity.this);
                                if (findViewById(R.id.shopBtnLay).getVisibility() == View.GONE) {
                                    Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, ProductShoppingCartActivity.this);
                                }
                                shopBtn.setEnabled(true);
                            }
                        });
                        // Retry calls doPayment, which posts the order again and then fetches the
                        // payment methods again.
                        builder.setNeutralButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                doPayment();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Snippets.showSlideUp(findViewById(R.id.paymentMethodsCV), true, ProductShoppingCartActivity.this);
                                if (findViewById(R.id.shopBtnLay).getVisibility() == View.GONE) {
                                    Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, ProductShoppingCartActivity.this);
                                }
                                shopBtn.setEnabled(true);
                            }
                        });

                        builder.show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    snackbar = Snackbar
                            .make(findViewById(R.id.rootLayout),
                                    getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkForPaymentStatus();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            });

            // Uses the app's timeout with Volley's default retry count and backoff; every request
            // in this class uses the same policy.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            if (Snippets.isOnline(this)) {
                AppController.getInstance().addToRequestQueue(strReq, "request");
            } else {
                snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.you_are_offline), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.try_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkForPaymentStatus();
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        }
    }

    /**
     * Saves the cart on every pause so quantity edits survive leaving the screen; after a
     * completed order it stores the FALSE marker instead. A deep-link instance leaves the
     * preference alone, because its onCreate did not load modelList.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!openedFromBrowser) {
            Gson gson = new Gson();
            if (cleanlist) {
                Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
            } else {
                Snippets.setSP(Constants.SP_SHOPPING_CART, gson.toJson(modelList));
            }
        }
    }

    /**
     * Central click handler. For the shop button, the branch is chosen first by its label and then
     * by which step card is fully opaque, in the order package, discount, shipping, payment; the
     * first match wins. The fallback branch, reached from the cart list, starts checkout with an
     * optional stock check.
     */
    @Override
    public void onClick(View view) {
        CardView row;

        switch (view.getId()) {
            case R.id.shopBtn:
                // getShippingMethods sets this literal label when it shows the address card, so
                // this branch means the user is confirming the address.
                if (((Button) findViewById(R.id.shopBtn)).getText().toString().equals("ادامه")) {
                    // One specific APP_ID uses the typed address form, validated by
                    // attempSaveAddress. Other ids hide the address card and go straight to the
                    // shipping methods.
                    if (Constants.APP_ID.equals("goldengold")) {
                        attempSaveAddress();
                    } else {
                        row = (CardView) findViewById(R.id.addressVc);
                        row.setVisibility(View.GONE);
                        row.setAlpha(0);
                        showShippingMethods();
                    }
                    break;
                } else if (findViewById(R.id.packageMethodsCV).getAlpha() == 1) {
                    show_discount_cv();
                    break;
                } else if (findViewById(R.id.discountCV).getAlpha() == 1) {
                    doPayment();
                    break;
                } else if (findViewById(R.id.shippingMethodsCV).getAlpha() == 1) {
                    // A shipping method must be chosen before package methods are fetched. Without
                    // one, a snackbar asks for it and the card stays.
                    if (chosenShipping != null) {
                        findViewById(R.id.shippingMethodsCV).setVisibility(View.GONE);
                        findViewById(R.id.shippingMethodsCV).setAlpha(0);
                        getPackageMethods();
                        break;
                    } else {
                        Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.choose_a_shipping_method), Snackbar.LENGTH_LONG).show();
                    }
                    break;
                } else if (findViewById(R.id.paymentMethodsCV).getAlpha() == 1) {
                    // Without a tracking code there is no registered order to pay, so the user is
                    // warned and sent back to the main activity.
                    if (orm.getTrackingCode() == null || orm.getTrackingCode().equals("") || orm.getTrackingCode().isEmpty()) {
                        final SweetAlertDialog dialog = new SweetAlertDialog(ProductShoppingCartActivity.this, SweetAlertDialog.WARNING_TYPE);
                        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        dialog.setTitleText("خطا");
                        dialog.setContentText("سفارش ثبت نشده است ");
                        dialog.setConfirmText("تایید");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialog.hide();
                                backToMainActivity();

                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                    } else {

                        if (chosenPayment != null) {
                            // Set before either payment path starts, so a return through onResume
                            // polls the order status.
                            waitForOrderCheck = true;
                            // The payment id "19" takes the in-app credit branch below. Any other
                            // id opens the method's server URL in the browser, and the result
                            // comes back by the deep link or by the onResume poll.
                            if (!chosenPayment.getId().equals("19")) {
                                shopBtn.setEnabled(false);
                                // open browser
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String finalurl = Constants.WEB_SERVER + chosenPayment.getUrl();
                                // The applied discount id is added to the payment URL.
                                if (discountModel.getId() != 0) {
                                    finalurl += "&diccodeId=" + discountModel.getId();
                                }
                                if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "url: " + finalurl);
                                intent.setData(Uri.parse(finalurl));
                                startActivity(intent);
                                break;
                            } else if (chosenPayment.getId().equals("19")) {
                                shopBtn.setEnabled(false);
                                shopBtnProgress.start();
                                // The credit request is built only when a membership id is stored
                                // rather than the FALSE marker.
                                if (!Snippets.getSP(Constants.USER_MEMBERSHIP_ID).equals(Constants.FALSE)) {
                                    String credit_url = Constants.CREDIT_LINK +
                                            "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
                                    if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + credit_url);
                                    StringRequest strReq = new StringRequest(Request.Method.GET,
                                            credit_url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                                            Gson gson = new Gson();

                                            Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                                            }.getType();

                                            FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);

                                            if (feedBack.getStatus() == 1) {


                                                creditModell = feedBack.getValue();
                                                // Available funds are credit plus debt. Example:
                                                // credit 500,000 with debt -100,000 gives 400,000. A
                                                // total of 450,000 is refused with a dialog, while a
                                                // total of 400,000 or less sends the credit payment
                                                // request.
                                                if (creditModell.getCredit() + creditModell.getDebt() < total) {
                                                    SweetAlertDialog pDialog;

                                                    pDialog = new SweetAlertDialog(ProductShoppingCartActivity.this, SweetAlertDialog.WARNING_TYPE);
                                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                                    pDialog.setTitleText("پرداخت انجام نشد ");
                                                    pDialog.setContentText("اعتبار کافی ندارید!");
                                                    pDialog.setConfirmText("تایید");
                                                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                            pDialog.hide();
                                                            shopBtnProgress.stop();
                                                            shopBtn.setEnabled(true);

                                                        }
                                                    });
                                                    pDialog.setCancelable(false);
                                                    pDialog.show();
                                                } else if (creditModell.getCredit() + creditModell.getDebt() >= total) {
                                                    // The credit payment carries the membership id, the
                                                    // order tracking code and, when a discount is
                                                    // applied, the discount id.
                                                    String payUrl = Constants.DO_CREDIT_PAY +
                                                            "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID)
                                                            + "&orderid=" + orm.getTrackingCode();
                                                    if (discountModel.getId() != 0) {
                                                        payUrl += "&diccodeId=" + discountModel.getId();
                                                    }
                                                    if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + payUrl);
                                                    StringRequest payRequest = new StringRequest(Request.Method.GET,
                                                            payUrl, new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + response);
                                                            Gson gson = new Gson();

                                                            Type collectionType = new TypeToken<FeedBackModel<String>>() {
                                                            }.getType();

                                                            FeedBackModel<String> feedBack = gson.fromJson(response, collectionType);

                                                            // On success, the dialog's confirm clears the stored
                                                            // cart and the in-memory list and returns to the
                                                            // main activity. On failure, the confirm only stops
                                                            // the progress and re-enables the button.
                                                            if (feedBack.getStatus() == 1) {
                                                                SweetAlertDialog dialog = new SweetAlertDialog(ProductShoppingCartActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                                                dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                                                dialog.setTitleText("خرید شما با موفقیت انجام شد.");
                                                                dialog.setContentText(feedBack.getMessage());
                                                                dialog.setConfirmText("تایید");
                                                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                        dialog.hide();
                                                                        shopBtnProgress.stop();
                                                                        Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                                                                        Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                                                                        modelList.clear();
                                                                        backToMainActivity();
                                                                    }
                                                                });
                                                                dialog.setCancelable(false);
                                                                dialog.show();
                                                            } else {
                                                                SweetAlertDialog dialog = new SweetAlertDialog(ProductShoppingCartActivity.this, SweetAlertDialog.WARNING_TYPE);
                                                                dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                                                dialog.setTitleText("خرید شما انجام نشد.");
                                                                dialog.setContentText(feedBack.getMessage());
                                                                dialog.setConfirmText("تایید");
                                                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                                    @Override
                                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                        dialog.hide();
                                                                        shopBtnProgress.stop();
                                                                        shopBtn.setEnabled(true);

                                                                    }
                                                                });
                                                                dialog.setCancelable(false);
                                                                dialog.show();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {

                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + error);
                                                            shopBtnProgress.stop();
                                                            shopBtn.setEnabled(true);
                                                            Snackbar.make(findViewById(R.id.rootLayout),
                                                                    getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                                                        }
                                                    });

                                                    payRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                            Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                    // Adding request to request queue
                                                    if (Snippets.isOnline(ProductShoppingCartActivity.this)) {
                                                        AppController.getInstance().addToRequestQueue(payRequest, "request");
                                                    }
                                                }
                                            } else {
                                                shopBtnProgress.stop();
                                                shopBtn.setEnabled(true);
                                                Snackbar.make(findViewById(R.id.rootLayout),
                                                        getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            shopBtnProgress.stop();
                                            shopBtn.setEnabled(true);
                                            Snackbar.make(findViewById(R.id.rootLayout),
                                                    getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                                        }
                                    });

                                    strReq.setRetryPolicy(new DefaultRetryPolicy(
                                            Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    // Adding request to request queue
                                    if (Snippets.isOnline(this)) {
                                        AppController.getInstance().addToRequestQueue(strReq, "request");
                                    } else {
                                        shopBtnProgress.stop();
                                        shopBtn.setEnabled(true);
                                        Snackbar.make(findViewById(R.id.rootLayout),
                                                getString(R.string.you_are_offline), Snackbar.LENGTH_LONG).show();
                                    }
                                }


                            }

                        } else {
                            Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.choose_a_payment_method), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    }
                } else {
                    // Fallback branch, reached from the cart list. Each item with a selected color
                    // adds its most specific variant id: the material id when color, size and
                    // material are all set, the size id when color and size are set, otherwise the
                    // color id. Items without a color add nothing.
                    return_list.clear();
                    for (int i = 0; i < modelList.size(); i++) {

                        if (modelList.get(i).getSelectedColor() != null) {
                            int id = modelList.get(i).getSelectedColor().getColorId();
                            if (modelList.get(i).getSelectedSize() != null) {
                                id = modelList.get(i).getSelectedSize().getId();
                                if (modelList.get(i).getSelectedMaterial() != null) {
                                    id = modelList.get(i).getSelectedMaterial().GetID();
                                }
                            }

                            return_list.add(id);


                        }

                    }
                    // When any variant ids were collected, SettingInfo decides whether their stock
                    // is checked first. Otherwise the shipping methods are fetched directly.
                    if (return_list.size() > 0) {

                        SettingInfo(return_list);
                        break;
                    }
                    getShippingMethods();
                    break;
                }


            case R.id.toolbarClose:
                if (openedFromBrowser) {
                    backToMainActivity();
                } else {
                    finish();
                }
                break;
            case R.id.backToMainPage:
                backToMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the currently selected address for an existing order. The order id is the part of
     * trackingCode before the first slash; for example, 1234/AB gives 1234. On status 1 it
     * continues to the payment methods, and any other outcome offers a retry of this call.
     */
    private void ChangeOrderAdderss() {
        String[] separated = trackingCode.split("/");

        if (separated.length != 0) {
            String url = Constants.CHANGE_ADDRESS +
                    "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID) +
                    "&&orderId=" + separated[0];
            Gson gson = new Gson();
            // Round-tripping the shared address through JSON creates a separate AddressModel, so
            // the text appended below does not change AppController.selected_address.
            String sent_address_json = gson.toJson(AppController.selected_address);
            AddressModel sent_address = gson.fromJson(sent_address_json, AddressModel.class);
            // For one specific APP_ID, the tracking code is appended to the address text as an
            // order-number line.
            if (Constants.APP_ID.equals("goldengold")) {
                sent_address.setAddress(sent_address.getAddress() + "\nشماره سفارش: " + trackingCode);
            }

            final String jsonData = gson.toJson(sent_address);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Constants.DEBUG) Log.i("address response", response);
                    Gson gson = new Gson();

                    Type collectionType = new TypeToken<FeedBackModel>() {
                    }.getType();

                    FeedBackModel feedBack = null;
                    try {
                        feedBack = gson.fromJson(response, collectionType);
                    } catch (Exception e) {

                    }
                    if (feedBack != null && feedBack.getStatus() == 1) {
                        getPaymentMethods();
                    } else {
                        snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                                "خطا در اتصال", Snackbar.LENGTH_LONG)
                                .setAction("تلاش مجدد", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ChangeOrderAdderss();
                                    }
                                })
                                .setActionTextColor(Color.YELLOW);
                        snackbar.show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            "خطا در اتصال", Snackbar.LENGTH_LONG)
                            .setAction("تلاش مجدد", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ChangeOrderAdderss();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }) {

                // The overrides of getBodyContentType and getBody make the request send the
                // address JSON as the raw POST body, encoded in Volley's params encoding.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return jsonData == null ? null : jsonData.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            if (Snippets.isOnline(this)) {
                AppController.getInstance().addToRequestQueue(strReq, "request");
            }
        }

    }

    /**
     * Opens the main activity at the root category with FROM_SPLASH set, in a new task that clears
     * the old one so back cannot return to this checkout, then finishes this instance.
     */
    private void backToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.PARENT_ID, 0);
        intent.putExtra(Constants.FROM_SPLASH, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the order. It copies the selected address onto every cart item, wraps each item in
     * a ShoppingCartSendModel, and posts the list as JSON with the membership id, shipping id and
     * optional package id in the URL. Status 1 stores orm and trackingCode and moves on to the
     * payment methods. AppController.selected_address and chosenShipping must be set before the
     * call.
     */
    private void doPayment() {

        List<ShoppingCartSendModel> sendModelList = new ArrayList<>();

        for (ShoppingCartProductModel modelcart : modelList) {
            modelcart.setTel(AppController.selected_address.getTel());
            modelcart.setTel2(AppController.selected_address.getTel2());
            modelcart.setPostCode(AppController.selected_address.getPostCode());
            modelcart.setAddress(AppController.selected_address.getAddress());
            modelcart.setProvince(AppController.selected_address.getProvince());
            modelcart.setCity(AppController.selected_address.getCity());
            modelcart.setReciver(AppController.selected_address.getReciver());
            modelcart.setLat(AppController.selected_address.getLat());
            modelcart.setLon(AppController.selected_address.getLon());
            sendModelList.add(new ShoppingCartSendModel(modelcart));
        }
        String url = Constants.ORDER_LINK + "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID) + "&shippingId=" + chosenShipping.getId();
        // pId is sent only for a real package choice; 0 means no package was picked or offered.
        if (chosen_package_id != 0) {
            url += "&pId=" + chosen_package_id;
        }
        if (Constants.DEBUG) Log.w("doPaymentURL", "url: " + url);
        Gson gson = new Gson();
        final String jsonData = gson.toJson(sendModelList);
        if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "json post data: " + jsonData);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<OrderResponseModel>>() {
                }.getType();

                FeedBackModel<OrderResponseModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {

                }
                // A response that Gson cannot parse leaves feedBack null and is reported as a
                // connection error.
                if (feedBack != null) {
                    if (feedBack.getStatus() == 1) {
                        orm = feedBack.getValue();
                        trackingCode = feedBack.getValue().getTrackingCode();
                        getPaymentMethods();
                    } else {
                        shopBtn.setEnabled(true);
                        shopBtnProgress.stop();

                        // As in the other checkout requests, status 21 clears the stored login and
                        // offers sign-in or sign-up. A result code of 1 from either screen resumes
                        // checkout at getShippingMethods through onActivityResult.
                        if (feedBack.getStatus() == 21) {
                            Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                            Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProductShoppingCartActivity.this, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle("وارد حساب کاربری شوید");
                            builder.setMessage(getString(R.string.you_need_to_login_msg));
                            builder.setPositiveButton(getString(R.string.action_sign_in), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(ProductShoppingCartActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, MainActivity.LOGIN_REQUEST_CODE);
                                }
                            });
                            builder.setNeutralButton(getString(R.string.cancel), null);
                            builder.setNegativeButton(getString(R.string.action_sign_up), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(ProductShoppingCartActivity.this, SignUpActivity.class);
                                    startActivityForResult(intent, MainActivity.SIGNUP_REQUEST_CODE);
                                }
                            });
                            builder.show();
                        } else {
                            snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                                    getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doPayment();
                                        }
                                    })
                                    .setActionTextColor(Color.YELLOW);
                            snackbar.show();
                            Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, ProductShoppingCartActivity.this);
                        }
                    }
                } else {
                    shopBtn.setEnabled(true);
                    shopBtnProgress.stop();
                    Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                shopBtn.setEnabled(true);
                shopBtnProgress.stop();
                Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.try_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doPayment();
                            }
                        })
                        .setActionTextColor(Color.YELLOW)
                        .show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return jsonData == null ? null : jsonData.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The progress indicator and the disabled button are set only after the request is queued.
        // While offline, the snackbar offers to call this method again.
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
            shopBtn.setEnabled(false);
            shopBtnProgress.start();
        } else {
            snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                    getString(R.string.you_are_offline), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            doPayment();
                        }
                    })
                    .setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Fetches the payment methods for the registered order by its tracking code. With status 4, a
     * dialog shows the tracking code, and its confirm clears the cart and opens the main activity.
     * Status 1 stores the list and shows the payment card, and status 21 asks for login.
     * Unreadable responses, other statuses and errors offer a retry.
     */
    private void getPaymentMethods() {

        String url = Constants.PAYMENT_METHODS + "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID) + "&orderid=" + orm.getTrackingCode();
        if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "url: " + url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<PaymentMethodModel>>() {
                }.getType();

                FeedBackModel<PaymentMethodModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {

                }
                if (feedBack == null) {
                    shopBtnProgress.stop();
                    shopBtn.setEnabled(true);
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPaymentMethods();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                    return;
                }
                if (feedBack.getStatus() == 4) {
                    shopBtnProgress.stop();
                    // onCreate set AppController.applicationContext to this activity, so the
                    // dialog attaches to this screen.
                    SweetAlertDialog pDialog = new SweetAlertDialog(AppController.applicationContext, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText("ثبت سفارش");
                    pDialog.setContentText("سفارش شما با کد پیگیری " + trackingCode + " ثبت شد.");
                    pDialog.setConfirmText("تایید");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Snippets.setSP(Constants.SP_SHOPPING_CART, Constants.FALSE);
                            // cleanlist stops onPause from saving the old cart back after
                            // finish().
                            cleanlist = true;
                            Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, Constants.FALSE);
                            Intent intent = new Intent(ProductShoppingCartActivity.this, MainActivity.class);
                            intent.putExtra(Constants.PARENT_ID, 0);
                            intent.putExtra(Constants.FROM_SPLASH, true);
                            startActivity(intent);
                            finish();
                        }
                    });
                    pDialog.show();
                } else if (feedBack.getStatus() == 1) {
                    paymentMethods = feedBack.getValueList();
                    showPaymentMethods();
                } else if (feedBack.getStatus() == 21) {
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    shopBtnProgress.stop();
                    shopBtn.setEnabled(true);
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductShoppingCartActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("وارد حساب کاربری شوید");
                    builder.setMessage(getString(R.string.you_need_to_login_msg));
                    builder.setPositiveButton(getString(R.string.action_sign_in), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(ProductShoppingCartActivity.this, LoginActivity.class);
                            startActivityForResult(intent, MainActivity.LOGIN_REQUEST_CODE);
                        }
                    });
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Snippets.showSlideUp(baseLinear, true, ProductShoppingCartActivity.this);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.action_sign_up), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(ProductShoppingCartActivity.this, SignUpActivity.class);
                            startActivityForResult(intent, MainActivity.SIGNUP_REQUEST_CODE);
                        }
                    });
                    builder.show();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getPaymentMethods();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                shopBtnProgress.stop();
                shopBtn.setEnabled(true);
                snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.try_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getPaymentMethods();
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
            shopBtnProgress.start();
            shopBtn.setEnabled(false);
        } else {
            snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                    getString(R.string.you_are_offline), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPaymentMethods();
                        }
                    })
                    .setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Fills the payment card with one row per method, showing its extra cost, name, description
     * and icon, plus credit and debt labels for the credit method. It then hides the earlier step
     * cards, slides the payment card in, and re-enables the shop button.
     */
    private void showPaymentMethods() {
        // Clearing first drops the rows built on an earlier visit to this step, so methods are not
        // listed twice after going back and forward.
        if (paymentMethodsLay.getChildCount() > 0) {
            paymentMethodsLay.removeAllViews();
            paymentMethodsLay.removeAllViews();
        }
        for (PaymentMethodModel payment : paymentMethods) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_payment_method, paymentMethodsLay, false);
            final RadioButton radioButton = (RadioButton) row.findViewById(R.id.radioBtn);
            TextView value = (TextView) row.findViewById(R.id.priceValue);
            value.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(payment.getExtraCost()))) + getString(R.string.rial));
            // Names and descriptions of one character or less keep the layout's default text.
            if (payment.getName() != null && payment.getName().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.title);
                titleText.setText(payment.getName());
            }
            if (payment.getDesc() != null && payment.getDesc().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.desc);
                titleText.setText(payment.getDesc());
                if (payment.getId().equals("19")) {
                    row.findViewById(R.id.lbl_credit).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.lbl_debt).setVisibility(View.VISIBLE);
                    // A separate credit request fills the credit and debt labels asynchronously.
                    // The captured row lets the response write into this row's views after the
                    // loop has moved on.
                    if (!Snippets.getSP(Constants.USER_MEMBERSHIP_ID).equals(Constants.FALSE)) {
                        String credit_url = Constants.CREDIT_LINK +
                                "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
                        if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + credit_url);
                        StringRequest strReq = new StringRequest(Request.Method.GET,
                                credit_url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                                Gson gson = new Gson();

                                Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                                }.getType();

                                FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);

                                if (feedBack.getStatus() == 1) {
                                    creditModell = feedBack.getValue();
                                    TextView lbl_credit = (TextView) row.findViewById(R.id.lbl_credit);

                                    lbl_credit.setText(Constants.persianNumbers("سقف خرید : " + Constants.formatPrice("" + creditModell.getCredit())));


                                    // A negative debt is shown under one label, and a zero or
                                    // positive debt under the other.
                                    if (creditModell.getDebt() < 0) {
                                        TextView lbl_debt = (TextView) row.findViewById(R.id.lbl_debt);
                                        lbl_debt.setText(Constants.persianNumbers("بدهی : " + Constants.formatPrice("" + creditModell.getDebt())));
                                    } else if (creditModell.getDebt() >= 0) {
                                        TextView lbl_debt = (TextView) row.findViewById(R.id.lbl_debt);
                                        lbl_debt.setText(Constants.persianNumbers("بستانکاری : " + Constants.formatPrice("" + creditModell.getDebt())));
                                    }

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });

                        strReq.setRetryPolicy(new DefaultRetryPolicy(
                                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        if (Snippets.isOnline(this)) {
                            AppController.getInstance().addToRequestQueue(strReq, "request");
                        }
                    }
                }
            }

            // Each listener captures its own payment model. Checking a radio unchecks the previous
            // one, records the new choice, and recomputes the total so the extra cost shows at
            // once.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (chosenPaymentRadioButton != null) {
                            chosenPaymentRadioButton.setCheckedImmediately(false);
                        }
                        chosenPayment = payment;
                        chosenPaymentRadioButton = radioButton;
                        increaseOrDecreaseCount();
                    }
                }
            });
            // Image paths of five characters or fewer are treated as absent, and the image view is
            // shrunk to 1 px wide instead of loading anything.
            if (payment.getImage() != null && payment.getImage().length() > 5) {
                final ImageView image = (ImageView) row.findViewById(R.id.image);
                Picasso.with(this)
                        .load(Constants.WEB_SERVER + payment.getImage())
                        .into(image);
            } else {
                row.findViewById(R.id.image).getLayoutParams().width = 1;
            }

            Snippets.setFontForActivity(row);

            paymentMethodsLay.addView(row);
        }

        ((TextView) findViewById(R.id.shopBtn)).setText(getString(R.string.payment));
        Snippets.showFade(findViewById(R.id.shippingMethodsCV), false, 400);
        Snippets.showFade(findViewById(R.id.packageMethodsCV), false, 400);
        Snippets.showFade(findViewById(R.id.discountCV), false, 400);
        Snippets.showSlideUp(findViewById(R.id.paymentMethodsCV), true, this);
        findViewById(R.id.paymentMethodsCV).bringToFront();
        shopBtnProgress.stop();
        shopBtn.setEnabled(true);
    }

    /**
     * Builds packaging rows the same way showPaymentMethods builds payment rows, using each
     * option's price instead of an extra cost. It then fades the shipping card out and slides the
     * package card in.
     */
    private void showPackageMethods() {
        if (packageMethodsLay.getChildCount() > 0) {
            packageMethodsLay.removeAllViews();
            packageMethodsLay.removeAllViews();
        }
        for (final PackageMethodModel packageMethod : packageMethods) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_payment_method, packageMethodsLay, false);
            final RadioButton radioButton = (RadioButton) row.findViewById(R.id.radioBtn);
            TextView value = (TextView) row.findViewById(R.id.priceValue);
            value.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(packageMethod.getPrice()))) + getString(R.string.rial));
            if (packageMethod.getName() != null && packageMethod.getName().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.title);
                titleText.setText(packageMethod.getName());
            }
            if (packageMethod.getDesc() != null && packageMethod.getDesc().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.desc);
                titleText.setText(packageMethod.getDesc());
            }

            // Choosing a package sets chosenPackage and chosen_package_id, which doPayment sends
            // as pId, and recomputes the total with its price.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (chosenPackageRadioButton != null) {
                            chosenPackageRadioButton.setCheckedImmediately(false);
                        }
                        chosenPackage = packageMethod;
                        chosenPackageRadioButton = radioButton;
                        chosen_package_id = chosenPackage.getId();
                        increaseOrDecreaseCount();
                    }
                }
            });
            if (packageMethod.getImage() != null && packageMethod.getImage().length() > 5) {
                final ImageView image = (ImageView) row.findViewById(R.id.image);
                Picasso.with(this)
                        .load(Constants.WEB_SERVER + packageMethod.getImage())
                        .into(image);
            } else {
                row.findViewById(R.id.image).getLayoutParams().width = 1;
            }

            Snippets.setFontForActivity(row);

            packageMethodsLay.addView(row);


        }

        ((TextView) findViewById(R.id.shopBtn)).setText(getString(R.string.payment));
        Snippets.showFade(findViewById(R.id.shippingMethodsCV), false, 400);
        Snippets.showSlideUp(findViewById(R.id.packageMethodsCV), true, this);
        findViewById(R.id.packageMethodsCV).bringToFront();
        shopBtnProgress.stop();
        shopBtn.setEnabled(true);
    }

    /**
     * Posts the cart as ShoppingCartSendModel JSON to get the shipping methods available for it.
     * Status 1 stores them and switches to the address card, setting the button label that onClick
     * uses for the address step; showShippingMethods builds the list later. Status 21 asks for
     * login, status 11 reports that no method was found, and errors offer a retry.
     */
    private void getShippingMethods() {
        List<ShoppingCartSendModel> sendModelList = new ArrayList<>();
        for (ShoppingCartProductModel cartModel : modelList) {
            sendModelList.add(new ShoppingCartSendModel(cartModel));
        }
        String url = Constants.SHIPPING_METHOD_LINK +
                "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
        if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "url: " + url);
        Gson gson = new Gson();
        final String jsonData = gson.toJson(sendModelList);
        if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "json post data: " + jsonData);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<ShippingMethodModel>>() {
                }.getType();

                FeedBackModel<ShippingMethodModel> feedBack = gson.fromJson(response, collectionType);

                if (feedBack.getStatus() == 1) {
                    shippingMethods = feedBack.getValueList();
                    CardView row;
                    row = (CardView) findViewById(R.id.addressVc);
                    row.setVisibility(View.VISIBLE);
                    findViewById(R.id.addressVc).setAlpha(1);
                    findViewById(R.id.shoppingCartBaseSV).setVisibility(View.GONE);
                    findViewById(R.id.shoppingCartBaseSV).setAlpha(0);
                    // The address card fonts are applied each time the card is shown.
                    ProductShoppingCartActivity.SetFontForaddressCart(row);
                    shopBtnProgress.stop();
                    shopBtn.setEnabled(true);
                    shopBtn.setText("ادامه");
                    shippingMethodsLay.setVisibility(View.VISIBLE);
                    findViewById(R.id.addressVc).bringToFront();

                    // One specific APP_ID gets the typed address form, bound by initialView. Other
                    // ids show the stored default address.
                    if (Constants.APP_ID.equals("goldengold")) {
                        scroll_defualt_address.setVisibility(View.GONE);
                        golden_address.setVisibility(View.VISIBLE);
                        initialView();
                    } else if (!Constants.APP_ID.equals("goldengold")) {
                        scroll_defualt_address.setVisibility(View.VISIBLE);
                        golden_address.setVisibility(View.GONE);
                    }
                } else {
                    if (feedBack.getStatus() == 21) {
                        Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                        Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                        shopBtnProgress.stop();
                        shopBtn.setEnabled(true);
                        Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                        Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductShoppingCartActivity.this, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("وارد حساب کاربری شوید");
                        builder.setMessage(getString(R.string.you_need_to_login_msg));
                        builder.setPositiveButton(getString(R.string.action_sign_in), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(ProductShoppingCartActivity.this, LoginActivity.class);
                                startActivityForResult(intent, MainActivity.LOGIN_REQUEST_CODE);
                            }
                        });
                        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Snippets.showSlideUp(baseLinear, true, ProductShoppingCartActivity.this);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.action_sign_up), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(ProductShoppingCartActivity.this, SignUpActivity.class);
                                startActivityForResult(intent, MainActivity.SIGNUP_REQUEST_CODE);
                            }
                        });
                        builder.show();
                    }

                    if (feedBack.getStatus() == 11) {
                        shopBtnProgress.stop();
                        shopBtn.setEnabled(true);
                        snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                                R.string.no_shipping_method_found, Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getShippingMethods();
                                    }
                                })
                                .setActionTextColor(Color.YELLOW);
                        snackbar.show();
                    } else {
                        shopBtnProgress.stop();
                        shopBtn.setEnabled(true);
                        snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                                getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getShippingMethods();
                                    }
                                })
                                .setActionTextColor(Color.YELLOW);
                        snackbar.show();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the cart list fades back in, the button is re-enabled, and
                // its progress indicator is hidden.
                Snippets.showFade(baseLinear, true, 400);
                findViewById(R.id.shopBtn).setEnabled(true);
                shopBtnProgress.setVisibility(View.GONE);
                shopBtnProgress.stop();
                shopBtn.setEnabled(true);
                snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.try_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getShippingMethods();
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return jsonData == null ? null : jsonData.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
            shopBtnProgress.setVisibility(View.VISIBLE);
            shopBtnProgress.start();
            shopBtn.setEnabled(false);
        } else {
            snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                    getString(R.string.you_are_offline), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getShippingMethods();
                        }
                    })
                    .setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * Fetches packaging options for the member. Status 6 or an empty list skips the package step
     * and shows the discount card, a non-empty list shows the package card, and status 21 asks for
     * login. The retry actions here restart from getShippingMethods rather than from this call.
     */
    private void getPackageMethods() {

        // The membership id is appended directly to PACKAGE_METHODS, with no parameter name added
        // here.
        String url = Constants.PACKAGE_METHODS + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
        if (Constants.DEBUG) Log.w(Constants.LOG_TAG, "url: " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<PackageMethodModel>>() {
                }.getType();

                FeedBackModel<PackageMethodModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {

                }
                if (feedBack == null) {
                    shopBtnProgress.stop();
                    shopBtn.setEnabled(true);
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getShippingMethods();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                    return;
                }
                if (feedBack.getStatus() == 6) {
                    show_discount_cv();
                } else if (feedBack.getStatus() == 1) {
                    packageMethods = feedBack.getValueList();
                    if (packageMethods.size() > 0) {
                        showPackageMethods();
                    } else if (packageMethods.size() == 0) {
                        show_discount_cv();
                    }
                } else if (feedBack.getStatus() == 21) {
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    shopBtnProgress.stop();
                    shopBtn.setEnabled(true);
                    Snippets.setSP(Constants.IS_LOGGED_IN, Constants.FALSE);
                    Snippets.setSP(Constants.USER_INFO, Constants.FALSE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductShoppingCartActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("وارد حساب کاربری شوید");
                    builder.setMessage(getString(R.string.you_need_to_login_msg));
                    builder.setPositiveButton(getString(R.string.action_sign_in), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(ProductShoppingCartActivity.this, LoginActivity.class);
                            startActivityForResult(intent, MainActivity.LOGIN_REQUEST_CODE);
                        }
                    });
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Snippets.showSlideUp(baseLinear, true, ProductShoppingCartActivity.this);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.action_sign_up), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(ProductShoppingCartActivity.this, SignUpActivity.class);
                            startActivityForResult(intent, MainActivity.SIGNUP_REQUEST_CODE);
                        }
                    });
                    builder.show();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.try_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getShippingMethods();
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                shopBtnProgress.stop();
                shopBtn.setEnabled(true);
                snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.connection_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.try_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getShippingMethods();
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
            shopBtnProgress.start();
            shopBtn.setEnabled(false);
        } else {
            snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                    getString(R.string.you_are_offline), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getShippingMethods();
                        }
                    })
                    .setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

    /**
     * A result code of 1 from login or sign-up restarts checkout at the shipping fetch. Request
     * 66, from the add-address screen, reloads the address card on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MainActivity.LOGIN_REQUEST_CODE:
                if (resultCode == 1) {
                    getShippingMethods();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            R.string.login_unsuccessful, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;
            case MainActivity.SIGNUP_REQUEST_CODE:
                if (resultCode == 1) {
                    getShippingMethods();
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            R.string.signup_unsuccessful, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                break;

            case 66:
                if (resultCode == RESULT_OK) {
                    LoadAddressData();
                }

            default:
                break;
        }
    }

    /**
     * Builds the shipping card from shippingMethods; each row shows the cost or a free label, plus
     * the name, description and any error. A method with an error gets a disabled radio and no
     * listener, so it cannot be chosen. Then the cart list fades out and the shipping card and
     * shop button row slide in.
     */
    private void showShippingMethods() {

        // The typeface is loaded from assets on each call and applied to this card's texts.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/theme.ttf");
        if (shippingMethodsLay.getChildCount() > 0) {
            shippingMethodsLay.removeAllViews();
            shippingMethodsLay.removeAllViews();
        }

        for (final ShippingMethodModel shipping : shippingMethods) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_shipping_method, shippingMethodsLay, false);
            final RadioButton radioButton = (RadioButton) row.findViewById(R.id.radioBtn);
            TextView priceTitle = (TextView) row.findViewById(R.id.priceTitle);
            priceTitle.setTypeface(tf);
            TextView priceValue = (TextView) row.findViewById(R.id.priceValue);

            // A positive free-shipping limit sets the method's cost to 0 when total is strictly
            // above it. This changes the model itself, so later totals also use 0. Example: a
            // limit of 1,000,000 with a total of 1,200,000 gives cost 0 and the free label, while
            // a total of exactly 1,000,000 keeps the cost.
            if (shipping.getFreeShipingLimit() > 0) {
                if (total > shipping.getFreeShipingLimit()) {
                    shipping.setCost(0);
                }
            }
            if (shipping.getCost() > 0) {
                priceValue.setText(Constants.persianNumbers(Constants.formatPrice(String.valueOf(shipping.getCost()))) + getString(R.string.rial));
            } else {
                priceValue.setText("رایگان");
            }
            priceValue.setTypeface(tf);
            if (shipping.getName() != null && shipping.getName().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.title);
                titleText.setText(shipping.getName());
                titleText.setTypeface(tf);
            }
            if (shipping.getDescription() != null && shipping.getDescription().length() > 1) {
                TextView titleText = (TextView) row.findViewById(R.id.desc);
                titleText.setText(shipping.getDescription());
                titleText.setTypeface(tf);
            }

            if (shipping.getError() != null && shipping.getError().length() != 0) {
                radioButton.setEnabled(false);

                TextView shipping_error = (TextView) row.findViewById(R.id.error);
                shipping_error.setText(shipping.getError());
                shipping_error.setTypeface(tf);
                shipping_error.setVisibility(View.VISIBLE);

            } else {
                // The listener records the chosen method and recomputes the total, so the shipping
                // cost shows at once.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            if (chosenShippingRadioButton != null) {
                                chosenShippingRadioButton.setCheckedImmediately(false);
                            }
                            chosenShipping = shipping;
                            chosenShippingRadioButton = radioButton;

                            increaseOrDecreaseCount();
                        }
                    }
                });
            }
            shippingMethodsLay.addView(row);

        }

        ((TextView) findViewById(R.id.shopBtn)).setText(getString(R.string.payment));
        Snippets.showFade(baseLinear, false, 400);
        Snippets.showSlideUp(findViewById(R.id.shippingMethodsCV), true, this);
        findViewById(R.id.shippingMethodsCV).bringToFront();
        shopBtnProgress.stop();
        shopBtn.setEnabled(true);

        Snippets.showSlideUp(findViewById(R.id.shopBtnLay), true, this);
    }

    /**
     * Queues a credit request and returns creditModell immediately, so the value returned is the
     * one held before this request's response. The response replaces the field when its status is
     * 1.
     */
    private CreditModel getCredit() {
        if (!Snippets.getSP(Constants.USER_MEMBERSHIP_ID).equals(Constants.FALSE)) {
            String credit_url = Constants.CREDIT_LINK +
                    "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
            if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + credit_url);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    credit_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                    Gson gson = new Gson();

                    Type collectionType = new TypeToken<FeedBackModel<CreditModel>>() {
                    }.getType();

                    FeedBackModel<CreditModel> feedBack = gson.fromJson(response, collectionType);

                    if (feedBack.getStatus() == 1) {
                        creditModell = feedBack.getValue();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (Snippets.isOnline(this)) {
                AppController.getInstance().addToRequestQueue(strReq, "request");
            }
        }
        return creditModell;
    }

    /**
     * Checks a discount code with the server against the current order amount. The amount sent is
     * items plus shipping plus package, without any payment extra, and spaces in the code become
     * %20. Status 1 stores the discount and recomputes the total; any other status shows an
     * invalid-code message.
     */
    private void verify_discount(String discountCode) {

        String encodedCode = discountCode.replace(" ", "%20");
        total = 0;
        for (final ShoppingCartProductModel product : modelList) {
            total += getprice(product);
        }
        // chosenShipping is read without a null test; in the step order, the discount card is
        // reached only after onClick has required a shipping choice.
        total += chosenShipping.getCost();
        if (chosenPackage != null) {
            total += chosenPackage.getPrice();
        }
        String url = Constants.DISCOUNT + Snippets.getSP(Constants.USER_MEMBERSHIP_ID)
                + "&CodeDiscount=" + encodedCode
                + "&totalPrice=" + total;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<DiscountModel>>() {
                }.getType();

                FeedBackModel<DiscountModel> feedBack = gson.fromJson(response, collectionType);

                if (feedBack.getStatus() == 1) {
                    discountModel = feedBack.getValue();
                    lbl_discount_desc.setVisibility(View.VISIBLE);
                    lbl_discount_desc.setText("کد تخفیف اعمال شد");
                    increaseOrDecreaseCount();
                } else {
                    lbl_discount_desc.setVisibility(View.VISIBLE);
                    lbl_discount_desc.setText("کد تخفیف معتبر نمی باشد یا قبلا استفاده شده است");
                    btn_verify_discount.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only replaces the message text; the code field keeps its value
                // for another try.
                lbl_discount_desc.setText("خطا");

            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        }
    }

    /**
     * Switches to the discount step. It fades out the shipping and package cards, slides the
     * discount card in, re-enables the shop button, hides any earlier discount message and binds
     * the verify button. The next shop tap with this card opaque calls doPayment.
     */
    private void show_discount_cv() {
        ((TextView) findViewById(R.id.shopBtn)).setText(getString(R.string.payment));
        Snippets.showFade(findViewById(R.id.shippingMethodsCV), false, 400);
        Snippets.showFade(findViewById(R.id.packageMethodsCV), false, 400);
        Snippets.showSlideUp(findViewById(R.id.discountCV), true, this);
        findViewById(R.id.discountCV).bringToFront();
        shopBtnProgress.stop();
        shopBtn.setEnabled(true);

        lbl_discount_code.setTypeface(AppController.Fontiran);
        lbl_discount_desc.setTypeface(AppController.Fontiran);
        lbl_discount_desc.setVisibility(View.GONE);
        edt_discount_code.setTypeface(AppController.Fontiran);

        btn_verify_discount.setTypeface(AppController.Fontiran);
        btn_verify_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lbl_discount_desc.setVisibility(View.VISIBLE);
                lbl_discount_desc.setText("در حال پردازش لطفا صبر کنید...");
                verify_discount(edt_discount_code.getText().toString());
            }
        });


    }

    /**
     * Posts the variant ids and reads back the stock of each. A cart item whose color, size or
     * material id matches a returned id, and whose count exceeds the returned count, is lowered to
     * that count, with negative counts becoming 0. Example: 5 units of variant 12 against a
     * returned count of 3 become 3. Any change rebuilds the list and warns the user; no change
     * continues to getShippingMethods.
     */
    private void chaeck_count(ArrayList<Integer> kala) {
        String url = Constants.CHECK_TYPE_COUNT;

        if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "url: " + url);
        Gson gson = new Gson();
        final String finalJsonData = gson.toJson(kala);


        if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "json: " + finalJsonData);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();

                Type collectionType = new TypeToken<FeedBackModel<ArrayList<SentModelForCheckCount>>>() {
                }.getType();

                FeedBackModel<ArrayList<SentModelForCheckCount>> feedBack = gson.fromJson(response, collectionType);

                if (feedBack.getStatus() == 1) {

                    sentModelForCheckCounts = feedBack.getValue();
                    String s = gson.toJson(sentModelForCheckCounts);
                    if (Constants.DEBUG) Log.e(Constants.LOG_TAG, "response: " + s);

                    // This local flag, not the field of the same name, records whether any count
                    // was lowered in this response.
                    boolean onChange = false;


                    for (int i = 0; i < sentModelForCheckCounts.size(); i++) {
                        for (int j = 0; j < modelList.size(); j++) {
                            if (modelList.get(j).getSelectedColor() != null) {
                                if (sentModelForCheckCounts.get(i).getId() == modelList.get(j).getSelectedColor().getColorId() && sentModelForCheckCounts.get(i).getCount() < modelList.get(j).getCount()) {
                                    if (sentModelForCheckCounts.get(i).getCount() < 0) {
                                        sentModelForCheckCounts.get(i).setCount(0);
                                    }
                                    modelList.get(j).setCount(sentModelForCheckCounts.get(i).getCount());
                                    increaseOrDecreaseCount();
                                    onChange = true;
                                }
                                // Size and material ids are compared only for items that also have
                                // a selected color, matching how return_list was built in onClick.
                                if (modelList.get(j).getSelectedSize() != null) {
                                    if (sentModelForCheckCounts.get(i).getId() == modelList.get(j).getSelectedSize().getId() && sentModelForCheckCounts.get(i).getCount() < modelList.get(j).getCount()) {
                                        if (sentModelForCheckCounts.get(i).getCount() < 0) {
                                            sentModelForCheckCounts.get(i).setCount(0);
                                        }
                                        modelList.get(j).setCount(sentModelForCheckCounts.get(i).getCount());
                                        increaseOrDecreaseCount();
                                        onChange = true;
                                    }
                                    if (modelList.get(j).getSelectedMaterial() != null) {
                                        if (sentModelForCheckCounts.get(i).getId() == modelList.get(j).getSelectedMaterial().GetID() && sentModelForCheckCounts.get(i).getCount() < modelList.get(j).getCount()) {
                                            if (sentModelForCheckCounts.get(i).getCount() < 0) {
                                                sentModelForCheckCounts.get(i).setCount(0);
                                            }
                                            modelList.get(j).setCount(sentModelForCheckCounts.get(i).getCount());
                                            increaseOrDecreaseCount();
                                            onChange = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (onChange) {
                        // showShoppingList drops items lowered to 0 and rebuilds the rows and the
                        // total with the new counts. The user then taps the shop button again to
                        // continue.
                        showShoppingList();
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ProductShoppingCartActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("");
                        pDialog.setContentText("بعضی از کالاهای انتخابی قبلا خریده شده اند و حداکثر موجودی آن ها انتخاب شده است");
                        pDialog.setConfirmText("تایید");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.hide();

                            }
                        });
                        pDialog.setCancelable(true);
                        pDialog.show();
                    }
                    else
                    {
                        getShippingMethods();

                    }
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                            "خطا در اتصال", Snackbar.LENGTH_LONG)
                            .setAction("تلاش مجدد", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chaeck_count(return_list);
                                }
                            })
                            .setActionTextColor(Color.YELLOW);
                    snackbar.show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                snackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        "خطا در اتصال", Snackbar.LENGTH_LONG)
                        .setAction("تلاش مجدد", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chaeck_count(return_list);
                            }
                        })
                        .setActionTextColor(Color.YELLOW);
                snackbar.show();
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return finalJsonData == null ? null : finalJsonData.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");

        }
    }

    /**
     * Reads the message field from the settings endpoint. The literal False runs the stock check
     * through chaeck_count, and any other value skips it and fetches the shipping methods. A
     * missing field or a network error only shows a snackbar.
     */
    private void SettingInfo(final ArrayList<Integer> kala) {
        String url = Constants.SETTING;

        if (Constants.DEBUG) Log.d(Constants.LOG_TAG, " url = " + url);
        Log.d("TAG", url);

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            setting = response.getString("message");

                            if (setting.equals("False")) {
                                chaeck_count(kala);
                            } else {
                                getShippingMethods();
                            }


                        } catch (JSONException e) {
                            Snackbar.make(findViewById(R.id.rootLayout),
                                    getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "Error: " + error.getMessage());
                Snackbar.make(findViewById(R.id.rootLayout),
                        getString(R.string.connection_error), Snackbar.LENGTH_LONG).show();
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        }
    }

    /**
     * Binds the typed address form inside golden_address, applies the app font, and focuses the
     * receiver name field. attempSaveAddress reads these fields, so this must run first.
     */
    private void initialView() {

        lbl_province_title = (TextView) findViewById(R.id.lbl_province_title);
        fml_province = (FrameLayout) findViewById(R.id.fml_province);

        lbl_city_title = (TextView) findViewById(R.id.lbl_city_title);
        fml_city = (FrameLayout) findViewById(R.id.fml_city);

        lbl_postal_code = (TextView) findViewById(R.id.lbl_postal_code);
        edt_postal_code = (EditText) findViewById(R.id.edt_postal_code);

        lbl_phone = (TextView) findViewById(R.id.lbl_phone);
        edt_phone = (EditText) findViewById(R.id.edt_phone);

        lbl_mobile = (TextView) findViewById(R.id.lbl_mobile);
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);

        lbl_address_title = (TextView) findViewById(R.id.lbl_address_title);
        edt_address = (EditText) findViewById(R.id.edt_address);
        fml_address = (FrameLayout) findViewById(R.id.fml_address);

        lbl_deliver_name = (TextView) findViewById(R.id.lbl_deliver_name);
        edt_deliver_name = (EditText) findViewById(R.id.edt_deliver_name);

        lin_select_location = (LinearLayout) findViewById(R.id.lin_select_location);
        lbl_select_location = (TextView) findViewById(R.id.lbl_select_location);


        lbl_select_location.setTypeface(AppController.Fontiran);

        lbl_province_title.setTypeface(AppController.Fontiran);


        lbl_city_title.setTypeface(AppController.Fontiran);

        lbl_postal_code.setTypeface(AppController.Fontiran);
        edt_postal_code.setTypeface(AppController.Fontiran);

        lbl_phone.setTypeface(AppController.Fontiran);
        edt_phone.setTypeface(AppController.Fontiran);

        lbl_mobile.setTypeface(AppController.Fontiran);
        edt_mobile.setTypeface(AppController.Fontiran);

        lbl_address_title.setTypeface(AppController.Fontiran);
        edt_address.setTypeface(AppController.Fontiran);

        lbl_deliver_name.setTypeface(AppController.Fontiran);
        edt_deliver_name.setTypeface(AppController.Fontiran);

        edt_deliver_name.requestFocus();
    }

    /**
     * Validates the typed address form. If it is complete, the form is stored as the selected
     * address and the shipping step opens.
     */
    private void attempSaveAddress() {
        edt_phone.setError(null);
        edt_mobile.setError(null);
        edt_address.setError(null);
        edt_postal_code.setError(null);
        edt_deliver_name.setError(null);


        cancle = false;
        focusView = null;

        // Fields are checked in the order receiver name, postal code, mobile, address, and each
        // failure overwrites focusView, so the last empty field gets focus. Example: with name and
        // address both empty, both show errors and the address field is focused.
        if (edt_deliver_name.getText().toString().equals("")) {
            edt_deliver_name.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_deliver_name;
        }

        if (edt_postal_code.getText().toString().equals("")) {
            edt_postal_code.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_postal_code;
        }
        if (edt_mobile.getText().toString().equals("")) {
            edt_mobile.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_mobile;
        }
        if (edt_address.getText().toString().equals("")) {
            edt_address.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_address;
        }

        // focusView is non-null whenever cancle is true, because each failing check sets both.
        if (cancle) {
            // There was an error; focus a field with an error.
            focusView.requestFocus();
        }
        if (!cancle) {
            // The address text puts the receiver, the postal-code field, the address and the
            // mobile number on separate lines, each after its Persian label.
            addressModel.setTel2(edt_mobile.getText().toString());
            addressModel.setAddress("نام گیرنده: " + edt_deliver_name.getText().toString() + "\n" + "شهر و استان: " + edt_postal_code.getText().toString() + "\n" +
                    "آدرس: " + edt_address.getText().toString() + "\n" + "شماره تلفن همراه: " + edt_mobile.getText().toString());
            addressModel.setReciver("" + edt_deliver_name.getText().toString());
            // -1.0 marks an unset location in AppController. A set location is copied onto the
            // address and then reset to -1.0, so it is not reused for a later address.
            if (AppController.lat != -1.0 && AppController.lon != -1.0) {
                addressModel.setLat(AppController.lat);
                addressModel.setLon(AppController.lon);
            }

            AppController.lat = -1.0;
            AppController.lon = -1.0;
            addressModel.setIs_selected(false);
            // doPayment later reads this published address for every cart item.
            AppController.selected_address = addressModel;


            CardView row;
            row = (CardView) findViewById(R.id.addressVc);
            row.setVisibility(View.GONE);
            row.setAlpha(0);
            showShippingMethods();
        }


    }

}
