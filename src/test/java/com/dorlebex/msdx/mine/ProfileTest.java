/*
 * Robolectric tests that drive the profile editor and the fan and follow lists against the test
 * server, checking each step both on screen and in the server's store. The avatar test registers
 * two nested shadows through @Config: one lets images load from a file descriptor, the other keeps
 * host names from being read as literal IP addresses. deliver moves a finished activity's result
 * back to its caller, withText finds a view by its exact text, and pickAvatar runs the
 * gallery-and-crop round trip that the upload test calls twice.
 */
package com.dorlebex.msdx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.OssBean;
import com.dorlebex.msdx.manager.OssManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.RequestUserInfo;
import com.dorlebex.msdx.module.mine.edit.EditUserInfoActivity;
import com.dorlebex.msdx.module.mine.fans.FansActivity;
import com.dorlebex.msdx.module.mine.follow.FollowActivity;
import com.dorlebex.msdx.module.mine.personal.PersonalActivity;
import com.dorlebex.msdx.module.mine.text.EditTextActivity;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowInetAddressUtils;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.InetAddress;

import javax.imageio.ImageIO;

/** Edit profile (avatar upload, texts, gender, birthday, city), the fans and the follow list. */
public class ProfileTest extends MineTest {

    /**
     * Robolectric's legacy ImageDecoder has no decoder for a file descriptor on API 31+, which
     * ImageView.setImageURI uses for a file; this one reads the descriptor as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class FdImageDecoder extends ShadowImageDecoder {
        /**
         * Only the file-descriptor overload is replaced, and only from API 31; the other creation
         * paths stay with ShadowImageDecoder.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a stream and passes it on with an 8192-byte buffer, so a
            // file source decodes the same way a stream source does.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /** Hands the finished callee's result back to the caller that started it for a result. */
    static void deliver(Activity caller, Activity callee) {
        // The callee must already be finishing, so its result code and data are final when they
        // are handed over.
        assertTrue(callee.isFinishing());
        // The callee's own intent is the one the caller started for a result, which is how the
        // caller's shadow matches this result to its pending request.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Depth-first search for the first TextView whose text is exactly the given string; returns
     * null when none matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // A TextView with other text is not searched further; only ViewGroups are descended into.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Robolectric resolves any host name when asked whether it is a literal address, so the OSS SDK
     * would take the stand-in's host name for an IP; only literal addresses are.
     */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
    public static class LiteralAddresses extends ShadowInetAddressUtils {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) {
            return address.matches("\\d+(\\.\\d+){3}|.*:.*") ? ShadowInetAddressUtils.parseNumericAddressNoThrow(address) : null;
        }
    }

    @Test
    @Config(shadows = {FdImageDecoder.class, LiteralAddresses.class})
    public void editProfileUploadsAvatarAndSavesEveryField() throws Exception {
        // Gender is set on the server record before signing in, so the signed-in user already
        // carries it when the editor opens.
        serverUser(STUDENT).addProperty("gender", RequestUserInfo.GENDER_WOMAN);
        signIn(STUDENT);
        MainActivity main = mineTab();
        // The portrait is looked up under the mine fragment's own view, because other tabs use the
        // same ids.
        PersonalActivity own = open(main, mine(main), R.id.iv_user_portrait);
        EditUserInfoActivity edit = open(own, R.id.tv_edit_info);
        // a stored female user is shown, and kept, as female
        assertEquals("女", text(edit, R.id.tv_gender));
        // no birthday yet: save refuses
        edit.findViewById(R.id.tv_save).performClick();
        // Save is blocked until a birthday is set, and the toast shows the birthday hint string.
        assertEquals(edit.getString(R.string.edit_hint_birthday), toast());

        EditTextActivity name = open(edit, R.id.tv_name);
        // The name editor starts from the seeded nickname of the student.
        assertEquals("学员小王", text(name, R.id.et_text));
        ((EditText) name.findViewById(R.id.et_text)).setText("小王同学");
        name.findViewById(R.id.bt_save).performClick();
        // The name screen has finished after its save, and its result goes back to the editor,
        // which shows the new name.
        deliver(edit, name);
        assertEquals("小王同学", text(edit, R.id.tv_name));

        edit.findViewById(R.id.tv_birthday).performClick();
        // Confirming the date dialog without changing anything gives the picker's starting date,
        // 1990-01-01.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_confirm).performClick();
        assertEquals("1990-01-01", text(edit, R.id.tv_birthday));
        edit.findViewById(R.id.tv_location).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The city picker's confirm button is found by its text, not by an id.
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        String city = text(edit, R.id.tv_location);
        // With nothing chosen, the city is the picker's first entry, so only the prefix is
        // checked.
        assertTrue(city, city.startsWith("北京市"));

        // avatar: gallery, crop, upload through the OSS SDK to the stand-in
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Polls until OssManager holds its credentials and their endpoint ends with the test
        // server's port, so the upload will reach that server.
        waitFor("OSS credentials", () -> {
            OssBean oss = ReflectionHelpers.getField(OssManager.getInstance(), "ossBean");
            return oss != null && oss.getEndpoint().endsWith(":" + server.port());
        });
        // The stored avatar path is kept so the failed upload can be checked against it.
        String before = edit.getImagePath();
        // an upload that fails (the OSS endpoint refuses) says so and keeps the stored avatar
        OssBean oss = ReflectionHelpers.getField(OssManager.getInstance(), "ossBean");
        String endpoint = oss.getEndpoint();
        // Nothing listens on port 1 of localhost, so the upload's connection is refused.
        oss.setEndpoint("http://localhost:1");
        pickAvatar(edit);
        waitFor("upload failure", () -> "头像上传失败，请重试".equals(toast()));
        // A failed upload leaves the editor's image path unchanged.
        assertEquals(before, edit.getImagePath());
        // The real endpoint is put back before the second pick, which is expected to succeed.
        oss.setEndpoint(endpoint);
        pickAvatar(edit);
        waitFor("upload", () -> edit.getImagePath() != null && !edit.getImagePath().equals(before));
        // The storage key is everything after "/files/" (7 characters); for a path ending in
        // /files/a/b.png the key is a/b.png.
        String key = edit.getImagePath().substring(edit.getImagePath().indexOf("/files/") + 7);
        assertTrue(server.store.files.get(key).length > 0);

        edit.findViewById(R.id.tv_save).performClick();
        // The editor finishes only once the save has been answered, so the server record is read
        // after that point.
        waitFor("saved", edit::isFinishing);
        JsonObject u = serverUser(STUDENT);
        System.out.println("Saved profile on the stand-in: " + u);
        assertEquals("小王同学", u.get("nickname").getAsString());
        assertEquals(RequestUserInfo.GENDER_WOMAN, u.get("gender").getAsInt());
        assertEquals("1990-01-01", u.get("birthDay").getAsString());
        assertEquals(city, u.get("city").getAsString());
        // The saved headUrl is the uploaded path the editor now holds.
        assertEquals(edit.getImagePath(), u.get("headUrl").getAsString());
        assertEquals("小王同学", UserManager.getInstance().getUser().getNickname());
        // Both the signed-in user and the mine tab show the new nickname without a reload.
        assertEquals("小王同学", text(mine(main), R.id.tv_nick_name));
    }

    /** Picks a picture from the gallery as the avatar and lets it be cropped. */
    static void pickAvatar(EditUserInfoActivity edit) throws Exception {
        // Tapping the portrait opens a chooser; item 1 is the second entry, the gallery.
        edit.findViewById(R.id.iv_user_portrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = new File(edit.getCacheDir(), "photo.png");
        // A blank 300 by 200 PNG in the cache directory serves as the picked photo.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answers the gallery request with the file's Uri, which leads the editor to start the
        // crop screen for a result.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The crop screen is built from the editor's own intent, and its result is handed back so
        // the editor goes on to the upload.
        deliver(edit, Robolectric.buildActivity(UCropActivity.class, crop).setup().get());
    }

    @Test
    public void fansFollowBackAndFollowListUnfollow() {
        // Signed in as the teacher, whose single fan is the student.
        signIn(TEACHER);
        MainActivity main = mineTab();
        FansActivity fans = open(main, mine(main), R.id.ll_fans);
        RecyclerView fansList = fans.findViewById(R.id.rv);
        waitFor("fans", () -> count(fansList) == 1);
        // The follow button sits in the first row, laid out with row() so that it exists.
        TextView button = row(fansList, 0).findViewById(R.id.tv_follow_status);
        // A fan the teacher does not follow yet is offered a follow-back.
        assertEquals("回关", button.getText().toString());
        // the button works on its own, and follows the fan the row shows
        button.performClick();
        // The follow is written asynchronously, so the test polls for a follows row from user 1
        // before reading it.
        waitFor("followed back", () -> !server.store.rows("follows", "userId", 1).isEmpty());
        // The new row points at user 2, the fan that the row showed.
        assertEquals(2, server.store.rows("follows", "userId", 1).get(0).get("followedUserId").getAsInt());
        // The same row redraws as mutual follow without the list being reloaded.
        waitFor("row redrawn", () -> "互相关注".equals(text(row(fansList, 0), R.id.tv_follow_status)));
        // The mine tab's follow counter changes to match the new follow.
        waitFor("mine tab counter", () -> text(mine(main), R.id.tv_follow_value).equals("1"));

        FollowActivity follows = open(main, mine(main), R.id.ll_follow);
        RecyclerView followList = follows.findViewById(R.id.rv);
        waitFor("follows", () -> count(followList) == 1);
        // In the follow list the status button unfollows, and the row leaves the list.
        row(followList, 0).findViewById(R.id.tv_follow_status).performClick();
        waitFor("unfollowed", () -> count(followList) == 0);
        // Removing the row also removes the follows record on the server.
        assertTrue(server.store.rows("follows", "userId", 1).isEmpty());
        waitFor("mine tab counter", () -> text(mine(main), R.id.tv_follow_value).equals("0"));
        System.out.println("Fans: followed back the student, then unfollowed from the follow list; follows now "
                + text(mine(main), R.id.tv_follow_value));
    }
}
