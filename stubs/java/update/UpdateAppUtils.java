/*
 * Stand-in for UpdateAppUtils (teprinciple updateapputils, not served): update() shows, over the
 * activity on top (blankj ActivityUtils), a dialog with the title, the content, an update button
 * and a cancel button (none when the update is forced). Update downloads apkUrl over OkHttp to
 * apkSavePath/apkSaveName.apk, showing the percentage on the button, then closes the dialog
 * (a forced one stays). Cancel asks the cancel listener first: true keeps the dialog open.
 * Small replacement; only the members the app calls.
 */
package update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.OnBtnClickListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppUtils {
    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static OkHttpClient client;

    private String apkUrl;
    private String title;
    private String content;
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;
    private OnBtnClickListener cancelListener;

    public static void init(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String url) {
        apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        uiConfig = config;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        updateConfig = config;
        return this;
    }

    public UpdateAppUtils setCancelBtnClickListener(OnBtnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Shows the dialog; the settings given so far go with it and are then cleared. */
    public void update() {
        Activity activity = ActivityUtils.getTopActivity();
        UpdateDialog dialog = activity == null ? null : new UpdateDialog(activity, apkUrl, title, content,
                uiConfig != null ? uiConfig : new UiConfig(),
                updateConfig != null ? updateConfig : new UpdateConfig(), cancelListener);
        apkUrl = null;
        title = null;
        content = null;
        uiConfig = null;
        updateConfig = null;
        cancelListener = null;
        if (dialog != null) {
            dialog.show();
        }
    }

    private static final class UpdateDialog extends Dialog {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String apkUrl;
        private final UpdateConfig config;
        private final Button updateButton;
        private boolean downloading;

        UpdateDialog(Activity activity, String apkUrl, String title, String content, UiConfig ui,
                     UpdateConfig config, OnBtnClickListener cancelListener) {
            super(activity);
            this.apkUrl = apkUrl;
            this.config = config;
            setCancelable(!config.getForce());
            int pad = dp(activity, 20);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            if (ui.getUpdateLogoImgRes() != 0) {
                ImageView logo = new ImageView(activity);
                logo.setImageResource(ui.getUpdateLogoImgRes());
                root.addView(logo, new LinearLayout.LayoutParams(dp(activity, 60), dp(activity, 60)));
            }
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(ui.getTitleTextColor() != 0 ? ui.getTitleTextColor() : Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ui.getTitleTextSize() > 0 ? ui.getTitleTextSize() : 16f);
            root.addView(titleView);
            TextView contentView = new TextView(activity);
            contentView.setText(content);
            contentView.setTextColor(ui.getContentTextColor() != 0 ? ui.getContentTextColor() : Color.DKGRAY);
            contentView.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(contentView);
            updateButton = new Button(activity);
            updateButton.setText("立即更新");
            if (ui.getUpdateBtnBgRes() != 0) {
                updateButton.setBackgroundResource(ui.getUpdateBtnBgRes());
            }
            updateButton.setOnClickListener(v -> download());
            root.addView(updateButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!config.getForce()) {
                Button cancel = new Button(activity);
                cancel.setText(ui.getCancelBtnText() != null ? ui.getCancelBtnText() : "暂不更新");
                cancel.setOnClickListener(v -> {
                    if (cancelListener == null || !cancelListener.onClick()) {
                        dismiss();
                    }
                });
                root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            setContentView(root);
        }

        private void download() {
            if (downloading) {
                return;
            }
            downloading = true;
            updateButton.setText("正在下载 0%");
            if (config.getShowDownloadingToast()) {
                Toast.makeText(getContext(), "正在下载新版本...", Toast.LENGTH_SHORT).show();
            }
            String name = config.getApkSaveName() != null ? config.getApkSaveName() : "update";
            final File file = new File(config.getApkSavePath() != null ? config.getApkSavePath()
                    : getContext().getExternalFilesDir(null).getAbsolutePath(),
                    name.endsWith(".apk") ? name : name + ".apk");
            final OkHttpClient http = client != null ? client : new OkHttpClient();
            new Thread(() -> {
                try (Response response = http.newCall(new Request.Builder().url(apkUrl).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long done = 0;
                    long lastReport = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            long now = System.currentTimeMillis();
                            if (total > 0 && now - lastReport >= 200) {
                                lastReport = now;
                                final int percent = (int) (done * 100 / total);
                                main.post(() -> updateButton.setText("正在下载 " + percent + "%"));
                            }
                        }
                    }
                    main.post(this::finished);
                } catch (Exception e) {
                    file.delete();
                    main.post(() -> {
                        downloading = false;
                        updateButton.setText("下载失败，点击重试");
                    });
                }
            }, "UpdateAppUtils-download").start();
        }

        /**
         * A finished download is only left on disk in this stub, while UpdateAppUtils itself goes
         * on to install the downloaded APK.
         */
        private void finished() {
            downloading = false;
            updateButton.setText("下载完成");
            Toast.makeText(getContext(), "下载完成", Toast.LENGTH_SHORT).show();
            if (!config.getForce()) {
                dismiss();
            }
        }

        private static int dp(Context context, int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
