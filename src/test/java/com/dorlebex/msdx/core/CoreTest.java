package com.dorlebex.msdx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.dorlebex.msdx.AppTest;
import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.entity.ChildNode;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.NetRequestHelper;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback;
import com.dorlebex.msdx.helper.urlmanager.UrlManager;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The core layer: the Application's setup, requests by url key with their callbacks, and every layout. */
public class CoreTest extends AppTest {

    @Test
    public void applicationRunsEveryInit() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MsdxApplication);
        assertEquals(app, MsdxApplication.getInstance());
        assertEquals(server.base() + "api/user/login", UrlManager.getUrlBean("login").getUrl());
        assertEquals("post", UrlManager.getUrlBean("login").getMethod());
        MMKV.defaultMMKV().encode("core_test", "kept");
        assertEquals("kept", MMKV.defaultMMKV().decodeString("core_test"));
    }

    @Test
    public void listAndObjectAnswersReachTheAppsCallbacks() {
        List<ChildNode> tree = new ArrayList<>();
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("category"), new HashMap<>(),
                new ResultListCallback<ChildNode>(ChildNode.class) {
                    @Override
                    public void onSuccess(ArrayList<ChildNode> list) {
                        tree.addAll(list);
                    }
                });
        waitFor("category tree", () -> !tree.isEmpty());
        assertEquals("职业技能", tree.get(0).getContent());
        assertEquals("办公软件", tree.get(0).getChildNodes().get(0).getContent());

        HashMap<String, Object> login = new HashMap<>();
        login.put("loginName", "13800000001");
        login.put("loginPassword", "E10ADC3949BA59ABBE56E057F20F883E");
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
                error[0] = code + " " + msg;
            }
        });
        waitFor("refusal", () -> error[0] != null);
        assertEquals("400 账号或密码错误", error[0]);

        // a key that needs a user, sent as a guest: 40130 opens the login screen
        NetRequestHelper.doCommonRequest("t", UrlManager.getUrlBean("logout"), new HashMap<>(), new ResultCallback<Object>(Object.class) {
            @Override
            public void onSuccess(Object data) {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        waitFor("login screen", () -> {
            android.content.Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // no server: a network failure
        server.stop();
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
        assertTrue(error[0], error[0].startsWith("error"));
    }

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        int n = 0;
        for (String file : new java.io.File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(themed), true));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
            n++;
        }
        assertTrue(n > 100);
    }
}
