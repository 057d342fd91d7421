/*
 * Robolectric tests drive ProductActivity and the screens it opens (gallery, specs, compare,
 * comments, login, cart) against answers from TestServer, checking view text and the cart that the
 * app saves as JSON in shared preferences. Each test builds its intent with product(id), which
 * also calls TestServer.start, and most open the page through open(), which waits for a title and
 * then lets two seconds of main-looper time pass. Offline cases set the ConnectivityManager
 * shadow's active network to null, so a later build of the same intent must use what an earlier
 * load saved. Failure cases change the answers with TestServer.answerAll and call TestServer.start
 * before the retry that is expected to load. rows() and texts() flatten view trees into "|"-joined
 * strings, so one assertion can compare a whole list.
 */
package com.obvitor.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.SnackbarManager;
import com.obvitor.storeapp.activities.*;
import com.obvitor.storeapp.model.ShoppingCartProductModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;
import com.rey.material.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The product page, opened with the intent ProductListActivity.openProductActivity builds. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * JUnit runs this after each test, whether it passed or threw, so TestServer.settle is reached
     * even when an assertion fails midway.
     */
    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @Test
    public void detailsAreShownAndComeFromTheSavedCopyOffline() {
        // Product 1 is reopened offline at the end of this test, so this first load also serves as
        // the saved copy for that step.
        Intent offer = product(1);
        offer.putExtra(Constants.IS_SPECIAL_OFFER, true);
        // 90061 is 86400 + 3600 + 60 + 1. Read as seconds, that is one day, one hour, one minute
        // and one second, which agrees with the day field being asserted as "01".
        offer.putExtra(Constants.IS_SPECIAL_OFFER_REMAINING, 90061L);
        ProductActivity a = open(offer);
        // The four views are joined with "|" so that a mismatch reports all of them in one failure
        // message.
        assertEquals("Samsung Galaxy A54|گارانتی ۱۸ ماهه شرکتی|سامسونگ|" + a.getString(R.string.availabe),
                text(a, R.id.englishName) + "|" + text(a, R.id.lbl_status_sentence) + "|" + text(a, R.id.brandValue) + "|" + text(a, R.id.availability));
        // The expected prices go through price(), the same formatting and digit path the page
        // uses, so only the values under test can differ.
        assertEquals(price("14500000") + price("16200000"), text(a, R.id.priceValue) + text(a, R.id.prevPrice));
        // Tests only the strike-through bit, so other paint flags on the previous price do not
        // matter.
        assertTrue((((TextView) a.findViewById(R.id.prevPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The WebView shadow keeps the last loadDataWithBaseURL call, so the description HTML can
        // be checked without rendering it.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.longDescription)).getLastLoadDataWithBaseURL().data.contains("Galaxy A54"));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.colorsLinLay)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.specialOfferTimer).getVisibility());
        assertEquals("01", text(a, R.id.specialOfferDay));

        ((ViewGroup) a.findViewById(R.id.relatedItemsLinear)).getChildAt(0).findViewById(R.id.productCV).performClick();
        // A click on the first related card starts another ProductActivity. Its LINK is a relative
        // path, while the share text below carries the Constants.WEB_SERVER prefix.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/api/products.ashx?do=get&id=2", next.getStringExtra(Constants.LINK));
        a.findViewById(R.id.toolbarShare).performClick();
        // The started intent wraps the real send intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.WEB_SERVER + "/products/show.aspx?id=1", share.getStringExtra(Intent.EXTRA_TEXT));

        // With no active network, a second page built for the same intent cannot reach the server.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProductActivity offline = Robolectric.buildActivity(ProductActivity.class, product(1)).setup().get();
        // This step does not go through open(), so idle() runs the posted work before the views
        // are read.
        idle();
        // The intent's TITLE extra is "کالا 1". Seeing the full product name here shows that the
        // title came from the saved copy.
        assertEquals("گوشی موبایل سامسونگ مدل Galaxy A54", text(offline, R.id.title));
        assertEquals(price("14500000"), text(offline, R.id.priceValue));
    }

    @Test
    public void sliderAndHeaderImageOpenTheGallery() {
        ProductActivity a = open(product(1));
        ViewGroup slides = (ViewGroup) a.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // Measuring and laying out the slider's pager lets it create its page views, so
        // getChildAt(0) has a page to click.
        layout(slides);
        slides.getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery gets a count in MAX_NUMBER and one extra per image, keyed Constants.IMAGE +
        // index. Index 3 is the fourth of four, so the keys run 0 to 3.
        assertEquals(4, intent.getIntExtra(Constants.MAX_NUMBER, 0));
        assertEquals(Constants.WEB_SERVER + "/images/products/1-3.jpg", intent.getStringExtra(Constants.IMAGE + 3));

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
        // The indicator counts from one: page index 0 shows "1 / 4", and setCurrentItem(1) moves
        // it to "2 / 4".
        assertEquals("1 / 4", text(gallery, R.id.galleryIndicator));
        pager.setCurrentItem(1);
        assertEquals("2 / 4", text(gallery, R.id.galleryIndicator));

        ProductActivity book = open(product(10));
        // Product 10 is opened from its header image, and the gallery gets that single image at
        // key IMAGE + 0.
        book.findViewById(R.id.headerImage).performClick();
        intent = shadowOf(book).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra(Constants.MAX_NUMBER, 0));
        // The expected path is "10.jpg", not the "10-thumb.jpg" passed in HEADER_IMAGE, so the
        // gallery image comes from the loaded product.
        assertEquals(Constants.WEB_SERVER + "/images/products/10.jpg", intent.getStringExtra(Constants.IMAGE + 0));
    }

    @Test
    public void specsRowShowsTheSpecsUnderTheirHeaders() {
        ProductActivity a = open(product(1));
        a.findViewById(R.id.techSpecs).performClick();
        // The specs screen is built from the intent that the specs row started, so it gets the
        // same LINK extra the page passed.
        TechnicalSpecsActivity specs = Robolectric.buildActivity(TechnicalSpecsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewGroup base = (ViewGroup) specs.findViewById(R.id.baseLinLay);
        TestServer.waitUntil(() -> base.getChildCount() > 0);
        // A header is a single text. A property is "name|value", and a true/false icon reads as
        // true or false through texts().
        assertEquals("[مشخصات کلی, برند|سامسونگ, حافظه داخلی|۱۲۸ گیگابایت, مقدار RAM|۸ گیگابایت, "
                + "صفحه نمایش, اندازه|۶.۴ اینچ, پشتیبانی از NFC|true]", rows(base).toString());
    }

    @Test
    public void specsOfferRetryAfterAServerErrorAndSkipOnlyAnEmptyHeader() {
        // Every request now gets HTTP 500, so the specs load fails and the snackbar's retry action
        // appears.
        TestServer.answerAll(500, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechnicalSpecsActivity.class);
        TechnicalSpecsActivity specs = Robolectric.buildActivity(TechnicalSpecsActivity.class, intent.putExtra(Constants.LINK, Constants.WEB_SERVER + "/api/products.ashx?do=get&id=1&do=technicalspecifications")).setup().get();
        TestServer.waitUntil(() -> specs.findViewById(android.support.design.R.id.snackbar_action) != null);
        // Header 1 has no child property, while header 2 owns property 3. The expected "[Screen,
        // Size|6]" shows that only the empty header is left out.
        TestServer.answerAll(200, "{\"status\":1,\"valueList\":[{\"id\":\"1\",\"parentId\":\"0\",\"property\":\"General\"},"
                + "{\"id\":\"2\",\"parentId\":\"0\",\"property\":\"Screen\"},{\"id\":\"3\",\"parentId\":\"2\",\"property\":\"Size\",\"value\":\"6\",\"propertyType\":\"0\"}]}");
        specs.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ViewGroup base = (ViewGroup) specs.findViewById(R.id.baseLinLay);
        TestServer.waitUntil(() -> base.getChildCount() > 0);
        assertEquals("[Screen, Size|6]", rows(base).toString());
        // Calls TestServer.start again, as product() does, so the next step does not begin with
        // the answerAll answers set above.
        TestServer.start();
    }

    @Test
    public void compareShowsBothProductsSpecBySpec() {
        ProductActivity a = open(product(1));
        a.findViewById(R.id.compare).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The compare screen receives the product's group id, 11, through GROUP_ID.
        assertEquals(11, intent.getIntExtra(Constants.GROUP_ID, 0));
        CompareProductActivity compare = Robolectric.buildActivity(CompareProductActivity.class, intent).setup().get();
        ViewGroup table = (ViewGroup) compare.findViewById(R.id.compareTable);
        RecyclerView list = (RecyclerView) compare.findViewById(R.id.compareProductList);
        TestServer.waitUntil(() -> table.getChildCount() > 0 && list.getAdapter() != null);
        // Before a second product is picked, the second column is an empty TextView. texts() keeps
        // it, which leaves the trailing "|".
        assertTrue(rows(table).contains("مقدار RAM|۸ گیگابایت|"));

        // The list must be laid out before it has child rows to search and click.
        layout(list);
        View redmi = null;
        // Finds the card whose title matches, keeps its view in redmi for the rebinding checks,
        // and clicks it to pick that product.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.title).contains("Redmi"))
                (redmi = list.getChildAt(i)).findViewById(R.id.cv).performClick();
        // Picking fills the second column, so this RAM row gains a value after the trailing "|".
        TestServer.waitUntil(() -> rows(table).contains("مقدار RAM|۸ گیگابایت|۶ گیگابایت"));
        // On the compare table, boolean specs appear as the yes/no strings, not as the icons the
        // specs page uses.
        assertTrue(rows(table).contains("پشتیبانی از NFC|" + compare.getString(R.string.products_compare_yes) + "|"
                + compare.getString(R.string.products_compare_no)));

        // Scrolling rebinds holders: the picked mark stays on its row, leaves a holder given another
        // product, and comes back on the holder that shows the picked product again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.Adapter adapter = list.getAdapter();
        // other is a new holder of view type 0 that is not attached to the list, so binding it
        // changes nothing shown on screen.
        RecyclerView.ViewHolder picked = list.getChildViewHolder(redmi), other = adapter.createViewHolder(list, 0);
        // q is any position other than the picked one: p = 0 gives q = 1, and any other p gives q
        // = 0.
        int p = picked.getAdapterPosition(), q = p == 0 ? 1 : 0;
        adapter.bindViewHolder(other, q);
        assertEquals(1f, redmi.findViewById(R.id.selectedIcon).getAlpha(), 0);
        adapter.bindViewHolder(picked, q);
        assertEquals(0f, redmi.findViewById(R.id.selectedIcon).getAlpha(), 0);
        adapter.bindViewHolder(other, p);
        assertEquals(1f, other.itemView.findViewById(R.id.selectedIcon).getAlpha(), 0);
    }

    @Test
    public void commentsAreListedWithRepliesAndANewOneIsPostedThenListed() {
        ProductActivity a = open(product(1));
        List<String> before = rows(openComments(a));
        // A comment row is author|title|text, and the line break inside the text is kept. A reply
        // is its own two-text row.
        assertTrue(before.contains("مریم|خوش‌دست و سریع|از خریدم راضی هستم.\nباتری‌اش عالی است."));
        assertTrue(before.contains("پاسخ فروشگاه|از همراهی شما سپاسگزاریم."));

        // The positive button of the comments dialog opens the new-comment form, which button()
        // returns.
        Dialog form = button(BUTTON_POSITIVE);
        // nanoTime makes the title differ on each run, so the final contains check can only match
        // the comment posted here.
        String title = "نظر آزمایشی " + System.nanoTime();
        ((EditText) form.findViewById(R.id.author)).setText("نیما");
        ((EditText) form.findViewById(R.id.email)).setText("nima@example.com");
        ((EditText) form.findViewById(R.id.cmTitle)).setText(title);
        ((EditText) form.findViewById(R.id.cmText)).setText("کیفیت ساخت خوب است");
        form.findViewById(R.id.addComment).performClick();
        // The wait ends once the latest dialog is a SweetAlertDialog, which is the sign that the
        // post went through. The form must be closed by then.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertFalse(form.isShowing());

        List<String> after = rows(openComments(a));
        // Exactly one more row means the new comment was added and nothing else changed.
        assertEquals(before.size() + 1, after.size());
        assertTrue(after.contains("نیما|" + title + "|کیفیت ساخت خوب است"));
    }

    @Test
    public void addToCartOffersLoginToAGuestThenSavesTheChosenMaterialAndCountsLines() {
        ProductActivity a = open(product(6));
        ShadowActivity shadow = shadowOf(a);
        // With no user logged in, tapping add-to-cart shows an alert whose negative button leads
        // to sign-up and whose positive button leads to login.
        a.findViewById(R.id.addToCart).performClick();
        button(BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        // The class name and the request code are joined into one string, so a single assertion
        // checks both.
        assertEquals(SignUpActivity.class.getName() + MainActivity.SIGNUP_REQUEST_CODE, signUp.intent.getComponent().getClassName() + signUp.requestCode);
        a.findViewById(R.id.addToCart).performClick();
        button(BUTTON_POSITIVE);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName() + MainActivity.LOGIN_REQUEST_CODE, login.intent.getComponent().getClassName() + login.requestCode);
        LoginActivity loginActivity = TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get());
        // The login result is passed back to the product page with LoginActivity's own result
        // code, as the platform would do on return.
        shadow.receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), null);
        idle();
        assertEquals(a.getString(R.string.login_successful), SnackbarManager.getCurrentSnackbar().getText().toString());

        // colour 105, size M: materials 301 (1,450,000) and 302 (1,650,000, 2 in stock)
        addToCart(a, 1);
        // The same colour, size and material added again raises the count of the existing line
        // instead of adding a new one.
        addToCart(a, 1);
        ShoppingCartProductModel line = cart().get(0);
        assertEquals("105/205/302 1650000 x2.0", line.getSelectedColor().getColorId() + "/" + line.getSelectedSize().getId() + "/"
                + line.getSelectedMaterial().GetID() + " " + line.getPrice() + " x" + line.getCount());
        // The badge counts cart lines, not units: two units on one line still show "1".
        assertEquals("1", text(a, R.id.toolbarShoppingCartBadge));
        addToCart(a, 1); // no third one in stock
        assertEquals(2.0, cart().get(0).getCount(), 0);

        // Material 301 differs from the first line's 302, so it becomes a second line and the
        // badge shows "2".
        addToCart(a, 0);
        assertEquals(301, cart().get(1).getSelectedMaterial().GetID());
        assertEquals("2", text(a, R.id.toolbarShoppingCartBadge));
        // The snackbar action after an add opens the shopping cart screen.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        assertEquals(ProductShoppingCartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProductNeverOpenedOfflineOffersARetryThatLoadsIt() {
        Intent intent = product(7);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back before the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        idle();
        // Product 7 has no saved copy, so nothing fills the title, not even the TITLE extra from
        // the intent.
        assertEquals("", text(a, R.id.title));
        com.nispok.snackbar.Snackbar error = SnackbarManager.getCurrentSnackbar();
        assertEquals(a.getString(R.string.connection_error) + "|" + a.getString(R.string.retry), error.getText() + "|" + error.getActionLabel());

        // The network is restored before the retry, so the action's request can go out.
        shadowOf(network).setActiveNetworkInfo(online);
        error.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        TestServer.waitUntil(() -> text(a, R.id.title).equals("شلوار جین مردانه مدل اسلیم"));
    }

    @Test
    public void everyTapOpensTheSheetAndTheProductPageAndTheCartAllowExactlyTheStock() {
        Intent jeans = product(7);
        // Logging in first means the add-to-cart tap opens the sheet directly, without the guest
        // alert.
        TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, null).setup().get());
        ProductActivity a = open(jeans);
        // Seven taps against a stock of 6: tap i expects min(i, 6), so taps 1 to 6 add one each
        // and tap 7 leaves the count at 6.
        for (int i = 1; i <= 7; i++) { // colour 107, size 32 (210): 6 in stock
            a.findViewById(R.id.addToCart).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            // Each tap must open a visible sheet again, including the seventh, which is turned
            // away after it shows.
            assertTrue(sheet.isShowing() && sheet.getWindow().getDecorView().getVisibility() == View.VISIBLE);
            ((Spinner) sheet.findViewById(R.id.sizeSpinner)).performItemClick(null, 1, 1);
            sheet.findViewById(R.id.priceBottom2).performClick();
            idle();
            assertEquals(Math.min(i, 6), cart().get(0).getCount(), 0);
        }
        assertEquals(210, cart().get(0).getSelectedSize().getId());
        // The seventh tap is turned away with the Inventory_count message.
        assertEquals(a.getString(R.string.Inventory_count), SnackbarManager.getCurrentSnackbar().getText().toString());

        // The cart screen reads the same saved cart, so its first row is the line of 6 built
        // above.
        ProductShoppingCartActivity shoppingCart = Robolectric.buildActivity(ProductShoppingCartActivity.class).setup().get();
        View row = ((ViewGroup) shoppingCart.findViewById(R.id.shoppingCartBaseLinear)).getChildAt(0);
        row.findViewById(R.id.countMinus).performClick();
        // After the minus, tapping the count opens a dialog where 6 is typed. That equals the
        // stock, so it is accepted.
        row.findViewById(R.id.count).performClick();
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) typed.findViewById(R.id.edt_amount)).setText("6");
        typed.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("6", text(row, R.id.count));
        // The plus cannot go past the stock, so the count stays at 6.
        row.findViewById(R.id.countPlus).performClick();
        assertEquals("6", text(row, R.id.count));
    }

    @Test
    public void eachColourAndSizeChosenInTheSheetGivesTheLineItsOwnPriceAndVariants() {
        Intent shirt = product(6);
        TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, null).setup().get());
        ProductActivity a = open(shirt);
        // colour 111 has no sizes; colour 110 has size 216 without materials and 217 with material 308
        Dialog sheet = sheet(a, R.id.colorSpinner, 3, R.id.colorSpinner, 2);
        sheet.findViewById(R.id.priceBottom2).performClick();
        // The second sheet picks colour position 2 and size position 0, then switches to size
        // position 1 before buying.
        sheet = sheet(a, R.id.colorSpinner, 2, R.id.sizeSpinner, 0);
        ((Spinner) sheet.findViewById(R.id.sizeSpinner)).performItemClick(null, 1, 1);
        sheet.findViewById(R.id.priceBottom2).performClick();
        idle();
        List<String> lines = new ArrayList<>();
        for (ShoppingCartProductModel line : cart())
            lines.add(line.getSelectedColor().getColorId() + "/" + line.getSelectedSize().getId() + "/"
                    + (line.getSelectedMaterial() == null ? "-" : line.getSelectedMaterial().GetID()) + " " + line.getPrice());
        // Each line keeps the price of its own size and material: 1350000 for the size without
        // materials, 1500000 for material 308.
        assertEquals("[110/216/- 1350000, 110/217/308 1500000]", lines.toString());
    }

    @Test
    public void aProductWithoutColoursAddedTwiceIsOneLineOfTwo() {
        Intent book = product(10);
        TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, null).setup().get());
        ProductActivity a = open(book);
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.addToCart).performClick();
            // Without colours there is nothing to pick, so buy is pressed straight away on each
            // sheet.
            ShadowDialog.getLatestDialog().findViewById(R.id.priceBottom2).performClick();
            idle();
        }
        assertEquals(1, cart().size());
        assertEquals(2.0, cart().get(0).getCount(), 0);
    }

    @Test
    public void aCallForPriceProductWithColoursOffersItsSheetBeforeTheSettingsAnswer() {
        Intent phone = product(1);
        TestServer.logIn(Robolectric.buildActivity(LoginActivity.class, null).setup().get());
        open(phone); // saves the copy read offline, where the settings are not asked for
        // The saved copy is stored under the full request URL, which includes the API key and the
        // logged-in user's email.
        String saved = Constants.WEB_SERVER + phone.getStringExtra(Constants.LINK) + "&apikey=" + Constants.API_KEY
                + "&user=" + Snippets.getSP(Constants.USER_EMAIL);
        // Swapping in a price that is not a number makes the saved copy read as call-for-price.
        Snippets.setSP(saved, Snippets.getSP(saved).replace("\"price\":\"14500000\"", "\"price\":\"not-price\""));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, phone).setup().get();
        idle();
        // The network comes back after the offline load, so the sheet opened below can use it.
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals("تماس بگیرید", text(a, R.id.priceValue));
        a.findViewById(R.id.addToCart).performClick();
        // getRootView on a sheet view reads the sheet's priceValue, not the page's own priceValue
        // of the same id.
        assertEquals("14500000" + a.getString(R.string.rial), text(ShadowDialog.getLatestDialog().findViewById(R.id.sizeSpinner).getRootView(), R.id.priceValue));
    }

    @Test
    public void aProductRequestThatFailsOffersARetryThatLoadsIt() {
        // Two kinds of failure are tried in turn: HTTP 500 with an empty body, and HTTP 200 whose
        // JSON has status 0.
        for (String[] answer : new String[][]{{"500", ""}, {"200", "{\"status\":0}"}}) {
            Intent intent = product(8);
            TestServer.answerAll(Integer.parseInt(answer[0]), answer[1]);
            ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
            // The root-view check ties the snackbar to this loop's activity, so one left over from
            // the previous round cannot satisfy the wait.
            TestServer.waitUntil(() -> SnackbarManager.getCurrentSnackbar() != null && SnackbarManager.getCurrentSnackbar().getRootView() == a.getWindow().getDecorView()
                    && a.getString(R.string.connection_error).contentEquals(SnackbarManager.getCurrentSnackbar().getText()));
            assertEquals("", text(a, R.id.title));
            // Normal answers are restarted before the retry is pressed.
            TestServer.start();
            SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
            TestServer.waitUntil(() -> text(a, R.id.title).equals("کفش ورزشی مدل رانر"));
        }
    }

    @Test
    public void screensOpenedAfterAProductPageShowAnOpaqueTitleBar() {
        ActivityController<ProductActivity> page = Robolectric.buildActivity(ProductActivity.class, product(1)).setup();
        ProductActivity a = page.get();
        // This page is built by hand rather than with open(), because its ActivityController is
        // needed for pause and resume.
        TestServer.waitUntil(() -> text(a, R.id.title).length() > 0);
        a.findViewById(R.id.scrollView).scrollTo(0, 0); // the top of the page, under a clear title bar
        for (Class<? extends Activity> screen : List.of(ProductListActivity.class, CompareProductActivity.class, LoginActivity.class,
                SignUpActivity.class, ImageGalleryActivity.class, FiltersActivity.class, MapsActivity.class, OrderListActivity.class,
                OrdersItemActivity.class, PaymentActivity.class)) {
            // Pausing and resuming stands in for coming back to the product page from the screen
            // opened before.
            page.pause().resume(); // back on the product page
            // At the top of the page the product title bar is fully clear, alpha 0.
            assertEquals(0, a.findViewById(R.id.toolbar_product).getBackground().getAlpha());
            Activity next = Robolectric.buildActivity(screen, new Intent(a, screen)).setup().get();
            // The screen's name is the failure message, and 255 means fully opaque.
            assertEquals(screen.getSimpleName(), 255, next.findViewById(R.id.toolbar).getBackground().getAlpha());
        }
    }

    @Test
    public void unavailableProductsAndProductsWithoutSpecsOrCommentsAreShownSo() {
        // Each case pairs a product id with the availability string it must show.
        int[][] cases = {{3, R.string.coming_soon}, {5, R.string.unavailabe}, {9, R.string.out_production}};
        for (int[] c : cases) {
            ProductActivity a = open(product(c[0]));
            assertEquals(a.getString(c[1]), text(a, R.id.availability));
            assertEquals(c[0] == 5 ? "تماس بگیرید" : a.getString(c[1]), text(a, R.id.priceBottom)); // 5 is call for price
            // None of these products can be added to the cart, and their price line is hidden.
            assertFalse(a.findViewById(R.id.addToCart).isEnabled());
            assertEquals(View.GONE, a.findViewById(R.id.priceValue).getVisibility());
        }

        ProductActivity book = open(product(10));
        // Product 10 hides the compare button.
        assertEquals(View.GONE, book.findViewById(R.id.compare).getVisibility());
        book.findViewById(R.id.techSpecs).performClick();
        // When the product has no specs, the specs row shows a toast instead of starting a screen.
        assertEquals("این کالا مشخصات فنی ندارد", ShadowToast.getTextOfLatestToast());
        Intent noSpecs = new Intent(book, TechnicalSpecsActivity.class); // the server's status 2
        noSpecs.putExtra(Constants.LINK, Constants.WEB_SERVER + "/api/products.ashx?do=get&id=10&do=technicalspecifications");
        TechnicalSpecsActivity specs = Robolectric.buildActivity(TechnicalSpecsActivity.class, noSpecs).setup().get();
        TestServer.waitUntil(() -> specs.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);

        // An empty comments list shows no rows, and the dialog's noComments view is shown instead.
        assertEquals(0, openComments(book).getChildCount());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.noComments).getVisibility());
        Dialog form = button(BUTTON_POSITIVE);
        // An empty form is rejected with the check_your_inputs toast and stays open.
        form.findViewById(R.id.addComment).performClick();
        assertEquals(book.getString(R.string.check_your_inputs), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
    }

    private static Intent product(int id) {
        // Each call starts TestServer again, so every test that builds an intent begins with
        // normal answers.
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, id);
        // The placeholder title "کالا " + id differs from every loaded title, so tests can tell
        // when the server's title has replaced it.
        intent.putExtra(Constants.TITLE, "کالا " + id);
        intent.putExtra(Constants.HEADER_IMAGE, "/images/products/" + id + "-thumb.jpg");
        intent.putExtra(Constants.IS_SPECIAL_OFFER, false);
        intent.putExtra(Constants.LINK, "/api/products.ashx?do=get&id=" + id);
        return intent;
    }

    private static ProductActivity open(Intent intent) {
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The title is empty until the product loads. The two seconds that follow let delayed
        // posts on the main looper run before the test reads the page.
        TestServer.waitUntil(() -> text(a, R.id.title).length() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the looper clock forward.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a button of the latest alert dialog; returns the dialog shown next. */
    private static Dialog button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The click may post the next dialog, so the looper is idled before getLatestDialog is
        // read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the comments row; returns the rows of the list dialog it opens. */
    private static ViewGroup openComments(ProductActivity a) {
        // The dialog shown before the tap is kept, so the wait needs a newer one. Otherwise the
        // second openComments in a test would return the first list.
        Dialog old = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.comments).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().findViewById(R.id.baseLinLay) != null);
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.baseLinLay);
    }

    /** Opens the add-to-cart sheet, picks the material at position and buys. */
    private static void addToCart(ProductActivity a, int material) {
        a.findViewById(R.id.addToCart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(R.id.priceSpinner)).performItemClick(null, material, material);
        // Only positions 0 and 1 are expected: 1 must show 1650000 and anything else 1450000,
        // followed by the rial string.
        assertEquals((material == 1 ? "1650000" : "1450000") + a.getString(R.string.rial), ((TextView) sheet.findViewById(R.id.priceValue)).getText().toString());
        sheet.findViewById(R.id.priceBottom2).performClick();
        idle();
    }

    /** Opens the add-to-cart sheet and picks position first in spinner one, then second in spinner two. */
    private static Dialog sheet(ProductActivity a, int one, int first, int two, int second) {
        a.findViewById(R.id.addToCart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(one)).performItemClick(null, first, first);
        ((Spinner) sheet.findViewById(two)).performItemClick(null, second, second);
        return sheet;
    }

    private static List<ShoppingCartProductModel> cart() {
        // The cart is read back the way it is saved, as JSON under SP_SHOPPING_CART. The anonymous
        // TypeToken subclass keeps the list's element type for Gson.
        return new Gson().fromJson(Snippets.getSP(Constants.SP_SHOPPING_CART), new TypeToken<List<ShoppingCartProductModel>>() {
        }.getType());
    }

    private static String price(String value) {
        // Formats the digits first and turns them into Persian digits second, then appends the
        // rial string.
        return Constants.persianNumbers(Constants.formatPrice(value)) + RuntimeEnvironment.getApplication().getString(R.string.rial);
    }

    private static void layout(View view) {
        // Exact 1080 by 1920 specs give the view a fixed size, so its children are created and
        // placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Each child of list as its texts joined by "|" (a true/false icon as true/false). */
    private static List<String> rows(ViewGroup list) {
        // Keeps one entry per child, in order, so an assertion also checks the row order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(texts(list.getChildAt(i)));
        return out;
    }

    private static String texts(View v) {
        // A TextView gives its text even when it is empty, so an empty column shows as nothing
        // between two "|" marks.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        if (v instanceof ImageView)
            return String.valueOf(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.true_img);
        // Any other view yields null, and its parent skips it. For example, a row holding a
        // TextView "A", a plain View and a true_img icon yields "A|true".
        String out = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = texts(((ViewGroup) v).getChildAt(i));
            // A null child leaves out unchanged. The first non-null text starts out, and each
            // later one is added after "|".
            out = child == null ? out : out == null ? child : out + "|" + child;
        }
        return out;
    }

    private static String text(Object parent, int id) {
        // Takes an Activity or a View, so the same helper reads from a page, a list row or a
        // dialog's root view.
        return ((TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id))).getText().toString();
    }
}
