/*
 * Drives the home tab in Robolectric against the test server and checks its channels, banner,
 * course grid with paging and filters, quota line and VIP card. Each test signs in or starts as a
 * guest, opens MainActivity through the splash and waits for the grid's first page. It then clicks
 * channels, popups and rows, and checks row counts, texts and the intents that were started.
 * home() sets the shared main and grid fields, and channel, loadMore, title and pick read them, so
 * home() must run first in a test. Waits poll the grid adapter's item count, and the looper or
 * clock is moved on only where the refresh footer or the grid's time guard needs it. The last test
 * drives GuideVipDialog on a bare Activity.
 */
package com.dorlebex.msdx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.constant.EventConstant;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.event.MessageEvent;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.homepage.FreeActivity;
import com.dorlebex.msdx.module.homepage.GuideVipDialog;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.vip.VipActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.android.controller.ActivityController;

import androidx.fragment.app.Fragment;

import com.dorlebex.msdx.module.homepage.HomePageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home tab: channels, banner, grid with paging and filters, quota line, VIP card, its events; GuideVipDialog. */
public class HomeTabTest extends HomeTest {

    /**
     * Set by home(), so a second home() call replaces it with a fresh screen, as the filter test
     * does midway.
     */
    private MainActivity main;
    /**
     * The course grid of main. Its first page holds 20 rows, and each load-more adds 20, so
     * loadMore(40) expects two pages.
     */
    private RecyclerView grid;

    /** A signed-in student's home tab, its first page loaded and the grid's 1 s guard run out. */
    private void home() {
        // call() and the splash both act as the signed-in user, so signIn must come before the
        // screen starts.
        signIn(STUDENT);
        main = startSignedIn();
        grid = main.findViewById(R.id.recyclerView);
        // 20 is one full first page.
        waitFor("grid", () -> count(grid) == 20);
        // Without the guard, the grid would drop an answer that comes within 1 s of its first, and
        // a later channel or page wait would time out.
        guard();
    }

    /**
     * Clicks the channel label at position and waits until the grid holds rows items. The 150 ms
     * pass moves the main looper on before polling starts.
     */
    private void channel(int position, int rows) {
        row(main.findViewById(R.id.recyclerView_label), position).performClick();
        pass(150);
        waitFor("channel " + position, () -> count(grid) == rows);
        pass(1000); // the refresh footer's delayed finish
    }

    /**
     * Asks the refresh layout for a load-more as a pull would, then waits for the running total,
     * for example 40 after page two.
     */
    private void loadMore(int rows) {
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoLoadMore();
        pass(1000);
        waitFor(rows + " rows", () -> count(grid) == rows);
        pass(1000); // the refresh footer's delayed finish
    }

    /**
     * Goes through row(), which scrolls and lays out first, so positions past the first screen,
     * such as 20, can be read.
     */
    private String title(int position) {
        return ((TextView) row(grid, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the filter popup of the tab and picks its row; returns the popup's list. */
    private GridView pick(int tabId, int position, int rows) {
        // The popup opened by the tab is taken as the application's latest popup window.
        main.findViewById(tabId).performClick();
        GridView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Builds the row view from the adapter and clicks its checkbox. The rows argument is the
        // grid count the pick should leave: 3 after a sort, 1 after a narrowing filter.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cb).performClick();
        waitFor(rows + " rows", () -> count(grid) == rows);
        return list;
    }

    /**
     * Asks the adapter for a newly built row view, so the checkbox shows the state the adapter
     * binds now.
     */
    private static boolean checked(GridView list, int position) {
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb)).isChecked();
    }

    @Test
    public void homeTabShowsChannelsGridQuotaVipCardAndOpensScreens() {
        // a video DownloadManager stored: its course carries the "已下载" mark
        MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE_VIDEO, "[" + server.store.catalog(101) + "]");
        home();
        RecyclerView channels = main.findViewById(R.id.recyclerView_label);
        // 11 labels: 全部 at position 0 and ten others.
        assertEquals(11, count(channels));
        assertEquals("全部", texts(row(channels, 0)).get(0));
        // On 全部 the parent filter bar stays hidden, and channel 1 below shows it.
        assertEquals(View.GONE, main.findViewById(R.id.ll_parentfilter).getVisibility());
        // Row 0 is course 101, whose catalog entry was stored as a downloaded video before the
        // screen opened.
        assertTrue(texts(row(grid, 0)).contains("已下载"));
        loadMore(40);

        // Channel 1 narrows the grid to 12 courses. Its quota line fills in afterwards, hence the
        // wait on the text.
        channel(1, 12);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_parentfilter).getVisibility());
        waitFor("quota", () -> texts(main.findViewById(R.id.rl_remind)).contains("已体验  0/5  购买后视听全部课程"));
        View vip = main.findViewById(R.id.v_vip_card);
        assertEquals(View.VISIBLE, vip.getVisibility());
        vip.performClick();
        Intent toVip = started(main);
        assertEquals(VipActivity.class.getName(), toVip.getComponent().getClassName());
        // The card's extras for channel 1: type id 1 and course id 2.
        assertEquals(1, toVip.getIntExtra(VipActivity.TYPE_ID, -1));
        assertEquals(2, toVip.getIntExtra(VipActivity.COURSE_ID, -1));

        Banner<?, ?> banner = main.findViewById(R.id.banner);
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        // The banner's pages live in the inner RecyclerView, the first child of its ViewPager2.
        // row() lays that out to reach the current page.
        row((RecyclerView) banner.getViewPager2().getChildAt(0), banner.getViewPager2().getCurrentItem()).performClick();
        Intent toFree = started(main);
        assertEquals(FreeActivity.class.getName(), toFree.getComponent().getClassName());
        assertEquals("2", toFree.getStringExtra(FreeActivity.PARAM_TAG_IDS));

        // rl_parent inside the row, not the row itself, is the view whose click opens the course.
        row(grid, 0).findViewById(R.id.rl_parent).performClick();
        Intent toCourse = started(main);
        assertEquals(MultimediaDetailsActivity.class.getName(), toCourse.getComponent().getClassName());
        assertEquals(101, toCourse.getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));
        assertTrue(toCourse.getBooleanExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, false));
    }

    @Test
    public void filtersNarrowTheGridAndKeepTheirChosenRow() {
        // call() runs as the signed-in user, so this sign-in comes first, and home() signs in
        // again.
        signIn(STUDENT);
        // Catalog 301 gets play progress and 302 gets a note before the screen loads, giving the
        // progress and note filters something to narrow to.
        call("playSave", "catalogId", 301, "end", 45);
        call("noteEdit", "courseCatalogId", 302, "content", "排版要点");
        home();
        channel(1, 12);
        // content category: level 3 文档, level 4 排版
        main.findViewById(R.id.tv_content_classification).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView three = pop.findViewById(R.id.level_three), four = pop.findViewById(R.id.level_four);
        assertEquals(2, count(three));
        // Clicking the name of the second level-three row fills level four from that node's
        // children.
        row(three, 1).findViewById(R.id.tv_category_name).performClick();
        assertEquals("排版", texts(row(four, 0)).get(0));
        row(four, 0).performClick();
        // btn_sub applies the chosen node, and the grid narrows to 3 lessons.
        pop.findViewById(R.id.btn_sub).performClick();
        waitFor("排版", () -> count(grid) == 3);
        assertEquals("第1讲 排版基础", title(0));

        // Sort row 2 keeps the same 3 rows but reorders them until 第3讲 排版总结 is on top.
        GridView sort = pick(R.id.tv_comprehensive_ranking, 2, 3);
        waitFor("earliest first", () -> title(0).equals("第3讲 排版总结"));
        // Reopens the sort popup: the chosen row 2 stays checked and row 0 does not.
        main.findViewById(R.id.tv_comprehensive_ranking).performClick();
        assertTrue(checked(sort, 2));
        assertFalse(checked(sort, 0));

        // Progress row 3 leaves one lesson, and picking row 0 again restores all three with row 0
        // checked.
        pick(R.id.tv_watch_progress, 3, 1);
        assertEquals("第1讲 排版基础", title(0));
        assertTrue(checked(pick(R.id.tv_watch_progress, 0, 3), 0));
        // Row 3 of the other filter leaves only 第2讲 排版练习.
        pick(R.id.tv_filter, 3, 1);
        assertEquals("第2讲 排版练习", title(0));

        // a tree whose first level-three node (表格) has no child list: level four opens empty, the popup still filters
        JsonArray tree = server.store.categories.deepCopy();
        // Path: the first top node, its first child, and that child's first child, whose
        // childNodes key is removed.
        tree.get(0).getAsJsonObject().getAsJsonArray("childNodes").get(0).getAsJsonObject()
                .getAsJsonArray("childNodes").get(0).getAsJsonObject().remove("childNodes");
        // From here the category request answers with the pruned tree, and the second home()
        // builds a new screen that asks for it.
        server.handlers.put("category", r -> tree);
        home();
        channel(1, 12);
        main.findViewById(R.id.tv_content_classification).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        three = pop.findViewById(R.id.level_three);
        four = pop.findViewById(R.id.level_four);
        assertEquals(0, count(four));
        // Choosing the second node still fills level four, so one node without a list does not
        // stop the others from working.
        row(three, 1).findViewById(R.id.tv_category_name).performClick();
        row(four, 0).performClick();
        pop.findViewById(R.id.btn_sub).performClick();
        waitFor("排版 in the new tree", () -> count(grid) == 3);
        assertEquals("第1讲 排版基础", title(0));
    }

    @Test
    public void guestTappingACourseGoesToLogin() {
        // Starts without sign-in. The grid still loads, and any count above zero will do.
        MainActivity guest = StartTest.startAsGuest();
        RecyclerView courses = guest.findViewById(R.id.recyclerView);
        waitFor("grid", () -> count(courses) > 0);
        // A guest's click on a course opens LoginActivity instead of the details screen.
        row(courses, 0).findViewById(R.id.rl_parent).performClick();
        assertEquals(LoginActivity.class.getName(), started(guest).getComponent().getClassName());
    }

    @Test
    public void labelsSavedAndProgressSavedReloadTheGrid() {
        home();
        channel(1, 12);
        // One saved label, posted as a JSON list of MyCategoryBean. The channel bar then shows 全部
        // plus that label, 2 rows in all.
        List<MyCategoryBean> saved = Collections.singletonList(new MyCategoryBean(0, 1, "职业技能", 9, "编程入门", 2));
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_HOME_LABEL, new Gson().toJson(saved)));
        // The grid falls back to the 全部 channel with 20 rows, and the parent filter bar hides.
        waitFor("all channel", () -> count(grid) == 20);
        assertEquals(2, count(main.findViewById(R.id.recyclerView_label)));
        assertEquals(View.GONE, main.findViewById(R.id.ll_parentfilter).getVisibility());

        loadMore(40);
        // Page two's first title, kept so the reload below can be shown to fetch the same page 2.
        String pageTwo = title(20);
        // UPDATE_HOME reloads from page 1, so the grid shrinks back to 20.
        EventBus.getDefault().post(new MessageEvent<>(EventConstant.UPDATE_HOME));
        waitFor("page 1 again", () -> count(grid) == 20);
        // a load-more that fails: the next one asks for page 2 again
        failedLoadMore(main.findViewById(R.id.refreshLayout));
        // After the failure, the next load-more must still append page 2, with the same title at
        // position 20.
        loadMore(40);
        assertEquals(pageTwo, title(20));
        // 40 distinct titles show that no row of page one came back on page two.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 40; i++) titles.add(title(i));
        assertEquals(40, titles.size());
    }

    @Test
    public void recreatedHomeTabKeepsItsChannels() {
        signIn(STUDENT);
        MainActivity first = startSignedIn();
        // A second MainActivity is built from the first one's intent, which the splash filled with
        // the channels, and is then recreated as on a configuration change.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        again.recreate();
        // Lets the restored fragments' posted work run before the labels are counted.
        idle();
        // The fragment manager may hold more than one home fragment after recreation. Each one
        // found must show all 11 labels, and at least one must exist.
        int homes = 0;
        for (Fragment f : again.get().getSupportFragmentManager().getFragments())
            if (f instanceof HomePageFragment) {
                homes++;
                assertEquals(11, count(f.getView().findViewById(R.id.recyclerView_label)));
            }
        assertTrue(homes > 0);
    }

    @Test
    public void guideVipDialogOpensVipForKnownIdsAndRefusesUnknownOnes() {
        // A plain Activity hosts the dialog, so any started activity can only come from the
        // dialog's own click.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        GuideVipDialog known = new GuideVipDialog(act, 1, 2);
        known.show();
        assertTrue(known.isShow());
        clickVip();
        Intent toVip = started(act);
        assertEquals(VipActivity.class.getName(), toVip.getComponent().getClassName());
        assertEquals(2, toVip.getIntExtra(VipActivity.COURSE_ID, -1));
        // The same click starts VipActivity and dismisses the dialog.
        assertFalse(known.isShow());

        // show(-1, 2) passes a type id the dialog does not know: the click shows a toast and
        // starts nothing.
        new GuideVipDialog(act, 1, 2).show(-1, 2);
        clickVip();
        // Runs the toast's posted work before the latest toast is read.
        idle();
        // ToastUtils puts the text in a view of its own
        Toast t = ShadowToast.getLatestToast();
        assertEquals("未知错误", ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /**
     * Clicks btn_vip on the latest dialog Robolectric tracked, which is the one just shown.
     */
    private static void clickVip() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vip).performClick();
    }
}
