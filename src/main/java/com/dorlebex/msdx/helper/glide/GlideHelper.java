package com.dorlebex.msdx.helper.glide;

import android.content.Context;
import android.widget.ImageView;

import com.dorlebex.msdx.manager.GlideManager;

/**
 * Image loading for the older detail screens; the same load as GlideManager.loadImage.
 */
public class GlideHelper {

    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideManager.loadImage(context, url, imageView);
    }
}
