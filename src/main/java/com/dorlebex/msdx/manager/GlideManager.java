package com.dorlebex.msdx.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Static helpers that wrap Glide; each call binds the request to the lifecycle of the given
 * context and loads into the view, replacing whatever request that view held before.
 */
public class GlideManager {
    /**
     * 加载bitmap
     *
     * @param context   上下文
     * @param url       bitmap的url
     * @param imageView 用于显示bitmap的ImageView
     */
    public static void loadImage(final Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载bitmap
     *
     * @param context        上下文
     * @param url            bitmap的url
     * @param requestOptions 加载时所应用的参数
     * @param imageView      用于显示bitmap的ImageView
     */
    public static void loadImage(final Context context, String url, final RequestOptions requestOptions, final ImageView imageView) {
        // The passed options are applied after load, so they decide placeholder, error image and
        // transforms for this call only.
        Glide.with(context).load(url).apply(requestOptions).into(imageView);

    }

    /**
     * 加载bitmap
     *
     * @param context   上下文
     * @param drawable  bitmap的资源id
     * @param imageView 用于显示bitmap的ImageView
     */
    public static void loadImage(final Context context, int drawable, final ImageView imageView) {
        // An int argument picks Glide's resource-id overload, so this must be a drawable id and
        // not a color or dimension.
        Glide.with(context).load(drawable).into(imageView);
    }

    /**
     * 加载bitmap
     *
     * @param context         上下文
     * @param url             bitmap的url
     * @param placeholderRes  加载时的占位图
     * @param imageView       用于显示bitmap的ImageView
     */
    public static void loadImage(final Context context, String url, int placeholderRes, final ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholderRes).into(imageView);
    }

    /**
     * 加载bitmap
     *
     * @param context        上下文
     * @param url            bitmap的url
     * @param placeholderRes 加载时的占位图
     * @param errorRes       加载失败时的占位图
     * @param imageView      用于显示bitmap的ImageView
     */
    public static void loadImage(final Context context, String url, int placeholderRes, int errorRes, final ImageView imageView) {
        // The error image shows when the load fails, and Glide also shows it for a null url if no
        // fallback is set.
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(imageView);
    }

    /**
     * 加载圆形的bitmap
     *
     * @param context        上下文
     * @param url            bitmap的url
     * @param placeholderRes 加载时的占位图
     * @param errorRes       加载失败时的占位图
     * @param imageView      用于显示bitmap的ImageView
     */
    public static void loadCircleImage(final Context context, String url, int placeholderRes, int errorRes, final ImageView imageView) {
        //指定参数，这里是通过应用CircleCrop()变压器对象完成对图片进行中心裁剪，然后再变圆
        Glide.with(context).load(url).transform(new CircleCrop()).placeholder(placeholderRes).error(errorRes).into(imageView);
    }

    /**
     * 加载圆角bitmap
     *
     * @param context      上下文
     * @param url          bitmap的url
     * @param cornerRadius 圆角大小
     * @param imageView    用于显示bitmap的ImageView
     */
    public static void loadRoundedCornersImage(final Context context, String url, int cornerRadius, final ImageView imageView) {
        //指定参数
        Glide.with(context).load(url).transform(new RoundedCorners(cornerRadius)).into(imageView);
    }

    /**
     * 加载圆角bitmap
     *
     * @param context      上下文
     * @param url          bitmap的文件
     * @param cornerRadius 圆角大小
     * @param imageView    用于显示bitmap的ImageView
     */
    public static void loadRoundedCornersImage(final Context context, File url, int cornerRadius, final ImageView imageView) {
        //指定参数
        Glide.with(context).load(url).transform(new RoundedCorners(cornerRadius)).into(imageView);
    }

}
