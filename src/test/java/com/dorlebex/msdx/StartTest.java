/*
 * Drives a first-time guest through the splash screen and the consent dialog into MainActivity,
 * then checks that the home tab lists its channels and courses once the backend's answers arrive.
 * startAsGuest is reused by other tests as their entry point. texts walks a view tree and collects
 * visible, non-empty TextView texts, which other tests also use to read lists.
 */
package com.dorlebex.msdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The start as a first-time guest: splash, consent, main screen with the home tab. The README's start command runs it. */
public class StartTest extends AppTest {

    /**
     * Walks depth-first in child order, so the texts come out in the order of the bound rows, and
     * an empty or hidden TextView adds nothing.
     */
    public static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Starts SplashActivity as a guest, accepts the consent dialog and opens the MainActivity it starts. */
    public static MainActivity startAsGuest() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_ok).performClick();
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in next[0]. Polling is needed because the splash
        // screen starts MainActivity only after the looper has run on.
        waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity is built from the very intent the splash screen started, so its extras
        // reach onCreate.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    @Test
    public void guestReachesHomeWithChannelsAndCourses() {
        MainActivity main = startAsGuest();
        RecyclerView channels = main.findViewById(R.id.recyclerView_label);
        RecyclerView courses = main.findViewById(R.id.recyclerView);
        // The courses come from an HTTP answer, so the test waits for the adapter to fill before
        // it lays anything out.
        waitFor("courses", () -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out views by itself. A 1080×1920 layout makes the RecyclerViews
        // bind their rows, so texts can read them.
        main.findViewById(android.R.id.content).getRootView().layout(0, 0, 1080, 1920);
        List<String> channelNames = texts(channels, new ArrayList<>());
        List<String> courseTexts = texts(courses, new ArrayList<>());
        System.out.println("Home tab channels: " + channelNames);
        System.out.println("Home tab courses: " + courseTexts);
        assertEquals("全部", channelNames.get(0));
        // the guest gets the first 9 tags of the stand-in's category tree
        assertEquals(10, channels.getAdapter().getItemCount());
        assertTrue(courseTexts.contains("第1讲 函数基础"));
    }
}
