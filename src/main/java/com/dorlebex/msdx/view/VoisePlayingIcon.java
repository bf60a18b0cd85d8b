/*
 * Animated playing icon: a Runnable re-posts itself every FRAME_DELAY ms, bumping a frame counter
 * and invalidating, and onDraw turns the counter into bar heights. start() begins the loop once;
 * detaching from the window cancels it and clears the flag so start() can run it again.
 */
package com.dorlebex.msdx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正在播放图标：几根竖条上下跳动，start() 开始动画
 */
public class VoisePlayingIcon extends View {

    private static final int BAR_COUNT = 4;
    private static final long FRAME_DELAY = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int frame;

    /**
     * Self-rescheduling loop; only the removeCallbacks in onDetachedFromWindow stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public VoisePlayingIcon(Context context) {
        this(context, null);
    }

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#00d9cd"));
    }

    public void start() {
        // The guard keeps repeated calls from posting a second loop that would double the
        // animation speed.
        if (running) return;
        running = true;
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        // Each bar gets an equal slot and fills 60% of it, centred: 40px of width gives 10px slots
        // with 6px bars inset 2px.
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // 每根竖条错开相位，高度在 30%~100% 之间循环
            int step = (frame + i * 2) % 8;
            // Step 0 gives 0.3, 2 gives 0.65, 4 gives 1.0, 6 gives 0.65; a full cycle is 8 frames,
            // 960 ms at FRAME_DELAY.
            float level = 0.3f + 0.7f * (step < 4 ? step : 8 - step) / 4f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
