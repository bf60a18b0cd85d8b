/*
 * Downloads course audio or video files with PRDownloader into per-user folders and records each
 * finished item in a list stored in MMKV. download builds the target folder from the signed-in
 * user's telephone and streams progress as DownLoadInfo events on EventBus. When the file is done,
 * complete rewrites the item's URL to the local file path, stores the list, and later posts a
 * refresh event. One lazily created instance holds the paths and the last loaded list, so all
 * calls share that state.
 */
package com.dorlebex.msdx.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.module.multimedia.download.DownLoadInfo;
import com.dorlebex.msdx.utils.Calculation;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载
 */

public class DownloadManager {

    /**
     * External app cache directory, which Android returns as null when shared storage is
     * unavailable.
     */
    private final File cacheFile;
    /**
     * A folder under the app's external Downloads directory, ending with a separator so a file
     * name can be appended.
     */
    private final String versionPath;
    private final MMKV mmkv = MMKV.defaultMMKV();
    private String audioPath;
    private String videoPath;
    /**
     * Holds the list last read in complete. Each call replaces it with a fresh copy from MMKV.
     */
    private ArrayList<CourseInfoCatalog> downLoadList;

    /**
     * Built once through the holder class. Audio and video paths are set only when a user is
     * logged in at that moment; download sets them again for the user signed in then.
     */
    private DownloadManager() {
        // With the database enabled, PRDownloader keeps progress so unfinished downloads can be
        // resumed.
        PRDownloader.initialize(MsdxApplication.getInstance(), PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build());
        Context context = MsdxApplication.getInstance();
        String storagePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        cacheFile = context.getExternalCacheDir();
        versionPath = storagePath + File.separator + "version" + File.separator;

        if (UserManager.getInstance().isLogin()) {
            String filesDir = context.getFilesDir().getAbsolutePath();
            // The paths take the form filesDir/<telephone>/audio/ and filesDir/<telephone>/video/,
            // so each signed-in user gets separate folders.
            audioPath = filesDir + File.separator + UserManager.getInstance().getUser().getTelephone() + File.separator + "audio" + File.separator;
            videoPath = filesDir + File.separator + UserManager.getInstance().getUser().getTelephone() + File.separator + "video" + File.separator;
        }
    }

    public static DownloadManager getInstance() {
        // The holder class is initialized only on first access, and JVM class initialization
        // creates the instance once even across threads.
        return Single.instance;
    }

    public String getVersionPath() {
        return versionPath;
    }

    public String getAudioPath() {
        // Null if no user was logged in at construction and download has not run yet.
        return audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    /**
     * Requires a logged-in user, since the paths are rebuilt from getUser(). The file is saved
     * under the item's name, so items with the same name overwrite each other in the folder.
     */
    public void download(CourseInfoCatalog courseInfoCatalog, boolean isDownloadVideo) {
        Log.d("download", "***************************************开始下载：" + courseInfoCatalog.getName());
        String filesDir = MsdxApplication.getInstance().getFilesDir().getAbsolutePath();
        audioPath = filesDir + File.separator + UserManager.getInstance().getUser().getTelephone() + File.separator + "audio" + File.separator;
        videoPath = filesDir + File.separator + UserManager.getInstance().getUser().getTelephone() + File.separator + "video" + File.separator;
        // The URL and the folder are chosen by the same flag, so a video is never written to the
        // audio folder.
        PRDownloader.download(isDownloadVideo ? courseInfoCatalog.getVideoUrl() : courseInfoCatalog.getAudioUrl(), isDownloadVideo ? videoPath : audioPath, courseInfoCatalog.getName())
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // A new event object is built on every tick and keyed by course id, so
                        // listeners can tell several downloads apart.
                        DownLoadInfo downLoadInfo = new DownLoadInfo();
                        downLoadInfo.setCourseId(courseInfoCatalog.getId());
                        downLoadInfo.setCurrentBytes(progress.currentBytes);
                        downLoadInfo.setTotalBytes(progress.totalBytes);
                        EventBus.getDefault().post(downLoadInfo);
                        Log.d("download", Calculation.multiplyToInt(Calculation.divToFloat(downLoadInfo.getCurrentBytes(), downLoadInfo.getTotalBytes()), 100.0F) + ".......................................................");
                        // Records the item as soon as the current bytes equal the total, without
                        // waiting for onDownloadComplete.
                        if (progress.currentBytes == progress.totalBytes) {
                            complete(courseInfoCatalog, isDownloadVideo);
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        complete(courseInfoCatalog, isDownloadVideo);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {

                    }
                });
    }

    /**
     * Reads the stored JSON list for the chosen media type, or starts an empty one when nothing is
     * stored.
     */
    private void complete(CourseInfoCatalog courseInfoCatalog, boolean isDownloadVideo) {
        String downLoadStr = mmkv.decodeString(isDownloadVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO);
        if (!TextUtils.isEmpty(downLoadStr)) {
            downLoadList = new Gson().fromJson(downLoadStr, new TypeToken<List<CourseInfoCatalog>>() {
            }.getType());
        } else {
            downLoadList = new ArrayList<>();
        }

        // Mutates the caller's object: its remote URL is replaced by the local file path, which is
        // what gets stored and what the caller sees afterwards.
        if (isDownloadVideo) {
            courseInfoCatalog.setVideoUrl(videoPath + courseInfoCatalog.getName());
        } else {
            courseInfoCatalog.setAudioUrl(audioPath + courseInfoCatalog.getName());
        }

        // New items go to the front, so the stored list runs newest first. contains relies on
        // CourseInfoCatalog's equals.
        if (!downLoadList.contains(courseInfoCatalog)) {
            downLoadList.add(0, courseInfoCatalog);
        }
        // Written back under the same key it was read from.
        mmkv.encode(isDownloadVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO, new Gson().toJson(downLoadList));

        // Posted only after the list has been written to MMKV, so receivers that reread it see the
        // new entry.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the main thread after 1000 ms with UPDATE_LOCAL_FILE and no data.
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_LOCAL_FILE));
            }
        }, 1000);

    }

    private static class Single {
        private final static DownloadManager instance = new DownloadManager();
    }
}
