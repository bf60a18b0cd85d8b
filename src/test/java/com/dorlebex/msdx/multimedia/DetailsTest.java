/*
 * Robolectric tests for the course details screen: its detail and tabs, collect and share, the VIP
 * gate on play, attachments and notes, and the audio screen's comment list. They drive the screens
 * through the helpers of MultimediaTest and check the results on screen, in toasts, in the
 * commands sent to the player service and in the test server's store. page finds a tab's fragment
 * at any nesting depth once it has a view, list waits for a tab's rows, and settle gives answers
 * already in flight time to arrive. installWeChat registers a WeChat package whose signature is
 * read from the SDK's own class, so the SDK treats WeChat as installed.
 */
package com.dorlebex.msdx.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.AudioMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.label.AttachmentFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioCommentsFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioIntroductionFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.CourseCatalogFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.NoteFragment;
import com.dorlebex.msdx.service.PlayerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;
import server.Store;

/** The details screen: detail and tabs, collect and share, the VIP gate of play; the comment list. */
public class DetailsTest extends MultimediaTest {

    /** The newest page (fragment, at any depth) of that type, once it has its view. */
    static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // Collects into a list held outside the lambda, because the lambda cannot assign to a
        // local variable.
        List<T> found = new ArrayList<>();
        waitFor(type.getSimpleName(), () -> {
            View root = a.getWindow().getDecorView();
            // Measuring and laying out the whole window on every poll lets containers that create
            // their pages during layout add the wanted fragment.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Cleared on every poll so that fragments found on an earlier pass are not counted
            // twice.
            found.clear();
            collect(a.getSupportFragmentManager(), type, found);
            return !found.isEmpty();
        });
        // Returns the last match of the depth-first walk, in which a parent comes before its
        // children and each manager keeps its own order.
        return found.get(found.size() - 1);
    }

    static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            // Only fragments that already have a view are added, but every fragment's children are
            // searched, whether or not it matched.
            if (type.isInstance(f) && f.getView() != null) out.add(type.cast(f));
            collect(f.getChildFragmentManager(), type, out);
        }
    }

    static RecyclerView list(Fragment f, int min) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Waits until the adapter is set and has at least min rows; more than min is also
        // accepted.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return list;
    }

    /** Lets answers already on their way come in (the stand-in answers within milliseconds). */
    static void settle() {
        // Twenty rounds of one waitFor pass followed by a 25 ms sleep, about half a second of real
        // time in all.
        for (int i = 0; i < 20; i++) {
            waitFor("", () -> true);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void homeRowOpensDetailsWithCoverIntroductionAndFollow() {
        signIn(STUDENT);
        MainActivity main = startSignedIn();
        RecyclerView courses = main.findViewById(R.id.recyclerView);
        waitFor("courses", () -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0);
        row(courses, 0).findViewById(R.id.rl_parent).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The course is looked up by the id in the intent that was started, with -1 when the extra
        // is missing, so the checks follow whichever row was first.
        JsonObject item = server.store.catalog(open.getIntExtra(MultimediaDetailsActivity.PARAM_ID, -1));
        MultimediaDetailsActivity a = details(open);

        assertEquals("0", ((TextView) a.findViewById(R.id.tv_like)).getText().toString());
        // The video button is clickable only for items whose type is 1.
        assertEquals(item.get("type").getAsInt() == 1, a.findViewById(R.id.rb_video).isClickable());
        ImageView cover = a.findViewById(R.id.iv_cover);
        waitFor("cover", () -> cover.getDrawable() != null);
        View intro = page(a, AudioIntroductionFragment.class).getView();
        List<String> shown = texts(intro, new ArrayList<>());
        System.out.println("Details of " + item.get("name") + ": " + shown);
        assertTrue(shown.contains(item.get("name").getAsString()));
        // The introduction shows the course name and the teacher's name from the seed.
        assertTrue(shown.contains("李老师"));
        // the student follows the teacher (seed); a tap unfollows
        TextView follow = intro.findViewById(R.id.btn_attention);
        assertEquals(a.getString(R.string.multimedia_details_attention), follow.getText().toString());
        follow.performClick();
        waitFor("unfollowed", () -> follow.getText().toString().equals(a.getString(R.string.multimedia_details_attention_a)));
        assertEquals(a.getString(R.string.multimedia_details_attention_success), toast());
        // User 2 is the signed-in student, who no longer has any follow row.
        assertTrue(server.store.rows("follows", "userId", 2).isEmpty());
    }

    @Test
    public void catalogPickPlaysThatItem() {
        signIn(STUDENT);
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.rb_menu).performClick();
        // Opens the catalog tab and waits for its three lessons.
        RecyclerView catalog = list(page(a, CourseCatalogFragment.class), 3);
        assertEquals(3, catalog.getAdapter().getItemCount());
        // Row 1 is the second lesson, whose title the player notification should then show.
        row(catalog, 1).performClick();
        play("the picked item playing", () -> "第2讲 函数练习".equals(notificationText()));
    }

    @Test
    public void videoAndAudioModes() throws Exception {
        signIn(STUDENT);
        // before the detail has come, a turn to landscape and back and a tap on video leave the screen as it is
        CountDownLatch detail = hold("catalogDescription");
        // The screen is started directly with id 101 while the detail answer is still held.
        MultimediaDetailsActivity early = show(MultimediaDetailsActivity.class, new Intent(app, MultimediaDetailsActivity.class)
                .putExtra(MultimediaDetailsActivity.PARAM_ID, 101));
        turn(early, Configuration.ORIENTATION_LANDSCAPE);
        turn(early, Configuration.ORIENTATION_PORTRAIT);
        early.findViewById(R.id.rb_video).performClick();
        close(early);
        cancelRequests();
        detail.countDown();

        // A fresh screen for the same course, opened after the hold is released.
        MultimediaDetailsActivity a = details(101, true);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_video)).isChecked());
        a.findViewById(R.id.rb_audio).performClick();
        deliver();
        // The default of true means a missing PARAM_PLAY_VIDEO extra fails; the latest init
        // command must set it to false.
        assertFalse(last(PlayerService.TYPE_INIT).getBooleanExtra(PlayerService.PARAM_PLAY_VIDEO, true));
        assertEquals(View.GONE, a.findViewById(R.id.texture_view).getVisibility());
        a.findViewById(R.id.rb_video).performClick();
        deliver();
        // Here the default is false, so this check too passes only when the extra is set.
        assertTrue(last(PlayerService.TYPE_INIT).getBooleanExtra(PlayerService.PARAM_PLAY_VIDEO, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.texture_view).getVisibility());
        // closing the screen lets go of the service it bound for the picture
        close(a);
        // Exactly one service connection is unbound when the screen closes.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void attachmentsNeedAccessThenDownloadAndShare() throws Exception {
        signIn(STUDENT);
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.rb_attachment).performClick();
        // Opens the attachment tab and waits for both files.
        RecyclerView files = list(page(a, AttachmentFragment.class), 2);
        assertEquals("函数讲义.pdf", ((TextView) row(files, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("函数练习.xlsx", ((TextView) row(files, 1).findViewById(R.id.tv_title)).getText().toString());

        // Before VIP access, a download opens the VIP guide dialog instead of downloading.
        row(files, 0).findViewById(R.id.iv_download).performClick();
        waitFor("VIP guide", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        makeVip(STUDENT);
        row(files, 0).findViewById(R.id.iv_download).performClick();
        // The download goes under the app's external files directory, in msdx/ followed by the
        // student's phone number.
        File file = new File(app.getExternalFilesDir("msdx/" + STUDENT), "函数讲义.pdf");
        // After the download the file is shared, and with no WeChat installed the share ends in
        // this toast.
        waitFor("shared", () -> "您还没有安装微信".equals(toast()));
        // The saved file's bytes are the text the server sends for the attachment.
        assertEquals("附件 attachment_101_1.pdf", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void noteTabFollowsPermissionAndShowsTheSavedNote() {
        signIn(STUDENT);
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.rb_note).performClick();
        View note = page(a, NoteFragment.class).getView();
        // Without VIP access the note tab offers the create button, and tapping it shows a dialog.
        waitFor("create offered", () -> note.findViewById(R.id.tv_create).getVisibility() == View.VISIBLE);
        note.findViewById(R.id.tv_create).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        makeVip(STUDENT);
        long now = System.currentTimeMillis();
        // A note for user 2 on course 101 is put straight into the server's notes table, so the
        // new screen loads it.
        server.store.table("notes").add(Store.obj("id", 900, "userId", 2, "catalogId", 101, "tagId", 2, "content", "函数要多练",
                "createTime", now, "time", now));
        MultimediaDetailsActivity b = details(101, true);
        // Gives the new screen's permission answer time to arrive before the note tab is opened.
        settle();
        b.findViewById(R.id.rb_note).performClick();
        View saved = page(b, NoteFragment.class).getView();
        EditText text = saved.findViewById(R.id.et_info);
        // the permission answer comes before the note page exists: the page still shows the note
        waitFor("saved note", () -> text.getText().toString().equals("函数要多练"));
        saved.findViewById(R.id.tv_edit).performClick();
        text.setText("函数要多练，每天一题");
        saved.findViewById(R.id.tv_save).performClick();
        waitFor("saved", () -> "保存成功！".equals(toast()));
        // The edited text replaces the content of the existing note row.
        assertEquals("函数要多练，每天一题", server.store.rows("notes", "userId", 2).get(0).get("content").getAsString());
    }

    @Test
    public void collectAndShare() {
        signIn(STUDENT);
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.cb_like).performClick();
        TextView count = a.findViewById(R.id.tv_like);
        // The count changes from 0 to 1 once the collect has been answered.
        waitFor("collected", () -> count.getText().toString().equals("1"));
        assertEquals(a.getString(R.string.multimedia_details_collect), toast());
        // Exactly one collection row now exists for the student.
        assertEquals(1, server.store.rows("collections", "userId", 2).size());

        a.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView targets = share.findViewById(R.id.rvList);
        // The share dialog lists WeChat friends first and moments second.
        assertEquals("微信好友", ((TextView) row(targets, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("朋友圈", ((TextView) row(targets, 1).findViewById(R.id.tvName)).getText().toString());
        // the WeChat SDK finds no WeChat on this device, so the share image is never asked for
        row(targets, 0).findViewById(R.id.itemView).performClick();
        assertEquals("请先安装微信APP", toast());
        // The share dialog closes even though the share could not go ahead.
        assertFalse(share.isShowing());
    }

    /** A device with WeChat: its package, signed with the certificate that the WeChat SDK checks (read from the SDK's class). */
    static void installWeChat() throws IOException {
        // Reads the SDK class file's raw bytes from the classpath, next to WXAPIFactory.
        byte[] sdk = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class").readAllBytes();
        // ISO-8859-1 maps each byte to one char, so a position in the string is the same position
        // in the byte array.
        String text = new String(sdk, StandardCharsets.ISO_8859_1);
        // The two bytes just before the marker are read as an unsigned big-endian length; for
        // example bytes 0x02 and 0x9A give 666 characters.
        int at = text.indexOf("308202eb"), length = (sdk[at - 2] & 0xff) << 8 | sdk[at - 1] & 0xff;
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature is built from that run of characters, starting at the marker.
        wechat.signatures = new Signature[]{new Signature(text.substring(at, at + length))};
        // Registers the package with the shadow package manager, so the SDK finds it when it looks
        // WeChat up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void shareFetchesTheShareImageAndItsResultReachesTheScreen() throws IOException {
        // WeChat must be installed before the share, or the SDK stops at its not-installed toast.
        installWeChat();
        signIn(STUDENT);
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        row(share.findViewById(R.id.rvList), 0).findViewById(R.id.itemView).performClick();
        // the stand-in share reports its result (WeChat cannot really be reached here) to the screen's listener
        waitFor("share result", () -> "分享失败".equals(toast()));
        assertFalse(share.isShowing());
    }

    @Test
    public void playNeedsVipOnceTheFreeViewsAreUsed() {
        signIn(STUDENT);
        long now = System.currentTimeMillis();
        // Five progress rows for other lessons count as views the student has already used.
        for (int id : new int[]{201, 202, 203, 301, 302})
            server.store.table("progress").add(Store.obj("userId", 2, "catalogId", id, "progress", 0, "seconds", 0, "time", now));
        MultimediaDetailsActivity a = details(101, true);
        a.findViewById(R.id.iv_play).performClick();
        waitFor("VIP guide", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_vip).isShown());
        // Behind the gate, not one command was sent to the player.
        assertTrue(deliver().isEmpty());
        // The gated course also gets no progress row.
        assertNull(progressRow(2, 101));
        // a lesson picked in the catalog keeps the gate
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.rb_menu).performClick();
        row(list(page(a, CourseCatalogFragment.class), 3), 1).performClick();
        waitFor("VIP guide again", () -> ShadowDialog.getLatestDialog().isShowing());
        // Picking a lesson in the catalog sends neither an init nor a start command.
        assertTrue(deliver().stream().noneMatch(code -> code == PlayerService.TYPE_INIT || code == PlayerService.TYPE_START));
        // a course of a single tag (a server may send fewer than two) gets the guide too, on play and on the note tab
        ShadowDialog.getLatestDialog().dismiss();
        // The original handler is kept so that the wrapper can still build the normal answer.
        BackendServer.Handler desc = server.handlers.get("catalogDescription");
        server.handlers.put("catalogDescription", r -> {
            // The wrapper calls the original handler first and then edits the course tags in its
            // answer.
            JsonObject d = (JsonObject) desc.handle(r);
            JsonArray tags = d.getAsJsonArray("courseTags");
            while (tags.size() > 1) tags.remove(1);
            return d;
        });
        // Opened after the wrapper is in place, so this screen gets the answer with one tag.
        MultimediaDetailsActivity b = details(101, true);
        b.findViewById(R.id.iv_play).performClick();
        waitFor("VIP guide of one tag", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        b.findViewById(R.id.rb_note).performClick();
        page(b, NoteFragment.class).getView().findViewById(R.id.tv_create).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        close(b);

        ShadowDialog.getLatestDialog().dismiss();
        makeVip(STUDENT);
        // Screen a loaded its detail before the handler was wrapped, so it still has the full
        // tags, and with VIP access it plays.
        a.findViewById(R.id.iv_play).performClick();
        play("playing", () -> "第2讲 函数练习".equals(notificationText()));
        // The first command sent to the player is the init command.
        assertEquals(PlayerService.TYPE_INIT, commands.get(0).getIntExtra("param_state_type", -1));
    }

    /** The comment list (of the audio screen nothing opens) is the list of its entry; a like counts. */
    @Test
    public void commentListIsTheEntrysAndLikes() {
        signIn(STUDENT);
        // The audio screen takes its id as the string extra "id", not PARAM_ID.
        AudioMultimediaDetailsActivity a = show(AudioMultimediaDetailsActivity.class,
                new Intent(app, AudioMultimediaDetailsActivity.class).putExtra("id", "101"));
        ViewGroup tabs = a.findViewById(R.id.tabs);
        // The tab strip's first child holds the tab views; the wait ends when all four exist.
        waitFor("tabs", () -> ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 4);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView comments = list(page(a, AudioCommentsFragment.class), 1);
        List<String> shown = texts(row(comments, 0), new ArrayList<>());
        // Exactly one comment is listed, the one that belongs to this entry.
        assertEquals(1, comments.getAdapter().getItemCount());
        assertTrue(shown.contains("讲得很清楚，谢谢老师"));

        row(comments, 0).findViewById(R.id.iv_zan).performClick();
        // The like is confirmed with a toast, and the row's count then reads 1.
        waitFor("liked", () -> a.getString(R.string.common_comments_like).equals(toast()));
        assertEquals("1", ((TextView) row(comments, 0).findViewById(R.id.tv_zan)).getText().toString());
    }
}
