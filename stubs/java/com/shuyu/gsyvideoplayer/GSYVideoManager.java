/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:gsyVideoPlayer, not served; a video
 * renderer). It keeps the player that last started and pauses, resumes or resets it with the
 * activity lifecycle, as the real manager does with its media player.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

public class GSYVideoManager {

    private static WeakReference<StandardGSYVideoPlayer> current = new WeakReference<>(null);

    /** Called by the stand-in player when it starts. */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        current = new WeakReference<>(player);
    }

    public static void onPause() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null && player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING) {
            player.onVideoPause();
        }
    }

    public static void onResume() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null && player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PAUSE) {
            player.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null) {
            player.release();
        }
        current = new WeakReference<>(null);
    }
}
