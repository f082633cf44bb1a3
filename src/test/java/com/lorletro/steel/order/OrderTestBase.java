package com.lorletro.steel.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.fragment.PaySelectDialogFragment;
import com.lorletro.steel.utils.ConstantsHelper;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the order tests: screens started as the app starts them, rows, the pay choice, the backend's orders. */
public abstract class OrderTestBase extends ShopTestBase {
    /**
     * Login of user 1 in the seeded store, whose cart, addresses and orders these tests use.
     */
    static final String ZHANG = "13800000001";

    /** A fresh app run: no amount of an earlier order. */
    @Before
    public void freshApp() {
        // This is a static field, so without this reset it keeps the amount from an earlier test
        // in the same JVM.
        ConstantsHelper.Params.finalPrice = 0;
    }

    /** Waits until every request has been answered and its reply handled on the main thread. */
    static void settle() throws Exception {
        // Both counts are checked, because queued calls have not started yet and running ones
        // haven't finished. The main looper must also be idle, since replies are handled there
        // after a call ends.
        Dispatcher d = OkHttpUtils.getOkHttpClient().dispatcher();
        idleUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() takes the screen through create, start and resume, so requests sent on start are
        // in flight when settle begins.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Builds the screen that the given one started last, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Takes the intent off the queue. A second call returns the one started after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here rather than building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static MainActivity mainTab(int tab) throws Exception {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(tab).performClick();
        settle();
        return main;
    }

    /** The order form as buy-now (BottomBuyDialogFragment) opens it. */
    static FillOrderActivity buyNow(String goodId, String num) throws Exception {
        return start(FillOrderActivity.class, intent(FillOrderActivity.class).putExtra("ORDER_TYPE", "ORDER_FROM_BUYNOW")
                .putExtra("good_id", goodId).putExtra("sx_id", "").putExtra("num", num));
    }

    /** A row bound by the list's adapter. */
    static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a new row on each call. So a row reflects the
        // data at call time and is not the one on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    static boolean shows(Activity a, String text) {
        return texts(a).contains(text);
    }

    /** The pay choice the screen showed last (its tag is the order number). */
    static PaySelectDialogFragment payChoice(FragmentActivity a) {
        PaySelectDialogFragment last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Keeps the last pay choice in the manager's list; null if none was shown.
            last = f instanceof PaySelectDialogFragment ? (PaySelectDialogFragment) f : last;
        }
        return last;
    }

    static void choose(PaySelectDialogFragment pay, int method) {
        pay.getDialog().findViewById(method).performClick();
    }

    static JsonObject find(String list, String field, Object value) {
        // Read under the store's lock as a deep copy, so the server can't change it while it is
        // read, and edits to it stay out of the store.
        synchronized (server.store) {
            JsonObject o = server.store.find(list, field, value);
            return o == null ? null : o.deepCopy();
        }
    }

    static String user(String phone, String field) {
        // toString gives JSON text: strings come back quoted and objects as JSON.
        return find("users", "phone", phone).get(field).toString();
    }

    /** Adds an order of user 1: the seed's unpaid one with another number, state, source, total and age. */
    static void addOrder(String sn, String status, int source, String total, long hoursAgo) {
        synchronized (server.store) {
            // The seeded unpaid order is the template. Once a test deletes it, this lookup returns
            // null and adding fails.
            JsonObject o = server.store.find("orders", "order_sn", "S2017031000003").deepCopy();
            o.addProperty("order_sn", sn);
            o.addProperty("order_status", status);
            o.addProperty("source_id", source);
            o.addProperty("total_amount", total);
            // Local time hoursAgo hours back. For example, 47 gives 169,200,000 ms earlier, just
            // inside two days.
            o.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - hoursAgo * 3600000)));
            // The first goods line gets the same source as the order, so the two don't disagree.
            o.getAsJsonArray("list").get(0).getAsJsonObject().addProperty("source_id", source);
            server.store.list("orders").add(o);
        }
    }
}
