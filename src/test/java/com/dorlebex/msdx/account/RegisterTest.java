/*
 * Tests registration through RegisterActivity against the test backend. One path starts on the
 * login screen, fills the form with a real SMS code and ends on label choice with the new user
 * signed in. The other meets the form's checks one at a time, so each click reaches the next
 * refusal, from the empty phone up to the server's answers.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.account.RegisterActivity;
import com.dorlebex.msdx.module.label.ChooseLabelActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register by phone, SMS code and password, then on to label choice. */
public class RegisterTest extends AccountTest {

    /**
     * Builds the register screen directly, with no intent from the login screen, for tests that
     * only need the form.
     */
    static RegisterActivity register() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void registerFromLoginThenChooseLabels() {
        LoginActivity login = LoginTest.login();
        login.findViewById(R.id.tv_no_account).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(reg, R.id.et_username, "13900000009");
        reg.findViewById(R.id.tv_get_code).performClick();
        // The asynchronous code request has to reach the server before the code can be read from
        // its store.
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13900000009"));
        type(reg, R.id.et_code, server.store.smsCodes.get("13900000009"));
        type(reg, R.id.et_text_password, "abc123");
        ((CheckBox) reg.findViewById(R.id.cb_confirm)).setChecked(true);
        reg.findViewById(R.id.btn_register).performClick();
        // A successful registration goes straight on to label choice and closes the register
        // screen.
        assertEquals(ChooseLabelActivity.class.getName(), nextOf(reg).getComponent().getClassName());
        assertTrue(reg.isFinishing());

        JsonObject stored = server.store.userByPhone("13900000009");
        // The password reaches the store as this fixed 32-character value, not as the typed text.
        assertEquals("E9127669AE41DA83E319FFEE3B3DE314", stored.get("loginPassword").getAsString());
        UserBean user = UserManager.getInstance().getUser();
        assertEquals(stored.get("id").getAsInt(), user.getId());
        // No nickname is asked for, so the new user's nickname is the phone.
        assertEquals("13900000009", user.getNickname());
        // downloads made now are kept per user, as after a login
        assertEquals("download_storage" + user.getId(), KvConstant.DOWNLOAD_STORAGE);
    }

    @Test
    public void emptyFieldsWrongCodeAndTakenPhoneAreRefused() {
        RegisterActivity reg = register();
        View btn = reg.findViewById(R.id.btn_register);
        // Each click fails the first check still unmet, so the toasts come in form order: phone,
        // code, password, agreement.
        btn.performClick();
        assertEquals("请输入手机号", toast());
        type(reg, R.id.et_username, "13800000001");
        btn.performClick();
        assertEquals("请输入验证码", toast());
        type(reg, R.id.et_code, "000000");
        btn.performClick();
        assertEquals("请输入密码", toast());
        type(reg, R.id.et_text_password, "abc123");
        btn.performClick();
        assertEquals("请阅读并勾选下方用户服务协议和隐私政策", toast());
        ((CheckBox) reg.findViewById(R.id.cb_confirm)).setChecked(true);
        // Every field is filled now, so the request goes out; 13800000001 already belongs to a
        // user and the server refuses it, with the toast arriving asynchronously.
        btn.performClick();
        waitFor("taken phone", () -> "该手机号已注册".equals(toast()));
        type(reg, R.id.et_username, "13900000008");
        btn.performClick();
        // The new phone gets past the taken check to the code check, where 000000 matches no sent
        // code.
        waitFor("wrong code", () -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        // A refused registration creates no user for that phone.
        assertNull(server.store.userByPhone("13900000008"));
    }
}
