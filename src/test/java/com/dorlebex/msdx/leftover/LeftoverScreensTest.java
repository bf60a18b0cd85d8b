package com.dorlebex.msdx.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.mine.problem.ProblemActivity;
import com.dorlebex.msdx.module.mine.service.ServiceActivity;
import com.dorlebex.msdx.module.multimedia.fragment.AudioMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.VideoMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioCommentsFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.CommentsFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.IntroductionFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.adapter.CommentsAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.Store;

/**
 * The screens nothing opens (issue 10), opened by explicit intent with the extras they read: the
 * GSY video screen, the MediaPlayer audio screen, and the FAQ and customer-service pages.
 */
public class LeftoverScreensTest extends AppTest {

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<String> screen(Activity a) {
        View root = a.findViewById(android.R.id.content).getRootView();
        root.layout(0, 0, 1080, 1920);
        return texts(root, new ArrayList<>());
    }

    /** The latest toast's text; ToastUtils puts it into its own view rather than Toast.setText. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The stand-in's media files are 2 s tones; MediaPlayer under Robolectric needs to be told. */
    void media(int catalogId) {
        String url = server.store.catalog(catalogId).get("fileUrl").getAsString()
                .replace("http://127.0.0.1:" + BackendServer.PORT + "/", server.base());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    JsonObject progress(int catalogId) {
        for (JsonObject p : server.store.table("progress"))
            if (p.get("userId").getAsInt() == 2 && p.get("catalogId").getAsInt() == catalogId) return p;
        return null;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static ActivityController<AudioMultimediaDetailsActivity> openAudio(String id) {
        ActivityController<AudioMultimediaDetailsActivity> c = open(AudioMultimediaDetailsActivity.class, id);
        TextView title = c.get().findViewById(R.id.tv_title);
        waitFor("audio detail", () -> title.getText().length() > 0);
        return c;
    }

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
        idle(1);
        List<String> shown = screen(a);
        System.out.println("Video screen: " + shown);
        assertTrue(shown.containsAll(List.of("简介", "目录", "评论", "附件", "第2讲 函数练习", "李老师")));

        a.mDetailPlayer.getStartButton().performClick();
        waitFor("playing", () -> a.mDetailPlayer.getCurrentState() == 2);
        assertEquals(15, server.store.catalog(102).get("playNum").getAsInt());
        assertTrue(a.mDetailPlayer.isSave());
        idle(2);
        c.pause();
        waitFor("progress saved", () -> progress(102).get("seconds").getAsInt() == 2);
        c.stop().destroy();
    }

    @Test
    public void videoScreenFollowsLikesCommentsAndListsComments() {
        signIn("13800000001");
        VideoMultimediaDetailsActivity a = open(VideoMultimediaDetailsActivity.class, "101").get();
        waitFor("tabs", () -> fragment(a, CommentsFragment.class) != null);
        CommentsFragment comments = fragment(a, CommentsFragment.class);
        RecyclerView list = comments.getView().findViewById(R.id.recyclerView);
        waitFor("comments", () -> list.getAdapter().getItemCount() > 0);
        int seeded = server.store.rows("comments", "catalogId", 101).size();

        IntroductionFragment intro = fragment(a, IntroductionFragment.class);
        TextView follow = intro.getView().findViewById(R.id.btn_attention);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        waitFor("unfollowed", () -> "关注".contentEquals(follow.getText()));
        assertEquals("已取消关注", toast());
        assertTrue(server.store.rows("follows", "userId", 2).isEmpty());

        a.findViewById(R.id.cb_like).performClick();
        waitFor("collected", () -> server.store.rows("collections", "userId", 2).size() == 1);
        comment(a, "讲得好");
        waitFor("comment", () -> server.store.rows("comments", "catalogId", 101).size() == seeded + 1);
    }

    @Test
    public void audioScreenPlaysTheOpenedItemAndSavesProgress() {
        signIn("13800000001");
        media(302);
        ActivityController<AudioMultimediaDetailsActivity> c = openAudio("302");
        AudioMultimediaDetailsActivity a = c.get();
        List<String> shown = screen(a);
        System.out.println("Audio screen: " + shown);
        assertTrue(shown.containsAll(List.of("第2讲 排版练习", "简介", "目录", "评论", "附件")));
        assertTrue(((TextView) a.findViewById(R.id.tv_label)).getText().toString().startsWith("职业技能 | 办公软件 | "));

        a.findViewById(R.id.iv_play).performClick();
        waitFor("playing", () -> a.getMMediaPlayer() != null);
        assertTrue(a.getMMediaPlayer().isPlaying());
        idle(1);
        assertEquals("0:01/0:02", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        c.pause();
        waitFor("progress saved", () -> progress(302).get("seconds").getAsInt() == 1);
        c.stop().destroy();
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
        idle(3);
        assertFalse(a.getMMediaPlayer().isPlaying());

        a.findViewById(R.id.iv_play).performClick();
        waitFor("replaying", () -> a.getMMediaPlayer().isPlaying());
        // closed while it plays: the progress ticks stop with the screen
        c.destroy();
        idle(3);
        assertNull(a.getMMediaPlayer());
    }

    @Test
    public void audioScreenLikesCommentsAndShares() {
        signIn("13800000001");
        AudioMultimediaDetailsActivity a = openAudio("301").get();
        a.findViewById(R.id.cb_like).performClick();
        waitFor("collected", () -> "1".contentEquals(((TextView) a.findViewById(R.id.tv_like)).getText()));
        assertEquals("收藏成功", toast());

        RecyclerView list = fragment(a, AudioCommentsFragment.class).getView().findViewById(R.id.recyclerView);
        comment(a, "声音清楚");
        waitFor("comments reloaded", () -> list.getAdapter().getItemCount() > 0
                && ((CommentsAdapter) list.getAdapter()).getMCourseComments().get(0).getContent().equals("声音清楚"));
        assertEquals("评论成功", toast());

        a.findViewById(R.id.ll_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView platforms = share.findViewById(R.id.rvList);
        platforms.layout(0, 0, 1080, 600);
        platforms.getChildAt(0).performClick();
        assertEquals("请先安装微信APP", toast());
    }

    @Test
    public void audioScreenShowsTheVipGuideWhenFreeViewsAreUsed() {
        signIn("13800000001");
        for (int id : new int[]{101, 102, 103, 201, 202})
            server.store.table("progress").add(Store.obj("userId", 2, "catalogId", id, "progress", 0, "seconds", 0));
        AudioMultimediaDetailsActivity a = openAudio("301").get();
        a.findViewById(R.id.iv_play).performClick();
        waitFor("vip guide", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.findViewById(R.id.btn_vip).isShown());
        assertNull(a.getMMediaPlayer());
        assertNull(progress(301));
        guide.findViewById(R.id.iv_close).performClick();
        a.findViewById(R.id.ll_download).performClick();
        waitFor("vip guide again", guide::isShowing);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void problemAndServicePagesOpen() {
        List<String> problem = screen(Robolectric.buildActivity(ProblemActivity.class).setup().get());
        List<String> service = screen(Robolectric.buildActivity(ServiceActivity.class).setup().get());
        System.out.println("Problem page: " + problem + "\nService page: " + service);
        assertTrue(problem.contains("常见问题"));
        assertTrue(service.contains("联系客服"));
    }
}
