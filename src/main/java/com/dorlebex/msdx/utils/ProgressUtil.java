/*
 * Scales long positions and durations onto a ProgressBar, whose max and progress are ints.
 * calcProgressToViewAndMark shrinks the duration to fit an int, stores the scale factor in the
 * bar's tag and sets max and progress. updateProgressToViewWithMark reuses that tag, so it does
 * nothing until calc has run on the same bar.
 */
package com.dorlebex.msdx.utils;

import android.os.Build;
import android.widget.ProgressBar;

public class ProgressUtil {

    public static void updateProgressToViewWithMark(ProgressBar progressBar,long position){
        updateProgressToViewWithMark(progressBar, position, true);
    }
    public static void updateProgressToViewWithMark(ProgressBar progressBar, long position, boolean animate){
        if(progressBar.getTag() == null){
            return;
        }
        // Dividing by the same factor used for max keeps progress on the same scale.
        int progress = (int)(position/(int)progressBar.getTag());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            progressBar.setProgress(progress, animate);
        }else{
            progressBar.setProgress(progress);
        }
    }
    public static void calcProgressToViewAndMark(ProgressBar progressBar, long position, long duration){
        calcProgressToViewAndMark(progressBar, position, duration, true);
    }
    public static void calcProgressToViewAndMark(ProgressBar progressBar, long position, long duration, boolean animate){
        int max = reducePrecision(duration);
        // A zero max would make the division fail, so the factor falls back to 1. Example:
        // duration 5,000,000,000 gives max 500,000,000 and factor 10.
        int xFactor = max == 0?1:(int)(duration/max);
        progressBar.setTag(xFactor);

        int progress = (int)(position/xFactor);

        progressBar.setMax(max);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            progressBar.setProgress(progress, animate);
        }else{
            progressBar.setProgress(progress);
        }
    }
    /**
     * Divides by 10, then 50, then 250 and so on until the value fits an int. Example:
     * 30,000,000,000 becomes 3,000,000,000, then 60,000,000.
     */
    private static int reducePrecision(long value) {
        if (value <= Integer.MAX_VALUE) {
            return (int) value;
        }

        int accuracyRatio = 10;
        while (value > Integer.MAX_VALUE) {
            value /= accuracyRatio;
            accuracyRatio = accuracyRatio * 5;
        }
        return (int) value;
    }
}
