/*
 * Robolectric tests for MainActivity's home tab. Its rv_home list holds a first row with a banner,
 * a headline, the rv_api shortcut grid and the rv_product modules, followed by more rows.
 * startHome builds the activity and waits for four rows. Each test then taps into the first row or
 * the list and checks the intent that gets started. Other tests change server.store to show a
 * fresh reply replacing the cached page, page the recommended goods to the end with failures in
 * between, and leave the screen while a reply or the ACache lock is pending.
 */
package com.lorletro.steel.catalog;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.activity.ScoreActivity;
import com.lorletro.steel.activity.ScoreShopActivity;
import com.lorletro.steel.activity.WebViewActivity;
import com.lorletro.steel.fragment.Homefragment;
import com.lorletro.steel.utils.ACache;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Home tab. */
public class HomeTabTest extends CatalogTestBase {

    private MainActivity main;
    private RecyclerView rv;

    private void startHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rv = (RecyclerView) main.findViewById(R.id.rv_home);
        // Four rows is the loaded first page. The tests' findViewByPosition calls rely on it.
        idleUntil(() -> rows(rv) == 4);
    }

    @Test
    public void homeShowsTheFeedAndEachTapOpensItsScreen() throws Exception {
        loginAs("13800000001");
        startHome();
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("本周螺纹钢价格小幅上涨", "新品上市", "我的订单",
                "我的积分", "积分商城", "钢材分类", "螺纹钢", "建筑用钢", "热销推荐", "新品专区")));

        // Row 0 holds the banner, headline, grid and modules. The nested getChildAt calls below
        // reach the first banner page inside the banner's own ViewGroup.
        View header = rv.getLayoutManager().findViewByPosition(0);
        ((ViewGroup) ((ViewGroup) header.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("http://www.store.example/activity/1.html", started(main, WebViewActivity.class).getStringExtra("WEBVIEW_URL"));
        ((ViewGroup) header.findViewById(R.id.headline)).getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("https://storeapi.example/information.html?access_key=access_key&id=1",
                started(main, WebViewActivity.class).getStringExtra("WEBVIEW_URL"));

        // Positions 0 to 3 of the grid each open a different screen. ScoreShopActivity, at
        // position 3, starts without a dealer_id extra.
        AdapterView<?> api = (AdapterView<?>) header.findViewById(R.id.rv_api);
        api.performItemClick(null, 0, 0);
        Intent intent = started(main, HomeSearchActivity.class);
        assertEquals("SEARCHAPI", intent.getStringExtra("SEARCH_TYPE"));
        assertEquals("新品上市", intent.getStringExtra("SEARCH_TITLE"));
        api.performItemClick(null, 1, 1);
        started(main, OrdersActivity.class);
        api.performItemClick(null, 2, 2);
        started(main, ScoreActivity.class);
        api.performItemClick(null, 3, 3);
        assertTrue(!started(main, ScoreShopActivity.class).hasExtra("dealer_id"));

        // Each module has its own clickable parts. L2 on the first module opens the list for type
        // 12, while pic_pro2 and L4 open detail for goods 5 and 13.
        ViewGroup modules = (ViewGroup) header.findViewById(R.id.rv_product);
        modules.getChildAt(0).findViewById(R.id.L2).performClick();
        intent = started(main, HomeSearchActivity.class);
        assertEquals("SEARCHLIST", intent.getStringExtra("SEARCH_TYPE"));
        assertEquals("线材", intent.getStringExtra("SEARCH_TITLE"));
        assertEquals(12, intent.getIntExtra("TYPE_ID", -1));
        modules.getChildAt(1).findViewById(R.id.pic_pro2).performClick();
        assertEquals(5, started(main, DetailActivity.class).getIntExtra("good_id", -1));
        modules.getChildAt(2).findViewById(R.id.L4).performClick();
        assertEquals(13, started(main, DetailActivity.class).getIntExtra("good_id", -1));

        // Row 2 lies below the first row, so it is scrolled into place before its view exists.
        rv.scrollToPosition(2);
        idleUntil(() -> rv.getLayoutManager().findViewByPosition(2) != null);
        rv.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(2, started(main, DetailActivity.class).getIntExtra("good_id", -1));
    }

    @Test
    public void aNewLoadOverTheCachedPageShowsTheNewGridAndModulesAndScrollingTintsTheTitleBar() throws Exception {
        loginAs("13800000001");
        startHome();
        // The store is changed after the first load, so the cache still holds the old names when
        // the second activity starts.
        synchronized (server.store) {
            JsonObject home = server.store.data.getAsJsonObject("home");
            home.getAsJsonArray("apimodular").get(0).getAsJsonObject().addProperty("name", "新品推荐");
            home.getAsJsonArray("modular").get(0).getAsJsonObject().getAsJsonArray("list").get(1).getAsJsonObject()
                    .addProperty("title", "高线");
        }
        // the cached page shows first, then the reply refreshes it as a pull to refresh does
        startHome();
        // Both edited names must appear and the old 线材 must be gone, which shows the new reply
        // replaced the cached page.
        idleUntil(() -> texts(rv).containsAll(java.util.Arrays.asList("新品推荐", "高线")));
        assertFalse(texts(rv).contains("线材"));

        View title = main.findViewById(R.id.titlelayout);
        // Scrolling by exactly the title bar's height leaves its background at alpha 200.
        rv.scrollBy(0, title.getHeight());
        assertEquals(200, title.getBackground().getAlpha());
    }

    @Test
    public void recommendedGoodsPageToTheEndAndTheCacheShowsWhenOffline() throws Exception {
        loginAs("13800000001");
        startHome();
        // Fragment 0 is the home fragment. scrollToEnd is given it together with rv.
        Homefragment home = (Homefragment) main.getSupportFragmentManager().getFragments().get(0);
        // a failed page leaves the footer ready for the next try
        JsonElement feed = server.store.data.remove("home");
        scrollToEnd(rv, home);
        idleUntilToast("服务器异常：");
        server.store.data.add("home", feed);
        network(false);
        scrollToEnd(rv, home);
        idleUntil(() -> texts(rv).contains("网络错误，点击重试"));
        network(true);
        // The last adapter item is the footer, and clicking it retries. Page two brings the list
        // to six rows and returns the footer to Normal.
        rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1).performClick();
        idleUntilRows(rv, 6);
        assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(rv));
        // A third scroll finds no more, and the count stays at six.
        scrollToEnd(rv, home);
        idleUntil(() -> texts(rv).contains("没有更多了"));
        assertEquals(6, rows(rv));

        network(false);
        // A new MainActivity built offline shows the network toast, yet still fills four rows and
        // the headline from what was cached earlier.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = (RecyclerView) main.findViewById(R.id.rv_home);
        idleUntilToast("网络连接失败，请检查网络");
        idleUntil(() -> rows(cached) == 4);
        assertTrue(texts(main).contains("本周螺纹钢价格小幅上涨"));
    }

    @Test
    public void leavingBeforeTheFeedArrivesCrashesNothing() throws Exception {
        loginAs("13800000001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        // screen::setup is the action whose request is left unanswered.
        leaveBeforeTheReply(screen, screen::setup);
        // left while the cache is still read: the feed is then asked for without the screen
        Field cacheLock = ACache.class.getDeclaredField("LOCK");
        cacheLock.setAccessible(true);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class);
        leaveWhileHeld(cacheLock.get(null), again, again::setup, () -> true);
    }
}
