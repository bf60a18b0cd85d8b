/*
 * Exercises the label choice and label edit screens against the test backend. It checks which tags
 * end up in the backend's store for user 2 and which appear in the home tab's channel strip. The
 * helpers work on laid-out views: layout fixes the window at 1080 px wide and a chosen height so
 * that RecyclerViews bind only the rows that fit, row finds a bound row by its text, grid waits
 * for the tag list, and drag calls the ItemTouchHelper callback directly. Short heights force
 * holders to be recycled while scrolling.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.label.ChooseLabelActivity;
import com.dorlebex.msdx.module.label.EditLabelActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** Label choice after sign-up or login, label editing, and the home tab's channels. */
public class LabelTest extends AccountTest {

    /**
     * Measuring with EXACTLY specs before layout fixes the window size. A smaller height binds
     * fewer rows; at 600 px, for example, the last group's rows are never bound.
     */
    static void layout(Activity a, int height) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** The bound row of the list showing the text, or null. */
    static View row(RecyclerView rv, String text) {
        // Only the currently attached children are searched, so a row scrolled away or never bound
        // gives null, which the tests use to assert that it is absent.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            c.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return c;
        }
        return null;
    }

    /**
     * Reads the tag names the backend stored for user 2, in stored order.
     */
    List<String> savedTags() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.store.myTags.get(2)) out.add(e.getAsJsonObject().get("tagName").getAsString());
        return out;
    }

    static List<String> texts(RecyclerView rv) {
        return StartTest.texts(rv, new ArrayList<>());
    }

    static RecyclerView grid(Activity a) {
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // The lambda dereferences getAdapter() at once, so the adapter must already be set when
        // the wait begins; its items arrive only with the categories answer.
        waitFor("tags", () -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** Drags the strip's chip at from onto to, as the ItemTouchHelper does. */
    static void drag(RecyclerView strip, int from, int to) throws Exception {
        // ItemTouchHelper has no public getter for its callback, hence the reflection on
        // mCallback. onMove gets the holders at both adapter positions, so both chips must be
        // bound, that is laid out, before the call.
        for (int i = 0; i < strip.getItemDecorationCount(); i++)
            if (strip.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                ((ItemTouchHelper.Callback) f.get(strip.getItemDecorationAt(i)))
                        .onMove(strip, strip.findViewHolderForAdapterPosition(from), strip.findViewHolderForAdapterPosition(to));
            }
    }

    @Test
    public void chosenLabelsAreSavedAndBecomeTheHomeChannels() {
        signIn(2);
        ChooseLabelActivity choose = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
        RecyclerView grid = grid(choose);
        layout(choose, 1920);
        // Each click ticks one tag, so three clicks bring the counter to 3/10.
        for (String t : new String[]{"英语", "办公软件", "跑步"}) row(grid, t).performClick();
        assertEquals("3/10", ((TextView) choose.findViewById(R.id.tv_choose)).getText().toString());
        // on a very short screen, rows scrolled in on recycled holders show their own tick
        layout(choose, 600);
        // Scrolls 20 px per step for 100 steps, 2000 px in all, and checks every attached CheckBox
        // after each step. A row bound into a recycled holder must show its own checked state, not
        // the state left by the row that held it before.
        for (int step = 0; step < 100; step++, grid.scrollBy(0, 20))
            for (int i = 0; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i) instanceof CheckBox) {
                    CheckBox cb = (CheckBox) grid.getChildAt(i);
                    // The row's text is the assertion message, so a failure names the row.
                    assertEquals(cb.getText().toString(), List.of("英语", "办公软件", "跑步").contains(cb.getText().toString()), cb.isChecked());
                }
        choose.findViewById(R.id.btn_next).performClick();
        // The intent to main is awaited before the store is read, so the saved tags are read after
        // the screen has moved on.
        Intent toMain = nextOf(choose);
        assertEquals(List.of("英语", "办公软件", "跑步"), savedTags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        layout(main, 1920);
        // The channels are 全部 followed by the chosen tags in the order they were clicked.
        assertEquals(List.of("全部", "英语", "办公软件", "跑步"), texts(main.findViewById(R.id.recyclerView_label)));
    }

    @Test
    public void choiceStopsAtTenAndSkippingTakesEveryTag() {
        // Adds a top-level category 更多 (id 899) with child tags 标签0 and 标签1 (ids 900 and 901),
        // which brings the total to the 12 tags counted below.
        JsonArray more = new JsonArray();
        for (int i = 0; i < 2; i++) more.add(Store.obj("id", 900 + i, "parentId", 899, "parentName", "更多", "content", "标签" + i, "childNodes", new JsonArray()));
        server.store.categories.add(Store.obj("id", 899, "parentId", 0, "parentName", "", "content", "更多", "childNodes", more));
        signIn(2);
        ChooseLabelActivity choose = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
        RecyclerView grid = grid(choose);
        layout(choose, 1920);
        // Clicks every bound row that is a CheckBox, in list order, and skips group headings.
        // After ten ticks further clicks are refused, so 标签1, the last row, stays unticked.
        for (String t : texts(grid)) if (row(grid, t) instanceof CheckBox) row(grid, t).performClick();
        assertEquals("10/10", ((TextView) choose.findViewById(R.id.tv_choose)).getText().toString());
        assertFalse(((CheckBox) row(grid, "标签1")).isChecked());

        // Skipping starts main without saving anything: the intent carries all 12 tags in
        // labelListStr, and nothing is stored for user 2.
        choose.findViewById(R.id.tv_jump).performClick();
        // No wait is needed here, because the skip starts main at once.
        Intent toMain = shadowOf(choose).getNextStartedActivity();
        assertEquals(12, new Gson().fromJson(toMain.getStringExtra("labelListStr"), JsonArray.class).size());
        assertNull(server.store.myTags.get(2));
    }

    @Test
    public void editedLabelsArePickedDraggedRemovedAndSavedToTheHomeChannels() throws Exception {
        JsonArray mine = new JsonArray();
        // Each pair is {parentId, tagId} for the name at the same index, and orders 0, 1, 2 fix
        // their sequence.
        int[][] saved = {{16, 17}, {1, 9}, {61, 69}};
        String[] names = {"英语", "编程入门", "科学"};
        for (int i = 0; i < 3; i++)
            mine.add(Store.obj("orders", i, "parentId", saved[i][0], "parentName", "", "tagId", saved[i][1], "tagName", names[i], "userId", 2));
        server.store.myTags.put(2, mine);
        signIn(2);
        // the stored user starts on the home tab with their labels
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a stored user, the splash screen goes on to main; nextOf returns the intent it
        // started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextOf(splash)).setup().get();
        main.findViewById(R.id.rl_parentmore).performClick();
        EditLabelActivity edit = Robolectric.buildActivity(EditLabelActivity.class, nextOf(main)).setup().get();
        RecyclerView grid = grid(edit);
        RecyclerView strip = edit.findViewById(R.id.recyclerView_already_choose);
        // a short screen: the last group's rows (科学) are never bound
        layout(edit, 600);
        // null shows that the 科学 rows are unbound at 600 px. The strip still lists 科学 because it
        // is filled from the saved tags, not from the grid.
        assertNull(row(grid, "科学"));
        assertEquals(List.of("英语", "编程入门", "科学"), texts(strip));
        assertEquals("3/10", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());

        row(grid, "日语").performClick();
        layout(edit, 600);
        assertEquals(List.of("英语", "编程入门", "科学", "日语"), texts(strip));
        // drag 日语 to the front
        drag(strip, 3, 0);
        layout(edit, 600);
        assertEquals(List.of("日语", "英语", "编程入门", "科学"), texts(strip));
        // remove 编程入门 with its chip's icon: the grid unticks it too
        row(strip, "编程入门").findViewById(R.id.iv_close).performClick();
        layout(edit, 600);
        assertEquals(List.of("日语", "英语", "科学"), texts(strip));
        assertFalse(((CheckBox) row(grid, "编程入门")).isChecked());
        assertEquals("3/10", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());

        edit.findViewById(R.id.btn_next).performClick();
        // Saving ends with the screen finishing; the wait polls isFinishing while the looper
        // idles.
        waitFor("saved", edit::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals(List.of("日语", "英语", "科学"), savedTags());
        layout(main, 1920);
        // The main screen built earlier, laid out again, already shows the saved order without
        // being restarted.
        assertEquals(List.of("全部", "日语", "英语", "科学"), texts(main.findViewById(R.id.recyclerView_label)));

        // 12 labels, picked while scrolling a very short screen: rows bound to recycled holders stop at ten too
        JsonArray more = new JsonArray();
        for (int i = 0; i < 2; i++) more.add(Store.obj("id", 900 + i, "parentId", 899, "parentName", "更多", "content", "标签" + i, "childNodes", new JsonArray()));
        server.store.categories.add(Store.obj("id", 899, "parentId", 0, "parentName", "", "content", "更多", "childNodes", more));
        edit = Robolectric.buildActivity(EditLabelActivity.class).setup().get();
        grid = grid(edit);
        layout(edit, 600);
        // Ticks every unchecked CheckBox as rows scroll into view. With 12 tags available, the
        // counter must stop at 10 even for rows bound later into recycled holders.
        for (int step = 0; step < 100; step++, grid.scrollBy(0, 20))
            for (int i = 0; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i) instanceof CheckBox && !((CheckBox) grid.getChildAt(i)).isChecked()) grid.getChildAt(i).performClick();
        assertEquals("10/10", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());

        // saved labels whose categories did not come: a drag still reorders the strip
        server.handlers.put("category", r -> { throw new server.BackendServer.ApiError(500, "down"); });
        edit = Robolectric.buildActivity(EditLabelActivity.class).setup().get();
        RecyclerView strip2 = edit.findViewById(R.id.recyclerView_already_choose);
        // The 3 labels are the ones saved above: 日语, 英语 and 科学.
        waitFor("saved labels", () -> strip2.getAdapter().getItemCount() == 3);
        layout(edit, 600);
        // Moves 日语 at position 1 to position 0.
        drag(strip2, 1, 0);
        layout(edit, 600);
        assertEquals(List.of("英语", "日语", "科学"), texts(strip2));
    }
}
