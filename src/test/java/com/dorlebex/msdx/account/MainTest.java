/*
 * Tests MainActivity's tabs, the mini player card and the commands it sends to PlayerService, the
 * version check with its update dialog, and the back key. The helpers read what the activity did
 * through Robolectric shadows. shown idles the main looper and returns the first visible fragment,
 * tab clicks a tab and returns any activity it started, and sent returns the state type of the
 * next service intent. versionCheck builds a fresh main screen on each call and waits real time
 * for the HTTP answer.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.category.CategoryFragment;
import com.dorlebex.msdx.module.learn.LearnFragment;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.MineFragment;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity;
import com.dorlebex.msdx.module.play.PlayInfo;
import com.dorlebex.msdx.service.PlayerService;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The main screen: tabs, mini player card, update check, back key. */
public class MainTest extends AccountTest {

    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first visible fragment in the manager's order, or null if none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    static Intent tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns null when the tab only swaps fragments, which is how the learn tab is checked
        // for a signed-in user.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fourTabsLearnAndMineOpenLoginForAGuest() {
        MainActivity main = StartTest.startAsGuest();
        assertEquals(LoginActivity.class.getName(), tab(main, R.id.i_learn).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tab(main, R.id.i_mine).getComponent().getClassName());
        tab(main, R.id.i_category);
        assertTrue(shown(main) instanceof CategoryFragment);

        signIn(2);
        // A second MainActivity is built from the guest screen's intent after signIn has stored
        // user 2.
        MainActivity user = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        assertNull(tab(user, R.id.i_learn));
        assertTrue(shown(user) instanceof LearnFragment);
        tab(user, R.id.i_mine);
        assertTrue(shown(user) instanceof MineFragment);
    }

    static int sent(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedService();
        assertEquals("com.dorlebex.msdx.service.PlayerService", i.getComponent().getClassName());
        // -1 marks a missing extra, so a command sent without a state type fails the assert.
        return i.getIntExtra("param_state_type", -1);
    }

    @Test
    public void miniPlayerFollowsPlayInfoAndSendsPlayerServiceItsCommands() {
        // the last item played, paused at 30 of 120 s, is restored on the card
        MMKV.defaultMMKV().encode(KvConstant.PLAY_LIST_ITEM, "{\"id\":5,\"name\":\"第1讲 函数基础\"}");
        // State 1 with position 30000 of duration 120000 is the fraction 0.25, which the delayed
        // seek later sends.
        MMKV.defaultMMKV().encode(KvConstant.PLAY_INFO_POSITION, "{\"state\":1,\"playId\":5,\"position\":30000,\"duration\":120000}");
        MainActivity main = StartTest.startAsGuest();
        View card = main.findViewById(R.id.cv_play);
        TextView title = main.findViewById(R.id.tv_notification_title);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("第1讲 函数基础", title.getText().toString());
        View play = main.findViewById(R.id.iv_notification_play_state);
        // The first tap on the paused card sends TYPE_START, and a seek follows 500 ms later.
        play.performClick();
        assertEquals(PlayerService.TYPE_START, sent(main));
        play.performClick(); // a second tap within the 500 ms: still one seek
        assertEquals(PlayerService.TYPE_START, sent(main));
        // 500 ms of looper time lets the delayed seek fire: one TYPE_UPDATE_POSITION carrying
        // 30000 / 120000 = 0.25, and no service intent after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent seek = shadowOf(main).getNextStartedService();
        assertEquals(PlayerService.TYPE_UPDATE_POSITION, seek.getIntExtra("param_state_type", -1));
        assertEquals(0.25f, seek.getFloatExtra("param_play_postion", -1), 0.001f);
        assertNull(shadowOf(main).getNextStartedService());

        PlayInfo info = new PlayInfo();
        // With state 3 the play button sends pause, with state 1 it sends start, and state 4 hides
        // the card.
        info.setState(3);
        info.setPlayId(7);
        info.setName("第2讲 函数练习");
        EventBus.getDefault().post(info);
        assertEquals("第2讲 函数练习", title.getText().toString());
        play.performClick();
        assertEquals(PlayerService.TYPE_PAUSE, sent(main));
        info.setState(1);
        EventBus.getDefault().post(info);
        play.performClick();
        assertEquals(PlayerService.TYPE_START, sent(main));
        main.findViewById(R.id.iv_notification_cancel).performClick();
        assertEquals(PlayerService.TYPE_CANCEL, sent(main));
        // Tapping the card opens the details for playId 7, flagged as coming from the service.
        card.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MultimediaDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(7, details.getIntExtra(MultimediaDetailsActivity.PARAM_ID, 0));
        assertTrue(details.getBooleanExtra(MultimediaDetailsActivity.PARAM_FROM_SERVICE, false));
        info.setState(4);
        EventBus.getDefault().post(info);
        assertEquals(View.GONE, card.getVisibility());
    }

    /** Starts a main screen again and waits for the version check's answer; returns the dialog it showed, if any. */
    Dialog versionCheck(Intent intent) {
        // The dialog shown before is kept, so an older dialog is not taken for this check's
        // answer.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // 1 s of looper time runs the delayed work, then 1.5 s of real time, with the looper
        // idling, lets the HTTP answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long answered = System.currentTimeMillis() + 1500;
        waitFor("the version check", () -> System.currentTimeMillis() > answered);
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a new dialog that is still showing counts.
        return d != before && d != null && d.isShowing() ? d : null;
    }

    static ArrayList<View> withText(Dialog d, String text) {
        ArrayList<View> out = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    @Test
    public void updateDialogShowsForANewerVersionAndACancelledOneStaysQuietSevenDays() {
        JsonObject version = server.store.seed.getAsJsonObject("version");
        Intent intent = StartTest.startAsGuest().getIntent();
        assertNull(versionCheck(intent)); // the stand-in offers the app's own version
        // versions compare part by part: 0.9.12 is older than the app's 1.0.0
        version.addProperty("versionNumber", "0.9.12");
        // With isCurrentVersion 0 an older number still shows no dialog, so the number comparison
        // decides.
        version.addProperty("isCurrentVersion", 0);
        assertNull(versionCheck(intent));

        version.addProperty("versionNumber", "1.2.0");
        Dialog update = versionCheck(intent);
        assertFalse(withText(update, "发现新版本V1.2.0").isEmpty());
        ((Button) withText(update, "暂不更新").get(0)).performClick();
        assertFalse(update.isShowing());
        assertNull(versionCheck(intent));

        // 8 days later it is offered again
        MMKV.defaultMMKV().encode("1.2.0", System.currentTimeMillis() - 8 * 86_400_000L);
        assertTrue(versionCheck(intent).isShowing());
        // a forced update is not held back by a cancel, and has no cancel button
        MMKV.defaultMMKV().encode("1.2.0", System.currentTimeMillis());
        // updateTypeCode 1 makes the update forced: the dialog shows despite a cancel time of now,
        // and it has no cancel button.
        version.addProperty("updateTypeCode", 1);
        assertTrue(withText(versionCheck(intent), "暂不更新").isEmpty());
    }

    @Test
    public void backKeyWantsASecondPress() {
        MainActivity main = StartTest.startAsGuest();
        // other keys reach the focused field
        EditText field = new EditText(main);
        ((ViewGroup) main.findViewById(R.id.frameLayout)).addView(field);
        // The field is laid out within the window, so requestFocus can give it focus.
        LabelTest.layout(main, 1920);
        field.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // The letter key reached the field as the text "a", so keys other than back are passed on.
        assertEquals("a", field.getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast. The second moves the task to the back without
        // finishing the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
