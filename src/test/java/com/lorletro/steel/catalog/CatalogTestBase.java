package com.lorletro.steel.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletro.steel.ShopTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import recyclerview.HeaderAndFooterRecyclerViewAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the catalog tests: the screen an activity started, paging to the end, going offline. */
abstract class CatalogTestBase extends ShopTestBase {

    /** The intent the activity started last, which must be for the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        // Each call takes the next started intent off Robolectric's queue, so two calls in a row
        // check two starts in the order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen the activity started, as the host would. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // setup() takes the new screen through create, start and resume, so its views exist once
        // this returns.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The rows of a list wrapped in a HeaderAndFooterRecyclerViewAdapter, header and footer left out. */
    static int rows(RecyclerView rv) {
        // A list with no adapter counts as empty. Any adapter other than the wrapper fails the
        // cast.
        return rv.getAdapter() == null ? 0 : ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** Lets the main looper run task by task until the list holds n rows; rows may only change where the list is told of it. */
    static void idleUntilRows(RecyclerView rv, int n) throws Exception {
        // A one-slot array lets the observer below set a flag that the method can read afterwards.
        boolean[] told = {false};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int rounds = 0;
        // Each round sleeps 20 ms while the looper is idle, so the wait gives up after about 500 ×
        // 20 ms = 10 s. The asserts below then fail.
        while (rows(rv) != n && rounds < 500) {
            if (main.isIdle()) {
                Thread.sleep(20);
                rounds++;
            } else {
                // Tasks run one at a time, so the row count is checked between tasks and the loop
                // stops as soon as it reaches n.
                main.runOneTask();
            }
        }
        // Only onChanged sets the flag, so the rows must arrive through notifyDataSetChanged.
        // Item-range notices leave it false.
        assertTrue("rows changed before the list was told", told[0]);
        assertEquals(n, rows(rv));
    }

    /** The backend holds its replies while open runs and the loading box shows; the screen is left, then the replies come. */
    static void leaveBeforeTheReply(ActivityController<?> screen, Runnable open) throws Exception {
        // The backend replies only while holding server.store. The screen is left once its loading
        // box shows, with the request already out.
        leaveWhileHeld(server.store, screen, open, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialog && d.isShowing();
        });
    }

    /** The lock is held while open runs and until reached holds; the screen is left, then the work waiting for the lock goes on. */
    static void leaveWhileHeld(Object lock, ActivityController<?> screen, Runnable open, Callable<Boolean> reached) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Crashes on background threads after the screen is gone would otherwise go unseen. They
        // are collected here, and the old handler comes back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Open, wait and destroy all happen under the lock, so any work blocked on it can only
            // resume after destroy.
            synchronized (lock) {
                open.run();
                idleUntil(reached);
                screen.pause().stop().destroy();
            }
            // After the lock is released, the main looper keeps running for one more second so the
            // released work can post its results and crash if it will.
            long end = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list prints the collected crashes when the test fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** Scrolls to the last row and lets the list come to rest, which the owner's endless listener hears. */
    static void scrollToEnd(RecyclerView rv, Object owner) throws Exception {
        // This counts through the wrapping adapter, so the last position is the footer, not the
        // last inner row.
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        idleUntil(() -> rv.getLayoutManager().findViewByPosition(last) != null);
        // The listener is read by name through reflection. getDeclaredField looks only at the
        // owner's own class, so renaming or moving mOnScrollListener throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((RecyclerView.OnScrollListener) field.get(owner)).onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Sets the network the app sees connected or not. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the connected flag changes. The network is always reported as Wi-Fi and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Taps the shown text: the text itself or the nearest clickable view around it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs to the nearest clickable ancestor, since rows often take the click rather than
        // their text.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden or gone subtrees are skipped, so text that is not on screen is never tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly. The search is depth-first, and the first match in
        // child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
