/*
 * Tests the app's core layer under Robolectric. It covers the Application's setup and crash
 * handler, the fragment helpers, and the foreground check. It also covers NetRequestHelper's
 * requests by url key with their success and error callbacks, and the inflation of every layout
 * under the app theme. Requests run asynchronously, so each callback writes into a one-slot array
 * or a list that waitFor polls. Private fragment helpers are reached by reflection.
 */
package com.dorlebex.msdx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.base.ui.BaseFragment;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.category.CategoryFragment;
import com.dorlebex.msdx.module.homepage.HomePageFragment;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.utils.PackageUtils;
import com.dorlebex.msdx.widget.CommonTabbar;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The core layer: the Application's setup, requests by url key with their callbacks, and every layout. */
public class CoreTest extends AppTest {

    @Test
    public void applicationRunsEveryInit() {
        // The application Robolectric builds is the app's own class, and its static instance
        // points at it.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MsdxApplication);
        assertEquals(app, MsdxApplication.getInstance());
        // Url keys resolve against the test server's base address, so requests made by key reach
        // it.
        assertEquals(server.base() + "api/user/login", UrlManager.getUrlBean("login").getUrl());
        assertEquals("post", UrlManager.getUrlBean("login").getMethod());
        // MMKV is already set up by the application: a value written is read straight back.
        MMKV.defaultMMKV().encode("core_test", "kept");
        assertEquals("kept", MMKV.defaultMMKV().decodeString("core_test"));

        // an uncaught exception goes on to the default handler that was set before the app's (on a device, it ends the process)
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passed = new Throwable[1];
        // Set before MyCrashHandler is created, so the handler takes this recorder as the one to
        // pass on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        try {
            RuntimeException crash = new RuntimeException("crash");
            ((MsdxApplication) app).new MyCrashHandler().uncaughtException(Thread.currentThread(), crash);
            // The very same exception object arrives, not a wrapped one.
            assertSame(crash, passed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A fragment loads its root pages into a container, one shown; it opens the keyboard on a field and closes it. */
    @Test
    public void fragmentLoadsRootPagesAndMovesTheKeyboard() throws Exception {
        MainActivity main = StartTest.startAsGuest();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getName());
        // A container with a generated id, added to the fragment's view, gives
        // loadMultipleRootFragment somewhere to put its pages.
        FrameLayout box = new FrameLayout(main);
        box.setId(View.generateViewId());
        EditText input = new EditText(main);
        ((ViewGroup) home.getView()).addView(box);
        ((ViewGroup) home.getView()).addView(input);
        CategoryFragment first = new CategoryFragment(), second = new CategoryFragment();
        // Index 1 makes the second fragment the shown one; the other is added hidden.
        home.loadMultipleRootFragment(box.getId(), 1, first, second);
        // Fragment transactions are posted, so the main looper is drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded() && first.isHidden());
        assertTrue(second.isAdded() && !second.isHidden());
        assertEquals(2, box.getChildCount());

        // showSoftInput and hideSoftInput are not public, so reflection makes them callable.
        Method show = BaseFragment.class.getDeclaredMethod("showSoftInput", View.class), hide = BaseFragment.class.getDeclaredMethod("hideSoftInput");
        show.setAccessible(true);
        hide.setAccessible(true);
        show.invoke(home, input);
        assertTrue(input.hasFocus());
        InputMethodManager keyboard = main.getSystemService(InputMethodManager.class);
        // The keyboard is shown through the manager first, so the check after hideSoftInput starts
        // from a visible keyboard.
        keyboard.showSoftInput(input, 0);
        hide.invoke(home);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** The foreground check: the app's task is still listed while its process is in the background. */
    @Test
    public void appInTheBackgroundIsNotOnForeground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // The task list has the app's screen on top in both checks, so only the process importance
        // differs between them.
        shadowOf(manager).setTasks(List.of(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(List.of(process));
        assertFalse(PackageUtils.isAppOnForeground(app));
        // The shadow holds this same process object, so changing its field flips the answer
        // without setting the list again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(PackageUtils.isAppOnForeground(app));
    }

    @Test
    public void listAndObjectAnswersReachTheAppsCallbacks() {
        List<ChildNode> tree = new ArrayList<>();
        // The callback is given the element class so the answer's array is parsed into ChildNode
        // beans.
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("category"), new HashMap<>(),
                new ResultListCallback<ChildNode>(ChildNode.class) {
                    @Override
                    public void onSuccess(ArrayList<ChildNode> list) {
                        tree.addAll(list);
                    }
                });
        waitFor("category tree", () -> !tree.isEmpty());
        // The store's first top category and its first child.
        assertEquals("职业技能", tree.get(0).getContent());
        assertEquals("办公软件", tree.get(0).getChildNodes().get(0).getContent());

        HashMap<String, Object> login = new HashMap<>();
        login.put("loginName", "13800000001");
        // The password value is sent exactly as the store holds it, so the server accepts the
        // login.
        login.put("loginPassword", "E1DB6F0379E148A24BE84916D1457BD0");
        login.put("loginType", "2");
        UserBean[] user = new UserBean[1];
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("login"), login, new ResultCallback<UserBean>(UserBean.class) {
            @Override
            public void onSuccess(UserBean data) {
                user[0] = data;
            }
        });
        waitFor("login", () -> user[0] != null);
        assertEquals("学员小王", user[0].getNickname());
        // A signed-in answer carries a non-empty access token.
        assertTrue(user[0].getAccessToken().length() > 0);
    }

    @Test
    public void errorsReachOnErrorOrLogin() {
        HashMap<String, Object> login = new HashMap<>();
        login.put("loginName", "13800000001");
        login.put("loginPassword", "WRONG");
        login.put("loginType", "2");
        String[] error = new String[1];
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("login"), login, new ResultCallback<UserBean>(UserBean.class) {
            @Override
            public void onSuccess(UserBean data) {
                error[0] = "success";
            }

            @Override
            public void onError(int code, String msg) {
                // Code and message are joined so one assertion checks both.
                error[0] = code + " " + msg;
            }
        });
        waitFor("refusal", () -> error[0] != null);
        // The server's 400 status and its message reach onError unchanged.
        assertEquals("400 账号或密码错误", error[0]);

        // a key that needs a user, sent as a guest: 40130 opens the login screen
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("logout"), new HashMap<>(), new ResultCallback<Object>(Object.class) {
            // The callback records nothing; the answer's effect shows up as a login screen started
            // from the application context.
            @Override
            public void onSuccess(Object data) {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        waitFor("login screen", () -> {
            // peek leaves the intent in place, so each poll sees the same one.
            android.content.Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // no server: a network failure
        server.stop();
        // With the server stopped the connection fails, and onError gets it with whatever code the
        // helper gives a network failure.
        error[0] = null;
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("category"), new HashMap<>(), new ResultListCallback<ChildNode>(ChildNode.class) {
            @Override
            public void onSuccess(ArrayList<ChildNode> list) {
                error[0] = "success";
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = "error " + code;
            }
        });
        waitFor("network failure", () -> error[0] != null);
        // Only the prefix is checked, and error[0] is also the failure message, so a success shows
        // as such.
        assertTrue(error[0], error[0].startsWith("error"));
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        int n = 0;
        // Lists the layout folder on disk, relative to the directory the tests run in, and looks
        // each file's id up on R.layout by reflection.
        for (String file : new java.io.File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // Inflating into a throwaway FrameLayout with attachToRoot true lets layouts whose
                // root is a merge tag inflate too.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(themed), true));
            } catch (RuntimeException e) {
                // The layout's name is added so a failure says which file broke.
                throw new AssertionError("layout " + name, e);
            }
            n++;
        }
        // A floor on the count stops the test passing when the folder is found empty or the loop
        // never runs.
        assertTrue(n > 100);

        // the title bar widget: a title size declared in sp is that size, and with no colour declared the title shows
        RuntimeEnvironment.setQualifiers("xhdpi");
        // The themed context is built again so it takes the new qualifiers' resources.
        themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CommonTabbar bar = new CommonTabbar(themed, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tb_title, "标题").addAttribute(R.attr.tb_titleTextSize, "20sp").build());
        // The title is the bar's first child.
        TextView title = (TextView) bar.getChildAt(0);
        assertEquals("标题", title.getText().toString());
        // Half a pixel of tolerance covers float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, themed.getResources().getDisplayMetrics()), title.getTextSize(), 0.5f);
        // A fully opaque colour means the title shows even with no colour attribute given.
        assertEquals(0xFF, Color.alpha(title.getCurrentTextColor()));
    }
}
