package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Db.newest;
import static backend.Db.o;
import static backend.Db.s;

/**
 * Stand-in backend: the user's own records: feedback, addresses, balance records, collections and bookings of used
 * machines (API.md OPs 1006-1008, 1010, 1019, 1051, 1072, and 1073, the booking the app sends from ShowYuyueDialog).
 */
class MineOps {
    /** The tables collected records live in, by collection TYPE. */
    static final String[] KINDS = {"news", "videos", "machines", "posts"};

    static List<JsonObject> addresses(Db db, String uid) {
        List<JsonObject> l = newest(db.where("addresses", a -> s(a, "UID").equals(uid)));
        l.sort((a, b) -> s(b, "DEFAULT").compareTo(s(a, "DEFAULT")));
        return l;
    }

    static void add(Map<String, Server.Op> ops) {
        ops.put("1006", r -> {
            r.db.add("feedback", o("UID", r.me(), "CONTENT", r.p("CONTENT", "请输入反馈内容")));
            return r.ok("感谢您的反馈");
        });
        ops.put("1007", r -> {
            String uid = r.me(), type = r.p("TYPE");
            String[] fields = {"PROVINCES", "STREET", "CONSIGNEE", "PHONE"}, names = {"所在地区", "详细地址", "收货人", "联系电话"};
            if (type.equals("0") || type.equals("1")) {
                JsonObject a = type.equals("0") ? o("UID", uid) : r.mine("addresses", "AID", "地址不存在");
                for (int i = 0; i < fields.length; i++) a.addProperty(fields[i], r.p(fields[i], "请填写" + names[i]));
                if (type.equals("1")) return r.ok("修改成功");
                a.addProperty("DEFAULT", addresses(r.db, uid).isEmpty() ? "1" : "0");
                r.db.add("addresses", a);
                return r.ok("添加成功");
            }
            JsonObject a = r.mine("addresses", "AID", "地址不存在");
            if (type.equals("2")) {
                for (JsonObject x : addresses(r.db, uid)) x.addProperty("DEFAULT", x == a ? "1" : "0");
                return r.ok("设置成功");
            }
            if (!type.equals("3")) throw new Server.Fail("操作类型错误");
            r.db.t("addresses").remove(a);
            List<JsonObject> left = addresses(r.db, uid);
            if (s(a, "DEFAULT").equals("1") && !left.isEmpty()) left.get(0).addProperty("DEFAULT", "1");
            return r.ok("删除成功");
        });
        ops.put("1008", r -> r.page(addresses(r.db, r.me()), a -> {
            JsonObject row = Db.pick(a, "ID", "CONSIGNEE", "PHONE", "PROVINCES", "STREET", "DEFAULT");
            row.addProperty("ADDRESS", s(a, "PROVINCES") + s(a, "STREET"));
            return row;
        }));
        ops.put("1010", r -> {
            String uid = r.me();
            return r.page(newest(r.db.where("balances", b -> s(b, "UID").equals(uid))), b -> Db.pick(b, "AMOUNT", "CONTENT", "CREATETIME", "TYPE"));
        });
        ops.put("1019", r -> {
            String uid = r.me(), type = r.p("TYPE"), id = r.p("OBJID");
            if (!type.matches("[0-3]")) throw new Server.Fail("收藏类型错误");
            r.db.need(KINDS[Integer.parseInt(type)], id, "收藏的内容不存在");
            r.db.t("collections").removeAll(r.db.marks("collections", uid, type, id));
            if (!"1".equals(r.p("COLLECT"))) return r.ok("已取消收藏");
            r.db.add("collections", o("UID", uid, "TYPE", type, "OBJID", id));
            return r.ok("收藏成功");
        });
        ops.put("1051", r -> {
            String uid = r.me(), type = r.p("TYPE");
            if (!type.matches("[0-3]")) throw new Server.Fail("收藏类型错误");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newest(r.db.where("collections", c -> s(c, "UID").equals(uid) && s(c, "TYPE").equals(type)))) {
                JsonObject x = r.db.get(KINDS[Integer.parseInt(type)], s(c, "OBJID"));
                if (x != null) rows.add(x);
            }
            return r.page(rows, x -> {
                switch (type) {
                    case "0":
                        JsonObject n = r.db.news(x);
                        List<String> imgs = Db.split(s(x, "IMGS"));
                        n.addProperty("IMGS", imgs.isEmpty() ? "" : imgs.get(0));
                        return n;
                    case "1":
                        return Db.vlite(x);
                    case "2":
                        return Db.machine(x);
                    default:
                        return r.db.post(x);
                }
            });
        });
        ops.put("1073", r -> {
            String uid = r.me();
            JsonObject m = r.db.usedMachine(r.p("MACHINEID"));
            r.db.add("bookings", o("UID", uid, "MACHINEID", s(m, "ID"), "CONTACT", r.p("NAME", "请输入姓名"), "PHONE", r.p("PHONE", "请输入手机号"),
                    "TIME", r.p("TIME"), "STATUS", "0"));
            return r.ok("预约成功");
        });
        ops.put("1072", r -> {
            String uid = r.me();
            return r.page(newest(r.db.where("bookings", b -> s(b, "UID").equals(uid))), b -> o("APPOINT_RECORD_ID", s(b, "ID"),
                    "MACHINEID", s(b, "MACHINEID"), "NAME", s(r.db.get("machines", s(b, "MACHINEID")), "NAME"), "PHONE", s(b, "PHONE"),
                    "CREATETIME", s(b, "TIME").isEmpty() ? s(b, "CREATETIME") : s(b, "TIME"), "STATUS", s(b, "STATUS"),
                    "REMARK", s(b, "CONTACT"), "CONTENT", ""));
        });
    }
}
