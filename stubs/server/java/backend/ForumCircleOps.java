/*
 * Registers forum and friends-circle handlers in the ops map by OP code, and renders the post and
 * forum HTML pages. Post lists are sorted newest first and paged through Server.Req.page with
 * Db.post as the row shape. A reply to a reply is stored under the top-level comment, so threads
 * are one level deep; postPage draws them that way. Friend groups come from groups(), which makes
 * the user's default group on first use. Deleting a group moves its friends into the default
 * group. Accepting a request adds a friendship row in each direction, and deleting a friend
 * removes both rows. With bridge set, page buttons call methods on a `wv` object inside the page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Db.arr;
import static backend.Db.newest;
import static backend.Db.num;
import static backend.Db.o;
import static backend.Db.oldest;
import static backend.Db.s;
import static backend.Server.esc;

/**
 * Stand-in backend: the forum (sections, posts, comments, the post pages noteDetails.do, note_sharePage and forum.do)
 * and the friends circle (groups, friends, requests, affairs): API.md OPs 1048, 1050, 1059, 1060, 1066, 1067,
 * 2001-2004, 2006-2009 and the circle calls the app sends as OP 2010 (group list), 2011 (move a friend),
 * 2012 (delete a friend), 2013 (friend details), 2014 (affair details).
 */
class ForumCircleOps {
    static final String NOTE = "https://service.example:6443/mechanic_api/weixin/note/noteDetails.do";

    /** The user's friend groups by SORTNUM; the default group is made on first use. */
    static List<JsonObject> groups(Db db, String uid) {
        if (db.where("groups", g -> s(g, "UID").equals(uid) && s(g, "DEF").equals("1")).isEmpty()) {
            db.add("groups", o("UID", uid, "NAME", "我的好友", "SORTNUM", "0", "DEF", "1"));
        }
        List<JsonObject> l = db.where("groups", g -> s(g, "UID").equals(uid));
        l.sort((a, b) -> Double.compare(num(s(a, "SORTNUM")), num(s(b, "SORTNUM"))));
        return l;
    }

    static String defGroup(Db db, String uid) {
        for (JsonObject g : groups(db, uid)) if (s(g, "DEF").equals("1")) return s(g, "ID");
        return "";
    }

    /** uid's friendship row for fid, or null. */
    static JsonObject friend(Db db, String uid, String fid) {
        for (JsonObject f : db.t("friends")) if (s(f, "UID").equals(uid) && s(f, "FRIENDID").equals(fid)) return f;
        return null;
    }

    static JsonObject myFriend(Server.Req r) {
        JsonObject f = friend(r.db, r.me(), r.p("FRIENDID"));
        if (f == null) throw new Server.Fail("该用户不是您的好友");
        return f;
    }

    static void add(Map<String, Server.Op> ops) {
        ops.put("2009", r -> r.db.t("sections").stream().map(m -> o("MID", s(m, "ID"), "MODULENAME", s(m, "NAME"), "IMG", s(m, "IMG")))
                .collect(Collectors.toList()));
        ops.put("1067", r -> {
            String mid = r.p("MID");
            if (!mid.isEmpty()) r.db.need("sections", mid, "版块不存在");
            return r.page(newest(r.db.where("posts", p -> mid.isEmpty() || s(p, "MID").equals(mid))), r.db::post);
        });
        ops.put("1066", r -> {
            List<JsonObject> l = r.db.where("posts", p -> !s(p, "IMG").isEmpty());
            l.sort((a, b) -> Double.compare(num(s(b, "READNUM")), num(s(a, "READNUM"))));
            return l.stream().limit(Server.PAGE_SIZE).map(p -> {
                JsonObject row = r.db.post(p);
                row.addProperty("IMG", Db.split(s(p, "IMG")).get(0));
                row.addProperty("PICPROP", "1");
                return row;
            }).collect(Collectors.toList());
        });
        ops.put("1048", r -> {
            String uid = r.me();
            return r.page(newest(r.db.where("posts", p -> s(p, "UID").equals(uid))), r.db::post);
        });
        ops.put("1050", r -> {
            String uid = r.me();
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject c : newest(r.db.where("postComments", c -> s(c, "UID").equals(uid)))) ids.add(s(c, "NID"));
            return r.page(ids.stream().map(id -> r.db.get("posts", id)).filter(p -> p != null).collect(Collectors.toList()), r.db::post);
        });
        ops.put("1059", r -> {
            String uid = r.me();
            String mid = s(r.db.need("sections", r.p("MID"), "请选择版块"), "ID");
            r.db.add("posts", o("UID", uid, "MID", mid, "TITLE", r.p("TITLE", "请输入文章标题"), "CONTENT", r.p("CONTENT", "请输入文章内容"),
                    "IMG", r.p("IMG").trim(), "HOME", "0", "READNUM", "0", "UPNUM", "0"));
            return r.ok("发布成功");
        });
        ops.put("1060", r -> {
            String uid = r.me();
            JsonObject p = r.db.need("posts", r.p("NID"), "帖子不存在");
            String parent = r.p("PARENTID").isEmpty() ? "0" : r.p("PARENTID"), to = r.p("TOUID").equals("0") ? "" : r.p("TOUID");
            if (!parent.equals("0")) {
                JsonObject c = r.db.need("postComments", parent, "评论不存在");
                if (!s(c, "NID").equals(s(p, "ID"))) throw new Server.Fail("评论不存在");
                if (!s(c, "PARENTID").equals("0")) parent = s(c, "PARENTID");
            }
            if (!to.isEmpty()) r.db.need("users", to, "用户不存在");
            r.db.add("postComments", o("NID", s(p, "ID"), "UID", uid, "PARENTID", parent, "TOUID", to, "CONTENT", r.p("CONTENT", "请输入评论内容")));
            return r.ok("评论成功");
        });

        ops.put("2001", r -> {
            String uid = r.me();
            switch (r.p("TYPE")) {
                case "0":
                    double max = groups(r.db, uid).stream().mapToDouble(g -> num(s(g, "SORTNUM"))).max().orElse(0);
                    r.db.add("groups", o("UID", uid, "NAME", r.p("NAME", "请输入分组名称"), "SORTNUM", String.valueOf((int) max + 1), "DEF", "0"));
                    r.msg = "添加成功";
                    break;
                case "1":
                    r.mine("groups", "GROUPID", "分组不存在").addProperty("NAME", r.p("NAME", "请输入分组名称"));
                    r.msg = "修改成功";
                    break;
                case "2":
                    JsonObject g = r.mine("groups", "GROUPID", "分组不存在");
                    if (s(g, "DEF").equals("1")) throw new Server.Fail("默认分组不能删除");
                    String def = defGroup(r.db, uid);
                    for (JsonObject f : r.db.where("friends", f -> s(f, "UID").equals(uid) && s(f, "GROUPID").equals(s(g, "ID")))) {
                        f.addProperty("GROUPID", def);
                    }
                    r.db.t("groups").remove(g);
                    r.msg = "删除成功";
                    break;
                default:
                    throw new Server.Fail("操作类型错误");
            }
            return new JsonArray();
        });
        ops.put("2002", r -> groups(r.db, r.me()).stream().map(g -> Db.pick(g, "ID", "NAME", "SORTNUM", "CREATETIME")).collect(Collectors.toList()));
        ops.put("2010", r -> groups(r.db, r.me()).stream().map(g -> o("id", s(g, "ID"), "groupname", s(g, "NAME"), "sortnum", s(g, "SORTNUM"),
                "addtime", s(g, "CREATETIME"))).collect(Collectors.toList()));
        ops.put("2006", r -> {
            String uid = r.me();
            return groups(r.db, uid).stream().map(g -> {
                JsonObject row = Db.pick(g, "ID", "NAME", "SORTNUM", "CREATETIME");
                row.add("FRIENDS", Server.GSON.toJsonTree(r.db.where("friends", f -> s(f, "UID").equals(uid) && s(f, "GROUPID").equals(s(g, "ID")))
                        .stream().map(f -> {
                            JsonObject u = Db.pick(r.db.get("users", s(f, "FRIENDID")), "ID", "SEX", "HEADIMG", "PHONE");
                            u.addProperty("NICKNAME", r.db.nick(s(f, "FRIENDID")));
                            return u;
                        }).collect(Collectors.toList())));
                return row;
            }).collect(Collectors.toList());
        });
        ops.put("2003", r -> {
            String uid = r.me(), key = r.p("KEYWORD", "请输入手机号或ID").trim();
            return r.db.where("users", u -> !s(u, "ID").equals(uid) && (s(u, "PHONE").equals(key) || s(u, "ID").equals(key)
                    || Db.has(s(u, "NICKNAME"), key))).stream().map(u -> {
                JsonObject row = Db.pick(u, "ID", "HEADIMG", "PHONE", "SEX");
                row.addProperty("NICKNAME", r.db.nick(s(u, "ID")));
                return row;
            }).collect(Collectors.toList());
        });
        ops.put("2004", r -> {
            String uid = r.me(), fid = s(r.db.need("users", r.p("FRIENDID"), "用户不存在"), "ID");
            if (fid.equals(uid)) throw new Server.Fail("不能添加自己为好友");
            if (friend(r.db, uid, fid) != null) throw new Server.Fail("对方已经是您的好友");
            if (!r.db.where("requests", q -> s(q, "UID").equals(uid) && s(q, "TOUID").equals(fid)).isEmpty()) {
                throw new Server.Fail("已发送过好友请求，请等待对方验证");
            }
            r.db.add("requests", o("UID", uid, "TOUID", fid, "CONTENT", "请求添加您为好友"));
            r.msg = "发送好友请求成功";
            return new JsonArray();
        });
        ops.put("2007", r -> {
            String uid = r.me();
            return newest(r.db.where("requests", q -> s(q, "TOUID").equals(uid))).stream().map(q -> o("ID", s(q, "ID"),
                    "HEADIMG", s(r.db.get("users", s(q, "UID")), "HEADIMG"), "NICKNAME", r.db.nick(s(q, "UID")), "CONTENT", s(q, "CONTENT")))
                    .collect(Collectors.toList());
        });
        ops.put("2008", r -> {
            String uid = r.me();
            JsonObject q = r.db.need("requests", r.p("MESSID"), "好友请求不存在");
            if (!s(q, "TOUID").equals(uid)) throw new Server.Fail("好友请求不存在");
            String from = s(q, "UID");
            if (!r.p("ACCEPT").matches("[12]")) throw new Server.Fail("操作类型错误");
            r.db.t("requests").removeIf(x -> s(x, "UID").equals(from) && s(x, "TOUID").equals(uid)
                    || r.p("ACCEPT").equals("1") && s(x, "UID").equals(uid) && s(x, "TOUID").equals(from));
            if (r.p("ACCEPT").equals("2")) return r.ok("已拒绝");
            if (friend(r.db, uid, from) == null) r.db.t("friends").add(o("UID", uid, "FRIENDID", from, "GROUPID", defGroup(r.db, uid)));
            if (friend(r.db, from, uid) == null) r.db.t("friends").add(o("UID", from, "FRIENDID", uid, "GROUPID", defGroup(r.db, from)));
            return r.ok("已添加好友");
        });
        ops.put("2011", r -> {
            JsonObject g = r.mine("groups", "GROUPID", "分组不存在");
            myFriend(r).addProperty("GROUPID", s(g, "ID"));
            return r.ok("修改成功");
        });
        ops.put("2012", r -> {
            String uid = r.me(), fid = s(myFriend(r), "FRIENDID");
            r.db.t("friends").removeIf(f -> s(f, "UID").equals(uid) && s(f, "FRIENDID").equals(fid)
                    || s(f, "UID").equals(fid) && s(f, "FRIENDID").equals(uid));
            return r.ok("删除成功");
        });
        ops.put("2013", r -> {
            String uid = r.me(), fid = s(myFriend(r), "FRIENDID");
            JsonObject u = r.db.get("users", fid);
            List<JsonObject> both = newest(r.db.where("affairs", a -> s(a, "PARENTID").equals("0")
                    && (s(a, "UID").equals(uid) && s(a, "FID").equals(fid) || s(a, "UID").equals(fid) && s(a, "FID").equals(uid))));
            List<JsonObject> rely = new ArrayList<>(), share = new ArrayList<>();
            for (JsonObject a : both) {
                (s(a, "KIND").equals("share") ? share : rely).add(o("id", s(a, "ID"), "addtime", s(a, "CREATETIME"), "title", s(a, "TITLE"),
                        "content", s(a, "CONTENT"), "remind_type", s(a, "REMINDTYPE"), "remind", s(a, "REMIND"), "cycle", s(a, "CYCLE"),
                        "label", s(a, "LABEL")));
            }
            return o("conum", String.valueOf(both.size()), "friend", o("id", fid, "nickname", r.db.nick(fid), "headimg", s(u, "HEADIMG"),
                    "sex", s(u, "SEX"), "code", s(u, "PHONE")), "relyaffairlist", rely, "shareaffairlist", share);
        });
        ops.put("2014", r -> {
            String uid = r.me();
            JsonObject a = r.db.need("affairs", r.p("AFFID"), "事务不存在");
            if (!s(a, "UID").equals(uid) && !s(a, "FID").equals(uid)) throw new Server.Fail("事务不存在");
            List<JsonObject> talks = new ArrayList<>();
            for (JsonElement e : arr(a, "TALKS")) {
                JsonObject t = e.getAsJsonObject();
                talks.add(o("id", s(t, "ID"), "nickname", r.db.nick(s(t, "UID")), "uid", s(t, "UID"), "remark", "", "content", s(t, "CONTENT"),
                        "affairid", s(a, "ID"), "addtime", s(t, "CREATETIME")));
            }
            Collections.reverse(talks);
            return o("id", (int) num(s(a, "ID")), "sourceid", s(a, "UID"), "sourcename", r.db.nick(s(a, "UID")), "title", s(a, "TITLE"),
                    "nickname", r.db.nick(s(a, "UID")), "uid", s(a, "UID"), "content", s(a, "CONTENT"), "talknum", String.valueOf(talks.size()),
                    "isdone", s(a, "ISDONE"), "cycle", s(a, "CYCLE"), "special", "", "remind", s(a, "REMIND"), "label", s(a, "LABEL"),
                    "foldname", s(a, "FOLDNAME"), "ishare", s(a, "KIND").equals("share") ? "1" : "0", "sharetype", "",
                    "sharename", r.db.nick(s(a, "FID")), "enclist", new ArrayList<>(), "talklist", talks,
                    "chilist", r.db.where("affairs", c -> s(c, "PARENTID").equals(s(a, "ID"))).stream()
                            .map(c -> o("id", s(c, "ID"), "title", s(c, "TITLE"), "isdone", s(c, "ISDONE"))).collect(Collectors.toList()));
        });
    }

    // ---- pages ----

    static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    static String button(String label, String script) {
        return "<button onclick=\"" + esc(script) + "\">" + label + "</button> ";
    }

    /** The post page: with bridge, the noteDetails.do page whose controls call the app's `wv` object. */
    static String postPage(JsonObject p, boolean bridge) {
        Db d = Server.db;
        String id = s(p, "ID"), title = s(p, "TITLE");
        String text = s(p, "CONTENT").replaceAll("<img>[^<]*</img>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        StringBuilder b = new StringBuilder();
        if (bridge) b.append(button("返回", "wv.goBack()")).append(button("分享", "wv.share(" + js(title) + "," + js(text.length() > 50 ? text.substring(0, 50) : text) + ")"));
        b.append("<h2>").append(esc(title)).append("</h2><p>").append(esc(d.nick(s(p, "UID")))).append(" · ")
                .append(esc(s(d.get("sections", s(p, "MID")), "NAME"))).append(" · ").append(esc(s(p, "CREATETIME"))).append(" · 阅读 ")
                .append(esc(s(p, "READNUM"))).append("</p><div>")
                .append(s(p, "CONTENT").replaceAll("<img>([^<]*)</img>", "<img src=\"$1\">")).append("</div>");
        List<JsonObject> cs = oldest(d.where("postComments", c -> s(c, "NID").equals(id)));
        b.append("<h3>评论（").append(cs.size()).append("）</h3>");
        for (JsonObject c : cs) {
            if (!s(c, "PARENTID").equals("0")) continue;
            b.append("<div class=\"c\">").append(comment(d, c, s(c, "ID"), bridge));
            for (JsonObject x : cs) if (s(x, "PARENTID").equals(s(c, "ID"))) b.append("<div class=\"r\">").append(comment(d, x, s(c, "ID"), bridge)).append("</div>");
            b.append("</div>");
        }
        if (bridge) b.append("<p>").append(button("写评论", "wv.comment(" + js(id) + ")")).append("</p>");
        return Server.html(title, b.toString());
    }

    static String comment(Db d, JsonObject c, String top, boolean bridge) {
        String name = d.nick(s(c, "UID")), to = s(c, "TOUID");
        String tname = name.isEmpty() ? "用户" : name.replace(",", "，");
        return "<b>" + esc(name) + "</b>" + (to.isEmpty() ? "" : " 回复 <b>" + esc(d.nick(to)) + "</b>") + "：" + esc(s(c, "CONTENT"))
                + " <small>" + esc(s(c, "CREATETIME")) + "</small> "
                + (bridge ? button("回复", "wv.reComments(" + js(s(c, "NID") + "," + top + "," + s(c, "UID") + "," + tname) + ")") : "");
    }

    /** The old forum page: the posts, each opening its noteDetails.do page, with a comment control. */
    static String forumPage(String uid) {
        Db d = Server.db;
        StringBuilder b = new StringBuilder(button("返回", "wv.goBack()") + "<h2>论坛</h2>");
        for (JsonObject p : newest(d.t("posts"))) {
            JsonObject row = d.post(p);
            b.append("<div class=\"c\"><a href=\"").append(esc(NOTE + "?NOTE_ID=" + s(p, "ID") + "&UID=" + uid)).append("\">")
                    .append(esc(s(p, "TITLE"))).append("</a><br>").append(esc(s(row, "NICKNAME"))).append(" · ").append(esc(s(row, "MODULENAME")))
                    .append(" · 阅读 ").append(esc(s(row, "READNUM"))).append(" · 评论 ").append(esc(s(row, "REPLYNUM"))).append(" ")
                    .append(button("评论", "wv.comment(" + js(s(p, "ID")) + ")")).append("</div>");
        }
        return Server.html("论坛", b.toString());
    }
}
