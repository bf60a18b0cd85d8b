/*
 * Backend stand-in (see BackendServer): the "mine" screens: user spaces, follows and fans, works and
 * their play counts, profile edits, teacher applications, and the OSS upload credentials.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.CourseApi.find;
import static server.CourseApi.follows;
import static server.CourseApi.uid;
import static server.Store.DAY;
import static server.Store.fmt;
import static server.Store.i;
import static server.Store.obj;

public class MineApi {

    static void register(BackendServer s) {
        space(s);
        works(s);
        profile(s);
    }

    /** A copy of the user with "" for empty texts and 0 for empty numbers, as UserSpace and RequestUserInfo read it. */
    static JsonObject filled(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (Map.Entry<String, JsonElement> e : u.entrySet())
            if (e.getValue().isJsonNull()) o.addProperty(e.getKey(), "");
        for (String f : new String[]{"applyUserType", "mainTechs", "gender"})
            if (!o.get(f).getAsString().matches("-?\\d+")) o.addProperty(f, 0);
        return o;
    }

    /** Counts the user's follows, fans, collections, works, comments and likes; stores them on the user too. */
    static JsonObject counted(Store st, JsonObject u) {
        int id = i(u, "id");
        Set<Integer> mine = new HashSet<>();
        for (JsonObject c : st.catalogs) if (i(c, "userId") == id) mine.add(i(c, "id"));
        int be = 0, comments = 0, likes = 0;
        for (JsonObject c : st.table("collections")) if (mine.contains(i(c, "catalogId"))) be++;
        for (JsonObject c : st.table("comments")) if (mine.contains(i(c, "catalogId"))) comments++;
        for (JsonObject c : st.rows("comments", "userId", id)) likes += st.rows("commentLikes", "commentId", i(c, "id")).size();
        u.addProperty("fansNum", st.rows("follows", "followedUserId", id).size());
        u.addProperty("followNum", st.rows("follows", "userId", id).size());
        u.addProperty("collectionNum", st.rows("collections", "userId", id).size());
        u.addProperty("worksNum", (int) st.courses.stream().filter(c -> i(c, "userId") == id).count());
        u.addProperty("commentNum", comments);
        u.addProperty("likeNum", likes + be);
        JsonObject o = filled(u);
        o.addProperty("beCollectionNum", be);
        return o;
    }

    static JsonObject user(Store st, int id) {
        JsonObject u = st.userById(id);
        if (u == null) throw new ApiError(404, "用户不存在");
        return u;
    }

    /** Follows a user (action 2, the default) or stops following (action 1). */
    static Object follow(Store st, Req r) {
        int me = uid(r.me()), other = r.num("followedUserId", 0);
        user(st, other);
        if (other == me) throw new ApiError(400, "不能关注自己");
        JsonObject had = find(st.rows("follows", "userId", me), "followedUserId", other);
        if (r.num("action", 2) == 2 && had == null)
            st.table("follows").add(obj("id", st.nextId(), "userId", me, "followedUserId", other, "time", System.currentTimeMillis()));
        else if (r.num("action", 2) == 1 && had != null) st.table("follows").remove(had);
        return null;
    }

    /** Spaces (a user's profile and counts), follows and fans. */
    static void space(BackendServer s) {
        Store st = s.store;
        BackendServer.Handler space = r -> {
            JsonObject o = counted(st, user(st, r.num("id", r.num("userId", uid(r.me())))));
            o.addProperty("followed", follows(st, uid(r.user), i(o, "id")));
            o.addProperty("loginPassword", "");
            o.remove("accessToken");
            return o;
        };
        s.handlers.put("userSpace", space);
        s.handlers.put("otherSpace", space);
        s.handlers.put("dofollow", r -> follow(st, r));
        s.handlers.put("follow", r -> follow(st, r));
        s.handlers.put("myFollow", r -> {
            int id = r.num("userId", uid(r.me()));
            JsonArray out = new JsonArray();
            for (JsonObject f : st.rows("follows", "userId", id)) {
                JsonObject u = filled(user(st, i(f, "followedUserId")));
                out.add(obj("id", i(f, "id"), "userId", id, "followedUserId", i(u, "id"), "status", 1,
                        "createTime", fmt(f.get("time").getAsLong()), "updateTime", fmt(f.get("time").getAsLong()),
                        "headUrl", u.get("headUrl"), "nickname", u.get("nickname"), "realName", u.get("idcardName"),
                        "whatMyself", u.get("whatMyself")));
            }
            return obj("follows", out);
        });
        s.handlers.put("myFans", r -> {
            int id = r.num("userId", uid(r.me()));
            JsonArray out = new JsonArray();
            for (JsonObject f : st.rows("follows", "followedUserId", id)) {
                JsonObject u = filled(user(st, i(f, "userId")));
                out.add(obj("id", i(f, "id"), "userId", i(u, "id"), "followedUserId", id, "status", follows(st, id, i(u, "id")) ? 1 : 0,
                        "createTime", fmt(f.get("time").getAsLong()), "updateTime", fmt(f.get("time").getAsLong()),
                        "headUrl", u.get("headUrl"), "nickname", u.get("nickname"), "whatMyself", u.get("whatMyself")));
            }
            return obj("follows", out);
        });
    }

    /** Seconds of progress rows of the catalog ids updated since the given time. */
    static long seconds(Store st, Set<Integer> ids, long since, long until) {
        long t = 0;
        for (JsonObject p : st.table("progress"))
            if (ids.contains(i(p, "catalogId")) && p.get("time").getAsLong() >= since && p.get("time").getAsLong() < until) t += i(p, "seconds");
        return t;
    }

    /** A creator's works: courses, catalog items, play counts (all, yesterday). */
    static void works(BackendServer s) {
        Store st = s.store;
        s.handlers.put("myWorks", r -> {
            int id = r.num("createrId", uid(r.me()));
            JsonArray out = new JsonArray();
            for (JsonObject c : st.courses) {
                if (i(c, "userId") != id) continue;
                List<JsonObject> items = CourseApi.itemsOf(st, i(c, "id"));
                out.add(obj("content", c.get("content"), "coverUrl", st.fileUrl("course_" + i(c, "id") + ".png"), "createrId", id,
                        "id", i(c, "id"), "name", c.get("name"), "status", 1, "tagId", i(c, "tagId"), "type", i(c, "type"),
                        "updateTime", fmt(items.stream().mapToLong(x -> x.get("updateTime").getAsLong()).max().orElse(0)),
                        "duration", items.stream().mapToInt(x -> i(x, "duration")).sum()));
            }
            return obj("cours", out);
        });
        s.handlers.put("userWorks", r -> {
            int id = r.num("createrId", uid(r.user));
            JsonArray out = new JsonArray();
            st.catalogs.stream().filter(c -> i(c, "userId") == id)
                    .sorted((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()))
                    .forEach(c -> {
                        JsonObject o = CourseApi.item(st, r.user, c);
                        o.addProperty("updateTime", fmt(c.get("updateTime").getAsLong()));
                        out.add(o);
                    });
            return obj("cataLogs", out);
        });
        s.handlers.put("allPlayCount", r -> {
            int id = uid(r.me());
            Set<Integer> ids = new HashSet<>();
            int plays = 0;
            for (JsonObject c : st.catalogs) if (i(c, "userId") == id) { ids.add(i(c, "id")); plays += i(c, "playNum"); }
            return obj("courseNum", (int) st.courses.stream().filter(c -> i(c, "userId") == id).count(), "playNum", plays,
                    "playTime", seconds(st, ids, 0, Long.MAX_VALUE));
        });
        s.handlers.put("yesterdayPlayCount", r -> yesterday(st, uid(r.me())));
    }

    /** Plays of the user's works yesterday: courses played, plays, seconds watched. */
    static JsonObject yesterday(Store st, int userId) {
        long to = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), from = to - DAY;
        Set<Integer> ids = new HashSet<>(), courses = new HashSet<>();
        for (JsonObject c : st.catalogs) if (i(c, "userId") == userId) ids.add(i(c, "id"));
        int plays = 0;
        for (JsonObject p : st.table("plays")) {
            long t = p.get("time").getAsLong();
            if (!ids.contains(i(p, "catalogId")) || t < from || t >= to) continue;
            plays += i(p, "count");
            courses.add(i(st.catalog(i(p, "catalogId")), "courseId"));
        }
        return obj("courseNum", courses.size(), "playNum", plays, "playTime", seconds(st, ids, from, to));
    }

    /** Profile edits, teacher applications (reviewed by Store.reviewApplication), OSS credentials. */
    static void profile(BackendServer s) {
        Store st = s.store;
        s.handlers.put("updateUserInfo", r -> {
            JsonObject u = r.me();
            if (r.str("nickname") != null && r.str("nickname").trim().isEmpty()) throw new ApiError(400, "昵称不能为空");
            for (String f : new String[]{"headUrl", "nickname", "whatMyself", "city", "birthDay"})
                if (r.str(f) != null) u.addProperty(f, r.str(f));
            if (r.str("gender") != null) u.addProperty("gender", r.num("gender", 0));
            JsonObject o = filled(u);
            o.addProperty("isLogin", "1");
            o.addProperty("currentUserId", i(u, "id"));
            o.addProperty("smsCode", "");
            o.addProperty("loginType", "");
            return o;
        });
        s.handlers.put("applyTeacher", r -> {
            JsonObject u = r.me();
            int type = r.num("applyUserType", 0);
            if (type != 1 && type != 2) throw new ApiError(400, "申请类型不正确");
            JsonObject a = find(st.rows("applications", "userId", i(u, "id")), "userId", i(u, "id"));
            if (a != null && i(a, "status") == 20) throw new ApiError(400, "申请正在审核中");
            if (a != null && i(a, "status") == 22) throw new ApiError(400, "申请已通过审核");
            if (a != null) st.table("applications").remove(a);
            a = obj("id", st.nextId(), "userId", i(u, "id"), "status", 20, "applyUserType", type, "mainTechs", r.num("mainTechs", 0),
                    "time", System.currentTimeMillis());
            for (String f : new String[]{"companyName", "idcardName", "idcardNo", "headUrl", "whatMyself", "cardFront", "cardBack",
                    "businessLicenseImage"}) a.addProperty(f, r.str(f, ""));
            a.add("qualification", r.params.has("qualification") ? r.params.get("qualification") : new JsonArray());
            st.table("applications").add(a);
            return null;
        });
        s.handlers.put("applyStates", r -> {
            JsonObject u = filled(r.me());
            JsonObject a = find(st.rows("applications", "userId", i(u, "id")), "userId", i(u, "id"));
            JsonObject o = obj("applyUserType", i(u, "applyUserType"), "companyName", "", "headUrl", u.get("headUrl"), "id", 0,
                    "idcardName", u.get("idcardName"), "idcardNo", u.get("idcardNo"), "mainTechs", i(u, "mainTechs"), "status", 0,
                    "whatMyself", u.get("whatMyself"));
            if (a != null) for (String f : o.keySet().toArray(new String[0]))
                if (a.has(f) && !a.get(f).getAsString().isEmpty()) o.add(f, a.get(f));
            return o;
        });
        // The key id, secret and security token are fresh random UUID text on every call, not
        // credentials issued by Alibaba Cloud STS; the "STS." prefix only gives the key id the
        // form that STS key ids have.
        s.handlers.put("oss", r -> obj("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                "accessKeySecret", UUID.randomUUID().toString().replace("-", ""), "bucket", "files",
                // a host name: for an IP endpoint the OSS SDK sends a Host header the app never sets
                "endpoint", st.server.base().substring(0, st.server.base().length() - 1).replace("127.0.0.1", "localhost"),
                "securityToken", UUID.randomUUID().toString() + UUID.randomUUID()));
    }
}
