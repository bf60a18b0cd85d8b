package com.dorlebex.msdx.module.homepage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Options of the watch-progress filter popup (all, 0%-20% ... 80%-100%); single choice, as the
 * content-type filter list.
 */
public class ProgressLevelFilterAdapter extends ContentTypeFilterAdapter {

    public ProgressLevelFilterAdapter(ArrayList<String> strings, Activity activity, int progressLevelPos) {
        // Everything else comes from ContentTypeFilterAdapter; only the class name differs.
        super(strings, activity, progressLevelPos);
    }
}
