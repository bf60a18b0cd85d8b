/*
 * Shows a media area with a cover image over a blurred copy of itself, a TextureView whose Surface
 * a player can draw into, and an overlay of controls that hides 5 seconds after the last tap, drag
 * or cover load. Callers get the SeekBar, fullscreen button and back label through getters and
 * push text into the time labels with setTime. Horizontal drags on the overlay go to an
 * OnMoveListener as offsets from the touch-down point, with the SeekBar progress taken at
 * touch-down. onMeasure sets the height from the width: half the width in landscape, 9/16 of it in
 * portrait.
 */
package com.dorlebex.msdx.module.multimedia;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.utils.Calculation;

import java.lang.ref.WeakReference;

/**
 * 自定义VideoView
 */
public class VideoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until the texture first becomes available, so getSurface can return null. It is
     * released when the texture is destroyed and built again on the next frame update if it is
     * missing or invalid.
     */
    private Surface mSurface;
    private SeekBar mSeekBar;

    private ImageView fullscreen;
    private LinearLayout layoutBack;
    private TextView tvBack;
    private TextView tvTitle;
    private ImageView ivCover;
    private ImageView ivCoverBg;
    private ConstraintLayout clCover;
    private ConstraintLayout shade;
    private FrameLayout frameLayout;

    private TextView tvCurrentTime;
    private TextView tvTotalTime;

    private boolean isUpdateSeekBarProgress = false;

    private OnMoveListener moveListener;

    /**
     * Created on the first checkControl call and then reused, so the earlier pending hide can be
     * removed.
     */
    TimeoutHandler mTimeoutHandler;

    /**
     * Set on ACTION_DOWN and read on each ACTION_MOVE, so every move is measured from where the
     * finger went down, not from the previous move.
     */
    private int startX;
    private int startY;
    private int startProgress;

    private TextureView textureView;
    private int videoWidth;
    private int videoHeight;


    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //设置背景
        setBackgroundColor(Color.BLACK);
        // The layout must be inflated into this view before the findViewById lookups below, or
        // they return null.
        inflate(context, R.layout.view_movie, this);

        layoutBack = findViewById(R.id.layout_back);
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        textureView = findViewById(R.id.texture_view);
        clCover = findViewById(R.id.cl_cover);
        ivCover = findViewById(R.id.iv_cover);
        ivCoverBg = findViewById(R.id.iv_cover_bg);
        tvCurrentTime = findViewById(R.id.current);
        tvTotalTime = findViewById(R.id.total);
        mSeekBar = findViewById(R.id.progress);
        shade = findViewById(R.id.shade);
        frameLayout = findViewById(R.id.frame_root);
        // A tap on the root frame brings the overlay back and restarts its 5-second hide timer.
        frameLayout.setOnClickListener(this);
        fullscreen = findViewById(R.id.fullscreen);
        //设置监听
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface that getSurface hands out.
                mSurface = new Surface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releases the wrapper only while it is still valid. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                if (mSurface != null && mSurface.isValid())
                    mSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Rebuilds the wrapper on a frame update if it was never made or has since been
                // released.
                if (mSurface == null || !mSurface.isValid())
                    mSurface = new Surface(surface);
            }
        });

        shade.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The SeekBar progress is also captured now, so the listener gets a fixed
                        // base for the whole drag.
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        startProgress = getSeekBar().getProgress();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at x=100 and now at x=170 gives moveX=70, which is over
                        // 50, so onMove(startProgress, 70, width) fires. A move of 50 px or less
                        // either way reports nothing, so a tap does not seek.
                        int moveX = (int) (event.getX() - startX);
                        int videoWidth = v.getWidth();

                        if (moveListener != null && videoWidth > 0) {
                            if (Math.abs(moveX) > 50) {
                                moveListener.onMove(startProgress, moveX, videoWidth);
                            }
                        }
                        // Every move restarts the hide timer, so the overlay stays visible for the
                        // whole drag.
                        checkControl();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Sent on every finger-up, including a plain tap where onMove never fired.
                        if (moveListener != null) {
                            moveListener.onFinish();
                        }
                        break;
                }
                // Consuming the event, including ACTION_DOWN, is what makes the later MOVE and UP
                // events come to this listener.
                return true;
            }
        });
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public ImageView getFullscreen() {
        return fullscreen;
    }

    public TextView getVideoBack() {
        return tvBack;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void setTime(String currentTime, String totalTime) {
        tvCurrentTime.setText(currentTime);
        tvTotalTime.setText(totalTime);
    }

    /**
     * Only true changes the flag. Passing false leaves it as it was, and only setPlayType clears
     * it.
     */
    public void setSeekBarTouch(boolean setSeekBarTouch) {
        if (setSeekBarTouch) {
            isUpdateSeekBarProgress = true;
        }
    }

    //    设置封面
    public void setCover(final String url) {
        // The target is bound to ivCover. When the bitmap arrives, ivCover shows it as is and
        // ivCoverBg shows a blurred version.
        CustomViewTarget<View, Bitmap> target = new CustomViewTarget<View, Bitmap>(ivCover) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivCover.setImageBitmap(resource);
//                进行高斯模糊
                Bitmap coverBitmap = Bitmap.createBitmap(resource);
                RenderScript rs = RenderScript.create(ivCoverBg.getContext());
                //分配内存
                Allocation overlayAlloc = Allocation.createFromBitmap(rs, coverBitmap);
                Allocation blurredAllocation = Allocation.createTyped(rs, overlayAlloc.getType());
                ScriptIntrinsicBlur blurIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // 25 is the largest radius ScriptIntrinsicBlur accepts.
                blurIntrinsic.setRadius(25);
                blurIntrinsic.setInput(overlayAlloc);
                // The blur runs over the whole input allocation, and the result is copied back
                // into coverBitmap's pixels.
                blurIntrinsic.forEach(blurredAllocation);
                blurredAllocation.copyTo(coverBitmap);
                // The native script, allocations and context are let go once the pixels are copied.
                blurIntrinsic.destroy();
                overlayAlloc.destroy();
                blurredAllocation.destroy();
                rs.destroy();
                //赋值
                ivCoverBg.setImageBitmap(coverBitmap);
                // A loaded cover also shows the overlay and starts the hide countdown.
                showControls();
                checkControl();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {

            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        };
        // Using the application context means the load follows the application's lifetime, not an
        // activity's.
        Glide.with(MsdxApplication.getInstance())
                .asBitmap()
                .load(url)
                .into(target);
    }

    //显示封面
    public void showCover(boolean showCover) {
        clCover.setVisibility(showCover ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frame_root) {
            showControls();
            checkControl();

        }
    }

    /**
     * 准备检测进度条，进行无动作隐藏
     */
    private void checkControl() {
//        第一次点击事件
        if (mTimeoutHandler == null) {
            // Each call removes any pending hide and posts a new one 5000 ms out, so the overlay
            // hides 5 seconds after the last call, not the first.
            mTimeoutHandler = new TimeoutHandler(this);
        }
//        移除消息
        mTimeoutHandler.removeMessages(TimeoutHandler.MESSAGE_HIDE_CONTROLS);
//        延迟5秒
        mTimeoutHandler.sendEmptyMessageDelayed(TimeoutHandler.MESSAGE_HIDE_CONTROLS, 5000);
    }

    /**
     * 显示控制器
     */
    public void showControls() {
        // Starting the transition before the visibility change makes the overlay's appearance
        // animate.
        TransitionManager.beginDelayedTransition(this);
        shade.setVisibility(VISIBLE);
    }

    /**
     * 隐藏控制器
     */
    public void hideControls() {
        TransitionManager.beginDelayedTransition(this);
        shade.setVisibility(GONE);
    }

    /**
     * 重新计算宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The branch is chosen from the resource configuration's orientation, not from the sizes
        // the parent offers.
        Configuration configuration = getResources().getConfiguration();

//        横屏
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            //根据width和宽高2:1，求出height
            int wantheight = Calculation.multiplyToInt(width, Calculation.divToFloat(9, 18));
            // EXACTLY forces this height even when it is more than the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wantheight, MeasureSpec.EXACTLY);
            // Example: parent height 900 against wantheight 1000 gives an offset of about -83. The
            // negative top padding shifts the content up, and the overlay gets about 83 px of
            // padding top and bottom so its controls stay inside the visible part. If the height
            // fits, the padding set on an earlier pass is left as it was.
            if (wantheight > height) {
                int offset = Calculation.divToInt(height - wantheight, 1.2f);
                setPadding(0, offset, 0, 0);
                shade.setPadding(0, Math.abs(offset), 0, Math.abs(offset));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
//            竖屏
            int width = MeasureSpec.getSize(widthMeasureSpec);
            //根据width和宽高16:9，求出height
            int wantheight = Calculation.multiplyToInt(width, Calculation.divToFloat(9, 16));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wantheight, MeasureSpec.EXACTLY);
            // Clears any padding left over from a landscape pass.
            setPadding(0, 0, 0, 0);
            shade.setPadding(0, 0, 0, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * Passing true shows the texture and fullscreen button, and passing false removes both from
     * the layout. Either way the SeekBar flag is cleared.
     */
    public void setPlayType(boolean isVideo) {
        isUpdateSeekBarProgress = false;
        if (isVideo) {
            textureView.setVisibility(VISIBLE);
            fullscreen.setVisibility(View.VISIBLE);
        } else {
            textureView.setVisibility(GONE);
            fullscreen.setVisibility(View.GONE);
        }
    }

    /**
     * The title and back label appear only in horizontal mode, but the title text is updated
     * either way.
     */
    public void setHorizontal(boolean horizontal, String title) {
        tvTitle.setVisibility(horizontal ? VISIBLE : GONE);
        tvBack.setVisibility(horizontal ? VISIBLE : GONE);
        tvTitle.setText(title);
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Static, and holds the view only weakly, so a delayed hide message does not keep a detached
     * view alive. It runs on the main looper, so hideControls runs on the UI thread.
     */
    private static class TimeoutHandler extends Handler {

        static final int MESSAGE_HIDE_CONTROLS = 1;
        private final WeakReference<VideoView> mMovieViewRef;

        TimeoutHandler(VideoView movieView) {
            super(Looper.getMainLooper());
            mMovieViewRef = new WeakReference<>(movieView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_HIDE_CONTROLS) {
                VideoView movieView = mMovieViewRef.get();
                // Null once the view has been collected, and then the message does nothing.
                if (movieView != null) {
                    movieView.hideControls();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    interface OnMoveListener {

        /**
         * moveX is a signed pixel offset from touch-down, positive to the right and always more
         * than 50 in size. videoWidth is the overlay's width, so the receiver can scale the offset
         * against the full span.
         */
        void onMove(int startProgress, int moveX, int videoWidth);

        void onFinish();
    }
}
