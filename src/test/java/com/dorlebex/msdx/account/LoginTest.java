/*
 * Covers LoginActivity's three ways to sign in (password, SMS code with its countdown, and
 * one-key), checking where each one sends the user, what UserManager then holds, and the toasts
 * for refused input. By the asserts, phone 13800000001 signs in as user 2 and 13800000000 as user
 * 1. Each test builds the screen afresh, either directly or from the intent the main screen
 * started.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.label.ChooseLabelActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.google.gson.JsonArray;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.Store;

/** Sign-in by password, by SMS code and one-key, and its refusals. */
public class LoginTest extends AccountTest {

    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginFromTheLearnTabGoesToLabelChoiceAndSendsTheToken() {
        MainActivity main = StartTest.startAsGuest();
        // A guest who taps the learn tab is sent to the login screen instead.
        main.findViewById(R.id.i_learn).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_text_password, "123456");
        // Tapping the agreement text ticks the agreement box; the login goes through without
        // cb_confirm being set directly.
        login.findViewById(R.id.tv_agreement_text).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // User 2 has no saved labels, so the login leads to label choice, and the login screen
        // finishes itself.
        assertEquals(ChooseLabelActivity.class.getName(), nextOf(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        String token = UserManager.getInstance().getUser().getAccessToken();
        assertEquals(2, (int) server.store.tokens.get(token));
        // The token is then sent on every OkGo request as the MS-TOKEN header, prefixed with
        // TOKEN=.
        assertEquals("TOKEN=" + token, OkGo.getInstance().getCommonHeaders().snapshot().get("MS-TOKEN"));
        assertEquals("download_storage2", KvConstant.DOWNLOAD_STORAGE);
    }

    @Test
    public void emptyFieldsUntickedAgreementAndWrongPasswordAreRefused() {
        LoginActivity login = login();
        View btn = login.findViewById(R.id.btn_login);
        // The checks run in order (phone, password, agreement, then the server), and each click
        // stops at the first one that fails.
        btn.performClick();
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_username, "13800000001");
        btn.performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.et_text_password, "654321");
        btn.performClick();
        assertEquals("请阅读并勾选下方用户服务协议和隐私政策", toast());
        ((CheckBox) login.findViewById(R.id.cb_confirm)).setChecked(true);
        btn.performClick();
        // A wrong password is refused only by the server, so the test waits for the toast, and no
        // user is stored.
        waitFor("refusal", () -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void smsCodeLoginCountsDownAndTakesAUserWithLabelsToMain() {
        JsonArray mine = new JsonArray();
        mine.add(Store.obj("orders", 0, "parentId", 1, "parentName", "职业技能", "tagId", 9, "tagName", "编程入门", "userId", 1));
        server.store.myTags.put(1, mine);
        LoginActivity login = login();
        login.findViewById(R.id.tv_use_code).performClick();
        // Switching to code mode hides the password row and shows the code row.
        assertEquals(View.GONE, login.findViewById(R.id.rl_text).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_code).getVisibility());
        ((CheckBox) login.findViewById(R.id.cb_confirm)).setChecked(true);
        type(login, R.id.et_username, "13800000000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", toast());

        login.findViewById(R.id.tv_get_code).performClick();
        // Waits until the backend has recorded a code for the phone, which shows the request went
        // out.
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000000"));
        // After 10 s of looper time the counter reads 50s, so the countdown starts at 60. The
        // further 51 s, 61 s in all, run past its end and bring the get-code button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView time = login.findViewById(R.id.tv_code_time);
        assertEquals("50s", time.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.tv_get_code).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_get_code).getVisibility());

        // Types the code the backend generated for this phone.
        type(login, R.id.et_code, server.store.smsCodes.get("13800000000"));
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextOf(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // User 1 has a saved label, so the login goes straight to main, carrying the labels in
        // labelListStr.
        assertTrue(main.getStringExtra("labelListStr").contains("编程入门"));
        assertEquals(1, UserManager.getInstance().getUser().getId());
    }

    @Test
    public void oneKeyIsUnavailableSoTheScreenStaysOnCodeAndPassword() {
        LoginActivity login = login();
        // One-key login is unavailable: the tap gives a toast, starts no screen, and leaves the
        // password and code options in place.
        login.findViewById(R.id.bt_login_onekey).performClick();
        assertEquals("一键登录服务不可用，请使用验证码或密码登录", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_text).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_use_code).getVisibility());
    }
}
