package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Db.has;
import static backend.Db.newest;
import static backend.Db.num;
import static backend.Db.o;
import static backend.Db.oldest;
import static backend.Db.s;

/**
 * Stand-in backend: news, videos, search, messages, used machines, banners, ads, regions and the video report
 * (API.md OPs 1011-1018, 1021, 1022, 1014, 1043, 1052, 1053, 1058, 1061, 1063, 1065, 1068-1070).
 */
class HomeOps {
    static void add(Map<String, Server.Op> ops) {
        ops.put("1011", r -> {
            List<JsonObject> all = newest(r.db.t("news"));
            return o("inforlist", r.page(all, r.db::news), "totalnum", String.valueOf(all.size()));
        });
        ops.put("1012", r -> {
            JsonObject n = r.db.need("news", r.p("INFID"), "资讯不存在");
            JsonObject d = r.db.news(n);
            d.addProperty("iscollect", r.db.marks("collections", r.uid(), "0", s(n, "ID")).isEmpty() ? "0" : "1");
            List<JsonObject> cs = oldest(r.db.where("newsComments", c -> s(c, "INFID").equals(s(n, "ID"))));
            return o("infordetail", d, "inforcommet", r.page(cs, c -> o("NICKNAME", r.db.nick(s(c, "UID")),
                    "HEADIMG", s(r.db.get("users", s(c, "UID")), "HEADIMG"), "CONTENT", s(c, "CONTENT"), "CREATETIME", s(c, "CREATETIME"),
                    "rank", String.valueOf(cs.indexOf(c) + 1))));
        });
        ops.put("1013", r -> {
            String uid = r.me();
            r.db.need("news", r.p("INFID"), "资讯不存在");
            r.db.add("newsComments", o("INFID", r.p("INFID"), "UID", uid, "CONTENT", r.p("CONTENT", "评论内容不能为空")));
            return r.ok("评论成功");
        });
        ops.put("1014", r -> {
            String parent = "1".equals(r.p("TYPE")) ? "0" : s(r.db.need("regions", r.p("PARID"), "地区不存在"), "ID");
            return r.db.where("regions", g -> s(g, "PARENTID").equals(parent)).stream()
                    .map(g -> o("name", s(g, "NAME"), "id", s(g, "ID"))).collect(Collectors.toList());
        });
        ops.put("1065", r -> r.db.where("regions", g -> s(g, "PARENTID").equals("0")).stream()
                .map(g -> o("name", s(g, "NAME"), "id", s(g, "ID"), "childList", r.db.where("regions", c -> s(c, "PARENTID").equals(s(g, "ID")))
                        .stream().map(c -> o("name", s(c, "NAME"), "id", s(c, "ID"))).collect(Collectors.toList())))
                .collect(Collectors.toList()));
        ops.put("1015", r -> r.page(r.db.t("videoTypes"), t -> {
            List<JsonObject> vs = newest(r.db.where("videos", v -> s(v, "TYPEID").equals(s(t, "ID"))));
            return o("ID", s(t, "ID"), "TITLE", s(t, "TITLE"), "INTRODUCTION", s(t, "INTRODUCTION"), "num", String.valueOf(vs.size()),
                    "videolist", vs.stream().limit(4).map(v -> Db.pick(v, "IMG", "ID")).collect(Collectors.toList()));
        }));
        ops.put("1016", r -> {
            String type = r.p("TYPEID"), label = r.p("MACHTYPE"), key = r.p("KAYWORD"), mark = r.p("TYPE");
            if (!type.isEmpty()) r.db.need("videoTypes", type, "视频分类不存在");
            if (!label.isEmpty()) r.db.need("videoLabels", label, "机型不存在");
            List<JsonObject> vs = newest(r.db.where("videos", v -> (type.isEmpty() || s(v, "TYPEID").equals(type))
                    && (label.isEmpty() || s(v, "LABELID").equals(label)) && has(s(v, "TITLE"), key)
                    && (!mark.equals("1") || s(v, "HOME").equals("1")) && (!mark.equals("2") || s(v, "CHOICE").equals("1"))));
            return o("videonum", String.valueOf(vs.size()), "videoList", r.page(vs, v -> r.db.video(v, r.uid())));
        });
        ops.put("1017", r -> {
            JsonObject v = r.db.need("videos", r.p("VIDEOID"), "视频不存在");
            String id = s(v, "ID"), uid = r.uid();
            JsonObject d = r.db.video(v, uid);
            JsonObject detail = Db.pick(v, "ID", "TITLE", "IMG", "URL", "CONTENT", "INTRODUCTION");
            detail.addProperty("COMMENT", s(d, "COMMENT"));
            detail.addProperty("PRAISENUM", (int) num(s(d, "PRAISENUM")));
            detail.addProperty("ATTENTIONS", (int) num(s(d, "ATTENTIONS")));
            detail.addProperty("isparaise", s(d, "isparaise"));
            detail.addProperty("iscollect", s(d, "iscollect"));
            List<JsonObject> all = r.db.where("videoComments", c -> s(c, "VIDEOID").equals(id));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newest(all)) {
                if (!s(c, "PARENTID").equals("0")) continue;
                List<JsonObject> replies = oldest(r.db.where("videoComments", x -> s(x, "PARENTID").equals(s(c, "ID"))));
                JsonObject row = Db.pick(c, "ID", "UID", "CONTENT", "CREATETIME");
                row.addProperty("NICKNAME", r.db.nick(s(c, "UID")));
                row.addProperty("HEADIMG", s(r.db.get("users", s(c, "UID")), "HEADIMG"));
                row.addProperty("PRAISENUM", r.db.marks("praises", null, "0", s(c, "ID")).size());
                row.addProperty("isparaise", r.db.marks("praises", uid, "0", s(c, "ID")).isEmpty() ? "0" : "1");
                row.addProperty("OBJID", s(c, "ID"));
                row.add("chilist", Server.GSON.toJsonTree(replies.stream().map(x -> o("ID", s(x, "ID"), "UID", s(x, "UID"),
                        "NICKNAME", r.db.nick(s(x, "UID")), "CONTENT", s(x, "CONTENT"), "CREATETIME", s(x, "CREATETIME"),
                        "PARENTID", s(x, "PARENTID"), "PRAISENUM", String.valueOf(r.db.marks("praises", null, "0", s(x, "ID")).size()),
                        "TOUID", s(x, "TOUID"), "TONAME", s(x, "TOUID").isEmpty() ? "" : r.db.nick(s(x, "TOUID")))).collect(Collectors.toList())));
                rows.add(row);
            }
            return o("comnum", String.valueOf(all.size()), "viDetail", detail, "videcommet", rows);
        });
        ops.put("1018", r -> {
            String uid = r.me();
            JsonObject v = r.db.need("videos", r.p("VIDEOID"), "视频不存在");
            String parent = r.p("PARENTID").isEmpty() ? "0" : r.p("PARENTID"), to = r.p("TOUID");
            if (!parent.equals("0")) {
                JsonObject c = r.db.need("videoComments", parent, "评论不存在");
                if (!s(c, "VIDEOID").equals(s(v, "ID")) || !s(c, "PARENTID").equals("0")) throw new Server.Fail("评论不存在");
            }
            if (!to.isEmpty()) r.db.need("users", to, "用户不存在");
            r.db.add("videoComments", o("VIDEOID", s(v, "ID"), "UID", uid, "PARENTID", parent, "TOUID", to,
                    "CONTENT", r.p("CONTENT", "评论内容不能为空")));
            return r.ok("评论成功");
        });
        ops.put("1061", r -> {
            String uid = r.me(), type = r.p("TYPE"), id = r.p("OBJID");
            if (!type.matches("[01]")) throw new Server.Fail("点赞类型错误");
            r.db.need(type.equals("0") ? "videoComments" : "videos", id, type.equals("0") ? "评论不存在" : "视频不存在");
            List<JsonObject> marks = r.db.marks("praises", uid, type, id);
            if ("1".equals(r.p("MTYPE"))) {
                if (!marks.isEmpty()) throw new Server.Fail("您已经赞过了");
                r.db.t("praises").add(o("UID", uid, "TYPE", type, "OBJID", id));
                return r.ok("点赞成功");
            }
            if (marks.isEmpty()) throw new Server.Fail("您还没有赞过");
            r.db.t("praises").removeAll(marks);
            return r.ok("已取消点赞");
        });
        ops.put("Video/10069", r -> {
            String uid = r.me();
            r.db.need("videos", r.p("video_id"), "视频不存在");
            r.db.add("reports", o("UID", uid, "VIDEOID", r.p("video_id"), "DES", r.p("des", "请输入举报内容")));
            return r.ok("举报成功，我们会尽快处理");
        });
        ops.put("1068", r -> r.db.t("videoLabels").stream().map(l -> Db.pick(l, "ID", "NAME")).collect(Collectors.toList()));
        ops.put("1021", r -> r.page(newest(r.db.where("messages", m -> s(m, "UID").isEmpty() || s(m, "UID").equals(r.uid()))),
                m -> Db.pick(m, "ID", "TITLE", "TYPE", "CONTENT", "CREATETIME")));
        ops.put("1022", r -> {
            JsonObject m = r.db.need("messages", r.p("NEWSID"), "消息不存在");
            if (!s(m, "UID").isEmpty() && !s(m, "UID").equals(r.uid())) throw new Server.Fail("消息不存在");
            return Db.pick(m, "ID", "TITLE", "TYPE", "CONTENT", "CREATETIME");
        });
        ops.put("1043", r -> r.db.where("banners", b -> s(b, "TYPE").equals(r.p("TYPE"))).stream()
                .map(b -> Db.pick(b, "IMG", "BTYPE", "OBJID", "TYPE")).collect(Collectors.toList()));
        ops.put("1069", r -> r.db.where("ads", a -> s(a, "TYPE").equals(r.p("TYPE"))).stream().map(a -> {
            JsonObject row = Db.pick(a, "ID", "NAME", "IMG", "TITLE", "TYPE");
            row.addProperty("URL", Server.BASE + "/mechanic_api/page/ad.html?ID=" + s(a, "ID"));
            return row;
        }).collect(Collectors.toList()));
        ops.put("1070", r -> newest(r.db.where("machines", m -> s(m, "USED").equals("1"))).stream().limit(10)
                .map(Db::used).collect(Collectors.toList()));
        ops.put("1052", r -> {
            String type = r.p("MARCHTYPEID"), brand = r.p("BRANDID"), key = r.p("KEYWORD"), sort = r.p("SORTCODE");
            if (!type.isEmpty()) r.db.need("types", type, "分类不存在");
            if (!brand.isEmpty()) r.db.need("brands", brand, "品牌不存在");
            String a = r.p("ADDRESS"), city = a.substring(a.lastIndexOf('-') + 1).trim();
            // the title menu's text names a city only after one was picked; other text filters nothing
            String place = r.db.where("regions", g -> !city.isEmpty() && (s(g, "NAME").equals(city) || s(g, "NAME").equals(city + "市")))
                    .isEmpty() ? "" : city;
            List<JsonObject> l = newest(r.db.where("machines", m -> s(m, "USED").equals("1")
                    && MachineOps.ofType(r.db, m, type)
                    && (brand.isEmpty() || s(m, "BRANDID").equals(brand)) && has(s(m, "NAME"), key) && s(m, "ADDRESS").contains(place)));
            Comparator<JsonObject> price = Comparator.comparingDouble(m -> s(m, "PRICETYPE").equals("0") ? num(s(m, "PRICE")) : Double.MAX_VALUE);
            if (sort.equals("1")) l.sort(price);
            if (sort.equals("2")) l.sort(Comparator.<JsonObject, Boolean>comparing(m -> !s(m, "PRICETYPE").equals("0"))
                    .thenComparing(price.reversed()));
            if (sort.equals("3")) l.sort(Comparator.comparingDouble(m -> num(s(m, "HOURS"))));
            if (sort.equals("4")) l.sort(Comparator.<JsonObject, String>comparing(m -> s(m, "YEARS")).reversed());
            if (sort.equals("5")) l.sort(Comparator.<JsonObject>comparingDouble(m -> num(s(m, "VIEWS"))).reversed());
            return r.page(l, Db::used);
        });
        ops.put("1053", r -> {
            JsonObject m = r.db.usedMachine(r.p("MACHINEID"));
            m.addProperty("VIEWS", String.valueOf((int) num(s(m, "VIEWS")) + 1));
            JsonObject d = Db.pick(m, "ID", "NAME", "IMG", "WHOLEIMGS", "PARTIMGS", "OTHERIMGS", "LABELS", "YEARS", "HOURS", "ADDRESS",
                    "PRICETYPE", "DOWNPAY", "PRICE", "SELLERPHONE", "SELLERNAME", "SELLERSAID", "CREATETIME", "CODENUM");
            d.addProperty("iscollect", r.db.marks("collections", r.uid(), "2", s(m, "ID")).isEmpty() ? "0" : "1");
            return d;
        });
        ops.put("1058", r -> newest(r.db.where("posts", p -> !"1".equals(r.p("TYPE")) || s(p, "HOME").equals("1"))).stream()
                .limit(Server.PAGE_SIZE).map(r.db::post).collect(Collectors.toList()));
        ops.put("1063", r -> {
            String key = r.p("KEYWORD");
            switch (r.p("TYPE")) {
                case "0":
                    return r.page(newest(r.db.where("news", n -> has(s(n, "TITLE"), key))), r.db::news);
                case "1":
                    return r.page(newest(r.db.where("videos", n -> has(s(n, "TITLE"), key))), Db::vlite);
                case "2":
                    return r.page(newest(r.db.where("posts", n -> has(s(n, "TITLE"), key))), r.db::post);
                case "3":
                    return r.page(newest(r.db.where("machines", m -> s(m, "USED").equals("1") && has(s(m, "NAME"), key))), Db::used);
                case "4":
                    return r.page(newest(MachineOps.newMachines(r.db).stream().filter(m -> has(s(m, "NAME"), key))
                            .collect(Collectors.toList())), Db::machine);
                default:
                    throw new Server.Fail("搜索类型错误");
            }
        });
    }
}
