/*
 * Drives the account screens end to end in Robolectric against the test backend. Each test opens a
 * screen, types into fields, taps views, and waits on the main looper until a toast, a closed
 * screen or some backend state shows the outcome. Users, SMS codes and tokens are read straight
 * from the server's store under its lock. Every activity is built through open, which records it
 * so closeScreens can close it after the test; a screen reached by navigation is built from the
 * intent the previous screen started.
 */
package com.lorletro.steel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.ChangePhoneActivity;
import com.lorletro.steel.activity.ForgetPasswordActivity;
import com.lorletro.steel.activity.LoginActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.RegisterActivity;
import com.lorletro.steel.activity.SettingPswActivity;
import com.lorletro.steel.activity.WechatBindPhoneActivity;
import com.lorletro.steel.utils.ACache;
import com.lorletro.steel.utils.PreferenceUtils;
import com.lorletro.steel.utils.isRepeatClickUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yyhl1.yxhlwhw.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, WeChat login and binding, set and reset a password, from the login screen. */
public class AccountJobsTest extends ShopTestBase {
    /**
     * Controllers of every activity the current test built; closeScreens closes and empties the
     * list. It is static because the static helpers fill it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Test
    public void startRegisterBuyerThenLogIn() throws Exception {
        // The test starts from the intent the launcher would use, so the cast below also checks
        // that the launch screen is LoginActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = (LoginActivity) build(launch);
        // Waits for the company phone the login screen saves after it starts, so later steps don't
        // overlap that request.
        idleUntil(() -> "400-800-1234".equals(PreferenceUtils.getCompanyPhone(login)));
        click(login.findViewById(R.id.Register));
        Activity reg = next(login);
        assertEquals(RegisterActivity.class, reg.getClass());
        register(reg, "13900000011", "abc1234");
        // the backend checked the code sent with /reg and used it up
        assertNull(code("13900000011"));
        JsonObject user = user("13900000011");
        // The plain form registers user_type 3 with the picked region; the master form below gives
        // 2.
        assertEquals(3, user.get("user_type").getAsInt());
        assertEquals("河北省", user.get("province").getAsString());
        assertEquals("唐山市", user.get("city").getAsString());
        // Robolectric does not deliver activity results by itself, so the register screen's result
        // is handed back here, after which the login screen shows the new phone.
        shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13900000011", text(login, R.id.phone));
        logIn(login, "13900000011", "abc1234");
    }

    @Test
    public void registerMasterWithWorkTypeThenLogIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.Register));
        Activity reg = next(login);
        click(reg.findViewById(R.id.tv_master));
        // Waits until the fragment's dialog field is set, so the work-type picker exists before
        // the form is sent.
        idleUntil(() -> field(fragment(reg), "dialog") != null);
        fill(reg, "13900000012", "abc1234");
        click(reg.findViewById(R.id.btn_register));
        // Sending the form with no work type is refused with a toast and leaves the picker
        // showing.
        idleUntilToast("请选择工种");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picks the second entry, which the backend stores as work_type_id 2.
        dialog.setSelectedIndex(1);
        click(dialog.getActionButton(DialogAction.POSITIVE));
        click(reg.findViewById(R.id.btn_register));
        idleUntil(reg::isFinishing);
        JsonObject user = user("13900000012");
        assertEquals(2, user.get("user_type").getAsInt());
        assertEquals(2, user.get("work_type_id").getAsInt());
        shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        logIn(login, "13900000012", "abc1234");
    }

    @Test
    public void loginRefusesMalformedPhoneShortAndWrongPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Ten digits, one too few, fail the phone check before the password is looked at.
        type(login, R.id.phone, "1380000000");
        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.btn_login));
        idleUntilToast("请输入正确的手机号");
        type(login, R.id.phone, "13800000001");
        // Five characters are below the accepted 6 to 16.
        type(login, R.id.password, "12345");
        click(login.findViewById(R.id.btn_login));
        idleUntilToast("请输入6-16位密码");
        // A well-formed but wrong password reaches the backend and is refused; after that, an
        // unregistered number is refused too.
        type(login, R.id.password, "654321");
        click(login.findViewById(R.id.btn_login));
        idleUntilToast("密码错误");
        type(login, R.id.phone, "13900000099");
        click(login.findViewById(R.id.btn_login));
        idleUntilToast("该手机号未注册");
        assertFalse(login.isFinishing());
        // None of the refusals opened another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wechatLoginEndsAtUmeng() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.img_weixin));
        // The real authorisation call fails here and ends with this toast, without opening any
        // screen.
        idleUntilToast("Authorize fail");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wechatBindsRegisteredPhoneThenLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Fakes a finished authorisation for a key no user has, which leads to the bind-phone
        // screen.
        wechatAuthorized(login, "wx-1");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity bind = next(login);
        assertEquals(WechatBindPhoneActivity.class, bind.getClass());
        click(bind.findViewById(R.id.rl_old_phone));
        Activity change = next(bind);
        assertEquals(ChangePhoneActivity.class, change.getClass());
        // The change-phone screen is reused for binding and shows 绑定手机号.
        assertTrue(texts(change).contains("绑定手机号"));
        type(change, R.id.phone, "13800000001");
        click(change.findViewById(R.id.btn_verification));
        // Waits until the backend has stored a code for the number, then types that code as a user
        // would from the SMS.
        idleUntil(() -> code("13800000001") != null);
        type(change, R.id.verificationcode, code("13800000001"));
        click(byText(change, "确定"));
        idleUntilToast("登录成功");
        // Binding wrote the key onto the existing account, and the saved token belongs to that
        // user, id 1.
        assertEquals("wx-1", user("13800000001").get("wechat_key").getAsString());
        assertEquals(1, tokenUser());
        assertMain(change);

        // A second authorisation with the same key now logs straight in and closes the login
        // screen, with no bind step.
        LoginActivity again = open(LoginActivity.class, null);
        wechatAuthorized(again, "wx-1");
        idleUntil(again::isFinishing);
        assertMain(again);
    }

    @Test
    public void wechatRegistersNewPhone() throws Exception {
        // Opens the bind screen directly with the uid extra it reads, skipping authorisation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatBindPhoneActivity.class).putExtra("uid", "wx-2");
        Activity bind = open(WechatBindPhoneActivity.class, intent);
        click(bind.findViewById(R.id.rl_new_phone));
        Activity reg = next(bind);
        assertEquals(RegisterActivity.class, reg.getClass());
        register(reg, "13900000013", "abc1234");
        // Registering from the bind screen attaches the key to the new account and logs it in.
        assertEquals("wx-2", user("13900000013").get("wechat_key").getAsString());
        assertEquals(user("13900000013").get("id").getAsInt(), tokenUser());
        assertMain(reg);
    }

    @Test
    public void wechatAccountSetsPasswordThenLogsIn() throws Exception {
        // Seeds a user with a WeChat key and an empty password, which leads to the set-password
        // screen; the change is made under the store's lock.
        synchronized (server.store) {
            JsonObject u = server.store.find("users", "phone", "13800000002");
            u.addProperty("wechat_key", "wx-3");
            u.addProperty("password", "");
        }
        LoginActivity login = open(LoginActivity.class, null);
        wechatAuthorized(login, "wx-3");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity set = next(login);
        assertEquals(SettingPswActivity.class, set.getClass());
        type(set, R.id.et_psw, "newpass1");
        type(set, R.id.et_psw_again, "newpass2");
        click(set.findViewById(R.id.rl_accomplish));
        // Differing entries are refused on the screen before anything is sent.
        idleUntilToast("两次输入的密码不一致");
        type(set, R.id.et_psw_again, "newpass1");
        click(set.findViewById(R.id.rl_accomplish));
        idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        // Setting the password also logged in the seeded account, user 2.
        assertEquals(2, tokenUser());
        assertMain(set);
        // The new password now works for a normal phone login.
        logIn(open(LoginActivity.class, null), "13800000002", "newpass1");
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.ForgotPassword));
        Activity forget = next(login);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        type(forget, R.id.phone, "13900000099");
        click(forget.findViewById(R.id.btn_verification));
        idleUntilToast("该手机号未注册");
        type(forget, R.id.phone, "13800000002");
        click(forget.findViewById(R.id.btn_verification));
        idleUntil(() -> code("13800000002") != null);
        type(forget, R.id.password, "reset99");
        // A wrong code is refused, and the issued code still works on the retry below.
        type(forget, R.id.verificationcode, "0");
        click(byText(forget, "确定"));
        idleUntilToast("验证码错误,请重新输入");
        type(forget, R.id.verificationcode, code("13800000002"));
        click(byText(forget, "确定"));
        idleUntilToast("密码重置成功");
        assertTrue(forget.isFinishing());
        // Once the reset screen closes, the login screen shows the reset number.
        assertEquals("13800000002", text(login, R.id.phone));
        logIn(login, "13800000002", "reset99");
    }

    /** RegisterFragment's own checks, in the order it makes them; none reaches /reg. */
    @Test
    public void registerRefusesUntilCodeAndFormAreRight() throws Exception {
        Activity reg = open(RegisterActivity.class, null);
        Fragment f = fragment(reg);
        // Waits for the fragment's province list, without which the region picker has no rows.
        idleUntil(() -> field(f, "provinces") != null);
        click(reg.findViewById(R.id.btn_register));
        idleUntilToast("请选择地区");
        pickRegion(reg);
        type(reg, R.id.phone, "13800000001");
        click(reg.findViewById(R.id.btn_register));
        // A filled phone is not enough; a code must have been requested first.
        idleUntilToast("请先获取验证码");
        click(reg.findViewById(R.id.btn_verification));
        // The code request checks the number itself, and a registered number gets no code.
        idleUntilToast("该手机号已注册");
        assertNull(code("13800000001"));
        type(reg, R.id.phone, "1390000001");
        click(reg.findViewById(R.id.btn_verification));
        idleUntilToast("请输入正确的手机号");
        type(reg, R.id.phone, "13900000014");
        click(reg.findViewById(R.id.btn_verification));
        idleUntil(() -> code("13900000014") != null);
        type(reg, R.id.phone, "13900000015");
        click(reg.findViewById(R.id.btn_register));
        // A code belongs to the number it was sent to; changing the number afterwards needs a
        // fresh code.
        idleUntilToast("手机号已更改，请重新获取验证码");
        type(reg, R.id.phone, "13900000014");
        type(reg, R.id.password, "abc12");
        click(reg.findViewById(R.id.btn_register));
        idleUntilToast("请输入6-16位密码");
        type(reg, R.id.password, "abc1234");
        click(reg.findViewById(R.id.btn_register));
        idleUntilToast("请输入验证码");
        type(reg, R.id.verificationcode, "0");
        click(reg.findViewById(R.id.btn_register));
        idleUntilToast("验证码错误,请重新输入");
        // After every refusal no account exists, confirming none of these reached /reg.
        assertNull(user("13900000014"));
        assertFalse(reg.isFinishing());
    }

    /** The master form's work types: left before they come back, they are still read; offline, the screen says so. */
    @Test
    public void masterWorkTypesAfterLeavingAndOffline() throws Exception {
        Activity reg = open(RegisterActivity.class, null);
        click(reg.findViewById(R.id.tv_master));
        // One idle pass sends the work-type request, and switching back to buyer at once leaves
        // that request still in flight.
        shadowOf(Looper.getMainLooper()).idle();
        click(reg.findViewById(R.id.tv_buyer));
        // The reply is still handled and cached under this key, although the master form was left.
        idleUntil(() -> ACache.get(reg).getAsJSONObject("REGISTERFRAGMENT_JSONOBJECT") != null);

        // With no active network, asking for the master form gives the connection toast.
        shadowOf((ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(reg.findViewById(R.id.tv_master));
        idleUntilToast("网络连接失败，请检查网络");
    }

    // ---- helpers

    /** Screens left open would keep their EventBus subscriptions into the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.close();
        }
        opened.clear();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume and makes the window visible, so views can be tapped
        // right away.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Fills the form as the user does (code from the SMS), picks a region and taps 注册 until the screen closes. */
    private static void register(Activity reg, String phone, String password) throws Exception {
        fill(reg, phone, password);
        click(reg.findViewById(R.id.btn_register));
        // The register screen closes only once the backend accepted the account.
        idleUntil(reg::isFinishing);
    }

    private static void fill(Activity reg, String phone, String password) throws Exception {
        // The region list must have loaded before the picker dialog has rows.
        idleUntil(() -> field(fragment(reg), "provinces") != null);
        pickRegion(reg);
        type(reg, R.id.phone, phone);
        click(reg.findViewById(R.id.btn_verification));
        idleUntil(() -> code(phone) != null);
        type(reg, R.id.password, password);
        type(reg, R.id.verificationcode, code(phone));
    }

    private static void pickRegion(Activity reg) {
        click(reg.findViewById(R.id.rl_address));
        ListView list = (ListView) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                v -> v instanceof ListView);
        // Row 0 is tapped twice on the same list, first for the province and then for the city,
        // giving 河北省唐山市.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertEquals("河北省唐山市", text(reg, R.id.tv_address));
    }

    private static void logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.btn_login));
        // Success means the login screen closes and the saved token belongs to this user.
        idleUntil(login::isFinishing);
        assertEquals(user(phone).get("id").getAsInt(), tokenUser());
        assertMain(login);
    }

    /** The main screen that the app opens next shows its tab bar. */
    private static void assertMain(Activity from) throws Exception {
        Activity main = next(from);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(texts(main).containsAll(Arrays.asList("首页", "分类", "圈子", "购物车", "我的")));
    }

    /** What Umeng hands back once WeChat has authorised the user. */
    private static void wechatAuthorized(LoginActivity login, String uid) throws Exception {
        ((UMAuthListener) field(login, "umAuthListener")).onComplete(SHARE_MEDIA.WEIXIN, 2, Collections.singletonMap("uid", uid));
    }

    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity uses up the recorded intent, so each started screen is built
        // once; the tests wait with peekNextStartedActivity, which leaves it in place.
        return build(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws Exception {
        // The started intent names its target class, and building from it gives the screen the
        // same extras the app passed.
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return open(cls, intent);
    }

    private static Fragment fragment(Activity reg) {
        return ((AppCompatActivity) reg).getSupportFragmentManager().findFragmentById(R.id.fl_register);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void click(View v) {
        // Resets the last-click time kept by the app's click helper before every tap.
        isRepeatClickUtils.initLastClickTime();
        v.performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View byText(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        // The search is depth-first, so the first match in view order wins, such as the first 确定
        // label.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String code(String phone) {
        // Read under the store's lock, like the other store reads in this class.
        synchronized (server.store) {
            return server.store.smsCodes.get(phone);
        }
    }

    private static JsonObject user(String phone) {
        synchronized (server.store) {
            return server.store.find("users", "phone", phone);
        }
    }

    private static int tokenUser() {
        synchronized (server.store) {
            // Maps the token the app saved to the user id the backend issued it for.
            return server.store.tokens.get(PreferenceUtils.readToaken(RuntimeEnvironment.getApplication()));
        }
    }
}
