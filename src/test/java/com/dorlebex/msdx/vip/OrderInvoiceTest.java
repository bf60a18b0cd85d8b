/*
 * Places VIP orders through MineRepo and marks them paid on the test server. It then walks the
 * mine tab's order list, the invoice order picker, the invoice form and the invoice list. After
 * each tap, the picker's total and count are read off its text views, and each submitted invoice
 * is checked in the server's invoices table. The last test writes invoice rows straight into that
 * table to check how each status code is labelled.
 */
package com.dorlebex.msdx.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.msdx.R;
import com.dorlebex.msdx.module.main.MainActivity;
import com.dorlebex.msdx.module.mine.MineRepo;
import com.dorlebex.msdx.module.mine.order.MyOrderActivity;
import com.dorlebex.msdx.module.mine.order.OrderActivity;
import com.dorlebex.msdx.module.mine.receipt.ReceiptActivity;
import com.dorlebex.msdx.module.mine.receipt.invoicing.InvoicingActivity;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** My orders, picking paid orders to invoice, the invoice request and the invoice list. */
public class OrderInvoiceTest extends MineJobs {

    /** A paid VIP order of the tag: the pay request, then the stand-in's payment notice. */
    void paidOrder(int tagId) {
        // The pay reply is ignored; the new order is found by row count instead.
        HashMap<String, Object> body = new HashMap<>();
        body.put("courseTagId", tagId);
        body.put("payType", 2);
        // The count taken before the pay request is the index the new order takes, so its
        // outTradeNo can be read back and marked paid.
        int before = server.store.table("orders").size();
        new MineRepo().pay("t", body, new ResultCallback<String>(String.class) {
            @Override
            public void onSuccess(String data) {
            }
        });
        waitFor("order", () -> server.store.table("orders").size() > before);
        server.store.orderPaid(server.store.table("orders").get(before).get("outTradeNo").getAsString());
    }

    /**
     * Waits for exactly two rows, so callers must have paid two orders first.
     */
    static OrderActivity orderPicker() {
        OrderActivity picker = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_order);
        waitFor("orders", () -> rows.getAdapter().getItemCount() == 2);
        return picker;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    @Test
    public void invoiceChosenOrders() {
        MainActivity main = mineTab(STUDENT);
        // The first paid order, tag 2, is the older one and is listed in row 1 at ¥19.90; tag 9 is
        // listed in row 0 at ¥29.90.
        paidOrder(2);
        paidOrder(9);
        click(main, R.id.tv_order);
        MyOrderActivity mine = next(main);
        waitFor("my orders", () -> ((RecyclerView) mine.findViewById(R.id.rv_order)).getAdapter().getItemCount() == 2);
        assertTrue(shown(mine).containsAll(Arrays.asList("编程入门", "办公软件", "¥29.90", "¥19.90")));

        click(main, R.id.tv_receipt);
        ReceiptActivity receipts = next(main);
        click(receipts, R.id.tv_invoicing);
        OrderActivity picker = next(receipts);
        RecyclerView rows = picker.findViewById(R.id.rv_order);
        waitFor("orders", () -> rows.getAdapter().getItemCount() == 2);
        List<String> texts = shown(picker);
        // Nothing starts selected, so the total reads ¥0.00.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("编程入门", "¥29.90", "办公软件", "¥19.90", "合计：¥0.00")));
        row(picker, R.id.rv_order, 1).findViewById(R.id.cb).performClick(); // 办公软件, the older one
        assertEquals("合计：¥19.90", text(picker, R.id.tv_money));
        assertEquals("已选1个订单", text(picker, R.id.tv_num));
        click(picker, R.id.bt_ok);

        InvoicingActivity form = next(picker);
        // The form shows the amount without the list's trailing zero: 19.90 reads "19.9".
        assertEquals("19.9", text(form, R.id.tv_amount));
        click(form, R.id.tv_submit);
        // Submit checks the recipient name first.
        assertEquals("请输入收件人姓名", toast());
        type(form, R.id.et_contacts, "王小明");
        type(form, R.id.et_taxpayer_number, "91110000MA00000000");
        type(form, R.id.et_title, "某某科技有限公司");
        click(form, R.id.tv_submit);
        waitFor("invoice request", form::isFinishing);
        JsonObject invoice = server.store.table("invoices").get(0);
        // The invoice's first order id must be that of the first paid order, the one ticked in row
        // 1.
        assertEquals(server.store.table("orders").get(0).get("orderId"), invoice.getAsJsonArray("orderIds").get(0));

        // A freshly built list loads the new invoice with its pending label.
        ReceiptActivity again = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        waitFor("invoice", () -> ((RecyclerView) again.findViewById(R.id.rv_receipt)).getAdapter().getItemCount() == 1);
        assertTrue(shown(again).containsAll(Arrays.asList("某某科技有限公司", "开票中", "¥19.90")));
    }

    @Test
    public void selectAllSumsInYuanAndRowsToggle() {
        signIn(STUDENT);
        paidOrder(2);
        paidOrder(9);
        OrderActivity picker = orderPicker();
        // Select all sums both prices: 29.90 + 19.90 = 49.80.
        click(picker, R.id.cb_all);
        assertEquals("合计：¥49.80", text(picker, R.id.tv_money));
        assertEquals("已选2个订单", text(picker, R.id.tv_num));
        // Tapping row 0 unticks the ¥29.90 order, which leaves 49.80 − 29.90 = 19.90.
        row(picker, R.id.rv_order, 0).performClick();
        assertEquals("合计：¥19.90", text(picker, R.id.tv_money));
        // With one order ticked, select all clears every tick, and confirming with nothing ticked
        // then shows a toast.
        click(picker, R.id.cb_all);
        assertEquals("已选0个订单", text(picker, R.id.tv_num));
        click(picker, R.id.bt_ok);
        assertEquals("请选择要开票的订单", toast());
    }

    @Test
    public void invoiceStatusLabelsFollowTheirCodes() {
        signIn(STUDENT);
        for (int status : new int[]{1, 4}) {
            JsonObject v = new JsonObject();
            // Every text field is filled with an empty string so that each row parses;
            // titleComment then carries a marker naming the status.
            for (String f : new String[]{"titleComment", "taxpayerIdNumber", "content", "remarks", "contacts", "telephone", "email",
                    "openedTime", "createTime", "updateTime"}) v.addProperty(f, "");
            v.addProperty("titleComment", "code " + status);
            v.addProperty("userId", 2);
            v.addProperty("amount", 19.9f);
            v.addProperty("status", status);
            // Adding the status to the time keeps the two rows' times apart.
            v.addProperty("time", System.currentTimeMillis() + status);
            server.store.table("invoices").add(v);
        }
        ReceiptActivity list = Robolectric.buildActivity(ReceiptActivity.class).setup().get();
        waitFor("invoices", () -> ((RecyclerView) list.findViewById(R.id.rv_receipt)).getAdapter().getItemCount() == 2);
        List<String> texts = shown(list);
        // texts lists views in layout order, so each row's status label is the entry right after
        // its marker.
        assertEquals("已开票", texts.get(texts.indexOf("code 4") + 1));
        assertEquals("开票中", texts.get(texts.indexOf("code 1") + 1));
    }
}
