/*
 * Inflates the common_title_bar layout into a given container and keeps references to its bar,
 * left icon, title and right text. initTitleBar then fills in the title and right text, attaches
 * the caller's right-click listener and makes the left icon finish the passed activity.
 */
package com.dorlebex.msdx.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.msdx.R;

public class CommonTitleBar extends View {
    private Activity mContext;

    public ImageView mTitleLeft;
    public TextView mTitle;
    public TextView mTitleRight;
    public View mTitleView;
    public RelativeLayout mTitlebar;

    public CommonTitleBar(Activity context, RelativeLayout container) {
        super(context);
        this.mContext = context;
        // With a non-null container, View.inflate attaches the layout to it and returns the
        // container itself, so the lookups below search the container's whole tree.
        this.mTitleView = View.inflate(mContext, R.layout.common_title_bar, container);
        this.mTitlebar = mTitleView.findViewById(R.id.titlebar);
        this.mTitleLeft = mTitleView.findViewById(R.id.title_left);
        this.mTitle = mTitleView.findViewById(R.id.title);
        this.mTitleRight = mTitleView.findViewById(R.id.title_right);
    }

    public void initTitleBar(Activity activity, String title, String rightText, OnClickListener rightListener) {
        this.mTitle.setText(title);
        this.mTitleRight.setText(rightText);
        this.mTitleRight.setOnClickListener(rightListener);
        // The activity finished here is the argument, which may differ from the one given to the
        // constructor.
        this.mTitleLeft.setOnClickListener(v -> {
            activity.finish();
        });
    }
}
