package com.lorletro.steel;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorletro.steel.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the backend stand-in, started afresh for each test on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * Static so the static helpers below can reach it. A new server replaces it before every test.
     */
    protected static ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = ShopServer.start(0);
        // The server's address is published under shop.server for this test only.
        System.setProperty("shop.server", server.url());
    }

    @After
    public void stopServer() throws Exception {
        // The property is cleared before stopping, so nothing reads the address of a stopped
        // server.
        System.clearProperty("shop.server");
        server.stop();
        // screens of this test that were never destroyed must not receive the next test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs in as a seed user, as a login would: a token from the backend, stored where the app reads it. */
    protected static String loginAs(String phone) {
        // The phone must belong to a seeded user; otherwise find returns null and this throws
        // NullPointerException.
        JsonObject user = server.store.find("users", "phone", phone);
        String token = server.store.newToken(user.get("id").getAsInt());
        // The token is stored under the name the app reads it from.
        PreferenceUtils.setToaken(RuntimeEnvironment.getApplication(), token);
        return token;
    }

    /**
     * Lets the main looper run until the condition holds (replies come back on it). The wait is
     * counted in rounds, about 10 s on an idle machine, so a slow or paused machine gets as many.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps come to about 10 s. The condition is checked only after
        // each round of idling.
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The pause gives server threads time to reply before the looper is idled again.
            Thread.sleep(20);
        }
        // Fails the test if the condition never held in all 500 rounds.
        fail("condition not reached");
    }

    protected static void idleUntilToast(String text) throws Exception {
        // Only the latest toast is compared. A toast with the same text left by an earlier step
        // passes at once.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts that the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first, children in index order, so the list follows view order.
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        // Starts at the decor view, so the action bar and dialogs attached to the window are
        // included.
        return texts(activity.getWindow().getDecorView());
    }
}
