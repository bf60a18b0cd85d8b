/*
 * Stand-in for GSYVideoPlayer's GSYVideoProgressListener (com.shuyu:gsyVideoPlayer, not served; a
 * video renderer). The stand-in renders nothing, so it never reports progress.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
