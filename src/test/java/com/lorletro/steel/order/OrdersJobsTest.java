/*
 * Drives the order screens against the test backend. Each test logs in as ZHANG, may add orders to
 * the backend store through addOrder, opens OrdersActivity and reads a tab's list by binding rows
 * through that fragment's adapter. Row buttons are tapped on freshly bound rows, and settle waits
 * for the requests and their replies before the test checks the list text and the backend's order
 * state through find. Paying goes through the last PaySelectDialogFragment the screen showed. The
 * WeChat tests then start WXPayEntryActivity with a built result intent, and that screen reads the
 * SPUtils values under "pay_from" and "order_sn".
 */
package com.lorletro.steel.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.fragment.Allordersfragment;
import com.lorletro.steel.fragment.PaySelectDialogFragment;
import com.lorletro.steel.fragment.Refundfragment;
import com.lorletro.steel.fragment.Undeliveryfragment;
import com.lorletro.steel.fragment.Unpayfragment;
import com.lorletro.steel.fragment.Unreceivefragment;
import com.lorletro.steel.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order lists; cancel, confirm and delete; pay; WeChat Pay's result; then their rules. */
public class OrdersJobsTest extends OrderTestBase {

    /**
     * The tests pass 0 when they work from the all-orders list and 1 when they work from the
     * unpaid list; settle inside start lets the first list requests finish before any rows are
     * read.
     */
    private static OrdersActivity orders(int position) throws Exception {
        return start(OrdersActivity.class, intent(OrdersActivity.class).putExtra("position", position));
    }

    /**
     * Matches the exact class, so a subclass of the wanted fragment is not found. Returns null
     * when no attached fragment has that class, and it needs the fragment's view to exist already.
     */
    private static ListView tab(OrdersActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return (ListView) f.getView().findViewById(R.id.lv);
            }
        }
        return null;
    }

    /**
     * Each row is bound with a null convertView, so every status comes from a fresh bind, in
     * adapter order, whether or not the ListView has laid the row out.
     */
    private static List<String> statuses(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) row(lv, i).findViewById(R.id.tv_status)).getText().toString());
        }
        return out;
    }

    /** Taps a row's button; returns the last pay choice (付款 opens one). */
    private static PaySelectDialogFragment tap(OrdersActivity a, ListView lv, int position, int button) throws Exception {
        // The click lands on a newly bound row, not an on-screen one, so it relies on the adapter
        // setting its button listeners during getView. If the tap opens no pay choice, payChoice
        // still returns whichever one an earlier tap left behind.
        row(lv, position).findViewById(button).performClick();
        settle();
        return payChoice(a);
    }

    /**
     * Picking balance is expected to raise an AlertDialog. Its positive button confirms the
     * payment, and settle waits for the pay request and the reload that follows.
     */
    private static void payByBalance(PaySelectDialogFragment pay) throws Exception {
        choose(pay, R.id.rl_yuer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Reads the backend's copy of the order rather than the screen, so the check holds even when
     * the list has not redrawn.
     */
    private static String status(String sn) {
        return find("orders", "order_sn", sn).get("order_status").getAsString();
    }

    @Test
    public void listMyOrdersAndOpenOne() throws Exception {
        loginAs(ZHANG);
        MainActivity main = mainTab(4);
        main.findViewById(R.id.rl_order).performClick();
        OrdersActivity orders = next(main, OrdersActivity.class);
        ListView all = tab(orders, Allordersfragment.class);
        // The seed gives this user three orders, and they come back in this order.
        assertEquals(asList("待收货", "交易成功", "订单已失效"), statuses(all));

        // Row 0 is the 待收货 order, S2017040100001, whose detail must show its number and the
        // ￥8300.00 total.
        all.performItemClick(null, 0, 0);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        assertTrue(shows(detail, "待收货") && shows(detail, "订单编号：S2017040100001") && shows(detail, "￥8300.00"));
    }

    @Test
    public void eachTabHoldsItsStatesAndUnpaidOrdersExpireAfterTwoDays() throws Exception {
        loginAs(ZHANG);
        // The added orders are 1, 2, 3, 4, 5 and 47 hours old. S6, at 47 hours, is just under two
        // days and still reads 待付款, while the seed's unpaid order shows as 订单已失效.
        addOrder("S1", "待付款", 1, "138.50", 1);
        addOrder("S2", "待发货", 2, "120", 2);
        addOrder("S3", "退货中", 1, "10.00", 3);
        addOrder("S4", "退货成功", 1, "10.00", 4);
        addOrder("S5", "交易关闭", 1, "10.00", 5);
        addOrder("S6", "待付款", 1, "10.00", 47);
        OrdersActivity orders = orders(0);
        ListView all = tab(orders, Allordersfragment.class);
        // The added orders come first, youngest first, and the seed's three follow.
        assertEquals(asList("待付款", "待发货", "退货中", "退货成功", "交易关闭", "待付款", "待收货", "交易成功", "订单已失效"), statuses(all));
        ListView unpay = tab(orders, Unpayfragment.class);
        // The unpaid tab keeps the expired seed order as its last row, next to the two live unpaid
        // ones.
        assertEquals(asList("待付款", "待付款", "订单已失效"), statuses(unpay));
        assertEquals(asList("待发货"), statuses(tab(orders, Undeliveryfragment.class)));
        assertEquals(asList("待收货"), statuses(tab(orders, Unreceivefragment.class)));
        // 交易关闭 belongs to no tab except the full list.
        assertEquals(asList("退货中", "退货成功"), statuses(tab(orders, Refundfragment.class)));

        // Row 0 (unpaid, buttons shown) is passed back in as the convertView for row 1 (待发货). Both
        // buttons must come out GONE, so the adapter has to reset visibility on reused rows
        // instead of only setting it when it shows them.
        View reused = all.getAdapter().getView(1, row(all, 0), all);
        assertEquals(View.GONE, reused.findViewById(R.id.img_left).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.img_right).getVisibility());

        // Row 1 is S2 with source 2. Its "120" total is shown bare, with no ￥ or dot, and the
        // price label ends in 积分. Compare the source 1 total in wholeNumberTotalsShowInEveryTab,
        // which reads "￥120.".
        View points = row(all, 1);
        assertEquals("120", ((TextView) points.findViewById(R.id.order_priceInt)).getText().toString());
        assertTrue(((TextView) points.findViewById(R.id.price)).getText().toString().endsWith("积分"));

        // Row 1 of the unpaid tab is S6, still payable. Its right button opens a pay choice tagged
        // with its number.
        assertEquals(View.VISIBLE, row(unpay, 1).findViewById(R.id.img_left).getVisibility());
        assertEquals("S6", tap(orders, unpay, 1, R.id.img_right).getTag());
        // Row 2 is the expired seed order. It has no left button, and its right button deletes the
        // order from the backend.
        assertEquals(View.GONE, row(unpay, 2).findViewById(R.id.img_left).getVisibility());
        tap(orders, unpay, 2, R.id.img_right);
        assertNull(find("orders", "order_sn", "S2017031000003"));
    }

    @Test
    public void wholeNumberTotalsShowInEveryTab() throws Exception {
        loginAs(ZHANG);
        // The totals have no fraction. Each tab's row 0 (S1, S1, S2, S3, S4 in tab order) must
        // still show "00" as its decimal part.
        addOrder("S1", "待付款", 1, "138", 1);
        addOrder("S2", "待发货", 1, "120", 2);
        addOrder("S3", "待收货", 1, "99", 3);
        addOrder("S4", "退货中", 1, "10", 4);
        OrdersActivity orders = orders(0);
        for (Class<? extends Fragment> type : asList(Allordersfragment.class, Unpayfragment.class,
                Undeliveryfragment.class, Unreceivefragment.class, Refundfragment.class)) {
            View first = row(tab(orders, type), 0);
            assertEquals("00", ((TextView) first.findViewById(R.id.order_priceDecimal)).getText().toString());
        }
        // For a source 1 order the integer part carries the ￥ sign and the trailing dot: "120"
        // becomes "￥120.".
        assertEquals("￥120.", ((TextView) row(tab(orders, Undeliveryfragment.class), 0).findViewById(R.id.order_priceInt)).getText().toString());
    }

    @Test
    public void ordersStillShowAfterTheScreenIsRecreated() throws Exception {
        loginAs(ZHANG);
        ActivityController<OrdersActivity> screen = Robolectric.buildActivity(OrdersActivity.class, intent(OrdersActivity.class)).setup();
        settle();
        // The activity and its fragments are rebuilt, and settle runs again in case the new
        // instance reloads. The lists must then be found again by fragment class and still hold
        // the seed orders.
        screen.recreate();
        settle();
        assertEquals(asList("待收货", "交易成功", "订单已失效"), statuses(tab(screen.get(), Allordersfragment.class)));
    }

    @Test
    public void cancelConfirmAndDeleteReloadTheLists() throws Exception {
        loginAs(ZHANG);
        addOrder("S1", "待付款", 1, "138.50", 1);
        OrdersActivity orders = orders(0);
        ListView all = tab(orders, Allordersfragment.class);
        // Row 0 is S1 (unpaid), and its left button cancels it, so S1 leaves the unpaid tab as
        // 交易关闭.
        tap(orders, all, 0, R.id.img_left);
        assertEquals("交易关闭", status("S1"));
        assertEquals(asList("订单已失效"), statuses(tab(orders, Unpayfragment.class)));

        // The only 待收货 order is the seed's S2017040100001, and its right button confirms receipt.
        tap(orders, tab(orders, Unreceivefragment.class), 0, R.id.img_right);
        assertEquals("交易成功", status("S2017040100001"));
        assertEquals(0, tab(orders, Unreceivefragment.class).getAdapter().getCount());

        // Row 0 is still S1, now 交易关闭, and its right button deletes it. The same ListView
        // reference shows the reloaded list.
        tap(orders, all, 0, R.id.img_right);
        assertNull(find("orders", "order_sn", "S1"));
        assertEquals(asList("交易成功", "交易成功", "订单已失效"), statuses(all));
    }

    @Test
    public void payAnOrderByBalance() throws Exception {
        loginAs(ZHANG);
        addOrder("S1", "待付款", 1, "138.50", 1);
        OrdersActivity orders = orders(1);
        ListView unpay = tab(orders, Unpayfragment.class);
        payByBalance(tap(orders, unpay, 0, R.id.img_right));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The balance is stored as a JSON string, so toString keeps the quotes. 540.00 − 138.50 =
        // 401.50.
        assertEquals("\"401.50\"", user(ZHANG, "balance"));
        assertEquals("待发货", status("S1"));
        assertEquals(asList("订单已失效"), statuses(unpay));
        // After a successful payment the screen opens another one carrying the paid order's
        // number.
        assertEquals("S1", shadowOf(orders).getNextStartedActivity().getStringExtra("order_sn"));
    }

    @Test
    public void payMethodsFollowTheBalanceAndTheAmount() throws Exception {
        loginAs(ZHANG);
        addOrder("S1", "待付款", 1, "8300.00", 1);
        addOrder("S0", "待付款", 1, "0.00", 2);
        OrdersActivity orders = orders(0);
        ListView all = tab(orders, Allordersfragment.class);
        // S1 costs 8300.00, more than the 540.00 balance, so paying by balance is refused.
        payByBalance(tap(orders, all, 0, R.id.img_right));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // With no Alipay app present the payment ends in 支付失败, and the screen still opens one
        // carrying S1's number.
        choose(tap(orders, all, 0, R.id.img_right), R.id.rl_zhifubao);
        idleUntilToast("支付失败");
        assertEquals("S1", shadowOf(orders).getNextStartedActivity().getStringExtra("order_sn"));

        // Starting WeChat Pay from the unpaid tab saves where payment began and which order it was
        // for. The backend order stays unpaid because nothing was charged.
        choose(tap(orders, tab(orders, Unpayfragment.class), 0, R.id.img_right), R.id.rl_weixin);
        settle();
        assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
        assertEquals("UnPayfragment", new SPUtils("pay_from").getString("key"));
        assertEquals("S1", new SPUtils("order_sn").getString("order_sn_key"));
        assertEquals("待付款", status("S1"));

        // Row 1 of the full list is S0, which has a 0.00 total. The same dialog is reused: both
        // outside methods are refused with a toast, and balance then pays.
        PaySelectDialogFragment pay = tap(orders, all, 1, R.id.img_right);
        for (int method : new int[]{R.id.rl_weixin, R.id.rl_zhifubao}) {
            choose(pay, method);
            assertEquals("实付金额等于0只能使用余额支付", ShadowToast.getTextOfLatestToast());
        }
        payByBalance(pay);
        assertEquals("待发货", status("S0"));
        // 540.00 − 0.00 leaves the balance unchanged.
        assertEquals("\"540.00\"", user(ZHANG, "balance"));
    }

    /** The intent WeChat sends back to the app's WXPayEntryActivity with a payment's result. */
    private static Intent fromWechat(int errCode) {
        // toBundle writes the errCode into a Bundle, and that Bundle becomes the intent's extras.
        // The remaining extras repeat one content string, version value and package, and the
        // checksum extra is derived from those same three.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        return intent(WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    /**
     * The user starts WeChat Pay first, so the stored order is S1. An errCode of 0 alone is not
     * trusted: the backend still has S1 unpaid, so the screen warns and finishes without opening
     * anything. A cancel (-2) sends the user back to OrdersActivity.
     */
    @Test
    public void wechatPayResultIsCheckedWithTheServer() throws Exception {
        loginAs(ZHANG);
        addOrder("S1", "待付款", 1, "8300.00", 1);
        OrdersActivity orders = orders(1);
        choose(tap(orders, tab(orders, Unpayfragment.class), 0, R.id.img_right), R.id.rl_weixin);
        settle();

        WXPayEntryActivity paid = start(WXPayEntryActivity.class, fromWechat(0));
        assertEquals("订单状态为未支付，请稍候查询", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());
        assertNull(shadowOf(paid).getNextStartedActivity());

        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class, fromWechat(-2));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(OrdersActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With pay_from set to FillOrderActivity, a failure (-1) opens nothing. A success for the seed
     * order, which the backend already has past payment, reports success and opens a screen
     * carrying that order number.
     */
    @Test
    public void wechatPayResultGoesWherePayFromSays() throws Exception {
        loginAs(ZHANG);
        new SPUtils("pay_from").putString("key", "FillOrderActivity");
        WXPayEntryActivity lost = start(WXPayEntryActivity.class, fromWechat(-1));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lost).getNextStartedActivity());

        new SPUtils("order_sn").putString("order_sn_key", "S2017040100001");
        WXPayEntryActivity paid = start(WXPayEntryActivity.class, fromWechat(0));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("S2017040100001", shadowOf(paid).getNextStartedActivity().getStringExtra("order_sn"));
    }
}
