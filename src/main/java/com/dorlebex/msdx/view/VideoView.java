/*
 * Extends the GSY standard player to use its own layout holding a speed button, and carries three
 * flags that callers set and read; nothing in this class acts on the flags.
 */
package com.dorlebex.msdx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorlebex.msdx.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * GSY播放器：在标准播放器上加倍速按钮，并保存播放记录接口返回的完成、保存、学习标记
 */
public class VideoView extends StandardGSYVideoPlayer {

    private TextView speedBtn;
    private boolean isComplete;
    private boolean isSave;
    private boolean isLearn;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Looked up after the super constructor returns; it is null if the layout from
        // getLayoutId() lacks this id.
        speedBtn = findViewById(R.id.tv_video_speed);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_video_speed;
    }

    /**
     * Exposed for callers to wire up; this class sets no listener or text on it.
     */
    public TextView getSpeedBtn() {
        return speedBtn;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public boolean isLearn() {
        return isLearn;
    }

    public void setLearn(boolean learn) {
        isLearn = learn;
    }
}
