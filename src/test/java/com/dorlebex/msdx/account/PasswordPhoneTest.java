/*
 * Drives three account flows through the real screens against the test backend: resetting a
 * forgotten password with an SMS code, changing the password by the old one, and changing the
 * phone by an SMS code. Each test types into fields, clicks, reads the sent code from
 * server.store.smsCodes, and waits for the screen to finish. It then checks the toast and the
 * stored record. loginWith ends each flow by running the login screen with the new credentials.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.manager.UserManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.mine.account.ChangePasswordActivity;
import com.dorlebex.msdx.module.mine.account.ChangePhoneActivity;
import com.dorlebex.msdx.module.mine.account.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Reset the password by SMS code, change it by the old one, change the phone by SMS code. */
public class PasswordPhoneTest extends AccountTest {
    /**
     * Stored loginPassword of user 13800000001 before any change; passwordIsChangedByTheOldOne
     * compares against it to show a refused change left the record as it was.
     */
    static final String OLD_MD5 = "E10ADC3949BA59ABBE56E057F20F883E";

    /**
     * Reads the record from the server's store, not through the app; for a phone with no user,
     * userByPhone gives null and this call throws.
     */
    String password(String phone) {
        return server.store.userByPhone(phone).get("loginPassword").getAsString();
    }

    /** Signs in on the login screen by password; the stand-in accepts it when the next screen opens. */
    void loginWith(String phone, String pwd) {
        LoginActivity login = LoginTest.login();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_text_password, pwd);
        ((CheckBox) login.findViewById(R.id.cb_confirm)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        nextOf(login);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndTheNewOneSignsIn() {
        LoginActivity login = LoginTest.login();
        login.findViewById(R.id.tv_forget_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_username, "13800000001");
        reset.findViewById(R.id.tv_get_code).performClick();
        // The code is read from the store rather than an SMS, and only once the asynchronous
        // request has put it there; reading earlier would type null.
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13800000001"));
        type(reset, R.id.et_code, server.store.smsCodes.get("13800000001"));
        type(reset, R.id.et_text_password, "newpass1");
        reset.findViewById(R.id.btn_register).performClick();
        // The reset screen closing is the sign the server accepted the code and the new password.
        waitFor("reset", reset::isFinishing);
        assertEquals("修改成功！", toast());
        loginWith("13800000001", "newpass1");
        // Id 2 is the user whose phone is 13800000001, so the new password reached that same
        // account.
        assertEquals(2, UserManager.getInstance().getUser().getId());
    }

    @Test
    public void passwordIsChangedByTheOldOne() {
        // Signs in user 2, whose phone 13800000001 is the key the stored password is checked under
        // below.
        signIn(2);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.findViewById(R.id.tv_change_by_password).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(reset).getNextStartedActivity()).setup().get();
        type(change, R.id.et_old_password, "111111");
        type(change, R.id.et_new_password, "newpass2");
        // The verify field differs from the new password, so the screen refuses locally with a
        // toast before sending anything.
        type(change, R.id.et_verify_password, "newpass3");
        change.findViewById(R.id.bt_ok).performClick();
        assertEquals("两次输入的新密码不一致", toast());
        // a wrong old password is refused by the stand-in
        type(change, R.id.et_verify_password, "newpass2");
        change.findViewById(R.id.bt_ok).performClick();
        // A refusal leaves the screen open, so there is nothing to wait on; the test lets 1.5 s
        // pass for the answer before checking that nothing changed.
        long answered = System.currentTimeMillis() + 1500;
        waitFor("the answer", () -> System.currentTimeMillis() > answered);
        assertEquals(OLD_MD5, password("13800000001"));
        assertFalse(change.isFinishing());
        // With the right old password and a matching verify field the request goes through and the
        // screen closes.
        type(change, R.id.et_old_password, "123456");
        change.findViewById(R.id.bt_ok).performClick();
        waitFor("change", change::isFinishing);
        assertEquals("修改成功", toast());
        // Clears the session so the login below starts as a guest.
        UserManager.getInstance().clear();
        loginWith("13800000001", "newpass2");
        assertEquals(2, UserManager.getInstance().getUser().getId());
    }

    @Test
    public void phoneIsChangedBySmsCode() {
        signIn(2);
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        change.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入新手机号", toast());
        type(change, R.id.et_phone, "13700000002");
        change.findViewById(R.id.tv_get_code).performClick();
        waitFor("SMS code", () -> server.store.smsCodes.containsKey("13700000002"));
        // A code was sent but not typed, so the empty-code check fires before any request.
        change.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入验证码", toast());
        type(change, R.id.et_code, server.store.smsCodes.get("13700000002"));
        change.findViewById(R.id.bt_ok).performClick();
        waitFor("change", change::isFinishing);
        assertEquals("修改成功", toast());
        // The store now finds user 2 under the new phone, so the account moved rather than a new
        // one being made.
        assertEquals(2, server.store.userByPhone("13700000002").get("id").getAsInt());
        UserManager.getInstance().clear();
        // The phone change left the password alone, so the old one signs in under the new phone.
        loginWith("13700000002", "123456");
        assertTrue(UserManager.getInstance().isLogin());
    }
}
