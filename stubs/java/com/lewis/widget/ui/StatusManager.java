/*
 * Stand-in for the "lewis" status view library's StatusManager (not served anywhere known):
 * launch() moves a screen's content into a StatusView (see there) put in its place, showing the
 * content (NORMAL) at first. For an Activity the content is what setContentView put under
 * android.R.id.content; for a Fragment it is the fragment's view, once it has a parent. With
 * isAddToolbar(true) a toolbar that is in no layout yet goes above the StatusView.
 */
package com.lewis.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lewis.widget.ui.view.StatusView;

public class StatusManager {
    private final StatusView statusView;

    private StatusManager(StatusView statusView) {
        this.statusView = statusView;
    }

    public StatusView getStatusView() {
        return statusView;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private Toolbar toolbar;
        private boolean addStatusView;
        private boolean addToolbar;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
            return this;
        }

        public Builder isAddStatusView(boolean add) {
            this.addStatusView = add;
            return this;
        }

        public Builder isAddToolbar(boolean add) {
            this.addToolbar = add;
            return this;
        }

        public StatusManager launch() {
            Context context = activity != null ? activity : fragment.requireContext();
            StatusView statusView = new StatusView(context);
            if (!addStatusView) {
                return new StatusManager(statusView);
            }
            ViewGroup host;
            View content;
            if (activity != null) {
                host = activity.findViewById(android.R.id.content);
                if (host.getChildCount() == 1) {
                    content = host.getChildAt(0);
                } else if (host.getChildCount() == 0) {
                    content = null;
                } else {
                    FrameLayout all = new FrameLayout(context);
                    while (host.getChildCount() > 0) {
                        View child = host.getChildAt(0);
                        host.removeViewAt(0);
                        all.addView(child);
                    }
                    content = all;
                }
            } else {
                content = fragment.getView();
                host = content != null && content.getParent() instanceof ViewGroup ? (ViewGroup) content.getParent() : null;
            }
            int index = 0;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (host != null && content != null && content.getParent() == host) {
                index = host.indexOfChild(content);
                params = content.getLayoutParams();
                host.removeView(content);
            }
            statusView.setContentView(content);
            View top = statusView;
            if (addToolbar && toolbar != null && toolbar.getParent() == null) {
                LinearLayout column = new LinearLayout(context);
                column.setOrientation(LinearLayout.VERTICAL);
                column.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                column.addView(statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                top = column;
            }
            if (host != null) {
                host.addView(top, index, params);
            }
            return new StatusManager(statusView);
        }
    }
}
