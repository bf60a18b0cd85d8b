/*
 * Stand-in for GSYVideoPlayer's LockClickListener (com.shuyu:gsyVideoPlayer, not served; a video
 * renderer). The stand-in has no lock button, so it is never called.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
