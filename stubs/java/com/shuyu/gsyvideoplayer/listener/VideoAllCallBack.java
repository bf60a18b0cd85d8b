/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu:gsyVideoPlayer, not served; a video
 * renderer). Only the player events the app overrides: prepared, enter and quit fullscreen.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
