package com.dorlebex.msdx.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.msdx.R;

/**
 * Loading dialog: a spinner with an optional line of text.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mContent;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialogStyle);
        setContentView(R.layout.custom_progress_dialog);
        // Only outside touches are disabled. The back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
        mContent = findViewById(R.id.tv_progress_content);
    }

    /**
     * An empty content shows the spinner alone.
     */
    public void show(String content) {
        mContent.setText(content);
        // TextUtils.isEmpty treats null and "" alike, and both hide the text line.
        mContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        show();
    }
}
