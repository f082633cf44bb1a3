/*
 * Robolectric tests for checkout: the FillOrderActivity order form, points deduction in
 * IntegralDeductionActivity, and addresses in DeliveryAddressActivity and AddAddressActivity.
 * Screens are chained with next(from, type). Results from child screens are fed back by hand
 * through shadowOf(...).receiveResult, and settle runs after each step that sends a request. The
 * assertions read both the screen texts and what the server store holds afterwards: orders, cart,
 * addresses and the user's points. The helpers at the end fill the address form, step through the
 * area picker dialog and press save.
 */
package com.lorletro.steel.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorletro.steel.activity.AddAddressActivity;
import com.lorletro.steel.activity.DeliveryAddressActivity;
import com.lorletro.steel.activity.FillOrderActivity;
import com.lorletro.steel.activity.IntegralDeductionActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.OrderDetailActivity;
import com.lorletro.steel.fragment.PaySelectDialogFragment;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check out, points deduction and addresses, as a user goes through them; then their rules. */
public class CheckoutJobsTest extends OrderTestBase {

    @Test
    public void checkOutTheCartPlacesAnUnpaidOrderAndOffersPayment() throws Exception {
        loginAs(ZHANG);
        // Tab 3 holds img_all and tv_calculation. Selecting all puts both cart lines on the form,
        // giving a total of 16800.00.
        MainActivity main = mainTab(3);
        main.findViewById(R.id.img_all).performClick();
        main.findViewById(R.id.tv_calculation).performClick();
        FillOrderActivity fill = next(main, FillOrderActivity.class);
        assertTrue(texts(fill).containsAll(java.util.Arrays.asList("河北省唐山市路北区建设路100号", "螺纹钢 HRB400E Φ16", "x3",
                "角钢 Q235B 50*5", "x1", "实付款：￥16800.00")));

        fill.findViewById(R.id.tv_submit).performClick();
        settle();
        // settle lets the reply arrive before the payment choice dialog is looked up.
        PaySelectDialogFragment pay = payChoice(fill);
        // The payment dialog's tag is the order number, and it is used to find the stored order.
        String sn = pay.getTag();
        JsonObject order = find("orders", "order_sn", sn);
        assertEquals("待付款", order.get("order_status").getAsString());
        assertEquals("16800.00", order.get("total_amount").getAsString());
        // No cart row is left for user 1 once the order has been placed.
        assertNull(find("cart", "user_id", 1));

        // Closing the payment choice without paying opens the order detail in its unpaid state.
        choose(pay, R.id.close);
        OrderDetailActivity detail = next(fill, OrderDetailActivity.class);
        assertTrue(shows(detail, "待付款") && shows(detail, "订单编号：" + sn));
    }

    @Test
    public void pointsReduceTheAmountOfTheOrder() throws Exception {
        loginAs(ZHANG);
        FillOrderActivity fill = buyNow("15", "2");
        fill.findViewById(R.id.rl_integral).performClick();
        // The intent is peeked before next consumes it, because receiveResult needs that same
        // intent to route the result back.
        Intent asked = shadowOf(fill).peekNextStartedActivityForResult().intent;
        IntegralDeductionActivity deduct = next(fill, IntegralDeductionActivity.class);
        assertEquals("277.00", asked.getStringExtra("amount"));
        EditText points = deduct.findViewById(R.id.et_integral);
        assertTrue(shows(deduct, "400.00"));
        assertEquals("最多可抵扣500积分", points.getHint().toString());

        // 350 points take 3.50 off, so 277.00 becomes 273.50. Here 100 points equal 1.00.
        points.setText("350");
        deduct.findViewById(R.id.tv_confirm).performClick();
        shadowOf(fill).receiveResult(asked, shadowOf(deduct).getResultCode(), shadowOf(deduct).getResultIntent());
        assertTrue(shows(fill, "抵扣350积分 -￥3.50") && shows(fill, "实付款：￥273.50"));

        fill.findViewById(R.id.tv_submit).performClick();
        settle();
        JsonObject order = find("orders", "order_sn", payChoice(fill).getTag());
        assertEquals("273.50", order.get("total_amount").getAsString());
        assertEquals(350, order.get("deduction_integral").getAsInt());
        // Spending 350 of the 400 shown earlier leaves 50 in the stored points.
        assertEquals("{\"1\":0,\"2\":50}", user(ZHANG, "points"));
    }

    @Test
    public void deductionStaysWithinTheOrdersMaximumThePointsOwnedAndTheAmount() throws Exception {
        loginAs(ZHANG);
        IntegralDeductionActivity deduct = start(IntegralDeductionActivity.class,
                intent(IntegralDeductionActivity.class).putExtra("amount", "2.00"));
        EditText points = deduct.findViewById(R.id.et_integral);
        // Each value fails a different rule. 600 also exceeds the points owned and the amount, and
        // 450 also exceeds the amount, so each message shows which check comes first. 300 points
        // equal 3.00, which is more than the 2.00 amount.
        String[][] cases = {{"600", "超过了本订单抵扣的积分数"}, {"450", "积分不足"}, {"300", "积分抵扣金额不能超过实付金额"}};
        for (String[] c : cases) {
            points.setText(c[0]);
            deduct.findViewById(R.id.tv_confirm).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(deduct.isFinishing());
        }
        // 200 points equal exactly the 2.00 amount, which is allowed. The result extra is the
        // money written as a double, 2.0.
        points.setText("200");
        deduct.findViewById(R.id.tv_confirm).performClick();
        assertEquals(RESULT_OK, shadowOf(deduct).getResultCode());
        assertEquals("2.0", shadowOf(deduct).getResultIntent().getStringExtra("deduction_money"));
    }

    /** A user without addresses adds one from the order form, and the form takes it. */
    @Test
    public void newUserAddsAnAddressWhileCheckingOut() throws Exception {
        loginAs("13800000003");
        FillOrderActivity fill = buyNow("15", "1");
        fill.findViewById(R.id.tv_submit).performClick();
        // This user has no address, so submitting stops at a toast.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        fill.findViewById(R.id.rl_address).performClick();
        Intent asked = shadowOf(fill).peekNextStartedActivityForResult().intent;
        DeliveryAddressActivity addresses = next(fill, DeliveryAddressActivity.class);
        addresses.findViewById(R.id.imgbtn_add).performClick();
        AddAddressActivity add = next(addresses, AddAddressActivity.class);
        fillAddress(add, "王芳", "13900000003", "滨海路1号");
        // These are the places in the province, city and area lists, in that order.
        pickArea(add, 1, 0, 1);
        save(add);
        assertTrue(shows(addresses, "天津市天津市河西区滨海路1号"));

        addresses.onBackPressed();
        // Only the result code is passed back, with no data. After settle the form must still show
        // the new address.
        shadowOf(fill).receiveResult(asked, shadowOf(addresses).getResultCode(), null);
        settle();
        assertTrue(shows(fill, "王芳") && shows(fill, "天津市天津市河西区滨海路1号"));
        fill.findViewById(R.id.tv_submit).performClick();
        settle();
        // The stored order for user 3 carries the new address, checked by its street field.
        assertEquals("滨海路1号", find("orders", "user_id", 3).getAsJsonObject("address").get("address").getAsString());
    }

    @Test
    public void manageAddressesFromMyTab() throws Exception {
        loginAs(ZHANG);
        MainActivity main = mainTab(4);
        main.findViewById(R.id.rl_address).performClick();
        DeliveryAddressActivity addresses = next(main, DeliveryAddressActivity.class);
        ListView rows = addresses.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());

        // Row 1 is the second address, and its edit button opens the form filled with that street.
        row(rows, 1).findViewById(R.id.edit).performClick();
        AddAddressActivity edit = next(addresses, AddAddressActivity.class);
        assertEquals("新华道8号工地", ((TextView) edit.findViewById(R.id.et_address)).getText().toString());
        fillAddress(edit, "张三", "123", "新华道9号");
        save(edit);
        // A three-digit phone is rejected and the form stays open, so it is filled again.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        fillAddress(edit, "张三", "13800000001", "新华道9号");
        // sw_default makes the edited address the default, stored as is_default 1 on address 2.
        edit.findViewById(R.id.sw_default).performClick();
        save(edit);
        assertTrue(shows(addresses, "河北省唐山市路南区新华道9号"));
        assertEquals(1, find("addresses", "ID", 2).get("is_default").getAsInt());

        // Choosing row 0 moves the default back, so exactly one of the two flags is 1.
        row(rows, 0).findViewById(R.id.rl_select).performClick();
        settle();
        assertEquals(1, find("addresses", "ID", 1).get("is_default").getAsInt());
        assertEquals(0, find("addresses", "ID", 2).get("is_default").getAsInt());

        // Deleting row 1 removes address 2. The one row left, address 1, is the default and its
        // delete button is hidden.
        row(rows, 1).findViewById(R.id.del).performClick();
        settle();
        assertNull(find("addresses", "ID", 2));
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.del).getVisibility());
    }

    @Test
    public void addressListThatCannotLoadClosesItsLoadingBox() throws Exception {
        loginAs(ZHANG);
        MainActivity main = mainTab(4);
        // shop.server is pointed at a local port where no server listens, so the list request
        // fails and the loading dialog must close.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        main.findViewById(R.id.rl_address).performClick();
        next(main, DeliveryAddressActivity.class);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void fillAddress(AddAddressActivity a, String name, String phone, String address) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_address)).setText(address);
    }

    /** Picks province, city and area in the picker by their places in its lists. */
    private static void pickArea(AddAddressActivity a, int... places) {
        // The same ListView is clicked once for each place, so the picker must show the next level
        // in that list after each click.
        a.findViewById(R.id.rl_area).performClick();
        ListView lv = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int place : places) {
            lv.performItemClick(null, place, 0);
        }
    }

    /**
     * This is a depth-first search that returns the first ListView under v, or null if there is
     * none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listIn(((ViewGroup) v).getChildAt(i));
            if (lv != null) {
                return lv;
            }
        }
        return null;
    }

    private static void save(AddAddressActivity a) throws Exception {
        // The last touchable view in the window is taken as the save button, and settle then waits
        // for the save reply.
        List<View> buttons = a.getWindow().getDecorView().getTouchables();
        buttons.get(buttons.size() - 1).performClick();
        settle();
    }
}
