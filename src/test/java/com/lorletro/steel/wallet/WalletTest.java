/*
 * Drives the wallet screens under Robolectric by clicking real views, and checks both the text
 * shown on screen and the records in server.store. The screens covered are steel coins, the coupon
 * exchange, balance, recharge, withdrawal and the bank card. Each screen is reached from the one
 * before: mine logs in and opens the My tab, and next builds whichever activity a screen launched
 * last. Tests therefore move screen by screen and keep earlier screens in the main and coins
 * fields to check that they refresh. Every read of server.store is made under a lock on the store,
 * and a JsonObject taken out of it is deep-copied or read inside that lock.
 */
package com.lorletro.steel.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.google.gson.JsonObject;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.BalanceActivity;
import com.lorletro.steel.activity.BankCardInfoActivity;
import com.lorletro.steel.activity.GangbiExchangeActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.MyGangbiActivity;
import com.lorletro.steel.activity.OutAndInActivity;
import com.lorletro.steel.activity.RechargeActivity;
import com.lorletro.steel.activity.RechargeSuccessfulActivity;
import com.lorletro.steel.activity.WithDrawCashActivity;
import com.lorletro.steel.activity.WithDrawCashSuccessfulActivity;
import com.lorletro.steel.model.BalanceEve;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steel coins and the wallet, from the My tab, against the backend stand-in. */
public class WalletTest extends ShopTestBase {
    /**
     * Set by mine on each call; later assertions read its tv_gangbi_num and balance views to prove
     * the My tab refreshed after an exchange or a withdrawal.
     */
    private MainActivity main;
    /**
     * Set to the MyGangbiActivity opened before the exchange screen; exchangeCoinsForCoupon reads
     * it again after the exchange screen has finished.
     */
    private MyGangbiActivity coins;
    /**
     * Last balance received by onEvent; stays null until the test registers with EventBus.
     */
    private String posted;

    /** Logs in and opens the My tab, waiting for /personal. */
    private MainActivity mine(String phone) throws Exception {
        // Must run before MainActivity is built so that the tab can load the chosen user's data.
        loginAs(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        // The expected nickname comes from the store, so the wait below ends only once that user's
        // data is actually on screen.
        String nickname = user(phone).get("nickname").getAsString();
        // The null check comes first because the name view is absent until the tab's fragment is
        // attached, and text would throw on it.
        idleUntil(() -> main.findViewById(R.id.name) != null && text(main, R.id.name).equals(nickname));
        return main;
    }

    /**
     * Opens the balance screen from the rl_balance row of the My tab and returns the
     * BalanceActivity it started.
     */
    private BalanceActivity balance(String phone) throws Exception {
        mine(phone).findViewById(R.id.rl_balance).performClick();
        return next(main);
    }

    /** Builds the activity that the screen (or its fragment) started last, once it has started one. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // The start can come after an asynchronous reply, hence the wait; peek leaves the intent
        // queued, and getNextStartedActivity then consumes it, so a later next on the same screen
        // sees only newer starts.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity is built with the captured intent so its extras arrive, and setup runs it
        // through create, start and resume; T is inferred at the call site, so a wrong target type
        // fails there with ClassCastException.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Reads the whole text of a view that must exist and be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view that holds the label, or its clickable parent (rows wired with android:onClick). */
    private static void click(Activity a, String label) {
        // The label must equal a TextView's whole text; the loop then climbs to the first
        // clickable ancestor, for example a row whose inner label is not clickable itself.
        View v = find(a.getWindow().getDecorView(), label);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first match; a matching view wins over
     * anything below it, and null means no match.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a plain View simply has no children
        // to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Clears the field, then appends one character at a time so text listeners fire per keystroke,
     * as the bank-name lookup and the four-digit grouping of card numbers need.
     */
    private static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.setText("");
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /**
     * Returns a deep copy so the caller keeps a snapshot after the lock is released.
     */
    private static JsonObject user(String phone) {
        synchronized (server.store) {
            return server.store.find("users", "phone", phone).deepCopy();
        }
    }

    /**
     * Number of records currently stored under the named list.
     */
    private static int count(String list) {
        synchronized (server.store) {
            return server.store.list(list).size();
        }
    }

    /**
     * Waits for the list to show a row, then returns the texts of the first row only.
     */
    private static List<String> rows(Activity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.listview);
        idleUntil(() -> list.getChildCount() > 0);
        return texts(list.getChildAt(0));
    }

    /** Waits until every request has had its reply handled on the main thread. */
    private static void settle() throws Exception {
        // Waits until no OkHttp call is running, then drains the main looper so reply callbacks
        // already posted have run; idling first could miss a reply that arrives later.
        idleUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes My tab, then coin screen (kept in coins), then exchange screen, and waits until its
     * grid shows all three coupons.
     */
    private GangbiExchangeActivity exchange(String phone) throws Exception {
        mine(phone).findViewById(R.id.rl_gangbi).performClick();
        coins = next(main);
        coins.findViewById(R.id.rl_exchange).performClick();
        GangbiExchangeActivity exchange = next(coins);
        idleUntil(() -> ((GridView) exchange.findViewById(R.id.gridview)).getChildCount() == 3);
        return exchange;
    }

    /**
     * The coupon is the grid position, 0 to 2; picking the item must come before confirm.
     */
    private static void exchangeFor(GangbiExchangeActivity exchange, int coupon) {
        ((GridView) exchange.findViewById(R.id.gridview)).getChildAt(coupon).findViewById(R.id.item).performClick();
        exchange.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Only receives events while registered, which only rechargeIsOrderedButNeverPaid does.
     */
    @Subscribe
    public void onEvent(BalanceEve event) {
        posted = event.getBalance();
    }

    @Test
    public void myCoinsAndTheirLog() throws Exception {
        mine("13800000001").findViewById(R.id.rl_gangbi).performClick();
        // The My tab already shows the count, since mine waited for the user's data.
        assertEquals("35", text(main, R.id.tv_gangbi_num));
        coins = next(main);
        // The coin screen fetches the count itself, so the test waits for it.
        idleUntil(() -> text(coins, R.id.tv_gangbi_num).equals("35"));
        coins.findViewById(R.id.tv_detail).performClick();
        // Each row reads: title, time, change, and coin total after it.
        assertEquals(Arrays.asList("扫码领取钢币", "2017-03-15 08:00:00", "+35", "钢币:35"), rows(next(coins)));
    }

    @Test
    public void exchangeCoinsForCoupon() throws Exception {
        GangbiExchangeActivity exchange = exchange("13800000001");
        assertEquals("35", text(exchange, R.id.tv_gangbi_num));
        assertEquals(Arrays.asList("10", "10元优惠券", "（需20个钢币）"),
                texts(((GridView) exchange.findViewById(R.id.gridview)).getChildAt(0)));
        exchangeFor(exchange, 0);
        idleUntilToast("兑换成功");
        assertTrue(exchange.isFinishing());
        // 35 coins minus the 20-coin coupon gives 15; both the coin screen and the My tab must
        // show it once the exchange screen has closed.
        idleUntil(() -> text(coins, R.id.tv_gangbi_num).equals("15") && text(main, R.id.tv_gangbi_num).equals("15"));
        assertEquals(1, count("coupons"));
        coins.findViewById(R.id.tv_detail).performClick();
        List<String> row = rows(next(coins));
        // The time at index 1 is skipped because it is the moment of the exchange.
        assertEquals(Arrays.asList("兑换10元优惠券", "-20", "钢币:15"), Arrays.asList(row.get(0), row.get(2), row.get(3)));
    }

    @Test
    public void tooFewCoinsAreRefused() throws Exception {
        // No coins: the screen refuses before asking the backend.
        GangbiExchangeActivity exchange = exchange("13800000002");
        exchangeFor(exchange, 0);
        // Read at once with no wait, since this refusal happens without a request.
        assertEquals("钢币不足，无法兑换", ShadowToast.getTextOfLatestToast());
        // 35 coins for the 150-coin coupon: the backend refuses (the screen shows nothing) and nothing is spent.
        exchange = exchange("13800000001");
        exchangeFor(exchange, 2);
        // No toast is expected, so settle waits for the reply before the test asserts that nothing
        // changed.
        settle();
        assertFalse(exchange.isFinishing());
        assertEquals("35", user("13800000001").get("steel_coin").getAsString());
        assertEquals(0, count("coupons"));
    }

    @Test
    public void myBalanceAndTheWaysOn() throws Exception {
        BalanceActivity balance = balance("13800000001");
        // The balance is shown with two decimals.
        assertEquals("540.00", text(balance, R.id.tv_balance));
        click(balance, "充值");
        // Each next consumes its intent, so the balance screen can be clicked again and the next
        // start is read fresh.
        assertTrue(next(balance) instanceof RechargeActivity);
        click(balance, "收支明细");
        assertTrue(next(balance) instanceof OutAndInActivity);
        click(balance, "提现");
        WithDrawCashActivity withdraw = next(balance);
        assertTrue(texts(withdraw).containsAll(Arrays.asList("张三", "中国建设银行(4567)", "可用余额 ￥ 540.00")));
    }

    @Test
    public void rechargeIsOrderedButNeverPaid() throws Exception {
        BalanceActivity balance = balance("13800000001");
        click(balance, "充值");
        RechargeActivity recharge = next(balance);
        // The first offer appears only after the recharge screen has loaded; the rest show after
        // 更多优惠 is clicked.
        idleUntil(() -> text(recharge, R.id.tv_youhui1).equals("满100.00送5.00"));
        click(recharge, "更多优惠");
        assertEquals("满500.00送30.00\n满1000.00送80.00", text(recharge, R.id.tv_youhui2));
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.rl_youhui2).getVisibility());
        // Alipay: the order is made, Alipay's stand-in answers unpaid.
        recharge.findViewById(R.id.rl_zhifubao).performClick();
        ((EditText) recharge.findViewById(R.id.amountEdit)).setText("100");
        click(recharge, "立即充值");
        idleUntilToast("支付失败");
        assertTrue(recharge.isFinishing());
        // WeChat: the PayReq goes to sendReq, and WeChat is not installed here.
        click(balance, "充值");
        RechargeActivity wechat = next(balance);
        wechat.findViewById(R.id.rl_weixin).performClick();
        ((EditText) wechat.findViewById(R.id.amountEdit)).setText("500");
        click(wechat, "立即充值");
        idleUntilToast("正常调起支付");
        // pay_from holds the screen that started the payment, and order_sn_key holds the order
        // number used to look the order up.
        assertEquals("RechargeActivity", new SPUtils("pay_from").getString("key"));
        synchronized (server.store) {
            JsonObject order = server.store.find("recharge_orders", "order_sn", new SPUtils("order_sn").getString("order_sn_key"));
            // 500.00 matches the 满500送30 offer, giving 30.00 present; paid 0 means unpaid.
            assertEquals("500.00 30.00 2 0", order.get("amount").getAsString() + " " + order.get("present_amount").getAsString()
                    + " " + order.get("pay_id") + " " + order.get("paid"));
            // Two orders: the Alipay attempt's and this one.
            assertEquals(2, server.store.list("recharge_orders").size());
        }
        // Neither order was paid, so the balance is unchanged.
        assertEquals("540.00", user("13800000001").get("balance").getAsString());
        // The success screen (opened once a payment is confirmed) hands on the stored balance.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(RechargeSuccessfulActivity.class).setup();
        // The constant is compared first because posted is null until the event arrives.
        idleUntil(() -> "540.00".equals(posted));
        // Unregisters so this test instance stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void rechargeChecks() throws Exception {
        BalanceActivity balance = balance("13800000001");
        click(balance, "充值");
        RechargeActivity recharge = next(balance);
        EditText amount = (EditText) recharge.findViewById(R.id.amountEdit);
        amount.setText("100");
        click(recharge, "立即充值");
        // The payment method is checked before the amount.
        assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.rl_zhifubao).performClick();
        // A blank space counts as no amount.
        amount.setText(" ");
        click(recharge, "立即充值");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // The app sets no minimum; the backend refuses a zero amount.
        amount.setText("0");
        click(recharge, "立即充值");
        idleUntilToast("订单有误");
        // The zero amount left no order behind.
        assertEquals(0, count("recharge_orders"));
    }

    @Test
    public void balanceInAndOutLog() throws Exception {
        BalanceActivity balance = balance("13800000001");
        click(balance, "收支明细");
        ListView list = (ListView) next(balance).findViewById(R.id.listview);
        // Newest entry first: 540.00 is the current balance, and after the -3990.00 purchase in
        // row 2 only 10.00 remained.
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("充值赠送", "2017-03-28 09:10:00", "+30.00", "余额:540.00"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("购物消费 S2017032000002", "2017-03-20 14:02:00", "-3990.00", "余额:10.00"), texts(list.getChildAt(2)));
    }

    @Test
    public void withdrawToBankCard() throws Exception {
        BalanceActivity balance = balance("13800000001");
        click(balance, "提现");
        WithDrawCashActivity withdraw = next(balance);
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText("100");
        click(withdraw, "确认提现");
        WithDrawCashSuccessfulActivity done = next(withdraw);
        assertTrue(withdraw.isFinishing());
        assertTrue(texts(done).contains("提现申请已提交，请等待审核"));
        // 540.00 minus 100.00 gives 440.00, shown both on the balance screen and on the My tab.
        idleUntil(() -> text(balance, R.id.tv_balance).equals("440.00") && text(main, R.id.balance).equals("440.00"));
        synchronized (server.store) {
            JsonObject w = server.store.list("withdrawals").get(0).getAsJsonObject();
            // The card number is stored as plain digits; the withdraw screen showed its last four,
            // 4567.
            assertEquals("100.00 6217000130001234567", w.get("amount").getAsString() + " " + w.get("bank_card_number").getAsString());
        }
        click(balance, "收支明细");
        List<String> row = rows(next(balance));
        assertEquals(Arrays.asList("余额提现", "-100.00", "余额:440.00"), Arrays.asList(row.get(0), row.get(2), row.get(3)));
    }

    @Test
    public void withdrawLimits() throws Exception {
        BalanceActivity balance = balance("13800000001");
        click(balance, "提现");
        WithDrawCashActivity withdraw = next(balance);
        EditText amount = (EditText) withdraw.findViewById(R.id.et_amount);
        // Both an empty field and a lone dot count as no amount.
        for (String none : new String[]{"", "."}) {
            amount.setText(none);
            click(withdraw, "确认提现");
            assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        }
        // 9.99 is one cent under the 10.00 minimum.
        amount.setText("9.99");
        click(withdraw, "确认提现");
        assertEquals("提现金额最低不能低于10.00元！", ShadowToast.getTextOfLatestToast());
        // 540.01 is one cent over the 540.00 balance.
        amount.setText("540.01");
        click(withdraw, "确认提现");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // Waits out any request so the following checks cannot pass early.
        settle();
        assertNull(shadowOf(withdraw).getNextStartedActivity());
        assertEquals(0, count("withdrawals"));
        assertEquals("540.00", user("13800000001").get("balance").getAsString());
    }

    @Test
    public void addThenEditBankCard() throws Exception {
        // No card yet: 提现 leads to the card screen; the bank is named from the first six digits.
        BalanceActivity balance = balance("13800000003");
        click(balance, "提现");
        BankCardInfoActivity card = next(balance);
        assertEquals("请先绑定银行卡！", ShadowToast.getTextOfLatestToast());
        type(card, R.id.et_name, "王芳");
        type(card, R.id.et_id, "13010219880808002X");
        type(card, R.id.et_banknum, "6222021234567890123");
        idleUntil(() -> text(card, R.id.et_bankname).equals("中国工商银行"));
        // The 19 digits are shown in groups of four: 4+4+4+4+3.
        assertEquals("6222 0212 3456 7890 123", text(card, R.id.et_banknum));
        click(card, "保存");
        idleUntilToast("银行卡信息保存成功");
        assertTrue(card.isFinishing());
        // With the card, 提现 opens the withdraw screen; editing the card there shows the edited card.
        click(balance, "提现");
        WithDrawCashActivity withdraw = next(balance);
        // 0123 is the last four digits of the card just saved.
        assertTrue(texts(withdraw).containsAll(Arrays.asList("王芳", "中国工商银行(0123)")));
        click(withdraw, "到账银行卡(点击查看)");
        BankCardInfoActivity edit = next(withdraw);
        assertEquals("13010219880808002X", text(edit, R.id.et_id));
        type(edit, R.id.et_banknum, "6228481234567890");
        idleUntil(() -> text(edit, R.id.et_bankname).equals("中国农业银行"));
        click(edit, "保存");
        // Saving is asynchronous, so the test waits for the screen to close.
        idleUntil(edit::isFinishing);
        // The withdraw screen updates in place on return to show the edited card.
        assertTrue(texts(withdraw).contains("中国农业银行(7890)"));
        synchronized (server.store) {
            JsonObject saved = server.store.find("bank_cards", "real_name", "王芳");
            assertEquals("中国农业银行 6228481234567890", saved.get("bank_name").getAsString() + " " + saved.get("bank_card_number").getAsString());
        }
    }

    @Test
    public void bankCardChecks() throws Exception {
        BalanceActivity balance = balance("13800000003");
        click(balance, "提现");
        BankCardInfoActivity card = next(balance);
        click(card, "保存");
        assertEquals("请将银行卡相关信息填写完整", ShadowToast.getTextOfLatestToast());
        type(card, R.id.et_name, "王芳");
        type(card, R.id.et_id, "13010219880808002");
        // Eight digits already include the six that name the bank.
        type(card, R.id.et_banknum, "62220212");
        idleUntil(() -> text(card, R.id.et_bankname).equals("中国工商银行"));
        click(card, "保存");
        // The 17-character ID is refused by the app itself, with no request.
        assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());
        // The backend refuses the short card number; the app reads any 500 as a bad ID.
        type(card, R.id.et_id, "13010219880808002X");
        click(card, "保存");
        idleUntilToast("身份证信息有误，请重新填写");
        assertFalse(card.isFinishing());
        // The one stored card belongs to another user, so nothing was added.
        assertEquals(1, count("bank_cards"));
    }
}
