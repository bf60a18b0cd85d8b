/*
 * Bottom dialog with one input and a send button that asks for the keyboard when shown. Views and
 * listeners are set up in onCreate on first show; the send listener is read at click and dismiss
 * time, so it may be set before or after show.
 */
package com.dorlebex.msdx.widget;

import android.content.Context;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.msdx.R;

/**
 * 评论输入框：底部一行输入框加发送按钮，发送后清空并关闭
 */
public class InputTextMsgDialog extends Dialog {

    private EditText etInput;
    private OnTextSendListener mOnTextSendListener;

    public InputTextMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text_msg);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // Requests the soft keyboard when the window gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        etInput = findViewById(R.id.et_input_message);
        TextView tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(v -> {
            // Text is trimmed, and an empty message is still passed to onTextSend; nothing here
            // rejects it.
            String msg = etInput.getText().toString().trim();
            if (mOnTextSendListener != null) {
                mOnTextSendListener.onTextSend(msg);
            }
            etInput.setText("");
            dismiss();
        });
        // Fires on every close, after a send as well as on cancel, so the listener's dismiss()
        // runs in both cases.
        setOnDismissListener(dialog -> {
            if (mOnTextSendListener != null) {
                mOnTextSendListener.dismiss();
            }
        });
    }

    public void setOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

    public interface OnTextSendListener {

        void onTextSend(String msg);

        void dismiss();
    }
}
