/*
 * Runs one login-and-purchase pass through the SDK inside a Robolectric activity: it starts the
 * module, sets role data, verifies the login, stores the login ticket, creates an order, lists and
 * consumes orders, then asks for the finish check. Each callback-style call answers through
 * answer(), and the test blocks on the queue before the next step, so the steps run strictly one
 * after another. getOrderList and consumeOrder hand back their result directly, so their output is
 * printed without waiting on the queue.
 */
package com.mellerel.example;

import android.app.Activity;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.utils.EncryptUtils;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.bcore.platform.internal.callback.IPayCheckCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A short game's use of the module, against the stand-in server started by hand first:
 * java stubs/SdkServer.java, then mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Carries each callback's line from the SDK's thread to the test thread; take() blocks with no
     * timeout, so a callback that never fires leaves the test waiting.
     */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    private void print(String line) {
        System.out.println("[game] " + line);
    }

    // the SDK answers on its HTTP thread; the game waits for each answer in turn
    private void answer(String line) {
        print(line);
        answers.add(line);
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BCoreModuleManager.getInstance().init(activity);

        Map<String, Object> role = new HashMap<String, Object>();
        role.put("server_id", "s1");
        role.put("role_id", "r1");
        role.put("role_name", "hero");
        role.put("level", 12);
        PlatformData.getInstance().updateRoleData(role);

        PlatformHttp.loginVerify("player1", "token-from-login-sdk", (status, msg) -> answer("login: " + status + " " + msg));
        answers.take();
        // the login SDK's ticket names the platform account
        PlatformData.getInstance().updateLoginData("{\"data\":\"game-login\",\"osdk_ticket\":\""
                + EncryptUtils.toBase64fromString("{\"user_id\":\"player1\",\"osdk_user_id\":\"o1\"}") + "\"}");

        // A one-element array lets the order callback store the id, because a lambda may only
        // capture effectively final locals; the id is read only after answers.take() returns.
        final String[] orderId = new String[1];
        PlatformHttp.getOrderId(6f, "player1", "1", "s1", 0, "device-1", "gem60", "60 gems", "r1",
                String.valueOf(System.currentTimeMillis() / 1000), "", (status, msg, id) -> {
                    orderId[0] = id;
                    answer("order: " + status + " " + id);
                });
        answers.take();
        print("order list: " + PlatformHttp.getOrderList("2001", "1001"));
        print("consume: " + PlatformHttp.consumeOrder("2001", "1001", orderId[0]));

        // The callback is registered before orderFinishCheck, so the test has a listener in place
        // before it waits for that call's answer.
        PlatformCallback.getInstance().setPayCheckCallback(new IPayCheckCallback() {
            public void onFinishCheck(int status, String msg) {
                answer("finish check: " + status + " " + msg);
            }

            public void onListCheck(int status, String msg, String receipts) {
                answer("list check: " + status + " " + msg + " " + receipts);
            }
        });
        PlatformHttp.orderFinishCheck(orderId[0], "player1");
        // The test takes only one answer here, so if onListCheck also fires, its line stays in the
        // queue.
        answers.take();
    }
}
