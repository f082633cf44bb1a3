/*
 * Drives the settings screen through Robolectric against the backend held in server, mostly as
 * user 13800000001 reached from the My tab via settings(). Each test clicks or types, then checks
 * toasts, values stored in the backend and screens started. The update tests first raise
 * app_version with newVersion(). downloadsAndInstalls() then waits for the install request and
 * compares the saved package with the backend's download_text. The backend store is locked with
 * synchronized(server.store) whenever a test edits or reads it directly.
 */
package com.lorletro.steel.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorletro.steel.activity.AboutActivity;
import com.lorletro.steel.activity.LoginActivity;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.ModifyPswActivity;
import com.lorletro.steel.activity.SettingActivity;
import com.lorletro.steel.fragment.VersionUpdateFragment;
import com.lorletro.steel.utils.DownloadUtils;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and the update check of settings and of the main screen. */
public class SettingsTest extends ProfileTestBase {

    /**
     * Logs in before opening, so the My tab belongs to user 13800000001, whose stored password the
     * password test later reads back as 123456.
     */
    private SettingActivity settings() throws Exception {
        loginAs("13800000001");
        SettingActivity settings = open(myTab(), R.id.rl_setting, SettingActivity.class);
        settle();
        return settings;
    }

    /**
     * Fills the old, new and repeated password fields in that order and presses confirm, so each
     * call is one complete submission; an empty string leaves that field blank.
     */
    private static void fill(ModifyPswActivity psw, String old, String now, String again) {
        type(psw, R.id.oldpsw, old);
        type(psw, R.id.newpsw, now);
        type(psw, R.id.verifypsw, again);
        click(psw, "确定");
    }

    @Test
    public void changeThePasswordOnceTheFieldsAndTheOldPasswordAreRight() throws Exception {
        ModifyPswActivity psw = open(settings(), R.id.rl_modify, ModifyPswActivity.class);
        // The empty new field and the 654321/654322 mismatch are asserted straight after the
        // click, with no settle() for a backend answer.
        fill(psw, "123456", "", "654321");
        assertEquals("输入项不能为空", toast());
        fill(psw, "123456", "654321", "654322");
        assertEquals("两次新密码输入不一致", toast());
        // A wrong old password is checked after settle(), and the backend must still hold 123456
        // afterwards.
        fill(psw, "111111", "654321", "654321");
        settle();
        assertEquals("原密码输入有误，请重新输入", toast());
        assertEquals("123456", stored("13800000001", "password"));
        // With the right old password and two matching new values, the screen finishes and the
        // backend holds 654321.
        fill(psw, "123456", "654321", "654321");
        settle();
        assertEquals("修改成功", toast());
        assertTrue(psw.isFinishing());
        assertEquals("654321", stored("13800000001", "password"));
    }

    @Test
    public void clearTheCache() throws Exception {
        // A 4096-byte file in the cache directory makes the shown size differ from 0KB, so the
        // later 0KB check shows the clear took effect.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = settings();
        assertNotEquals("0KB", text(settings, R.id.cachesize));
        click(settings, R.id.rl_clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("清除成功", toast());
        assertEquals("0KB", text(settings, R.id.cachesize));
        assertFalse(cached.exists());
    }

    /**
     * Sets the company's app_version to 2 under the store lock, so the update checks in the tests
     * that call this find a new version.
     */
    private static void newVersion() {
        synchronized (server.store) {
            server.store.company().addProperty("app_version", 2);
        }
    }

    /** The download from the backend runs to its end and the file goes to the package installer. */
    private static void downloadsAndInstalls(Activity from) throws Exception {
        // The latest dialog here is taken to be the download progress, which must be closed by the
        // time the install screen starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent install = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(progress.isShowing());
        // the package stays in the app's own files, where no other app can swap it
        assertEquals(new File(from.getFilesDir(), "upgrade.apk").getPath(), DownloadUtils.APK_UPGRADE);
        // The downloaded bytes, read as UTF-8, must equal the backend's download_text, so a
        // partial or wrong download fails here.
        synchronized (server.store) {
            assertEquals(server.store.company().get("download_text").getAsString(),
                    new String(Files.readAllBytes(new File(DownloadUtils.APK_UPGRADE).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void checkForAnUpdateInSettingsAfterADownloadThatFailed() throws Exception {
        newVersion();
        SettingActivity settings = settings();
        int closed;
        // Binding port 0 picks a free port; closing the socket at once leaves a port nothing
        // listens on, so the download cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Starts a download straight to that dead port and waits for its failure toast before the
        // normal update path is tried.
        DownloadUtils.download(settings, "http://localhost:" + closed + "/download");
        idleUntilToast("下载异常，文件丢失");

        // The version row asks the backend; the dialog is awaited because it only appears once the
        // answer with app_version 2 has come.
        click(settings, R.id.rl_version);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog found = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题;优化购物车体验", found.getContentView().getText().toString());
        // Accepting downloads again; downloadsAndInstalls confirms the file now arrives in full
        // despite the earlier failure.
        found.getActionButton(DialogAction.POSITIVE).performClick();
        downloadsAndInstalls(settings);
    }

    @Test
    public void theMainScreenOffersANewVersion() throws Exception {
        newVersion();
        loginAs("13800000001");
        // setup() takes the main screen through create, start and resume, and settle() lets its
        // update check answer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // the system rebuilds the screen (a rotation): the restored dialog still shows the notes
        MainActivity main = controller.recreate().get();
        settle();
        // The dialog is read through the recreated activity's fragment manager, via the fragment
        // tagged version; here the notes end each line with a newline.
        Dialog dialog = ((VersionUpdateFragment) main.getSupportFragmentManager().findFragmentByTag("version")).getDialog();
        assertEquals("修复已知问题\n优化购物车体验\n", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        dialog.findViewById(R.id.img_update).performClick();
        downloadsAndInstalls(main);
    }

    @Test
    public void theSameVersionIsTheNewest() throws Exception {
        SettingActivity settings = settings();
        // With the version unchanged, no version fragment has been added to the main screen.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("version"));
        click(settings, R.id.rl_version);
        idleUntilToast("已是最新版本");
    }

    @Test
    public void logOut() throws Exception {
        SettingActivity settings = settings();
        // Logging out must clear the stored token to an empty string, finish both the main screen
        // and settings, and start the login screen.
        click(settings, R.id.out);
        assertEquals("", PreferenceUtils.readToaken(settings));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        next(settings, LoginActivity.class);
    }

    @Test
    public void about() throws Exception {
        AboutActivity about = open(settings(), R.id.rl_about, AboutActivity.class);
        assertEquals("版本号：V1.0", text(about, R.id.tv_version));
    }
}
