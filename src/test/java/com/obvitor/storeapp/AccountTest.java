/*
 * Robolectric tests that drive the account screens by clicks against a ShopServer: password and
 * SMS-code login, sign-up, profile editing, wallet top-up and bank payment, the order list and
 * logout. Helpers type into fields, click and wait with TestServer.waitUntil until the screen
 * reacts; results are read from views, from the intents an activity started and from
 * SharedPreferences through Snippets.getSP. JUnit builds a new instance for each test, so the
 * server field is initialised again per test, and TestServer.settle runs after each one.
 */
package com.obvitor.storeapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.SnackbarManager;
import com.obvitor.storeapp.activities.LoginActivity;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.OrderListActivity;
import com.obvitor.storeapp.activities.OrdersItemActivity;
import com.obvitor.storeapp.activities.PaymentActivity;
import com.obvitor.storeapp.activities.ProductActivity;
import com.obvitor.storeapp.activities.ProfileActivity;
import com.obvitor.storeapp.activities.SignUpActivity;
import com.obvitor.storeapp.activities.WalletActivity;
import com.obvitor.storeapp.adapters.OrderListAdapter;
import com.obvitor.storeapp.model.CityModel;
import com.obvitor.storeapp.model.OrderModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.Snippets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopstub.ShopServer;

import static com.obvitor.storeapp.TestServer.waitUntil;
import static com.obvitor.storeapp.utilities.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activities started by a screen are not launched but recorded by its shadow, so each step opens
 * the next activity by hand from that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * ALI is the name the drawer header must show after TestServer.logIn; PHONE is the mobile the
     * SMS tests use.
     */
    private static final String ALI = "علی رضایی", PHONE = "09121234567";
    /**
     * Runs once per test instance; the server is read for the last SMS code and has paidOnline set
     * in the bank test.
     */
    private final ShopServer server = TestServer.start();

    /** The device's SMS inbox: one message from the verification sender. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Set by the test before the receiver runs; query returns whatever it holds then.
         */
        static String body;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection and selection and always answers one row, so any inbox query the
         * receiver makes sees body.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"address", "person", "date", "body", "type"});
            c.addRow(new Object[]{"+9810000000000000", null, "0", body, 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void type(Activity a, int id, String t) { ((EditText) a.findViewById(id)).setText(t); }
    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }
    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private static CharSequence error(Activity a, int id) { return ((TextView) a.findViewById(id)).getError(); }
    private static String sp(String key) { return Snippets.getSP(key); }
    /**
     * Advances the main looper's clock two seconds and runs every task due by then, including
     * delayed posts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /** Clicks id and returns the message the screen shows once the server has answered. */
    private static String answer(Activity a, int id) {
        // The wait ends when R.id.message becomes visible, so the text returned is what the screen
        // put there when showing it.
        click(a, id);
        waitUntil(() -> a.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return text(a, R.id.message);
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible; a null
     * intent still gets a default launch intent.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * starts; with nothing started, getComponent throws.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static MainActivity home() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra(PARENT_ID, 0);
        i.putExtra(FROM_SPLASH, true);
        return open(MainActivity.class, i);
    }

    /**
     * intent is null when LoginActivity is opened directly; the activity is returned so its result
     * code can be checked.
     */
    private static LoginActivity logIn(Intent intent) {
        return TestServer.logIn(open(LoginActivity.class, intent));
    }

    /** Fills and sends SignUpActivity for a new member (unique email and mobile); returns the email. */
    private static String signUp(SignUpActivity signUp) {
        // The nanoTime stamp keeps email and mobile unique between runs; a stamp ending in 1234567
        // gives the eleven-digit mobile 09361234567.
        String stamp = String.valueOf(System.nanoTime()), mail = "u" + stamp + "@example.com";
        type(signUp, R.id.name, "مریم احمدی");
        type(signUp, R.id.email, mail);
        type(signUp, R.id.password, "secret");
        type(signUp, R.id.mobile, "0936" + stamp.substring(stamp.length() - 7));
        type(signUp, R.id.tell, "03132223344");
        type(signUp, R.id.address, "خیابان چهارباغ");
        type(signUp, R.id.postalCode, "8145713111");
        click(signUp, R.id.signUpBtn);
        // Finishing marks a successful sign-up; callers then check the result code and stored
        // session.
        waitUntil(signUp::isFinishing);
        return mail;
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @Test
    public void drawerLoginStoresTheSessionAndTheCallerSaysSo() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        open.putExtra(PRODUCT_ID, 11);
        open.putExtra(TITLE, "کتاب");
        open.putExtra(HEADER_IMAGE, "/images/products/11-thumb.jpg");
        open.putExtra(LINK, "/api/products.ashx?do=get&id=11");
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class, open).setup();
        ProductActivity product = controller.get();
        // While logged out, drawer item 1 starts LoginActivity for a result with
        // LOGIN_REQUEST_CODE.
        click(product, R.id.nav_item_1_lay);
        ShadowActivity.IntentForResult started = shadowOf(product).getNextStartedActivityForResult();
        assertEquals(MainActivity.LOGIN_REQUEST_CODE, started.requestCode);
        LoginActivity login = logIn(started.intent);
        // 1 is Activity.RESULT_FIRST_USER, the code these screens finish with on success.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(TRUE, sp(IS_LOGGED_IN));
        assertEquals("70001", sp(USER_MEMBERSHIP_ID));
        assertTrue(sp(USER_INFO).contains("\"cityId\":801"));

        // The result arrives between pause and resume, the order of a real return from a started
        // activity; idle then runs posted main-thread work before the snackbar and drawer are
        // read.
        controller.pause();
        shadowOf(product).receiveResult(started.intent, 1, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(product.getString(R.string.login_successful), SnackbarManager.getCurrentSnackbar().getText().toString());
        assertEquals(ALI, text(product, R.id.navHeaderName));
        assertEquals(product.getString(R.string.log_out), text(product, R.id.nav_item_1_txt));
    }

    @Test
    public void smsCodeFromTheInboxFillsTheCodeAndLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone, PHONE);
        assertEquals(login.getString(R.string.account_code_sent), answer(login, R.id.sendCodeBtn));
        assertNotNull(server.lastSmsCode(PHONE));
        // Sending again must answer the same way; the code read afterwards is the one put into the
        // inbox message.
        assertEquals(login.getString(R.string.account_code_sent), answer(login, R.id.sendAgainBtn));
        String code = server.lastSmsCode(PHONE);

        // As on a device: the gateway's SMS is in the inbox, and the manifest's SMS_RECEIVED receiver runs.
        SmsInbox.body = "\u0628\u0627 \u0633\u0644\u0627\u0645 \u0643\u062f \u0634\u0645\u0627 " + code + " \u0645\u06cc \u0628\u0627\u0634\u062f";
        Robolectric.buildContentProvider(SmsInbox.class).create("sms");
        Context app = RuntimeEnvironment.getApplication();
        // The intent has no extras, so the code can reach the screen only through the SmsInbox
        // query.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is found through the manifest, so exactly one SMS_RECEIVED receiver must be
        // declared there.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(sms, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, sms);
        idle();
        assertEquals(code, text(login, R.id.code));

        click(login, R.id.verifyBtn);
        // Verifying with the filled code finishes with RESULT_FIRST_USER and the same membership
        // id as password login.
        waitUntil(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("70001", sp(USER_MEMBERSHIP_ID));
    }

    @Test
    public void drawerSignUpRegistersAndLogsInTheNewMember() {
        MainActivity main = home();
        // Drawer item 2 starts SignUpActivity for a result with SIGNUP_REQUEST_CODE.
        click(main, R.id.nav_item_2_lay);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.SIGNUP_REQUEST_CODE, started.requestCode);
        SignUpActivity signUp = open(SignUpActivity.class, started.intent);
        String mail = signUp(signUp);
        assertEquals(1, shadowOf(signUp).getResultCode());
        assertEquals(TRUE, sp(IS_LOGGED_IN));
        // The id is matched by pattern, as each run registers a new member.
        assertTrue(sp(USER_MEMBERSHIP_ID).matches("7\\d+"));
        assertTrue(sp(USER_INFO).contains("\"tell\":\"03132223344\""));

        shadowOf(main).receiveResult(started.intent, 1, null);
        assertEquals("مریم احمدی", text(main, R.id.navHeaderName));
        assertEquals(mail, text(main, R.id.navHeaderEmail));
    }

    @Test
    public void drawerProfileShowsTheMemberAndSavesTheEdit() {
        // A fresh member is signed up first so the profile has known values; the drawer opens
        // ProfileActivity by a plain startActivity.
        String mail = signUp(open(SignUpActivity.class, null));
        MainActivity main = home();
        click(main, R.id.nav_item_pro_lay);
        Intent intent = next(main, ProfileActivity.class);
        ProfileActivity profile = open(ProfileActivity.class, intent);
        idle();
        assertEquals(mail, text(profile, R.id.email));
        assertEquals("خیابان چهارباغ", text(profile, R.id.address));
        Spinner city = (Spinner) profile.findViewById(R.id.spin_city); // signed up without a city
        // With no city stored, both spinners show a default pair; the city spinner holds CityModel
        // items, the province spinner plain names.
        assertEquals("آذربایجان شرقی|تبریز", ((Spinner) profile.findViewById(R.id.spin_province)).getSelectedItem() + "|"
                + ((CityModel) city.getSelectedItem()).getName());

        ((Spinner) profile.findViewById(R.id.spin_province)).setSelection(3);
        // Changing the province refills the city spinner through posted work, so idle must run
        // before a city is picked from the new list.
        idle();
        city.setSelection(1);
        idle();
        CityModel chosen = (CityModel) city.getSelectedItem();
        // An empty phone is flagged on its field right after the click, before any wait.
        type(profile, R.id.tell, "");
        click(profile, R.id.signUpBtn);
        assertEquals(profile.getString(R.string.please_input_tell), error(profile, R.id.tell));

        type(profile, R.id.tell, "03199999999");
        click(profile, R.id.signUpBtn);
        waitUntil(() -> sp(USER_INFO).contains("03199999999"));
        UserModel saved = new Gson().fromJson(sp(USER_INFO), UserModel.class);
        // Province name, city name and city id must all follow the spinner choice, the id taken
        // from the chosen CityModel.
        assertEquals("اصفهان|" + chosen.getName() + "|" + chosen.getID(), saved.getProvinceName() + "|" + saved.getCityName() + "|" + saved.getCityId());

        // A second ProfileActivity from the same intent must restore the saved province, city and
        // phone.
        ProfileActivity again = open(ProfileActivity.class, intent);
        idle();
        assertEquals("اصفهان", ((Spinner) again.findViewById(R.id.spin_province)).getSelectedItem());
        assertEquals(chosen.getName(), ((CityModel) ((Spinner) again.findViewById(R.id.spin_city)).getSelectedItem()).getName());
        assertEquals("03199999999", text(again, R.id.tell));
    }

    @Test
    public void profileOpensWithoutAStoredUserAndAFailedSaveGivesTheFormBack() {
        ProfileActivity profile = open(ProfileActivity.class, null); // nothing stored: USER_INFO is FALSE
        assertEquals("", text(profile, R.id.address));
        for (int id : new int[]{R.id.name, R.id.address, R.id.postalCode, R.id.tell, R.id.mobile})
            type(profile, id, "1234");
        // answerAll gets status 500 and an empty body, so the save fails and the form must come
        // back with the loading view gone.
        TestServer.answerAll(500, "");
        click(profile, R.id.signUpBtn);
        waitUntil(() -> profile.findViewById(R.id.email_login_form).getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.loadingLay).getVisibility() == View.GONE);
        assertEquals(profile.getString(R.string.connection_error), SnackbarManager.getCurrentSnackbar().getText().toString());
    }

    @Test
    public void walletFailuresGiveTheButtonBackAndThePostedAmountIsPaid() {
        logIn(null);
        WalletActivity wallet = open(WalletActivity.class, null);
        View pay = wallet.findViewById(R.id.btn_wallet_payment);
        type(wallet, R.id.edt_desc_wallet, "شارژ");
        // The space is part of the input; the last assertion expects 5000 on the payment screen.
        type(wallet, R.id.edt_wallet, "5 000");

        ConnectivityManager cm = (ConnectivityManager) wallet.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first click takes the offline path; the network is then
        // restored as connected Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(wallet, R.id.btn_wallet_payment);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // a server error, an order id that does not parse, and payment methods that do not parse
        String[][] answers = {{"", "500"}, {"{\"status\":1,\"value\":{\"id\":\"x\"}}", "200"}, {"{\"status\":1,\"value\":\"{\\\"id\\\":7}\"}", "200"}, null};
        // Each pass checks the previous click and sets up the next: pass one sees the offline
        // click, passes two to four the 500, the unparsable id and the unparsable methods, and the
        // closing null ends without a click.
        for (String[] answer : answers) {
            waitUntil(() -> pay.isEnabled() && wallet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(wallet.getString(R.string.connection_error), SnackbarManager.getCurrentSnackbar().getText().toString());
            assertNull(shadowOf(wallet).getNextStartedActivity());
            if (answer != null) {
                TestServer.answerAll(Integer.parseInt(answer[1]), answer[0]);
                click(wallet, R.id.btn_wallet_payment);
            }
        }
        // After a fresh TestServer.start(), the same form must reach the payment screen.
        TestServer.start();
        click(wallet, R.id.btn_wallet_payment);
        // Cleared after the click, yet the intent must still carry 5000, so the amount is read
        // when the button is pressed.
        type(wallet, R.id.edt_wallet, ""); // edited while the request is on its way
        // A one-element array lets the lambda store the intent, as lambdas capture only
        // effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(wallet).getNextStartedActivity()) != null);
        assertEquals(5000, started[0].getIntExtra("totalprice", 0));
    }

    @Test
    public void drawerOrdersListTheMembersOrdersAndOpenTheirLines() {
        logIn(null);
        MainActivity main = home();
        click(main, R.id.nav_tracking_lay);
        OrderListActivity orders = open(OrderListActivity.class, next(main, OrderListActivity.class));
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.list_orders);
        waitUntil(() -> list.getAdapter() != null);
        int last = list.getAdapter().getItemCount() - 1; // newest first: the seeded order is last
        list.scrollToPosition(last);
        idle();
        // findViewHolderForAdapterPosition needs the row laid out, hence the scroll and idle
        // first.
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        // The code ends with ordID/sSalt, 1001/482, in Persian digits.
        assertTrue(text(row, R.id.lbl_sent_code).endsWith(persianNumbers("1001/482")));
        assertEquals("تحویل شده", text(row, R.id.lbl_order_status_name));
        assertEquals(persianNumbers(formatPrice("1700000")) + " تومان", text(row, R.id.lbl_total_price_name));
        assertTrue(text(row, R.id.lbl_order_address_name).startsWith("تهران,تهران,تهران، خیابان ولیعصر"));

        // The row's card opens OrdersItemActivity with ORDER_ID 1001.
        row.findViewById(R.id.cv1).performClick();
        Intent intent = next(orders, OrdersItemActivity.class);
        assertEquals(1001, intent.getIntExtra("ORDER_ID", 0));
        OrdersItemActivity items = open(OrdersItemActivity.class, intent);
        LinearLayout lines = (LinearLayout) items.findViewById(R.id.itemsLinLay);
        waitUntil(() -> lines.getChildCount() == 1);
        assertEquals("پیراهن مردانه آستین بلند مدل کلاسیک", text(lines.getChildAt(0), R.id.title));
        assertTrue(text(lines.getChildAt(0), R.id.options).contains("آبی آسمانی"));
        assertTrue(text(items, R.id.total).contains(persianNumbers(formatPrice("1450000"))));
    }

    @Test
    public void anOrderRowBoundAgainShowsOnlyTheNewOrdersAddressReceiverAndDate() {
        // A themed context lets the rows inflate with the app theme's attributes.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        OrderListAdapter adapter = new OrderListAdapter(new Gson().fromJson("[{ordID:1001,sSalt:482,date:'2024/05/11 10:24:05',"
                + "status:5,address:'تهران',sReceiver:'علی',sState:8,sCity:801},{ordID:1002,sSalt:7,date:'1403/02/22 10:00:00',status:1}]",
                new TypeToken<ArrayList<OrderModel>>() {
                }.getType()), c);
        OrderListAdapter.ViewHolder row = adapter.onCreateViewHolder(new LinearLayout(c), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // the same holder, recycled for an order without address or receiver
        // The second bind must replace every field the first set: the no-address text, an empty
        // receiver, and the date shown as time then date.
        assertEquals("فاقد آدرس||10:00:00 1403/02/22", text(row.itemView, R.id.lbl_order_address_name) + "|"
                + text(row.itemView, R.id.lbl_order_deliver_name) + "|" + text(row.itemView, R.id.lbl_order_date));
    }

    @Test
    public void walletTopUpPaysAtTheBankAndChecksTheStatus() {
        logIn(null);
        MainActivity main = home();
        click(main, R.id.nav_item_increase_credit_lay);
        WalletActivity wallet = open(WalletActivity.class, next(main, WalletActivity.class));
        click(wallet, R.id.btn_wallet_payment);
        assertNotNull(error(wallet, R.id.edt_wallet));
        assertNotNull(error(wallet, R.id.edt_desc_wallet));
        // 99 is still rejected while the description now passes.
        type(wallet, R.id.edt_wallet, "99");
        type(wallet, R.id.edt_desc_wallet, "شارژ کیف پول");
        click(wallet, R.id.btn_wallet_payment);
        assertNull(error(wallet, R.id.edt_desc_wallet));
        assertNotNull(error(wallet, R.id.edt_wallet));

        type(wallet, R.id.edt_wallet, "5000");
        click(wallet, R.id.btn_wallet_payment);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(wallet).getNextStartedActivity()) != null);
        assertEquals(PaymentActivity.class.getName(), started[0].getComponent().getClassName());
        // The code is ID/random from the started intent; the bank URL and paidOnline are keyed by
        // it.
        String code = started[0].getIntExtra("ID", 0) + "/" + started[0].getIntExtra("random", 0);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, started[0]).setup();
        PaymentActivity payment = controller.get();
        LinearLayout methods = (LinearLayout) payment.findViewById(R.id.paymentMethodsLay);
        assertEquals("درگاه بانکی", text(methods.getChildAt(0), R.id.title));
        assertTrue(text(payment, R.id.total).contains(persianNumbers(formatPrice("5000"))));
        click(payment, R.id.payBtn);
        assertEquals(payment.getString(R.string.choose_a_payment_method), text(payment, R.id.message));

        methods.getChildAt(0).findViewById(R.id.radioBtn).performClick();
        click(payment, R.id.payBtn);
        Intent bank = shadowOf(payment).getNextStartedActivity();
        // Uri.encode escapes the slash, so a code such as 12/345 appears as 12%2F345.
        assertEquals(Uri.parse(WEB_SERVER + "/bank/pay.aspx?orderid=" + Uri.encode(code)), bank.getData());
        // Coming back through restart and resume makes the screen check the payment; unpaid, the
        // message says so.
        controller.pause().stop().restart().start().resume(); // back from the browser, unpaid
        waitUntil(() -> text(payment, R.id.message).startsWith("پرداخت انجام نشده است."));

        server.paidOnline.put(code, true);
        click(payment, R.id.payBtn);
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> text(payment, R.id.message).equals(payment.getString(R.string.payment_done)));
        assertEquals(View.GONE, payment.findViewById(R.id.payBtn).getVisibility());
    }

    @Test
    public void drawerLogoutClearsTheSessionAndTheCart() {
        logIn(null);
        // Seeds a one-item cart so logout can be seen clearing it.
        Snippets.setSP(SP_SHOPPING_CART, "[{\"productId\":11,\"count\":1}]");
        Snippets.setSP(SP_SHOPPING_CART_SIZE, "1");
        MainActivity main = home();
        assertEquals(ALI, text(main, R.id.navHeaderName));
        click(main, R.id.nav_item_1_lay);
        idle();
        // Each session and cart key must read FALSE afterwards.
        for (String key : new String[]{IS_LOGGED_IN, USER_INFO, SP_SHOPPING_CART, SP_SHOPPING_CART_SIZE})
            assertEquals(key, FALSE, sp(key));
        assertEquals(main.getString(R.string.action_sign_in), text(main, R.id.nav_item_1_txt));
        assertEquals("", text(main, R.id.navHeaderName));
        // The drawer shows its logged-out entries: sign-up visible, profile, tracking and wallet
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_item_2_lay).getVisibility());
        for (int id : new int[]{R.id.nav_item_pro_lay, R.id.nav_tracking_lay, R.id.nav_item_increase_credit_lay})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
    }

    @Test
    public void loginAndSignUpShowFieldErrorsAndTheServersMessages() {
        LoginActivity login = open(LoginActivity.class, null);
        // Empty email and password are flagged on their fields before any request.
        click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.account_error_email), error(login, R.id.email));
        assertEquals(login.getString(R.string.account_error_password), error(login, R.id.password));
        type(login, R.id.email, "ali@example.com");
        type(login, R.id.password, "wrong");
        assertEquals("ایمیل یا رمز عبور اشتباه است", answer(login, R.id.loginBtn));

        click(login, R.id.sendCodeBtn);
        assertEquals(login.getString(R.string.account_error_phone), error(login, R.id.phone));
        type(login, R.id.phone, "09350000000");
        assertEquals("کاربری با این شماره موبایل ثبت نشده است", answer(login, R.id.sendCodeBtn));
        type(login, R.id.phone, PHONE);
        // Verifying without a code is flagged on the code field.
        click(login, R.id.verifyBtn);
        assertEquals(login.getString(R.string.account_error_code), error(login, R.id.code));
        type(login, R.id.code, "12");
        assertEquals("کد وارد شده درست نیست", answer(login, R.id.verifyBtn));
        assertEquals(FALSE, sp(USER_INFO));

        click(login, R.id.signUpLink);
        SignUpActivity signUp = open(SignUpActivity.class, next(login, SignUpActivity.class));
        type(signUp, R.id.name, "علی");
        type(signUp, R.id.email, "ali@example.com");
        type(signUp, R.id.password, "123");
        // The mobile is left empty and gets the field error.
        click(signUp, R.id.signUpBtn);
        assertEquals(signUp.getString(R.string.please_input_mobile), error(signUp, R.id.mobile));
        type(signUp, R.id.mobile, "09350000001");
        // The email is already registered, so the server's refusal is shown and the screen stays
        // open with nothing stored.
        assertEquals("این ایمیل قبلا ثبت شده است", answer(signUp, R.id.signUpBtn));
        assertTrue(!signUp.isFinishing() && sp(USER_INFO).equals(FALSE));
    }
}
