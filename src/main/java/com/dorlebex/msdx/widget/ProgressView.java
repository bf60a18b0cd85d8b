/*
 * Horizontal bar drawn as two pill-shaped round rects, background then fill, with the fill width
 * scaled by percentage; setPercentage redraws at once.
 */
package com.dorlebex.msdx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：percentage 为 0~100
 */
public class ProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percentage;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#EEEEEE"));
        progressPaint.setColor(Color.parseColor("#00d9cd"));
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, bgPaint);
        // Fill width is width × percentage / 100, so 30 on a 200px bar draws 60px; drawn after the
        // background so it sits on top.
        canvas.drawRoundRect(0, 0, getWidth() * percentage / 100f, getHeight(), radius, radius, progressPaint);
    }
}
