/*
 * Robolectric tests that hand MyFireBaseMessagingService a push message and check the notification
 * it posts and the intent a tap on it would start. Each message goes to a freshly created service
 * through receive. tap sends a JSON "data" payload and checks the posted notification's text,
 * icon, channel sound and PendingIntent, then returns the saved intent. assertOpens checks which
 * activity that intent targets and which link it carries. Some tests then launch that activity
 * with the intent and use TestServer.waitUntil until its content appears, and TestServer.settle
 * runs after every test.
 */
package com.obvitor.storeapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.ProductActivity;
import com.obvitor.storeapp.activities.ProductListActivity;
import com.obvitor.storeapp.services.MyFireBaseMessagingService;
import com.obvitor.storeapp.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String PRODUCT_LINK = "/api/products.ashx?do=get&id=6";
    private static final String LIST_LINK = "/api/products.ashx?groupid=3";

    /**
     * Robolectric's shadow of this manager is what records the posted notifications that the tests
     * count and read.
     */
    private NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the service, created by the host, a message whose "data" is data (none when null). */
    private void receive(String data) {
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        // A null argument gives a message with no "data" key at all, which differs from the
        // empty-string payload tried in messageWithoutJsonDataShowsNothing.
        Map<String, String> map = data == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("data", data);
        service.onMessageReceived(new RemoteMessage("/topics/all", map));
    }

    /** The intent a tap on the posted notification starts, after checking what the notification shows. */
    private Intent tap(String title, String text, int linkType, String link) {
        // The JSON is put together by plain concatenation, so title, text and link must not
        // contain quotes or backslashes; linkType goes in unquoted as a number.
        receive("{\"title\":\"" + title + "\",\"text\":\"" + text + "\",\"linkType\":" + linkType + ",\"compiledLink\":\"" + link + "\"}");
        // eachLinkTypeChoosesItsScreen calls tap four times in one test, so this holds only while
        // each new message still leaves a single posted notification.
        assertEquals(1, shadowOf(manager()).size());
        Notification n = shadowOf(manager()).getNotification(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_logo, n.getSmallIcon().getResId());
        // The expected sound is a resource URI made from the package name and the raw resource id,
        // and both the channel and the notification must carry it.
        Uri sound = Uri.parse("android.resource://com.obvitor.storeapp/" + R.raw.notification);
        // On API 26+ a notification is posted (and sounds) only through an existing channel.
        NotificationChannel channel = manager().getNotificationChannel(n.getChannelId());
        assertNotNull("notification without a channel is dropped", channel);
        assertEquals(sound, channel.getSound());
        assertEquals(sound, n.sound);
        // Targeting API 31+, a PendingIntent must say whether it is mutable, or creating it throws.
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(intent.getBooleanExtra(Constants.IS_FROM_NOTIFICATION, false));
        // The default of -1 makes a missing extra fail, even for linkType 0.
        assertEquals(linkType, intent.getIntExtra(Constants.NOTIFICATION_TYPE, -1));
        return intent;
    }

    /**
     * A null link expects no LINK extra at all, since getStringExtra then returns null.
     */
    private static void assertOpens(Class<?> activity, String link, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra(Constants.LINK));
    }

    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @Test
    public void productMessageShowsNotificationThatOpensTheProduct() {
        TestServer.start();
        Intent intent = tap("تخفیف ویژه", "پیراهن کلاسیک", 0, PRODUCT_LINK);
        assertOpens(ProductActivity.class, PRODUCT_LINK, intent);

        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        TextView title = (TextView) product.findViewById(R.id.title);
        // The activity is launched with the exact intent the notification would start, and the
        // test passes only once the fetched product title appears.
        TestServer.waitUntil(() -> title.getText().toString().startsWith("پیراهن مردانه"));
    }

    @Test
    public void listMessageOpensTheListAndAnUnusableLinkOpensHome() {
        TestServer.start();
        Intent intent = tap("کتاب‌ها", "تازه‌ها", 1, LIST_LINK);
        assertOpens(ProductListActivity.class, LIST_LINK, intent);
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.productList);
        TestServer.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);

        // Type 0 with the link "/a" does not open a product; the expected target is MainActivity
        // with no link extra.
        intent = tap("سلام", "خوش آمدید", 0, "/a");
        assertOpens(MainActivity.class, null, intent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        LinearLayout newItems = (LinearLayout) main.findViewById(R.id.newItemsLinear);
        TestServer.waitUntil(() -> newItems.getChildCount() > 0);
    }

    @Test
    public void eachLinkTypeChoosesItsScreen() {
        // Types 3 and 4 open the list, as type 1 does. Type 7 falls back to home and drops the
        // link. No activity is launched in this test, so it does not call TestServer.start.
        assertOpens(ProductListActivity.class, LIST_LINK, tap("a", "b", 3, LIST_LINK));
        assertOpens(ProductListActivity.class, LIST_LINK, tap("a", "b", 4, LIST_LINK));
        assertOpens(MainActivity.class, null, tap("a", "b", 7, LIST_LINK));
        // Type 2 produces an ACTION_VIEW intent whose data is the link itself, not an app screen.
        Intent view = tap("a", "b", 2, "http://store.example/page/1");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://store.example/page/1"), view.getData());
    }

    @Test
    public void messageWithoutJsonDataShowsNothing() {
        // A missing payload, malformed JSON and an empty string must each post nothing, and the
        // count is checked only after all three.
        receive(null);
        receive("not json {");
        receive("");
        assertEquals(0, shadowOf(manager()).size());
    }
}
