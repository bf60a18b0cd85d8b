/*
 * Robolectric tests that drive the settings screen, the about page and account settings, checking
 * screens, toasts, the player service and the test server's store. Two helpers read what an
 * activity started: playerStopped checks the next started service, and awaitStarted polls for the
 * next started activity. Logout and account deletion are each expected to do three things
 * together: start a new entry screen, tell the player to stop, and clear the signed-in user.
 */
package com.dorlebex.msdx.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.about.AboutActivity;
import com.dorlebex.msdx.module.mine.account.ChangePasswordActivity;
import com.dorlebex.msdx.module.mine.account.ChangePhoneActivity;
import com.dorlebex.msdx.module.mine.account.ResetPasswordActivity;
import com.dorlebex.msdx.module.mine.setting.AccountSettingActivity;
import com.dorlebex.msdx.module.mine.setting.SettingActivity;
import com.dorlebex.msdx.service.PlayerService;
import com.dorlebex.msdx.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Settings, about, account settings (delete account) and the old-password check. */
public class SettingsTest extends MineTest {

    /** The player was told to stop (TYPE_CANCEL). */
    static void playerStopped(Activity a) {
        // getNextStartedService consumes the oldest service intent the activity started, so this
        // check has to come before any other read of started services.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        // The default of 0 makes a missing state extra fail the check, unless TYPE_CANCEL is
        // itself 0.
        assertEquals(PlayerService.TYPE_CANCEL, service.getIntExtra("param_state_type", 0));
    }

    static Intent awaitStarted(Activity a) {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored on the poll that
        // finds it rather than read a second time.
        waitFor("next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void settingsUpdateClearCacheAboutAndLogout() throws Exception {
        // The seeded version object is changed in place, so the server answers the next version
        // check with these values.
        JsonObject version = server.store.seed.getAsJsonObject("version");
        version.addProperty("versionNumber", "0.9.12");
        // With the server's version reported below the app's own, no update is offered.
        version.addProperty("isCurrentVersion", 0);
        String token = signIn(STUDENT).getAccessToken();
        MainActivity main = mineTab();
        // an older server version is no update: once the check has answered, the row says so
        SettingActivity current = open(main, mine(main), R.id.tv_setting);
        // Each poll clicks the row again, so the click that is checked is one made after the
        // version check has answered.
        waitFor("no update", () -> {
            current.findViewById(R.id.rl_version).performClick();
            return "当前已经是最新版本！".equals(toast());
        });
        // With no newer version, the red dot next to the version row stays hidden.
        assertEquals(View.GONE, current.findViewById(R.id.v_version_dot).getVisibility());

        version.addProperty("versionNumber", "9.9.9");
        // A new settings screen is opened so that it checks the version again, now against 9.9.9.
        SettingActivity setting = open(main, mine(main), R.id.tv_setting);
        waitFor("update dot", () -> setting.findViewById(R.id.v_version_dot).getVisibility() == View.VISIBLE);
        setting.findViewById(R.id.rl_version).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog text is the update prefix string followed by the server's version number.
        assertNotNull(ProfileTest.withText(update.getWindow().getDecorView(), setting.getString(R.string.common_upd_app) + "9.9.9"));
        update.dismiss();

        File cached = new File(setting.getCacheDir(), "cached.png");
        // An empty file in the cache directory shows whether the clear step deletes cache files.
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.rl_clear_cache).performClick();
        // The file is checked right after the click, before the looper runs, so the deletion
        // happens during the click itself.
        assertFalse(cached.exists());
        // Moves the main looper's clock on by one second so that tasks posted with a delay of up
        // to a second run before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

        AboutActivity about = open(setting, R.id.rl_about);
        assertTrue(text(about, R.id.tv_version).startsWith("V"));
        about.findViewById(R.id.cl_version).performClick();
        // The earlier update dialog was dismissed but is still the latest dialog until a new one
        // shows, so the wait requires a different dialog that is showing.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.cl_user_service).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.tv_logout).performClick();
        Intent login = awaitStarted(setting);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout starts login with FLAG_ACTIVITY_CLEAR_TASK set, so the screens left behind do not
        // stay on the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        playerStopped(setting);
        assertNull(UserManager.getInstance().getUser());
        // The old access token no longer finds a user on the server.
        assertNull(server.store.userByToken(token));
        System.out.println("Settings: update dialog for 9.9.9, cache toast, about " + text(about, R.id.tv_version)
                + ", logout -> " + login.getComponent().getShortClassName());
    }

    @Test
    public void accountSettingsOpenPhoneAndPasswordAndDeleteTheAccount() {
        signIn(STUDENT);
        MainActivity main = mineTab();
        SettingActivity setting = open(main, mine(main), R.id.tv_setting);
        AccountSettingActivity account = open(setting, R.id.rl_setting_account);
        account.findViewById(R.id.cl_change_phone).performClick();
        // started() consumes each intent, so each check sees only what its own click started.
        assertEquals(ChangePhoneActivity.class.getName(), started(account).getComponent().getClassName());
        account.findViewById(R.id.cl_change_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), started(account).getComponent().getClassName());

        account.findViewById(R.id.cl_delete_account).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the deletion through the dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), awaitStarted(account).getComponent().getClassName());
        playerStopped(account);
        // Deletion removes the student's record from the server, not just the local session.
        assertNull(serverUser(STUDENT));
        assertNull(UserManager.getInstance().getUser());
        assertEquals("账户已注销！", toast());
    }

    @Test
    public void changePasswordAsksForTheOldPasswordFirst() {
        signIn(STUDENT);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change.findViewById(R.id.bt_ok).performClick();
        // With both fields empty, the old-password check is the first to refuse.
        assertEquals(change.getString(R.string.setting_empty_old_password), toast());
    }
}
