/*
 * Exercises the edit screen's sex, birthday, region and avatar rows, and the checks it makes
 * before letting the user leave. Dialogs are driven through Robolectric shadows and the base
 * class's pickers. The avatar flows are followed intent by intent: first the gallery pick or the
 * camera capture, then the crop. The test writes the crop's result file itself before answering
 * OK, so the upload runs. Stored values are read from the shared server store after settle.
 */
package com.lorletro.steel.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorletro.steel.activity.ChangeNameActivity;
import com.lorletro.steel.activity.EditUserInfoActivity;
import com.yyhl1.yxhlwhw.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sex, birthday, region and avatar on EditUserInfoActivity, and the rules it keeps. */
public class EditProfileTest extends ProfileTestBase {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void editSexBirthdayRegionAndAvatarFromTheGallery() throws Exception {
        EditUserInfoActivity edit = editInfo("13800000002");
        click(edit, R.id.rl_sex);
        // Item 1 of the sex list is the second option, shown and stored as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("女", text(edit, R.id.sex));
        assertEquals("女", stored("13800000002", "sex"));

        click(edit, R.id.rl_birth);
        // Month 2 counts from 0, so the date is 4 March, shown as 1988-03-04.
        pickDate(1988, 2, 4);
        settle();
        assertEquals("1988-03-04", text(edit, R.id.birth));
        assertEquals("1988-03-04", stored("13800000002", "birthday"));
        // Once a birthday is stored, a second tap on the row only brings the toast saying it
        // cannot change.
        click(edit, R.id.rl_birth);
        assertEquals("生日不能修改！", toast());

        click(edit, R.id.rl_area);
        pickRegion("山东省", "青岛市");
        settle();
        // The screen shows province and city joined, while only the city is stored.
        assertEquals("山东省青岛市", text(edit, R.id.area));
        assertEquals("青岛市", stored("13800000002", "city"));

        click(edit, R.id.touxiang);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_xiangce).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real media-store row gives the screen a content uri that it hands on to the crop
        // unchanged, as cropAndUpload checks.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndUpload(edit, picked);
        // The start of the stored url differs by account: 2_ here, and 1_ for 13800000001 in the
        // camera test.
        assertTrue(stored("13800000002", "head_portrait").startsWith("http://static.example/uploads/head/2_"));
    }

    @Test
    public void avatarFromTheCamera() throws Exception {
        EditUserInfoActivity edit = editInfo("13800000001");
        click(edit, R.id.touxiang);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_xiangji).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the captured photo itself, a 640 by 640 JPEG, to the file behind that
        // uri, then answers OK with no data.
        picture(Environment.getExternalStorageDirectory() + "/com.lorletro.steel.tuliao/image_head.jpg", 640); // the uri's file
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndUpload(edit, photo);
        assertTrue(stored("13800000001", "head_portrait").startsWith("http://static.example/uploads/head/1_"));

        // a second photo whose crop is cancelled uploads nothing
        click(edit, R.id.touxiang);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_xiangji).performClick();
        // The capture is answered OK, then the crop it starts is cancelled.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        synchronized (server.store) {
            // The store still holds one file, so the cancelled crop uploaded nothing.
            assertEquals(1, server.store.files.size());
        }
    }

    /**
     * Writes a new size by size ARGB bitmap as a JPEG at quality 90, so the screen has a real
     * image to read.
     */
    private static void picture(String path, int size) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop app gets the picture, writes the 250x250 result where it is asked to and answers OK; the upload runs. */
    private static void cropAndUpload(Activity edit, Uri picture) throws Exception {
        // The crop must be asked for the exact uri that the pick or capture produced, with a
        // 250-pixel output.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        assertEquals(250, crop.intent.getIntExtra("outputX", 0));
        // The crop's result goes to the file named by its output uri, which the screen then
        // uploads.
        picture(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 250);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();
        synchronized (server.store) {
            assertEquals(1, server.store.files.size());
        }
    }

    @Test
    public void leavingNeedsANameAndARegion() throws Exception {
        // An empty nickname leaves the account without a name, which the leave check catches.
        register("13900000001", "");
        myTab();
        // Dropping this intent makes the next started activity the one the QR-code row opens.
        shadowOf(main).getNextStartedActivity(); // the profile completion screen, see ChangeInfoTest
        click(main, R.id.img_QRCode);
        EditUserInfoActivity edit = next(main, EditUserInfoActivity.class);
        settle();
        edit.onBackPressed();
        assertEquals("姓名不能为空", toast());
        assertFalse(edit.isFinishing());

        ChangeNameActivity name = open(edit, R.id.rl_nicheng, ChangeNameActivity.class);
        type(name, R.id.etName, "新人");
        click(name, "确定");
        settle();
        // With a name now stored, the next missing item is the region.
        edit.onBackPressed();
        assertEquals("地区不能为空", toast());
        assertFalse(edit.isFinishing());

        click(edit, R.id.rl_area);
        pickRegion("天津市", "天津市");
        settle();
        edit.onBackPressed();
        // With both name and region set, back finishes the screen.
        assertTrue(edit.isFinishing());
    }
}
