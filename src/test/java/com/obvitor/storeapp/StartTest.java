/*
 * Robolectric tests that follow the app from SplashScreen into MainActivity, with the app's HTTP
 * traffic going through the JVM proxy that TestServer sets. The first test uses the local shop
 * server. It waits for the splash screen to start MainActivity and checks the stored groups
 * answer. It then waits for the home screen's new-items row to fill. The second test uses
 * TestServer's server that gives every request the same answer. It checks that an empty or
 * non-JSON groups answer still leads to MainActivity.
 */
package com.obvitor.storeapp;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitor.storeapp.activities.MainActivity;
import com.obvitor.storeapp.activities.SplashScreen;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Cancels the app's Volley requests and idles the main looper for about 25 rounds, so late
     * answers cannot land in the next test.
     */
    @After
    public void letPendingWorkLand() {
        TestServer.settle();
    }

    @Test
    public void startStoresTheGroupsAndOpensAHomeScreenFilledFromTheServer() {
        TestServer.start();
        assertNotNull(AppController.Fontiran);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A one-element array lets the lambda below keep the Intent it finds, because a lambda
        // cannot assign a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent from Robolectric's queue, so it is stored the
        // moment it is found.
        TestServer.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(Snippets.getSP(Constants.SP_GROUPS).contains("\"title\""));

        // Passing the captured Intent gives MainActivity the same extras the splash screen sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        LinearLayout newItems = (LinearLayout) main.findViewById(R.id.newItemsLinear);
        // The rows are added only after the Volley answer is delivered on the main looper, so the
        // test polls until one exists.
        TestServer.waitUntil(() -> newItems.getChildCount() > 0);
        TextView title = (TextView) newItems.getChildAt(0).findViewById(R.id.title);
        assertTrue(title.getText().length() > 0);
    }

    @Test
    public void anEmptyOrUnreadableGroupsAnswerStillOpensTheHomeScreen() {
        // With an empty body, TestServer sends no content at all, and "<html>" is not JSON, so
        // each pass tests a different parse failure.
        for (String body : new String[]{"", "<html>"}) {
            TestServer.answerAll(200, body);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            final Intent[] next = new Intent[1];
            TestServer.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        }
        // answerAll left the proxy pointing at the fixed-answer server. start() points it back so
        // later tests reach the shop server.
        TestServer.start();
    }
}
