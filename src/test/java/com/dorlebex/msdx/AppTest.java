package com.dorlebex.msdx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import com.blankj.utilcode.util.EncryptUtils;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.module.account.AccountRepo;
import com.dorlebex.msdx.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

import server.BackendServer;

/**
 * Base of the Robolectric tests: each test gets the backend stand-in, freshly seeded, on the address
 * of R.string.app_host, and a way to wait for HTTP answers on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    /**
     * Starts the stand-in on the port of app_host; when another test run on this machine holds that
     * port, on a free one, and the app's url settings are pointed at it.
     */
    @Before
    public void startServer() throws Exception {
        // UserManager and the default EventBus are statics shared by every test in the JVM, so
        // they are reset both before and after each test.
        resetAppState();
        try {
            server = new BackendServer().start(BackendServer.PORT);
        } catch (java.net.BindException e) {
            // Port 0 lets the OS pick a free port. Only in this case must the app's url settings
            // be pointed at the server, since app_host already names the default port.
            server = new BackendServer().start(0);
            UrlManager.init(server.base());
        }
    }

    @After
    public void stopServer() throws Exception {
        resetAppState();
        // Null when neither start succeeded.
        if (server != null) server.stop();
    }

    /**
     * Signs out (UserManager keeps its user in a static), cancels requests still under way and gives a fresh default EventBus, so
     * screens of other tests that were never destroyed do not hear this test's events.
     */
    private static void resetAppState() throws Exception {
        UserManager.getInstance().clear();
        cancelRequests();
        // Clearing EventBus's private static instance makes the next getDefault() build a new bus.
        // This depends on the library's internal field name.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Requests still under way answer nothing: not into a later test, nor into a screen being closed. */
    protected static void cancelRequests() throws Exception {
        // Reads OkGo's private set of calls under way by reflection and cancels each okhttp Call.
        java.lang.reflect.Field calls = com.lzy.okgo.OkGo.class.getDeclaredField("calls");
        calls.setAccessible(true);
        for (Object call : (java.util.Set<?>) calls.get(com.lzy.okgo.OkGo.getInstance())) ((okhttp3.Call) call).cancel();
    }

    /** Signs in by password (123456) through the app's AccountRepo and stores the user, as LoginPresenter does. */
    protected static UserBean signIn(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("telephone", phone);
        // The server receives the MD5 hex of "123456", not the plain password.
        map.put("loginPassword", EncryptUtils.encryptMD5ToString("123456"));
        map.put("loginType", "2");
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        UserBean[] user = new UserBean[1];
        new AccountRepo().login("", map, new ResultCallback<UserBean>(UserBean.class) {
            @Override
            public void onSuccess(UserBean bean) {
                UserManager.getInstance().saveUser(bean);
                user[0] = bean;
            }
        });
        // The callback is delivered on the main looper, which only waitFor's idling runs.
        waitFor("login", () -> user[0] != null);
        return user[0];
    }

    /** Idles the main looper until the condition holds; fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, so idleFor elsewhere does not
        // shorten it.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms sleep gives the server thread time to answer before the looper is
                // idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
