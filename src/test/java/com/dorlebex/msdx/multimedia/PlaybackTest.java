/*
 * Drives the course details screen, the main screen and PlayerService together under Robolectric,
 * with a student signed in and item 102 of the tag 表格 opened. The tests cover play, pause, speed,
 * seeking, next and previous, the notification buttons, the end of an item, the play list sheet
 * and downloads. Each user action only starts intents, so a test calls deliver or play to hand
 * them to the service before it checks the commands, the icons or the server's progress rows. The
 * helpers here open the sheet, turn the course loop on, wait for a progress tick, read an icon's
 * resource and drag the seek bar.
 */
package com.dorlebex.msdx.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.module.learn.labelfrag.LearnCacheFragment;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.PlayListFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioIntroductionFragment;
import com.dorlebex.msdx.module.play.PlayInfo;
import com.dorlebex.msdx.service.PlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** Playback through PlayerService and media3, the play list sheet, downloads. */
public class PlaybackTest extends MultimediaTest {

    /** Opens the play list sheet of the screen. */
    static PlayListFragment playList(MultimediaDetailsActivity a) {
        a.findViewById(R.id.rl_play_list).performClick();
        // The sheet is shown through a fragment transaction, so the main looper must run before
        // the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (PlayListFragment) a.getSupportFragmentManager().findFragmentByTag("DF");
    }

    /** Switches the course loop on in the play list sheet: the 2 s stand-in tone then plays on, with progress ticks. */
    void courseLoop(MultimediaDetailsActivity a) {
        PlayListFragment sheet = playList(a);
        // One tap turns list loop into course loop, as the sheet test checks. This keeps the short
        // tone repeating so ticks keep coming while a test goes on.
        sheet.getView().findViewById(R.id.ll_looper).performClick();
        sheet.dismiss();
        // Runs the looper so the dismissal is done before the test touches the screen again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays until a progress tick of the item has come: the screen then counts the item as playing
     * (a switch to another item plays on only then). PlayerService keeps each tick in MMKV.
     */
    void tick(int id) {
        play("progress of " + id, () -> {
            // PlayerService writes the current PlayInfo as JSON under this key. A null value means
            // no tick has come yet, so the loop goes on until play's 10 s limit.
            String info = MMKV.defaultMMKV().decodeString(KvConstant.PLAY_INFO_POSITION);
            return info != null && new Gson().fromJson(info, PlayInfo.class).getPlayId() == id;
        });
    }

    static int icon(ImageView v) {
        // Gives the drawable's resource id, so icons can be compared with R.drawable constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Drags the seek bar to the value as a finger would. */
    static void drag(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener in the order a touch gives, with fromUser true on the change, so code
        // that acts on any of the three steps sees the drag.
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onProgressChanged(bar, value, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void playPauseSpeedSeekAndTheSavedPosition() {
        signIn(STUDENT);
        MainActivity main = startSignedIn();
        MultimediaDetailsActivity a = details(102, false);
        courseLoop(a);
        ImageView button = a.findViewById(R.id.iv_play);
        SeekBar bar = a.findViewById(R.id.progress);
        // a pause while the item still loads holds it
        button.performClick();
        // The first tap starts loading, and the icon becomes zanting once playback runs. The next
        // tap pauses and must yield exactly one TYPE_PAUSE command.
        play("started", () -> icon(button) == R.drawable.zanting);
        button.performClick();
        assertEquals(List.of(PlayerService.TYPE_PAUSE), deliver());
        assertEquals(R.drawable.icon_bofang, icon(button));
        // After 1.5 s the icon still shows play and the bar is still at 0, so the pause held.
        pass(1500);
        assertEquals(R.drawable.icon_bofang, icon(button));
        assertEquals(0, bar.getProgress());

        button.performClick();
        play("progress on the screen", () -> bar.getProgress() > 0);
        assertEquals(R.drawable.zanting, icon(button));
        View mini = main.findViewById(R.id.cv_play);
        assertEquals(View.VISIBLE, mini.getVisibility());
        // The main screen's mini player shows the title of the playing item.
        assertEquals("第2讲 函数练习", ((TextView) mini.findViewById(R.id.tv_notification_title)).getText().toString());

        button.performClick();
        assertEquals(List.of(PlayerService.TYPE_PAUSE), deliver());
        assertEquals(R.drawable.icon_bofang, icon(button));
        assertEquals(R.drawable.icon_bofang, icon(mini.findViewById(R.id.iv_notification_play_state)));
        // The notification's play-state button gives one TYPE_CONTROL_STATE command, which resumes
        // playback, and the screen's icon follows.
        tapNotification(R.id.iv_notification_play_state);
        assertEquals(List.of(PlayerService.TYPE_CONTROL_STATE), deliver());
        assertEquals(R.drawable.zanting, icon(button));

        a.findViewById(R.id.tv_speed).performClick();
        assertEquals("1.5倍", ((TextView) a.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(List.of(PlayerService.TYPE_SPEED), deliver());
        // One tap moves the speed to 1.5, and the command carries exactly 1.5f.
        assertEquals(1.5f, last(PlayerService.TYPE_SPEED).getFloatExtra(PlayerService.PARAM_PLAY_SPEED, 0), 0);

        // Pauses and flushes the pending commands, so the deliver after the drag returns only the
        // seek command.
        button.performClick();
        deliver();
        drag(bar, bar.getMax() / 2);
        assertEquals(List.of(PlayerService.TYPE_UPDATE_POSITION), deliver());
        // The position is sent as a fraction of the bar: half of max gives 0.5, within 0.01.
        assertEquals(0.5f, last(PlayerService.TYPE_UPDATE_POSITION).getFloatExtra(PlayerService.PARAM_PLAY_POSITION, 0), 0.01f);
        // leaving the screen saves the position on the stand-in
        leave(a);
        // Progress rows are keyed by user 2 and item 102. The saved seconds must equal the bar's
        // progress, so the bar counts seconds.
        waitFor("position saved", () -> progressRow(2, 102).get("seconds").getAsInt() == bar.getProgress());
        // the mini player opens the details of the item
        mini.performClick();
        // Robolectric only records the mini player's start. The recorded intent carries id 102 and
        // is used to open the screen again.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(102, back.getIntExtra(MultimediaDetailsActivity.PARAM_ID, -1));
        MultimediaDetailsActivity again = details(back);
        assertTrue(texts(DetailsTest.page(again, AudioIntroductionFragment.class).getView(), new ArrayList<>()).contains("第2讲 函数练习"));
    }

    /** The system may stop PlayerService and start it again in the same process; the app's other cached files stay. */
    @Test
    public void playerServiceStartsAgainAfterTheSystemStoppedIt() throws IOException {
        // Writes a journal file under the image cache folder and a small file next to it. Two
        // service lifetimes in a row must leave both files in place.
        File images = new File(app.getCacheDir(), "image_manager_disk_cache"), shared = new File(app.getCacheDir(), "share.png");
        images.mkdirs();
        Files.write(new File(images, "journal").toPath(), "libcore.io.DiskLruCache".getBytes());
        Files.write(shared.toPath(), new byte[]{1, 2, 3});
        Robolectric.buildService(PlayerService.class).create().destroy();
        Robolectric.buildService(PlayerService.class).create().destroy();
        assertTrue(new File(images, "journal").isFile());
        assertTrue(shared.isFile());
    }

    /** The ids of the items the service reports ready. */
    public static class Readies {
        final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void on(PlayInfo info) {
            // Keeps only state 7 events and keeps duplicates, so a test can count how often one id
            // is reported.
            if (info.getState() == 7) ids.add(info.getPlayId());
        }
    }

    @Test
    public void nextPreviousAndTheNotificationButtons() {
        signIn(STUDENT);
        MainActivity main = startSignedIn();
        MultimediaDetailsActivity a = details(102, false);
        courseLoop(a);
        Readies readies = new Readies();
        // Registered before the switch, so every report about the second item is caught.
        EventBus.getDefault().register(readies);
        a.findViewById(R.id.iv_play).performClick();
        tick(102);
        // the play list of the tag 表格 runs 203 202 201 103 102 101
        a.findViewById(R.id.iv_after_item).performClick();
        tick(101);
        // the second item is reported ready once, not by the first one's listener too
        assertEquals(1, Collections.frequency(readies.ids, 101));
        assertEquals("第1讲 函数基础", notificationText());
        // 101 ends the list, so a further next shows the multimedia_last toast instead of
        // switching.
        a.findViewById(R.id.iv_after_item).performClick();
        assertEquals(a.getString(R.string.multimedia_last), toast());
        a.findViewById(R.id.iv_before_item).performClick();
        tick(102);
        assertEquals("第2讲 函数练习", notificationText());

        // The notification's previous button moves from 102 to 103, one step back in the list
        // order above.
        tapNotification(R.id.iv_notification_before);
        tick(103);
        assertEquals("第3讲 函数总结", notificationText());
        tapNotification(R.id.iv_notification_next);
        tick(102);
        // with the screen closed, the service loads and plays the next item itself; the mini player and the notification follow
        close(a);
        // Hands over whatever the closing screen started before the notification is tapped.
        deliver();
        tapNotification(R.id.iv_notification_next);
        tick(101);
        assertEquals("第1讲 函数基础", ((TextView) main.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("第1讲 函数基础", notificationText());
        tapNotification(R.id.iv_notification_before);
        tick(102);
        assertEquals("第2讲 函数练习", notificationText());
        // Cancel hides the mini player and removes the notification, so notificationText gives
        // null.
        tapNotification(R.id.iv_notification_cancel);
        deliver();
        assertEquals(View.GONE, main.findViewById(R.id.cv_play).getVisibility());
        assertEquals(null, notificationText());
    }

    @Test
    public void aFinishedItemSavesItsEndAndTheHomeTabRefreshes() {
        signIn(STUDENT);
        MainActivity main = startSignedIn();
        RecyclerView courses = main.findViewById(R.id.recyclerView);
        // The home list must be filled first, so that its later text can show the refresh.
        waitFor("courses", () -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0);
        MultimediaDetailsActivity a = details(102, false);
        // Without the course loop the item plays to its end, and its server row reaches progress
        // 100.
        a.findViewById(R.id.iv_play).performClick();
        play("finished", () -> progressRow(2, 102) != null && progressRow(2, 102).get("progress").getAsInt() == 100);
        play("home refreshed", () -> texts(courses, new ArrayList<>()).contains("已观看100%"));
        // the end moves the screen to the next item of the list
        play("next item shown", () -> texts(DetailsTest.page(a, AudioIntroductionFragment.class).getView(), new ArrayList<>()).contains("第1讲 函数基础"));
    }

    @Test
    public void playListSheetShowsTheTagLoopAndDownloads() {
        signIn(STUDENT);
        makeVip(STUDENT);
        MultimediaDetailsActivity a = details(102, false);
        PlayListFragment sheet = playList(a);
        View v = sheet.getView();
        assertEquals("播放列表（表格）", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        // The list holds 6 items in the order 203 202 201 103 102 101, so row 4 is 102. It is
        // drawn in #00d9cd as the current item.
        assertEquals("共6节", ((TextView) v.findViewById(R.id.tv_play_list_num)).getText().toString());
        RecyclerView rows = v.findViewById(R.id.rv_play_list);
        TextView current = row(rows, 4).findViewById(R.id.tv_title);
        assertEquals("第2讲 函数练习", current.getText().toString());
        assertEquals(Color.parseColor("#00d9cd"), current.getCurrentTextColor());

        TextView loop = v.findViewById(R.id.tv_looper_state);
        assertEquals("列表循环", loop.getText().toString());
        // Each tap flips the loop and sends TYPE_CHANGE_LOOPER. The defaults given to
        // getBooleanExtra are the opposite of the expected value, so a missing extra fails.
        v.findViewById(R.id.ll_looper).performClick();
        assertEquals("课程循环", loop.getText().toString());
        deliver();
        assertTrue(last(PlayerService.TYPE_CHANGE_LOOPER).getBooleanExtra(PlayerService.PARAM_PLAY_LOOPER, false));
        v.findViewById(R.id.ll_looper).performClick();
        assertEquals("列表循环", loop.getText().toString());
        deliver();
        assertFalse(last(PlayerService.TYPE_CHANGE_LOOPER).getBooleanExtra(PlayerService.PARAM_PLAY_LOOPER, true));

        // 第3讲 (103) is the row above
        row(rows, 3).findViewById(R.id.iv_download).performClick();
        // Waits until the row's label reads 已下载 and is visible. The file then lies under the
        // user's phone folder, in audio, named by the item's title.
        play("downloaded", () -> "已下载".equals(((TextView) row(rows, 3).findViewById(R.id.tv_download)).getText().toString())
                && row(rows, 3).findViewById(R.id.tv_download).getVisibility() == View.VISIBLE);
        assertTrue(new File(app.getFilesDir(), STUDENT + "/audio/第3讲 函数总结").isFile());
    }

    @Test
    public void downloadShowsProgressStoresPerUserAndPlaysTheLocalFile() throws Exception {
        signIn(STUDENT);
        makeVip(STUDENT);
        MainActivity main = startSignedIn();
        MultimediaDetailsActivity a = details(102, false);
        TextView state = a.findViewById(R.id.tv_download);
        List<String> seen = new ArrayList<>();
        // Records every text the label passes through, so the test can check that 100% was shown
        // between the start and the end.
        state.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        a.findViewById(R.id.ll_download).performClick();
        play("downloaded", () -> state.getText().toString().equals("已下载"));
        assertTrue(seen.toString(), seen.contains("100%"));
        File file = new File(app.getFilesDir(), STUDENT + "/audio/第2讲 函数练习");
        // The stored file begins with the RIFF header of the tone that was served.
        assertEquals("RIFF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        // A second tap on a finished download only shows the already-downloaded toast.
        a.findViewById(R.id.ll_download).performClick();
        waitFor("already downloaded", () -> a.getString(R.string.multimedia_details_already_download).equals(toast()));

        a.findViewById(R.id.iv_play).performClick();
        play("played to the end", () -> progressRow(2, 102) != null && progressRow(2, 102).get("progress").getAsInt() == 100);
        // The TYPE_INIT command's item points at the local file as a file URL, so playback used
        // the download.
        assertEquals("file://" + file.getPath(), ((CourseInfoCatalog) last(PlayerService.TYPE_INIT).getSerializableExtra(PlayerService.PARAM_PLAY_ITEM)).getAudioUrl());

        // the stored copy keeps the position when the screen is left
        MultimediaDetailsActivity b = details(102, false);
        assertEquals("已下载", ((TextView) b.findViewById(R.id.tv_download)).getText().toString());
        // Dragging to 60 and leaving the screen updates the stored copy. The MMKV download list
        // then has item 102 first, with progress 60.
        drag(b.findViewById(R.id.progress), 60);
        leave(b);
        List<CourseInfoCatalog> stored = new Gson().fromJson(MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE_AUDIO),
                new TypeToken<List<CourseInfoCatalog>>() {
                }.getType());
        assertEquals(102, stored.get(0).getId());
        assertEquals(60f, stored.get(0).getProgress(), 0);

        // the learn tab's cache lists it under audio
        main.findViewById(R.id.rg_bottom).findViewById(R.id.i_learn).performClick();
        LearnCacheFragment cache = DetailsTest.page(main, LearnCacheFragment.class);
        RecyclerView types = cache.getView().findViewById(R.id.rv_type);
        row(types, 1).performClick();
        RecyclerView cached = cache.getView().findViewById(R.id.recyclerView);
        assertEquals("第2讲 函数练习", ((TextView) row(cached, 0).findViewById(R.id.tv_title)).getText().toString());
    }
}
