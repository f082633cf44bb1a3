/*
 * Robolectric tests for the 分类 tab of MainActivity, run against the server store held by the base
 * class. Each test logs in, builds MainActivity, taps the tab by its label and waits on the texts
 * in the tablayout and vp views before it asserts anything. The second test edits server.store
 * under its lock before any screen is built, so the tab's reply already carries the changed
 * categories. The remaining tests recreate the activity, leave it before the reply arrives, and
 * turn the network off.
 */
package com.lorletro.steel.catalog;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.activity.MainActivity;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Category tab. */
public class CategoryTabTest extends CatalogTestBase {

    @Test
    public void categoriesShowTheirTypesAndATypeOpensItsList() throws Exception {
        // Every test here logs in before MainActivity is built, so the screen starts as a
        // logged-in user.
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tabs), "分类");
        // The tab's content arrives later than the tap, so the test waits for a known type name
        // before it reads the tablayout; otherwise it could see an empty pager.
        idleUntil(() -> texts(main).contains("螺纹钢"));
        List<String> shown = texts(main.findViewById(R.id.tablayout));
        // This checks the exact list in order. Any extra top-level entry from the store, such as a
        // hidden one, fails it.
        assertEquals(java.util.Arrays.asList("钢材", "管材", "板材"), shown);
        View pages = main.findViewById(R.id.vp);
        assertTrue(texts(pages).containsAll(java.util.Arrays.asList("螺纹钢", "线材", "型钢")));
        // The store holds this name, but the tab must not show it, so its absence is checked on
        // the first page as well as the visible types.
        assertFalse(texts(pages).contains("工程系列"));

        tap(main.findViewById(R.id.tablayout), "板材");
        // Switching pages loads that category's types, so the wait is repeated for a name that
        // belongs to the new page.
        idleUntil(() -> texts(pages).contains("热轧板"));
        assertFalse(texts(pages).contains("工装"));
        tap(pages, "冷轧板");
        // The tapped type starts HomeSearchActivity with four extras: list mode, title, type id 32
        // and a fixed yy. These are the same four that GoodsListTest.openCategory builds by hand.
        Intent intent = started(main, HomeSearchActivity.class);
        assertEquals("SEARCHLIST", intent.getStringExtra("SEARCH_TYPE"));
        assertEquals("冷轧板", intent.getStringExtra("SEARCH_TITLE"));
        assertEquals(32, intent.getIntExtra("TYPE_ID", -1));
        assertEquals("yy", intent.getStringExtra("yy"));

        // The search bar on the same tab starts the same activity, but in keyword mode.
        main.findViewById(R.id.search_layout).performClick();
        assertEquals("SEARCH", started(main, HomeSearchActivity.class).getStringExtra("SEARCH_TYPE"));
    }

    @Test
    public void hiddenNamesGoEvenWhenOneFollowsAnother() throws Exception {
        // The store is changed under its own monitor, the lock every test here takes when it
        // touches server.store.
        synchronized (server.store) {
            JsonArray top = server.store.list("categories");
            // A deep copy of entry 3 is appended, so the list holds that entry twice. deepCopy
            // keeps the two from sharing one JsonObject. The tab must still show only the three
            // names asserted below.
            top.add(top.get(3).deepCopy());
            // Entry 2 gets two hidden names in a row (ids 14 and 33) followed by a visible one
            // (34). The assertions require the second hidden name to be gone and the third to be
            // shown.
            top.get(2).getAsJsonObject().add("find_child", com.google.gson.JsonParser.parseString(
                    "[{\"id\": 14, \"name\": \"工程系列\"}, {\"id\": 33, \"name\": \"工装\"}, {\"id\": 34, \"name\": \"钢丝绳\"}]"));
        }
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tabs), "分类");
        idleUntil(() -> texts(main).contains("螺纹钢"));
        assertEquals(java.util.Arrays.asList("钢材", "管材", "板材"), texts(main.findViewById(R.id.tablayout)));
        tap(main.findViewById(R.id.tablayout), "板材");
        View pages = main.findViewById(R.id.vp);
        // The wait is on the visible child, because an absence also holds before the page has
        // loaded at all.
        idleUntil(() -> texts(pages).contains("钢丝绳"));
        assertFalse(texts(pages).contains("工装"));
    }

    @Test
    public void typesShowAgainAfterTheScreenIsRecreated() throws Exception {
        loginAs("13800000001");
        // The controller is kept, not only its activity, because recreate replaces the activity
        // and screen.get() has to be asked again afterwards.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        tap(screen.get().findViewById(R.id.main_tabs), "分类");
        idleUntil(() -> texts(screen.get()).contains("螺纹钢"));
        screen.recreate();
        // After recreate, the pager is looked up on the new activity. The types must come back
        // without the tab being tapped again.
        idleUntil(() -> texts(screen.get().findViewById(R.id.vp)).contains("螺纹钢"));
    }

    @Test
    public void leavingBeforeTheTypesArriveCrashesNothing() throws Exception {
        loginAs("13800000001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView home = (RecyclerView) screen.get().findViewById(R.id.rv_home);
        // The home feed must finish first (four rows and the latest dialog closed). That way the
        // only request still pending when the screen is left is the one the tab tap starts.
        idleUntil(() -> rows(home) == 4 && !ShadowDialog.getLatestDialog().isShowing());
        // The tap is passed in as the action that starts the request. The test passes if nothing
        // throws.
        leaveBeforeTheReply(screen, () -> tap(screen.get().findViewById(R.id.main_tabs), "分类"));
    }

    @Test
    public void offlineTheCategoryTabSaysSo() throws Exception {
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network goes off only after the screen is built, so only the tab's request fails.
        network(false);
        tap(main.findViewById(R.id.main_tabs), "分类");
        idleUntilToast("网络连接失败，请检查网络");
        // A failed request leaves the tablayout without any tabs.
        assertTrue(texts(main.findViewById(R.id.tablayout)).isEmpty());
    }
}
