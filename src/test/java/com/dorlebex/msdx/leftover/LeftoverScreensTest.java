/*
 * Drives screens that are reached only by explicit intent through Robolectric, then checks both
 * what they show and what the backend store records, such as play counts, progress rows, follows,
 * collections and comments. The helpers collect visible text, read the latest toast, find
 * fragments, advance the main looper's clock, register media durations and count queued handler
 * messages. holdDescription swaps the server's catalogDescription handler for one that blocks
 * until a latch is counted down, so a test can act on a screen before its detail arrives. Progress
 * is looked up for userId 2, the user these tests sign in as.
 */
package com.dorlebex.msdx.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.module.mine.problem.ProblemActivity;
import com.dorlebex.msdx.module.mine.service.ServiceActivity;
import com.dorlebex.msdx.module.multimedia.fragment.AudioMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.VideoMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioCommentsFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioIntroductionFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.CommentsFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.IntroductionFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.CommentsAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;
import server.Store;

/**
 * The screens nothing opens, opened by explicit intent with the extras they read: the
 * GSY video screen, the MediaPlayer audio screen, and the FAQ and customer-service pages.
 */
public class LeftoverScreensTest extends AppTest {

    /**
     * Walks the view tree depth first in child index order and collects the text of each TextView
     * that is shown and non-empty; isShown also requires every ancestor to be visible, so text
     * inside hidden containers is skipped.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<String> screen(Activity a) {
        View root = a.findViewById(android.R.id.content).getRootView();
        // Laying the root out at 1080 by 1920 lets RecyclerViews create and bind their rows, so
        // list text is collected along with the static labels.
        root.layout(0, 0, 1080, 1920);
        return texts(root, new ArrayList<>());
    }

    /** The latest toast's text; ToastUtils puts it into its own view rather than Toast.setText. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Falls back to ShadowToast's own text when there is no toast, no custom view, or no
        // message TextView in that view.
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Searches only the support manager's top-level fragments and returns the first one of the
        // type, so a child fragment nested in another fragment is not found and the result is
        // null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static void idle(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs every message that falls
        // due in that window. For example, idle(2) runs progress ticks posted up to two seconds
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The stand-in's media files are 2 s tones; MediaPlayer under Robolectric needs to be told. */
    DataSource media(int catalogId) {
        // The stored fileUrl names the fixed BackendServer.PORT address; replacing that prefix
        // with server.base() gives the address the running server answers on.
        String url = server.store.catalog(catalogId).get("fileUrl").getAsString()
                .replace("http://127.0.0.1:" + BackendServer.PORT + "/", server.base());
        // MediaInfo(2000, 0) gives a 2000 ms duration with no preparation delay. The second
        // toDataSource call builds an equal value, so callers can compare it with a player's data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return DataSource.toDataSource(url);
    }

    /** The stand-in's description answers once the latch is counted down. */
    CountDownLatch holdDescription() {
        CountDownLatch answer = new CountDownLatch(1);
        // The original handler is kept so the blocking one can hand the request to it and put it
        // back.
        BackendServer.Handler desc = server.handlers.get("catalogDescription");
        // the stand-in answers under its store's lock: waiting on it lets the other requests through
        server.handlers.put("catalogDescription", r -> {
            // A 30 second cap stops a test that never counts down from hanging forever; after the
            // cap the request is answered anyway.
            long end = System.currentTimeMillis() + 30_000;
            try {
                while (answer.getCount() > 0 && System.currentTimeMillis() < end) server.store.wait(50);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test instead of answering early.
                throw new AssertionError(e);
            }
            // Restoring the original handler before answering means only the first description
            // request is held and later ones go straight through.
            server.handlers.put("catalogDescription", desc);
            return desc.handle(r);
        });
        return answer;
    }

    /** Progress ticks of the audio screen waiting in the main looper's queue. */
    static int ticks(AudioMultimediaDetailsActivity a) {
        // Reads the screen's private mHandler and walks the main queue's private linked list
        // (mMessages, then next), counting messages aimed at that handler, delayed ones included.
        Handler h = ReflectionHelpers.getField(a, "mHandler");
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == h) n++;
        return n;
    }

    /**
     * Returns the first progress row of user 2 for the catalog, or null when none exists; tests
     * use null to show that no play was recorded.
     */
    JsonObject progress(int catalogId) {
        for (JsonObject p : server.store.table("progress"))
            if (p.get("userId").getAsInt() == 2 && p.get("catalogId").getAsInt() == catalogId) return p;
        return null;
    }

    /**
     * Only the "id" extra is set. setup() takes the activity through create, start, resume and
     * visible before returning.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static ActivityController<AudioMultimediaDetailsActivity> openAudio(String id) {
        ActivityController<AudioMultimediaDetailsActivity> c = open(AudioMultimediaDetailsActivity.class, id);
        TextView title = c.get().findViewById(R.id.tv_title);
        // The title fills in only once the description has been applied, so a non-empty title
        // marks the detail as loaded.
        waitFor("audio detail", () -> title.getText().length() > 0);
        return c;
    }

    /**
     * Relies on the input dialog being the latest dialog shown after tv_input is tapped; the text
     * goes into its field and tv_send submits it.
     */
    static void comment(Activity a, String text) {
        a.findViewById(R.id.tv_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_input_message)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void videoScreenShowsTabsPlaysAndSavesProgress() {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMultimediaDetailsActivity.class)
                .putExtra("id", "102").putExtra("type", 1);
        ActivityController<VideoMultimediaDetailsActivity> c = Robolectric.buildActivity(VideoMultimediaDetailsActivity.class, intent).setup();
        VideoMultimediaDetailsActivity a = c.get();
        waitFor("tabs", () -> fragment(a, CommentsFragment.class) != null);
        // Runs pending looper work for a second so the tabs' content is in place before the
        // screen's text is read.
        idle(1);
        List<String> shown = screen(a);
        System.out.println("Video screen: " + shown);
        assertTrue(shown.containsAll(List.of("简介", "目录", "评论", "附件", "第2讲 函数练习", "李老师")));

        a.mDetailPlayer.getStartButton().performClick();
        waitFor("playing", () -> a.mDetailPlayer.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        // A play count of 15 after one start shows that the start reported a play to the server.
        assertEquals(15, server.store.catalog(102).get("playNum").getAsInt());
        assertTrue(a.mDetailPlayer.isSave());
        idle(2);
        // Pausing triggers the save; after two idled seconds of playback the stored seconds must
        // be 2.
        c.pause();
        waitFor("progress saved", () -> progress(102).get("seconds").getAsInt() == 2);
        c.stop().destroy();
    }

    @Test
    public void videoScreenStartsWithStoredDownloads() {
        signIn("13800000001");
        // every download removed: the stored list is empty, and start plays through the server report
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE, "[]");
        // Opened with only the id extra, without the type extra the first test passes.
        ActivityController<VideoMultimediaDetailsActivity> c = open(VideoMultimediaDetailsActivity.class, "102");
        waitFor("tabs", () -> fragment(c.get(), CommentsFragment.class) != null);
        c.get().mDetailPlayer.getStartButton().performClick();
        waitFor("playing", () -> c.get().mDetailPlayer.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals(15, server.store.catalog(102).get("playNum").getAsInt());
        c.pause().stop().destroy();

        // 102 downloaded before 101; the description answers late
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE,
                "[" + server.store.catalog(102) + "," + server.store.catalog(101) + "]");
        CountDownLatch answer = holdDescription();
        VideoMultimediaDetailsActivity a = open(VideoMultimediaDetailsActivity.class, "102").get();
        // Fullscreen and download are tapped before the description is released, so these taps
        // must work without the detail.
        a.mDetailPlayer.getFullscreenButton().performClick();
        a.findViewById(R.id.ll_download).performClick();
        waitFor("already cached", () -> "已缓存".equals(toast()));
        answer.countDown();
        waitFor("tabs", () -> fragment(a, CommentsFragment.class) != null);
        // the downloaded video starts at once, without a report, and stays playing
        int plays = server.store.catalog(102).get("playNum").getAsInt();
        a.mDetailPlayer.getStartButton().performClick();
        idle(1);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, a.mDetailPlayer.getCurrentState());
        assertEquals(plays, server.store.catalog(102).get("playNum").getAsInt());
    }

    @Test
    public void videoScreenFollowsLikesCommentsAndListsComments() {
        signIn("13800000001");
        VideoMultimediaDetailsActivity a = open(VideoMultimediaDetailsActivity.class, "101").get();
        waitFor("tabs", () -> fragment(a, CommentsFragment.class) != null);
        CommentsFragment comments = fragment(a, CommentsFragment.class);
        RecyclerView list = comments.getView().findViewById(R.id.recyclerView);
        waitFor("comments", () -> list.getAdapter().getItemCount() > 0);
        // Baseline comment count, so the later check expects exactly one new row.
        int seeded = server.store.rows("comments", "catalogId", 101).size();

        IntroductionFragment intro = fragment(a, IntroductionFragment.class);
        TextView follow = intro.getView().findViewById(R.id.btn_attention);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        waitFor("unfollowed", () -> "关注".contentEquals(follow.getText()));
        assertEquals("已取消关注", toast());
        // No follows left for user 2 after one unfollow means the single seeded follow was removed
        // on the server.
        assertTrue(server.store.rows("follows", "userId", 2).isEmpty());

        a.findViewById(R.id.cb_like).performClick();
        // Exactly one collection row for user 2 shows that the like tap reached the server once.
        waitFor("collected", () -> server.store.rows("collections", "userId", 2).size() == 1);
        comment(a, "讲得好");
        waitFor("comment", () -> server.store.rows("comments", "catalogId", 101).size() == seeded + 1);
    }

    @Test
    public void audioScreenPlaysTheOpenedItemAndSavesProgress() {
        signIn("13800000001");
        // Registered before opening so the player's prepare finds a duration for this URL.
        media(302);
        ActivityController<AudioMultimediaDetailsActivity> c = openAudio("302");
        AudioMultimediaDetailsActivity a = c.get();
        List<String> shown = screen(a);
        System.out.println("Audio screen: " + shown);
        assertTrue(shown.containsAll(List.of("第2讲 排版练习", "简介", "目录", "评论", "附件")));
        assertTrue(((TextView) a.findViewById(R.id.tv_label)).getText().toString().startsWith("职业技能 | 办公软件 | "));
        // skipping before the first play does nothing
        a.findViewById(R.id.iv_15_).performClick();
        a.findViewById(R.id.iv__15).performClick();

        a.findViewById(R.id.iv_play).performClick();
        waitFor("playing", () -> a.getMMediaPlayer() != null);
        assertTrue(a.getMMediaPlayer().isPlaying());
        idle(1);
        // One idled second of the 2000 ms tone gives "0:01/0:02"; whole seconds of position and
        // duration are shown.
        assertEquals("0:01/0:02", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        c.pause();
        // Pausing saves the one second played so far.
        waitFor("progress saved", () -> progress(302).get("seconds").getAsInt() == 1);
        c.stop().destroy();
        // paused when closed, the player is released all the same
        assertNull(a.getMMediaPlayer());
    }

    @Test
    public void audioScreenPlaysTheNextAndPreviousItems() {
        signIn("13800000001");
        media(301);
        // The returned source identifies item 302, so the test can check which file the player
        // loaded after next.
        DataSource second = media(302);
        // next and play before the description arrives do nothing
        CountDownLatch answer = holdDescription();
        AudioMultimediaDetailsActivity a = open(AudioMultimediaDetailsActivity.class, "301").get();
        a.findViewById(R.id.iv_xia).performClick();
        a.findViewById(R.id.iv_play).performClick();
        // Waiting for a progress row for 301 shows that the early play tap still reached the
        // server while the description was held.
        waitFor("play answered", () -> progress(301) != null);
        idle(1);
        answer.countDown();
        TextView title = a.findViewById(R.id.tv_title);
        waitFor("audio detail", () -> title.getText().length() > 0);
        // With the description in, the title must belong to item 301, not 302, so the earlier next
        // tap did not move on.
        assertEquals("第1讲 排版基础", title.getText().toString());
        a.findViewById(R.id.iv_play).performClick();
        waitFor("playing", () -> a.getMMediaPlayer() != null);

        a.findViewById(R.id.iv_xia).performClick();
        // DataSource equality compares the source string, so this holds once the player has
        // switched to item 302's file.
        waitFor("next playing", () -> a.getMMediaPlayer() != null && second.equals(shadowOf(a.getMMediaPlayer()).getDataSource()));
        assertTrue(a.getMMediaPlayer().isPlaying());
        assertEquals("第2讲 排版练习", title.getText().toString());
        // Moving to the next item also records progress for it.
        assertTrue(progress(302) != null);
        a.findViewById(R.id.iv_shang).performClick();
        waitFor("previous playing", () -> a.getMMediaPlayer() != null && a.getMMediaPlayer().isPlaying());
        assertEquals("第1讲 排版基础", title.getText().toString());

        // picked again in the catalog tab (the event its row posts): one progress tick goes on
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_CATALOGID, "301"));
        idle(1);
        // Re-picking the current item leaves a single tick in the queue, not a second chain of
        // ticks next to the first.
        assertEquals(1, ticks(a));

        // a next item whose source fails to load leaves no player, and the screen goes on
        ShadowMediaPlayer.addException(second, new IOException("unreachable"));
        int plays = server.store.catalog(302).get("playNum").getAsInt();
        a.findViewById(R.id.iv_xia).performClick();
        // The play count still rises by one, so the next item's play is reported before its file
        // fails to load.
        waitFor("next tried", () -> server.store.catalog(302).get("playNum").getAsInt() == plays + 1);
        idle(1);
        assertNull(a.getMMediaPlayer());
        // With no player the seek bar is disabled, so it cannot act on a released player.
        assertFalse(a.findViewById(R.id.seekBar).isEnabled());
    }

    @Test
    public void audioScreenReplaysAfterTheEndAndClosesWhilePlaying() {
        signIn("13800000001");
        media(301);
        ActivityController<AudioMultimediaDetailsActivity> c = openAudio("301");
        AudioMultimediaDetailsActivity a = c.get();
        a.findViewById(R.id.iv_play).performClick();
        waitFor("playing", () -> a.getMMediaPlayer() != null);
        // a start() in a state that does not allow it fails as on a device
        shadowOf(a.getMMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Three idled seconds run past the 2 s tone, so playback reaches its end and the player
        // stops.
        idle(3);
        assertFalse(a.getMMediaPlayer().isPlaying());

        // Tapping play after the end must start playback again; with EMULATE, a start() in a
        // disallowed state would fail rather than pass silently.
        a.findViewById(R.id.iv_play).performClick();
        waitFor("replaying", () -> a.getMMediaPlayer().isPlaying());
        // closed while it plays: the progress ticks stop with the screen
        c.destroy();
        // Idling past the tone's length after destroy shows that no tick brings a player back.
        idle(3);
        assertNull(a.getMMediaPlayer());
    }

    @Test
    public void audioScreenLikesCommentsAndShares() {
        signIn("13800000001");
        ActivityController<AudioMultimediaDetailsActivity> c = openAudio("301");
        AudioMultimediaDetailsActivity a = c.get();
        a.findViewById(R.id.cb_like).performClick();
        // The like counter reads "1" once the collection is saved on the server.
        waitFor("collected", () -> "1".contentEquals(((TextView) a.findViewById(R.id.tv_like)).getText()));
        assertEquals("收藏成功", toast());

        RecyclerView list = fragment(a, AudioCommentsFragment.class).getView().findViewById(R.id.recyclerView);
        comment(a, "声音清楚");
        // The comments tab reloads from the server with the new comment first in the adapter's
        // list.
        waitFor("comments reloaded", () -> list.getAdapter().getItemCount() > 0
                && ((CommentsAdapter) list.getAdapter()).getMCourseComments().get(0).getContent().equals("声音清楚"));
        assertEquals("评论成功", toast());

        a.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView platforms = share.findViewById(R.id.rvList);
        // Laying the list out makes the RecyclerView create its rows, so child 0 exists to be
        // tapped.
        platforms.layout(0, 0, 1080, 600);
        platforms.getChildAt(0).performClick();
        // Tapping the first platform row shows this toast when the app it needs is not installed
        // on the test device.
        assertEquals("请先安装微信APP", toast());

        // a turn recreates the screen (it has no configChanges) and the tabs it had, from their arguments
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AudioMultimediaDetailsActivity b = c.configurationChange(land).get();
        // After recreation the introduction tab shows the catalog's name again, rebuilt from its
        // arguments rather than from a fresh request.
        assertEquals(server.store.catalog(301).get("name").getAsString(), ((TextView) fragment(b, AudioIntroductionFragment.class)
                .getView().findViewById(R.id.tv_content)).getText().toString());
        RecyclerView again = fragment(b, AudioCommentsFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("comments after the turn", () -> again.getAdapter().getItemCount() > 0
                && ((CommentsAdapter) again.getAdapter()).getMCourseComments().get(0).getContent().equals("声音清楚"));
    }

    @Test
    public void audioScreenShowsTheVipGuideWhenFreeViewsAreUsed() {
        signIn("13800000001");
        // Seeds five progress rows for other items so user 2 has used up the free views before
        // playing 301.
        for (int id : new int[]{101, 102, 103, 201, 202})
            server.store.table("progress").add(Store.obj("userId", 2, "catalogId", id, "progress", 0, "seconds", 0));
        AudioMultimediaDetailsActivity a = openAudio("301").get();
        a.findViewById(R.id.iv_play).performClick();
        // The guide is taken as the latest dialog that is showing; the audio screen opens no other
        // dialog before it.
        waitFor("vip guide", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.findViewById(R.id.btn_vip).isShown());
        assertNull(a.getMMediaPlayer());
        // No progress row for 301 shows that the blocked play was never reported.
        assertNull(progress(301));
        guide.findViewById(R.id.iv_close).performClick();
        a.findViewById(R.id.ll_download).performClick();
        // The same dialog instance is shown again for download after being closed, and no screen
        // is started.
        waitFor("vip guide again", guide::isShowing);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void audioScreenOfACourseWithoutTagsShowsTheVipGuide() {
        signIn("13800000001");
        for (int id : new int[]{101, 102, 103, 201, 202})
            server.store.table("progress").add(Store.obj("userId", 2, "catalogId", id, "progress", 0, "seconds", 0));
        BackendServer.Handler desc = server.handlers.get("catalogDescription");
        // Wraps the real handler and empties courseTags in its answer, so only the tag list
        // differs from the default description.
        server.handlers.put("catalogDescription", r -> {
            JsonObject d = (JsonObject) desc.handle(r);
            d.add("courseTags", new JsonArray());
            return d;
        });
        AudioMultimediaDetailsActivity a = openAudio("301").get();
        // With no tags the label text is empty rather than the category path seen in the other
        // audio test.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_label)).getText().toString());
        a.findViewById(R.id.iv_play).performClick();
        waitFor("vip guide", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(a.getMMediaPlayer());
    }

    @Test
    public void problemAndServicePagesOpen() {
        // Both pages are built without extras and without signing in.
        List<String> problem = screen(Robolectric.buildActivity(ProblemActivity.class).setup().get());
        List<String> service = screen(Robolectric.buildActivity(ServiceActivity.class).setup().get());
        System.out.println("Problem page: " + problem + "\nService page: " + service);
        assertTrue(problem.contains("常见问题"));
        assertTrue(service.contains("联系客服"));
    }
}
