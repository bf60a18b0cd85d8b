/*
 * Checks the mine tab of MainActivity and the screens it leads to by tapping real views and
 * comparing what they show with the backend store. The first test signs in a student, waits for
 * the counters and the config to arrive, then taps each entry from a table of view id and expected
 * activity, popping one started intent per tap. The other tests follow a chain of screens and
 * build each opened activity from the intent the previous one started.
 */
package com.dorlebex.msdx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.manager.ConfigManager;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.apply.ApplyTeacherTypeActivity;
import com.dorlebex.msdx.module.mine.creative.CreativeCenterActivity;
import com.dorlebex.msdx.module.mine.fans.FansActivity;
import com.dorlebex.msdx.module.mine.follow.FollowActivity;
import com.dorlebex.msdx.module.mine.order.MyOrderActivity;
import com.dorlebex.msdx.module.mine.personal.PersonalActivity;
import com.dorlebex.msdx.module.mine.profit.MyProfitActivity;
import com.dorlebex.msdx.module.mine.receipt.ReceiptActivity;
import com.dorlebex.msdx.module.mine.setting.SettingActivity;
import com.dorlebex.msdx.module.mine.vip.VipActivity;
import com.dorlebex.msdx.module.mine.works.MyWorksActivity;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.task.Task;
import com.dorlebex.msdx.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

/** The mine tab, the personal pages, the creative centre and my works. */
public class MineTabTest extends MineTest {

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() {
        // a name that looks like a phone number is masked
        serverUser(STUDENT).addProperty("nickname", STUDENT);
        // LoginPresenter refreshes the signed-in user's counters through Task
        Task.getUserSpace(signIn(STUDENT).getId());
        // Counters arrive asynchronously after sign-in, so the tab is opened only once followNum
        // has reached 1.
        waitFor("counters", () -> UserManager.getInstance().getUser().getFollowNum() == 1);
        MainActivity main = mineTab();
        View mine = mine(main);
        // The nickname was set to the phone number, so it is masked: the first three and last four
        // digits stay, for example 138****0001.
        assertEquals("138****0001", text(mine, R.id.tv_nick_name));
        assertEquals("爱学习", text(mine, R.id.tv_desc));
        assertEquals("1", text(mine, R.id.tv_follow_value));
        assertEquals("0", text(mine, R.id.tv_fans_value));
        // The FAQ entry carries the config's faqUrl, so the config must be loaded before the
        // entries are tapped.
        waitFor("config", () -> ConfigManager.getInstance().getConfigInfo() != null);
        Object[][] entries = {{R.id.cl_vip, VipActivity.class}, {R.id.bt_vip, VipActivity.class},
                {R.id.iv_user_portrait, PersonalActivity.class}, {R.id.tv_nick_name, PersonalActivity.class},
                {R.id.tv_desc, PersonalActivity.class}, {R.id.tv_mine_works, MyWorksActivity.class},
                {R.id.tv_mine_profit, MyProfitActivity.class}, {R.id.ll_follow, FollowActivity.class},
                {R.id.tv_follow_value, FollowActivity.class}, {R.id.ll_fans, FansActivity.class},
                {R.id.tv_fans_value, FansActivity.class}, {R.id.bt_apply, ApplyTeacherTypeActivity.class},
                {R.id.iv_more, ApplyTeacherTypeActivity.class}, {R.id.tv_setting, SettingActivity.class},
                {R.id.tv_order, MyOrderActivity.class}, {R.id.tv_receipt, ReceiptActivity.class},
                {R.id.cl_problem, WebViewActivity.class}};
        for (Object[] e : entries) {
            mine.findViewById((int) e[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the screen its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            // The failure message is the view's resource entry name, which identifies the entry
            // that started nothing.
            assertNotNull(main.getResources().getResourceEntryName((int) e[0]), next);
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // The personal page receives the signed-in user's id, 2.
            if (e[1] == PersonalActivity.class) assertEquals(2, next.getIntExtra(PersonalActivity.PARAM_ID, 0));
            if (e[1] == WebViewActivity.class) assertEquals(ConfigManager.getInstance().getConfigInfo().getFaqUrl(), next.getStringExtra("web_url"));
        }
        System.out.println("Mine tab: " + text(mine, R.id.tv_nick_name) + " / " + text(mine, R.id.tv_desc)
                + ", follows " + text(mine, R.id.tv_follow_value) + ", every entry opened its screen");
        // the creative centre is for approved teachers only
        mine.findViewById(R.id.tv_mine_creative).performClick();
        assertEquals(main.getString(R.string.not_is_teacher), toast());
        // customer service goes through the WeChat SDK, which finds no WeChat here
        mine.findViewById(R.id.cl_service).performClick();
        // No started activity shows that the customer service tap leads nowhere on this device.
        assertNull(shadowOf(main).getNextStartedActivity());
        // collection and cache switch to the learn tab
        RadioGroup tabs = main.findViewById(R.id.rg_bottom);
        for (int id : new int[]{R.id.ll_collection, R.id.tv_cache}) {
            // Selecting the fourth tab first means each check starts from another selection, so
            // finding the third tab checked proves that the entry switched it.
            tabs.getChildAt(3).performClick();
            mine.findViewById(id).performClick();
            assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
        }
    }

    @Test
    public void personalPagesOfOneselfAndOfAFollowedTeacher() {
        signIn(STUDENT);
        MainActivity main = mineTab();
        PersonalActivity own = open(main, mine(main), R.id.iv_user_portrait);
        waitFor("own profile", () -> text(own, R.id.tv_nick_name).equals("学员小王"));
        // The student has no works, so the empty view shows once the works load finishes.
        waitFor("own works", () -> own.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("1", text(own, R.id.tv_follow_value));
        // The edit button is visible on one's own page, but on the teacher's page it is INVISIBLE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_edit_info).getVisibility());

        FollowActivity follows = open(main, mine(main), R.id.ll_follow);
        RecyclerView list = follows.findViewById(R.id.rv);
        waitFor("follow list", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.iv_portrait).performClick();
        // The teacher's page is built from the intent the portrait tap started, carrying whatever
        // id the follow row set.
        PersonalActivity teacher = Robolectric.buildActivity(PersonalActivity.class, started(follows)).setup().get();
        RecyclerView works = teacher.findViewById(R.id.rv_courses);
        waitFor("teacher's works", () -> count(works) > 0);
        waitFor("teacher's profile", () -> text(teacher, R.id.tv_fans_value).equals("1"));
        System.out.println("Teacher's page: " + text(teacher, R.id.tv_nick_name) + ", works "
                + text(teacher, R.id.tv_works_value) + ", " + count(works) + " items listed");
        assertEquals("李老师", text(teacher, R.id.tv_nick_name));
        assertEquals(View.INVISIBLE, teacher.findViewById(R.id.tv_edit_info).getVisibility());
    }

    @Test
    public void approvedTeacherOpensCreativeCentreAndWorks() {
        signIn(TEACHER);
        MainActivity main = mineTab();
        // MineFragment refreshes the apply status through Task
        waitFor("apply status", () -> UserManager.getInstance().getApplyStatus() == 22);
        CreativeCenterActivity creative = open(main, mine(main), R.id.tv_mine_creative);
        waitFor("creative centre", () -> text(creative, R.id.tv_nick_name).equals("李老师"));
        assertEquals("1", text(creative, R.id.tv_fans_value));
        // yesterday's plays of the teacher's works in the stand-in's seed: 9 + 4
        waitFor("play figures", () -> text(creative, R.id.tv_play_count_value).equals("13"));
        // Only the format is checked, since the duration is not a fixed seeded figure.
        assertTrue(text(creative, R.id.tv_play_duration_value).matches("\\d+"));
        // The update time is yesterday's date in ISO form, for example 2-digit month and day
        // joined by hyphens.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(creative, R.id.tv_update_time));
        MyWorksActivity works = open(creative, R.id.tv_my_work);
        RecyclerView list = works.findViewById(R.id.rv_works);
        waitFor("works", () -> count(list) > 0);
        System.out.println("Creative centre: works " + text(creative, R.id.tv_works_value) + ", plays yesterday "
                + text(creative, R.id.tv_play_count_value) + "; my works lists " + count(list) + " items");
        // The list holds every catalog whose userId is 1, none filtered out.
        assertTrue(server.store.catalogs.stream().filter(c -> c.get("userId").getAsInt() == 1).count() == count(list));
        // the 音频 tab narrows the fetched list to the audio works
        ViewGroup tabs = (ViewGroup) ((ViewGroup) works.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals(server.store.catalogs.stream().filter(c -> c.get("userId").getAsInt() == 1 && c.get("type").getAsInt() == 2).count(), count(list));
        // a work row opens its details in audio mode
        row(list, 0).performClick();
        Intent details = started(works);
        assertEquals(MultimediaDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra defaults to true here, so reading false proves the row set it to false
        // explicitly.
        assertEquals(false, details.getBooleanExtra(MultimediaDetailsActivity.PARAM_IS_VIDEO, true));
    }
}
