/*
 * Drives the creator application end to end in Robolectric against the test server: the mine tab's
 * apply button, the type screen, ApplyTeacherActivity's steps, and the rows the server stores.
 * Helpers pick a picture through the chooser, gallery and crop screens, then wait on an upload
 * check that the caller passes. Other helpers answer the category and text-editor screens that the
 * app starts for a result. Each test taps views in the order the app needs them, then reads back
 * the fragment getters or the server's tables. Two shadows let image views load file Uris and stop
 * "localhost" passing as a numeric address.
 */
package com.dorlebex.msdx.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.InetAddresses;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.OssManager;
import com.dorlebex.msdx.module.mine.MineRepo;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyTeacherActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyVerifiedFragment;
import com.dorlebex.msdx.module.mine.apply.ApplyInformationFragment;
import com.dorlebex.msdx.module.mine.apply.OrganizationInformationFragment;
import com.dorlebex.msdx.module.mine.text.EditTextActivity;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The creator application: its status gate, a person's and an organisation's steps, the stand-in's review. */
@Config(shadows = {ApplyTeacherTest.FileUriImageView.class, ApplyTeacherTest.NumericAddresses.class})
public class ApplyTeacherTest extends MineJobs {

    /** Robolectric's legacy graphics (the only ones on Linux arm64) decode no file Uri through ImageDecoder; read it as ImageView did before API 28. */
    @Implements(ImageView.class)
    public static class FileUriImageView extends ShadowView {
        @Implementation
        protected Drawable getDrawableFromUri(Uri uri) {
            // A file Uri's path is the absolute path of the PNG that pick writes to the cache
            // directory, so the drawable is decoded straight from that file.
            return Drawable.createFromPath(uri.getPath());
        }
    }

    /** Robolectric resolves names here, so "localhost" would pass for a numeric address (the OSS SDK asks). */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+|.*:.*");
        }
    }

    // Runs before every test so that the picker offers its camera-or-gallery chooser and storage
    // counts as mounted; tests that want the gallery alone switch the camera feature off part way
    // through.
    @Before
    public void phoneWithCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T step(ApplyTeacherActivity a, Class<T> type) {
        // Looks through every fragment the support manager holds, hidden ones too, and returns the
        // first of the type, so a step's fragment can still be read after the screen has moved
        // past it.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks a picture from the gallery for the view (chosen where there is a camera), lets it be cropped once the tap's OSS credentials have come, and waits until its upload is known. */
    static void pick(Activity host, int view, BooleanSupplier uploaded) throws Exception {
        // The current credentials object is kept before the tap so that the wait below can spot
        // the tap's fetch by reference: it passes only once ossBean points at a different object.
        Object credentials = ReflectionHelpers.getField(OssManager.getInstance(), "ossBean");
        click(host, view);
        if (host.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // reduce keeps the last AlertDialog, because choosers shown by earlier picks in the
            // same test stay in the shown list.
            AlertDialog chooser = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                    .reduce((a, b) -> b).get();
            chooser.getListView().performItemClick(null, 1, 1); // 图库
        }
        IntentForResult gallery = asked(host);
        assertEquals("the gallery opens", Intent.ACTION_PICK, gallery.intent.getAction());
        waitFor("OSS credentials", () -> ReflectionHelpers.getField(OssManager.getInstance(), "ossBean") != credentials);
        // Putting the view id in the file name gives each picked view its own file, so the front
        // and back card images never overwrite each other.
        File photo = new File(host.getCacheDir(), "photo" + view + ".png");
        Bitmap b = Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the gallery request with the file Uri makes the app start the crop screen for
        // a result, which the next line reads.
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = asked(host);
        // The crop screen is only built and set up; whatever result code and intent it holds at
        // that point go back to the host.
        answer(host, crop, Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        // Callers that pass () -> true return here while the upload may still be pending, which is
        // how the tests tap a second image before the first one answers.
        waitFor("upload", uploaded);
    }

    /** Opens the type screen for a result, picks the row, hands it back. */
    static void category(ApplyTeacherActivity a, int view, int row) {
        click(a, view);
        IntentForResult asked = asked(a);
        Activity types = open(asked.intent);
        // The list is loaded from the server, so the wait needs both the list to be shown and a
        // laid-out row at that position before it clicks.
        waitFor("categories", () -> find(types, R.id.rv) != null && row(types, R.id.rv, row) != null);
        row(types, R.id.rv, row).performClick();
        answer(a, asked, types);
    }

    // Opens the text editor started for a result, types the text, saves, and hands the editor's
    // result back so the description shows on the step.
    static void describe(ApplyTeacherActivity a, int view, String text) {
        click(a, view);
        IntentForResult asked = asked(a);
        EditTextActivity editor = open(asked.intent);
        type(editor, R.id.et_text, text);
        click(editor, R.id.bt_save);
        answer(a, asked, editor);
    }

    /** Clicks and waits until the step showing the view has come. */
    static void toStep(Activity a, int click, int shownOnIt) {
        click(a, click);
        waitFor("next step", () -> find(a, shownOnIt) != null);
    }

    JsonObject application() {
        // The newest application is the last row of the server's applications table, so each test
        // reads what its own submit just sent.
        return server.store.table("applications").get(server.store.table("applications").size() - 1);
    }

    @Test
    public void personAppliesUntilApproved() throws Exception {
        MainActivity main = mineTab(STUDENT);
        // The apply button opens a type screen, and that screen's personal button then opens the
        // application itself.
        click(main, R.id.bt_apply);
        Activity type = next(main);
        click(type, R.id.bt_personal);
        ApplyTeacherActivity a = next(type);
        ((CheckBox) find(a, R.id.cb_agreement)).setChecked(true);
        // The agreement box must be checked first; the identity step is known to be showing once
        // its name field is shown.
        toStep(a, R.id.tv_next, R.id.et_name);
        type(a, R.id.et_name, "王小明");
        type(a, R.id.et_no, "110101199001010022");
        ApplyVerifiedFragment id = step(a, ApplyVerifiedFragment.class);
        // The front's pick returns as soon as the crop is answered, which leaves its upload open
        // while the back is tapped next.
        pick(a, R.id.image1, () -> true);
        click(a, R.id.image2); // the back is tapped before the front's upload has answered
        // Whichever address arrives first, the checks below require it to land on the front and
        // leave the back empty, so a later tap does not redirect an earlier upload.
        waitFor("upload", () -> id.getCardFront() != null || id.getCardBack() != null);
        assertNotNull("the front's address goes to the front", id.getCardFront());
        assertNull(id.getCardBack());
        pick(a, R.id.image2, () -> id.getCardBack() != null);
        // a phone without a camera picks from the gallery
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        // otherImages is read by reflection; it grows only once the extra picture's upload has
        // answered.
        pick(a, R.id.iv_other, () -> !((List<?>) ReflectionHelpers.getField(id, "otherImages")).isEmpty());
        toStep(a, R.id.tv_next, R.id.iv_portrait);
        ApplyInformationFragment info = step(a, ApplyInformationFragment.class);
        // The portrait counts as uploaded once the header in the step's info is no longer empty.
        pick(a, R.id.iv_portrait, () -> !info.getInfo().getHeader().isEmpty());
        category(a, R.id.ll_type, 1); // 职业技能 → 编程入门
        describe(a, R.id.tv_user_info_desc, "五年编程教学");
        assertTrue(shown(a).contains("编程入门"));
        click(a, R.id.tv_submit);
        // Submitting finishes the application screen; the type screen that opened it finishes with
        // it, and a status screen is started.
        waitFor("submitted", a::isFinishing);
        assertTrue("the type screen closes", type.isFinishing());
        assertTrue(shown(next(a)).contains("审核提交成功"));
        JsonObject sent = application();
        // The personal path is expected to send applyUserType 2, and category row 1 is expected to
        // come back as mainTechs 9.
        assertEquals(2, sent.get("applyUserType").getAsInt());
        assertEquals(9, sent.get("mainTechs").getAsInt());
        assertEquals(id.getCardFront(), sent.get("cardFront").getAsString());
        // Only the file name is compared: the regex drops everything up to the last slash, so
        // "a/b/c.png" becomes "c.png", which must be a key of the server's stored files.
        assertTrue(server.store.files.containsKey(sent.get("headUrl").getAsString().replaceAll(".*/", "")));

        MainActivity later = mineTab(STUDENT);
        click(later, R.id.bt_apply);
        // With an application pending, the gate screen finishes at once and forwards to its status
        // screen.
        Activity gate = next(later);
        assertTrue("submitted: straight to its status", gate.isFinishing());
        assertTrue(shown(next(gate)).contains("审核提交成功"));
        // The creative centre stays closed, and shows a toast, until the application is approved.
        click(later, R.id.tv_mine_creative);
        assertEquals("您还不是讲师，请先申请成为讲师", toast());

        // Approving on the server changes what a freshly built main screen sees: the creative
        // centre opens and the status screen reports approval.
        server.store.reviewApplication(2, true);
        MainActivity approved = mineTab(STUDENT);
        click(approved, R.id.tv_mine_creative);
        assertEquals("com.dorlebex.msdx.module.mine.creative.CreativeCenterActivity",
                shadowOf(approved).getNextStartedActivity().getComponent().getClassName());
        click(approved, R.id.bt_apply);
        // The apply button still goes through the gate, which forwards to the status screen, hence
        // the two next calls.
        assertTrue(shown(next(next(approved))).contains("审核已通过"));
    }

    @Test
    public void organisationApplies() throws Exception {
        signIn(STUDENT);
        // Built directly with IS_PERSONAL false, the application skips the type screen and starts
        // on the organisation steps.
        ApplyTeacherActivity a = Robolectric.buildActivity(ApplyTeacherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyTeacherActivity.class).putExtra(ApplyTeacherActivity.IS_PERSONAL, false)).setup().get();
        ((CheckBox) find(a, R.id.cb_agreement)).setChecked(true);
        toStep(a, R.id.tv_next, R.id.iv_orgin_icon);
        OrganizationInformationFragment org = step(a, OrganizationInformationFragment.class);
        // an upload that fails (the OSS endpoint refuses) says so and keeps no address
        BackendServer.Handler oss = server.handlers.get("oss");
        server.handlers.put("oss", r -> {
            JsonObject o = (JsonObject) oss.handle(r);
            o.addProperty("endpoint", "http://localhost:1");
            return o;
        });
        // This pick waits on the failure toast rather than on an address, and the register address
        // must stay null afterwards.
        pick(a, R.id.iv_orgin_register, () -> "图片上传失败，请重试".equals(toast()));
        assertNull(org.getRegisterUrl());
        server.handlers.put("oss", oss);
        pick(a, R.id.iv_orgin_icon, () -> true);
        // As on the personal path, the register image is tapped while the icon's upload is still
        // open, and the icon must receive the first address.
        click(a, R.id.iv_orgin_register); // tapped before the icon's upload has answered
        waitFor("upload", () -> org.getIconUrl() != null || org.getRegisterUrl() != null);
        assertNotNull("the icon's address goes to the icon", org.getIconUrl());
        assertNull(org.getRegisterUrl());
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false); // from the gallery alone
        pick(a, R.id.iv_orgin_register, () -> org.getRegisterUrl() != null);
        click(a, R.id.tv_submit);
        // Submit checks the name before the description, one toast at a time, so the fields are
        // filled in that order.
        assertEquals("请输入机构名称", toast());
        type(a, R.id.et_organization_name, "小明教育");
        click(a, R.id.tv_submit);
        assertEquals("请输入机构简介", toast());
        category(a, R.id.tv_type, 0); // 办公软件
        describe(a, R.id.tv_organization_info_desc, "职业技能培训机构");
        click(a, R.id.tv_submit);
        waitFor("submitted", a::isFinishing);
        JsonObject sent = application();
        // The organisation path is expected to send applyUserType 1, and category row 0 is
        // expected to come back as mainTechs 2.
        assertEquals(1, sent.get("applyUserType").getAsInt());
        assertEquals("小明教育", sent.get("companyName").getAsString());
        assertEquals(2, sent.get("mainTechs").getAsInt());
        assertEquals(org.getRegisterUrl(), sent.get("businessLicenseImage").getAsString());
    }

    @Test
    public void stepsCheckTheirFieldsAndARejectionAsksAgain() {
        MainActivity main = mineTab(STUDENT);
        click(main, R.id.bt_apply);
        Activity type = next(main);
        click(type, R.id.bt_personal);
        ApplyTeacherActivity a = next(type);
        // Pressing next without the agreement checked stays on the first step and shows a toast.
        click(a, R.id.tv_next);
        assertEquals("请先阅读并同意讲师入驻协议", toast());
        ((CheckBox) find(a, R.id.cb_agreement)).setChecked(true);
        toStep(a, R.id.tv_next, R.id.et_name);
        click(a, R.id.tv_next);
        assertEquals("请输入真实姓名", toast());
        type(a, R.id.et_name, "王小明");
        type(a, R.id.et_no, "110101199001010022");
        // With the name and ID number typed but no card photos, the identity step still refuses to
        // move on.
        click(a, R.id.tv_next);
        assertEquals("请上传身份证正反面照片", toast());

        // The application is posted straight through MineRepo with only a type and a name, so the
        // table must reach two rows before the review can reject it.
        HashMap<String, Object> body = new HashMap<>();
        body.put("applyUserType", 2);
        body.put("idcardName", "王小明");
        new MineRepo().applyTeacher("t", body, new ResultCallback<Object>(Object.class) {
            @Override
            public void onSuccess(Object data) {
            }
        });
        waitFor("application", () -> server.store.table("applications").size() == 2);
        // A rejected review makes the gate show a dialog instead of forwarding to the status
        // screen.
        server.store.reviewApplication(2, false);
        MainActivity later = mineTab(STUDENT);
        click(later, R.id.bt_apply);
        Activity gate = next(later);
        AlertDialog rejected = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rejected.findViewById(android.R.id.message)).getText().toString().contains("未通过审核"));
        rejected.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 重新提交
        click(gate, R.id.bt_personal);
        // After the negative button, the type screen stays usable, and its personal button starts
        // the application again.
        assertEquals(ApplyTeacherActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }
}
