/*
 * Drives the home area's list screens against the test backend. It covers the free course screen
 * and its type and content filters, keyword search with paging and its separate filter screen, and
 * the category tab with its result list. Each test builds a screen, waits for a RecyclerView's row
 * count to reach what the store should give, then opens popups or later screens by clicks and
 * checks the intents they start. Paging is tested by making one load-more fail and then asking
 * again, which still has to give the next page.
 */
package com.dorlebex.msdx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.module.category.CategoryResultActivity;
import com.dorlebex.msdx.module.homepage.FreeActivity;
import com.dorlebex.msdx.module.homepage.HomePageFilterActivity;
import com.dorlebex.msdx.module.homepage.HomePageSearchActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Free courses with their filters, search with paging and the filter picker, the category tab and its results. */
public class FreeSearchCategoryTest extends HomeTest {

    /**
     * The filters are shown as PopupWindows, so the latest one's content view holds their lists.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void freeCoursesOfTheBannerChannelWithTheirFilters() {
        signIn(STUDENT);
        // The intent a banner would send: content type 0 and tag id 2 narrow the list to one
        // category's free courses.
        Intent banner = new Intent(RuntimeEnvironment.getApplication(), FreeActivity.class)
                .putExtra(FreeActivity.PARAM_CONTENTTYPE, 0).putExtra(FreeActivity.PARAM_TAG_IDS, "2");
        FreeActivity free = Robolectric.buildActivity(FreeActivity.class, banner).setup().get();
        RecyclerView grid = free.findViewById(R.id.recyclerView);
        // the free courses of 办公软件: 函数 (video) and 排版 (audio)
        waitFor("free courses", () -> count(grid) == 6);
        guard();

        free.findViewById(R.id.tv_filter).performClick();
        GridView types = popup().findViewById(R.id.listview);
        // Position 2 of the type grid is a type with no items here, so the list empties and the
        // no-data view shows.
        types.getAdapter().getView(2, null, types).findViewById(R.id.cb).performClick();
        waitFor("whiteboard items: none", () -> count(grid) == 0);
        assertEquals(View.VISIBLE, free.findViewById(R.id.rl_no_data).getVisibility());
        free.findViewById(R.id.tv_filter).performClick();
        // Position 0 turns the type filter back to all types.
        types.getAdapter().getView(0, null, types).findViewById(R.id.cb).performClick();
        waitFor("all types", () -> count(grid) == 6);

        free.findViewById(R.id.tv_content_classification).performClick();
        RecyclerView three = popup().findViewById(R.id.level_three), four = popup().findViewById(R.id.level_four);
        // Level three lists the two children of the banner's category; level four shows the
        // courses of the selected one.
        assertEquals(2, count(three));
        assertEquals("函数", texts(row(four, 0)).get(0));
        row(four, 0).performClick();
        // btn_sub applies the picked level-four entry, cutting the list to that course's rows.
        popup().findViewById(R.id.btn_sub).performClick();
        waitFor("函数 only", () -> count(grid) == 3);

        row(grid, 0).findViewById(R.id.rl_parent).performClick();
        Intent course = started(free);
        // Tapping a row opens the course detail with that item's id.
        assertEquals(101, course.getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));

        // all 33 free rows: a load-more that fails is asked for again
        FreeActivity all = Robolectric.buildActivity(FreeActivity.class).setup().get();
        RecyclerView rows = all.findViewById(R.id.recyclerView);
        // Page 1 holds 20 of the 33 free rows.
        waitFor("page 1", () -> count(rows) == 20);
        guard();
        // failedLoadMore makes the next load-more fail, so the retry below has to ask for page 2
        // again; reaching 33 shows no page was skipped.
        failedLoadMore(all.findViewById(R.id.refreshLayout));
        ((SmartRefreshLayout) all.findViewById(R.id.refreshLayout)).autoLoadMore();
        pass(1000);
        waitFor("page 2", () -> count(rows) == 33);
    }

    @Test
    public void searchPagesByKeywordAndNarrowsByTheFilterPicker() {
        // An empty tagId searches across all tags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageSearchActivity.class).putExtra("tagId", "");
        HomePageSearchActivity search = Robolectric.buildActivity(HomePageSearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        ((EditText) search.findViewById(R.id.et_input)).setText("讲");
        search.findViewById(R.id.tv_search).performClick();
        // Search pages hold 50 rows: page 1 gives 50, page 2 brings 100, and page 3 adds the last
        // 20 for 120.
        waitFor("page 1", () -> count(list) == 50);
        SmartRefreshLayout refresh = search.findViewById(R.id.refreshLayout);
        pass(1000);
        failedLoadMore(refresh); // the next load-more asks for page 2 again
        refresh.autoLoadMore();
        pass(1000);
        waitFor("page 2", () -> count(list) == 100);
        pass(1000);
        refresh.autoLoadMore();
        pass(1000);
        waitFor("page 3", () -> count(list) == 120);

        search.findViewById(R.id.tv_filter).performClick();
        Intent next = started(search);
        assertEquals(HomePageFilterActivity.class.getName(), next.getComponent().getClassName());
        // The filter is a separate screen, built here from the intent the search started.
        HomePageFilterActivity picker = Robolectric.buildActivity(HomePageFilterActivity.class, next).setup().get();
        RecyclerView two = picker.findViewById(R.id.level_two);
        waitFor("levels", () -> count(two) == 2);
        // Clicking level two fills level three, whose first entry fills level four; position 1
        // there is the one picked.
        row(two, 0).findViewById(R.id.tv_category_name).performClick();
        row(picker.findViewById(R.id.level_three), 0).findViewById(R.id.tv_category_name).performClick();
        row(picker.findViewById(R.id.level_four), 1).performClick();
        picker.findViewById(R.id.btn_sub).performClick();
        // Applying the picker narrows the search list to the 3 rows of the picked entry.
        waitFor("图表 only", () -> count(list) == 3);
        assertTrue(texts(row(list, 0)).contains("第1讲 图表基础"));
    }

    @Test
    public void categoryLevelsOpenThePagedResultsAndACourse() {
        // Saves item 302 in the downloaded-audio list as a JSON array, so its row shows the
        // downloaded mark.
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE_AUDIO, "[" + server.store.catalog(302) + "]");
        signIn(STUDENT);
        MainActivity main = startSignedIn();
        // Tab 1 is the category tab.
        tab(main, 1);
        RecyclerView two = main.findViewById(R.id.level_two);
        waitFor("levels", () -> count(two) == 2);
        pass(200);
        row(two, 0).findViewById(R.id.tv_category_name).performClick();
        RecyclerView three = main.findViewById(R.id.level_three), four = main.findViewById(R.id.level_four);
        row(three, 1).findViewById(R.id.tv_category_name).performClick();
        assertEquals("排版", texts(row(four, 0)).get(0));
        row(four, 0).findViewById(R.id.rl_parent).performClick();
        Intent next = started(main);
        // The level-four entry passes its category id to the result screen as a string extra.
        assertEquals("7", next.getStringExtra("categoryId"));

        CategoryResultActivity result = Robolectric.buildActivity(CategoryResultActivity.class, next).setup().get();
        RecyclerView list = result.findViewById(R.id.recyclerView);
        waitFor("排版 items", () -> count(list) == 3);
        // newest first; the downloaded audio item carries the mark
        assertTrue(texts(row(list, 0)).contains("第1讲 排版基础"));
        assertTrue(texts(row(list, 1)).contains("已下载"));
        row(list, 1).findViewById(R.id.rl_parent).performClick();
        Intent course = started(result);
        assertEquals(302, course.getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));
        // The downloaded item is audio, so the detail opens with the video flag off.
        assertEquals(false, course.getBooleanExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, true));

        // 办公软件's 12 items, 10 a page: a load-more that fails is asked for again
        result = Robolectric.buildActivity(CategoryResultActivity.class, new Intent().putExtra("categoryId", "2")).setup().get();
        RecyclerView twelve = result.findViewById(R.id.recyclerView);
        // Category 2's 12 items at 10 a page: page 1 gives 10, and after a failed load-more the
        // retry adds the last 2.
        waitFor("page 1", () -> count(twelve) == 10);
        pass(1000);
        failedLoadMore(result.findViewById(R.id.refreshLayout));
        ((SmartRefreshLayout) result.findViewById(R.id.refreshLayout)).autoLoadMore();
        pass(1000);
        waitFor("page 2", () -> count(twelve) == 12);

        // a tree whose first top category has no child list: the start and the category tab still work
        server.handlers.put("category", r -> {
            JsonArray tree = new JsonArray();
            // Top category 899 has no childNodes field at all, unlike the stored ones, and is put
            // first.
            tree.add(Store.obj("id", 899, "parentId", 0, "parentName", "", "content", "更多", "scope", 1));
            tree.addAll(server.store.categories);
            return tree;
        });
        MainActivity again = startSignedIn();
        tab(again, 1);
        RecyclerView tops = again.findViewById(R.id.lv), levelTwo = again.findViewById(R.id.level_two);
        // Six top categories: the added one plus the five stored.
        waitFor("top categories", () -> count(tops) == 6);
        pass(200);
        // The first top category is selected and has no children, so level two stays empty instead
        // of failing.
        assertEquals(0, count(levelTwo));
        row(tops, 1).performClick();
        // Picking a stored top category fills level two as usual.
        assertEquals(2, count(levelTwo));
    }
}
