/*
 * Plays course media in a foreground service around one ExoPlayer that reads through a disk cache.
 * Intents carry a command code in PARAM_STATE_TYPE, from screens or from the notification's
 * buttons; onStartCommand dispatches each one and then refreshes the notification. init() loads
 * the current item's audio or video URL, attaches the one listener that reacts to readiness and
 * completion, and starts playback. Playback state and progress go out as PlayInfo events on
 * EventBus. The current item, its list id and the position are kept in MMKV, so a later command
 * can rebuild the item after the service has lost it. Next and previous either load the entry in
 * the service or hand its id to the details screen, depending on isPlayBackground.
 */
package com.dorlebex.msdx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.entity.SaveBean;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.KvManager;
import com.dorlebex.msdx.manager.PlayListManager;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.module.play.PlayInfo;
import com.dorlebex.msdx.utils.Calculation;
import com.dorlebex.msdx.utils.DateUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放服务
 *
 */
public class PlayerService extends Service implements IService {
    public static final String ACTION = "com.dorlebex.msdx.play.service";

    /**
     * Keys of the intent extras that onStartCommand reads for the matching command.
     */
    public static final String PARAM_PLAY_ITEM = "param_play_item";
    public static final String PARAM_PLAY_LOOPER = "param_play_looper";
    public static final String PARAM_PLAY_VIDEO = "param_play_video";
    public static final String PARAM_PLAY_SPEED = "param_play_speed";
    public static final String PARAM_PLAY_SETUP = "param_play_setup";
    public static final String PARAM_PLAY_POSITION = "param_play_postion";
    public static final String PARAM_STATE_TYPE = "param_state_type";
    private static final String TAG = "PlayerService";

    public static final String PARAM_PLAY_ALL = "param_play_all";
    public static final String PARAM_FROM_DETAIL = "param_from_detail";

    /**
     * Command codes carried in PARAM_STATE_TYPE; onStartCommand switches on them, and a missing
     * extra reads as -1, which matches no case.
     */
    public static final int TYPE_START = 0x65;
    public static final int TYPE_PAUSE = 0x66;
    public static final int TYPE_STOP = 0x67;
    public static final int TYPE_BEFORE = 0x68;
    public static final int TYPE_NEXT = 0x69;
    public static final int TYPE_NOTIFICATION = 0x6a;
    public static final int TYPE_UPDATE_POSITION = 0x6b;
    public static final int TYPE_INIT = 0x6c;
    public static final int TYPE_CANCEL = 0x6d;
    public static final int TYPE_SPEED = 0x6e;
    public static final int TYPE_SETUP = 0x6f;
    public static final int TYPE_BACKGROUND = 0x70;
    public static final int TYPE_CONTROL_STATE = 0x71;
    public static final int TYPE_SAVE_STATE = 0x72;
    public static final int TYPE_CHANGE_LOOPER = 0x73;

    private static final String CHANNEL_ID = "ms";
    /**
     * One id is used for startForeground, notify and cancel, so each showNotification call
     * replaces the same notification instead of adding another.
     */
    public static final int ID_NOTIFICATION = 100;
    /**
     * Distinct request codes keep the PendingIntents apart: intents that differ only in their
     * extras count as equal, so with a shared code FLAG_UPDATE_CURRENT would let one button's
     * extras overwrite another's.
     */
    public static final int REQUEST_CODE_PLAY = 10;
    public static final int REQUEST_CODE_NEXT = 11;
    public static final int REQUEST_CODE_BEFORE = 12;
    public static final int REQUEST_CODE_CANCEL = 13;
    public static final int REQUEST_CODE_ICON = 14;
    public static final int REQUEST_CODE_TITLE = 15;
    public static final int REQUEST_CODE_DETAIL = 16;

    /**
     * Created in onCreate and released in onDestroy; each method that touches it runs on the main
     * thread, the same thread the handler posts to.
     */
    ExoPlayer player;
    /**
     * Starts true; init and start clear it and pause sets it. It picks the notification's
     * play/pause image and gates the ended and ready handling in the listener.
     */
    private boolean isPause = true;
    private CourseInfoCatalog item;
    private boolean isShowNotification;//是否显示了notification
    private NotificationManager manager;
    private Handler handler;
    /**
     * Seek target delivered with TYPE_INIT or TYPE_UPDATE_POSITION and handed to seekTo, which
     * converts it using the duration.
     */
    private float positionValue = 0.00f;
    /**
     * Asks the ready handler to apply positionValue once; before and next clear it so the new item
     * does not seek to the old target.
     */
    private boolean isNeedUpdate;
    /**
     * Time of the last accepted updateUiPosition call, used to throttle it.
     */
    private long timeFlag;
    private boolean isLooperCourse;
    /**
     * Set at the first end of an item and cleared by init, so completion handling runs once per
     * loaded item.
     */
    private boolean isEnd = false;
    /**
     * True when no details screen drives playback; before and next then fetch and play the entry
     * inside the service.
     */
    private boolean isPlayBackground;
    /**
     * Chooses the video URL and surface handling in init; setSurface ignores surfaces while it is
     * false.
     */
    private boolean isPlayVideo;
    private Surface surface;
    /**
     * Code of the command currently being handled; -1 when the intent had none.
     */
    private int state;
    /**
     * Position in milliseconds captured when switching from video to audio; the ready handler
     * seeks to it once and then zeroes it.
     */
    private long savePosition;
    private SimpleCache simpleCache;
    /**
     * Kept so the next init can remove it before adding a new one.
     */
    private Player.Listener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Context context = MsdxApplication.getInstance().getApplicationContext();

        // A folder of its own: SimpleCache deletes every file in its folder that it does not know.
        File cacheDir = new File(context.getCacheDir(), "media");
        // Keeps the cache index in a database, so cached spans survive a restart of the service.
        StandaloneDatabaseProvider standaloneDatabaseProvider = new StandaloneDatabaseProvider(context);

        // Evicts least recently used data once the cache passes 1024 × 1024 × 1024 bytes, which is
        // 1 GiB.
        LeastRecentlyUsedCacheEvictor leastRecentlyUsedCacheEvictor = new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024L);

        simpleCache = new SimpleCache(cacheDir, leastRecentlyUsedCacheEvictor, standaloneDatabaseProvider);

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();

        // Reads are served from the cache when present and otherwise fetched over HTTP and written
        // to it; with FLAG_IGNORE_CACHE_ON_ERROR a cache error makes the rest of the request
        // bypass the cache.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(simpleCache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        //适配低版本解码
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(context)
                .setEnableDecoderFallback(true);

        // Wraps the cached HTTP source so that local, asset and content URIs are also handled,
        // with network URIs still going through the cache.
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(context, cacheDataSourceFactory);

        player = new ExoPlayer
                .Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(factory))
                .setRenderersFactory(defaultRenderersFactory)
                .build();

        // Posts run on the main thread, the thread the player was built on, since ExoPlayer must
        // be used from its application thread.
        handler = new Handler(Looper.getMainLooper());

        // Starts the throttle clock, so an updateUiPosition call within 500 ms of creation is
        // dropped.
        timeFlag = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the playback notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ms", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }

        Log.d(TAG, "playerService......onCreate");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MediaBinder();
    }

    /**
     * Hands bound clients the service object itself, so they call setSurface and the other public
     * methods directly.
     */
    public class MediaBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * A surface is accepted only when it is valid and the service is in video mode; otherwise the
     * call changes nothing and the player keeps its current output.
     */
    public void setSurface(Surface surface) {
        Log.d("play ", " setSurface..." + (surface != null) + " : " + (surface != null && surface.isValid()) + " : " + (this.surface == null || !this.surface.isValid()));
        if (surface != null && surface.isValid() && isPlayVideo) {
            this.surface = surface;
            player.setVideoSurface(surface);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system passes when it restarts a sticky service, is ignored.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        state = intent.getIntExtra(PARAM_STATE_TYPE, -1);
        Log.d(TAG, "playerService......onStartCommand-" + state);

        // A command other than TYPE_INIT arriving with no item, such as a notification button
        // after the service was recreated, rebuilds the item from its stored JSON and the play
        // list from the stored catalog id. init then starts it at once, as background playback
        // with the notification shown.
        if (state != TYPE_INIT && item == null) {
            String stringItem = MMKV.defaultMMKV().decodeString(KvConstant.PLAY_LIST_ITEM);
            if (!TextUtils.isEmpty(stringItem)) {
                Gson gson = new Gson();
                CourseInfoCatalog itemTemp = gson.fromJson(stringItem, CourseInfoCatalog.class);
                int id = MMKV.defaultMMKV().decodeInt(KvConstant.COURSE_INFO_CATALOG_ID);
                PlayListManager.getInstance().initPlayList(id);
                item = itemTemp;
                isPlayBackground = true;
                isShowNotification = true;
                init();
            }
        }

        switch (state) {
            case TYPE_SAVE_STATE:
                // Switches a playing video to audio: the position is saved before init swaps the
                // source and drops the surface, and the ready handler seeks back to it.
                if (isPlayVideo) {
                    isPlayVideo = false;
                    savePosition = player.getCurrentPosition();
                    PlayListManager.getInstance().setExitItem(item);
                    init();
                    start();
                }
                break;
            case TYPE_INIT:
                manager.cancelAll();
                isShowNotification = true;
                // Loads a new item from the screen; the cancelAll just before clears any old
                // notification before this one is posted.
                item = (CourseInfoCatalog) intent.getSerializableExtra(PARAM_PLAY_ITEM);
                isPlayVideo = intent.getBooleanExtra(PARAM_PLAY_VIDEO, false);
                positionValue = intent.getFloatExtra(PARAM_PLAY_POSITION, 0.00f);
                isNeedUpdate = true;
                // A screen plays this item, so next and previous go through it again.
                isPlayBackground = false;
                init();
                break;
            case TYPE_BACKGROUND:
                // The details screen closed while playing: the service plays on by itself.
                isPlayBackground = true;
                break;
            case TYPE_CHANGE_LOOPER:
                boolean isLooper = intent.getBooleanExtra(PARAM_PLAY_LOOPER, false);
                if (player != null) {
                    // Changes repeat mode for the loaded item only; init resets it from the stored
                    // LOOPER_COURSE setting.
                    player.setRepeatMode(isLooper ? ExoPlayer.REPEAT_MODE_ONE : ExoPlayer.REPEAT_MODE_OFF);
                }
                break;
            case TYPE_PAUSE:
                pause();
                break;
            case TYPE_BEFORE:
                // Clearing isNeedUpdate keeps the previous positionValue from being applied to the
                // item that before or next loads.
                isNeedUpdate = false;
                before();
                break;
            case TYPE_NEXT:
                isNeedUpdate = false;
                next();
                break;
            case TYPE_START:
                start();
                break;
            case TYPE_STOP:
                stop();
                break;
            case TYPE_SPEED:
                float speed = intent.getFloatExtra(PARAM_PLAY_SPEED, 1.0f);
                setSpeed(speed);
                break;
            case TYPE_SETUP:
                int setup = intent.getIntExtra(PARAM_PLAY_SETUP, 0);
                setSetUp(setup);
                break;
            case TYPE_UPDATE_POSITION:
                positionValue = intent.getFloatExtra(PARAM_PLAY_POSITION, 0.00f);
                isNeedUpdate = true;
                // Seeks at once; isNeedUpdate also stays set, so the next ready event applies the
                // same target again.
                seekTo(positionValue);
                break;
            case TYPE_CANCEL:
                manager.cancel(ID_NOTIFICATION);
                manager.cancelAll();

                // The player is stopped but not released, so a later TYPE_INIT can reuse it.
                player.stop();
                stopForeground(true);
                // Cleared so the refresh at the end of this method does not post the notification
                // again.
                isShowNotification = false;
                PlayInfo info = new PlayInfo();
                info.setState(4);
                EventBus.getDefault().post(info);
                // Removing the stored item keeps later commands from rebuilding and restarting it.
                MMKV.defaultMMKV().remove(KvConstant.PLAY_LIST_ITEM);
                break;
            case TYPE_CONTROL_STATE:
                // Toggle sent by the notification's play/pause button.
                if (isPause) {
                    start();
                } else {
                    pause();
                }
                break;
        }
        // Every handled command reposts the notification, keeping its play/pause image in step
        // with isPause.
        if (isShowNotification) showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void init() {
        if (item == null) return;

        Log.d(TAG, "playerService......init---" + isPlayVideo + " : " + (surface != null && surface.isValid()) + " : " + new Gson().toJson(item));
        // Stopping and clearing first ensures the player holds only the new media item.
        if (player.isPlaying()) player.stop();
        player.clearMediaItems();

        boolean isExistSurface = surface != null && surface.isValid();

        if (isPlayVideo) {
            if (isExistSurface) {
                player.setVideoSurface(surface);
            } else {
                // Video was asked for before a surface exists; EMPTY_SURFACE asks the screen to
                // supply one, which then arrives through setSurface.
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.EMPTY_SURFACE, true));
            }
        } else {
            // Audio mode releases any held surface and detaches video output, so a later video
            // init needs a fresh surface.
            if (isExistSurface) {
                surface.release();
            }
            surface = null;
            player.setVideoSurface(null);
        }

        isLooperCourse = KvManager.getInstance().decodeBool(KvConstant.LOOPER_COURSE);

        player.setMediaItem(MediaItem.fromUri(isPlayVideo ? item.getVideoUrl() : item.getAudioUrl()));
        // The listener of the last init() is replaced, so the player has one callback; the isEnd
        // check below keeps the end-of-media handling from running more than once per item.
        if (listener != null) player.removeListener(listener);
        player.addListener(listener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The end is ignored while paused, and isEnd makes it happen only once until init()
                // resets it.
                if (state == Player.STATE_ENDED) {//播放完成
                    // An end reached while paused is ignored.
                    if (isPause) return;
                    if (isEnd) return;
                    isEnd = true;

                    // Saves progress before moving on; it runs while isPause is still false, which
                    // updatePlayProgress requires.
                    updatePlayProgress();

                    isLooperCourse = KvManager.getInstance().decodeBool(KvConstant.LOOPER_COURSE);
                    LogUtils.d("onCompletion", "state:" + 2 + " ; " + "id:" + item.getId() + " ; 循环播放：" + isLooperCourse);
                    // Looping replays the same item by rebuilding it with init, which also resets
                    // isEnd for the next end.
                    if (isLooperCourse) {//如果是循环播放，直接从头开始播放
                        stop();
                        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
                        player.seekToDefaultPosition();
                        player.setPlayWhenReady(true);
                        init();
                    } else {
                        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
                        // Not at the list's end, next plays the following entry or hands it to the
                        // screen; at the end only a state 2 event is posted.
                        boolean isLast = PlayListManager.getInstance().isLast();
                        if (!isLast) {
                            next();
                        } else {
                            PlayInfo info = new PlayInfo();
                            info.setState(2);
                            info.setPlayId(item.getId());
                            info.setName(item.getName());
                            EventBus.getDefault().post(info);
                        }
                    }
                } else if (state == Player.STATE_READY) {
                    LogUtils.d("playerService......onPrepared-" + isPause);
                    // The pending seek and the stored speed are applied only when playing; a
                    // savePosition seek is applied even when paused.
                    if (!isPause) {
                        if (isNeedUpdate && positionValue > 0) {
                            seekTo(positionValue);
                            isNeedUpdate = false;
                        }
                        updateSpeed();
                    }
                    if (savePosition > 0) {
                        player.seekTo(savePosition);
                        savePosition = 0;
                    }

                    // The player passes through READY again after buffering and seeks, so this
                    // state 7 event can be posted many times per item.
                    PlayInfo info = new PlayInfo();
                    info.setState(7);
                    info.setPlayId(item.getId());
                    info.setName(item.getName());
                    EventBus.getDefault().post(info);
                    if (isPlayVideo) {
                    }
                }
            }

        });

        isLooperCourse = KvManager.getInstance().decodeBool(KvConstant.LOOPER_COURSE);
        // Repeat mode follows the stored loop setting each time an item is loaded.
        player.setRepeatMode(isLooperCourse ? ExoPlayer.REPEAT_MODE_ONE : ExoPlayer.REPEAT_MODE_OFF);

        // With playWhenReady set before prepare, playback begins as soon as the item is ready,
        // without a start call.
        player.setPlayWhenReady(true);
        player.prepare();
        // Keeps the play list's current index on this item, so getNext and getBefore step from it.
        PlayListManager.getInstance().changePlayIndex(item.getId());
        isEnd = false;
        isPause = false;
    }


    @Override
    public void start() {
        // A missing player counts as playing, so nothing is started; the delayed refresh below is
        // still scheduled.
        boolean isPlaying = player == null || player.isPlaying();
        LogUtils.d("playerService......start-" + !isPlaying);
        if (!isPlaying) {
            isPause = false;
            player.play();
            PlayInfo info = new PlayInfo();
            // Posts state 3 and stores the item JSON, the same value onStartCommand reads back to
            // rebuild a lost item.
            info.setState(3);
            info.setPlayId(item.getId());
            info.setName(item.getName());
            info.setVideo(isPlayVideo);
            EventBus.getDefault().post(info);
            Gson gson = new Gson();
            String value = gson.toJson(item);
            MMKV.defaultMMKV().encode(KvConstant.PLAY_LIST_ITEM, value);
        }
        // One second later the progress loop starts and the stored speed is reapplied, covering an
        // item that was not yet ready.
        handler.postDelayed(() -> {
            updateUiPosition();
            updateSpeed();
        }, 1000);
    }

    private void updateSpeed() {
        // Reads the stored speed, defaulting to 1.0 when none has been saved.
        float speed = MMKV.defaultMMKV().decodeFloat(KvConstant.SPEED_VALUE, 1.0f);
        setSpeed(speed);
    }

    /**
     * 更新播放进度
     */
    public void updateUiPosition() {
        // Calls less than 500 ms after the last accepted one are dropped. Each accepted call posts
        // a task that calls this method again about a second later, so one loop reports progress
        // once a second and keeps polling while playback is stopped.
        if (System.currentTimeMillis() - timeFlag < 500) return;
        timeFlag = System.currentTimeMillis();
        handler.postDelayed(() -> {
            try {
                // While stopped or paused, no event is posted and the method only reschedules
                // itself, so reports resume once playback restarts.
                boolean isStop = player == null || !player.isPlaying() || isPause;
                if (isStop) {
                    Log.d("updateUiPosition", "发送播放进度被停止：" + ((player == null) + "/" + (!player.isPlaying()) + "/" + isPause));
                    updateUiPosition();
                    return;
                }
                PlayInfo info = new PlayInfo();
                info.setState(0);
                info.setPosition(player.getCurrentPosition());
                info.setDuration(player.getDuration());
                info.setName(item.getName());
                info.setPlayId(item.getId());
                info.setVideo(isPlayVideo);
                EventBus.getDefault().post(info);
                updateUiPosition();
                Gson gson = new Gson();
                String value = gson.toJson(info);
                // The latest progress is also kept in MMKV under PLAY_INFO_POSITION.
                MMKV.defaultMMKV().encode(KvConstant.PLAY_INFO_POSITION, value);

                Log.d("updateUiPosition", "发送播放进度：" + DateUtil.formatTime(System.currentTimeMillis()) + " : " + value);
            } catch (IllegalStateException e) {
                Log.d("updateUiPosition", "发送播放进度出错");
            }
        }, 1000);
    }


    @Override
    public void pause() {
        // The state is left unchanged when playback is not wanted, so a second pause posts no
        // repeated event; an item still preparing or buffering is paused too.
        if (player == null || !player.getPlayWhenReady()) return;
        player.pause();
        isPause = true;
        PlayInfo info = new PlayInfo();
        // State 1 is posted only when playback was wanted before this call.
        info.setState(1);
        info.setPlayId(item.getId());
        info.setName(item.getName());
        EventBus.getDefault().post(info);
    }

    @Override
    public boolean isPause() {
        return isPause;
    }

    @Override
    public void seekTo(float rate) {
        if (player == null) return;
        // Calculation.multiplyToInt combines the rate with the player's duration into the position
        // passed to seekTo.
        int position = Calculation.multiplyToInt(rate, player.getDuration());
        player.seekTo(position);
    }

    @Override
    public void setup(int value) {

    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void before() {
        LogUtils.d("playerService......before");
        // The previous entry comes from PlayListManager; a null result leaves playback untouched.
        isPause = false;
        CourseCatalogs dataBean = PlayListManager.getInstance().getBefore();
        if (dataBean != null) {
            // With the detail screen not open, the service fetches the entry itself and plays it;
            // otherwise UPDATE_PLAY_ITEM passes the id to the screen, which does the loading.
            if (isPlayBackground) {
                PlayListManager.getInstance().getDetail(dataBean.getId(), new PlayListManager.DetailCallBack() {
                    @Override
                    public void onCallback(CourseDescBean bean) {
                        super.onCallback(bean);
                        // The entry shown is the catalog at the index the fetched detail marks as
                        // current.
                        item = bean.getCourseInfoCatalogs().get(bean.getCourseInfoCatalogCurrentIndex());
                        if (isShowNotification) showNotification();
                        init();
                        // start runs one second after init, and the catalog id is stored for the
                        // restore path in onStartCommand.
                        handler.postDelayed(() -> start(), 1000);
                        MMKV.defaultMMKV().encode(KvConstant.COURSE_INFO_CATALOG_ID, dataBean.getId());
                    }
                });
            } else {
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_PLAY_ITEM, dataBean.getId()));
            }
        }
    }

    @Override
    public void next() {
        isPause = false;
        // Mirrors before(), stepping forward; a null next entry changes nothing.
        CourseCatalogs dataBean = PlayListManager.getInstance().getNext();
        if (dataBean != null) {
            if (isPlayBackground) {
                PlayListManager.getInstance().getDetail(dataBean.getId(), new PlayListManager.DetailCallBack() {
                    @Override
                    public void onCallback(CourseDescBean bean) {
                        super.onCallback(bean);
                        item = bean.getCourseInfoCatalogs().get(bean.getCourseInfoCatalogCurrentIndex());
                        if (isShowNotification) showNotification();
                        init();
                        handler.postDelayed(() -> start(), 1000);
                        MMKV.defaultMMKV().encode(KvConstant.COURSE_INFO_CATALOG_ID, dataBean.getId());
                    }
                });
            } else {
                LogUtils.d("playerService......next:" + dataBean.getId());
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_PLAY_ITEM, dataBean.getId()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            // Releasing the player frees its decoders; the service cannot play again until it is
            // recreated.
            player.release();
        }
        // The cache folder stays locked to its SimpleCache until released.
        simpleCache.release();
        LogUtils.d("PlayerService:onDestroy()");
        manager.cancelAll();
        stopForeground(true);
        stopSelf();
    }


    public void showNotification() {
        // Without a current item no notification is built.
        if (item == null) return;
        isShowNotification = true;
        String name = item.getName();
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_play);
        // The play/pause image is chosen from isPause each time the notification is rebuilt.
        if (isPause) {
            rv.setImageViewResource(R.id.iv_notification_play_state, R.drawable.icon_bofang);
        } else {
            rv.setImageViewResource(R.id.iv_notification_play_state, R.drawable.zanting);
        }
        rv.setTextViewText(R.id.tv_notification_title, item.getName());
        rv.setImageViewResource(R.id.iv_notification_icon, R.mipmap.ic_launcher);
        rv.setImageViewResource(R.id.iv_notification_before, R.drawable.icon_shangyige);
        rv.setImageViewResource(R.id.iv_notification_next, R.drawable.icon_xiayige);
        rv.setImageViewResource(R.id.iv_notification_cancel, R.drawable.icon_close);

        // Tapping the icon, the title or the notification body opens the details screen for the
        // current item, marked as opened from the service.
        Intent intentDetail = new Intent(this, MultimediaDetailsActivity.class);
        intentDetail.putExtra(MultimediaDetailsActivity.PARAM_ID, item.getId());
        intentDetail.putExtra(MultimediaDetailsActivity.PARAM_FROM_SERVICE, true);

        PendingIntent iconPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_ICON, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent titlePendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_TITLE, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        rv.setOnClickPendingIntent(R.id.iv_notification_icon, iconPendingIntent);
        rv.setOnClickPendingIntent(R.id.tv_notification_title, titlePendingIntent);

        // Each button starts this service with its command code, routing taps through
        // onStartCommand.
        Intent intentPlay = new Intent(this, PlayerService.class);
        intentPlay.putExtra(PARAM_STATE_TYPE, PlayerService.TYPE_CONTROL_STATE);

        PendingIntent playPendingIntent = getPendingIntent(intentPlay, REQUEST_CODE_PLAY);
        rv.setOnClickPendingIntent(R.id.iv_notification_play_state, playPendingIntent);

        Intent intentNext = new Intent(this, PlayerService.class);
        intentNext.putExtra(PARAM_STATE_TYPE, PlayerService.TYPE_NEXT);

        PendingIntent nextPendingIntent = getPendingIntent(intentNext, REQUEST_CODE_NEXT);
        rv.setOnClickPendingIntent(R.id.iv_notification_next, nextPendingIntent);

        Intent intentBefore = new Intent(this, PlayerService.class);
        intentBefore.putExtra(PARAM_STATE_TYPE, PlayerService.TYPE_BEFORE);

        PendingIntent beforePendingIntent = getPendingIntent(intentBefore, REQUEST_CODE_BEFORE);
        rv.setOnClickPendingIntent(R.id.iv_notification_before, beforePendingIntent);

        Intent intentCancel = new Intent(this, PlayerService.class);
        intentCancel.putExtra(PARAM_STATE_TYPE, PlayerService.TYPE_CANCEL);

        PendingIntent cancelPendingIntent = getPendingIntent(intentCancel, REQUEST_CODE_CANCEL);
        rv.setOnClickPendingIntent(R.id.iv_notification_cancel, cancelPendingIntent);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(name)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.app_name))
                .setContentText(name)
                .setContentIntent(PendingIntent.getActivity(this, REQUEST_CODE_DETAIL, intentDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        Notification notification = builder.build();
        // The custom layout serves as both the collapsed and the expanded view.
        notification.bigContentView = rv;
        notification.contentView = rv;
        // Assigning the field sets FLAG_NO_CLEAR alone, so a swipe or clear-all does not dismiss
        // the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;


        // Running in the foreground lets playback continue while the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ID_NOTIFICATION, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(ID_NOTIFICATION, notification);
        }

        manager.notify(ID_NOTIFICATION, notification);
    }

    /**
     * From Android O on, a background-started service must be started as a foreground service, so
     * getForegroundService is used there. FLAG_IMMUTABLE keeps the extras fixed, and
     * FLAG_UPDATE_CURRENT updates an existing intent with the same request code.
     */
    private PendingIntent getPendingIntent(Intent intent, int requestCode) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    private void setSpeed(float speed) {
        // Zero or negative speeds are ignored, since the player accepts only positive values.
        if (player == null || speed <= 0) return;
        player.setPlaybackSpeed(speed);
    }

    /**
     * 按秒数快进或快退
     */
    private void setSetUp(int value) {
        if (player == null) return;
        try {
            // Moves by a number of seconds: value -15 at 60000 ms seeks to 60000 + (-15 × 1000) =
            // 45000 ms.
            player.seekTo(player.getCurrentPosition() + value * 1000L);
        } catch (Exception e) {

        }
    }

    private void updatePlayProgress() {
        // Nothing is saved while the duration is unknown or zero, which also keeps the division
        // below from dividing by zero.
        if (player == null || player.getDuration() <= 0 || item == null || isPause)
            return;

        // Scales the player position onto the item's own duration. With position 30000, player
        // duration 60000 and item duration 300, end = 30000 × 300 / 60000 = 150; multiplying first
        // keeps precision in long arithmetic.
        long end = player.getCurrentPosition() * item.getDuration() / player.getDuration();

        HashMap<String, Object> map = new HashMap<>();
        map.put("catalogId", String.valueOf(item.getId()));
        map.put("end", end);

        // A successful save posts UPDATE_HOME, prompting the home screen to refresh.
        new MultimediaDetailsRepo().playSave(null, map, new ResultCallback<SaveBean>(SaveBean.class) {
            @Override
            public void onSuccess(SaveBean dataBean) {
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_HOME));
            }
        });
    }


}
