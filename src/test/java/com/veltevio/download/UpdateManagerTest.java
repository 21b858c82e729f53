/*
 * Checks the in-app update download against a local HttpServer that binds a free loopback port,
 * serves 200000 seeded random bytes at /game.apk, answers 404 for any other path and counts every
 * request. Each test calls UserSystemManager.update with a URL and then polls, idling the main
 * looper, until an installer intent or a toast appears. setUp starts the server before building
 * base, because the port is only known after binding, and it builds and idles AppActivity so the
 * activity exists before update runs.
 */
package com.veltevio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import ccc.mhws.guopan.AppActivity;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.jni.usersystem.UserSystemManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final byte[] apk = new byte[200000];
    private HttpServer server;
    private String base;
    private int requests;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Seed 5 makes the payload the same on every run, so the saved file can be compared byte
        // for byte.
        new Random(5).nextBytes(apk);
        // serves /game.apk, 404 for any other path
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Lets badAddressesAreRefused prove that a refused URL never reached the server.
            requests++;
            boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
            // A length of -1 tells HttpServer there is no body, so the 404 reply writes an empty
            // array; a 200 reply declares exactly 200000 bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            exchange.getResponseBody().write(found ? apk : new byte[0]);
            exchange.close();
        });
        server.start();
        // Binding to port 0 lets the OS pick a free port, so the real port is read back here.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs any work the activity posted during setup before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Idles the main looper until the worker's result shows (at most 10 s). */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        T value = null;
        // 200 polls of 50 ms give about 10 s; on timeout value stays null, so the caller's
        // assertion fails.
        for (int i = 0; i < 200 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = result.get();
        }
        return value;
    }

    /** The latest toast once count toasts have shown. */
    private static String awaitToast(int count) throws InterruptedException {
        // Mapping false to null keeps await polling until count toasts have shown.
        await(() -> ShadowToast.shownToastCount() >= count ? true : null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateSavesApkAndStartsInstaller() throws Exception {
        UserSystemManager.update(base + "/game.apk");
        // Returns null until the installer intent is started, which is what await waits for.
        Intent intent = await(() -> shadowOf(activity.getApplication()).getNextStartedActivity());

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // assertEquals on the whole flag set, so no flag other than NEW_TASK may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        File saved = new File(intent.getData().getPath());
        assertEquals(activity.getExternalFilesDir(null), saved.getParentFile());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The progress dialog must finish at 100 once the whole payload is written.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void connectionErrorsToastConnectFailed() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port on which nothing listens, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress())) {
            closedPort = socket.getLocalPort();
        }
        UserSystemManager.update("http://127.0.0.1:" + closedPort + "/game.apk");
        assertEquals("连接服务器失败", awaitToast(1));

        // The handler answers this path with 404, and the test expects the same toast as for a
        // refused connection.
        UserSystemManager.update(base + "/old/game.apk");
        // Toast counts add up within a test, so the second failure waits for 2.
        assertEquals("连接服务器失败", awaitToast(2));
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void badAddressesAreRefused() throws Exception {
        // Must be refused before any request is sent, hence requests stays 0.
        UserSystemManager.update(base + "/readme.txt");
        assertEquals("下载地址不是安装包", awaitToast(1));
        assertEquals(0, requests);

        // A URL with no scheme or host gets a different toast from the non-package one.
        UserSystemManager.update("game.apk");
        assertEquals("下载地址错误", awaitToast(2));
    }
}
