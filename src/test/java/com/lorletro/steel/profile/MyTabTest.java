package com.lorletro.steel.profile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorletro.steel.activity.BalanceActivity;
import com.lorletro.steel.activity.CollectActivity;
import com.lorletro.steel.activity.CommentMineActivity;
import com.lorletro.steel.activity.DeliveryAddressActivity;
import com.lorletro.steel.activity.EditUserInfoActivity;
import com.lorletro.steel.activity.LoginActivity;
import com.lorletro.steel.activity.MyGangbiActivity;
import com.lorletro.steel.activity.MyPromotionActivity;
import com.lorletro.steel.activity.OrdersActivity;
import com.lorletro.steel.activity.QRCodeActivity;
import com.lorletro.steel.activity.ScoreActivity;
import com.lorletro.steel.activity.ScoreShopActivity;
import com.lorletro.steel.activity.ScoreSortActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (the My tab) and job 56 from the My tab (call customer service). */
public class MyTabTest extends ProfileTestBase {

    @Test
    public void myTabShowsTheAccountAndOpensEachEntry() throws Exception {
        loginAs("13800000001");
        myTab();
        assertEquals("张三", text(main, R.id.name));
        assertEquals(R.mipmap.putong, shadowOf(((ImageView) main.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals("400.00", text(main, R.id.score));
        assertEquals("540.00", text(main, R.id.balance));
        assertEquals("35", text(main, R.id.tv_gangbi_num));
        assertEquals("1", text(main, R.id.tv_dot1));
        assertEquals(View.GONE, main.findViewById(R.id.rl_dot2).getVisibility());
        assertEquals("1", text(main, R.id.tv_dot3));

        Object[][] entries = {{R.id.rl_order, OrdersActivity.class}, {R.id.unpay, OrdersActivity.class},
                {R.id.undelivery, OrdersActivity.class}, {R.id.unreceive, OrdersActivity.class}, {R.id.refund, OrdersActivity.class},
                {R.id.rl_address, DeliveryAddressActivity.class}, {R.id.rl_score, ScoreActivity.class},
                {R.id.rl_balance, BalanceActivity.class}, {R.id.rl_gangbi, MyGangbiActivity.class},
                {R.id.rl_shoucan, CollectActivity.class}, {R.id.rl_review, CommentMineActivity.class},
                {R.id.img_QRCode, EditUserInfoActivity.class}, {R.id.rl_erweima, QRCodeActivity.class},
                {R.id.rl_promotion, MyPromotionActivity.class}, {R.id.rl_return, MyPromotionActivity.class},
                {R.id.rl_setting, SettingActivity.class}, {R.id.rl_shop, ScoreShopActivity.class},
                {R.id.rl_sort, ScoreSortActivity.class}};
        for (int k = 0; k < entries.length; k++) {
            click(main, (Integer) entries[k][0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entries[k][1]).getName(), intent.getComponent().getClassName());
            if (k < 5) {
                assertEquals(k, intent.getIntExtra("position", -1));
            }
        }

        // it refreshes from the backend on the events the code names, and takes new values from the others
        synchronized (server.store) {
            server.store.find("users", "phone", "13800000001").addProperty("balance", "600.00");
        }
        EventBus.getDefault().post(new MyfragmentRefreshEve(true));
        settle();
        assertEquals("600.00", text(main, R.id.balance));
        synchronized (server.store) {
            server.store.find("users", "phone", "13800000001").addProperty("steel_coin", "40");
        }
        EventBus.getDefault().post(new GBExChangeEve(true));
        settle();
        assertEquals("40", text(main, R.id.tv_gangbi_num));
        EventBus.getDefault().post(new IntegralEve("500.00"));
        EventBus.getDefault().post(new BalanceEve("1.00"));
        assertEquals("500.00", text(main, R.id.score));
        assertEquals("1.00", text(main, R.id.balance));
    }

    @Test
    public void myTabWithAnExpiredLoginSaysSo() throws Exception {
        myTab();
        assertEquals("服务器异常：登录已失效，请重新登录", toast());
        assertEquals("", text(main, R.id.name));
    }

    @Test
    public void callCustomerServiceFromMyTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LoginActivity.class).setup();
        idleUntil(() -> "400-800-1234".equals(PreferenceUtils.getCompanyPhone(app)));
        loginAs("13800000001");
        myTab();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.rl_kefutel);
        assertTrue(confirm().contains("400-800-1234"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }
}
