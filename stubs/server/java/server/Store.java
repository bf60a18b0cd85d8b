/*
 * Backend stand-in's state (see BackendServer): users, sign-in tokens, SMS codes, the category tree,
 * courses and their items, and the rest, in memory, seeded from stubs/server/seed.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    final BackendServer server;
    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** phone -> the last SMS code sent to it (the stand-in's SMS gateway prints it too). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** the category tree: level-1 nodes, each with childNodes down to level 4. */
    public final JsonArray categories;
    /** userId -> the user's tags (MyCategoryBean rows). */
    public final Map<Integer, JsonArray> myTags = new HashMap<>();
    public final List<JsonObject> courses = new ArrayList<>();
    /** catalog items (CourseCatalogs rows); each belongs to a course. */
    public final List<JsonObject> catalogs = new ArrayList<>();
    /** Uploaded and generated files by name. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Free tables other parts of the stand-in keep (orders, invoices, cards, ...). */
    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(BackendServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        categories = seed.getAsJsonArray("categories").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(newUser(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("courses")) addCourse(e.getAsJsonObject());
        // seeded table rows: an id if they have none, and daysAgo turned into a time
        JsonObject t = seed.has("tables") ? seed.getAsJsonObject("tables") : new JsonObject();
        for (String name : t.keySet())
            for (JsonElement e : t.getAsJsonArray(name)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if (!row.has("id")) row.addProperty("id", nextId());
                long ago = row.has("daysAgo") ? row.remove("daysAgo").getAsLong() : 0;
                row.addProperty("time", System.currentTimeMillis() - ago * DAY);
                table(name).add(row);
            }
    }

    static final long DAY = 86_400_000L;

    /** A JSON object of name, value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    public static int i(JsonObject o, String field) {
        return o.get(field).getAsInt();
    }

    public static String fmt(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    /** The rows of the table whose field has the value. */
    public List<JsonObject> rows(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) if (r.has(field) && r.get(field).getAsInt() == value) out.add(r);
        return out;
    }

    /** True when the user may watch the tag's items: a VIP, or an unexpired paid subscription of the tag. */
    public boolean vip(JsonObject u, int tagId) {
        if (u == null) return false;
        if (i(u, "isVip") == 1) return true;
        for (JsonObject s : rows("subscriptions", "userId", i(u, "id")))
            if (i(s, "courseTagId") == tagId && s.get("expires").getAsLong() > System.currentTimeMillis()) return true;
        return false;
    }

    /** The stand-in's review of a teacher application: approve (status 22, the user becomes a teacher) or reject (21). */
    public synchronized void reviewApplication(int userId, boolean approve) {
        for (JsonObject a : rows("applications", "userId", userId)) {
            if (i(a, "status") != 20) continue;
            a.addProperty("status", approve ? 22 : 21);
            JsonObject u = userById(userId);
            if (!approve || u == null) continue;
            u.addProperty("userType", 2);
            for (String f : new String[]{"applyUserType", "idcardName", "idcardNo", "mainTechs", "whatMyself", "headUrl"})
                if (a.has(f) && !a.get(f).isJsonNull() && !a.get(f).getAsString().isEmpty()) u.add(f, a.get(f));
        }
    }

    /** The stand-in's payment notice for an order: paid now, and the user's subscription of its tag runs vipDays longer. */
    public synchronized JsonObject orderPaid(String outTradeNo) {
        for (JsonObject o : table("orders")) {
            if (!o.get("outTradeNo").getAsString().equals(outTradeNo) || !o.get("payTime").getAsString().isEmpty()) continue;
            int uid = i(o, "userId"), tag = i(o, "courseMainId");
            long now = System.currentTimeMillis();
            JsonObject sub = null;
            for (JsonObject s : rows("subscriptions", "userId", uid)) if (i(s, "courseTagId") == tag) sub = s;
            if (sub == null) table("subscriptions").add(sub = obj("userId", uid, "courseTagId", tag, "expires", now));
            long from = Math.max(now, sub.get("expires").getAsLong());
            sub.addProperty("expires", from + seed.get("vipDays").getAsLong() * DAY);
            o.addProperty("payTime", fmt(now));
            o.addProperty("updateTime", fmt(now));
            o.addProperty("escrowTradeNo", "ESC" + outTradeNo);
            o.addProperty("validDateStart", fmt(from).substring(0, 10));
            o.addProperty("validDateEnd", fmt(sub.get("expires").getAsLong()).substring(0, 10));
            return o;
        }
        throw new BackendServer.ApiError(404, "订单不存在或已支付");
    }

    /** Points the seeded addresses at a server that runs on another port than app_host's. */
    void rebase(String from, String to) {
        List<List<JsonObject>> lists = new ArrayList<>(List.of(users, courses, catalogs));
        lists.addAll(tables.values());
        for (List<JsonObject> list : lists)
            list.replaceAll(o -> com.google.gson.JsonParser.parseString(o.toString().replace(from, to)).getAsJsonObject());
    }

    public synchronized int nextId() {
        return ++nextId;
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---- users ----

    /** A full UserBean record from the fields given; the rest get their empty values. */
    public JsonObject newUser(JsonObject given) {
        JsonObject u = new JsonObject();
        u.addProperty("id", given.has("id") ? given.get("id").getAsInt() : nextId());
        u.addProperty("accessToken", "");
        for (String f : new String[]{"birthDay", "city", "headUrl", "idcardName", "loginName", "loginPassword",
                "loginTime", "nickname", "telephone", "whatMyself"}) u.addProperty(f, "");
        for (String f : new String[]{"commentNum", "fansNum", "likeNum", "isVip", "status", "userType", "worksNum",
                "collectionNum", "followNum"}) u.addProperty(f, 0);
        u.addProperty("gender", 0);
        for (String f : new String[]{"applyUserType", "bankNo", "country", "dateToVip", "education", "idcardNo",
                "language", "lastLoginIp", "logoutTime", "mainTechs", "openBankName", "openid", "province",
                "registerIp", "registerTime", "remark", "school", "unionid"}) u.add(f, null);
        given.entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        if (u.get("headUrl").getAsString().isEmpty()) u.addProperty("headUrl", fileUrl("avatar_" + u.get("id").getAsInt() + ".png"));
        return u;
    }

    public JsonObject userById(int id) {
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    public JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (u.get("telephone").getAsString().equals(phone)) return u;
        return null;
    }

    /** The user of an `MS-TOKEN: TOKEN=<token>` header, or null for a guest. */
    public JsonObject userByToken(String header) {
        if (header == null) return null;
        String token = header.startsWith("TOKEN=") ? header.substring(6) : header;
        Integer id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** Signs the user in: a new token, stored on the record the app receives. */
    public JsonObject signIn(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("id").getAsInt());
        u.addProperty("accessToken", token);
        u.addProperty("loginTime", String.valueOf(System.currentTimeMillis()));
        return u;
    }

    public void signOut(JsonObject u) {
        tokens.values().removeIf(id -> id == u.get("id").getAsInt());
    }

    /** Makes and "sends" a new SMS code for the phone: the stand-in's SMS gateway prints it. */
    public String sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new BackendServer.ApiError(400, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[sms] " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up the SMS code of the phone. */
    public void checkSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new BackendServer.ApiError(400, "验证码错误");
        smsCodes.remove(phone);
    }

    // ---- courses ----

    /**
     * A seeded course: {id, name, tagId, categoryIds, type (1 video, 2 audio), userId, content, items:[names]}.
     * Each item becomes a catalog row.
     */
    void addCourse(JsonObject c) {
        JsonObject course = c.deepCopy();
        courses.add(course);
        int sort = 0;
        for (JsonElement item : c.getAsJsonArray("items")) {
            JsonObject row = new JsonObject();
            int id = course.get("id").getAsInt() * 100 + (++sort);
            boolean audio = course.get("type").getAsInt() == 2;
            row.addProperty("id", id);
            row.addProperty("name", item.getAsString());
            row.addProperty("content", course.get("content").getAsString());
            row.addProperty("courseContent", course.get("content").getAsString());
            row.addProperty("courseId", course.get("id").getAsInt());
            row.addProperty("coverUrl", fileUrl("cover_" + id + ".png"));
            row.addProperty("duration", 60 + 30 * sort);
            row.addProperty("fileUrl", fileUrl("media_" + id + (audio ? ".mp3" : ".mp4")));
            row.addProperty("forwardNum", 0);
            row.addProperty("likeNum", 0);
            row.addProperty("playNum", sort * 7);
            row.addProperty("progress", 0);
            row.addProperty("sorts", sort);
            row.addProperty("tagId", course.get("tagId").getAsInt());
            row.addProperty("type", course.get("type").getAsInt());
            row.add("labels", course.has("labels") ? course.get("labels") : new JsonArray());
            row.addProperty("userId", course.get("userId").getAsInt());
            row.addProperty("whiteboard", "");
            row.addProperty("updateTime", System.currentTimeMillis() - id * 60_000L);
            row.add("categoryIds", course.get("categoryIds"));
            catalogs.add(row);
        }
    }

    public JsonObject catalog(int id) {
        for (JsonObject c : catalogs) if (c.get("id").getAsInt() == id) return c;
        throw new BackendServer.ApiError(404, "课程不存在");
    }

    public JsonObject course(int id) {
        for (JsonObject c : courses) if (c.get("id").getAsInt() == id) return c;
        throw new BackendServer.ApiError(404, "课程不存在");
    }

    /** The level-2 node (a tag) of the tree with that id, or null. */
    public JsonObject tag(int id) {
        for (JsonElement l1 : categories)
            for (JsonElement l2 : l1.getAsJsonObject().getAsJsonArray("childNodes"))
                if (l2.getAsJsonObject().get("id").getAsInt() == id) return l2.getAsJsonObject();
        return null;
    }

    /** A PagerListBean page of the rows. */
    public JsonObject page(List<? extends JsonElement> rows, int pageNum, int pageSize) {
        pageNum = Math.max(1, pageNum);
        pageSize = Math.max(1, pageSize);
        int total = rows.size();
        int pages = (total + pageSize - 1) / pageSize;
        int from = Math.min(total, (pageNum - 1) * pageSize), to = Math.min(total, from + pageSize);
        JsonArray list = new JsonArray();
        for (JsonElement r : rows.subList(from, to)) list.add(r);
        JsonObject p = new JsonObject();
        p.addProperty("pageNum", pageNum);
        p.addProperty("pageSize", pageSize);
        p.addProperty("size", to - from);
        p.addProperty("startRow", from + 1);
        p.addProperty("endRow", to);
        p.addProperty("total", total);
        p.addProperty("pages", pages);
        p.add("list", list);
        p.addProperty("prePage", Math.max(0, pageNum - 1));
        p.addProperty("nextPage", pageNum < pages ? pageNum + 1 : 0);
        p.addProperty("isFirstPage", pageNum == 1);
        p.addProperty("isLastPage", pageNum >= pages);
        p.addProperty("hasPreviousPage", pageNum > 1);
        p.addProperty("hasNextPage", pageNum < pages);
        p.addProperty("navigatePages", 8);
        p.add("navigatepageNums", new JsonArray());
        p.addProperty("navigateFirstPage", 1);
        p.addProperty("navigateLastPage", pages);
        p.addProperty("firstPage", 1);
        p.addProperty("lastPage", pages);
        return p;
    }

    // ---- files ----

    public String fileUrl(String name) {
        return server.base() + "files/" + name;
    }

    /** A stored file, or one made for its name: a one-colour PNG for images, a short tone for media. */
    public byte[] file(String name) {
        byte[] f = files.get(name);
        if (f != null) return f;
        if (name.endsWith(".png") || name.endsWith(".jpg")) return png(0xFF000000 | (name.hashCode() & 0x7F7F7F) | 0x404040);
        if (name.endsWith(".mp3") || name.endsWith(".mp4") || name.endsWith(".wav")) return wav(2);
        if (name.endsWith(".apk")) return "stand-in apk".getBytes(StandardCharsets.UTF_8);
        if (name.endsWith(".html")) return ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        if (name.startsWith("attachment_")) return ("附件 " + name).getBytes(StandardCharsets.UTF_8);
        return null;
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int argb) {
        try {
            int w = 32, h = 32;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write((argb >> 16) & 255);
                    raw.write((argb >> 8) & 255);
                    raw.write(argb & 255);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[8192];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A mono 8 kHz 16-bit WAV tone of the given seconds. */
    static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds, len = n * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + len).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + len).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(len);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / rate) * 8000));
        return b.array();
    }
}
