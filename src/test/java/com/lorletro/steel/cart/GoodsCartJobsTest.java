/*
 * Robolectric tests that drive the goods detail screen, its spec dialogs, favourites and the cart
 * tab through taps, then check the texts shown and the rows left in the backend store
 * `server.store`. Each activity is built through `start`, which records its controller in
 * `screens` so `closeScreens` can tear it down after the test. Some tests remove a controller from
 * `screens` and close that screen early, because favourites are only sent when a screen closes and
 * some replies must arrive after the screen is gone. Views are found by the text they show, dialog
 * fragments by their tag, and backend rows are read as copies of user 1's entries.
 */
package com.lorletro.steel.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.CollectActivity;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.fragment.DetailFragment;
import com.lorletro.steel.fragment.goodFragment;
import com.yyhl1.yxhlwhw.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail, spec and cart, favourites and the cart tab, run as a new user would, then their rules. */
@Config(qualifiers = "w360dp-h1000dp")
public class GoodsCartJobsTest extends ShopTestBase {
    /**
     * Controllers in the order their screens were started. Tests address them by position
     * (`remove(0)`, `remove(1)`, the last entry), so starting screens in a different order changes
     * which screen a test closes.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Only controllers still in the list are closed here. A test that removes a controller has
        // already closed that screen itself, so it is not closed twice.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // `setup()` carries the activity through create, start and resume to visible before the
        // test touches it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private <T extends Activity> T start(Class<T> type) {
        // The intent carries no extras; `detailRefusesMissingOrUnknownGood` relies on this to get
        // the missing-number toast.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private DetailActivity detail(int goodId) throws Exception {
        DetailActivity a = start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("good_id", goodId));
        // The detail screen is only returned once `R.id.title` can be found, so callers can read
        // its texts at once.
        idleUntil(() -> a.findViewById(R.id.title) != null);
        return a;
    }

    private static View byText(View root, String text) {
        // Depth-first search in child order that returns the first TextView whose text matches
        // exactly. Unlike `find` in CatalogTestBase, it does not skip hidden views.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = byText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        // When no view shows the text, `byText` returns null and this throws NullPointerException.
        byText(root, text).performClick();
    }

    private static Dialog dialog(FragmentActivity a, String tag) throws Exception {
        // A dialog fragment shown by tag is only findable once its transaction has run on the
        // looper, so this waits for it before reading its Dialog.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the count of a cart row and enters a number in the dialog. */
    private static void enterCount(View row, String count) {
        row.findViewById(R.id.etAmount).performClick();
        // Assumes the last dialog shown is the MaterialDialog opened by tapping the count.
        MaterialDialog md = (MaterialDialog) ShadowDialog.getLatestDialog();
        md.getInputEditText().setText(count);
        md.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private MainActivity cartTab(String shows) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "购物车");
        // The tab is treated as loaded once the given product name shows.
        idleUntil(() -> texts(main).contains(shows));
        return main;
    }

    /** user 1's rows of a list in the backend (cart, collects). */
    private static List<JsonObject> mine(String list) {
        List<JsonObject> out = new ArrayList<>();
        // The backend is touched under the store's lock, the same lock the tests take when they
        // edit the store. The deep copies keep later backend changes from altering the rows
        // returned here.
        synchronized (server.store) {
            server.store.list(list).forEach(e -> {
                if (e.getAsJsonObject().get("user_id").getAsInt() == 1) {
                    out.add(e.getAsJsonObject().deepCopy());
                }
            });
        }
        return out;
    }

    private static int count(int cartIds) {
        // Returns `goods_number` of user 1's cart row whose `ids` equals the argument. `get()`
        // throws NoSuchElementException if there is no such row.
        return mine("cart").stream().filter(c -> c.get("ids").getAsInt() == cartIds).findFirst().get().get("goods_number").getAsInt();
    }

    @Test
    public void viewGoodsDetail() throws Exception {
        loginAs("13800000001");
        DetailActivity a = detail(1);
        assertTrue(texts(a).containsAll(Arrays.asList("螺纹钢 HRB400 Φ12", "4150.00", "零售价：4280.00", "收藏", "产品介绍")));
        // The banner's first child is its ViewPager, and it holds two pages.
        assertEquals(2, ((ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        WebView intro = (WebView) a.findViewById(R.id.fl_change2).findViewById(R.id.webview);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("国标正品"));
        click(a.getWindow().getDecorView(), "规格参数");
        idleUntil(() -> texts(a).containsAll(Arrays.asList("产地", "唐山")));
        click(a.getWindow().getDecorView(), "包装售后");
        idleUntil(() -> texts(a).contains("整捆打包，钢带加固；到货验收后7天内可申请售后。"));
        // the goods page's view made again keeps its three tabs working
        FragmentManager fm = a.getSupportFragmentManager();
        // Detaching and reattaching goodFragment rebuilds its view. The clicks after this check
        // that the three tabs still respond with the rebuilt views.
        Fragment good = fm.getFragments().stream().filter(f -> f instanceof goodFragment).findFirst().get();
        fm.beginTransaction().detach(good).commitNow();
        fm.beginTransaction().attach(good).commitNow();
        fm.executePendingTransactions();
        click(a.getWindow().getDecorView(), "规格参数");
        idleUntil(() -> texts(a).containsAll(Arrays.asList("产地", "唐山")));
        click(a.getWindow().getDecorView(), "详情");
        // Tapping 详情 moves the outer pager to its second page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailFragment) {
                assertTrue(shadowOf((WebView) f.getView()).getLastLoadDataWithBaseURL().data.contains("1_detail.jpg"));
            }
        }
        // the system rebuilds the screen (a rotation) while the specs show, and it comes back up
        click(a.getWindow().getDecorView(), "规格参数");
        // The last controller belongs to the DetailActivity from `detail(1)`. `recreate()` returns
        // that controller now holding a new activity.
        DetailActivity again = (DetailActivity) screens.get(screens.size() - 1).recreate().get();
        idleUntil(() -> texts(again).containsAll(Arrays.asList("商品", "详情", "加入购物车")));
    }

    @Test
    public void chooseSpecAddToCartBuyNowOpenCart() throws Exception {
        loginAs("13800000001");
        MainActivity main = start(MainActivity.class);
        DetailActivity a = detail(1);
        a.findViewById(R.id.addcard).performClick();
        Dialog d = dialog(a, "ADDCARD");
        // The add-to-cart dialog hides its buy button.
        assertEquals(View.GONE, d.findViewById(R.id.tv_buy).getVisibility());
        click(d.getWindow().getDecorView(), "12米定尺");
        // Picking 12米定尺 switches the price to that spec's ￥4180.00.
        assertEquals("￥4180.00", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
        // The count starts at 1, so two taps make 3.
        d.findViewById(R.id.tv_add).performClick();
        d.findViewById(R.id.tv_add).performClick();
        d.findViewById(R.id.tv_addcard).performClick();
        idleUntilToast("加入购物车成功");
        // Index 2 is user 1's third cart row, the one just added after the two rows the store
        // starts with.
        JsonObject added = mine("cart").get(2);
        // Numbers print without quotes, so "1 102 3" reads goods_id 1, sx_id 102, count 3.
        assertEquals("1 102 3", added.get("goods_id") + " " + added.get("sx_id") + " " + added.get("goods_number"));

        a.findViewById(R.id.buyrightnow).performClick();
        Dialog b = dialog(a, "BUYRIGHTNOW");
        click(b.getWindow().getDecorView(), "9米定尺");
        b.findViewById(R.id.tv_buy).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(FillOrderActivity.class.getName(), order.getComponent().getClassName());
        // Every extra is read as a String; an extra put as another type would read as null here.
        assertEquals("ORDER_FROM_BUYNOW 1 101 1", order.getStringExtra("ORDER_TYPE") + " " + order.getStringExtra("good_id")
                + " " + order.getStringExtra("sx_id") + " " + order.getStringExtra("num"));

        a.findViewById(R.id.gotoShopCard).performClick();
        // Going to the cart finishes the detail screen. The main screen then lists the added row
        // unselected, so checkout shows 结算(0).
        assertTrue(a.isFinishing());
        idleUntil(() -> texts(main).containsAll(Arrays.asList("螺纹钢 HRB400 Φ12", "12米定尺", "结算(0)")));
    }

    @Test
    public void favouriteFromDetailSentOnClose() throws Exception {
        loginAs("13800000001");
        DetailActivity a = detail(1);
        a.findViewById(R.id.collect).performClick();
        assertTrue(texts(a).contains("已收藏"));
        // The detail screen is the only one started, so index 0 closes it. The favourite only
        // reaches the backend on this close, which the toast confirms.
        screens.remove(0).pause().stop().destroy();
        idleUntilToast("收藏成功");
        assertEquals(1, mine("collects").get(2).get("goods_id").getAsInt());
    }

    @Test
    public void favouritesListOpenAndDelete() throws Exception {
        loginAs("13800000001");
        synchronized (server.store) {
            // a whole-number price
            server.store.list("goods").get(2).getAsJsonObject().addProperty("amount", "4420");
        }
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), "我的");
        idleUntil(() -> main.findViewById(R.id.rl_shoucan) != null);
        main.findViewById(R.id.rl_shoucan).performClick();
        // Builds the favourites screen from the intent the main screen started, as the system
        // would.
        CollectActivity a = start(CollectActivity.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> texts(a).containsAll(Arrays.asList("螺纹钢 HRB500 Φ20", "规格:HRB500 Φ20mm", "¥ 4420.", "00", "热轧钢板 Q235B 10mm")));
        ListView lv = (ListView) a.findViewById(R.id.listview);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        DetailActivity d = start(DetailActivity.class, shadowOf(a).getNextStartedActivity());
        idleUntil(() -> texts(d).containsAll(Arrays.asList("螺纹钢 HRB500 Φ20", "已收藏")));
        // The row is deleted on the favourites list, which stays open behind the detail screen
        // just started.
        lv.getChildAt(0).findViewById(R.id.img_del).performClick();
        idleUntil(() -> !texts(a).contains("螺纹钢 HRB500 Φ20"));
        assertEquals(12, mine("collects").get(0).get("goods_id").getAsInt());
        assertEquals(1, mine("collects").size());
    }

    @Test
    public void editCartTab() throws Exception {
        loginAs("13800000001");
        MainActivity main = cartTab("角钢 Q235B 50*5");
        // Nothing is selected at first, so the total is 0.00. Row 0 is 3 × 4190.00.
        assertTrue(texts(main).containsAll(Arrays.asList("螺纹钢 HRB400E Φ16", "9米定尺", "4190.", "00", "3", "0.00", "结算(0)")));
        ListView lv = (ListView) main.findViewById(R.id.listview);
        lv.getChildAt(0).findViewById(R.id.img_select).performClick();
        // Checkout counts pieces, not rows: row 0 alone gives 3 × 4190 = 12570.00 and 结算(3).
        assertTrue(texts(main).containsAll(Arrays.asList("12570.00", "结算(3)")));
        main.findViewById(R.id.img_all).performClick();
        // Select-all adds row 1 at 1 × 4230: 12570 + 4230 = 16800.00 and 结算(4).
        assertTrue(texts(main).containsAll(Arrays.asList("16800.00", "结算(4)")));
        lv.getChildAt(1).findViewById(R.id.btnIncrease).performClick();
        // Row 1 goes to 2 pieces: 16800 + 4230 = 21030.00 and 结算(5).
        idleUntil(() -> texts(main).containsAll(Arrays.asList("21030.00", "结算(5)")));
        lv.getChildAt(0).findViewById(R.id.btnDecrease).performClick();
        // Row 0 goes to 2 pieces: 21030 − 4190 = 16840.00 and 结算(4).
        idleUntil(() -> texts(main).containsAll(Arrays.asList("16840.00", "结算(4)")));
        enterCount(lv.getChildAt(0), "5");
        // With 5 typed in: 5 × 4190 + 2 × 4230 = 20950 + 8460 = 29410.00 and 结算(7).
        idleUntil(() -> texts(main).containsAll(Arrays.asList("29410.00", "结算(7)")));
        // Row 0 is cart entry ids 1 and row 1 is ids 2, and the backend holds the new counts.
        assertEquals(5, count(1));
        assertEquals(2, count(2));

        // Tapping a row opens that row's goods, here good 7.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("good_id", -1));
        // In edit mode, select-all then delete must empty both the backend cart and the list.
        click(main.getWindow().getDecorView(), "编辑");
        main.findViewById(R.id.img_all).performClick();
        main.findViewById(R.id.img_del).performClick();
        idleUntil(() -> mine("cart").isEmpty() && lv.getChildCount() == 0);
    }

    @Test
    public void cartRequestThatFailsAfterLeavingTheCartOnlyToasts() throws Exception {
        loginAs("13800000001");
        MainActivity main = cartTab("角钢 Q235B 50*5");
        // Pointing shop.server at port 1 on the loopback address makes the request from the next
        // tap fail to connect. The cart screen is then closed before the failure comes back, and
        // only the toast is expected.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        ((ListView) main.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btnIncrease).performClick();
        screens.remove(0).pause().stop().destroy();
        idleUntilToast("网络连接失败，请检查网络");
    }

    @Test
    public void detailRefusesMissingOrUnknownGood() throws Exception {
        loginAs("13800000001");
        // No good_id gives 商品编号有误; an id the backend lacks (99) gives 商品信息缺失.
        start(DetailActivity.class);
        idleUntilToast("商品编号有误");
        start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("good_id", 99));
        idleUntilToast("商品信息缺失");
    }

    @Test
    public void countsStayWithin1To200() throws Exception {
        loginAs("13800000001");
        DetailActivity a = detail(4);
        a.findViewById(R.id.select).performClick();
        Dialog d = dialog(a, "SELCET");
        // Good 4 has no spec to choose, so the spec row is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.tv_sx).getVisibility());
        TextView num = (TextView) d.findViewById(R.id.tv_num);
        // Reducing at 1 keeps 1.
        d.findViewById(R.id.tv_reduce).performClick();
        assertEquals("1", num.getText().toString());
        // 201 taps from 1 would reach 202; the count stops at 200.
        for (int i = 0; i < 201; i++) {
            d.findViewById(R.id.tv_add).performClick();
        }
        assertEquals("200", num.getText().toString());
        d.findViewById(R.id.tv_addcard).performClick();
        idleUntilToast("加入购物车成功");
        ShadowToast.reset();
        a.findViewById(R.id.addcard).performClick();
        // Adding the default count on top of 200 leaves the new cart row ids 3 at 200.
        dialog(a, "ADDCARD").findViewById(R.id.tv_addcard).performClick();
        idleUntilToast("加入购物车成功");
        assertEquals(200, count(3));

        MainActivity main = cartTab("高速线材 HPB300 Φ6.5");
        ListView lv = (ListView) main.findViewById(R.id.listview);
        // Row 2 is that row at 200, so increasing it changes nothing.
        lv.getChildAt(2).findViewById(R.id.btnIncrease).performClick();
        // Typing 0 is stored as 1 and 999 as 200, with no 1-200 warning toast.
        enterCount(lv.getChildAt(0), "0");
        idleUntil(() -> count(1) == 1);
        enterCount(lv.getChildAt(1), "999");
        idleUntil(() -> count(2) == 200 && texts(main).containsAll(Arrays.asList("1", "200")));
        assertEquals(200, count(3));
        assertTrue(!ShadowToast.showedToast("购买数量为1-200"));
    }

    @Test
    public void totalsFollowOnlyTheSelectedItems() throws Exception {
        loginAs("13800000001");
        MainActivity main = cartTab("角钢 Q235B 50*5");
        ListView lv = (ListView) main.findViewById(R.id.listview);
        lv.getChildAt(1).findViewById(R.id.img_select).performClick();
        // Row 1 alone is 4230.00 and 结算(1).
        assertTrue(texts(main).containsAll(Arrays.asList("4230.00", "结算(1)")));
        lv.getChildAt(0).findViewById(R.id.btnIncrease).performClick();
        // Raising unselected row 0 from 3 to 4 leaves the total unchanged.
        idleUntil(() -> count(1) == 4 && texts(main).contains("4"));
        assertTrue(texts(main).containsAll(Arrays.asList("4230.00", "结算(1)")));
        main.findViewById(R.id.img_all).performClick();
        // All rows: 4 × 4190 + 4230 = 16760 + 4230 = 20990.00 and 结算(5).
        assertTrue(texts(main).containsAll(Arrays.asList("20990.00", "结算(5)")));
        lv.getChildAt(1).findViewById(R.id.img_select).performClick();
        // Unselecting row 1 leaves 16760.00 and 结算(4).
        assertTrue(texts(main).containsAll(Arrays.asList("16760.00", "结算(4)")));
        main.findViewById(R.id.img_all).performClick();
        // The first tap selects all and the second clears all, giving 0.00 and 结算(0).
        main.findViewById(R.id.img_all).performClick();
        assertTrue(texts(main).containsAll(Arrays.asList("0.00", "结算(0)")));
        main.findViewById(R.id.tv_calculation).performClick();
        // Checkout with nothing selected starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deleteSeveralRemovesOnlyTheChosenRows() throws Exception {
        loginAs("13800000001");
        // A third cart row for good 4, which has no spec (`sx_id` 0), with 2 pieces.
        JsonObject row = new JsonObject();
        row.addProperty("ids", 3);
        row.addProperty("user_id", 1);
        row.addProperty("goods_id", 4);
        row.addProperty("sx_id", 0);
        row.addProperty("goods_number", 2);
        synchronized (server.store) {
            server.store.list("cart").add(row);
        }
        MainActivity main = cartTab("高速线材 HPB300 Φ6.5");
        ListView lv = (ListView) main.findViewById(R.id.listview);
        // Row 0 is selected before 编辑. The outcome expected below (entries ids 1 and 3 gone) means
        // the taps in edit mode mark rows 0 and 2 for deletion, and checkout is hidden meanwhile.
        lv.getChildAt(0).findViewById(R.id.img_select).performClick();
        click(main.getWindow().getDecorView(), "编辑");
        assertEquals(View.GONE, main.findViewById(R.id.tv_calculation).getVisibility());
        lv.getChildAt(0).findViewById(R.id.img_select).performClick();
        lv.getChildAt(2).findViewById(R.id.img_select).performClick();
        main.findViewById(R.id.img_del).performClick();
        idleUntil(() -> mine("cart").size() == 1 && lv.getChildCount() == 1);
        assertEquals(2, mine("cart").get(0).get("ids").getAsInt());
        assertTrue(texts(main).contains("角钢 Q235B 50*5"));
        click(main.getWindow().getDecorView(), "完成");
        // After 完成 the surviving row is unselected.
        assertTrue(texts(main).containsAll(Arrays.asList("0.00", "结算(0)")));

        synchronized (server.store) {
            // The first stored cart row is removed directly in the store, so the row the app still
            // shows no longer exists on the server.
            server.store.list("cart").remove(0);
        }
        lv.getChildAt(0).findViewById(R.id.btnIncrease).performClick();
        idleUntilToast("购物车中没有该商品");
        // The refused increase leaves the shown count at its former 1.
        assertEquals("1", ((TextView) lv.getChildAt(0).findViewById(R.id.etAmount)).getText().toString());
    }

    @Test
    public void favouriteSentOnlyWhenChanged() throws Exception {
        loginAs("13800000001");
        // The favourites list stays open so the test can see it refresh when a detail screen
        // closes.
        CollectActivity list = start(CollectActivity.class);
        idleUntil(() -> texts(list).contains("螺纹钢 HRB500 Φ20"));
        DetailActivity a = detail(1);
        a.findViewById(R.id.collect).performClick();
        // Two taps return to the starting state, so closing this screen must send nothing.
        a.findViewById(R.id.collect).performClick();
        assertTrue(texts(a).contains("收藏"));
        // Index 1 is detail screen `a`; index 0 is the favourites list.
        screens.remove(1).pause().stop().destroy();
        DetailActivity b = detail(3);
        assertTrue(texts(b).contains("已收藏"));
        // Good 3 starts as favourited; one tap removes it, and this change is sent when the screen
        // closes.
        b.findViewById(R.id.collect).performClick();
        screens.remove(1).pause().stop().destroy();
        idleUntil(() -> !texts(list).contains("螺纹钢 HRB500 Φ20") && texts(list).contains("热轧钢板 Q235B 10mm"));
        assertTrue(ShadowToast.showedToast("取消收藏成功"));
        // No 服务器异常： toast may appear, so no request failed when the screens closed.
        assertTrue(!ShadowToast.showedToast("服务器异常："));
        assertEquals(1, mine("collects").size());
    }
}
