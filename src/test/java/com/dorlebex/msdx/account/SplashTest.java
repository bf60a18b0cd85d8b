/*
 * Tests the splash screen's start: the consent dialog, the values the first start saves in MMKV,
 * the config download, and which screen and tags a guest or a stored user is sent on to. next()
 * runs one start and returns the intent the splash started. labels() reads the tag list back out
 * of that intent. Between starts the tests change the server's handlers and store to give each
 * case its answer.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.StartTest;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.MyCategoryBean;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.module.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.BackendServer;
import server.Store;

/** The start: consent, first-start ids, config, and where the splash sends a guest or a stored user. */
public class SplashTest extends AccountTest {

    /**
     * Parses the JSON in the labelListStr extra into tag beans.
     */
    static List<MyCategoryBean> labels(Intent main) {
        return new Gson().fromJson(main.getStringExtra("labelListStr"), new TypeToken<List<MyCategoryBean>>() {}.getType());
    }

    /** Starts the splash and returns the activity it starts. */
    Intent next() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda writes the intent into a one-slot array so the wait can both test it and hand
        // it back; the splash starts its next screen only after asynchronous work.
        waitFor("next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    @Test
    public void firstStartAsGuestAcceptsConsentAndGetsNineTags() {
        // a sixth top category with many tags: the guest still gets only the first 9 of the tree
        JsonArray more = new JsonArray();
        // Six tags under a new top category 899 grow the tree past nine tags.
        for (int i = 0; i < 6; i++) more.add(Store.obj("id", 900 + i, "parentId", 899, "parentName", "更多", "content", "标签" + i, "childNodes", new JsonArray()));
        server.store.categories.add(Store.obj("id", 899, "parentId", 0, "parentName", "", "content", "更多", "childNodes", more));

        MainActivity main = StartTest.startAsGuest();
        List<MyCategoryBean> tags = labels(main.getIntent());
        // The guest gets exactly nine, from the tree's first tag to its ninth, so none of the
        // added tags come through.
        assertEquals(9, tags.size());
        assertEquals("办公软件", tags.get(0).getTagName());
        assertEquals("绘本", tags.get(8).getTagName());
        MMKV kv = MMKV.defaultMMKV();
        // The first start stores the accepted consent, a device id and the app version.
        assertTrue(kv.decodeBool(KvConstant.CONFIRM));
        assertNotNull(kv.decodeString(KvConstant.UDID));
        assertTrue(kv.decodeLong(KvConstant.APP_VERSION, -1) != -1);
        // The config arrives asynchronously, after the main screen has opened.
        waitFor("config", () -> kv.decodeString(KvConstant.CONFIG) != null);
        assertTrue(kv.decodeString(KvConstant.CONFIG).contains("faqUrl"));

        // a later start whose category request fails still opens the main screen, with no tags
        server.handlers.put("category", r -> { throw new BackendServer.ApiError(500, "down"); });
        assertEquals(0, labels(next()).size());
    }

    @Test
    public void cancelledConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent dialog is shown while the splash is built, so it is the latest dialog.
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        // decodeBool gives false for an unset key, so this holds whether cancelling writes false
        // or writes nothing.
        assertTrue(!MMKV.defaultMMKV().decodeBool(KvConstant.CONFIRM));
    }

    @Test
    public void storedUserGoesByTheirLabelsOrAllTags() {
        // The store's signIn gives user 2 as a signed-in record, saved under KvConstant.USER,
        // where the splash looks for a stored user.
        JsonObject student = server.store.signIn(server.store.userById(2));
        MMKV.defaultMMKV().encode(KvConstant.USER, student.toString());
        // no labels yet: all 10 tags of the tree
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With no labels of their own, the stored user gets all ten tags, not the guest's nine.
        assertEquals(10, labels(main).size());
        // Loading the stored user sets the download key to that user's id.
        assertEquals("download_storage2", KvConstant.DOWNLOAD_STORAGE);

        JsonArray mine = new JsonArray();
        mine.add(Store.obj("orders", 0, "parentId", 16, "parentName", "语言学习", "tagId", 24, "tagName", "日语", "userId", 2));
        server.store.myTags.put(2, mine);
        // One chosen tag in the store means the splash sends exactly that tag.
        List<MyCategoryBean> tags = labels(next());
        assertEquals(1, tags.size());
        assertEquals("日语", tags.get(0).getTagName());

        // no labels and an empty tree: the main screen with no tags
        server.store.myTags.remove(2);
        // An empty tree answered as a success, unlike the failure in the first test.
        server.handlers.put("category", r -> new JsonArray());
        assertEquals(0, labels(next()).size());
    }

    @Test
    public void storedUserGoesToLoginWhenTheRequestFails() {
        MMKV.defaultMMKV().encode(KvConstant.USER, server.store.userById(2).toString());
        // With the server stopped the splash's request for the stored user fails, and it falls
        // back to the login screen.
        server.stop();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
