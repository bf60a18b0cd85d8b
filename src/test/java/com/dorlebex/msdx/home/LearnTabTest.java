/*
 * Checks the learn tab's four sub-pages (history, collection, notes and cache) after records are
 * made through the request helper and a downloaded video is stored in MMKV. It also checks that
 * the mine tab's collection and cache entries open the learn tab on the matching sub-page. The
 * helpers reach each page as a child fragment of the LearnFragment found by its class-name tag,
 * indexed 0 to 3 in sub-tab order. They all read main, so a test sets main before using them.
 */
package com.dorlebex.msdx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.module.learn.LearnFragment;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.List;

/** The learn tab: history, collection, notes, cache; the mine tab's entries; the events that refresh it. */
public class LearnTabTest extends HomeTest {

    private MainActivity main;

    /**
     * The list keeps hidden pages too, in sub-tab order, which is why the tests can index it by
     * tab position.
     */
    private List<Fragment> pages() {
        return main.getSupportFragmentManager().findFragmentByTag(LearnFragment.class.getName()).getChildFragmentManager().getFragments();
    }

    private RecyclerView list(int page, int id) {
        return pages().get(page).getView().findViewById(id);
    }

    /**
     * The tab layout's first child holds one view per tab. Clicking one shows its page, and the
     * assertion checks that page is no longer hidden.
     */
    private void subTab(int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_learn)).getChildAt(0)).getChildAt(position).performClick();
        idle();
        assertFalse(pages().get(position).isHidden());
    }

    @Test
    public void learnTabListsHistoryCollectionNotesAndCache() {
        signIn(STUDENT);
        // Every record is made before the screen starts, so each page's first load already has one
        // row.
        call("playSave", "catalogId", 101, "end", 45);
        call("courseCollection", "id", 202, "isCollect", 1);
        call("noteEdit", "courseCatalogId", 301, "content", "排版要点");
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE_VIDEO, "[" + server.store.catalog(103) + "]");
        main = startSignedIn();
        tab(main, 2);
        RecyclerView history = list(0, R.id.recyclerView);
        waitFor("history", () -> count(history) == 1);
        List<String> row = texts(row(history, 0));
        assertTrue(row.contains("第1讲 函数基础"));
        assertTrue(row.contains("已看50%"));
        // rl_parent opens the details screen for catalog 101.
        row(history, 0).findViewById(R.id.rl_parent).performClick();
        assertEquals(101, started(main).getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));

        subTab(1);
        RecyclerView collection = list(1, R.id.recyclerView);
        waitFor("collection", () -> count(collection) == 1);
        assertTrue(texts(row(collection, 0)).contains("第2讲 图表练习"));

        subTab(2);
        RecyclerView tags = list(2, R.id.rv_tag), notes = list(2, R.id.recyclerView);
        waitFor("notes", () -> count(notes) == 1);
        assertEquals("办公软件", texts(row(tags, 0)).get(0));
        assertTrue(texts(row(notes, 0)).contains("排版要点"));

        subTab(3);
        RecyclerView cache = list(3, R.id.recyclerView);
        // The cache page reads MMKV directly, so its row is there without a wait.
        assertTrue(texts(row(cache, 0)).contains("第3讲 函数总结"));
        row(cache, 0).performClick();
        Intent course = started(main);
        assertEquals(103, course.getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));
        assertTrue(course.getBooleanExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, false));
        // Row 1 of rv_type narrows the cache list to nothing stored, so the list empties and the
        // no-data view shows.
        row(list(3, R.id.rv_type), 1).performClick();
        assertEquals(0, count(cache));
        assertEquals(View.VISIBLE, pages().get(3).getView().findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void mineEntriesOpenTheirSubTabAndEventsRefreshThem() {
        signIn(STUDENT);
        main = startSignedIn();
        tab(main, 3);
        // The collection entry on the mine tab switches to the learn tab at sub-tab 1 and hides
        // page 0.
        main.findViewById(R.id.ll_collection).performClick();
        idle();
        CommonTabLayout tabs = main.findViewById(R.id.tl_learn);
        assertEquals(1, tabs.getCurrentTab());
        assertFalse(pages().get(1).isHidden());
        assertTrue(pages().get(0).isHidden());

        // Goes back to mine, since the collection click left the learn tab showing.
        tab(main, 3);
        main.findViewById(R.id.tv_cache).performClick();
        idle();
        assertEquals(3, tabs.getCurrentTab());
        assertFalse(pages().get(3).isHidden());

        // the details screens' collect, play-record and download events
        call("courseCollection", "id", 101, "isCollect", 1);
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_COLLECT));
        waitFor("collection", () -> count(list(1, R.id.recyclerView)) == 1);
        call("playSave", "catalogId", 102, "end", 10);
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_RECORD));
        waitFor("history", () -> count(list(0, R.id.recyclerView)) == 1);
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE_VIDEO, "[" + server.store.catalog(101) + "]");
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_LOCAL_FILE));
        // The local-file event rebuilds the cache list from MMKV without a request, so it is
        // checked at once.
        assertEquals(1, count(list(3, R.id.recyclerView)));
    }
}
