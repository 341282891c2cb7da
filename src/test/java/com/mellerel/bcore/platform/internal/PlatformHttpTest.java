/*
 * Robolectric tests that run PlatformHttp against a local stub HTTP server. They cover login
 * verification, order-id requests, the order list and consume calls, pay checks, the cached user
 * agreement and token generation. Callbacks from worker threads push their arguments into a
 * blocking queue. next() waits for one and then drains the main looper, so dialog work the code
 * posted has run before the assertions. Each test starts a new server, registers a new Activity,
 * clears PlatformData and installs a pay-check callback that feeds the same queue.
 */
package com.mellerel.bcore.platform.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.elvano.bcore.base.BCoreModuleManager;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.callback.IPayCheckCallback;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.queue.QueueUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformHttpTest {
    /**
     * Each element holds one callback's arguments, with the status first.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server binds a fixed port, so tearDown must stop it before the next test starts
        // another.
        server = SdkServer.start(SdkServer.PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The code under test takes its Activity from BCoreModuleManager when it shows dialogs.
        BCoreModuleManager.getInstance().init(activity);
        PlatformData.getInstance().clear();
        PlatformCallback.getInstance().setPayCheckCallback(new IPayCheckCallback() {
            public void onFinishCheck(int status, String msg) {
                results.add(new Object[]{status, msg});
            }

            public void onListCheck(int status, String msg, String receipts) {
                results.add(new Object[]{status, msg, receipts});
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // waits for the next callback, then runs what it posted to the UI thread
    private Object[] next() throws InterruptedException {
        // The 15 s limit is longer than one 10 s HTTP timeout, so a slow failure still reports
        // instead of the test failing early.
        Object[] result = results.poll(15, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        // Runs runnables posted to the UI thread, such as hiding the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private void serve(String path, int code, String body) {
        // HttpServer refuses to create a path that already exists, and removeContext throws when
        // the path is not registered. So serve works only for paths the stub already handles.
        server.removeContext(path);
        server.createContext(path, ex -> SdkServer.reply(ex, code, body));
    }

    private Object[] login(String token) throws InterruptedException {
        PlatformHttp.loginVerify("u1", token, (status, msg) -> results.add(new Object[]{status, msg}));
        return next();
    }

    private Object[] order(float amount) throws InterruptedException {
        // Only the amount varies; the other arguments are fixed sample values.
        PlatformHttp.getOrderId(amount, "u1", "7", "s1", 0, "dev", "gem60", "60 gems", "r1", "1700000000", "",
                (status, msg, orderId) -> results.add(new Object[]{status, msg, orderId}));
        return next();
    }

    @Test
    public void loginVerifyShowsProgressAndGivesWholeResponse() throws Exception {
        BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
        // Replaces the stats handler so that the form body of each report can be captured.
        server.removeContext("/Api/Stats/report");
        server.createContext("/Api/Stats/report", ex -> {
            reports.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            SdkServer.reply(ex, 200, "{}");
        });
        PlatformHttp.loginVerify("u1", "secret77", (status, msg) -> results.add(new Object[]{status, msg}));
        // The test thread is Robolectric's main thread, so runOnUiThread shows the dialog at once,
        // before any looper idling.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Object[] result = next();
        // Success gives status 1, and the message is the whole response JSON.
        assertEquals(1, result[0]);
        JSONObject json = new JSONObject((String) result[1]);
        assertEquals("u1", json.getString("user_id"));
        assertEquals("2001", json.getString("game_id"));
        // The idle inside next() has run the hide, so the dialog is already closed.
        assertFalse(progress.isShowing());
        String report = reports.poll(15, TimeUnit.SECONDS);
        // The report must name the user as its detail but must never contain the token.
        assertTrue(report, report.contains("detail=u1") && !report.contains("secret77"));
    }

    @Test
    public void loginVerifyFailures() throws Exception {
        // An empty token is rejected with status 0 and a fixed message.
        Object[] result = login("");
        assertEquals(0, result[0]);
        assertEquals("token is missing", result[1]);

        // A 429 reply whose body is JSON passes its status and msg through and opens the queue
        // dialog.
        serve("/Api/Login/verify", 429, "{\"status\":429,\"msg\":\"queue full\"}");
        result = login("t1");
        assertEquals(429, result[0]);
        assertEquals("queue full", result[1]);
        Dialog queue = ShadowDialog.getLatestDialog();
        assertTrue(queue instanceof QueueUtil && queue.isShowing());

        // With the server stopped the connection fails, and the expected status is -123.
        server.stop(0);
        assertEquals(-123, login("t1")[0]);
    }

    @Test
    public void getOrderIdGivesOrderOrReason() throws Exception {
        Object[] result = order(6f);
        assertEquals(1, result[0]);
        assertTrue(((String) result[2]).startsWith("SO"));

        // A zero amount is rejected with status 0, a message and an empty order id.
        result = order(0f);
        assertEquals(0, result[0]);
        assertTrue(((String) result[1]).contains("amount above 0"));
        assertEquals("", result[2]);

        // A reply body that is not JSON gives status -140 with a non-empty message.
        serve("/Api/Pays/getOrderId", 200, "busy");
        result = order(6f);
        assertEquals(-140, result[0]);
        assertNotEquals("", result[1]);
    }

    private String finishedOrder() throws Exception {
        // Stores a login whose ticket carries user_id "u1" before the order is placed.
        PlatformData.getInstance().updateLoginData("{\"data\":\"d\",\"osdk_ticket\":\""
                + Base64.getEncoder().encodeToString("{\"user_id\":\"u1\"}".getBytes(StandardCharsets.UTF_8)) + "\"}");
        String orderId = (String) order(6f)[2];
        // getOrderList and consumeOrder return response text directly. After a consume with status
        // 1, the order no longer appears in the list.
        assertTrue(PlatformHttp.getOrderList("2001", "1001").contains(orderId));
        assertEquals(1, new JSONObject(PlatformHttp.consumeOrder("2001", "1001", orderId)).getInt("status"));
        assertFalse(PlatformHttp.getOrderList("2001", "1001").contains(orderId));
        return orderId;
    }

    @Test
    public void consumedOrderLeavesOrderList() throws Exception {
        finishedOrder();
    }

    @Test
    public void payChecksReachTheGameCallback() throws Exception {
        String orderId = finishedOrder();
        // The pay checks report through PlatformCallback to the listener installed in setUp.
        PlatformHttp.orderFinishCheck(orderId, "u1");
        Object[] result = next();
        assertEquals(1, result[0]);
        assertEquals("order " + orderId + " is finished", result[1]);
        PlatformHttp.orderListCheck("1001", "u1");
        result = next();
        assertEquals(1, result[0]);
        assertTrue(((String) result[2]).contains(orderId));

        // With no server, both checks report the JSON-parse failure message, and the list check
        // also gives empty receipts.
        server.stop(0);
        PlatformHttp.orderFinishCheck(orderId, "u1");
        result = next();
        assertEquals(0, result[0]);
        assertEquals("JSON数据解析失败", result[1]);
        PlatformHttp.orderListCheck("1001", "u1");
        result = next();
        assertEquals("JSON数据解析失败", result[1]);
        assertEquals("", result[2]);
    }

    @Test
    public void userAgreementIsSavedOnceADay() throws Exception {
        // isRead starts as true so that the test can see it reset after a fetch.
        PreferenceTools.saveBoolean(activity, "isRead", true);
        PlatformHttp.getUserAgreementUrl(activity);
        // Polls for up to 100 × 100 ms = 10 s, until the fetch saves a timestamp and getLong stops
        // returning -1.
        for (int i = 0; i < 100 && PreferenceTools.getLong(activity, "date_timeStamp") == -1; i++) {
            Thread.sleep(100);
        }
        assertEquals("http://127.0.0.1:18080/agreement/services.html", PreferenceTools.getString(activity, "services"));
        assertEquals("http://127.0.0.1:18080/agreement/privacy.html", PreferenceTools.getString(activity, "privacy"));
        assertEquals("v1.1.0", PreferenceTools.getString(activity, "privacyVersion"));
        // Reads with a default of true, so the check passes only if false was actually stored.
        assertFalse(activity.getSharedPreferences("bcore_platform", Context.MODE_PRIVATE).getBoolean("isRead", true));

        // A second call blanks "services" and waits. It stays blank, which shows that no new fetch
        // happens within the same day.
        PreferenceTools.saveString(activity, "services", "");
        PlatformHttp.getUserAgreementUrl(activity);
        Thread.sleep(1000);
        assertEquals("", PreferenceTools.getString(activity, "services"));
    }

    @Test
    public void generateTokenEncryptsBlocksAndJoinsFields() {
        StringBuilder token = new StringBuilder();
        // 300 characters is more than one block's 245-byte limit, so the text is encrypted as two
        // 256-byte blocks, 512 bytes in all.
        for (int i = 0; i < 300; i++) {
            token.append('a');
        }
        // The token decodes to four "&"-separated fields: Base64 ciphertext, two fixed ids, and a
        // time in seconds that must be within 60 s of now.
        String[] fields = new String(Base64.getDecoder().decode(PlatformHttp.generateToken(token.toString())),
                StandardCharsets.UTF_8).split("&");
        assertEquals(4, fields.length);
        assertEquals(512, Base64.getDecoder().decode(fields[0]).length);
        assertEquals("1001", fields[1]);
        assertEquals("1", fields[2]);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(fields[3])) < 60);

        // Exactly 245 bytes still fits in one block and gives 256 bytes of ciphertext.
        String oneBlock = new String(Base64.getDecoder().decode(PlatformHttp.generateToken(token.substring(0, 245))),
                StandardCharsets.UTF_8);
        assertEquals(256, Base64.getDecoder().decode(oneBlock.split("&")[0]).length);
        // A null token yields "" rather than throwing.
        assertEquals("", PlatformHttp.generateToken(null));
    }
}
