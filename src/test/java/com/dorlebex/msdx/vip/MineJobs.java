package com.dorlebex.msdx.vip;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the VIP, order, application and profit tests share: a signed-in mine tab, the screens it opens, what they show. */
public abstract class MineJobs extends AppTest {
    public static final String TEACHER = "13800000000", STUDENT = "13800000001";

    /** The main screen of a signed-in user, on its mine tab. */
    public static MainActivity mineTab(String phone) {
        signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mine tab fills in after the click; tv_order showing means it is on screen.
        main.findViewById(R.id.i_mine).performClick();
        waitFor("mine tab", () -> find(main, R.id.tv_order) != null);
        return main;
    }

    /** Builds the screen this one started last. */
    public static <T extends Activity> T next(Activity from) {
        // Taking the intent removes it, so each started screen can be built only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", i);
        return open(i);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent i) {
        try {
            // Goes through create, start and resume with the intent as given, so the screen reads
            // its extras as it would when started.
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen started for a result last. */
    public static IntentForResult asked(Activity from) {
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", r);
        return r;
    }

    /** Hands the finished screen's result back to the one that asked. */
    public static void answer(Activity to, IntentForResult asked, Activity done) {
        // The result code and intent the finished screen set, even a null intent, are what the
        // asker receives.
        shadowOf(to).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The shown view with that id (hidden fragments keep theirs). */
    public static View find(View v, int id) {
        // Depth-first, the first match wins. Hidden views are skipped, so a view kept by a hidden
        // fragment is never found in place of the shown one.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    public static View find(Activity a, int id) {
        return find(a.getWindow().getDecorView(), id);
    }

    public static void click(Activity a, int id) {
        View v = find(a, id);
        // Fails naming the id rather than with a null pointer.
        assertNotNull("not shown: " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) find(a, id)).setText(text);
    }

    /** The texts the screen shows, laid out on a phone-sized window. */
    public static List<String> shown(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 1080×1920 size, so RecyclerViews lay out their rows and the views count as
        // shown.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root, new ArrayList<>());
    }

    public static List<String> texts(View v, List<String> out) {
        // Empty texts are left out. The list is in depth-first order, so a label follows the title
        // before it.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The row of a list at that position, after laying the screen out. */
    public static View row(Activity a, int list, int position) {
        shown(a);
        // findViewByPosition sees only laid-out rows, which is why shown() runs first.
        View v = ((RecyclerView) find(a, list)).getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, v);
        return v;
    }

    /** The text of the latest toast (ToastUtils shows its own view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A plain toast has its text in the shadow, which is also null when there is no toast. A
        // custom view's text is read from its message view.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets answers and posted work run for a while, where the test waits for nothing in particular. */
    public static void settle(long millis) {
        // Uses wall-clock time, so waitFor keeps running queued work until the time has passed.
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }
}
