/*
 * Checks that every protocol link the app shows opens WebViewActivity with the right title and
 * address. It covers the clickable spans in the consent dialog's text and the privacy and user
 * protocol views on login and register. The title and address of each opened link are gathered in
 * order into one list and compared once. Then one link is followed into a built WebViewActivity to
 * check what it shows and loads.
 */
package com.dorlebex.msdx.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.account.LoginActivity;
import com.dorlebex.msdx.module.account.RegisterActivity;
import com.dorlebex.msdx.module.account.SplashActivity;
import com.dorlebex.msdx.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The protocol links of the consent dialog, login and register open WebViewActivity. */
public class WebViewTest extends AccountTest {

    /**
     * Takes the next intent the activity started, checks it targets WebViewActivity, and joins its
     * title and web_url extras with a space; each call consumes one started intent, so it has to
     * follow each click.
     */
    static String opened(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("title") + " " + i.getStringExtra("web_url");
    }

    @Test
    public void protocolLinksOpenTheWebView() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView info = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.tv_info);
        List<String> seen = new ArrayList<>();
        // Each span of the consent text is clicked in text order, giving the first two entries, on
        // a different host from the login and register links.
        for (ClickableSpan link : ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class)) {
            link.onClick(info);
            seen.add(opened(splash));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (Activity a : new Activity[]{login, register})
            for (int id : new int[]{R.id.tv_privacy_protocol, R.id.tv_user_protocol}) {
                a.findViewById(id).performClick();
                seen.add(opened(a));
            }
        assertEquals(List.of("隐私协议 https://h5.demo-app.example/protocol?type=privacy",
                "服务协议 https://h5.demo-app.example/protocol?type=service",
                "隐私协议 https://h5.app.example/protocol?type=privacy",
                "用户服务协议 https://h5.app.example/protocol?type=service",
                "隐私协议 https://h5.app.example/protocol?type=privacy",
                "用户服务协议 https://h5.app.example/protocol?type=service"), seen);

        login.findViewById(R.id.tv_user_protocol).performClick();
        // The web screen is built from the intent the click started, so its title and loaded page
        // come from those extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
        WebView wv = web.findViewById(R.id.wv);
        assertEquals("https://h5.app.example/protocol?type=service", shadowOf(wv).getLastLoadedUrl());
        // The page loads with JavaScript enabled.
        assertEquals(true, wv.getSettings().getJavaScriptEnabled());
    }
}
