/*
 * Checks the My tab of MainActivity against the test backend. It covers the account values shown,
 * the screen each entry starts, refresh and value events posted on the default EventBus, an
 * expired login, the title bar's fade on scroll, and calling customer service from the tab and
 * from settings. Stored values are changed straight in the server store under its lock, then an
 * event makes the tab fetch again. Entry screens are not built; only the started intent is read.
 */
package com.lorletro.steel.profile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorletro.steel.activity.LoginActivity;
import com.lorletro.steel.activity.SettingActivity;
import com.lorletro.steel.model.BalanceEve;
import com.lorletro.steel.model.GBExChangeEve;
import com.lorletro.steel.model.IntegralEve;
import com.lorletro.steel.model.MyfragmentRefreshEve;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab, and calling customer service from the My tab and from settings. */
public class MyTabTest extends ProfileTestBase {

    /**
     * Changes a field of the 13800000001 record directly, under the store's lock because the
     * server thread reads it too, so the next fetch sees the new value.
     */
    private void setStored(String field, String value) {
        synchronized (server.store) {
            server.store.find("users", "phone", "13800000001").addProperty(field, value);
        }
    }

    @Test
    public void myTabShowsTheAccountAndOpensEachEntry() throws Exception {
        loginAs("13800000001");
        myTab();
        assertEquals("张三", text(main, R.id.name));
        // An ordinary user gets the ordinary avatar image, compared by the resource the drawable
        // was made from.
        assertEquals(R.mipmap.putong, shadowOf(((ImageView) main.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals("400.00", text(main, R.id.score));
        assertEquals("540.00", text(main, R.id.balance));
        assertEquals("35", text(main, R.id.tv_gangbi_num));
        assertEquals("1", text(main, R.id.tv_dot1));
        // The second badge is hidden while the first and third show 1.
        assertEquals(View.GONE, main.findViewById(R.id.rl_dot2).getVisibility());
        assertEquals("1", text(main, R.id.tv_dot3));

        // Pairs each row with the short name of the activity it must start; the first five rows
        // all open Orders.
        Object[][] entries = {{R.id.rl_order, "Orders"}, {R.id.unpay, "Orders"}, {R.id.undelivery, "Orders"},
                {R.id.unreceive, "Orders"}, {R.id.refund, "Orders"}, {R.id.rl_address, "DeliveryAddress"},
                {R.id.rl_score, "Score"}, {R.id.rl_balance, "Balance"}, {R.id.rl_gangbi, "MyGangbi"},
                {R.id.rl_shoucan, "Collect"}, {R.id.rl_review, "CommentMine"}, {R.id.img_QRCode, "EditUserInfo"},
                {R.id.rl_erweima, "QRCode"}, {R.id.rl_promotion, "MyPromotion"}, {R.id.rl_return, "MyPromotion"},
                {R.id.rl_setting, "Setting"}, {R.id.rl_shop, "ScoreShop"}, {R.id.rl_sort, "ScoreSort"}};
        for (int k = 0; k < entries.length; k++) {
            click(main, (Integer) entries[k][0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The class name is the package plus the short name plus Activity, so Score becomes
            // com.lorletro.steel.activity.ScoreActivity.
            assertEquals("com.lorletro.steel.activity." + entries[k][1] + "Activity", intent.getComponent().getClassName());
            // The five order rows pass their index, 0 to 4, as position; for example, the third
            // row passes 2. Every other entry passes none, which reads back as -1.
            assertEquals(k < 5 ? k : -1, intent.getIntExtra("position", -1));
        }

        // it reloads on the events that ask for it, and takes the new values of the others
        setStored("balance", "600.00");
        // A refresh event carrying true makes the tab fetch again and pick up the changed balance.
        EventBus.getDefault().post(new MyfragmentRefreshEve(true));
        settle();
        assertEquals("600.00", text(main, R.id.balance));
        setStored("steel_coin", "40");
        EventBus.getDefault().post(new GBExChangeEve(true));
        settle();
        assertEquals("40", text(main, R.id.tv_gangbi_num));
        // These two events carry their own values, which show at once with no fetch, so no settle
        // is needed.
        EventBus.getDefault().post(new IntegralEve("500.00"));
        EventBus.getDefault().post(new BalanceEve("1.00"));
        assertEquals("500.00", text(main, R.id.score));
        assertEquals("1.00", text(main, R.id.balance));
    }

    @Test
    public void myTabWithAnExpiredLoginSaysSo() throws Exception {
        // Without loginAs the backend reports the login as expired, and the tab shows the server's
        // message and an empty name.
        myTab();
        assertEquals("服务器异常：登录已失效，请重新登录", toast());
        assertEquals("", text(main, R.id.name));
        // entries that pass on the profile's values stay put while there is none
        for (int id : new int[]{R.id.rl_score, R.id.rl_balance, R.id.rl_promotion, R.id.rl_return}) {
            // Each of these rows passes profile values on, so with no profile it only toasts and
            // starts nothing.
            click(main, id);
            assertEquals("数据缺失", toast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void titleBarFadesInOnScrollWhereTheDecimalSeparatorIsAComma() throws Exception {
        // The default locale is swapped and restored in finally, so the comma-decimal locale does
        // not leak into later tests.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            loginAs("13800000001");
            myTab();
            ((ScrollView) main.findViewById(R.id.scrollView)).scrollTo(0, 60);
            // Scrolling 60 pixels must still give an alpha of 0.68 when numbers are written with a
            // decimal comma.
            assertEquals(0.68f, main.findViewById(R.id.rl_mine).getAlpha(), 0.001f);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void callCustomerServiceFromMyTabAndFromSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the login screen fetches the company phone into preferences; the test waits
        // until it is stored before going on.
        Robolectric.buildActivity(LoginActivity.class).setup();
        idleUntil(() -> "400-800-1234".equals(PreferenceUtils.getCompanyPhone(app)));
        loginAs("13800000001");
        myTab();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.rl_kefutel);
        // The confirmation must show the stored number, and confirming it starts an ACTION_CALL to
        // tel:400-800-1234.
        assertTrue(confirm().contains("400-800-1234"));
        assertCall(main);

        SettingActivity settings = open(main, R.id.rl_setting, SettingActivity.class);
        settle();
        click(settings, R.id.rl_phone);
        // Settings offers the phone in a list, and item 0 leads to the same confirmation and call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(confirm().contains("400-800-1234"));
        assertCall(settings);
    }
}
