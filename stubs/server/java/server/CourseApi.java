/*
 * Backend stand-in (see BackendServer): the course detail screens (description, catalog, attachments,
 * collect, comments, likes, play progress, permissions, share image), the learn tab's lists and notes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Req;

import static server.Store.fmt;
import static server.Store.i;
import static server.Store.obj;

public class CourseApi {

    static void register(BackendServer s) {
        course(s);
        learn(s);
        notes(s);
    }

    static int uid(JsonObject u) {
        return u == null ? -1 : i(u, "id");
    }

    static JsonObject find(List<JsonObject> rows, String field, int value) {
        for (JsonObject r : rows) if (i(r, field) == value) return r;
        return null;
    }

    static boolean follows(Store st, int userId, int followedUserId) {
        return find(st.rows("follows", "userId", userId), "followedUserId", followedUserId) != null;
    }

    /** A catalog row with the fields CataLog, CourseInfoCatalog and OtherItemWorks read. */
    static JsonObject item(Store st, JsonObject u, JsonObject c) {
        JsonObject o = c.deepCopy();
        int id = i(c, "id");
        o.addProperty("progress", Api.progress(st, u, c));
        o.addProperty("fileExpireTime", "2099-12-31 23:59:59");
        o.addProperty("videoUrl", i(c, "type") == 1 ? c.get("fileUrl").getAsString() : "");
        o.addProperty("audioUrl", i(c, "type") == 2 ? c.get("fileUrl").getAsString() : st.fileUrl("media_" + id + ".mp3"));
        o.addProperty("publishStatus", 1);
        o.addProperty("studyCount", st.rows("progress", "catalogId", id).size());
        o.addProperty("isEdit", false);
        o.addProperty("isCheck", false);
        o.addProperty("absolutePath", "");
        o.addProperty("createTime", fmt(c.get("updateTime").getAsLong()));
        return o;
    }

    static List<JsonObject> itemsOf(Store st, int courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.catalogs) if (i(c, "courseId") == courseId) out.add(c);
        out.sort(Comparator.comparingInt(c -> i(c, "sorts")));
        return out;
    }

    /** The node of the category tree with that id, at any level, or null. */
    static JsonObject node(JsonArray nodes, int id) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject(), f = i(n, "id") == id ? n : node(n.getAsJsonArray("childNodes"), id);
            if (f != null) return f;
        }
        return null;
    }

    /** CourseDescBean: the course of the catalog row, all its items, the author, its tags (levels 1 to 4 of the tree). */
    static JsonObject desc(Store st, JsonObject u, JsonObject row) {
        JsonObject course = st.course(i(row, "courseId"));
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonObject c : itemsOf(st, i(course, "id"))) {
            if (c == row) index = items.size();
            items.add(item(st, u, c));
        }
        JsonObject tag = st.tag(i(course, "tagId"));
        JsonObject author = st.userById(i(course, "userId"));
        JsonObject dto = obj("followStatus", follows(st, uid(u), i(author, "id")) ? 1 : 0, "headUrl", author.get("headUrl"),
                "id", i(author, "id"), "nickname", author.get("nickname"), "whatMyself", author.get("whatMyself"),
                "realName", author.get("idcardName").getAsString().isEmpty() ? null : author.get("idcardName"));
        JsonArray tags = new JsonArray();
        tags.add(obj("content", tag.get("parentName"), "id", i(tag, "parentId"), "parentId", 0));
        tags.add(obj("content", tag.get("content"), "id", i(tag, "id"), "parentId", i(tag, "parentId")));
        for (JsonElement c : course.getAsJsonArray("categoryIds")) {
            JsonObject n = node(st.categories, c.getAsInt());
            tags.add(obj("content", n.get("content"), "id", i(n, "id"), "parentId", i(n, "parentId")));
        }
        List<JsonObject> collected = st.rows("collections", "catalogId", i(row, "id"));
        return obj("collectionCount", collected.size(), "collectionStatus", find(collected, "userId", uid(u)) != null ? 1 : 0,
                "content", course.get("content"), "name", course.get("name"), "courseInfoCatalogCurrentIndex", index,
                "courseInfoCatalogs", items, "courseInfoUserResponseDTO", dto, "courseTags", tags,
                "coverUrl", st.fileUrl("course_" + i(course, "id") + ".png"), "downLoadUrl", row.get("fileUrl"),
                "id", i(course, "id"), "tagId", i(tag, "id"), "tagParentId", i(tag, "parentId"), "playNum", i(row, "playNum"),
                "shareUrl", st.seed.getAsJsonObject("config").get("courseShareUrl").getAsString() + "?id=" + i(row, "id"));
    }

    /** Course detail: description, catalog, attachments, collect, comments and likes, play progress, access. */
    static void course(BackendServer s) {
        Store st = s.store;
        s.handlers.put("catalogDescription", r -> desc(st, r.user, st.catalog(r.num("id", 0))));
        s.handlers.put("courseDesc", r -> {
            List<JsonObject> items = itemsOf(st, i(st.course(r.num("id", r.num("courseId", 0))), "id"));
            JsonObject at = items.get(0);
            for (JsonObject c : items) if (Api.progress(st, r.user, c) < 100) { at = c; break; }
            return desc(st, r.user, at);
        });
        s.handlers.put("courseCatalog", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : itemsOf(st, i(st.course(r.num("id", 0)), "id"))) out.add(item(st, r.user, c));
            return obj("cataLogs", out);
        });
        s.handlers.put("courseAttachment", r -> {
            JsonObject c = st.catalog(r.num("id", 0));
            JsonArray out = new JsonArray();
            JsonObject course = st.course(i(c, "courseId"));
            int n = 0;
            for (JsonElement a : course.has("attachments") ? course.getAsJsonArray("attachments") : new JsonArray()) {
                String name = a.getAsString(), ext = name.substring(name.lastIndexOf('.') + 1);
                out.add(obj("courseCatalogId", i(c, "id"), "fileExpireTime", "2099-12-31 23:59:59",
                        "fileUrl", st.fileUrl("attachment_" + i(c, "id") + "_" + (++n) + "." + ext),
                        "id", i(c, "id") * 10 + n, "name", name, "fileType", ext));
            }
            return obj("courseCatalogAttachmentDTOS", out);
        });
        s.handlers.put("courseCollection", r -> {
            int me = uid(r.me());
            JsonObject c = st.catalog(r.num("id", 0));
            JsonObject had = find(st.rows("collections", "userId", me), "catalogId", i(c, "id"));
            if (r.num("isCollect", 1) == 1 && had == null) {
                st.table("collections").add(obj("userId", me, "catalogId", i(c, "id"), "time", System.currentTimeMillis()));
                c.addProperty("likeNum", i(c, "likeNum") + 1);
            } else if (r.num("isCollect", 1) == 2 && had != null) {
                st.table("collections").remove(had);
                c.addProperty("likeNum", i(c, "likeNum") - 1);
            }
            return null;
        });
        s.handlers.put("courseAddComments", r -> {
            JsonObject u = r.me(), c = st.catalog(r.num("id", 0));
            String text = r.str("content", "").trim();
            if (text.isEmpty()) throw new ApiError(400, "评论内容不能为空");
            st.table("comments").add(obj("id", st.nextId(), "userId", uid(u), "catalogId", i(c, "id"), "content", text,
                    "time", System.currentTimeMillis()));
            return null;
        });
        s.handlers.put("courseComments", r -> {
            int only = r.num("id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.table("comments")) {
                if (only != 0 && i(m, "catalogId") != only) continue;
                JsonObject by = st.userById(i(m, "userId"));
                List<JsonObject> likes = st.rows("commentLikes", "commentId", i(m, "id"));
                rows.add(obj("content", m.get("content"), "contenterId", i(m, "userId"), "courseCatalogId", i(m, "catalogId"),
                        "fileExpireTime", "2099-12-31 23:59:59", "headUrl", by == null ? "" : by.get("headUrl").getAsString(),
                        "id", i(m, "id"), "likeNum", likes.size(), "nickname", by == null ? "已注销用户" : by.get("nickname").getAsString(),
                        "timeStr", fmt(m.get("time").getAsLong()), "isDoLike", find(likes, "userId", uid(r.user)) != null ? 1 : 0,
                        "time", m.get("time")));
            }
            rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            return obj("pageInfo", st.page(rows, r.num("pageNum", 1), r.num("pageSize", 10)));
        });
        s.handlers.put("doLike", r -> {
            int me = uid(r.me()), id = r.num("id", 0);
            if (find(st.table("comments"), "id", id) == null) throw new ApiError(404, "评论不存在");
            if (find(st.rows("commentLikes", "commentId", id), "userId", me) != null) throw new ApiError(400, "已点赞");
            st.table("commentLikes").add(obj("userId", me, "commentId", id, "time", System.currentTimeMillis()));
            return null;
        });
        s.handlers.put("playSave", r -> playSave(st, r));
        s.handlers.put("permissions", r -> st.vip(r.user, i(st.catalog(r.num("id", 0)), "tagId")));
        s.handlers.put("shareImg", r -> {
            JsonObject c = st.catalog(r.num("id", 0));
            c.addProperty("forwardNum", i(c, "forwardNum") + 1);
            return st.fileUrl("share_" + i(c, "id") + ".png");
        });
    }

    /**
     * Play progress. end is the position in seconds; 0 starts a view (one play counted). A view is
     * allowed to a VIP of the tag, on an item already viewed, or while free views are left.
     */
    static JsonObject playSave(Store st, Req r) {
        JsonObject u = r.me(), c = st.catalog(r.num("catalogId", 0));
        int me = uid(u), end = r.num("end", 0), max = st.seed.get("freeViews").getAsInt();
        JsonObject p = find(st.rows("progress", "userId", me), "catalogId", i(c, "id"));
        boolean learned = p != null;
        boolean allowed = learned || st.vip(u, i(c, "tagId")) || st.rows("progress", "userId", me).size() < max;
        long now = System.currentTimeMillis();
        if (allowed) {
            if (p == null) st.table("progress").add(p = obj("userId", me, "catalogId", i(c, "id"), "progress", 0, "seconds", 0));
            if (end <= 0) {
                c.addProperty("playNum", i(c, "playNum") + 1);
                st.table("plays").add(obj("id", st.nextId(), "catalogId", i(c, "id"), "count", 1, "time", now));
            } else {
                p.addProperty("seconds", end);
                p.addProperty("progress", Math.min(100, end * 100 / Math.max(1, i(c, "duration"))));
            }
            p.addProperty("time", now);
        }
        return obj("allowed", allowed, "currentView", st.rows("progress", "userId", me).size(), "viewMax", max,
                "isComplete", p != null && i(p, "progress") >= 100, "isSave", allowed, "isLearn", learned);
    }

    /** MyCollection rows (collections, play history) of the signed-in user, newest first, paged. */
    static JsonObject myRows(Store st, Req r, String table) {
        JsonObject u = r.me();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : st.rows(table, "userId", uid(u))) {
            JsonObject c = st.catalog(i(m, "catalogId"));
            rows.add(obj("content", c.get("content"), "courseCatalogId", i(c, "id"), "coverUrl", c.get("coverUrl"),
                    "createTime", fmt(m.get("time").getAsLong()), "duration", i(c, "duration"), "name", c.get("name"),
                    "progress", Api.progress(st, u, c), "updateTime", fmt(m.get("time").getAsLong()), "userId", uid(u),
                    "type", i(c, "type"), "courseId", String.valueOf(i(c, "courseId")), "time", m.get("time")));
        }
        rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return obj("myCollections", st.page(rows, r.num("pageNum", 1), r.num("pageSize", 10)));
    }

    /** The learn tab: collections and play history. */
    static void learn(BackendServer s) {
        s.handlers.put("collection", r -> myRows(s.store, r, "collections"));
        s.handlers.put("myPlayLogs", r -> myRows(s.store, r, "progress"));
    }

    static JsonObject note(Store st, JsonObject n) {
        return obj("id", i(n, "id"), "courseName", st.catalog(i(n, "catalogId")).get("name"), "courseCatalogId", i(n, "catalogId"),
                "tagId", i(n, "tagId"), "userId", i(n, "userId"), "content", n.get("content"),
                "createTime", fmt(n.get("createTime").getAsLong()), "updateTime", fmt(n.get("time").getAsLong()));
    }

    /** Notes: one per user and catalog item, grouped by the item's tag. */
    static void notes(BackendServer s) {
        Store st = s.store;
        s.handlers.put("noteDetail", r -> {
            JsonObject c = st.catalog(r.num("courseCatalogId", 0));
            JsonObject n = find(st.rows("notes", "userId", uid(r.me())), "catalogId", i(c, "id"));
            return n != null ? note(st, n) : obj("id", 0, "courseName", c.get("name"), "courseCatalogId", i(c, "id"),
                    "tagId", i(c, "tagId"), "userId", uid(r.user), "content", "", "createTime", "", "updateTime", "");
        });
        s.handlers.put("noteEdit", r -> {
            int me = uid(r.me());
            JsonObject c = st.catalog(r.num("courseCatalogId", 0));
            JsonObject n = find(st.rows("notes", "userId", me), "catalogId", i(c, "id"));
            String text = r.str("content", "").trim();
            long now = System.currentTimeMillis();
            if (text.isEmpty()) {
                if (n != null) st.table("notes").remove(n);
                return null;
            }
            if (n == null) st.table("notes").add(n = obj("id", st.nextId(), "userId", me, "catalogId", i(c, "id"),
                    "tagId", i(c, "tagId"), "createTime", now));
            n.addProperty("content", text);
            n.addProperty("time", now);
            return null;
        });
        s.handlers.put("noteTagList", r -> {
            Map<Integer, JsonObject> byTag = new LinkedHashMap<>();
            for (JsonObject n : st.rows("notes", "userId", uid(r.me()))) {
                JsonObject t = byTag.computeIfAbsent(i(n, "tagId"), id -> obj("tagId", id, "name", st.tag(id).get("content"), "total", 0));
                t.addProperty("total", i(t, "total") + 1);
            }
            JsonArray out = new JsonArray();
            byTag.values().forEach(out::add);
            return out;
        });
        s.handlers.put("noteList", r -> {
            int tag = r.num("tagId", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : st.rows("notes", "userId", uid(r.me()))) if (tag == 0 || i(n, "tagId") == tag) rows.add(n);
            rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows) out.add(note(st, n));
            return st.page(out, r.num("pageNum", 1), r.num("pageSize", 10));
        });
    }
}
