/*
 * Robolectric tests of the VIP plan screen and its payment flow, run against the fake server data
 * in server.store. The first test picks a plan by category and checks that the plan's id and price
 * reach PayActivity. The second checks that an empty category, or no categories at all, brings up
 * no confirmation dialog. The third pays with Alipay answering unpaid, then with WeChat absent and
 * then answering paid, then with Alipay forced to "9000", and follows the result into the order
 * list and the subscription card. The fourth fakes an installed WeChat to read the signed request.
 * The @After method resets process-wide payment state between tests.
 */
package com.dorlebex.msdx.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.order.MyOrderActivity;
import com.dorlebex.msdx.module.mine.pay.PayActivity;
import com.dorlebex.msdx.module.mine.vip.VipActivity;
import com.dorlebex.msdx.module.mine.vip.VipListActivity;
import com.dorlebex.msdx.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** VIP plans per category, and paying for one with Alipay (unpaid here) or WeChat (not installed here). */
public class VipPayTest extends MineJobs {

    /**
     * Runs after each test. The first step makes Alipay answer 6001 again. The second clears the
     * WeChat SDK's cached pay entry class name, which the fake WeChat package in
     * wechatRequestCarriesPaySign supplies. Without this, a later test would still see that WeChat
     * as able to pay.
     */
    @After
    public void unpaidAgain() {
        PayTask.setResultForTest(null, null);
        // the WeChat SDK keeps the pay entry it found in WeChat's metadata for the process
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), "wxappPayEntryClassname", null);
    }

    /**
     * Opens PayActivity directly, as the VIP screen would after a plan is confirmed. The tag id
     * and the float amount go in as the PARAM_ID and PARAM_AMOUNT extras.
     */
    static PayActivity payScreen(int tagId, float cents) {
        return open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra(PayActivity.PARAM_ID, tagId).putExtra(PayActivity.PARAM_AMOUNT, cents));
    }

    /**
     * The tests index this list in the order the payments were submitted: 0, then 1, then 2.
     */
    List<JsonObject> orders() {
        return server.store.table("orders");
    }

    @Test
    public void vipPlansPerCategoryOpenPay() {
        MainActivity main = mineTab(STUDENT);
        click(main, R.id.cl_vip);
        VipActivity vip = next(main);
        RecyclerView plans = vip.findViewById(R.id.rv_info);
        // With "全部" selected every seeded plan is listed, which is 10. The second test removes two
        // seeds and waits for 8.
        waitFor("plans", () -> plans.getAdapter().getItemCount() == 10);
        shown(vip);
        assertEquals(Arrays.asList("全部", "职业技能", "语言学习", "生活兴趣", "健康运动", "亲子教育"),
                texts(vip.findViewById(R.id.rv_menu), new ArrayList<>()));
        // A fresh student has no subscription yet, so the card view is absent.
        assertNull("no subscription card yet", find(vip, R.id.cl_vip_card));

        // Index 2 is "语言学习", since index 0 is "全部" and index 1 is "职业技能".
        row(vip, R.id.rv_menu, 2).performClick();
        waitFor("语言学习's plans", () -> plans.getAdapter().getItemCount() == 2);
        // Each plan row shows its name, two yearly prices and the gap between them. For example,
        // 49.9 − 39.9 gives "立省10.0元".
        assertEquals(Arrays.asList("英语", "39.9/年", "49.9/年", "立省10.0元", "日语", "19.9/年", "29.9/年", "立省10.0元"),
                texts(plans, new ArrayList<>()));
        // Row 1 is 日语 at 19.9/年. tv_vip_deal then shows a dialog whose bt_ok opens the pay screen.
        row(vip, R.id.rv_info, 1).performClick();
        click(vip, R.id.tv_vip_deal);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        PayActivity pay = next(vip);
        // 24 is the seed's id for 日语, so the picked row, not the first one, was passed on.
        assertEquals(24, pay.getIntent().getIntExtra(PayActivity.PARAM_ID, 0));
        assertEquals("￥19.9", ((TextView) pay.findViewById(R.id.tv_amount_value)).getText().toString());
    }

    @Test
    public void emptyCategoryLeavesNothingToPay() {
        // The seed is edited before anything is loaded, so only what remains is served: 10 plans
        // minus the last two leaves 8.
        JsonArray prices = server.store.seed.getAsJsonArray("vipPrices");
        prices.remove(prices.size() - 1);
        prices.remove(prices.size() - 1); // 亲子教育's two tags
        signIn(STUDENT);
        // Built directly rather than through the Mine tab, so signIn must come first.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.rv_info);
        waitFor("plans", () -> plans.getAdapter().getItemCount() == 8);
        // Row 5, 亲子教育, is the last menu entry and now has no plans.
        row(vip, R.id.rv_menu, 5).performClick();
        waitFor("no plans", () -> plans.getAdapter().getItemCount() == 0);
        // The dialog count is taken before the click, so the assertion catches any new dialog
        // whatever was shown earlier.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(vip, R.id.tv_vip_deal);
        assertEquals("no plan to confirm", dialogs, ShadowDialog.getShownDialogs().size());

        // no categories at all: the screen opens with an empty menu and nothing to pay
        while (server.store.categories.size() > 0) server.store.categories.remove(0);
        VipActivity none = Robolectric.buildActivity(VipActivity.class).setup().get();
        // A fixed wait is used because the expected count, 0, gives no change to wait for.
        settle(1500);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        click(none, R.id.tv_vip_deal);
        assertEquals("no plan to confirm", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void payStaysUnpaidUntilPaidThenOrdersAndSubscription() {
        signIn(STUDENT);
        PayActivity pay = payScreen(2, 1990f);
        click(pay, R.id.cl_alipay);
        click(pay, R.id.bt_submit);
        // Submitting creates the order on the server even though the payment answer is unpaid.
        waitFor("Alipay order", () -> orders().size() == 1);
        // This gives the Alipay answer time to be handled before checking that nothing was
        // started.
        settle(500);
        assertNull("Alipay answered unpaid: the pay screen stays", shadowOf(pay).getNextStartedActivity());
        // An empty payTime marks the first order as unpaid.
        assertEquals("", orders().get(0).get("payTime").getAsString());

        click(pay, R.id.cl_wechat);
        click(pay, R.id.bt_submit);
        waitFor("WeChat order", () -> orders().size() == 2);
        settle(300);
        assertNull("no WeChat installed: the pay screen stays", shadowOf(pay).getNextStartedActivity());
        // Simulates WeChat calling back. errCode 0 is WeChat's success code, and the pay screen
        // then opens the order list.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);
        assertEquals(MyOrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // "9000" is Alipay's success status, so this third payment counts as paid on the client.
        PayTask.setResultForTest("9000", "");
        click(pay, R.id.cl_alipay);
        click(pay, R.id.bt_submit);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the same
        // call that detects it.
        waitFor("order list", () -> (started[0] = shadowOf(pay).getNextStartedActivity()) != null);
        // Of the three orders, only this one (index 2) is marked paid on the server, and the list
        // below expects one row.
        server.store.orderPaid(orders().get(2).get("outTradeNo").getAsString()); // Alipay's notice to the backend
        MyOrderActivity list = open(started[0]);
        RecyclerView rows = list.findViewById(R.id.rv_order);
        waitFor("orders", () -> rows.getAdapter().getItemCount() == 1);
        List<String> texts = shown(list);
        // 1990f on the pay screen appears here as "¥19.90", next to tag 2's plan name and the
        // payment method.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("办公软件", "¥29.90", "¥19.90", "支付宝支付")));

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor("subscription card", () -> find(vip, R.id.cl_vip_card) != null);
        String card = ((TextView) vip.findViewById(R.id.tv_text)).getText().toString();
        // The card starts with the plan name and then its expiry label.
        assertTrue(card, card.startsWith("办公软件 有效期至"));
        click(vip, R.id.tv_more);
        VipListActivity subs = next(vip);
        // The subscription list shows the same text as the card.
        assertTrue(shown(subs).contains(card));
    }

    @Test
    public void wechatRequestCarriesPaySign() {
        // A fake WeChat package whose metadata names a pay entry class. This lets the WeChat SDK
        // send the pay request as an Intent instead of refusing.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        signIn(STUDENT);
        PayActivity pay = payScreen(2, 1990f);
        click(pay, R.id.bt_submit); // WeChat is the checked one
        Intent[] sent = new Intent[1];
        waitFor("request to WeChat", () -> (sent[0] = shadowOf(pay).getNextStartedActivity()) != null);
        // The sign the app put into the pay request.
        String sign = sent[0].getStringExtra("_wxapi_payreq_sign");
        assertNotEquals("MD5", sign);
        // The check is 32 uppercase hex digits, the length of an MD5 digest written in hex, rather
        // than the sign type's name.
        assertTrue(sign, sign.matches("[0-9A-F]{32}"));
    }
}
