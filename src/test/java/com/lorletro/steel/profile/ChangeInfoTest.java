/*
 * Drives the profile-editing screens against the test backend and checks each change twice: in the
 * stored user record and on the screens that show it. Most tests start from editInfo, which logs
 * in, opens the My tab and then the edit screen. Sub-screens are reached with open and filled with
 * type and click, and settle waits for each reply before anything is read. The last test registers
 * a fresh user to reach the profile-completion screen.
 */
package com.lorletro.steel.profile;

import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorletro.steel.activity.ChangeNameActivity;
import com.lorletro.steel.activity.ChangePhoneActivity;
import com.lorletro.steel.activity.ChangeUserTypeActivity;
import com.lorletro.steel.activity.EditUserInfoActivity;
import com.lorletro.steel.activity.WanShanInfoActivity;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nickname, company and real name, bound phone, user type, completing the profile. */
public class ChangeInfoTest extends ProfileTestBase {

    /**
     * Opens the name editor from the given row, submits the value and waits for the reply. The
     * editor finishing shows the save was accepted, so a rejected value fails here rather than in
     * the stored-value checks.
     */
    private static void rename(EditUserInfoActivity edit, int row, String value) throws Exception {
        ChangeNameActivity name = open(edit, row, ChangeNameActivity.class);
        type(name, R.id.etName, value);
        click(name, "确定");
        settle();
        assertTrue(name.isFinishing());
    }

    @Test
    public void changeNicknameCompanyAndRealName() throws Exception {
        // Account 13800000001 starts with 张三 as both stored nickname and real name, which the next
        // test's last asserts rely on.
        EditUserInfoActivity edit = editInfo("13800000001");
        rename(edit, R.id.rl_nicheng, "钢铁侠");
        assertEquals("钢铁侠", stored("13800000001", "nickname"));
        assertEquals("钢铁侠", text(edit, R.id.nicheng));
        // The My tab held in main shows the new nickname too, so the change reaches the screen
        // behind the editor.
        assertEquals("钢铁侠", text(main, R.id.name));
        rename(edit, R.id.rl_putong_company, "唐山建材");
        assertEquals("唐山建材", stored("13800000001", "company_name"));
        assertEquals("唐山建材", text(edit, R.id.putong_company));
        rename(edit, R.id.rl_name, "张小三");
        assertEquals("张小三", stored("13800000001", "real_name"));
        assertEquals("张小三", text(edit, R.id.name));
    }

    @Test
    public void namesMustNotBeEmptyAndTheNicknameMustFitThePattern() throws Exception {
        EditUserInfoActivity edit = editInfo("13800000001");
        ChangeNameActivity name = open(edit, R.id.rl_nicheng, ChangeNameActivity.class);
        // Both a one-letter name and a name with punctuation fail the nickname pattern. The editor
        // stays open, so the same screen is reused for each try.
        for (String bad : new String[]{"a", "张三!"}) {
            type(name, R.id.etName, bad);
            click(name, "确定");
            assertEquals("输入的字符与要求不匹配", toast());
        }
        // An emptied field gets its own message instead of the pattern one.
        click(name, R.id.clear);
        click(name, "确定");
        assertEquals("昵称不能为空", toast());
        // The company editor opens with nothing in it, so confirming at once hits its empty check.
        click(open(edit, R.id.rl_putong_company, ChangeNameActivity.class), "确定");
        assertEquals("公司名不能为空", toast());
        name = open(edit, R.id.rl_name, ChangeNameActivity.class);
        click(name, R.id.clear);
        click(name, "确定");
        assertEquals("姓名不能为空", toast());
        // After settle the stored names are unchanged, so no rejected entry reached the backend.
        settle();
        assertEquals("张三", stored("13800000001", "nickname"));
        assertEquals("张三", stored("13800000001", "real_name"));
    }

    @Test
    public void changeTheBoundPhoneWithTheCodeSentToIt() throws Exception {
        EditUserInfoActivity edit = editInfo("13800000001");
        ChangePhoneActivity change = open(edit, R.id.rl_phone, ChangePhoneActivity.class);
        assertEquals("修改手机号", text(change, R.id.title));
        type(change, R.id.phone, "13900000009");
        click(change, R.id.btn_verification);
        settle();
        // Code 0 is not the one sent, so the change is refused and the bound phone stays as it
        // was.
        type(change, R.id.verificationcode, "0");
        click(change, "确定");
        settle();
        assertEquals("验证码错误,请重新输入", toast());
        assertEquals("13800000001", stored("13800000001", "phone"));
        // The store is shared with the server's request thread, so the sent code is read under its
        // lock.
        synchronized (server.store) {
            type(change, R.id.verificationcode, server.store.smsCodes.get("13900000009"));
        }
        click(change, "确定");
        settle();
        assertTrue(ShadowToast.showedToast("手机号修改成功"));
        assertTrue(change.isFinishing());
        // The record is now found by the new phone and keeps its nickname, so the phone was moved
        // rather than a new user created.
        assertEquals("张三", stored("13900000009", "nickname"));
        assertEquals("13900000009", text(edit, R.id.phone));
    }

    /**
     * Selects the given index in the newest MaterialDialog and confirms it, as a user picking from
     * its single-choice list.
     */
    private static void choose(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void becomeAMasterWithAWorkType() throws Exception {
        EditUserInfoActivity edit = editInfo("13800000001");
        ChangeUserTypeActivity change = open(edit, R.id.rl_type, ChangeUserTypeActivity.class);
        settle();
        assertEquals("用户类型：普通用户", text(change, R.id.tv_user_type));
        click(change, R.id.tv_user_type);
        choose(1);
        assertEquals("用户类型：师傅", text(change, R.id.tv_user_type));
        click(change, "确定");
        assertEquals("请选择工种", toast());
        click(change, R.id.tv_work_type);
        choose(1);
        click(change, "确定");
        settle();
        assertTrue(change.isFinishing());
        // Both choices at index 1 are stored as 2 in this case.
        assertEquals("2", stored("13800000001", "user_type"));
        assertEquals("2", stored("13800000001", "work_type_id"));
        assertEquals("钢筋工", text(edit, R.id.type));
        // The My tab's avatar switches to the master image, compared by the resource the drawable
        // was made from.
        assertEquals(R.mipmap.shifu, shadowOf(((ImageView) main.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewUserCompletesTheProfileBeforeGoingOn() throws Exception {
        // A fresh, logged-in user whose My tab starts the completion screen by itself.
        register("13900000001", "新用户");
        WanShanInfoActivity info = next(myTab(), WanShanInfoActivity.class);
        settle();
        assertEquals("新用户", text(info, R.id.et_name));
        info.onBackPressed();
        assertEquals("请您完善资料后再返回", toast());
        click(info, "保存");
        assertEquals("出生日期不能为空", toast());
        click(info, R.id.rl_birth);
        // Months count from 0, so this is 2 January, stored below as 1990-01-02.
        pickDate(1990, 0, 2);
        settle();
        click(info, "保存");
        assertEquals("地区不能为空", toast());
        click(info, R.id.rl_area);
        pickRegion("河北省", "石家庄市");
        settle();
        // Birthday and region are now set, so emptying the name leaves only the name checks to
        // fail.
        type(info, R.id.et_name, "");
        click(info, "保存");
        assertEquals("姓名不能为空", toast());
        type(info, R.id.et_name, "a");
        click(info, "保存");
        assertEquals("输入的姓名与要求不匹配", toast());
        assertFalse(info.isFinishing());

        type(info, R.id.et_name, "新钢友");
        click(info, "保存");
        settle();
        assertEquals("保存成功", toast());
        assertTrue(info.isFinishing());
        assertEquals("新钢友", stored("13900000001", "nickname"));
        assertEquals("1990-01-02", stored("13900000001", "birthday"));
        assertEquals("石家庄市", stored("13900000001", "city"));
        assertEquals("新钢友", text(main, R.id.name));
    }
}
