package com.dorlebex.msdx.mine;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.MineFragment;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** Base of the mine-tab tests: signs in through the stand-in and follows the screens the app starts. */
public abstract class MineTest extends AppTest {
    /**
     * Phone numbers the tests sign in with. serverUser looks the server's user up by the same
     * number.
     */
    static final String TEACHER = "13800000000", STUDENT = "13800000001";

    protected JsonObject serverUser(String phone) {
        return server.store.userByPhone(phone);
    }

    /** MainActivity with the mine tab shown. */
    protected MainActivity mineTab() {
        // setup() takes the activity through create, start and resume, so the bottom bar and its
        // fragments exist before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_bottom)).getChildAt(3).performClick();
        // The tab switch only runs once the main looper is idled. Without this, mine() finds no
        // MineFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The activity the last click started. */
    protected static Intent started(Activity from) {
        // getNextStartedActivity consumes the intent, so asking again for the same click gives
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** The mine tab's own views (other tabs use some of the same ids). */
    protected static View mine(MainActivity main) {
        // Only top-level fragments are searched. The view is null until the fragment has created
        // it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) return f.getView();
        throw new AssertionError("no mine tab");
    }

    /** Clicks the view and opens the activity it starts. */
    protected static <T extends Activity> T open(Activity from, int viewId) {
        return open(from, from.getWindow().getDecorView(), viewId);
    }

    /** Clicks the view under root and opens the activity it starts. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, View root, int viewId) {
        // The click only records the start. Nothing is launched until the intent is built below.
        root.findViewById(viewId).performClick();
        Intent next = started(from);
        try {
            // The recorded component names the class to build. The cast is unchecked, so a wrong T
            // fails only where the caller assigns it.
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            // Building with the intent keeps its extras readable through the new activity's
            // getIntent().
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast; the app's ToastUtils puts it in a view of its own. */
    protected static String toast() {
        // Idle first, so a toast posted from a callback is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        // A toast with its own view keeps the text in android.R.id.message. A plain toast has no
        // view, so the shadow's recorded text is used instead.
        TextView message = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Lays the list out and returns its row at the position. */
    protected static View row(RecyclerView rv, int position) {
        // Robolectric lays nothing out by itself. A fixed 1080x1920 pass makes the list bind the
        // rows that fit on that screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Gives null for a position outside the rows laid out within 1920 pixels.
        return rv.getLayoutManager().findViewByPosition(position);
    }

    static int count(RecyclerView rv) {
        // A list with no adapter yet counts as empty, so waits can poll before the list is set up.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
