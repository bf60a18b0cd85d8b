/*
 * Stand-in for uCrop's UCrop (com.yalantis:ucrop, not served): builds the request for
 * UCropActivity (source and destination image, aspect ratio, largest size) and reads its result.
 * Small replacement; only the members the app calls.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent request = new Intent();

    private UCrop(Uri source, Uri destination) {
        request.putExtra(EXTRA_INPUT_URI, source);
        request.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        request.putExtra(EXTRA_ASPECT_RATIO_X, x);
        request.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        request.putExtra(EXTRA_MAX_SIZE_X, width);
        request.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(request);
        intent.setClass(context, UCropActivity.class);
        return intent;
    }

    /** Starts the crop; the result comes to the fragment's onActivityResult as REQUEST_CROP. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    /** The cropped image, from a RESULT_OK result. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** Why the crop failed, from a RESULT_ERROR result. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
