/*
 * Drives the shopping cart screen end to end under Robolectric. Each test seeds the cart in shared
 * preferences with lines built from product data fetched over HTTP, opens
 * ProductShoppingCartActivity, and moves through checkout by pressing shopBtn, which advances to
 * the next step (address, shipping, packaging, discount, payment) or ends the order. Asynchronous
 * answers are awaited through TestServer.waitUntil, while settle() idles the main looper. The
 * fields c and cart hold the screen most recently built by open, and every helper acts on that
 * screen. AppController's static address selection is shared across tests, so it is cleared before
 * and after each one.
 */
package com.obvitor.storeapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.activities.AddAddressActivity;
import com.obvitor.storeapp.activities.AddressActivity;
import com.obvitor.storeapp.activities.LoginActivity;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.MapsActivity;
import com.obvitor.storeapp.activities.ProductShoppingCartActivity;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.ColorModel;
import com.obvitor.storeapp.model.CreditModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ProductModel;
import com.obvitor.storeapp.model.ShoppingCartProductModel;
import com.obvitor.storeapp.model.SizeModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, the addresses and the checkout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * One Gson instance parses server answers and test addresses, and also writes cart lines into
     * preferences.
     */
    private static final Gson GSON = new Gson();
    /**
     * Address texts expected among the address rows listed after login; row() finds a row by
     * comparing these with its address detail label.
     */
    private static final String ISFAHAN = "اصفهان، خیابان چهارباغ، پلاک ۴", TEHRAN = "تهران، خیابان ولیعصر، کوچه بهار، پلاک ۱۲";
    /**
     * Controller of the cart built by open; tests pause it to have the cart written to preferences
     * and resume it to make the screen reread state such as the chosen address.
     */
    private ActivityController<ProductShoppingCartActivity> c;
    private ProductShoppingCartActivity cart;

    @After
    public void letPendingWorkLand() {
        // Leftover asynchronous work is handed to TestServer.settle after every test.
        TestServer.settle();
    }

    @Before
    public void setUp() {
        TestServer.start();
        reset();
    }

    /**
     * Also runs after each test because AppController keeps these as static fields that outlive a
     * test; -1 for position and coordinates stands for no choice, the value the address test
     * expects after its chosen row is deleted.
     */
    @After
    public void reset() {
        AppController.saved_addresses.clear();
        AppController.selected_address = new AddressModel();
        AppController.selected_position = -1;
        AppController.lat = AppController.lon = -1;
    }

    /**
     * Prices show as Persian-digit rial strings, so expectations are built with rial(). With the
     * phone at 8,900,000 and the shoes at 3,200,000 the total starts at 12,100,000, and one plus
     * click adds 8,900,000 more, giving 21,000,000.
     */
    @Test
    public void cartListsTheLinesAndChangesCountsWithinStock() throws Exception {
        ShoppingCartProductModel phone = line(2, 104, 0, 1), shoes = line(8, 108, 213, 1);
        open(null, phone, shoes);
        // Rows follow the order of the saved lines, so child 0 is the phone and child 1 the shoes.
        View p = child(R.id.shoppingCartBaseLinear, 0), s = child(R.id.shoppingCartBaseLinear, 1);
        assertEquals(phone.getSelectedColor().getColorName(), text(p, R.id.colorTxt));
        assertEquals(shoes.getSelectedSize().getTitle(), text(s, R.id.sizeTxt));
        assertEquals(rial(3200000), text(s, R.id.price));
        assertEquals(rial(8900000 + 3200000), text(cart, R.id.total));

        p.findViewById(R.id.countPlus).performClick();
        assertEquals(rial(2 * 8900000 + 3200000), text(cart, R.id.total));
        // The plus click already made the count 2, so this only shows that a fractional entry does
        // not leave 2.5 on the row.
        typeCount(p, "2.5");
        assertEquals("2", text(p, R.id.count));
        // An entry above stock is capped at the chosen color's quantity, the same stock line()
        // built the row from.
        typeCount(p, "50");
        int stock = phone.getSelectedColor().getQty();
        assertEquals(String.valueOf(stock), text(p, R.id.count));
        // Pausing writes the cart back to preferences; count is a double in the model, so Gson
        // writes a stock of, say, 5 as 5.0.
        c.pause();
        assertTrue(Snippets.getSP(Constants.SP_SHOPPING_CART).contains("\"count\":" + stock + ".0"));

        c.resume();
        // Minus on the shoes' count of 1 and clearing the phone leave no lines, so the empty view
        // shows and the saved cart becomes an empty JSON array rather than the FALSE marker.
        s.findViewById(R.id.countMinus).performClick();
        p.findViewById(R.id.img_clear_order).performClick();
        settle();
        assertEquals(VISIBLE, cart.findViewById(R.id.nodata).getVisibility());
        c.pause();
        assertEquals("[]", Snippets.getSP(Constants.SP_SHOPPING_CART));
    }

    /**
     * The 2000dp height gives the address RecyclerView room to lay out every row, since row() only
     * searches attached children.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void addressesAreListedChosenDeletedAndAddedWithTheDevicePosition() throws Exception {
        login(null);
        open(null, line(10, 0, 0, 1));
        cart.findViewById(R.id.btn_change_address).performClick();
        // The change-address button starts AddressActivity; the test builds that screen from the
        // captured intent, and its list fills asynchronously, hence the wait for at least two
        // rows.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(AddressActivity.class, next(cart)).setup().get().findViewById(R.id.list_address);
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        settle();
        int n = list.getAdapter().getItemCount();
        row(list, ISFAHAN).findViewById(R.id.cv1).performClick();
        // The cart shows the chosen address only after a pause and resume, when it reads the
        // selection again.
        c.pause().resume();
        assertEquals(ISFAHAN, text(cart, R.id.txt_address));
        settle();
        row(list, TEHRAN).findViewById(R.id.lin_delete_address).performClick();
        settle();
        assertEquals(n - 1, list.getAdapter().getItemCount());

        // Saving with every field empty must put an error on the address field before any location
        // is chosen.
        cart.findViewById(R.id.btn_new_address).performClick();
        Intent toAdd = next(cart);
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
        add.findViewById(R.id.btn_save_address).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.edt_address)).getError());
        ShadowLocationManager gps = shadowOf((LocationManager) add.getSystemService(Activity.LOCATION_SERVICE));
        // With GPS off, choosing a location shows a dialog whose confirm button sends the user to
        // the system location settings.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        add.findViewById(R.id.lin_select_location).performClick();
        confirm(dialog());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(add).getAction());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        // With GPS on and a last known fix of 35.7, 51.4, the map screen opens on that point and
        // shows it as "lat, lon"; confirming finishes it.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        add.findViewById(R.id.lin_select_location).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next(add)).setup().get();
        assertEquals("35.7, 51.4", text(maps, R.id.locationTxt));
        maps.findViewById(R.id.confirmBtn).performClick();
        assertTrue(maps.isFinishing());

        // The address field gets its own text and the other four get 0711.
        for (int f : new int[]{R.id.edt_deliver_name, R.id.edt_address, R.id.edt_postal_code, R.id.edt_phone, R.id.edt_mobile})
            ((EditText) add.findViewById(f)).setText(f == R.id.edt_address ? "شیراز" : "0711");
        add.findViewById(R.id.btn_save_address).performClick();
        // The longitude picked on the map step ends up in the saved address; the result is then
        // delivered to the cart by hand, since Robolectric does not route results between
        // separately built activities.
        assertEquals(51.4, AppController.selected_address.getLon(), 1e-9);
        shadowOf(cart).receiveResult(toAdd, shadowOf(add).getResultCode(), new Intent());
        assertEquals("شیراز", text(cart, R.id.txt_address));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theChosenAddressKeepsItsFieldsAndDeletingRowsMovesTheChoice() {
        // The three addresses differ only in their address text, which row() matches on; tel and
        // lat are shared so the chosen one's fields can be checked.
        for (String street : new String[]{"الف", "ب", "ج"})
            AppController.saved_addresses.add(GSON.fromJson("{\"address\":\"" + street + "\",\"tel\":\"0311\",\"lat\":32.65}", AddressModel.class));
        // no member stored (USER_INFO is FALSE): the list still opens
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(AddressActivity.class).setup().get().findViewById(R.id.list_address);
        settle();
        row(list, "ب").findViewById(R.id.cv1).performClick();
        AddressModel chosen = AppController.selected_address;
        assertEquals("ب|0311|32.65", chosen.getAddress() + "|" + chosen.getTel() + "|" + chosen.getLat());
        settle();
        // Deleting the row above the chosen one moves it from index 1 to 0, and selected_position
        // must follow so it still points at the same object.
        row(list, "الف").findViewById(R.id.lin_delete_address).performClick();
        settle();
        assertEquals(chosen, AppController.saved_addresses.get(AppController.selected_position));
        // Deleting the chosen row clears the choice: position back to -1 and a different
        // AddressModel in selected_address.
        row(list, "ب").findViewById(R.id.lin_delete_address).performClick();
        assertEquals(-1, AppController.selected_position);
        assertTrue(AppController.selected_address != chosen);
    }

    /**
     * With goods total G, packaging option 1 adds 150,000 and code OFF50 takes 500,000 off, so the
     * total reads G, then G+150,000, then G-350,000.
     */
    @Test
    public void checkoutChecksStockThenOffersShippingPackagingAndDiscountAndPlacesTheOrder() throws Exception {
        login(null);
        // The second line asks for 9 units; the first press checks stock, shows a dialog with the
        // expected phrase and lowers that count below 9.
        open(null, line(2, 103, 0, 1), line(8, 109, 215, 9));
        cart.findViewById(R.id.shopBtn).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(this.<SweetAlertDialog>dialog().getContentText().contains("حداکثر موجودی"));
        assertTrue(Integer.parseInt(text(child(R.id.shoppingCartBaseLinear, 1), R.id.count)) < 9);

        press(R.id.addressVc);
        press(R.id.shippingMethodsCV);
        // Shipping method 0 shows a price label with the expected text, while method 1 has a
        // disabled radio button and a visible error view.
        assertEquals("رایگان", text(child(R.id.shippingMethodsLay, 0), R.id.priceValue));
        assertFalse(child(R.id.shippingMethodsLay, 1).findViewById(R.id.radioBtn).isEnabled());
        assertEquals(VISIBLE, child(R.id.shippingMethodsLay, 1).findViewById(R.id.error).getVisibility());
        choose(R.id.shippingMethodsLay, 0);
        // amount() reads the Persian-digit total back as a number, the base for the packaging and
        // discount sums.
        long goods = amount(text(cart, R.id.total));
        press(R.id.packageMethodsCV);
        choose(R.id.packageMethodsLay, 1);
        assertEquals(rial(goods + 150000), text(cart, R.id.total));
        press(R.id.discountCV);
        discount("OFF50", "کد تخفیف اعمال شد");
        assertEquals(rial(goods + 150000 - 500000), text(cart, R.id.total));

        press(R.id.paymentMethodsCV);
        // Two payment methods are offered; the other tests use index 0 to pay from credit and
        // index 1 to pay online.
        assertEquals(2, ((ViewGroup) cart.findViewById(R.id.paymentMethodsLay)).getChildCount());
    }

    @Test
    public void payingFromCreditTakesTheTotalFromTheCreditAndEmptiesTheCart() throws Exception {
        login(null);
        toPaymentMethods(0, line(2, 103, 0, 1));
        View credit = child(R.id.paymentMethodsLay, 0);
        // The credit is read straight from the server before paying, and the screen's credit label
        // must first show the same figure once it loads.
        long before = credit();
        TestServer.waitUntil(() -> amount(text(credit, R.id.lbl_credit)) == before);
        assertEquals(0, amount(text(credit, R.id.lbl_debt)));
        choose(R.id.paymentMethodsLay, 0);
        long total = amount(text(cart, R.id.total));
        SweetAlertDialog done = pay();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        // The server credit drops by exactly the order total: 10,000,000 before and a total of
        // 8,900,000 would leave 1,100,000.
        assertEquals(before - total, credit());
        confirm(done);
        // After confirming, the saved cart is set to the FALSE marker, not an empty list, and the
        // home screen is started.
        assertEquals(Constants.FALSE, Snippets.getSP(Constants.SP_SHOPPING_CART));
        assertEquals(MainActivity.class.getName(), next(cart).getComponent().getClassName());
    }

    @Test
    public void payingOnlineOpensTheBankAndChecksThePaymentBackInTheApp() throws Exception {
        login(null);
        toPaymentMethods(0, line(2, 103, 0, 1));
        choose(R.id.paymentMethodsLay, 1);
        // Paying online starts an ACTION_VIEW intent to the bank page with the order id as a query
        // parameter; the id is encoded for comparison because the URI string keeps it encoded.
        cart.findViewById(R.id.shopBtn).performClick();
        Intent bank = next(cart);
        String code = bank.getData().getQueryParameter("orderid");
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertEquals(Constants.WEB_SERVER + "/bank/pay.aspx?orderid=" + Uri.encode(code), bank.getDataString());

        // Returning from the browser is played out with pause and resume, after which the cart's
        // payment check ends in the unpaid dialog.
        c.pause().resume();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog unpaid = dialog();
        assertTrue(text(unpaid.getWindow().getDecorView(), android.R.id.message).startsWith("پرداخت انجام نشده است"));
        // The unpaid dialog carries a neutral retry button; the test closes it with the positive
        // button and expects checkout to be pressable again.
        assertEquals(cart.getString(R.string.retry), unpaid.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(unpaid);
        assertTrue(cart.findViewById(R.id.shopBtn).isEnabled());

        // start() hands back the server object; marking this order code as paid lets the next
        // round trip end in the success layout.
        TestServer.start().paidOnline.put(code, true);
        cart.findViewById(R.id.shopBtn).performClick();
        // next() removes the repeated bank intent from Robolectric's started-activity queue, so
        // later checks only see new intents.
        next(cart);
        c.pause().resume();
        TestServer.waitUntil(() -> cart.findViewById(R.id.paymentSuccessfulLay).getVisibility() == VISIBLE);
        c.pause();
        assertEquals(Constants.FALSE, Snippets.getSP(Constants.SP_SHOPPING_CART));
    }

    @Test
    public void theBanksReturnLinkShowsSuccessOrFailure() throws Exception {
        // The return link must resolve to the cart screen through the app's declared intent
        // filters, not only when the cart is started explicitly.
        Intent yes = new Intent(Intent.ACTION_VIEW, Uri.parse("storeapp://payment/result/order/yes"));
        assertEquals(ProductShoppingCartActivity.class.getName(),
                AppController.getInstance().getPackageManager().resolveActivity(yes, 0).activityInfo.name);
        // A yes result shows the success layout and, on pause, resets the saved cart.
        open(yes, line(10, 0, 0, 1));
        assertEquals(VISIBLE, cart.findViewById(R.id.paymentSuccessfulLay).getVisibility());
        c.pause();
        assertEquals(Constants.FALSE, Snippets.getSP(Constants.SP_SHOPPING_CART));

        // A no result shows a failure dialog whose positive button leads to the home screen.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("storeapp://payment/result/order/no")));
        AlertDialog d = dialog();
        assertEquals("پرداخت انجام نشده!", text(d.getWindow().getDecorView(), android.R.id.message));
        click(d);
        assertEquals(MainActivity.class.getName(), next(cart).getComponent().getClassName());
    }

    @Test
    public void checkoutAsksAGuestToLogInAndShowsTheStepsErrors() throws Exception {
        // An empty cart shows the no-data view and hides the checkout bar.
        open(null);
        assertEquals(VISIBLE, cart.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.shopBtnLay).getVisibility());

        open(null, line(11, 0, 0, 1));
        cart.findViewById(R.id.shopBtn).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        click(dialog());
        // The dialog's positive button starts LoginActivity for a result; the test logs in on a
        // screen built from that intent and feeds its result code back so checkout continues to
        // the address step.
        ShadowActivity.IntentForResult toLogin = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(MainActivity.LOGIN_REQUEST_CODE, toLogin.requestCode);
        shadowOf(cart).receiveResult(toLogin.intent, shadowOf(login(toLogin.intent)).getResultCode(), null);
        TestServer.waitUntil(() -> cart.findViewById(R.id.addressVc).getVisibility() == VISIBLE);

        press(R.id.shippingMethodsCV);
        // Here the first shipping method costs 250,000; pressing on without choosing one must show
        // the choose-a-shipping-method message somewhere in the window.
        assertEquals(rial(250000), text(child(R.id.shippingMethodsLay, 0), R.id.priceValue));
        cart.findViewById(R.id.shopBtn).performClick();
        settle();
        ArrayList<View> found = new ArrayList<>();
        cart.getWindow().getDecorView().findViewsWithText(found, cart.getString(R.string.choose_a_shipping_method), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        choose(R.id.shippingMethodsLay, 0);
        press(R.id.packageMethodsCV);
        press(R.id.discountCV);
        discount("NOCODE", "کد تخفیف معتبر نمی باشد یا قبلا استفاده شده است");
        // The rejected code leaves the total at goods of 450,000 plus shipping of 250,000, that is
        // 700,000.
        assertEquals(rial(450000 + 250000), text(cart, R.id.total));
    }

    @Test
    public void payOnDeliveryRegistersTheOrderAndEmptiesTheCart() throws Exception {
        login(null);
        // With shipping method 2, placing the order shows a registration dialog whose tracking
        // code has the form digits/digits.
        toPaymentMethods(2, line(10, 0, 0, 1));
        SweetAlertDialog registered = dialog();
        assertTrue(registered.getContentText().matches("سفارش شما با کد پیگیری \\d+/\\d+ ثبت شد."));
        confirm(registered);
        assertEquals(MainActivity.class.getName(), next(cart).getComponent().getClassName());
        c.pause();
        assertEquals(Constants.FALSE, Snippets.getSP(Constants.SP_SHOPPING_CART));
    }

    @Test
    public void failedPackageOrPaymentMethodsAreAskedForAgainWithoutPlacingTheOrderAgain() throws Exception {
        login(null);
        open(null, line(2, 103, 0, 1));
        press(R.id.addressVc);
        press(R.id.shippingMethodsCV);
        choose(R.id.shippingMethodsLay, 0);
        // Every answer is now an HTML page, so the package methods fail to parse and a
        // connection-error snackbar offers a retry.
        TestServer.answerAll(200, "<html>"); // package methods that do not parse
        cart.findViewById(R.id.shopBtn).performClick();
        View retry = snackbarAction(R.string.connection_error);
        TestServer.start();
        retry.performClick(); // back to the address step
        TestServer.waitUntil(() -> cart.findViewById(R.id.addressVc).getVisibility() == VISIBLE);
        settle();
        press(R.id.shippingMethodsCV);
        choose(R.id.shippingMethodsLay, 0);
        press(R.id.packageMethodsCV);
        press(R.id.discountCV);

        cart.findViewById(R.id.shopBtn).performClick(); // places the order, then asks for the payment methods offline
        // The network is dropped after the press but before the looper runs the payment-methods
        // step, so that step meets the offline check; it is restored before the retry.
        ConnectivityManager network = (ConnectivityManager) cart.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        retry = snackbarAction(R.string.you_are_offline);
        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        TestServer.waitUntil(() -> cart.findViewById(R.id.paymentMethodsCV).getVisibility() == VISIBLE);
        assertEquals(2, ((ViewGroup) cart.findViewById(R.id.paymentMethodsLay)).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    private static LoginActivity login(Intent intent) {
        // Builds LoginActivity from the intent, or from none when null, and has TestServer log the
        // member in; the activity is returned so callers can read its result code.
        return TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get());
    }

    /** A cart line as ProductActivity adds it: the chosen variants from the server, the stock left after it. */
    private static ShoppingCartProductModel line(int id, int colorId, int sizeId, double count) throws Exception {
        // Fetches the product over HTTP; the loop keeps the last color whose id equals colorId, so
        // with no match color stays null.
        ProductModel p = GSON.<FeedBackModel<ProductModel>>fromJson(get(Constants.WEB_SERVER + "/api/products.ashx?apikey="
                + Constants.API_KEY + "&do=get&id=" + id), new TypeToken<FeedBackModel<ProductModel>>() {
        }.getType()).getValue();
        ColorModel color = null;
        SizeModel size = null;
        for (ColorModel x : p.getColorList())
            color = x.getColorId() == colorId ? x : color;
        // Sizes are searched only within the chosen color, so without that color no size is found.
        for (SizeModel x : color == null || color.getSize() == null ? new ArrayList<SizeModel>() : color.getSize())
            size = x.getId() == sizeId ? x : size;
        // Price and stock come from the most specific variant: size, then color, then the
        // product's own price text with stock 0, in which case the stock left is -count.
        int price = size != null ? size.Getprice() : color != null ? color.getPrice() : Integer.parseInt(p.getPrice());
        int stock = size != null ? size.getQty() : color != null ? color.getQty() : 0;
        return new ShoppingCartProductModel(p.getId(), count, p.getTitle(), String.valueOf(price), p.getImage(),
                p.getEnglishTitle(), p.getDesc(), null, null, color, size, stock - count, 1);
    }

    /** Saves the lines as ProductActivity does and opens the cart with this intent. */
    private void open(Intent intent, ShoppingCartProductModel... lines) {
        // Both keys are written before the activity is built so the cart finds them when setup()
        // creates it.
        Snippets.setSP(Constants.SP_SHOPPING_CART, GSON.toJson(Arrays.asList(lines)));
        Snippets.setSP(Constants.SP_SHOPPING_CART_SIZE, String.valueOf(lines.length));
        // setup() runs create, start and resume; the previous controller is replaced, so a test
        // that opens twice works on the second cart.
        c = Robolectric.buildActivity(ProductShoppingCartActivity.class, intent).setup();
        cart = c.get();
        settle();
    }

    /** Walks the checkout with this shipping method, no packaging or discount, and places the order. */
    private void toPaymentMethods(int shipping, ShoppingCartProductModel... lines) {
        open(null, lines);
        press(R.id.addressVc);
        press(R.id.shippingMethodsCV);
        choose(R.id.shippingMethodsLay, shipping);
        press(R.id.packageMethodsCV);
        press(R.id.discountCV);
        // Clearing the shadow dialog record lets the wait below tell a new dialog apart from one
        // left over from earlier steps.
        ShadowDialog.reset();
        cart.findViewById(R.id.shopBtn).performClick();
        // Ends either at the payment step or on a dialog, as in the pay-on-delivery test where
        // placing the order shows one.
        TestServer.waitUntil(() -> cart.findViewById(R.id.paymentMethodsCV).getVisibility() == VISIBLE || ShadowDialog.getLatestDialog() != null);
        settle();
    }

    private void press(int step) {
        // shopBtn advances checkout; the wait needs the given step's own view to become visible.
        cart.findViewById(R.id.shopBtn).performClick();
        TestServer.waitUntil(() -> cart.findViewById(step).getVisibility() == VISIBLE);
        settle();
    }

    private View child(int group, int index) {
        return ((ViewGroup) cart.findViewById(group)).getChildAt(index);
    }

    private void choose(int group, int index) {
        // Each option row holds a radio button, and clicking it selects that option.
        child(group, index).findViewById(R.id.radioBtn).performClick();
    }

    private void discount(String code, String answer) {
        ((EditText) cart.findViewById(R.id.edt_discount_code)).setText(code);
        // The reply arrives asynchronously, so the wait compares the discount description label
        // with the expected text.
        cart.findViewById(R.id.btn_verify_discount).performClick();
        TestServer.waitUntil(() -> text(cart, R.id.lbl_discount_desc).equals(answer));
    }

    private SweetAlertDialog pay() {
        // Same reset-then-wait pattern as toPaymentMethods, returning the dialog the payment press
        // shows.
        ShadowDialog.reset();
        cart.findViewById(R.id.shopBtn).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return dialog();
    }

    private static long credit() throws Exception {
        // Asks the credit endpoint directly for a fixed membership id, independent of what the
        // screen shows.
        return GSON.<FeedBackModel<CreditModel>>fromJson(get(Constants.CREDIT_LINK + "&membershipId=70001"),
                new TypeToken<FeedBackModel<CreditModel>>() {
                }.getType()).getValue().getCredit();
    }

    private static String get(String url) throws Exception {
        // Blocking read of the whole body; readAllBytes needs Java 9 or later, and the bytes are
        // decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T dialog() {
        // The caller's expected type decides the cast, so a dialog of another class fails with
        // ClassCastException at the call site.
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void confirm(SweetAlertDialog d) {
        // SweetAlertDialog has no AlertDialog buttons, so its confirm view is found by the
        // library's own id; no looper idling follows.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private static void click(AlertDialog d) {
        // The looper is idled after the click so whatever the click posts has run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void typeCount(View row, String count) {
        // Tapping the count opens an amount dialog; the typed value is applied through its
        // positive button.
        row.findViewById(R.id.count).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_amount)).setText(count);
        click(d);
    }

    private static View row(RecyclerView list, String address) {
        // Only attached children are searched, so a row not laid out is not found and null is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++)
            if (address.equals(text(list.getChildAt(i), R.id.lbl_address_detail)))
                return list.getChildAt(i);
        return null;
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // none fails the test.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** Waits for a snackbar with this text; returns its action. */
    private View snackbarAction(int text) {
        ArrayList<View> found = new ArrayList<>();
        TestServer.waitUntil(() -> {
            cart.getWindow().getDecorView().findViewsWithText(found, cart.getString(text), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The action button sits beside the message text in the snackbar layout, so it is looked
        // up from the text's parent.
        return ((View) found.get(0).getParent()).findViewById(android.support.design.R.id.snackbar_action);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String rial(long amount) {
        // Builds the expected label the same way the screen formats prices: grouped digits,
        // Persian numerals, then the rial suffix from resources.
        return Constants.persianNumbers(Constants.formatPrice(String.valueOf(amount))) + AppController.getInstance().getString(R.string.rial);
    }

    /** The number in a text such as "سقف خرید : ۱۲,۵۰۰". */
    private static long amount(String text) {
        // Joins every digit in order, Persian or Latin; getNumericValue gives each Persian digit
        // its value, so "۱۲,۵۰۰" reads 1, 2, 5, 0, 0 and yields 12500, separators skipped, and a
        // text holding two numbers yields their digits joined.
        long n = 0;
        for (char ch : text.toCharArray())
            if (Character.isDigit(ch))
                n = n * 10 + Character.getNumericValue(ch);
        return n;
    }

    private static void settle() {
        // Advances the main looper by two seconds of virtual time, running posted tasks and
        // delayed ones due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
