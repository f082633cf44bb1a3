/*
 * Covers my promotion, commission withdrawal, the QR code and sharing against the backend in
 * server, and holds static helpers that CircleTest also imports. mainTab, myTab and next build
 * screens with Robolectric as the system would, find and click search the visible view tree by
 * text, and page waits for a pager page's list. scrollToEnd and idleUntilQuiet drive paging and
 * wait for network calls to end. Failures are made by changing the shop.server property, the
 * active network info or the stored token, and each is restored before the next step.
 */
package com.lorletro.steel.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.BankCardInfoActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.MyPromotionActivity;
import com.lorletro.steel.activity.WithDrawCashSuccessfulActivity;
import com.lorletro.steel.entity.BankCardInfo;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.ShareUtil;
import com.lorletro.steel.wxapi.WXEntryActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import recyclerview.HeaderAndFooterRecyclerViewAdapter;
import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My promotion, commission withdrawal, my QR code, sharing. */
public class PromotionTest extends ShopTestBase {

    /** The main screen showing the tab with this title. */
    static MainActivity mainTab(String title) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked by its title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), title);
        return main;
    }

    /** The My tab of user 13800000001, once the user's data has come back. */
    static MainActivity myTab() throws Exception {
        // Waiting for 张三 on screen means the user's data request has been answered.
        loginAs("13800000001");
        MainActivity main = mainTab("我的");
        idleUntil(() -> texts(main).contains("张三"));
        return main;
    }

    /** Builds the screen that this one started last, as the host would. */
    static Activity next(Activity from) throws Exception {
        // Takes the started intent off the shadow's queue, then builds and sets up the class it
        // names with that same intent, so its extras reach the new screen.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Clicks the first shown view with this text, or its clickable parent. */
    static void click(View root, String text) {
        // Climbs from the matching text view to the first clickable ancestor, since a label often
        // sits inside a clickable row.
        View v = find(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first with children in order, returning the first match or null; a view that is not
     * visible hides its whole subtree from the search.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    /** The user flings the list to its end and it comes to rest there. */
    static void scrollToEnd(RecyclerView rv) {
        // Jumping to the last item and idling 100 ms lays it out; the one-pixel smooth scroll and
        // its stop then produce a scroll that ends at the bottom.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.smoothScrollBy(0, 1);
        rv.stopScroll();
    }

    /** Waits until no call is out and its answer has been handled. */
    static void idleUntilQuiet() throws Exception {
        // Waits until OkHttp's dispatcher has no running call, then idles the main looper so the
        // callbacks posted with the answer also run.
        idleUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    static int rows(RecyclerView rv) {
        // Counts the inner adapter's items, leaving out header and footer, so it is the number of
        // data rows loaded, not laid out.
        return ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter().getItemCount();
    }

    /**
     * The logged-in user's backend record, used to check the commission after withdrawals.
     */
    static JsonObject user1() {
        return server.store.find("users", "phone", "13800000001");
    }

    /** The views of MyPromotionActivity's two tabs, once both lists have come. */
    private static List<RecyclerView> promotionTabs(Activity promotion) throws Exception {
        ViewPager pager = promotion.findViewById(R.id.vp_my_promotion);
        // Both pages are awaited, so the friends list and the commission list have both come
        // before a test reads them.
        return Arrays.asList(page(pager, 0), page(pager, 1));
    }

    /** The list of a pager's page, once it has come. */
    static RecyclerView page(ViewPager pager, int i) throws Exception {
        // Waits first for the adapter, then for the fragment's view and for its list to get an
        // adapter, so callers receive a list ready to read.
        idleUntil(() -> pager.getAdapter() != null);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        idleUntil(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        return page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void myPromotionShowsFriendsBonusAndCommission() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_promotion).performClick();
        Activity promotion = next(main);
        List<RecyclerView> tabs = promotionTabs(promotion);
        idleUntilQuiet();
        // Two more idle seconds let delayed main-looper work finish before the header numbers are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two invited friends at 10.00 each give 20.00; the single commission entry gives 86.40.
        assertEquals("2", ((TextView) promotion.findViewById(R.id.tv_partner_num)).getText().toString());
        assertEquals("20.00", ((TextView) promotion.findViewById(R.id.tv_integral)).getText().toString());
        assertEquals("86.40", ((TextView) promotion.findViewById(R.id.tv_commission)).getText().toString());
        assertEquals(Arrays.asList("王芳", "13800000003", "2017-03-08 15:45:00", "10.00积分",
                "李强", "13800000002", "2017-03-05 10:20:00", "10.00积分"), texts(tabs.get(0)));
        // Clicking the tab title must switch the pager to page 1.
        click(promotion.getWindow().getDecorView(), "佣金明细");
        assertEquals(1, ((ViewPager) promotion.findViewById(R.id.vp_my_promotion)).getCurrentItem());
        assertEquals(Arrays.asList("李强", "好友下单返佣", "2017-03-25 17:00:00", "86.40元"), texts(tabs.get(1)));
    }

    @Test
    public void promotionListsPageToTheirEnd() throws Exception {
        // Ten copies of the first bonus log plus the two stored entries make 12; the first page
        // shows 10, the end 12.
        synchronized (server.store) {
            JsonArray logs = server.store.list("bonus_logs");
            for (int k = 0; k < 10; k++) {
                logs.add(logs.get(0).deepCopy());
            }
        }
        MainActivity main = myTab();
        main.findViewById(R.id.rl_return).performClick();
        List<RecyclerView> tabs = promotionTabs(next(main));
        // Each row is {rows after the first page, rows at the end}, for the bonus tab and then the
        // commission tab, which has one row throughout.
        int[][] rows = {{10, 12}, {1, 1}};
        for (int t = 0; t < 2; t++) {
            RecyclerView rv = tabs.get(t);
            assertEquals(rows[t][0], rows(rv));
            for (int k = 0; k < 3; k++) {
                scrollToEnd(rv);
                idleUntilQuiet();
            }
            assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(rv));
            assertEquals(rows[t][1], rows(rv));
        }
    }

    /** A loopback port that no server listens on. */
    private static final String NO_SERVER = "http://127.0.0.1:1";

    @Test
    public void promotionListsLoadOnAfterAFailedPage() throws Exception {
        // Bonus gets 10 copies for 12 rows, and commission gets 11 copies on its single entry for
        // 12 too, so both lists need a second page.
        synchronized (server.store) {
            JsonArray bonus = server.store.list("bonus_logs");
            JsonArray commission = server.store.list("commission_logs");
            for (int k = 0; k < 10; k++) {
                bonus.add(bonus.get(0).deepCopy());
                commission.add(commission.get(0).deepCopy());
            }
            commission.add(commission.get(0).deepCopy());
        }
        MainActivity main = myTab();
        main.findViewById(R.id.rl_promotion).performClick();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        String up = server.url();
        String token = PreferenceUtils.readToaken(main);
        // offline, the server gone, the token refused: the page fails and the next scroll asks for it again
        Runnable[] failures = {() -> shadowOf(cm).setActiveNetworkInfo(null),
                () -> System.setProperty("shop.server", NO_SERVER), () -> PreferenceUtils.setToaken(main, "gone")};
        // Each tab meets the three failures in turn. After each failed scroll the footer must be
        // back to Normal, and network, server address and token are restored. The final scroll
        // then loads the last page and both lists reach 12.
        for (RecyclerView rv : promotionTabs(next(main))) {
            for (Runnable failure : failures) {
                failure.run();
                scrollToEnd(rv);
                idleUntilQuiet();
                assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(rv));
                shadowOf(cm).setActiveNetworkInfo(online);
                System.setProperty("shop.server", up);
                PreferenceUtils.setToaken(main, token);
            }
            scrollToEnd(rv);
            idleUntilQuiet();
            assertEquals(12, rows(rv));
        }
    }

    @Test
    public void leavingMyPromotionBeforeItsListsFail() throws Exception {
        MainActivity main = myTab();
        // This socket listens but never accepts or answers, so the promotion list requests hang
        // while the screen is open.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("shop.server", "http://127.0.0.1:" + silent.getLocalPort());
            main.findViewById(R.id.rl_promotion).performClick();
            ActivityController<?> promotion = Robolectric.buildActivity(
                    MyPromotionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            ViewPager pager = promotion.get().findViewById(R.id.vp_my_promotion);
            idleUntil(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView() != null);
            // The screen is destroyed while its requests hang; closing the socket at the end of
            // the try lets them fail afterwards, and the test waits for the failure toast and for
            // every call to end.
            promotion.pause().stop().destroy();
        }
        idleUntilToast("网络连接失败，请检查网络");
        idleUntilQuiet();
    }

    @Test
    public void commissionWithdrawWithoutItsLimitOrDigits() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_promotion).performClick();
        Activity promotion = next(main);
        promotion.findViewById(R.id.tl_withdraw).performClick();
        // The server is taken away after the withdraw screen is started but before it is built, so
        // its data request ends in an onError toast and no commission is loaded.
        idleUntil(() -> shadowOf(promotion).peekNextStartedActivity() != null);
        System.setProperty("shop.server", NO_SERVER);
        Activity withdraw = next(promotion);
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onError:"));
        EditText money = withdraw.findViewById(R.id.et_withdraw_money);
        // With no commission loaded, 60 is refused as larger than the commission, and a lone dot
        // counts as an empty amount.
        String[][] cases = {{"60", "提现金额不能大于佣金"}, {".", "提现金额不能为空"}};
        for (String[] c : cases) {
            money.setText(c[0]);
            withdraw.findViewById(R.id.tv_withdraw).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withdrawCommission() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_promotion).performClick();
        Activity promotion = next(main);
        promotion.findViewById(R.id.tl_withdraw).performClick();
        Activity withdraw = next(promotion);
        // The commission 86.40 on screen shows that the screen's data has come.
        idleUntil(() -> texts(withdraw).contains("86.40"));
        assertTrue(texts(withdraw).containsAll(Arrays.asList("最低50.00元可提现", "张三", "中国建设银行(4567)")));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("60");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        assertTrue(next(withdraw) instanceof WithDrawCashSuccessfulActivity);
        assertEquals("26.40", user1().get("commission").getAsString());
        assertEquals("60.00", server.store.list("withdrawals").get(0).getAsJsonObject().get("amount").getAsString());
        // Opening withdraw again must show the new balance of 26.40.
        promotion.findViewById(R.id.tl_withdraw).performClick();
        Activity again = next(promotion);
        idleUntil(() -> texts(again).contains("26.40"));
    }

    @Test
    public void withdrawRefusesWrongAmountsAndNoCard() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_promotion).performClick();
        Activity promotion = next(main);
        promotion.findViewById(R.id.tl_withdraw).performClick();
        Activity withdraw = next(promotion);
        idleUntil(() -> texts(withdraw).contains("86.40"));
        EditText money = withdraw.findViewById(R.id.et_withdraw_money);
        // Each case is {input, toast}: empty, below the 50.00 minimum, and 86.41, just over the
        // 86.40 commission; none may change the stored commission.
        String[][] cases = {{"", "提现金额不能为空"}, {"20", "提现金额不能低于50.00元"}, {"86.41", "提现金额不能大于佣金"}};
        for (String[] c : cases) {
            money.setText(c[0]);
            withdraw.findViewById(R.id.tv_withdraw).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("86.40", user1().get("commission").getAsString());
        // No bank card yet: the screen opens without one and the backend refuses.
        synchronized (server.store) {
            server.store.list("bank_cards").remove(0);
        }
        promotion.findViewById(R.id.tl_withdraw).performClick();
        Activity noCard = next(promotion);
        idleUntil(() -> texts(noCard).contains("86.40"));
        ((EditText) noCard.findViewById(R.id.et_withdraw_money)).setText("86.40");
        // The full 86.40 passes the screen's own checks, so the request reaches the backend, which
        // refuses it with no success screen and no change to the commission.
        noCard.findViewById(R.id.tv_withdraw).performClick();
        idleUntilToast("请先绑定银行卡！");
        assertNull(shadowOf(noCard).getNextStartedActivity());
        assertEquals("86.40", user1().get("commission").getAsString());
        // A first card bound from the bank row is the one the screen then shows.
        noCard.findViewById(R.id.ll_user_bank).performClick();
        BankCardInfoActivity card = (BankCardInfoActivity) next(noCard);
        ((EditText) card.findViewById(R.id.et_name)).setText("张三");
        ((EditText) card.findViewById(R.id.et_id)).setText("130203199005120011");
        ((EditText) card.findViewById(R.id.et_banknum)).setText("6222020200011234");
        ((EditText) card.findViewById(R.id.et_bankname)).setText("中国工商银行");
        // save is called directly with a null view; the screen that had no card must then show the
        // new bank with its last four digits, 中国工商银行(1234).
        card.save(null);
        idleUntil(() -> texts(noCard).contains("中国工商银行(1234)"));
        // The view-card link must pass the saved card as the bankcard extra, with the number just
        // entered.
        click(noCard.getWindow().getDecorView(), "查看银行卡信息");
        assertEquals("6222020200011234", ((BankCardInfo) shadowOf(noCard).getNextStartedActivity()
                .getSerializableExtra("bankcard")).getBank_card_number());
    }

    @Test
    public void myQRCodeHoldsMyPhone() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_erweima).performClick();
        Activity qr = next(main);
        assertTrue(texts(qr).contains("13800000001"));
        // The image's ARGB pixels are decoded with ZXing's QR reader, and the decoded text must be
        // the user's phone.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("13800000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    /** SettingActivity's share board, opened from the My tab. */
    private static View shareBoard() throws Exception {
        // Opens settings from the My tab and taps 分享给好友, which must show a popup whose content
        // view holds the share buttons.
        MainActivity main = myTab();
        main.findViewById(R.id.rl_setting).performClick();
        Activity setting = next(main);
        click(setting.getWindow().getDecorView(), "分享给好友");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void shareTheAppWithoutWeChat() throws Exception {
        // With no WeChat package installed, the share stops with the 您未安装微信 toast.
        shareBoard().findViewById(R.id.towx).performClick();
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheAppGoesThroughUmengWhenWeChatIsThere() throws Exception {
        // Registering com.tencent.mm with the shadow package manager makes WeChat look installed,
        // so the share goes on to Umeng, and the test awaits the failure toast naming each
        // platform.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        View board = shareBoard();
        board.findViewById(R.id.towx).performClick();
        idleUntilToast("WEIXIN 分享失败了");
        // The share board must close once a share has started.
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        board.findViewById(R.id.towxf).performClick();
        idleUntilToast("WEIXIN_CIRCLE 分享失败了");
        // With no active network, the share is refused at once with 请先链接网络.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        board.findViewById(R.id.towx).performClick();
        assertEquals("请先链接网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareUtilReportsTheMissingService() throws Exception {
        Activity qr = Robolectric.buildActivity(com.lorletro.steel.activity.QRCodeActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        // Calls the share helper directly from a QR screen built with the phone extra; the attempt
        // must end in the 分享失败 toast.
        ShareUtil.SharePersonalCard(qr, SHARE_MEDIA.WEIXIN, null, new UMImage(qr, R.mipmap.ic_launcher), "钢铁长城", "13800000001");
        idleUntilToast("分享失败");
    }

    @Test
    public void weChatCallbackScreenCloses() throws Exception {
        // The intent names WXEntryActivity under the package com.yyhl1.yxhlwhw; the manifest must
        // resolve it to an alias targeting the class in com.lorletro.steel, and that screen
        // finishes right after setup.
        Intent fromWeChat = new Intent().setClassName("com.yyhl1.yxhlwhw", "com.yyhl1.yxhlwhw.wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(fromWeChat, 0).activityInfo.targetActivity);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
