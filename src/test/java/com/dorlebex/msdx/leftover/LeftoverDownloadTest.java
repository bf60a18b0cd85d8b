/*
 * Runs the download screens and the screens that play a downloaded file against the test server,
 * with MMKV as the store they share. download() runs DownLoadActiviry until the item is stored
 * under DOWNLOAD_STORAGE and PRDownloader's threads have ended, then returns the stored entry.
 * That entry's JSON becomes the info extra the player screens are started with. Progress is
 * checked both in the server store's progress rows and in the progress field kept in
 * DOWNLOAD_STORAGE. The okdownload test sets up a content provider and free space before
 * QueueActivity starts, and the last test points an item at a file that cannot be fetched.
 */
package com.dorlebex.msdx.leftover;

import static com.dorlebex.msdx.leftover.LeftoverScreensTest.idle;
import static com.dorlebex.msdx.leftover.LeftoverScreensTest.openAudio;
import static com.dorlebex.msdx.leftover.LeftoverScreensTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.module.multimedia.download.DownLoadActiviry;
import com.dorlebex.msdx.module.multimedia.fragment.AudioMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.DownLoadAudioMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.fragment.DownLoadVideoMultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.okdownload.QueueActivity;
import com.dorlebex.msdx.module.multimedia.okdownload.QueueController;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import server.Store;

/**
 * Downloads (PRDownloader's DownLoadActiviry, okdownload's QueueActivity) and the screens that play
 * a downloaded item. The downloaded screens save progress only while the network is connected.
 */
public class LeftoverDownloadTest extends AppTest {

    /**
     * Returns user 2's progress row for the catalog, or null before any save.
     */
    JsonObject progress(int catalogId) {
        for (JsonObject p : server.store.rows("progress", "userId", 2))
            if (p.get("catalogId").getAsInt() == catalogId) return p;
        return null;
    }

    /** The catalog item as the detail answer gives it, in the JSON the download screens take. */
    static String item(int id) {
        // Asks the detail request for the catalog id and takes the entry at its current index, so
        // the JSON is the same entry the app itself would pass on.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        CourseDescBean[] desc = new CourseDescBean[1];
        new MultimediaDetailsRepo().catalogDescription("t", params, new ResultCallback<CourseDescBean>(CourseDescBean.class) {
            @Override
            public void onSuccess(CourseDescBean data) {
                desc[0] = data;
            }
        });
        // Only onSuccess sets desc, so a failed request leaves this wait to time out.
        waitFor("detail", () -> desc[0] != null);
        return new Gson().toJson(desc[0].getCourseInfoCatalogs().get(desc[0].getCourseInfoCatalogCurrentIndex()));
    }

    static List<CourseInfoCatalog> list(String key) {
        // Gives null when the key was never written, since Gson returns null for null input.
        return new Gson().fromJson(MMKV.defaultMMKV().decodeString(key), new TypeToken<List<CourseInfoCatalog>>() {}.getType());
    }

    /**
     * Runs DownLoadActiviry on the intent until the item is stored; the screen coming back and its row
     * bound again download it no more. Returns the stored item.
     */
    static CourseInfoCatalog download(Intent intent) {
        ActivityController<DownLoadActiviry> c = Robolectric.buildActivity(DownLoadActiviry.class, intent).setup();
        Activity a = c.get();
        waitFor("download", () -> MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE) != null);
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Row 0 reads 已完成 once the item is stored.
        assertEquals("已完成", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        // Pausing and resuming, then rebinding the row, must not start a second download. The
        // waits below let any such thread end before the stored items are counted.
        c.pause().resume();
        rows.getAdapter().notifyDataSetChanged();
        idle(1);
        // Threads named with the PRDownloader- prefix are taken as the download workers, and none
        // may be left running.
        waitFor("downloads end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("PRDownloader-")));
        idle(2);
        assertEquals(1, rows.getAdapter().getItemCount());
        List<CourseInfoCatalog> stored = list(KvConstant.DOWNLOAD_STORAGE);
        assertEquals(1, stored.size());
        // A non-empty file at the stored path shows the bytes were written, not just the entry.
        assertTrue(new File(stored.get(0).getAbsolutePath()).length() > 0);
        return stored.get(0);
    }

    @Test
    public void audioDownloadButtonDownloadsAndTheDownloadedAudioPlaysAndSavesProgress() {
        signIn("13800000001");
        // A subscription to course tag 2 expiring one day ahead (86 400 000 ms) is added to the
        // server store before the audio screen opens.
        server.store.table("subscriptions").add(Store.obj("userId", 2, "courseTagId", 2, "expires", System.currentTimeMillis() + 86_400_000L));
        AudioMultimediaDetailsActivity audio = openAudio("302").get();
        audio.findViewById(R.id.ll_download).performClick();
        Intent[] next = new Intent[1];
        waitFor("download screen", () -> (next[0] = shadowOf(audio).getNextStartedActivity()) != null);
        assertEquals(DownLoadActiviry.class.getName(), next[0].getComponent().getClassName());
        CourseInfoCatalog stored = download(next[0]);
        assertEquals(302, stored.getId());
        // A second tap finds the item already stored: it only shows the 已下载 toast and starts
        // nothing.
        audio.findViewById(R.id.ll_download).performClick();
        waitFor("already downloaded", () -> "已下载".equals(LeftoverScreensTest.toast()));
        assertEquals(null, shadowOf(audio).getNextStartedActivity());

        // Gives the stored path a 2000 ms duration and a preparation delay of 0, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadAudioMultimediaDetailsActivity.class)
                .putExtra("info", new Gson().toJson(stored));
        ActivityController<DownLoadAudioMultimediaDetailsActivity> c = Robolectric.buildActivity(DownLoadAudioMultimediaDetailsActivity.class, intent).setup();
        DownLoadAudioMultimediaDetailsActivity a = c.get();
        assertTrue(screen(a).contains("第2讲 排版练习"));
        a.findViewById(R.id.iv_15_).performClick();
        a.findViewById(R.id.iv__15).performClick();
        a.findViewById(R.id.iv_play).performClick();
        assertTrue(a.getMMediaPlayer().isPlaying());
        // One second of playback, so the pause saves 1 s to the server and about 1000 to the
        // stored item.
        idle(1);
        c.pause();
        waitFor("progress saved", () -> progress(302) != null && progress(302).get("seconds").getAsInt() == 1);
        assertEquals(1000f, list(KvConstant.DOWNLOAD_STORAGE).get(0).getProgress(), 100f);
        // played to the end, a tap plays it again with the seek bar on
        c.resume();
        a.findViewById(R.id.iv_play).performClick();
        // Two more seconds take the position past the 2000 ms end, so playback stops and the seek
        // bar is disabled.
        idle(2);
        assertTrue(!a.getMMediaPlayer().isPlaying() && !a.findViewById(R.id.seekBar).isEnabled());
        a.findViewById(R.id.iv_play).performClick();
        assertTrue(a.getMMediaPlayer().isPlaying() && a.findViewById(R.id.seekBar).isEnabled());
        MediaPlayer player = a.getMMediaPlayer();
        // Destroying the screen releases its player, leaving the shadow in the END state.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void downloadedVideoPlaysAndSavesProgress() {
        signIn("13800000001");
        // An entry for 301 already queued must still be queued after 101 downloads.
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_QUEUE, "[" + item(301) + "]");
        Intent toDownload = new Intent(RuntimeEnvironment.getApplication(), DownLoadActiviry.class).putExtra("courseInfoCatalog", item(101));
        CourseInfoCatalog stored = download(toDownload);
        assertEquals(301, list(KvConstant.DOWNLOAD_QUEUE).get(0).getId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadVideoMultimediaDetailsActivity.class)
                .putExtra("info", new Gson().toJson(stored));
        ActivityController<DownLoadVideoMultimediaDetailsActivity> c = Robolectric.buildActivity(DownLoadVideoMultimediaDetailsActivity.class, intent).setup();
        DownLoadVideoMultimediaDetailsActivity a = c.get();
        assertTrue(screen(a).containsAll(List.of("视频详情", "第1讲 函数基础", "1.0倍")));
        a.mDetailPlayer.getStartButton().performClick();
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, a.mDetailPlayer.getCurrentState());
        // Two seconds of playback, so the pause saves 2 s to the server and about 2000 to the
        // stored list.
        idle(2);
        c.pause();
        waitFor("progress saved", () -> progress(101) != null && progress(101).get("seconds").getAsInt() == 2);
        assertEquals(2000f, list(KvConstant.DOWNLOAD_STORAGE).get(0).getProgress(), 100f);
        // the download list gone from storage, the next pause still saves to the server
        c.resume();
        // One more second makes 3 s, and the stored list is removed before the pause.
        idle(1);
        MMKV.defaultMMKV().removeValueForKey(KvConstant.DOWNLOAD_STORAGE);
        c.pause();
        waitFor("progress saved again", () -> progress(101).get("seconds").getAsInt() == 3);
        c.stop().destroy();
    }

    @Test
    public void queueScreenDownloadsWithOkDownload() throws Exception {
        signIn("13800000001");
        // a device starts the manifest's providers with the app; okdownload's gives it the context
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.dorlebex.msdx.com.liulishuo.okdownload").close();
        // okdownload checks the free space before it writes a file of known length; the device has 4 MB
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir("msdx/13800000001"), 1000, 1000, 1000);
        // the folder also holds files PRDownloader saved there
        File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("msdx/13800000001"), "第1讲 函数基础");
        // One-byte files with lesson names, so the delete below can be seen to leave them in
        // place.
        Files.write(other.toPath(), new byte[1]);
        Files.write(new File(other.getParent(), "第2讲 排版练习").toPath(), new byte[1]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueueActivity.class).putExtra("courseInfoCatalog", item(301));
        Activity a = Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Waits until the single row reads 已完成.
        waitFor("queue done", () -> rows.getChildCount() == 1
                && "已完成".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.statusTv)).getText()));
        System.out.println("Queue screen: " + screen(a));
        File file = new File(a.getExternalFilesDir("msdx/13800000001"), "media_301.mp3");
        // The local file's length must equal the server's file, so the whole body was written.
        assertEquals(server.store.file("media_301.mp3").length, file.length());
        // deleting the download at row 0 deletes its file, not another in the folder
        Field controller = QueueActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        ((QueueController) controller.get(a)).deleteFiles(0);
        assertTrue(!file.exists() && other.exists() && new File(other.getParent(), "第2讲 排版练习").exists());
    }

    @Test
    public void aFailedDownloadShowsItAndLeavesTheQueue() {
        signIn("13800000001");
        JsonObject missing = JsonParser.parseString(item(101)).getAsJsonObject();
        // The detail entry for 101, with fileUrl pointed at files/missing so the download fails.
        missing.addProperty("fileUrl", server.base() + "files/missing");
        Activity a = Robolectric.buildActivity(DownLoadActiviry.class, new Intent(RuntimeEnvironment.getApplication(), DownLoadActiviry.class)
                .putExtra("courseInfoCatalog", missing.toString())).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        waitFor("download failed", () -> "下载失败".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText()));
        // The failed item is taken out of DOWNLOAD_QUEUE, leaving an empty list. An absent key
        // would give null and fail here.
        assertEquals(0, list(KvConstant.DOWNLOAD_QUEUE).size());
    }
}
