/*
 * Shows one course item with its player, tabs, like, share and download controls, and drives
 * playback through PlayerService by sending it intents tagged with "param_state_type". initData
 * reads the intent extras and calls getDetail; its callback runs initBaseData, checkDownloadState,
 * initTabFragment and initPlayFragment in that order, and the later steps read the
 * courseInfoCatalog set by the first. Playback state comes back as PlayInfo events on EventBus,
 * which update the seek bar, the play button and playState, while DownLoadInfo events update the
 * download label. In video mode the activity also binds to the service so it can hand over the
 * player's Surface. Progress is saved to MMKV and to the server on pause and before each item
 * switch.
 */
package com.dorlebex.msdx.module.multimedia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.adapter.BaseFragmentAdapter;
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseMVPActivity;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.entity.CourseDescBean;
import com.dorlebex.msdx.entity.CourseInfoCatalog;
import com.dorlebex.msdx.entity.CourseTag;
import com.dorlebex.msdx.entity.NoDataBean;
import com.dorlebex.msdx.entity.SaveBean;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.DownloadManager;
import com.dorlebex.msdx.manager.PlayListManager;
import com.dorlebex.msdx.manager.UmengManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.homepage.GuideVipDialog;
import com.dorlebex.msdx.module.multimedia.download.DownLoadInfo;
import com.dorlebex.msdx.module.multimedia.fragment.label.AttachmentFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioAttachmentFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioIntroductionFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.CourseCatalogFragment;
import com.dorlebex.msdx.module.multimedia.fragment.label.NoteFragment;
import com.dorlebex.msdx.module.play.PlayInfo;
import com.dorlebex.msdx.service.PlayerService;
import com.dorlebex.msdx.task.Task;
import com.dorlebex.msdx.utils.Calculation;
import com.dorlebex.msdx.utils.DateUtil;
import com.dorlebex.msdx.view.RoundCornerImageView;
import com.dorlebex.msdx.widget.ShareDialog;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultimediaDetailsActivity extends AppBaseMVPActivity<MultimediaDetailsView, MultimediaDetailsPresenter> {
    /**
     * Intent extra keys read in initData. PARAM_ID carries the catalog item id, which is read with
     * a default of -1.
     */
    public static String PARAM_IS_VIDEO = "param_is_video";
    public static String PARAM_FROM_SERVICE = "param_from_service";
    public static String PARAM_FROM_NOTE = "param_from_note";
    public static String PARAM_ID = "id";
    private final int REQ_PERMISSION = 100;
    RoundCornerImageView bgView;
    private ViewPager2 viewPager;
    private RelativeLayout rlPlayList;
    VideoView detail_player;
    private ImageView fullscreen;
    private TextView videoBack;
    private RelativeLayout rlTitle;
    private LinearLayout llControl;
    private RelativeLayout rlBottom;
    private SeekBar sbProgress;
    private RadioGroup rgTitle;
    private ImageView ivBack;
    private TextView tvSpeed;
    private ImageView ivPlayBefore;
    private ImageView ivPlayAfter;
    private ImageView ivPlayCenter;
    private RadioButton rbVideo;
    private RadioButton rbAudio;
    private RadioGroup rgTab;
    private RadioButton rbIntroduction;
    private RadioButton rbMenu;
    private RadioButton rbAttachment;
    private RadioButton rbNote;
    private TextView tvLike;
    private TextView tvDownload;
    private CheckBox cb_like;
    private LinearLayout ll_share;
    private LinearLayout ll_download;
    private ArrayList<CourseInfoCatalog> courseInfoCatalogs;
    private CourseInfoCatalog courseInfoCatalog;
    private BaseFragmentAdapter adapter;
    /**
     * True while the player runs in video mode. It selects the download storage key, decides
     * whether initService binds to the service, and decides whether a Surface is kept or released.
     */
    private boolean isPlayVideo;
    /**
     * Set while the user drags the seek bar or swipes across the player. While it is set, playback
     * ticks leave the time label alone; the release clears it and sends the new position to the
     * service.
     */
    private boolean isSeekMove;
    private boolean isFromService = false;
    private boolean isFromNote = false;
    private boolean isMoving;
    /**
     * Assigned only in onServiceConnected. It stays null until a video-mode initService has bound,
     * because audio mode never binds.
     */
    private PlayerService playerService;

    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private boolean isConnection;
    /**
     * Current playback speed, stored under SPEED_VALUE. The label cycle only produces 1.0, 1.5 or
     * 2.0.
     */
    private float speed = 1.0f;
    /**
     * True when the current item appears in the download storage for the current mode.
     * checkDownloadState sets it, and the play button then starts the item without the permission
     * check in play().
     */
    private boolean isDownload = false;
    private final boolean isClickBack = false;
    private final int allPlayIndex = 0;
    /**
     * Mode the user asked for. It starts from the intent and changes on audio or video taps.
     * initBaseData copies it into isPlayVideo unless the item type is not 1.
     */
    private boolean isDefaultVideo;

    /**
     * Surface taken from the player view and given to the bound service for video output. It is
     * released and nulled when switching to audio, switching items, or leaving while state is 0.
     */
    private Surface mSurface;
    private List<CourseTag> courseTags = null;
    private NoteFragment noteFragment;
    PlayListFragment playListFragment;
    private GuideVipDialog guideVipDialog;

    /**
     * Download list most recently parsed by checkDownloadState.
     */
    private ArrayList<CourseInfoCatalog> storageList = null;

    /**
     * Id of the item on screen. It comes from the intent and is replaced on item switches. Service
     * starts, permission checks and progress saves all use it, and PlayInfo and DownLoadInfo
     * events for other ids are ignored.
     */
    private int courseInfoCatalogId = 0;

    /**
     * Holds the last state reported by PlayInfo events, but for the ready report 7. The play
     * button reads 1 and 2 as "start playback", and any other value as "pause". onDestroy treats 0
     * as actively playing. It starts at 1 so the first tap starts playback.
     */
    private int playState = 1;
    /**
     * Index of the current item within courseInfoCatalogs, as given by the detail response.
     */
    private int courseInfoCatalogCurrentIndex;

    @Override
    public MultimediaDetailsPresenter createPresenter() {
        return new MultimediaDetailsPresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_multimedia_details;
    }


    @Override
    public void initPre() {
        super.initPre();

        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Assigned in initData before getDetail is called, so checkDownloadState in the detail
     * callback finds it set.
     */
    private MMKV defaultMMKV;

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Gives -1 when the extra is missing.
        courseInfoCatalogId = intent.getIntExtra(PARAM_ID, -1);
        isFromService = intent.getBooleanExtra(PARAM_FROM_SERVICE, false);
        isFromNote = intent.getBooleanExtra(PARAM_FROM_NOTE, false);
        isDefaultVideo = intent.getBooleanExtra(PARAM_IS_VIDEO, false);
        defaultMMKV = MMKV.defaultMMKV();
        isPlayVideo = isDefaultVideo;
        // false means this first load builds the play list and tab pages without starting
        // playback.
        getDetail(false);
        // The label is chosen by exact float comparison; any stored value other than 1.5 or 2.0
        // shows the 1x label.
        speed = defaultMMKV.decodeFloat(KvConstant.SPEED_VALUE, 1.0f);
        if (speed == 1.5f) {
            tvSpeed.setText("1.5倍");
        } else if (speed == 2.0f) {
            tvSpeed.setText("2倍");
        } else {
            tvSpeed.setText("1倍");
        }

        // The speed label stays unclickable until onEvent receives the first PlayInfo for this
        // item.
        tvSpeed.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation requested by the fullscreen or player-back buttons ends up here, and the layout
        // is rearranged to match.
        adjustFullScreen(newConfig);
    }

    /**
     * Landscape hides the system bars and every panel except the player, and switches the player
     * to its horizontal layout with the item name. Any other orientation restores all of these.
     */
    private void adjustFullScreen(Configuration newConfig) {
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }

            rlTitle.setVisibility(View.GONE);
            llControl.setVisibility(View.GONE);
            rgTab.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            // courseInfoCatalog is set only after the detail request returns; before then the
            // title stays empty.
            detail_player.setHorizontal(true, courseInfoCatalog == null ? null : courseInfoCatalog.getName());
        } else {
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            }

            rlTitle.setVisibility(View.VISIBLE);
            llControl.setVisibility(View.VISIBLE);
            rgTab.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.VISIBLE);
            detail_player.setHorizontal(false, courseInfoCatalog == null ? null : courseInfoCatalog.getName());
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rlTitle = findViewById(R.id.rl_title);
        llControl = findViewById(R.id.ll_control);
        rgTitle = findViewById(R.id.rg_title);
        ivBack = findViewById(R.id.iv_back);
        tvSpeed = findViewById(R.id.tv_speed);
        rlPlayList = findViewById(R.id.rl_play_list);
        ivPlayBefore = findViewById(R.id.iv_before_item);
        ivPlayAfter = findViewById(R.id.iv_after_item);
        ivPlayCenter = findViewById(R.id.iv_play);
        detail_player = findViewById(R.id.detail_player);
        // The seek bar, fullscreen button and back label belong to VideoView and are fetched from
        // it, not from the activity layout.
        sbProgress = detail_player.getSeekBar();
        fullscreen = detail_player.getFullscreen();

        videoBack = detail_player.getVideoBack();
        rbVideo = findViewById(R.id.rb_video);
        rbAudio = findViewById(R.id.rb_audio);
        rgTab = findViewById(R.id.rg_tab);
        rbIntroduction = findViewById(R.id.rb_introduction);
        rbMenu = findViewById(R.id.rb_menu);
        rbNote = findViewById(R.id.rb_note);
        viewPager = findViewById(R.id.vp);
        tvLike = findViewById(R.id.tv_like);
        cb_like = findViewById(R.id.cb_like);
        ll_share = findViewById(R.id.ll_share);
        ll_download = findViewById(R.id.ll_download);
        tvDownload = findViewById(R.id.tv_download);
        rlBottom = findViewById(R.id.rl_bottom);
    }

    /**
     * Gives the player's current Surface to the service if the service is bound and the Surface is
     * valid; otherwise it does nothing.
     */
    private void initHolder() {
        Log.d("play ", " initHolder=" + (playerService != null));

        mSurface = detail_player.getSurface();
        if (playerService != null && mSurface != null && mSurface.isValid()) {
            playerService.setSurface(mSurface);
        }
    }

    @Override
    public void initListener() {
        super.initListener();

        rgTitle.setOnCheckedChangeListener((group, checkedId) -> {
        });
        // Tab ids map to pager pages 0 to 3, matching the order in which initTabFragment adds
        // introduction, catalog, attachment and note pages.
        rgTab.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_introduction:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_menu:
                    viewPager.setCurrentItem(1);

                    break;
                case R.id.rb_attachment:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.rb_note:
                    viewPager.setCurrentItem(3);
                    break;
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only requests the opposite orientation; onConfigurationChanged then applies the layout
        // change.
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int orientation = MultimediaDetailsActivity.this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//由横屏转竖屏
                    MultimediaDetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//由竖屏转横屏
                    MultimediaDetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        // Returns the player to portrait and does not finish the activity.
        videoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultimediaDetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        rlPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playListFragment is created in initPlayFragment on the first detail load, so
                // until then the tap does nothing.
                if (playListFragment == null) return;
                playListFragment.setVideo(isPlayVideo);
                playListFragment.show(getSupportFragmentManager(), "DF");
            }
        });

        // Cycles 1x to 1.5x to 2x and back to 1x, driven by the label text. A label matching none
        // of the cases leaves speed unchanged, but it is still stored and sent.
        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = MultimediaDetailsActivity.this.tvSpeed.getText().toString();
                switch (status) {
                    case "1倍":
                        speed = 1.5f;
                        MultimediaDetailsActivity.this.tvSpeed.setText("1.5倍");
                        break;
                    case "1.5倍":
                        speed = 2.0f;
                        MultimediaDetailsActivity.this.tvSpeed.setText("2倍");
                        break;
                    case "2倍":
                        speed = 1.0f;
                        MultimediaDetailsActivity.this.tvSpeed.setText("1倍");
                        break;
                }
                defaultMMKV.encode(KvConstant.SPEED_VALUE, speed);
                MultimediaDetailsActivity.this.speedService();
            }
        });

        // playState 1 (the starting value) starts the item: a downloaded item goes straight to
        // changeCourseItem, and any other goes through play() and its permission check. State 2
        // restarts from the beginning, and any other state pauses.
        ivPlayCenter.setOnClickListener(view -> {
            if (playState == 1) {
                if (isDownload) {
                    if (courseInfoCatalogs == null || courseInfoCatalogs.size() == 0) return;
                    changeCourseItem();
                } else play();
            } else if (playState == 2) {
                // Resetting to 0 makes initService send a start fraction of 0.
                sbProgress.setProgress(0);
                changeCourseItem();
            } else pauseService();
        });

        // PlayListManager gives the neighbouring item, or null at the start of the list. Otherwise
        // an UPDATE_PLAY_ITEM event with its int id is posted, and eventMain performs the switch.
        ivPlayBefore.setOnClickListener(view -> {
            CourseCatalogs before = PlayListManager.getInstance().getBefore();
            if (before == null)
                ToastUtils.showShort(getResources().getString(R.string.multimedia_one));
            else
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_PLAY_ITEM, before.getId()));
        });

        ivPlayAfter.setOnClickListener(view -> {
            CourseCatalogs next = PlayListManager.getInstance().getNext();
            if (next == null)
                ToastUtils.showShort(getResources().getString(R.string.multimedia_last));
            else
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_PLAY_ITEM, next.getId()));
        });
        // Only user-made changes set isSeekMove and update the time label; programmatic
        // setProgress calls from playback ticks do not.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isChanged) {
                if (isChanged) {
                    isSeekMove = true;

                    String format = "course:" + (courseInfoCatalog == null ? "-" : courseInfoCatalog.getProgress() + "/" + (courseInfoCatalog.getDuration()))
                            + "\r\nprogress:" + (sbProgress.getProgress() + "/" + (sbProgress.getMax()));

                    LogUtils.d("......" + format);

                    // Seek-bar units are multiplied by 1000 to get milliseconds, so the bar counts
                    // seconds. For example, progress 150 of max 600 shows 150000 of 600000 ms.
                    long currentMillis = Calculation.multiplyToLong(sbProgress.getProgress(), 1000L);
                    long totalMillis = Calculation.multiplyToLong(sbProgress.getMax(), 1000L);

                    detail_player.setTime(DateUtil.parseTime(currentMillis), DateUtil.parseTime(totalMillis));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag that actually moved the thumb sends a new position, so a plain
                // tap-and-release does not seek.
                if (isSeekMove) {
                    isSeekMove = false;
                    // updateService sends progress divided by max, so dropping the thumb at 150 of
                    // 600 sends 0.25.
                    updateService();
                }
            }
        });

        // By the time onClick runs, the checkbox has already toggled, so collection sends the new
        // state.
        cb_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collection();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is unset or true, it is stored as true and the share SDK is
                // initialised before the dialog opens.
                if (MMKV.defaultMMKV().decodeBool(KvConstant.ALLOW_PERMISSION, true)) {
                    MMKV.defaultMMKV().encode(KvConstant.ALLOW_PERMISSION, true);
                    UmengManager.init(MultimediaDetailsActivity.this.getApplication());
                }
                new ShareDialog(MultimediaDetailsActivity.this, courseInfoCatalogId, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtils.showShort("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtils.showShort("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).show();
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultimediaDetailsActivity.this.download();

            }
        });
        // Audio can always be chosen. checkTitle with isChange restarts the current item in audio
        // mode.
        rbAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultimediaDetailsActivity.this.isDefaultVideo = false;
                MultimediaDetailsActivity.this.checkTitle(false, true);
            }
        });
        // On success the tap records video as the requested mode and restarts the item in video
        // mode.
        rbVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video mode is allowed only for items of type 1. For other items, and before the
                // detail has come, the tap leaves the radio state unchanged.
                if (MultimediaDetailsActivity.this.courseInfoCatalog == null || MultimediaDetailsActivity.this.courseInfoCatalog.getType() != 1) {
                    return;
                }
                MultimediaDetailsActivity.this.isDefaultVideo = true;
                MultimediaDetailsActivity.this.checkTitle(true, true);
            }
        });
        // Horizontal swipes on the player seek like the seek bar does. The time label follows the
        // swipe, and onFinish sends the position.
        detail_player.setMoveListener(new VideoView.OnMoveListener() {
            @Override
            public void onMove(int startProgress, int offsetX, int videoWidth) {
                isSeekMove = true;
                // A horizontal swipe maps to a seek-bar offset in proportion to the view width.
                // For example, with max 600, offset 100 and width 1000, per is 0.1, so the offset
                // is 60 and progress moves from startProgress to startProgress+60.
                float per = Calculation.divToFloat(offsetX, videoWidth);
                int offsetNum = Calculation.multiplyToInt(sbProgress.getMax(), per);

                int targetProgress = (int) Calculation.add(startProgress, offsetNum);

                // A target beyond either end leaves the seek bar where it was, so the time shown
                // is the last valid position.
                if (targetProgress < 0 || targetProgress > sbProgress.getMax()) {
                } else {
                    sbProgress.setProgress(targetProgress);
                }
                long currentMillis = Calculation.multiplyToLong(sbProgress.getProgress(), 1000L);
                long totalMillis = Calculation.multiplyToLong(sbProgress.getMax(), 1000L);


                LogUtils.d("移动距离：" + offsetX + "/" + videoWidth + "  ; \r\n" +
                        "计算比例：" + per + " \r\n新刻度：" + sbProgress.getProgress() + "/" + sbProgress.getMax()
                        + " to " + targetProgress + "计算时间：" + currentMillis + "/" + totalMillis);


                detail_player.setTime(DateUtil.parseTime(currentMillis), DateUtil.parseTime(totalMillis));

            }

            @Override
            public void onFinish() {
                // Clearing the flag before updateService lets playback ticks update the time label
                // again.
                isSeekMove = false;
                updateService();
            }
        });
    }

    /**
     * auto=false is the first load, which sets up the play list. auto=true is an item switch,
     * which starts playback. The callback steps must stay in this order because the later ones
     * read courseInfoCatalog set by initBaseData.
     */
    private void getDetail(boolean auto) {
        PlayListManager.getInstance().getDetail(courseInfoCatalogId, new PlayListManager.DetailCallBack() {
            @Override
            public void onCallback(CourseDescBean bean) {
                super.onCallback(bean);
                MultimediaDetailsActivity.this.initBaseData(bean);
                MultimediaDetailsActivity.this.checkDownloadState();
                MultimediaDetailsActivity.this.initTabFragment(bean);
                MultimediaDetailsActivity.this.initPlayFragment(bean, auto);
            }
        });
    }

    /**
     * Sets the radio button, the mode, the cover and the player type. With isChange it restarts
     * the service on the current item in the new mode. The video radio is checked only if video
     * was also the requested mode.
     */
    private void checkTitle(boolean isVideo, boolean isChange) {
        if (isVideo) {
            if (isDefaultVideo) rbVideo.setChecked(true);
        } else {
            rbAudio.setChecked(true);
        }
        isPlayVideo = isVideo;
        if (!isVideo) {
            detail_player.showCover(true);
        }
        detail_player.setPlayType(isVideo);
        // changeCourseItem reads isPlayVideo, so it must run after the assignment above.
        if (isChange) changeCourseItem();

        if (isPlayVideo) {
            if (mSurface != null && mSurface.isValid()) {
                // This runs after changeCourseItem, which only binds when in video mode. Until the
                // bind has completed, onServiceConnected hands the surface over.
                if (playerService != null) playerService.setSurface(mSurface);
            } else onRestart();
        } else {
            // In audio mode the Surface is released, so a later switch back to video fetches a
            // fresh one.
            if (mSurface != null && mSurface.isValid()) {
                mSurface.release();
                mSurface = null;
            }
        }
        // Download storage is kept separately for audio and video, so the state is checked again
        // after a mode change.
        checkDownloadState();
    }

    /**
     * Page order must match the tab mapping in initListener. The attachment page type depends on
     * whether the item is of type 1.
     */
    private void initTabFragment(CourseDescBean bean) {
        adapter = new BaseFragmentAdapter(this);
        adapter.add(new AudioIntroductionFragment(bean));
        adapter.add(new CourseCatalogFragment(courseInfoCatalog.getCourseId(), bean.getCourseInfoCatalogCurrentIndex()));
        adapter.add(courseInfoCatalog.getType() == 1 ?
                new AttachmentFragment(bean.getCourseTags(), courseInfoCatalogId) :
                new AudioAttachmentFragment(bean.getCourseTags(), courseInfoCatalogId));
        noteFragment = NoteFragment.newInstance();
        adapter.add(noteFragment);
        viewPager.setAdapter(adapter);
        // The flag is cleared so that later detail loads do not jump to the notes tab again.
        if (isFromNote) {
            isFromNote = false;
            rbNote.performClick();
        }
        // The permission result is passed to noteFragment, which was created just above, so this
        // call must follow its creation.
        checkPermission(bean.getCourseTags());
    }

    /**
     * On the first load, the play list category is the third course tag when there are at least
     * three tags; otherwise it is the response tagId with no tag name. On an item switch, playback
     * starts when playState is 0, 1 or 2.
     */
    private void initPlayFragment(CourseDescBean bean, boolean autoPlay) {
        if (!autoPlay) {
            int catalogId = bean.getTagId();
            String tagName = null;
            if (bean.getCourseTags() != null && bean.getCourseTags().size() >= 3) {
                catalogId = bean.getCourseTags().get(2).getId();
                tagName = bean.getCourseTags().get(2).getContent();
            }
            playListFragment = PlayListFragment.newInstance(tagName);
            PlayListManager.getInstance().initPlayList(catalogId, courseInfoCatalogId);
        } else {
            if (playState == 0 || playState == 2 || playState == 1) play();
        }
        // Keeps the play list highlight on the current item id.
        if (playListFragment != null) {
            playListFragment.updateId(courseInfoCatalogId);
        }
    }

    /**
     * 下载状态
     */
    private void checkDownloadState() {
        // Resets to the not-downloaded label first, so an item missing from storage never keeps a
        // previous item's state.
        isDownload = false;
        tvDownload.setText("下载");

        // Audio and video downloads are stored as separate JSON lists of CourseInfoCatalog.
        String storage = defaultMMKV.decodeString(isPlayVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO);
        if (!TextUtils.isEmpty(storage)) {
            storageList = new Gson().fromJson(storage, new TypeToken<List<CourseInfoCatalog>>() {
            }.getType());
            // Before the detail has come (a tap on audio), there is no item to match.
            if (storageList != null && !storageList.isEmpty() && courseInfoCatalog != null) {
                for (CourseInfoCatalog catalog : storageList) {
                    if (courseInfoCatalog.getId() == catalog.getId()) {
                        tvDownload.setText("已下载");
                        isDownload = true;
                        if (isPlayVideo) {
                            courseInfoCatalog.setVideoUrl("file://" + catalog.getVideoUrl());
                        } else {
                            courseInfoCatalog.setAudioUrl("file://" + catalog.getAudioUrl());
                        }
                    }
                }
            }

            // The play list is refreshed only when the storage string is not empty.
            if (playListFragment != null) {
                playListFragment.updateDownload();
            }
        }
    }

    /**
     * Asks the server whether the user may access this item; the answer and the course tags go to
     * the notes page.
     */
    private void checkPermission(List<CourseTag> tags) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseInfoCatalogId);
        new MultimediaDetailsRepo().permissions(TAG, params, new ResultCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                noteFragment.getData(data, courseInfoCatalogId, tags);
            }
        });
    }

    /**
     * Takes the current item from the response list at the index the response gives. It restores
     * the like state, sets the cover and seek bar, and applies the mode without starting playback.
     */
    private void initBaseData(CourseDescBean data) {
        courseInfoCatalogs = data.getCourseInfoCatalogs();
        courseInfoCatalogCurrentIndex = data.getCourseInfoCatalogCurrentIndex();
        courseInfoCatalog = courseInfoCatalogs.get(courseInfoCatalogCurrentIndex);
        cb_like.setChecked(data.getCollectionStatus() == 1);
        tvLike.setText(String.valueOf(data.getCollectionCount()));

        courseTags = data.getCourseTags();

        isPlayVideo = isDefaultVideo;
        int type = courseInfoCatalog.getType();
        // Only items of type 1 offer video; any other type forces audio mode and checks the audio
        // radio.
        rbVideo.setClickable(type == 1);
        if (type != 1) {
            isPlayVideo = false;
            rbAudio.setChecked(true);
        }
        detail_player.setCover(data.getCoverUrl());
        sbProgress.setMax(courseInfoCatalog.getDuration());

        // Progress is a percentage here. Anything above 99 counts as finished, so the item
        // restarts from 0.
        if (courseInfoCatalog.getProgress() > 99.0f) {
            courseInfoCatalog.setProgress(0.0f);
        }

        // Converts the percentage into seek-bar seconds. For example, duration 600 with progress
        // 25 gives 600*25/100 = 150.
        int playPosition = Calculation.divToInt(Calculation.multiply(courseInfoCatalog.getDuration(), courseInfoCatalog.getProgress()), 100.0f);
        sbProgress.setProgress(playPosition <= 0 ? 0 : playPosition);
        // isChange=false only applies the mode to the UI and does not start the service.
        checkTitle(isPlayVideo, false);

    }

    /**
     * Sends TYPE_INIT with the start fraction, the item and the mode. For example, 150 of 600
     * gives 0.25. The service is bound only in video mode, to receive the Surface. The current id
     * is stored under COURSE_INFO_CATALOG_ID.
     */
    private void initService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_INIT);
        intent.putExtra("param_play_postion", Calculation.divToFloat(sbProgress.getProgress(), sbProgress.getMax()));
        intent.putExtra("param_play_item", courseInfoCatalog);
        intent.putExtra("param_play_video", isPlayVideo);
        intent.setAction("com.dorlebex.msdx.play.service");
        // From API 26 the service is started with startForegroundService; earlier versions use
        // startService. Every service helper below uses the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        if (isPlayVideo) {
            isConnection = bindService(intent, mediaServiceConnection, Context.BIND_AUTO_CREATE);
        }


        defaultMMKV.encode(KvConstant.COURSE_INFO_CATALOG_ID, courseInfoCatalogId);
    }

    /**
     * Sent by changeCourseItem right after TYPE_INIT, which must come first because it carries the
     * item and the position.
     */
    private void startService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Passes the loop setting stored under LOOPER_COURSE to the service.
     */
    private void changeLooper() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_CHANGE_LOOPER);
        intent.putExtra(PlayerService.PARAM_PLAY_LOOPER, defaultMMKV.decodeBool(KvConstant.LOOPER_COURSE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Marks the pause as coming from this screen with param_from_detail.
     */
    private void pauseService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_PAUSE);
        intent.putExtra("param_from_detail", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Starts the current item only after PlayListManager confirms permission; otherwise it shows
     * the VIP dialog.
     */
    private void play() {
        PlayListManager.getInstance().checkPlayPermission(courseInfoCatalogId, new PlayListManager.CheckCallBack() {
            @Override
            public void onCallback(CourseCatalogs catalog, boolean isPass) {
                super.onCallback(catalog, isPass);
                // Without permission, the VIP dialog gets the first two course tags, and playback
                // in progress is paused. With permission, playback starts.
                if (!isPass) {
                    if (guideVipDialog == null) {
                        guideVipDialog = new GuideVipDialog(MultimediaDetailsActivity.this,
                                tagId(0), tagId(1));
                    }
                    if (!MultimediaDetailsActivity.this.isFinishing()) {
                        guideVipDialog.show();
                    }
                    // Pauses only when the last reported state is 0 or 2.
                    if (playState == 0 || playState == 2) pauseService();
                } else changeCourseItem();
            }
        });
    }

    private void before() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_BEFORE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void next() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_NEXT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void setSetUp(int state) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_SETUP);
        intent.putExtra("param_play_setup", state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Sends the seek position as a fraction of max; for example, 300 of 600 sends 0.5.
     */
    private void updateService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_UPDATE_POSITION);
        intent.putExtra("param_play_postion", Calculation.divToFloat(sbProgress.getProgress(), sbProgress.getMax()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Also sent 800 ms after each changeCourseItem, so a new item plays at the chosen speed.
     */
    private void speedService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_SPEED);
        intent.putExtra("param_play_speed", speed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * saveService and backgroundService are sent together from onDestroy while state is 0.
     */
    private void saveService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_SAVE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void backgroundService() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("param_state_type", PlayerService.TYPE_BACKGROUND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Reacts only to reports for the item on screen. State 0 carries position and duration ticks,
     * states 1 and 2 show the play icon, state 3 shows the pause icon, and state 7 hands over the
     * Surface.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayInfo info) {
        if (info == null || info.getPlayId() != courseInfoCatalogId) {
            return;
        }
        tvSpeed.setClickable(true);
        // 7 only reports the item ready (also while paused, as after a pause during loading), so it
        // leaves the play state, and with it what the play button does, as it was.
        if (info.getState() != 7) playState = info.getState();
        switch (info.getState()) {
            case 0:
                long position = info.getPosition();
                long duration = info.getDuration();
                // isMoving is never set to true in this class, so server ticks always move the
                // seek bar.
                if (!isMoving) {
                    // Maps the position onto the seek bar's scale. For example, position 30000 of
                    // duration 120000 with max 120 gives 30000*120/120000 = 30.
                    sbProgress.setProgress(Calculation.divToInt(Calculation.multiplyToLong(position, sbProgress.getMax()), duration));
                }
                if (!isSeekMove) {
                    detail_player.setTime(DateUtil.parseTime(position), DateUtil.parseTime(duration));
                }
                // Seeking by touch is enabled once ticks arrive.
                detail_player.setSeekBarTouch(true);
                ivPlayCenter.setImageResource(R.drawable.zanting);
                // The cover is hidden, and the Surface handed over, only when both this screen and
                // the service are in video mode.
                if (isPlayVideo && info.isVideo()) {
                    detail_player.showCover(false);
                    if (mSurface == null || !mSurface.isValid()) {
                        mSurface = detail_player.getSurface();
                        if (mSurface != null && mSurface.isValid()) {
                            if (playerService != null) {
                                playerService.setSurface(mSurface);
                            }

                        }
                    }
                }
                if (playListFragment != null) {
                    playListFragment.setVideo(info.isVideo());
                }
                // When PlayListManager holds this item as its exit item and the service reports
                // audio, the marker is cleared so this runs once. Half a second later the screen
                // switches to video mode and restarts the item.
                CourseInfoCatalog exitItem = PlayListManager.getInstance().getExitItem();
                if (exitItem != null && exitItem.getId() == info.getPlayId()) {
                    if (!info.isVideo()) {
                        PlayListManager.getInstance().setExitItem(null);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MultimediaDetailsActivity.this.rbVideo.setChecked(true);
                                MultimediaDetailsActivity.this.checkTitle(true, true);
                            }
                        }, 500);
                    }
                }
                break;
            case 1:
                ivPlayCenter.setImageResource(R.drawable.icon_bofang);
                break;
            case 2:
                ivPlayCenter.setImageResource(R.drawable.icon_bofang);
                break;
            case 3:
                ivPlayCenter.setImageResource(R.drawable.zanting);
                break;
            case 7:
                if (isPlayVideo && info.isVideo()) {
                    detail_player.showCover(false);
                    if (mSurface == null || !mSurface.isValid()) {
                        mSurface = detail_player.getSurface();
                        if (mSurface != null && mSurface.isValid() && playerService != null) {
                            playerService.setSurface(mSurface);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Receives the bound service in video mode. The Surface is read 500 ms after binding; if it is
     * still invalid then, onRestart retries through initHolder.
     */
    private final ServiceConnection mediaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerService.MediaBinder binder = (PlayerService.MediaBinder) service;
            playerService = binder.getService();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (detail_player != null) mSurface = detail_player.getSurface();

                    Log.d("tag", "..................mediaServiceConnection onServiceConnected");

                    if (mSurface == null || !mSurface.isValid()) {
                        onRestart();
                    } else {
                        playerService.setSurface(mSurface);
                    }
                }
            }, 500);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Releases the Surface if it is still valid; the playerService reference is left as it
            // is.
            Log.d("tag", "..................mediaServiceConnection onServiceDisconnected");
            if (mSurface != null && mSurface.isValid()) {
                mSurface.release();
            }
        }
    };


    /**
     * Shows download progress as a whole percentage for this item. For example, 2500 of 10000
     * bytes gives 0.25 and then 25%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownLoadInfo info) {

        if (info.getCourseId() == courseInfoCatalogId) {
            float per = Calculation.divToFloat(info.getCurrentBytes(), info.getTotalBytes());
            int result = Calculation.multiplyToInt(per, 100.0f);
            tvDownload.setText(result + "%");
        }
    }

    /**
     * Does nothing before the detail has arrived. Otherwise it reinitialises and starts the
     * service on the current item, resets the seek bar's max, and sends the speed 800 ms later.
     */
    private void changeCourseItem() {
        if (courseInfoCatalog == null) return;

        initService();
        startService();

        sbProgress.setMax(courseInfoCatalog.getDuration());

        new Handler(Looper.getMainLooper()).postDelayed(() -> speedService(), 800);
    }

    @Override
    public void eventMain(MessageEvent event) {
        // UPDATE_CATALOGID carries the new id as a String. UPDATE_PLAY_ITEM carries an int. Progress for the old
        // item is saved before the id changes.
        if (event.requestCode == EventConstant.UPDATE_CATALOGID) {//切换视频

            // Saves progress under the old id before the id below changes.
            updatePlayState();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }


            courseInfoCatalogId = Integer.valueOf((String) event.data);
            // Asks for the new detail only if the new id is in the current list. The response
            // replaces the list and the current item, and then the item plays.
            for (CourseInfoCatalog catalog : courseInfoCatalogs) {


                if (catalog.getId() == courseInfoCatalogId) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", courseInfoCatalogId);
                    new MultimediaDetailsRepo().catalogDescription(TAG, params, new ResultCallback<CourseDescBean>(CourseDescBean.class) {
                        @Override
                        public void onSuccess(CourseDescBean data) {
                            courseInfoCatalogs = data.getCourseInfoCatalogs();

                            courseInfoCatalogCurrentIndex = data.getCourseInfoCatalogCurrentIndex();
                            courseInfoCatalog = courseInfoCatalogs.get(courseInfoCatalogCurrentIndex);
                            courseInfoCatalogId = courseInfoCatalog.getId();
                            cb_like.setChecked(data.getCollectionStatus() == 1);
                            tvLike.setText(String.valueOf(data.getCollectionCount()));

                            sbProgress.setMax(courseInfoCatalog.getDuration());
                            int playPosition = Calculation.divToInt(Calculation.multiply(courseInfoCatalog.getDuration(), courseInfoCatalog.getProgress()), 100.0f);
                            // A position at the very end, or zero or below, restarts from 0. For
                            // example, 600 of 600 becomes 0, while 150 stays 150.
                            sbProgress.setProgress(playPosition > 0 && playPosition != sbProgress.getMax() ? playPosition : 0);
                            play();
                        }
                    });
                }

            }

        } else if (event.requestCode == EventConstant.UPDATE_LOCAL_FILE) {
            // Reads download storage again so the label and local URLs match the files now on
            // disk.
            checkDownloadState();
        } else if (event.requestCode == EventConstant.UPDATE_PLAY_ITEM) {
            try {
                updatePlayState();
                Thread.sleep(200);
                courseInfoCatalogId = (int) event.data;
                // The old item's Surface is released so that the new item gets a fresh one.
                if (mSurface != null && mSurface.isValid()) {
                    mSurface.release();
                    mSurface = null;
                }


                // auto=true makes initPlayFragment start the new item.
                getDetail(true);
            } catch (Exception ignore) {

            }

        } else if (event.requestCode == EventConstant.UPDATE_SHOW_VIP_DIALOG) {
            // The VIP dialog opens half a second after the event arrives.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVipDialog();
                }
            }, 500);

        } else if (event.requestCode == EventConstant.UPDATE_CHANGE_LOOPER) {
            changeLooper();
        }
    }


    /**
     * Saves the current position to local download storage and to the server, both under the
     * current id.
     */
    private void updatePlayState() {
        updateStoreProgress();
        updatePlayProgress();
    }

    /**
     * The matching stored item gets the seek-bar position, and the list is written back to MMKV.
     */
    private void updateStoreProgress() {
        String storage = defaultMMKV.decodeString(isPlayVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO);
        if (!TextUtils.isEmpty(storage)) {
            ArrayList<CourseInfoCatalog> catalogs = new Gson().fromJson(storage, new TypeToken<List<CourseInfoCatalog>>() {
            }.getType());

            for (CourseInfoCatalog catalog : catalogs) {
                if (catalog.getId() == courseInfoCatalogId) {
                    // Only the stored entry with the current id gets the seek-bar value; the whole
                    // list is then written back.
                    catalog.setProgress(sbProgress.getProgress());
                }
            }
            defaultMMKV.encode(isPlayVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO, new Gson().toJson(catalogs));
        }
    }

    /**
     * Sends the seek-bar value as "end". If the play list is showing, it also gets a percentage;
     * for example, 150 of 600 gives 25. A successful save posts UPDATE_HOME.
     */
    private void updatePlayProgress() {
        Map<String, Object> params = new HashMap<>();
        params.put("catalogId", courseInfoCatalogId);
        params.put("end", sbProgress.getProgress());

        if (playListFragment != null && playListFragment.isShow()) {
            playListFragment.updatePlayProgress(courseInfoCatalogId, Calculation.multiplyToInt(Calculation.divToFloat(sbProgress.getProgress(), sbProgress.getMax()), 100.0f));
        }
        new MultimediaDetailsRepo().playSave(TAG, params, new ResultCallback<SaveBean>(SaveBean.class) {
            @Override
            public void onSuccess(SaveBean data) {
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_HOME));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves progress each time the screen leaves the foreground.
        updatePlayState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UPDATE_RECORD is posted on every destroy, whatever the play state.
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_RECORD));
        // The service is told to save, and to play on by itself without this screen, only while
        // it is actively playing (state 0).
        if (playState == 0) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            saveService();
            backgroundService();
        }
        // Unbinds only when bindService succeeded, which happens only in video mode.
        if (isConnection) unbindService(mediaServiceConnection);
    }

    /**
     * The dialog is built once. Each show passes the current first two tag ids, so an item switch
     * with new tags is reflected.
     */
    private void showVipDialog() {
        if (guideVipDialog == null) {
            guideVipDialog = new GuideVipDialog(MultimediaDetailsActivity.this, tagId(0), tagId(1));
        }
        guideVipDialog.show(tagId(0), tagId(1));
    }

    /**
     * The id of the course tag at the index, or -1, which GuideVipDialog takes as unknown, when the
     * course has fewer tags.
     */
    private int tagId(int index) {
        return courseTags != null && courseTags.size() > index ? courseTags.get(index).getId() : -1;
    }

    /**
     * Sends isCollect 1 when the box is now checked and 2 when it is not. On success the count is
     * adjusted from the label text, never going below 0, and UPDATE_COLLECT is posted.
     */
    private void collection() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseInfoCatalogId);
        params.put("isCollect", cb_like.isChecked() ? 1 : 2);
        new MultimediaDetailsRepo().courseCollection(TAG, params, new ResultCallback<NoDataBean>(NoDataBean.class) {
            @Override
            public void onSuccess(NoDataBean data) {
                int likeCount;

                if (cb_like.isChecked()) {
                    ToastUtils.showShort(getResources().getString(R.string.multimedia_details_collect));
                    likeCount = Integer.valueOf(tvLike.getText().toString()) + 1;
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.multimedia_details_collect_n));
                    likeCount = Integer.valueOf(tvLike.getText().toString()) - 1;
                    if (likeCount < 0) likeCount = 0;
                }
                Task.getUserSpace(UserManager.getInstance().getUser().getId());
                tvLike.setText(String.valueOf(likeCount));
                EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_COLLECT));
            }
        });
    }

    /**
     * Downloads only with permission; without it the VIP dialog opens. An item already in the
     * current mode's storage shows a toast instead of downloading.
     */
    private void download() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", courseInfoCatalogId);
        new MultimediaDetailsRepo().permissions(TAG, params, new ResultCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                String storage = defaultMMKV.decodeString(isPlayVideo ? KvConstant.DOWNLOAD_STORAGE_VIDEO : KvConstant.DOWNLOAD_STORAGE_AUDIO);
                List<CourseInfoCatalog> downInfoCatalogs = null;
                if (!TextUtils.isEmpty(storage)) {
                    downInfoCatalogs = new Gson().fromJson(storage, new TypeToken<List<CourseInfoCatalog>>() {
                    }.getType());
                }
                if (data) {
                    if (downInfoCatalogs == null || downInfoCatalogs.isEmpty()) {
                        DownloadManager.getInstance().download(courseInfoCatalog, isPlayVideo);
                    } else {

                        // The download starts only when the last index passes without a match. For
                        // example, with three entries, a match at index 1 shows the toast and
                        // stops, while no match starts the download at index 2.
                        for (int i = 0; i < downInfoCatalogs.size(); i++) {
                            if (courseInfoCatalogId == downInfoCatalogs.get(i).getId()) {
                                ToastUtils.showShort(getResources().getString(R.string.multimedia_details_already_download));
                                break;
                            }

                            if (i == downInfoCatalogs.size() - 1) {
                                DownloadManager.getInstance().download(courseInfoCatalog, isPlayVideo);
                            }
                        }
                    }


                } else showVipDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Umeng share SDK so it can report share outcomes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs both when the activity comes back from the stopped state and on direct calls from
     * checkTitle and the service connection. It re-hands the Surface if the bound service's one is
     * missing or invalid.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("play ", " onRestart..." + (playerService != null) + " : " + (mSurface == null));
        if (playerService != null) {
            if (mSurface == null || !mSurface.isValid()) {
                initHolder();
            }
        }
    }


    @Override
    public boolean isUseEventBus() {
        return true;
    }
}
