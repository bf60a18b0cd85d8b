/*
 * Backend stand-in (see BackendServer): the handlers of the start path, accounts and tags. Each
 * answers one key of the app's url settings file; other parts of the stand-in register theirs in
 * registerAll.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.BackendServer.ApiError;

public class Api {

    static void registerAll(BackendServer s) {
        app(s);
        account(s);
        tags(s);
        home(s);
        CourseApi.register(s);
        MineApi.register(s);
        ProfitApi.register(s);
    }

    /** App-wide settings: config, upgrade, banners. */
    static void app(BackendServer s) {
        Store st = s.store;
        s.handlers.put("config", r -> st.seed.get("config"));
        s.handlers.put("upgrade", r -> {
            JsonObject v = st.seed.getAsJsonObject("version").deepCopy();
            v.addProperty("versionUploadUrl", st.fileUrl("msdx-" + v.get("versionNumber").getAsString() + ".apk"));
            return v;
        });
        s.handlers.put("banner", r -> {
            JsonArray out = new JsonArray();
            String tag = r.str("tagId", "");
            for (JsonElement e : st.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                // type 0: the "all" view's banners; type 1: a tag's own banners
                if (r.num("type", 0) == 0 ? !b.has("tagId") : tag.equals(b.has("tagId") ? b.get("tagId").getAsString() : null)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("imageTitle", b.get("imageTitle").getAsString());
                    o.addProperty("imageUrl", st.fileUrl(b.get("image").getAsString()));
                    out.add(o);
                }
            }
            return out;
        });
    }

    static String phoneOf(BackendServer.Req r) {
        String phone = r.str("telephone");
        return phone != null ? phone : r.str("loginName");
    }

    /** Accounts: SMS codes, register, login (SMS, password, one-key), password and phone changes. */
    static void account(BackendServer s) {
        Store st = s.store;
        s.handlers.put("sendYZM", r -> {
            st.sendSms(phoneOf(r));
            return null;
        });
        s.handlers.put("register", r -> {
            String phone = phoneOf(r);
            if (st.userByPhone(phone) != null) throw new ApiError(400, "该手机号已注册");
            st.checkSms(phone, r.str("smsCode"));
            JsonObject u = new JsonObject();
            u.addProperty("telephone", phone);
            u.addProperty("loginName", phone);
            u.addProperty("loginPassword", r.str("loginPassword", ""));
            u.addProperty("registerTime", String.valueOf(System.currentTimeMillis()));
            JsonObject user = st.newUser(u);
            st.users.add(user);
            return st.signIn(user);
        });
        s.handlers.put("login", r -> {
            String type = r.str("loginType", "2");
            if ("3".equals(type)) throw new ApiError(400, "一键登录不可用");
            JsonObject u = st.userByPhone(phoneOf(r));
            if ("1".equals(type)) {
                st.checkSms(phoneOf(r), r.str("smsCode"));
                if (u == null) {
                    JsonObject n = new JsonObject();
                    n.addProperty("telephone", phoneOf(r));
                    n.addProperty("loginName", phoneOf(r));
                    st.users.add(u = st.newUser(n));
                }
            } else if (u == null || !u.get("loginPassword").getAsString().equalsIgnoreCase(r.str("loginPassword", "-"))) {
                throw new ApiError(400, "账号或密码错误");
            }
            return st.signIn(u);
        });
        s.handlers.put("forgetPwd", r -> {
            JsonObject u = st.userByPhone(phoneOf(r));
            if (u == null) throw new ApiError(400, "该手机号未注册");
            st.checkSms(phoneOf(r), r.str("smsCode"));
            u.addProperty("loginPassword", r.str("loginPassword", ""));
            return u;
        });
        s.handlers.put("changePassword", r -> {
            JsonObject u = r.me();
            if (!u.get("loginPassword").getAsString().equalsIgnoreCase(r.str("oldPassword", "-")))
                throw new ApiError(400, "原密码错误");
            u.addProperty("loginPassword", r.str("newPassword", ""));
            return null;
        });
        s.handlers.put("changePhone", r -> {
            JsonObject u = r.me();
            String phone = r.str("newPhone");
            if (st.userByPhone(phone) != null) throw new ApiError(400, "该手机号已注册");
            st.checkSms(phone, r.str("smsCode"));
            u.addProperty("telephone", phone);
            u.addProperty("loginName", phone);
            return null;
        });
        s.handlers.put("logout", r -> {
            st.signOut(r.me());
            return null;
        });
        s.handlers.put("deleteAccount", r -> {
            JsonObject u = r.me();
            st.signOut(u);
            st.users.remove(u);
            st.myTags.remove(u.get("id").getAsInt());
            st.table("follows").removeIf(f -> f.get("userId").getAsInt() == u.get("id").getAsInt() || f.get("followedUserId").getAsInt() == u.get("id").getAsInt());
            return null;
        });
        s.handlers.put("seacherUserInfo", r -> {
            JsonObject u = st.userById(r.num("userId", r.me().get("id").getAsInt()));
            if (u == null) throw new ApiError(404, "用户不存在");
            return u;
        });
    }

    /** The category tree (levels 1-4; level 2 are the tags) and each user's tags. */
    static void tags(BackendServer s) {
        Store st = s.store;
        s.handlers.put("category", r -> st.categories);
        s.handlers.put("getMyTags", r -> {
            JsonArray tags = st.myTags.get(r.num("userId", r.user == null ? -1 : r.user.get("id").getAsInt()));
            return tags == null ? new JsonArray() : tags;
        });
        s.handlers.put("modifyMyTags", r -> {
            int uid = r.me().get("id").getAsInt();
            JsonArray rows = new JsonArray();
            JsonElement given = r.params.get("myChannels");
            if (given == null || !given.isJsonArray()) throw new ApiError(400, "myChannels 缺失");
            Set<Integer> seen = new HashSet<>();
            for (JsonElement e : given.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                JsonObject node = st.tag(t.get("tagId").getAsInt());
                if (node == null) throw new ApiError(400, "标签不存在");
                if (!seen.add(t.get("tagId").getAsInt())) continue;
                JsonObject row = new JsonObject();
                row.addProperty("orders", rows.size());
                row.addProperty("parentId", node.get("parentId").getAsInt());
                row.addProperty("parentName", node.get("parentName").getAsString());
                row.addProperty("tagId", node.get("id").getAsInt());
                row.addProperty("tagName", node.get("content").getAsString());
                row.addProperty("userId", uid);
                rows.add(row);
            }
            st.myTags.put(uid, rows);
            return new JsonObject();
        });
    }

    static Set<String> ids(String csv) {
        if (csv == null || csv.isBlank()) return new HashSet<>();
        return Arrays.stream(csv.replaceAll("[\\[\\]\" ]", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toSet());
    }

    /** True when the catalog row is the tag given or lies under one of the category ids given. */
    static boolean under(JsonObject row, Set<String> ids) {
        if (ids.isEmpty() || ids.contains(row.get("tagId").getAsString())) return true;
        for (JsonElement c : row.getAsJsonArray("categoryIds")) if (ids.contains(c.getAsString())) return true;
        return false;
    }

    /** The user's watch progress (0-100) of a catalog row. */
    static int progress(Store st, JsonObject user, JsonObject row) {
        if (user == null) return 0;
        for (JsonObject p : st.table("progress"))
            if (p.get("userId").getAsInt() == user.get("id").getAsInt() && p.get("catalogId").getAsInt() == row.get("id").getAsInt())
                return p.get("progress").getAsInt();
        return 0;
    }

    /**
     * Catalog rows filtered by the params the app sends: tagIds (tags or category ids), keyWord,
     * free (1: free courses only), contentType (0 all, 1 with attachments, 2 with a whiteboard, 3 with
     * the user's note), progressLevel (0 all, 1-5 the user's progress in 0-20%, 20-40% ... 80-100%)
     * and updateSort (1 newest first, 2 earliest first), each row with the user's progress.
     */
    static List<JsonObject> filter(Store st, BackendServer.Req r) {
        Set<String> ids = ids(r.str("tagIds"));
        if (ids.isEmpty()) ids = ids(r.str("tagId"));
        String kw = r.str("keyWord", "");
        int contentType = r.num("contentType", 0), level = r.num("progressLevel", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.catalogs) {
            JsonObject row = c.deepCopy();
            int p = progress(st, r.user, row);
            row.addProperty("progress", p);
            if (!under(row, ids) || !row.get("name").getAsString().contains(kw)) continue;
            JsonObject course = st.course(row.get("courseId").getAsInt());
            if (r.num("free", 0) == 1 && !(course.has("free") && course.get("free").getAsBoolean())) continue;
            if (contentType == 1 && !(course.has("attachments") && course.getAsJsonArray("attachments").size() > 0)
                    || contentType == 2 && row.get("whiteboard").getAsString().isEmpty()
                    || contentType == 3 && (r.user == null || st.rows("notes", "catalogId", row.get("id").getAsInt()).stream()
                    .noneMatch(n -> n.get("userId").getAsInt() == r.user.get("id").getAsInt()))) continue;
            if (level > 0 && (p < (level - 1) * 20 || p >= level * 20 && !(level == 5 && p == 100))) continue;
            out.add(row);
        }
        String sort = r.str("updateSort", "");
        if ("1".equals(sort)) out.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
        if ("2".equals(sort)) out.sort((a, b) -> Long.compare(a.get("updateTime").getAsLong(), b.get("updateTime").getAsLong()));
        return out;
    }

    /** The home tab: courses of the channel, paged, and the user's VIP quota. */
    static void home(BackendServer s) {
        Store st = s.store;
        s.handlers.put("homeCourses", r -> {
            JsonObject home = new JsonObject();
            // the channel's banners, as the banner key gives them
            String tags = r.str("tagIds", "");
            home.add("bannerInfos", s.gson.toJsonTree(s.handlers.get("banner").handle(
                    new BackendServer.Req("banner", Store.obj("tagId", tags, "type", tags.isEmpty() ? 0 : 1), r.user, r.headers))));
            home.add("courseCatalogs", st.page(filter(st, r), r.num("pageNum", 1), r.num("pageSize", 20)));
            return home;
        });
        s.handlers.put("userPlayData", r -> {
            JsonObject d = new JsonObject();
            JsonObject u = r.user;
            d.addProperty("isVip", u != null && u.get("isVip").getAsInt() == 1);
            long viewed = u == null ? 0 : st.table("progress").stream()
                    .filter(p -> p.get("userId").getAsInt() == u.get("id").getAsInt()).count();
            d.addProperty("currentView", (int) viewed);
            d.addProperty("viewMax", st.seed.get("freeViews").getAsInt());
            return d;
        });
    }
}
