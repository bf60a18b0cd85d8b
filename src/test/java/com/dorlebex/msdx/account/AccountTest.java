package com.dorlebex.msdx.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.manager.UserManager;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowToast;

/** Base of this package's tests: helpers to sign in and to type. */
public abstract class AccountTest extends AppTest {

    /** Signs the stand-in's user in and stores them as the app does after a login. */
    void signIn(int id) {
        // Signs in without HTTP: the store's JSON answer is parsed as the app's UserBean.
        UserManager.getInstance().saveUser(new Gson().fromJson(server.store.signIn(server.store.userById(id)), UserBean.class));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The latest toast's text, once the main looper has shown it; ToastUtils puts it in a view of its own. */
    static String toast() {
        // Idles first so a toast still waiting on the looper is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        TextView message = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        // Falls back to ShadowToast's text when the toast has no view holding
        // android.R.id.message.
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static Intent nextOf(Activity a) {
        Intent[] next = new Intent[1];
        // Consumes the started intent, so each call needs a new screen start.
        waitFor("next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
