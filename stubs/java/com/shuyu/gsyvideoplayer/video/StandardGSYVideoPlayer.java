/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu:gsyVideoPlayer, not served; a
 * video renderer with native decoders). A plain FrameLayout with the members the app calls: a
 * cover (thumb), a start button and a fullscreen button, the play state (normal / playing /
 * paused), speed and start position. It decodes and draws nothing; the position counts the time
 * spent playing from the start position. A subclass supplies its own control layout through
 * getLayoutId(), which is inflated under the buttons, as in the real player.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Nothing is decoded here: play, pause and resume only change currentState, which setState shows
 * as the start icon and cover visibility, and positions come from the elapsed clock rather than a
 * media player.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    private final FrameLayout thumbContainer;
    private final ImageView startButton;
    private final ImageView fullscreenButton;

    private int currentState = CURRENT_STATE_NORMAL;
    private String url;
    private String title;
    private VideoAllCallBack videoAllCallBack;
    private long seekOnStart;
    private float speed = 1f;
    private boolean ifCurrentIsFullscreen;
    /** Position reached when playback last paused, and when it last (re)started. */
    private long playedPosition;
    private long playingSince;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        // Default start button: start, pause or resume, as the real player's start icon does.
        startButton.setOnClickListener(v -> {
            if (currentState == CURRENT_STATE_NORMAL) {
                startPlayLogic();
            } else if (currentState == CURRENT_STATE_PLAYING) {
                onVideoPause();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                onVideoResume();
            }
        });
    }

    /** Control layout of a subclass; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    /** A new source: back to the normal (not started) state. */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        // This stub ignores cacheWithPlay and does not prepare the source; release() only resets
        // the position and the state.
        release();
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view != null) {
            thumbContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public View getStartButton() {
        return startButton;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void startPlayLogic() {
        playedPosition = seekOnStart;
        playingSince = SystemClock.elapsedRealtime();
        setState(CURRENT_STATE_PLAYING);
        GSYVideoManager.setCurrent(this);
        if (videoAllCallBack != null) {
            videoAllCallBack.onPrepared(url, title);
        }
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            playedPosition = getCurrentPositionWhenPlaying();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            playingSince = SystemClock.elapsedRealtime();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        playedPosition = 0;
        setState(CURRENT_STATE_NORMAL);
    }

    public long getCurrentPositionWhenPlaying() {
        if (currentState == CURRENT_STATE_PLAYING) {
            // The position comes from the clock: a start at 1000 ms plus 2000 ms elapsed at speed
            // 1.5 gives 1000 + 3000 = 4000 ms.
            return playedPosition + (long) ((SystemClock.elapsedRealtime() - playingSince) * speed);
        }
        return currentState == CURRENT_STATE_PAUSE ? playedPosition : 0;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        if (currentState == CURRENT_STATE_PLAYING) {
            // The time played so far is fixed at the old speed before the new one applies, so the
            // change counts only for later time.
            playedPosition = getCurrentPositionWhenPlaying();
            playingSince = SystemClock.elapsedRealtime();
        }
        this.speed = speed;
    }

    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ifCurrentIsFullscreen = true;
        if (videoAllCallBack != null) {
            videoAllCallBack.onEnterFullscreen(url, title);
        }
        // The real player creates and returns a separate fullscreen player in the window; this
        // stub only sets the flag, fires the callback and returns itself.
        return this;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ifCurrentIsFullscreen) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (ifCurrentIsFullscreen) {
            ifCurrentIsFullscreen = false;
            if (videoAllCallBack != null) {
                videoAllCallBack.onQuitFullscreen(url, title);
            }
        }
    }

    private void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        thumbContainer.setVisibility(state == CURRENT_STATE_NORMAL ? VISIBLE : GONE);
    }
}
