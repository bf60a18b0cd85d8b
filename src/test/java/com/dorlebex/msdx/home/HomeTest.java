package com.dorlebex.msdx.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.google.gson.JsonElement;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Base of the home, category and learn tests: sign-in, the main screen, rows of lists. */
public abstract class HomeTest extends AppTest {
    /**
     * The student account's phone number, used for sign-in.
     */
    static final String STUDENT = "13800000001";

    @Before
    public void signedOut() throws Exception {
        // screens of earlier tests in this JVM stay subscribed; they must not take this test's events
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The key set is copied first; unregistering while iterating the live map would throw
        // ConcurrentModificationException.
        for (Object s : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) EventBus.getDefault().unregister(s);
        // Each test starts signed out; a test signs in itself.
        UserManager.getInstance().clear();
        // an installed app has a version name (the manifest here has none); MainActivity's update check reads it
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
    }

    /** Calls the stand-in's key as the signed-in user, through the app's request helper; returns its data. */
    protected static JsonElement call(String key, Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        // kv alternates String key and value, so it needs an even length; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        // A one-slot holder the callbacks can write into; onError stores the message so the assert
        // below prints it.
        Object[] out = new Object[1];
        NetRequestHelper.doCommonRequest("", UrlManager.getUrlBean(key), map, new ResultCallback<JsonElement>(JsonElement.class) {
            @Override
            public void onSuccess(JsonElement data) {
                out[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
                out[0] = msg;
            }
        });
        // Waits for either callback; an error fails the next assert rather than timing out.
        waitFor(key, () -> out[0] != null);
        assertTrue(key + ": " + out[0], out[0] instanceof JsonElement);
        return (JsonElement) out[0];
    }

    /** The signed-in start: SplashActivity loads the user's channels and opens MainActivity with them. */
    protected static MainActivity startSignedIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first non-null one is kept here.
        waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Clicks the bottom tab (0 home, 1 category, 2 learn, 3 mine). */
    protected static void tab(MainActivity main, int index) {
        ((RadioGroup) main.findViewById(R.id.rg_bottom)).getChildAt(index).performClick();
        // Runs the fragment transactions that the tab switch posts.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's work due within the next millis. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the course grids' guard run out: they drop answers that come within 1 s of their first (by System time). */
    protected static void guard() {
        // idleFor moves only the looper clock; the guard reads System time, so real time must pass
        // as well.
        pass(1100);
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A load-more whose course request fails, run until the footer closes. */
    protected void failedLoadMore(SmartRefreshLayout refresh) {
        // Kept so the working handler can be restored below.
        BackendServer.Handler courses = server.handlers.get("homeCourses");
        server.handlers.put("homeCourses", r -> { throw new BackendServer.ApiError(500, "down"); });
        refresh.autoLoadMore();
        pass(1000);
        // The footer closes on delayed looper work, so each poll advances the clock 100 ms.
        waitFor("failed load-more", () -> { pass(100); return refresh.getState() == RefreshState.None; });
        // Restored so that the next load-more succeeds.
        server.handlers.put("homeCourses", courses);
    }

    /** Lays the list out and returns its row at the position. */
    protected static View row(RecyclerView rv, int position) {
        // The first layout gives the layout manager a size; scrollToPosition only takes effect on
        // the next layout.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View v = rv.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, v);
        return v;
    }

    protected static List<String> texts(View v) {
        return StartTest.texts(v, new ArrayList<>());
    }

    protected static int count(RecyclerView rv) {
        // -1 before an adapter is set, so a wait for a row count keeps polling.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The intent of the activity the last click started. */
    protected static Intent started(Activity from) {
        // Consumes the intent, so two calls never return the same start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }
}
