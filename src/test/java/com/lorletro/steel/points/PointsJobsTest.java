/*
 * Runs the points features against the test backend: scanning or typing a points code and claiming
 * it, the lucky draw page, the points totals and ranking, the points shop and its exchange, and
 * cashing points out. Screens are started through this class's own start, which records each
 * controller so closeScreens can end them after the test. next builds whichever screen the
 * previous one started, so tests follow the app's own navigation. Nothing waits for requests
 * automatically: each step polls with idleUntil or idleUntilToast for the text or state it needs,
 * and results are checked on screen and in the backend store, read as copies under its lock.
 */
package com.lorletro.steel.points;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.BankCardInfoActivity;
import com.lorletro.steel.activity.DealerListActivity;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.activity.GetIntegralResultActivity;
import com.lorletro.steel.activity.HandPointexchangdeActivity;
import com.lorletro.steel.activity.LuckyDrawActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.activity.PointexchangdeActivity;
import com.lorletro.steel.activity.ScoreActivity;
import com.lorletro.steel.activity.ScoreExchangeSuccessActivity;
import com.lorletro.steel.activity.ScoreShopActivity;
import com.lorletro.steel.activity.ScoreShopTypeActivity;
import com.lorletro.steel.activity.ScoreSortActivity;
import com.lorletro.steel.activity.ScoreToCashActivity;
import com.lorletro.steel.activity.ShopGoodsDetailActivity;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zxing.activity.MipcaActivityCapture;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan and claim points, the lucky draw, my points and the ranking, the points shop, cash-out. */
public class PointsJobsTest extends ShopTestBase {
    /**
     * Holds every controller that start created, including screens opened through next, so that
     * closeScreens can take each one through pause, stop and destroy after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Unlike OrderTestBase.start, this does not wait for requests. Callers poll with idleUntil for
     * whatever the screen must show.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * loginAs runs before the screen is built, so the screen's first requests already go out as
     * that user.
     */
    private <T extends Activity> T start(String phone, Class<T> type) {
        loginAs(phone);
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Builds the screen that the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A depth-first walk that clicks every TextView, Button included, whose whole text matches. It
     * keeps walking after a match, so two views with the same text are both clicked.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /**
     * Waits until the list has laid out more than row children. getChildAt counts on-screen
     * children, so it equals the adapter position only while the list is scrolled to the top;
     * position and id are both passed as row.
     */
    private static void clickRow(View list, int row) throws Exception {
        AbsListView lv = (AbsListView) list;
        idleUntil(() -> lv.getChildCount() > row);
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Copies the user while holding the store's lock, so later changes to the store do not show up
     * in the returned object.
     */
    private static JsonObject user(String phone) {
        synchronized (server.store) {
            return server.store.find("users", "phone", phone).deepCopy();
        }
    }

    /**
     * The points field is an object keyed by strings, compared as JSON text. User 1 starts at
     * {"1":320,"2":80}.
     */
    private static String points(String phone) {
        return user(phone).get("points").toString();
    }

    private MainActivity myTab(String phone) throws Exception {
        MainActivity main = start(phone, MainActivity.class);
        click(main, "我的");
        // 400.00 is user 1's total (320 + 80) and 40.00 is user 2's, so the wait ends once the 我的
        // tab has loaded for either user.
        idleUntil(() -> texts(main).contains("400.00") || texts(main).contains("40.00"));
        return main;
    }

    /** The camera's part: the scanner screen hands its result back as the host would. */
    private PointexchangdeActivity scan(Activity host, String result) throws Exception {
        // The host starts the scanner for a result. The test returns RESULT_OK with the scanned
        // text in "result", and the host must then open PointexchangdeActivity. The text may be a
        // URL ending in the code or a bare code.
        Intent scanner = shadowOf(host).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
        shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return loaded(next(host, PointexchangdeActivity.class));
    }

    private static PointexchangdeActivity loaded(PointexchangdeActivity p) throws Exception {
        // A code's screen settles in one of two ways: the dealer's phone is filled in, or the
        // cannot-get panel appears.
        idleUntil(() -> text(p, R.id.tv_phone).length() > 0 || shown(p, R.id.rl_cannot_get));
        return p;
    }

    /**
     * Opens a code's screen directly with the QRCODE extra, with no scanner in between.
     */
    private PointexchangdeActivity code(String number) throws Exception {
        return loaded(start(PointexchangdeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointexchangdeActivity.class).putExtra("QRCODE", number)));
    }

    @Test
    public void scanFromHomeClaimSeeResultAndDraw() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start("13800000001", MainActivity.class);
        main.findViewById(R.id.home_saoyisao).performClick();
        PointexchangdeActivity p = scan(main, "http://qr.example/q/GT20170001");
        // A scanned URL is reduced to its code GT20170001, whose dealer details and rewards (+20
        // points, +5 coins) appear.
        assertTrue(texts(p).containsAll(Arrays.asList("唐山钢联商贸有限公司", "唐山市路北区建设路88号", "0315-2345678", "+20", "+5")));

        p.findViewById(R.id.get).performClick();
        idleUntil(() -> text(p, R.id.get).equals("领取成功"));
        GetIntegralResultActivity r = next(p, GetIntegralResultActivity.class);
        assertEquals(Arrays.asList("领取结果", "唐山钢联商贸有限公司", "获得积分：", "20", "获得钢币：", "5", "去抽奖"), texts(r));
        // Claiming adds 20 to key "1": 320 + 20 = 340. Key "2" stays 80, and the coins go 35 + 5 =
        // 40.
        assertEquals("{\"1\":340,\"2\":80}", points("13800000001"));
        assertEquals("40", user("13800000001").get("steel_coin").getAsString());

        assertTrue(shown(p, R.id.img_lucky));
        p.findViewById(R.id.img_lucky).performClick();
        LuckyDrawActivity l = next(p, LuckyDrawActivity.class);
        // The draw page's URL carries the saved token and the code taken from the scanned URL.
        String url = shadowOf((WebView) l.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://api.shop.example/raffle?access_token=" + PreferenceUtils.readToaken(l)
                + "&access_key=YOUR_ACCESS_KEY&number=GT20170001", url);
    }

    @Test
    public void scanFromSortClaimedAndUnknownCodesCallDealer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        MainActivity main = start("13800000001", MainActivity.class);
        click(main, "分类");
        idleUntil(() -> main.findViewById(R.id.sort_saoyisao) != null);
        main.findViewById(R.id.sort_saoyisao).performClick();
        PointexchangdeActivity p = scan(main, "GT20160099");
        // GT20160099 has already been claimed, so the screen shows the PointIsExchanged dialog and
        // hides the claim button and the reward rows.
        idleUntil(() -> p.getSupportFragmentManager().findFragmentByTag("PointIsExchanged") != null);
        assertTrue(shown(p, R.id.tv_by_get));
        assertEquals(View.GONE, p.findViewById(R.id.get).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.rl_integral).getVisibility());

        // Tapping the phone asks for confirmation first. The call needs the CALL_PHONE permission
        // granted at the start of the test. peek is used inside the wait so the started intent is
        // still there for getNextStartedActivity.
        p.findViewById(R.id.tv_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent call = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0315-2345678", call.getDataString());
        Dialog tip = ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("PointIsExchanged")).getDialog();
        // Closing the tip closes the code's screen as well.
        tip.findViewById(R.id.sure).performClick();
        assertTrue(p.isFinishing());

        main.findViewById(R.id.sort_saoyisao).performClick();
        // A code the backend does not know shows only the cannot-get panel.
        PointexchangdeActivity u = scan(main, "NOPE-1");
        assertTrue(shown(u, R.id.rl_cannot_get));
        assertEquals(View.GONE, u.findViewById(R.id.get).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.rl_integral).getVisibility());
    }

    @Test
    public void claimOnceAndCoinsOffWhenSwitchedOff() throws Exception {
        synchronized (server.store) {
            // With gb_switch set to 2 the coin rows are hidden and a claim pays no coins.
            server.store.company().addProperty("gb_switch", 2);
        }
        loginAs("13800000001");
        // Both screens load the same code before either claims it, so both start out offering the
        // claim.
        PointexchangdeActivity first = code("GT20170001");
        PointexchangdeActivity second = code("GT20170001");
        assertEquals(View.GONE, first.findViewById(R.id.rl_4).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.gangbi).getVisibility());
        first.findViewById(R.id.get).performClick();
        idleUntil(() -> text(first, R.id.get).equals("领取成功"));
        // The result shows 20 points and 0 coins.
        assertTrue(texts(next(first, GetIntegralResultActivity.class)).containsAll(Arrays.asList("20", "0")));

        second.findViewById(R.id.get).performClick();
        idleUntilToast("该商品积分已被获取");
        idleUntil(() -> shown(second, R.id.tv_by_get));
        assertEquals(View.GONE, second.findViewById(R.id.get).getVisibility());
        // Only the first claim counted: 320 + 20 = 340, not 360. The coins stay at the seeded 35.
        assertEquals("{\"1\":340,\"2\":80}", points("13800000001"));
        assertEquals("35", user("13800000001").get("steel_coin").getAsString());
    }

    @Test
    public void enterCodeByHand() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start("13800000001", MainActivity.class);
        main.findViewById(R.id.home_saoyisao).performClick();
        MipcaActivityCapture scanner = next(main, MipcaActivityCapture.class);
        click(scanner, "手动输入");
        HandPointexchangdeActivity h = next(scanner, HandPointexchangdeActivity.class);
        h.findViewById(R.id.get).performClick();
        // An empty code only raises a toast; no screen is opened.
        idleUntilToast("请输入积分码");
        assertNull(shadowOf(h).getNextStartedActivity());

        type(h, R.id.pointcode, "GT20170003");
        h.findViewById(R.id.get).performClick();
        // Submitting a typed code closes both the hand-entry screen and the scanner under it, and
        // the code's screen opens from the hand-entry screen.
        assertTrue(h.isFinishing() && scanner.isFinishing());
        PointexchangdeActivity p = loaded(next(h, PointexchangdeActivity.class));
        assertTrue(texts(p).containsAll(Arrays.asList("石家庄恒达钢材有限公司", "+50", "+10")));
    }

    @Test
    public void myPointsFromHome() throws Exception {
        MainActivity main = start("13800000001", MainActivity.class);
        idleUntil(() -> main.findViewById(R.id.rv_api) != null);
        // Cell 2 of the home grid opens the points screen. The grid exists only after the home
        // data has loaded, hence the wait.
        clickRow(main.findViewById(R.id.rv_api), 2);
        ScoreActivity s = next(main, ScoreActivity.class);
        // The total 400.00 is the two dealers' 320.00 and 80.00 added together.
        idleUntil(() -> texts(s).containsAll(Arrays.asList("400.00", "唐山钢联经销部", "320.00积分", "石家庄恒达钢材", "80.00积分")));
    }

    @Test
    public void ranking() throws Exception {
        MainActivity main = myTab("13800000002");
        main.findViewById(R.id.rl_sort).performClick();
        ScoreSortActivity s = next(main, ScoreSortActivity.class);
        // The ranking is sorted by points, highest first (400.00, 40.00, 0.00), and each name is
        // prefixed with its rank and two spaces.
        idleUntil(() -> ((AbsListView) s.findViewById(R.id.listview)).getChildCount() == 3);
        assertEquals(Arrays.asList("返回", "积分排行榜", "1  张三", "400.00积分", "2  李师傅", "40.00积分", "3  王经理", "0.00积分"), texts(s));
    }

    @Test
    public void browseShopCategoryAndChooseDealer() throws Exception {
        MainActivity main = myTab("13800000001");
        main.findViewById(R.id.rl_shop).performClick();
        ScoreShopActivity s = next(main, ScoreShopActivity.class);
        // The shop first shows dealer 1 with user 1's 320.00 points there.
        idleUntil(() -> texts(s).containsAll(Arrays.asList("唐山钢联经销部", "320.00", "保温杯", "规格：容量500ml", "120", "￥59.00", "毛巾礼盒")));
        ((AbsListView) s.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.img_pic).performClick();
        ScoreShopTypeActivity t = next(s, ScoreShopTypeActivity.class);
        idleUntil(() -> texts(t).containsAll(Arrays.asList("生活用品", "保温杯", "雨伞", "毛巾礼盒")));

        // Switching dealer closes the shop and opens the dealer list. Picking row 1 stores "2" as
        // the chosen dealer and opens a new shop for dealer 2, showing its 80.00.
        s.findViewById(R.id.img_qiehuan).performClick();
        assertTrue(s.isFinishing());
        DealerListActivity d = next(s, DealerListActivity.class);
        clickRow(d.findViewById(R.id.listview), 1);
        assertEquals("2", PreferenceUtils.readDealerSelect(d));
        ScoreShopActivity s2 = next(d, ScoreShopActivity.class);
        idleUntil(() -> texts(s2).containsAll(Arrays.asList("石家庄恒达钢材", "80.00", "安全帽")));

        // the Home tab of a main screen in front: its grid is laid out once /index has answered
        MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idleUntil(() -> home.findViewById(R.id.rv_api) != null);
        clickRow(home.findViewById(R.id.rv_api), 3);
        // The stored choice outlives the shop: a new home screen's grid cell 3 passes dealer 2 on.
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("dealer_id"));
    }

    @Test
    public void shopCategoryWithoutGoodsOpensNothing() throws Exception {
        synchronized (server.store) {
            // Every shop item is removed before the shop loads.
            JsonArray goods = server.store.list("integral_goods");
            while (goods.size() > 0) {
                goods.remove(0);
            }
        }
        ScoreShopActivity s = start("13800000001", ScoreShopActivity.class);
        AbsListView lv = (AbsListView) s.findViewById(R.id.listview);
        // Even with no items the list still lays out two rows, and tapping a row's picture must
        // open nothing.
        idleUntil(() -> lv.getChildCount() == 2);
        lv.getChildAt(0).findViewById(R.id.img_pic).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Set by shopItem so that a test can check the shop screen after the order finishes, for
     * example its refreshed points.
     */
    private ScoreShopActivity shop;

    private ShopGoodsDetailActivity shopItem(String phone, int cell) throws Exception {
        ScoreShopActivity s = shop = start(phone, ScoreShopActivity.class);
        AbsListView lv = (AbsListView) s.findViewById(R.id.listview);
        idleUntil(() -> lv.getChildCount() > 0);
        // Taps a cell of the grid inside the first row, then waits until the item's details have
        // loaded.
        clickRow(lv.getChildAt(0).findViewById(R.id.gridview), cell);
        ShopGoodsDetailActivity g = next(s, ShopGoodsDetailActivity.class);
        idleUntil(() -> text(g, R.id.goodname).length() > 0);
        return g;
    }

    @Test
    public void exchangePointsForItem() throws Exception {
        ShopGoodsDetailActivity g = shopItem("13800000001", 0);
        assertTrue(texts(g).containsAll(Arrays.asList("保温杯", "120")));
        g.findViewById(R.id.exchange).performClick();
        FillOrderActivity f = next(g, FillOrderActivity.class);
        idleUntil(() -> text(f, R.id.tv_total).equals("合计：120积分") && text(f, R.id.tv_name).length() > 0);
        f.findViewById(R.id.tv_submit).performClick();
        idleUntilToast("兑换成功");
        OrderDetailActivity o = next(f, OrderDetailActivity.class);
        // The item costs 120, so key "1" goes 320 − 120 = 200. The shop still open behind shows
        // the new 200.00.
        assertEquals("{\"1\":200,\"2\":80}", points("13800000001"));
        idleUntil(() -> text(shop, R.id.score).equals("200.00"));
        JsonObject order;
        synchronized (server.store) {
            order = server.store.find("orders", "order_sn", o.getIntent().getStringExtra("order_sn")).deepCopy();
        }
        assertEquals("待发货", order.get("order_status").getAsString());
        // The exchange creates a backend order of 120 that is already past payment, in 待发货.
        assertEquals("120", order.get("total_amount").getAsString());
    }

    @Test
    public void shopItemGoneOrNoServerClosesTheLoading() throws Exception {
        ScoreShopActivity s = start("13800000001", ScoreShopActivity.class);
        AbsListView lv = (AbsListView) s.findViewById(R.id.listview);
        idleUntil(() -> lv.getChildCount() > 0);
        synchronized (server.store) {
            // The item is removed after the shop has listed it, so opening it finds nothing on the
            // backend, and the loading dialog must still close.
            server.store.list("integral_goods").remove(0);
        }
        clickRow(lv.getChildAt(0).findViewById(R.id.gridview), 0);
        next(s, ShopGoodsDetailActivity.class);
        idleUntilToast("商品不存在");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Sending requests to local port 1 makes the next detail load fail to connect, and that
        // path must close the loading dialog too.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        clickRow(lv.getChildAt(0).findViewById(R.id.gridview), 1);
        next(s, ShopGoodsDetailActivity.class);
        idleUntilToast("网络连接失败，请检查网络");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tooFewPointsRefused() throws Exception {
        ShopGoodsDetailActivity g = shopItem("13800000002", 1);
        assertTrue(texts(g).containsAll(Arrays.asList("雨伞", "80")));
        g.findViewById(R.id.exchange).performClick();
        // User 2 has 40 points and the umbrella costs 80, so the refusal comes at once, with no
        // request and no next screen.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void cashOutWithDealer() throws Exception {
        ScoreActivity s = start("13800000001", ScoreActivity.class);
        clickRow(s.findViewById(R.id.listview), 0);
        ScoreToCashActivity c = next(s, ScoreToCashActivity.class);
        idleUntil(() -> text(c, R.id.score).equals("320"));
        // Points convert at one hundredth: 320 points show as 3.20, and 150 later show as 1.50.
        assertEquals("3.20", text(c, R.id.tv_exchange).trim());
        assertEquals("唐山钢联经销部,最低100积分起兑", text(c, R.id.tv2));
        c.findViewById(R.id.rl_company).performClick();
        // The company can be chosen only after a city has been picked.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // The area picker opens two list dialogs in turn; picking in each one gives the area
        // shown.
        c.findViewById(R.id.rl_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("河北省唐山市", text(c, R.id.tv_area));
        Dialog[] companies = new Dialog[1];
        // The company list loads after the city is picked, so the dialog is reopened until it
        // holds its one company.
        idleUntil(() -> {
            c.findViewById(R.id.rl_company).performClick();
            companies[0] = ShadowDialog.getLatestDialog();
            return ((AbsListView) companies[0].findViewById(R.id.dialog_lv)).getCount() == 1;
        });
        clickRow(companies[0].findViewById(R.id.dialog_lv), 0);
        assertEquals("唐山钢联商贸有限公司", text(c, R.id.tv_company_name));

        type(c, R.id.score, "150");
        assertEquals("1.50", text(c, R.id.tv_exchange).trim());
        click(c, "立即兑现");
        idleUntil(() -> c.isFinishing());
        next(c, ScoreExchangeSuccessActivity.class);
        // Cashing 150 leaves 320 − 150 = 170 under key "1"; key "2" keeps 80.
        assertEquals("{\"1\":170,\"2\":80}", points("13800000001"));
    }

    @Test
    public void cashOutAllDealers() throws Exception {
        ScoreActivity s = start("13800000001", ScoreActivity.class);
        idleUntil(() -> texts(s).contains("400.00"));
        click(s, "一键兑现");
        ScoreToCashActivity c = next(s, ScoreToCashActivity.class);
        idleUntil(() -> text(c, R.id.score).equals("320") && text(c, R.id.tv_exchange).equals("3.20"));
        // Cash-all fills in the amount and locks the field.
        assertTrue(!c.findViewById(R.id.score).isEnabled());
        click(c, "立即兑现");
        idleUntil(() -> c.isFinishing());
        next(c, ScoreExchangeSuccessActivity.class);
        // Only key "1" is cashed, down to 0; key "2" keeps its 80.
        assertEquals("{\"1\":0,\"2\":80}", points("13800000001"));
    }

    @Test
    public void cashOutNeedsCardThenRefusesEmptyTooManyAndBelowMinimum() throws Exception {
        ScoreActivity s = start("13800000002", ScoreActivity.class);
        clickRow(s.findViewById(R.id.listview), 0);
        ScoreToCashActivity c = next(s, ScoreToCashActivity.class);
        // User 2 has no bank card, so the screen says so when it opens. Cashing 150 is still
        // checked against the 40 points.
        idleUntilToast("请先绑定银行卡！");
        type(c, R.id.score, "150");
        click(c, "立即兑现");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.ll_user_bank).performClick();
        BankCardInfoActivity b = next(c, BankCardInfoActivity.class);
        type(b, R.id.et_name, "李师傅");
        type(b, R.id.et_id, "130203199005120011");
        type(b, R.id.et_banknum, "6217000130001234567");
        type(b, R.id.et_bankname, "中国建设银行");
        // save is called with a null view. Returning to the cash-out screen then shows the 40
        // points, the name and the bank with the card's last four digits.
        b.save(null);
        idleUntil(() -> text(c, R.id.score).equals("40"));
        assertTrue(texts(c).containsAll(Arrays.asList("李师傅", "中国建设银行(4567)")));

        // The checks run in this order: an empty amount, then more than the 40 held (50), then
        // below the 100 minimum (30, which does fit in 40).
        for (String[] t : new String[][]{{"", "请输入兑现积分"}, {"50", "积分不足"}, {"30", "兑现积分必须大于等于100"}}) {
            type(c, R.id.score, t[0]);
            click(c, "立即兑现");
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        // Runs the polling helper once with a condition that already holds, before checking that
        // no screen opened and the points are unchanged.
        idleUntil(() -> true);
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals("{\"1\":40}", points("13800000002"));
    }
}
