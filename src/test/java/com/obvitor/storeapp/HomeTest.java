/*
 * Checks the app's start and home flows under Robolectric: the splash screen, home sections, group
 * levels, drawer pages, member state, article and news reading, and empty or offline cases. Tests
 * chain screens by taking the intent an activity started with next() and building the target with
 * start(). A listener on the app's Volley queue counts requests in flight, and settle() waits for
 * that count to reach zero as well as for a condition, so assertions run after answers have been
 * applied. TestServer is started before every test.
 */
package com.obvitor.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvitor.storeapp.activities.*;
import com.obvitor.storeapp.model.GroupModel;
import com.obvitor.storeapp.model.HomeSlideModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Snippets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static com.obvitor.storeapp.utilities.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Volley requests queued and not yet finished. */
    private final AtomicInteger open = new AtomicInteger();

    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @Before
    public void setUp() {
        TestServer.start();
        // Queued adds 1, finished subtracts 1 and other events add 0, so the count returns to 0
        // once every queued request has finished, whatever its outcome.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                open.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
    }

    @Test
    public void startSubscribesTheTopicsAndWithForcedLoginOpensLoginThenHome() throws Exception {
        // Sets FirebaseMessaging's static field named instance to null by reflection, dropping any
        // object kept there from another test before the splash screen subscribes.
        Field instance = FirebaseMessaging.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ForceLogin is a static flag shared by all tests, so the finally block restores it even
        // when an assertion fails.
        ForceLogin = true;
        try {
            // With forced login the splash goes to LoginActivity, having subscribed to a general
            // topic and to one made of the upper-cased API key and app id joined by an underscore,
            // and having saved the groups.
            Intent login = is(LoginActivity.class, next(start(SplashScreen.class, null)));
            assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                    Arrays.asList("news", API_KEY.toUpperCase() + "_" + APP_ID.toUpperCase())));
            assertNotNull(GroupModel.findGroupById(1));
            // Logging in on a screen built from that intent leads home, and a new splash then goes
            // home directly.
            is(MainActivity.class, next(TestServer.logIn(start(LoginActivity.class, login))));
            is(MainActivity.class, next(start(SplashScreen.class, null)));
        } finally {
            ForceLogin = false;
        }
    }

    @Test
    public void offlineStartOffersRetryAndExit() {
        // Offline, the splash shows an error dialog; its confirm button tries again and, still
        // offline, shows a new dialog rather than the old one, and no groups are saved.
        setOnline(false);
        SplashScreen splash = start(SplashScreen.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("خطا در اتصال به شبکه", text(dialog.getWindow().getDecorView(), R.id.content_text));
        dialog.findViewById(R.id.confirm_button).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals(FALSE, Snippets.getSP(SP_GROUPS));

        // Back online, the same button leads home and the groups are stored.
        setOnline(true);
        again.findViewById(R.id.confirm_button).performClick();
        is(MainActivity.class, next(splash));
        assertNotNull(GroupModel.findGroupById(1));

        setOnline(false);
        SplashScreen exit = start(SplashScreen.class, null);
        // The cancel button finishes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void homePageShowsEverySectionAndItsCardsOpenTheirScreens() {
        MainActivity main = home();
        // The lists section gets its own condition, as home() only waits for the new items.
        settle(() -> count(main, R.id.listsLinearLay) > 0);
        // The slider must show as many slides as the answer the app stored under the root slider
        // URL, groupId -1.
        assertEquals(server(HOME_SLIDER + "&groupId=-1"), slides(main));
        assertEquals("01", text(main, R.id.specialOfferDay));
        assertTrue(count(main, R.id.topItemsLinear) > 0);
        for (int id : new int[]{R.id.specialOfferLinear, R.id.articleItemsLinear, R.id.newsItemsLinear})
            assertEquals(3, count(main, id));
        assertEquals(2, count(main, R.id.listsLinearLay));

        // A product card's intent holds the product id and a link built from that same id.
        Intent product = is(ProductActivity.class, click(main, child(main, R.id.newItemsLinear)));
        assertEquals("/api/products.ashx?do=get&id=" + product.getIntExtra(PRODUCT_ID, 0), product.getStringExtra(LINK));
        Intent offer = click(main, child(main, R.id.specialOfferLinear));
        // A special offer card marks the offer and passes a remaining time of more than a day,
        // 86,400 seconds.
        assertTrue(offer.getBooleanExtra(IS_SPECIAL_OFFER, false) && offer.getLongExtra(IS_SPECIAL_OFFER_REMAINING, 0) > 24 * 3600);
        // The first list card opens ProductListActivity with the list id in its link.
        Intent list = is(ProductListActivity.class, click(main, main.findViewById(R.id.listsLinearLay).findViewById(R.id.cv1)));
        assertEquals("/api/products.ashx?listid=1", list.getStringExtra(LINK));
        assertEquals(TYPE_TOP_ITEMS, click(main, main.findViewById(R.id.topItemsFullList)).getIntExtra(LIST_TYPE, -1));
        assertEquals(TYPE_NEW_ITEMS, click(main, main.findViewById(R.id.newItemsFullList)).getIntExtra(LIST_TYPE, -1));
        is(ProductShoppingCartActivity.class, click(main, main.findViewById(R.id.toolbarShoppingCart)));
        is(SearchActivity.class, click(main, main.findViewById(R.id.toolbarSearch)));
    }

    @Test
    public void aGroupWithSubgroupsOpensItsOwnLevelWithItsSlideOnce() {
        MainActivity main = home();
        // Group 1 has subgroups, so its card opens another MainActivity for that level rather than
        // a product list.
        GroupModel digital = GroupModel.findGroupById(1);
        MainActivity sub = start(MainActivity.class, is(MainActivity.class, click(main, group(main, R.id.list_top_horizontal_group, digital.getTitle()))));
        settle(() -> slides(sub) > 0 && count(sub, R.id.newItemsLinear) > 0);
        assertEquals(server(HOME_SLIDER + "&groupId=1"), slides(sub));
        assertEquals(digital.getTitle(), text(sub, R.id.toolbar_title));
        // The sub level's strip holds its two subgroups and the article section is hidden.
        assertEquals(2, ((RecyclerView) sub.findViewById(R.id.list_top_horizontal_group)).getAdapter().getItemCount());
        assertEquals(View.GONE, sub.findViewById(R.id.articleLay).getVisibility());

        // Subgroup 12 opens its products directly, with the group id both as an extra and in the
        // link.
        Intent products = is(ProductListActivity.class, click(sub, group(sub, R.id.list_top_horizontal_group, GroupModel.findGroupById(12).getTitle())));
        assertEquals(12, products.getIntExtra(GROUP_ID, 0));
        assertEquals("/api/products.ashx?groupid=12", products.getStringExtra(LINK));

        GroupListActivity groups = start(GroupListActivity.class, click(sub, sub.findViewById(R.id.viewAllGroupsBtn)));
        assertEquals(11, click(groups, group(groups, R.id.list_groups, GroupModel.findGroupById(11).getTitle())).getIntExtra(GROUP_ID, 0));

        // From the root group list, a first-level group opens MainActivity with that group as
        // parent.
        GroupListActivity root = start(GroupListActivity.class, click(main, main.findViewById(R.id.nav_item_all_groups_lay)));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.list_groups)).getAdapter().getItemCount());
        assertEquals(1, is(MainActivity.class, click(root, group(root, R.id.list_groups, digital.getTitle()))).getIntExtra(PARENT_ID, 0));
    }

    @Test
    public void drawerListsTheServerPagesAndOpensOneInMenuPageActivity() {
        MainActivity main = home();
        // Each drawer page opens MenuPageActivity with a link carrying the page id and API key;
        // that screen's WebView loads the link and its title matches the drawer item.
        settle(() -> count(main, R.id.navBodyLinLay) > 0);
        assertEquals(3, count(main, R.id.navBodyLinLay));
        Intent intent = click(main, child(main, R.id.navBodyLinLay));
        assertEquals(WEB_SERVER + "/pages/show.aspx?pageid=1&apikey=" + API_KEY, intent.getStringExtra(LINK));
        MenuPageActivity page = start(MenuPageActivity.class, intent);
        assertEquals(text(child(main, R.id.navBodyLinLay), R.id.navItemTxt), text(page, R.id.toolbar_title));
        assertEquals(intent.getStringExtra(LINK), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void articlesOpenFromTheStripAndFromTheirFullList() {
        readingList(R.id.articleItemsLinear, R.id.articleItemsFullList, ArticleListActivity.class, ArticleActivity.class, HOME_ARTICLES, "آخرین مقالات");
    }

    @Test
    public void newsOpenFromTheStripAndFromTheirFullList() {
        readingList(R.id.newsItemsLinear, R.id.newsItemsFullList, NewsListActivity.class, NewsActivity.class, HOME_NEWS, "آخرین اخبار");
    }

    @Test
    public void aGroupsArticleListWithoutArticlesShowsTheNoDataView() {
        // LINK as MainActivity's "see all" builds it on a group's level.
        Activity articles = start(ArticleListActivity.class, new Intent().putExtra(LINK, HOME_ARTICLES + "?groupid=12"));
        // The no-data view must appear with no rows added.
        settle(() -> articles.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, count(articles, R.id.listLinLay));
    }

    @Test
    public void drawerShowsTheMembersCreditAndLogoutClearsItAndTheCart() {
        // Home is built from the splash's intent with a controller so it can be paused while login
        // runs and resumed after the login result arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next(start(SplashScreen.class, null)));
        MainActivity main = controller.setup().get();
        Intent login = is(LoginActivity.class, click(main, main.findViewById(R.id.nav_item_1_lay)));
        controller.pause();
        LoginActivity loginActivity = TestServer.logIn(start(LoginActivity.class, login));
        shadowOf(main).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
        controller.resume();
        // The credit and debt labels appear only once the member's data has loaded, in Persian
        // digits.
        settle(() -> main.findViewById(R.id.navCreditamount).getVisibility() == View.VISIBLE);
        assertEquals("ali@example.com", text(main, R.id.navHeaderEmail));
        assertEquals(Snippets.getSP(USER_NAME), text(main, R.id.navHeaderName));
        assertEquals(persianNumbers("50,000,000"), text(main, R.id.navCreditamount));
        assertEquals(persianNumbers("0"), text(main, R.id.navDebt));

        // A one-line cart is saved so that logout can be seen to clear it along with the login
        // keys.
        Snippets.setSP(SP_SHOPPING_CART, "[{\"id\":6}]");
        Snippets.setSP(SP_SHOPPING_CART_SIZE, "1");
        // For a logged-in member the same drawer item logs out; 300 ms of looper time are run
        // before checking.
        main.findViewById(R.id.nav_item_1_lay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (String key : new String[]{IS_LOGGED_IN, USER_INFO, SP_SHOPPING_CART, SP_SHOPPING_CART_SIZE})
            assertEquals(FALSE, Snippets.getSP(key));
        assertEquals(main.getString(R.string.action_sign_in), text(main, R.id.nav_item_1_txt));
        assertEquals("", text(main, R.id.navHeaderName));
        // Logout returns the drawer to the guest state: sign-in text, empty name, item 2 shown,
        // member items hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_item_2_lay).getVisibility());
        for (int id : new int[]{R.id.navCreditamount, R.id.navDebt, R.id.nav_item_pro_lay, R.id.nav_tracking_lay})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
    }

    @Test
    public void aRotatedHomeLoadsItsSectionsAgainAndStopsTheOldOfferTimer() {
        // recreate() destroys the old activity and builds a new one from the same intent, as a
        // rotation does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next(start(SplashScreen.class, null))).setup();
        MainActivity old = controller.get();
        settle(() -> count(old, R.id.specialOfferLinear) > 0);
        MainActivity main = controller.recreate().get();
        settle(() -> count(main, R.id.newItemsLinear) > 0);
        assertEquals(3, count(main, R.id.newsItemsLinear));
        assertEquals(2, count(main, R.id.listsLinearLay));
        // Three more seconds of looper time must leave the old screen's seconds label unchanged,
        // showing its countdown has stopped.
        String second = text(old, R.id.specialOfferSecond);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(second, text(old, R.id.specialOfferSecond));
    }

    @Test
    public void aHomeOpenedWithoutSavedGroupsShowsTheDownloadedOnesInItsStrip() {
        // Opened as from the splash but without saved groups, home downloads them; the wait ends
        // once SP_GROUPS is no longer FALSE.
        MainActivity main = start(MainActivity.class, root().putExtra(FROM_SPLASH, true));
        settle(() -> !Snippets.getSP(SP_GROUPS).equals(FALSE));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.list_top_horizontal_group)).getAdapter().getItemCount());
    }

    @Test
    public void emptyAnswersLeaveTheBannerHidden() {
        // Both an empty body and a valid answer with an empty value list must leave the banner
        // hidden; settle(() -> true) only waits for the requests to end.
        for (String body : new String[]{"", "{\"status\":1,\"valueList\":[]}"}) {
            TestServer.answerAll(200, body);
            MainActivity main = start(MainActivity.class, root());
            settle(() -> true);
            assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
        }
        // Restarts the server after the loop, undoing answerAll.
        TestServer.start();
    }

    private static Intent root() {
        // An explicit intent for the root level, parent id 0.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(PARENT_ID, 0);
    }

    /** A home card opens the item; "see all" opens the list, whose rows open the item the same way. */
    private void readingList(int strip, int seeAll, Class<? extends Activity> listClass, Class<? extends Activity> itemClass,
                             String link, String title) {
        // A home card and a list row must lead to the same item: title, header image, link and id
        // are compared.
        MainActivity main = home();
        settle(() -> count(main, strip) > 0);
        Intent fromHome = is(itemClass, click(main, child(main, strip)));
        Activity item = start(itemClass, fromHome);
        assertEquals(fromHome.getStringExtra(TITLE), text(item, R.id.toolbar_title));
        assertEquals(View.VISIBLE, item.findViewById(R.id.headerImage).getVisibility());
        // The item's WebView loads the server address joined with the relative link from the
        // intent.
        assertEquals(WEB_SERVER + fromHome.getStringExtra(LINK), shadowOf((WebView) item.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent full = is(listClass, click(main, main.findViewById(seeAll)));
        assertEquals(link, full.getStringExtra(LINK));
        Activity list = start(listClass, full);
        settle(() -> count(list, R.id.listLinLay) > 0);
        assertEquals(title, text(list, R.id.toolbar_title));
        // The full list must show as many rows as the home strip.
        assertEquals(count(main, strip), count(list, R.id.listLinLay));
        Intent fromList = is(itemClass, click(list, child(list, R.id.listLinLay)));
        for (String key : new String[]{TITLE, HEADER_IMAGE, LINK})
            assertEquals(fromHome.getStringExtra(key), fromList.getStringExtra(key));
        // Different defaults, -1 and -2, make the check fail if either intent lacks PRODUCT_ID.
        assertEquals(fromHome.getIntExtra(PRODUCT_ID, -1), fromList.getIntExtra(PRODUCT_ID, -2));
    }

    /** The home page as the splash screen opens it. */
    private MainActivity home() {
        // Only the new items strip is awaited, so callers wait for other sections themselves.
        MainActivity main = start(MainActivity.class, next(start(SplashScreen.class, null)));
        settle(() -> count(main, R.id.newItemsLinear) > 0);
        return main;
    }

    /** Runs the main looper until no request is in flight and cond holds. */
    private void settle(BooleanSupplier cond) {
        // Every wait thus also needs all Volley requests finished, even ones the condition does
        // not depend on.
        TestServer.waitUntil(() -> open.get() == 0 && cond.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // A one-element array holds the result because the lambda cannot assign a local variable;
        // getNextStartedActivity removes the intent it returns.
        final Intent[] next = new Intent[1];
        TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent click(Activity activity, View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        return next(activity);
    }

    private static Intent is(Class<?> activityClass, Intent intent) {
        // Asserts the intent's target class and hands the intent back for chaining.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The clickable card of the group with this title in a group list. */
    private static View group(Activity activity, int listId, String title) {
        // Only attached rows are searched; a missing title fails the test instead of returning
        // null.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.lbl_group_name).equals(title))
                return list.getChildAt(i).findViewById(R.id.groupCV);
        throw new AssertionError("no group " + title);
    }

    private static int slides(MainActivity main) {
        ViewPagerEx pager = (ViewPagerEx) main.findViewById(R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter pages endlessly, so getRealCount gives the actual slide count; with
        // no adapter yet the count is 0.
        return pager.getAdapter() == null ? 0 : ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    /** The number of slides in the server's answer, as the app stored it under its URL. */
    private static int server(String sliderUrl) {
        return HomeSlideModel.getHomeSliderFromSP(sliderUrl).size();
    }

    private static int count(Activity activity, int id) {
        // Counts direct children only, the cards a section has added.
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    private static View child(Activity activity, int id) {
        // Returns the first child, or null for a section with none.
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) AppController.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an available, connected Wi-Fi network; offline means no active network at
        // all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }
}
