package com.dorlebex.msdx.multimedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.CourseCatalogs;
import com.dorlebex.msdx.manager.PlayListManager;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.service.PlayerService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The course details screen and PlayerService as the system joins them: the screen's start-service
 * intents are handed to the service (Robolectric records them only), bindService gets the service's
 * own binder, and time passes for the player on the fake clock and the wall clock together.
 */
public abstract class MultimediaTest extends AppTest {
    /**
     * A Chinese mobile number that signIn and makeVip look up; every test signs in with it.
     */
    static final String STUDENT = "13800000001";
    Application app;
    ServiceController<PlayerService> service;
    /** The commands handed to the service so far. */
    final List<Intent> commands = new ArrayList<>();
    private boolean serviceCreated;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void bindPlayerService() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class);
        // The binder comes from the same PlayerService object that deliver() later creates and
        // sends commands to, so bound calls and started commands reach one instance. It is taken
        // before the service is created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.get().onBind(null));
    }

    @After
    public void closeScreensAndService() throws Exception {
        cancelRequests();
        // Screens already destroyed by close() are skipped, so none is destroyed twice.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.destroy();
        // Only a service that deliver() created is destroyed.
        if (serviceCreated) service.destroy();
    }

    /** The stand-in's VIP flag for the user: every tag may be watched. */
    void makeVip(String phone) {
        server.store.userByPhone(phone).addProperty("isVip", 1);
    }

    <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Leaves the screen (another one comes over it): pause and stop. */
    void leave(Activity a) {
        for (ActivityController<?> c : screens) if (c.get() == a) c.pause().stop();
    }

    /** Closes the screen. */
    void close(Activity a) {
        for (ActivityController<?> c : screens) if (c.get() == a) c.pause().stop().destroy();
    }

    /** Turns the screen to the orientation, as the device does (the screen handles the change itself). */
    void turn(Activity a, int orientation) {
        Configuration c = new Configuration(a.getResources().getConfiguration());
        c.orientation = orientation;
        for (ActivityController<?> s : screens) if (s.get() == a) s.configurationChange(c);
    }

    /** Holds the stand-in's answers of the key until the latch is counted down: a slow network. */
    CountDownLatch hold(String key) {
        CountDownLatch latch = new CountDownLatch(1);
        BackendServer.Handler answer = server.handlers.get(key);
        // The handler is captured before it is replaced. Holding a key twice chains both latches.
        // The wait blocks the server's thread, not the main looper.
        server.handlers.put(key, r -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return answer.handle(r);
        });
        return latch;
    }

    /** The last command of the code handed to the service. */
    Intent last(int code) {
        // Searches newest first. Returns null when no command of that code was handed.
        for (int i = commands.size() - 1; i >= 0; i--)
            if (commands.get(i).getIntExtra(PlayerService.PARAM_STATE_TYPE, -1) == code) return commands.get(i);
        return null;
    }

    /** Lets playback time pass (see play). */
    void pass(int millis) {
        long end = System.currentTimeMillis() + millis;
        play(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** The signed-in start: splash, then the MainActivity it opens. */
    MainActivity startSignedIn() {
        SplashActivity splash = show(SplashActivity.class, null);
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the array keeps it for show().
        waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return show(MainActivity.class, next[0]);
    }

    /** The details screen for the intent, once its detail and play list have come. */
    MultimediaDetailsActivity details(Intent intent) {
        List<CourseCatalogs> before = PlayListManager.getInstance().getPlayList();
        MultimediaDetailsActivity a = show(MultimediaDetailsActivity.class, intent);
        ViewPager2 tabs = a.findViewById(R.id.vp);
        // The list is compared by reference: only a new list object counts. A list left from an
        // earlier screen does not, even if its content matches.
        waitFor("detail and play list", () -> tabs.getAdapter() != null && PlayListManager.getInstance().getPlayList() != before);
        return a;
    }

    /** The details screen as StartActivityUtils.gotoMultimediaDetails opens it. */
    MultimediaDetailsActivity details(int id, boolean video) {
        return details(new Intent(app, MultimediaDetailsActivity.class).putExtra(MultimediaDetailsActivity.PARAM_ID, id)
                .putExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, video));
    }

    /**
     * Hands the started commands to PlayerService, creating it with the first, and returns their
     * param_state_type codes. Robolectric records a bindService intent as started too: the screen
     * binds with the intent it has just started, so the same intent twice in a row is one command.
     */
    List<Integer> deliver() {
        List<Integer> codes = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric records the screen's bindService with the same Intent object right after
            // its startService, so a repeat is caught by identity (==). Equal but separate intents
            // are both handed on.
            if (!commands.isEmpty() && commands.get(commands.size() - 1) == i) continue;
            commands.add(i);
            if (!serviceCreated) service.create();
            serviceCreated = true;
            // The service is created before its first command. Start ids run 1, 2, 3… in hand-over
            // order, and skipped repeats take no id.
            service.withIntent(i).startCommand(0, commands.size());
            // -1 when the intent carries no state type.
            codes.add(i.getIntExtra(PlayerService.PARAM_STATE_TYPE, -1));
        }
        return codes;
    }

    /**
     * Lets playback time pass in 250 ms steps, delivering commands, until the condition holds (10 s
     * at most). The wall clock passes too: PlayerService spaces its progress ticks by it.
     */
    void play(String what, BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds passes no time. The
        // check fails at t = 10 250, after 41 steps, about 10.7 s of wall clock.
        for (int t = 0; !condition.getAsBoolean(); t += 250) {
            if (t > 10_000) throw new AssertionError("timed out waiting for " + what);
            try {
                // Sleeping 260 ms per 250 ms of looper time keeps the wall clock a little ahead.
                // With pass(1500) that is 6 steps: 1560 ms of wall clock and 1500 ms on the
                // looper.
                Thread.sleep(260);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Commands started during the step reach the service before the next check.
            deliver();
        }
    }

    /** The latest toast's text, once shown; the app's ToastUtils puts it in a view of its own. */
    static String toast() {
        // Idling first lets a toast posted on the main looper be shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        TextView message = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        // Falls back to Robolectric's recorded text when the toast has no message view.
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The text of the playback notification (the item's name), or null. */
    String notificationText() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PlayerService.ID_NOTIFICATION);
        // Null only when there is no notification; a missing text gives the string "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps a button of the playback notification, as the notification shade would. */
    void tapNotification(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PlayerService.ID_NOTIFICATION);
        n.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
    }

    /** The row of a RecyclerView, laid out. */
    static View row(RecyclerView list, int position) {
        // Rows that fall below 4000 px are not laid out, and findViewHolderForAdapterPosition then
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts under the view. */
    static List<String> texts(View v, List<String> out) {
        // Only the TextView's own visibility is checked, so a visible text inside a hidden group
        // is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The stand-in's progress row of the user for the catalog item, or null. */
    JsonObject progressRow(int userId, int catalogId) {
        // Returns the first matching row, or null if there is none.
        for (JsonObject p : server.store.rows("progress", "userId", userId))
            if (p.get("catalogId").getAsInt() == catalogId) return p;
        return null;
    }
}
