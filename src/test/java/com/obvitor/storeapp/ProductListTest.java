/*
 * Robolectric tests of the product list and the screens that lead to it: the home group strip and
 * its "see all", search, the filter screen, offline retry and row binding. Each test starts
 * TestServer, or fixes a single answer with answerAll. It builds every screen from the intent that
 * the previous screen started, then waits with TestServer.waitUntil until the list has loaded.
 * FiltersActivity keeps its state in AppController's static fields, and the home screen clears it.
 * resetFilterStatics puts those fields back after each test so that no test sees another's filter,
 * and the helpers at the end find, scroll to and read list rows.
 */
package com.obvitor.storeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvitor.storeapp.activities.FiltersActivity;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.ProductActivity;
import com.obvitor.storeapp.activities.ProductListActivity;
import com.obvitor.storeapp.activities.SearchActivity;
import com.obvitor.storeapp.activities.SplashScreen;
import com.obvitor.storeapp.model.TechnicalSpecMadel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @After
    public void resetFilterStatics() {
        // These statics outlive the activities, so without this reset a filter applied in one test
        // would narrow the lists of the tests that follow.
        AppController.saved_filters = new ArrayList<>();
        AppController.min_price = AppController.max_price = 0;
        AppController.current_min_price = AppController.current_max_price = 0;
    }

    @Test
    public void groupStripAndSeeAllOpenTheGroupsProductsAndARowOpensItsProduct() {
        TestServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A one-element array lets the lambda store the started intent, because lambdas may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The test waits until the splash screen has started its next activity, which the
        // following line expects to be home.
        TestServer.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        tapGroup(home, "کتاب و لوازم تحریر");
        ProductListActivity books = openList(home);
        // The group id comes from the tapped strip item, and the list shows the group's title and
        // offers the filter icon (search lists hide it).
        assertEquals(3, books.getIntent().getIntExtra(Constants.GROUP_ID, 0));
        assertEquals("کتاب و لوازم تحریر", text(books, R.id.toolbar_title));
        assertEquals(View.VISIBLE, books.findViewById(R.id.toolbarFilter).getVisibility());
        assertEquals(2, count(books));
        assertEquals("دفتر مشق ۱۰۰ برگ طرح‌دار", rowTitle(books, 0));
        assertEquals("کتاب بوف کور اثر صادق هدایت", rowTitle(books, 1));

        // Clicking a row's card must start ProductActivity with the row's id, title, thumbnail and
        // a detail link built from the id, here 11.
        row(books, 0).findViewById(R.id.cv).performClick();
        Intent product = shadowOf(books).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(11, product.getIntExtra(Constants.PRODUCT_ID, 0));
        assertEquals("دفتر مشق ۱۰۰ برگ طرح‌دار", product.getStringExtra(Constants.TITLE));
        assertEquals("/images/products/11-thumb.jpg", product.getStringExtra(Constants.HEADER_IMAGE));
        assertEquals("/api/products.ashx?do=get&id=11", product.getStringExtra(Constants.LINK));

        // A group with subgroups opens its own home level; its "see all" lists the newest first.
        tapGroup(home, "کالای دیجیتال");
        // A group with subgroups starts another MainActivity rather than a list, so that
        // MainActivity is built from home's next started intent.
        MainActivity digital = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        digital.findViewById(R.id.newItemsFullList).performClick();
        ProductListActivity newest = openList(digital);
        assertEquals(digital.getString(R.string.new_products), text(newest, R.id.toolbar_title));
        assertEquals(5, count(newest));
        assertTrue(rowTitle(newest, 0).contains("iPhone 13"));
        assertTrue(rowTitle(newest, 1).contains("Redmi Note 12"));
    }

    @Test
    public void searchKeyImageAndButtonListTheProductsWhoseTitleHoldsTheText() {
        TestServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchEditText);

        box.setText("گوشی موبایل");
        // The IME search action, the search image and the fab each start a new list from the box
        // text, and openList picks up each one in turn.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity phones = openList(search);
        assertEquals(search.getString(R.string.search), text(phones, R.id.toolbar_title));
        assertEquals(View.GONE, phones.findViewById(R.id.toolbarFilter).getVisibility());
        assertEquals(3, count(phones));
        for (int i = 0; i < 3; i++)
            assertTrue(rowTitle(phones, i).contains("گوشی موبایل"));
        assertEquals(View.GONE, phones.findViewById(R.id.nodata).getVisibility());

        box.setText("مدل Galaxy");
        search.findViewById(R.id.searchImg).performClick();
        ProductListActivity galaxy = openList(search);
        assertEquals(1, count(galaxy));
        assertEquals("گوشی موبایل سامسونگ مدل Galaxy A54", rowTitle(galaxy, 0));

        box.setText("یخچال");
        search.findViewById(R.id.fab).performClick();
        ProductListActivity none = openList(search);
        // With no matches the adapter is set but empty (count 0 rather than -1), and the nodata
        // view is shown instead of a blank list.
        assertEquals(0, count(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void filterOfAGroupListShowsOnlyMatchingProductsAndHomeClearsIt() {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(Constants.PARENT_ID, 0).putExtra(Constants.FROM_SPLASH, true)).setup();
        // Home is paused and stopped here so that the later restart and resume run its clearing of
        // the saved filter after a filter has been applied.
        home.pause().stop();
        // MainActivity's "see all" for group 1 (digital goods: products 1-5).
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)
                .putExtra(Constants.LIST_TYPE, Constants.TYPE_NEW_ITEMS).putExtra(Constants.TITLE, "جدیدترین محصولات")
                .putExtra(Constants.MAX_NUMBER, 0).putExtra(Constants.LINK, "/api/products.ashx?groupid=1")).setup().get();
        TestServer.waitUntil(() -> count(list) == 5);

        // The filter screen must receive group 1, and openFilters waits until its spec rows have
        // loaded.
        FiltersActivity filters = openFilters(list, 1);
        // The price bounds are set from the loaded group: the cheapest and dearest of the five,
        // and the fields show them as plain digits.
        assertEquals(8900000, AppController.min_price);
        assertEquals(39000000, AppController.max_price);
        assertEquals("8900000", text(filters, R.id.filterMinPrice));
        assertEquals("39000000", text(filters, R.id.filterMaxPrice));
        LinearLayout specs = (LinearLayout) filters.findViewById(R.id.filterSpecsLay);
        // There are eight spec rows, and each spinner can be found by a tag equal to its spec
        // title.
        assertEquals(8, specs.getChildCount());
        Spinner screen = (Spinner) specs.findViewWithTag("اندازه");
        // Only this spinner changes, and every other spec keeps its default choice.
        for (int i = 0; i < screen.getCount(); i++)
            if ("۱۵.۶ اینچ".equals(screen.getItemAtPosition(i)))
                screen.setSelection(i);
        ((EditText) filters.findViewById(R.id.filterMaxPrice)).setText("24000000");
        Intent request = apply(filters);
        // Four specs are saved; only id 3 carries a choice, and the specs left at their default
        // save a null value.
        assertEquals(4, AppController.saved_filters.size());
        for (TechnicalSpecMadel spec : AppController.saved_filters) {
            if (spec.getId() == 3)
                assertEquals("۱۵.۶ اینچ", spec.getSelectedValue());
            else
                assertNull(spec.getSelectedValue());
        }
        // The minimum stays at the group's lowest price, while the maximum takes the edited
        // 24000000.
        assertEquals(8900000, AppController.current_min_price);
        assertEquals(24000000, AppController.current_max_price);

        // The intent the filter screen was started with is passed back as the request, so
        // Robolectric matches it to the list's pending result and the list reloads with the
        // filter, leaving 1 product.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        TestServer.waitUntil(() -> count(list) == 1);
        assertTrue(rowTitle(list, 0).contains("VivoBook 15"));

        // Applying "همه" everywhere and the whole price range shows the whole list again.
        request = apply(openFilters(list, 1));
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        TestServer.waitUntil(() -> count(list) == 5);

        // Back home, the saved filter is dropped.
        assertEquals(4, AppController.saved_filters.size());
        home.restart().start().resume();
        assertTrue(AppController.saved_filters.isEmpty());
    }

    @Test
    public void offlineListOffersRetryAndTheHiddenFilterRowHasNoSpecs() {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so that it can be restored before retrying.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the list fail to load, so it shows a snackbar and
        // never sets an adapter (count stays -1).
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent(app, ProductListActivity.class)
                .putExtra(Constants.LIST_TYPE, Constants.TYPE_NEW_ITEMS).putExtra(Constants.TITLE, "").putExtra(Constants.MAX_NUMBER, 0)
                .putExtra(Constants.LINK, "/api/products.ashx?listid=2")).setup().get();
        // Idling the main looper lets the snackbar be added to the window before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getWindow().getDecorView();
        TextView message = (TextView) root.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(list.getString(R.string.connection_error), message.getText().toString());
        assertEquals(-1, count(list));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The snackbar action is tapped only after connectivity is restored, so the retry loads
        // the two products.
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestServer.waitUntil(() -> count(list) == 2);

        // The always-hidden drawer row opens the filter with no group: nothing to load.
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        assertEquals(View.VISIBLE, filters.findViewById(R.id.nodata).getVisibility());
        assertEquals(0, ((LinearLayout) filters.findViewById(R.id.filterSpecsLay)).getChildCount());
    }

    @Test
    public void rowsTakeAnEmptyPreviousPriceAndARecycledRowShowsCallForPrice() {
        // One fixed answer supplies three rows: an empty previous price, availability 1, and a
        // price that is not a number.
        TestServer.answerAll(200, "{\"status\":1,\"valueList\":[{\"id\":1,\"title\":\"a\",\"price\":\"1000\",\"prevPrice\":\"\"},"
                + "{\"id\":2,\"title\":\"b\",\"price\":\"1000\",\"availability\":1},{\"id\":3,\"title\":\"c\",\"price\":\"not-price\"}]}");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra(Constants.LIST_TYPE, Constants.TYPE_NEW_ITEMS).putExtra(Constants.TITLE, "").putExtra(Constants.MAX_NUMBER, 0)
                .putExtra(Constants.LINK, "/api/products.ashx?listid=2")).setup().get();
        TestServer.waitUntil(() -> count(list) == 3);
        // An empty prevPrice string hides the previous-price view instead of showing an empty
        // value.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.prevPrice).getVisibility());
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.productList);
        View unavailable = row(list, 1); // price hidden; then recycled for the call-for-price row
        assertTrue(unavailable.findViewById(R.id.price).getVisibility() != View.VISIBLE);
        // The holder that showed the unavailable row (price hidden) is rebound to position 2. Its
        // price must become visible again with the call-for-price text, so binding has to reset
        // the visibility a recycled row was left with.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(unavailable), 2);
        assertEquals(View.VISIBLE, unavailable.findViewById(R.id.price).getVisibility());
        assertEquals("تماس بگیرید", ((TextView) unavailable.findViewById(R.id.price)).getText().toString());
        TestServer.start();
    }

    /**
     * The filter icon must start FiltersActivity for the expected group; the screen is then built
     * and the helper waits until at least one spec row is present.
     */
    private static FiltersActivity openFilters(ProductListActivity list, int groupId) {
        list.findViewById(R.id.toolbarFilter).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(groupId, intent.getIntExtra(Constants.GROUP_ID, 0));
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
        LinearLayout specs = (LinearLayout) filters.findViewById(R.id.filterSpecsLay);
        TestServer.waitUntil(() -> specs.getChildCount() > 0);
        return filters;
    }

    /**
     * Apply must set RESULT_OK and finish the screen. The returned intent is the one the filter
     * screen was started with, which receiveResult needs to find the matching request.
     */
    private static Intent apply(FiltersActivity filters) {
        filters.findViewById(R.id.filterApplyBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        assertTrue(filters.isFinishing());
        return filters.getIntent();
    }

    /**
     * Each strip position is scrolled into view and the looper idled so that its holder exists
     * before its label is compared. The first matching group's card is clicked, and an unknown
     * title fails the test.
     */
    private static void tapGroup(MainActivity home, String title) {
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.list_top_horizontal_group);
        for (int p = 0; p < strip.getAdapter().getItemCount(); p++) {
            strip.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View item = strip.findViewHolderForAdapterPosition(p).itemView;
            if (title.equals(((TextView) item.findViewById(R.id.lbl_group_name)).getText().toString())) {
                item.findViewById(R.id.groupCV).performClick();
                return;
            }
        }
        throw new AssertionError("no group " + title);
    }

    /** Builds the ProductListActivity that from started, with its intent, and waits for its list. */
    private static ProductListActivity openList(Activity from) {
        // The list is first waited on until its adapter is set, then the looper is idled so that
        // the rows are laid out before they are read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> ((RecyclerView) list.findViewById(R.id.productList)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static int count(ProductListActivity list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list.findViewById(R.id.productList)).getAdapter();
        // -1 means no adapter has been set yet, which keeps a list that never loaded apart from an
        // empty one (0).
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View row(ProductListActivity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.productList);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to and the looper idled first.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTitle(ProductListActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
