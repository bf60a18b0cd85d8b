/*
 * Shows a bottom sheet dialog with a four-column grid of share targets. Each target pairs a label
 * from the multimedia_share string array with the icon and SHARE_MEDIA platform at the same index.
 * Tapping a target first checks that WeChat is installed. It then either shares a web link built
 * from the constructor values, or asks MultimediaDetailsRepo for an image URL by id and shares
 * that image. Both paths report to the caller's UMShareListener and close the dialog after the
 * share call.
 */
package com.dorlebex.msdx.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;
import com.dorlebex.msdx.utils.RecyclerSpace;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class ShareDialog extends Dialog {
    /**
     * Indexed by grid position, in step with iconArray; the labels array must have no more entries
     * than these, or binding a later cell throws ArrayIndexOutOfBoundsException.
     */
    private static final SHARE_MEDIA[] sharePlate = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
    private static final int[] iconArray = new int[]{R.drawable.icon_weixin, R.drawable.icon_pengyouquan};
    private final Context context;
    /**
     * Used as the web link URL when type is not -1, and as the id parameter of the image request
     * otherwise.
     */
    private final String courseInfoCatalogId;
    private String shareTitle;
    private String shareContent;
    private RecyclerView rvList;
    private UMShareListener shareListener;
    // -1 means the share image is fetched from the server instead of sharing a web link
    private int type = -1;
    private String playUrl;
    private String coverUrl;
    private UMImage umImage;

    /**
     * Leaves type at -1, so every tap goes through the server image request.
     */
    public ShareDialog(Context context, int courseInfoCatalogId, UMShareListener shareListener) {
        super(context, R.style.AnimSlideDialog);
        this.context = context;
        this.courseInfoCatalogId = String.valueOf(courseInfoCatalogId);
        this.shareListener = shareListener;
    }

    /**
     * Same as the int constructor, but keeps the id string as given.
     */
    public ShareDialog(Context context, String courseInfoCatalogId, UMShareListener shareListener) {
        super(context, R.style.AnimSlideDialog);
        this.context = context;
        this.courseInfoCatalogId = courseInfoCatalogId;
        this.shareListener = shareListener;
    }

    /**
     * Builds the web share thumbnail from coverUrl once, here; any type other than -1 selects the
     * web link path.
     */
    public ShareDialog(Context context, String courseInfoCatalogId, String shareTitle, String shareContent, int type, String playUrl, String coverUrl, UMShareListener shareListener) {
        super(context, R.style.AnimSlideDialog);
        this.context = context;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareListener = shareListener;
        this.courseInfoCatalogId = courseInfoCatalogId;
        this.type = type;
        this.playUrl = playUrl;
        this.coverUrl = coverUrl;
        this.umImage = new UMImage(context, coverUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        init();
    }

    protected void init() {
        if (getWindow() != null) {
            // Full screen width and a fixed 214dp height, pinned to the bottom edge.
            getWindow().setLayout(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(214));
            getWindow().setGravity(Gravity.BOTTOM);
        }

        Button btnClose = findViewById(R.id.btnClose);
        rvList = findViewById(R.id.rvList);
        btnClose.setOnClickListener(view -> dismiss());

        initRv();
    }

    private void initRv() {
        // Four columns, so the two targets fill half of one row.
        rvList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvList.addItemDecoration(new RecyclerSpace(10));
        // The adapter receives the constructor context, which taps later cast to Activity for
        // ShareAction, so it must be an Activity or the cast throws ClassCastException.
        ShareAdapter adapter = new ShareAdapter(context, context.getResources().getStringArray(R.array.multimedia_share));
        rvList.setAdapter(adapter);
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {
        String[] shareList;
        Context context;

        public ShareAdapter(Context context, String[] shareList) {
            this.shareList = shareList;
            this.context = context;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dialog_share, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Label, icon and platform all come from the same position, so the three arrays must
            // stay in the same order.
            holder.tvName.setText(shareList[position]);
            holder.ivIcon.setImageResource(iconArray[position]);
            holder.itemLayout.setOnClickListener(v -> {
                // A fresh API handle is created on each tap and used only for the install check.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                // Without the app, the dialog closes with a toast and no share is attempted.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showLong("请先安装微信APP");
                    dismiss();
                    return;
                }

                if (type != -1) {
                    // A null or empty title or content falls back to the app name, and the id
                    // string is passed as the link URL.
                    UMWeb web = new UMWeb(courseInfoCatalogId, TextUtils.isEmpty(shareTitle) ? context.getString(R.string.app_name) : shareTitle, TextUtils.isEmpty(shareContent) ? context.getString(R.string.app_name) : shareContent, umImage);
                    new ShareAction((Activity) context)
                            .setPlatform(sharePlate[position])
                            .setCallback(shareListener)
                            .withMedia(web)
                            .share();
                    // Closes right after handing off the share; the result arrives through
                    // shareListener.
                    dismiss();
                } else {
                    // The server is asked for an image by id, and the returned string is treated
                    // as an image URL.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", courseInfoCatalogId);
                    new MultimediaDetailsRepo().shareImg("shareImg", params, new ResultCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String s) {
                            // Reuses the same URL as its own thumbnail.
                            UMImage umImage = new UMImage(context, s);
                            umImage.setThumb(new UMImage(context, s));
                            umImage.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图
                            umImage.compressStyle = UMImage.CompressStyle.QUALITY;//质量压缩，适合长图的分享
                            // position is captured from the bind call, so the platform matches the
                            // tapped cell.
                            new ShareAction((Activity) context)
                                    .setPlatform(sharePlate[position])
                                    .setCallback(shareListener)
                                    .withText(context.getString(R.string.app_name))
                                    .withMedia(umImage)
                                    .share();

                            // In this callback the dialog closes only after the image URL has
                            // arrived and the share has been started.
                            dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // One cell per label in the string array.
            return shareList.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            ImageView ivIcon;
            LinearLayoutCompat itemLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                // The click listener goes on the view with id itemView inside the inflated item
                // layout.
                this.itemLayout = itemView.findViewById(R.id.itemView);
            }
        }
    }
}
