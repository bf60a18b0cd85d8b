package com.dorlebex.msdx.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * One place for the app's short toasts.
 */
public class SealingToast {

    public static void showToast(Context context, String msg) {
        // The application context keeps the toast from holding a reference to the caller's
        // activity.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
