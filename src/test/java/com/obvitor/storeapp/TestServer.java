package com.obvitor.storeapp;

import android.os.Looper;
import android.widget.EditText;

import com.obvitor.storeapp.activities.LoginActivity;
import com.obvitor.storeapp.utilities.AppController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in shop server (stubs/server), one per JVM, which the app
 * reaches through the JVM's HTTP proxy settings, and a wait that runs the main looper until a
 * condition holds (Volley answers arrive on the main looper), a login as the seeded member, and a
 * faulty server that answers every request alike, for the error paths.
 */
public final class TestServer {

    private static ShopServer server;
    private static int port;
    private static HttpServer faulty;
    private static volatile int faultyCode;
    private static volatile byte[] faultyBody;

    private TestServer() {
    }

    /** Starts the server on first use and points the JVM's HTTP proxy at it; returns it. */
    public static synchronized ShopServer start() {
        if (server == null) {
            server = new ShopServer();
            port = server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
        return server;
    }

    /** Points the JVM's HTTP proxy at a server that answers every request with code and body,
     *  until start() points it back at the stand-in shop server. */
    public static synchronized void answerAll(int code, String body) {
        faultyCode = code;
        faultyBody = body.getBytes(UTF_8);
        if (faulty == null) {
            try {
                faulty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            faulty.createContext("/", ex -> {
                ex.getRequestBody().readAllBytes();
                byte[] bytes = faultyBody;
                ex.sendResponseHeaders(faultyCode, bytes.length == 0 ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            faulty.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(faulty.getAddress().getPort()));
    }

    /** Logs in on login as the seeded member ali@example.com; returns login once it has finished. */
    public static LoginActivity logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.email)).setText("ali@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        return login;
    }

    /** Cancels the app's Volley requests and runs the main looper for about half a second, so that
     *  what the test left on its way (answers, images) lands before the next test sets up. */
    public static void settle() {
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 25);
    }

    /** Runs the main looper and polls every 20 ms, for about 10 s, until condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
