/*
 * Backend stand-in (see BackendServer): VIP prices and subscriptions, orders (pay creates an unpaid
 * one; Store.orderPaid is the payment notice), invoices, and a creator's income, withdrawals and bank
 * cards.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.BackendServer.ApiError;

import static server.CourseApi.uid;
import static server.Store.DAY;
import static server.Store.fmt;
import static server.Store.i;
import static server.Store.obj;

public class ProfitApi {

    static void register(BackendServer s) {
        orders(s);
        profit(s);
        cards(s);
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return out;
    }

    static String hex(String algorithm, String text) {
        return hex(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The pay request of the order: an Alipay order string (payType 2) or WeChat pay fields as JSON (3). */
    static String payRequest(Store st, JsonObject order, int payType) {
        JsonObject p = st.seed.getAsJsonObject("payment");
        String no = order.get("outTradeNo").getAsString(), nonce = hex("MD5", no + System.nanoTime()).substring(0, 16);
        if (payType == 2) {
            String biz = obj("out_trade_no", no, "total_amount", String.format("%.2f", i(order, "orderAmountTotal") / 100f),
                    "subject", order.get("courseMainName").getAsString() + "会员", "product_code", "QUICK_MSECURITY_PAY").toString();
            String unsigned = "app_id=" + p.get("alipayAppId").getAsString() + "&biz_content=" + biz
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + fmt(System.currentTimeMillis()) + "&version=1.0";
            StringBuilder out = new StringBuilder();
            for (String kv : unsigned.split("&")) {
                int eq = kv.indexOf('=');
                out.append(out.length() == 0 ? "" : "&").append(kv, 0, eq + 1).append(enc(kv.substring(eq + 1)));
            }
            // The sign is a URL-encoded SHA-256 hex digest of the unsigned string. Alipay, given
            // sign_type=RSA2, expects a base64 SHA256withRSA signature made with the merchant's
            // private key, which this value is not.
            return out + "&sign=" + enc(hex("SHA-256", unsigned));
        }
        // WeChat Pay issues the prepay id from its unified order call. Here it is made locally:
        // "wx" followed by the first 30 hex characters of the MD5 of the order number, so the same
        // order always gets the same id.
        String ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + hex("MD5", no).substring(0, 30);
        JsonObject w = obj("appId", p.get("wechatAppId"), "partnerid", p.get("wechatMchId"), "prepayid", prepay,
                "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", ts, "signType", "MD5");
        // WeChat Pay's MD5 signature hashes the sorted fields followed by "&key=" and the merchant
        // API key. This one leaves the key out and hashes only the fields.
        w.addProperty("paySign", hex("MD5", "appid=" + p.get("wechatAppId").getAsString() + "&noncestr=" + nonce
                + "&package=Sign=WXPay&partnerid=" + p.get("wechatMchId").getAsString() + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
        return w.toString();
    }

    /** VIP prices (per level-2 tag, listed under their level-1 category), orders and invoices. */
    static void orders(BackendServer s) {
        Store st = s.store;
        s.handlers.put("vipInfo", r -> {
            int tag = r.num("tagId", 0);
            JsonArray prices = new JsonArray(), subs = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("vipPrices")) {
                JsonObject p = e.getAsJsonObject(), node = st.tag(i(p, "courseTagId"));
                if (tag != 0 && i(node, "id") != tag && i(node, "parentId") != tag) continue;
                prices.add(obj("content", node.get("content"), "courseTagId", i(node, "id"), "currentPrice", i(p, "currentPrice"),
                        "originalPrice", i(p, "originalPrice"), "isSelect", false));
            }
            if (r.user != null) for (JsonObject sub : st.rows("subscriptions", "userId", uid(r.user)))
                if (sub.get("expires").getAsLong() > System.currentTimeMillis())
                    subs.add(obj("content", st.tag(i(sub, "courseTagId")).get("content"), "expredDate", fmt(sub.get("expires").getAsLong()).substring(0, 10)));
            return obj("categoryPrices", prices, "mySubscriptions", subs);
        });
        s.handlers.put("pay", r -> {
            int me = uid(r.me()), tag = r.num("courseTagId", 0), type = r.num("payType", 0);
            if (type != 2 && type != 3) throw new ApiError(400, "请选择支付方式");
            JsonObject price = null;
            for (JsonElement e : st.seed.getAsJsonArray("vipPrices")) if (i(e.getAsJsonObject(), "courseTagId") == tag) price = e.getAsJsonObject();
            if (price == null) throw new ApiError(400, "该分类暂不支持开通会员");
            long now = System.currentTimeMillis();
            int id = st.nextId();
            JsonObject o = obj("commissionPercent", 0, "courseMainId", tag, "courseMainName", st.tag(tag).get("content"),
                    "createTime", fmt(now), "discountType", 0, "escrowTradeNo", "", "invoiceId", 0, "invoiceOpenStatus", 0,
                    "orderAmountTotal", i(price, "currentPrice"), "orderId", id,
                    "outTradeNo", "MS" + fmt(now).replaceAll("\\D", "") + id, "payChannel", type, "payTime", "",
                    "productAmountTotal", i(price, "originalPrice"), "updateTime", fmt(now), "userId", me,
                    "expiredTime", fmt(now + 30 * 60_000L), "isSelect", false, "validDateStart", "", "validDateEnd", "", "time", now);
            st.table("orders").add(o);
            return payRequest(st, o, type);
        });
        s.handlers.put("orderList", r -> {
            List<JsonObject> paid = new ArrayList<>();
            for (JsonObject o : st.rows("orders", "userId", uid(r.me()))) if (!o.get("payTime").getAsString().isEmpty()) paid.add(o);
            JsonObject page = st.page(newestFirst(paid), r.num("pageNo", r.num("pageNum", 1)), r.num("pageSize", 10));
            return obj("subscriptions", page.get("list"));
        });
        s.handlers.put("invoices", r -> {
            JsonArray out = new JsonArray();
            newestFirst(st.rows("invoices", "userId", uid(r.me()))).forEach(out::add);
            return obj("invoices", out);
        });
        s.handlers.put("requestInvoices", r -> {
            int me = uid(r.me());
            for (String f : new String[]{"contacts", "taxpayerIdNumber", "titleComment"})
                if (r.str(f, "").trim().isEmpty()) throw new ApiError(400, "请填写完整的开票信息");
            // the chosen orders: the user's own paid ones not yet invoiced, whose amounts (cents) make up the amount (yuan)
            List<JsonObject> chosen = new ArrayList<>();
            JsonArray ids = r.params.has("orderIds") && r.params.get("orderIds").isJsonArray() ? r.params.getAsJsonArray("orderIds") : new JsonArray();
            long cents = 0;
            for (JsonElement id : ids) {
                JsonObject o = CourseApi.find(st.rows("orders", "userId", me), "orderId", id.getAsInt());
                if (o == null || o.get("payTime").getAsString().isEmpty()) throw new ApiError(400, "订单不存在");
                if (i(o, "invoiceId") != 0) throw new ApiError(400, "订单已开票");
                chosen.add(o);
                cents += i(o, "orderAmountTotal");
            }
            if (chosen.isEmpty()) throw new ApiError(400, "请选择要开票的订单");
            if (Math.round(Float.parseFloat(r.str("amount", "0")) * 100) != cents) throw new ApiError(400, "发票金额与订单金额不符");
            long now = System.currentTimeMillis();
            JsonObject v = obj("id", st.nextId(), "userId", me, "orderIds", ids, "mediaType", r.num("mediaType", 0), "titleType", r.num("titleType", 1),
                    "amount", Float.parseFloat(r.str("amount", "0")), "status", 2, "openedTime", "", "createTime", fmt(now),
                    "updateTime", fmt(now), "time", now);
            for (String f : new String[]{"titleComment", "taxpayerIdNumber", "content", "remarks", "contacts", "telephone", "email"})
                v.addProperty(f, r.str(f, ""));
            st.table("invoices").add(v);
            for (JsonObject o : chosen) {
                o.addProperty("invoiceId", i(v, "id"));
                o.addProperty("invoiceOpenStatus", 1);
            }
            return null;
        });
    }

    /** The user's income by month (yyyy-MM): amount still to withdraw (the whole income once all is withdrawn), and status 1 then. */
    static Map<String, JsonObject> months(Store st, int userId) {
        Map<String, JsonObject> m = new TreeMap<>(java.util.Comparator.reverseOrder());
        for (JsonObject in : st.rows("incomes", "userId", userId)) {
            JsonObject row = m.computeIfAbsent(fmt(in.get("time").getAsLong()).substring(0, 7), k -> obj("yearMonth", k, "amount", 0f, "status", 0));
            row.addProperty("amount", Math.round((row.get("amount").getAsFloat() + in.get("incomeAmount").getAsFloat()) * 100) / 100f);
        }
        for (JsonObject row : m.values()) {
            float out = 0;
            for (JsonObject w : st.rows("withdrawals", "userId", userId))
                if (w.get("yearMonth").getAsString().equals(row.get("yearMonth").getAsString())) out += w.get("incomeAmount").getAsFloat();
            float left = Math.round((row.get("amount").getAsFloat() - out) * 100) / 100f;
            if (left > 0) row.addProperty("amount", left);
            else row.addProperty("status", 1);
        }
        return m;
    }

    static float sum(List<JsonObject> rows, String field) {
        float t = 0;
        for (JsonObject r : rows) t += r.get(field).getAsFloat();
        return Math.round(t * 100) / 100f;
    }

    static List<JsonObject> records(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : newestFirst(rows))
            out.add(obj("id", i(r, "id"), "incomeAmount", r.get("incomeAmount"), "incomeTime", fmt(r.get("time").getAsLong())));
        return out;
    }

    /** A creator's income: totals, months, records, withdrawals. */
    static void profit(BackendServer s) {
        Store st = s.store;
        s.handlers.put("currentPorit", r -> {
            int me = uid(r.me());
            float all = sum(st.rows("incomes", "userId", me), "incomeAmount"), out = sum(st.rows("withdrawals", "userId", me), "incomeAmount");
            long to = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<JsonObject> yesterday = new ArrayList<>();
            for (JsonObject in : st.rows("incomes", "userId", me))
                if (in.get("time").getAsLong() >= to - DAY && in.get("time").getAsLong() < to) yesterday.add(in);
            int plays = 0;
            for (JsonObject c : st.catalogs) if (i(c, "userId") == me) plays += i(c, "playNum");
            int yPlays = i(MineApi.yesterday(st, me), "playNum");
            return obj("allIncome", all, "pickUpIncome", Math.round((all - out) * 100) / 100f, "pickUpEdIncome", out,
                    "yesterdayIncome", sum(yesterday, "incomeAmount"), "persent", String.format("%.1f%%", plays == 0 ? 0f : yPlays * 100f / plays));
        });
        s.handlers.put("inComing", r -> {
            JsonArray out = new JsonArray();
            months(st, uid(r.me())).values().forEach(out::add);
            return obj("list", out);
        });
        s.handlers.put("myIncomeRecord", r -> st.page(records(st.rows("incomes", "userId", uid(r.me()))), r.num("pageNum", 1), r.num("pageSize", 20)));
        s.handlers.put("myPickUpRecord", r -> st.page(records(st.rows("withdrawals", "userId", uid(r.me()))), r.num("pageNum", 1), r.num("pageSize", 20)));
        s.handlers.put("withdraw", r -> {
            int me = uid(r.me());
            String card = r.str("bankCard", ""), month = r.str("date"), typed = r.str("amount");
            if (st.rows("bankCards", "userId", me).stream().noneMatch(c -> c.get("bankCardNo").getAsString().equals(card)))
                throw new ApiError(400, "请绑定银行卡！");
            float amount;
            try {
                amount = typed == null ? 0 : Math.round(Float.parseFloat(typed) * 100) / 100f;
            } catch (NumberFormatException e) {
                throw new ApiError(400, "请输入正确的提现金额");
            }
            if (typed != null && (amount <= 0 || month == null)) throw new ApiError(400, "请输入正确的提现金额");
            int n = 0;
            for (JsonObject m : months(st, me).values()) {
                if (i(m, "status") != 0 || m.get("amount").getAsFloat() <= 0 || month != null && !month.equals(m.get("yearMonth").getAsString())) continue;
                if (typed != null && amount > m.get("amount").getAsFloat()) throw new ApiError(400, "提现金额超过可提现金额");
                st.table("withdrawals").add(obj("id", st.nextId(), "userId", me, "yearMonth", m.get("yearMonth"),
                        "incomeAmount", typed != null ? amount : m.get("amount").getAsFloat(), "bankCard", card, "time", System.currentTimeMillis()));
                n++;
            }
            if (n == 0) throw new ApiError(400, "没有可提现的收益");
            return null;
        });
    }

    /** Bank cards: an SMS code to the card's phone, its check, then the card. */
    static void cards(BackendServer s) {
        Store st = s.store;
        s.handlers.put("supportBankList", r -> st.seed.get("banks"));
        s.handlers.put("myBankList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.rows("bankCards", "userId", uid(r.me())))
                out.add(obj("bankCardNo", c.get("bankCardNo"), "bankCardType", i(c, "bankCardType"), "bankName", c.get("bankName"), "userId", i(c, "userId")));
            return obj("myBanks", out);
        });
        s.handlers.put("addBankSMS", r -> {
            r.me();
            st.sendSms(r.str("telephone"));
            return null;
        });
        s.handlers.put("verifySMS", r -> {
            int me = uid(r.me());
            st.checkSms(r.str("telephone"), r.str("smsCode"));
            st.table("bankVerified").add(obj("userId", me, "telephone", r.str("telephone")));
            return null;
        });
        s.handlers.put("addBankCard", r -> {
            int me = uid(r.me());
            String no = r.str("bankCardNo", "").replace(" ", ""), bank = r.str("bankName", "");
            JsonObject ok = null;
            for (JsonObject v : st.rows("bankVerified", "userId", me)) if (v.get("telephone").getAsString().equals(r.str("telephone"))) ok = v;
            if (ok == null) throw new ApiError(400, "请先验证手机号");
            if (!no.matches("\\d{12,19}")) throw new ApiError(400, "银行卡号格式不正确");
            boolean known = false;
            for (JsonElement b : st.seed.getAsJsonArray("banks")) known |= b.getAsString().equals(bank);
            if (!known) throw new ApiError(400, "请选择开户银行");
            if (st.rows("bankCards", "userId", me).stream().anyMatch(c -> c.get("bankCardNo").getAsString().equals(no)))
                throw new ApiError(400, "该银行卡已绑定");
            st.table("bankVerified").remove(ok);
            st.table("bankCards").add(obj("id", st.nextId(), "userId", me, "bankCardNo", no, "bankCardType", 1, "bankName", bank,
                    "cardHolder", r.str("cardHolder", ""), "telephone", r.str("telephone"), "time", System.currentTimeMillis()));
            return null;
        });
    }
}
