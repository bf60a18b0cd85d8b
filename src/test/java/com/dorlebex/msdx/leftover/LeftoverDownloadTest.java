package com.dorlebex.msdx.leftover;

import static com.dorlebex.msdx.leftover.LeftoverScreensTest.idle;
import static com.dorlebex.msdx.leftover.LeftoverScreensTest.openAudio;
import static com.dorlebex.msdx.leftover.LeftoverScreensTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import server.Store;

/**
 * Downloads (PRDownloader's DownLoadActiviry, okdownload's QueueActivity) and the screens that play
 * a downloaded item. The downloaded screens save progress only when a ping reaches the Internet;
 * this sandbox has no ping, so the device is shadowed as online.
 */
@Config(instrumentedPackages = "com.blankj.utilcode.util", shadows = LeftoverDownloadTest.Online.class)
public class LeftoverDownloadTest extends AppTest {

    @Implements(NetworkUtils.class)
    public static class Online {
        @Implementation
        protected static boolean isAvailableByPing() {
            return true;
        }
    }

    JsonObject progress(int catalogId) {
        for (JsonObject p : server.store.rows("progress", "userId", 2))
            if (p.get("catalogId").getAsInt() == catalogId) return p;
        return null;
    }

    /** The catalog item as the detail answer gives it, in the JSON the download screens take. */
    static String item(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        CourseDescBean[] desc = new CourseDescBean[1];
        new MultimediaDetailsRepo().catalogDescription("t", params, new ResultCallback<CourseDescBean>(CourseDescBean.class) {
            @Override
            public void onSuccess(CourseDescBean data) {
                desc[0] = data;
            }
        });
        waitFor("detail", () -> desc[0] != null);
        return new Gson().toJson(desc[0].getCourseInfoCatalogs().get(desc[0].getCourseInfoCatalogCurrentIndex()));
    }

    /** Runs DownLoadActiviry on the intent until the item is stored; returns the stored item. */
    static CourseInfoCatalog download(Intent intent) {
        Activity a = Robolectric.buildActivity(DownLoadActiviry.class, intent).setup().get();
        waitFor("download", () -> MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE) != null);
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        assertEquals("已完成", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        List<CourseInfoCatalog> stored = new Gson().fromJson(MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE),
                new TypeToken<List<CourseInfoCatalog>>() {}.getType());
        assertTrue(new File(stored.get(0).getAbsolutePath()).length() > 0);
        return stored.get(0);
    }

    @Test
    public void audioDownloadButtonDownloadsAndTheDownloadedAudioPlaysAndSavesProgress() {
        signIn("13800000001");
        server.store.table("subscriptions").add(Store.obj("userId", 2, "courseTagId", 2, "expires", System.currentTimeMillis() + 86_400_000L));
        AudioMultimediaDetailsActivity audio = openAudio("302").get();
        audio.findViewById(R.id.ll_download).performClick();
        Intent[] next = new Intent[1];
        waitFor("download screen", () -> (next[0] = shadowOf(audio).getNextStartedActivity()) != null);
        assertEquals(DownLoadActiviry.class.getName(), next[0].getComponent().getClassName());
        CourseInfoCatalog stored = download(next[0]);
        assertEquals(302, stored.getId());
        audio.findViewById(R.id.ll_download).performClick();
        waitFor("already downloaded", () -> "已下载".equals(LeftoverScreensTest.toast()));
        assertEquals(null, shadowOf(audio).getNextStartedActivity());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadAudioMultimediaDetailsActivity.class)
                .putExtra("info", new Gson().toJson(stored));
        ActivityController<DownLoadAudioMultimediaDetailsActivity> c = Robolectric.buildActivity(DownLoadAudioMultimediaDetailsActivity.class, intent).setup();
        DownLoadAudioMultimediaDetailsActivity a = c.get();
        assertTrue(screen(a).contains("第2讲 排版练习"));
        a.findViewById(R.id.iv_play).performClick();
        assertTrue(a.getMMediaPlayer().isPlaying());
        idle(1);
        c.pause();
        waitFor("progress saved", () -> progress(302) != null && progress(302).get("seconds").getAsInt() == 1);
        c.stop().destroy();
    }

    @Test
    public void downloadedVideoPlaysAndSavesProgress() {
        signIn("13800000001");
        Intent toDownload = new Intent(RuntimeEnvironment.getApplication(), DownLoadActiviry.class).putExtra("courseInfoCatalog", item(101));
        CourseInfoCatalog stored = download(toDownload);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadVideoMultimediaDetailsActivity.class)
                .putExtra("info", new Gson().toJson(stored));
        ActivityController<DownLoadVideoMultimediaDetailsActivity> c = Robolectric.buildActivity(DownLoadVideoMultimediaDetailsActivity.class, intent).setup();
        DownLoadVideoMultimediaDetailsActivity a = c.get();
        assertTrue(screen(a).containsAll(List.of("视频详情", "第1讲 函数基础", "1.0倍")));
        a.mDetailPlayer.getStartButton().performClick();
        assertEquals(2, a.mDetailPlayer.getCurrentState());
        idle(2);
        c.pause();
        waitFor("progress saved", () -> progress(101) != null && progress(101).get("seconds").getAsInt() == 2);
        c.stop().destroy();
    }

    @Test
    public void queueScreenDownloadsWithOkDownload() {
        signIn("13800000001");
        // a device starts the manifest's providers with the app; okdownload's gives it the context
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.dorlebex.msdx.com.liulishuo.okdownload").close();
        // okdownload checks the free space before it writes a file of known length; the device has 4 MB
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir("msdx/13800000001"), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueueActivity.class).putExtra("courseInfoCatalog", item(301));
        Activity a = Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        waitFor("queue done", () -> rows.getChildCount() == 1
                && "已完成".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.statusTv)).getText()));
        System.out.println("Queue screen: " + screen(a));
        File file = new File(a.getExternalFilesDir("msdx/13800000001"), "media_301.mp3");
        assertEquals(server.store.file("media_301.mp3").length, file.length());
    }
}
