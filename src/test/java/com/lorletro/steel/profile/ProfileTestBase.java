package com.lorletro.steel.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.EditUserInfoActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile tests: the My tab and the screens it starts, clicks, pickers, waiting for replies. */
public abstract class ProfileTestBase extends ShopTestBase {
    MainActivity main;

    /** One external storage for all tests, there from the start as on a device: FileProvider keeps the first root it sees. */
    @Before
    public void externalStorage() throws Exception {
        // createDirectories does nothing when the folder already exists, so every test and every
        // run gets the same path. A path made per test would not match the root FileProvider has
        // already cached.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "steel-external")));
    }

    /** FileProvider keeps the roots it saw first; each test's app has its own files folder (the update download). */
    @Before
    public void fileProviderRoots() throws Exception {
        // "sCache" is read through reflection, so renaming the private static field makes
        // getDeclaredField throw NoSuchFieldException. It is static, which is why get takes null.
        // Emptying it before each test makes the provider read its roots again against this test's
        // files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits until no request is out and its reply has been handed to the screen. */
    static void settle() throws Exception {
        // The calls finish on OkHttp's own threads first; their replies then wait on the main
        // looper. Idling the looper before the count reaches 0 would leave a late reply unhandled.
        idleUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app after logging in, on its 5th tab (我的), with /personal answered. */
    MainActivity myTab() throws Exception {
        // setup() takes the activity through create, start and resume. It is kept in the main
        // field so tests can check it afterwards, as logOut does.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        settle();
        return main;
    }

    /**
     * The edit screen is opened from the My tab's R.id.img_QRCode view. settle() runs once more so
     * the edit screen's own request has been answered before it is returned.
     */
    EditUserInfoActivity editInfo(String phone) throws Exception {
        loginAs(phone);
        EditUserInfoActivity edit = open(myTab(), R.id.img_QRCode, EditUserInfoActivity.class);
        settle();
        return edit;
    }

    /** A new user, registered with the backend (an SMS code, then /reg) as the register screen does, and logged in. */
    static void register(String phone, String nickname) throws Exception {
        // The /sms reply is closed unread. The code for /reg is taken from the test server's
        // store, so this only works against that server.
        OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(server.url() + "/sms")
                .post(new FormBody.Builder().add("access_key", "YOUR_ACCESS_KEY").add("zhuce", "1").add("rel", phone)
                        .build()).build()).execute().close();
        String reply = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(server.url() + "/reg")
                .post(new FormBody.Builder().add("access_key", "YOUR_ACCESS_KEY").add("phone", phone)
                        .add("password", "123456").add("nickname", nickname)
                        .add("code", server.store.smsCodes.get(phone)).build()).build()).execute().body().string();
        // The "msg" of the /reg reply is saved as the token, so later screens call the backend as
        // this user.
        PreferenceUtils.setToaken(RuntimeEnvironment.getApplication(), new JSONObject(reply).getString("msg"));
    }

    static String stored(String phone, String field) {
        // The store is locked because the server thread may be writing it while a test reads.
        synchronized (server.store) {
            return server.store.find("users", "phone", phone).get(field).getAsString();
        }
    }

    /** Builds the screen that the activity started last; it must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the one
        // started before it. No started screen gives a NullPointerException, not an assertion
        // failure.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so its extras reach it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the view that shows the text (a button the layout wires). */
    static void click(Activity activity, String text) {
        // The text must match in full. Hidden views are searched too, unlike PromotionTest.find.
        // The assertion message is the text, so a failure names what was missing.
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
        assertNotNull(text, view);
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The search is depth-first and tests a view before its children, so the first match in layout
     * order wins. It returns null when nothing matches.
     */
    static View find(View view, Predicate<View> p) {
        if (p.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses OK in the confirmation that is showing and returns what it said. */
    static List<String> confirm() {
        // Only the support-library AlertDialog fits this cast; a MaterialDialog or a platform
        // dialog throws ClassCastException. The texts are read before the click because the click
        // dismisses the dialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main thread before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    static void assertCall(Activity from) {
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    /** Picks a day in the date picker that is showing (months from 0). */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog before OK, so the listener receives this date, not the one
        // the dialog opened with.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the names, level by level, in the region selector that is showing. */
    static void pickRegion(String... names) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The ListView is looked up only once, so every level must be shown by that same list with
        // its adapter changed.
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        for (String name : names) {
            int i = 0;
            // i has no upper bound, so each name must be in the level currently shown.
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
    }
}
