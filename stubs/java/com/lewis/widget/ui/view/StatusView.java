/*
 * Stand-in for the "lewis" status view library's StatusView (not served anywhere known): a
 * FrameLayout that holds the screen's content and, over it, a loading view or an error view.
 * NORMAL shows the content only; LOADING shows the loading view (by default a spinner with a
 * text); ERROR and EMPTY show the error view (the app puts its empty-state view there too).
 * While another view shows, the content stays in place but is invisible.
 */
package com.lewis.widget.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lewis.widget.ui.Status;

public class StatusView extends FrameLayout {
    private View contentView;
    private View loadingView;
    private TextView loadingTextView;
    private View errorView;
    private Status status = Status.NORMAL;

    public StatusView(Context context) {
        super(context);
        LinearLayout defaultLoading = new LinearLayout(context);
        defaultLoading.setOrientation(LinearLayout.VERTICAL);
        defaultLoading.setGravity(Gravity.CENTER);
        defaultLoading.setBackgroundColor(Color.WHITE);
        defaultLoading.addView(new ProgressBar(context));
        loadingTextView = new TextView(context);
        loadingTextView.setText("加载中...");
        defaultLoading.addView(loadingTextView);
        setLoadingView(defaultLoading);
    }

    /** Puts the content under the status views (called once, by StatusManager). */
    public void setContentView(View content) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = content;
        if (content != null) {
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setStatus(status);
    }

    public void setLoadingText(String text) {
        if (loadingTextView != null) {
            loadingTextView.setText(text);
        }
    }

    /** A view given here replaces the default spinner, and setLoadingText no longer applies. */
    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        if (loadingView != null && view != loadingView) {
            loadingTextView = null;
        }
        loadingView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setStatus(status);
    }

    public void setErrorView(View view) {
        if (errorView != null) {
            removeView(errorView);
        }
        errorView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setStatus(status);
    }

    public void setStatus(Status status) {
        this.status = status;
        if (contentView != null) {
            contentView.setVisibility(status == Status.NORMAL ? VISIBLE : INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(status == Status.ERROR || status == Status.EMPTY ? VISIBLE : GONE);
        }
    }
}
