package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static backend.Db.arr;
import static backend.Db.newest;
import static backend.Db.num;
import static backend.Db.o;
import static backend.Db.s;

/**
 * Stand-in backend: machine types, brands, new machines, a user's store and jobs
 * (API.md OPs 1023-1037, 1039-1042, 1045, 1071).
 */
class MachineOps {
    /** Whether machine m is of the type, or of a type in the group, typeId. */
    static boolean ofType(Db db, JsonObject m, String typeId) {
        return typeId.isEmpty() || s(m, "TYPEID").equals(typeId) || s(db.get("types", s(m, "TYPEID")), "PARENTID").equals(typeId);
    }

    static List<JsonObject> newMachines(Db db) {
        return db.where("machines", m -> s(m, "USED").equals("0"));
    }

    /** Brands grouped by the pinyin initial of their name (kept in the seed as INITIAL), A to Z. */
    static List<JsonObject> brandGroups(List<JsonObject> brands) {
        Map<String, List<JsonObject>> g = new TreeMap<>();
        for (JsonObject b : brands) g.computeIfAbsent(s(b, "INITIAL"), k -> new ArrayList<>()).add(Db.pick(b, "ID", "NAME", "LOGO"));
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : g.entrySet()) l.add(o("ID", e.getKey(), "NAME", e.getKey(), "children", e.getValue()));
        return l;
    }

    static JsonObject job(Db db, JsonObject j) {
        JsonObject r = Db.pick(j, "ID", "UID", "POSITION", "WAGES", "EXPER", "NEEDNUM", "EDUCATION", "AGE", "SEX", "DUTY", "REQUIRE",
                "WORKPLACE", "DEPARTMENT", "EFFECTIME", "STATUS", "CREATETIME");
        r.addProperty("delivenum", String.valueOf(db.where("applicants", a -> s(a, "POSTID").equals(s(j, "ID"))).size()));
        return r;
    }

    static void add(Map<String, Server.Op> ops) {
        ops.put("1023", r -> r.db.where("types", t -> s(t, "PARENTID").equals("0")).stream().map(g -> {
            JsonObject row = Db.pick(g, "ID", "NAME", "PARENTID");
            row.add("children", Server.GSON.toJsonTree(r.db.where("types", t -> s(t, "PARENTID").equals(s(g, "ID"))).stream()
                    .map(t -> Db.pick(t, "ID", "NAME", "PARENTID")).collect(Collectors.toList())));
            return row;
        }).collect(Collectors.toList()));
        ops.put("1024", r -> brandGroups(r.db.t("brands")));
        ops.put("1025", r -> Db.pick(r.db.need("brands", r.p("BRANDID"), "品牌不存在"), "ID", "NAME", "LOGO", "IMG", "INTRODUCTION", "BRIEF",
                "HANDLETIME", "ADDRESS", "WEBSITE"));
        ops.put("1026", r -> {
            String brand = s(r.db.need("brands", r.p("BRANDID"), "品牌不存在"), "ID");
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject t : r.db.t("types")) {
                if (s(t, "PARENTID").equals("0") || newMachines(r.db).stream()
                        .noneMatch(m -> s(m, "BRANDID").equals(brand) && s(m, "TYPEID").equals(s(t, "ID")))) continue;
                JsonObject g = r.db.get("types", s(t, "PARENTID"));
                groups.computeIfAbsent(s(g, "ID"), k -> o("NAME", s(g, "NAME"), "BRANID", brand, "PARENTID", s(g, "ID"), "children", new ArrayList<>()))
                        .getAsJsonArray("children").add(o("NAME", s(t, "NAME"), "CHID", s(t, "ID"), "BRANID", brand));
            }
            return new ArrayList<>(groups.values());
        });
        ops.put("1027", r -> {
            String brand = s(r.db.need("brands", r.p("BRANDID"), "品牌不存在"), "ID");
            return r.page(newest(r.db.where("news", n -> s(n, "BRANDID").equals(brand))), r.db::news);
        });
        ops.put("1028", r -> {
            String type = s(r.db.need("types", r.p("MARCHTYPEID"), "分类不存在"), "ID");
            // per key parameter of the type's machines: one choice for each value they have
            Map<String, Map<String, String>> values = new LinkedHashMap<>();
            for (JsonObject m : newMachines(r.db)) {
                if (!ofType(r.db, m, type)) continue;
                for (JsonElement e : Db.keyParams(m)) {
                    JsonObject p = e.getAsJsonObject();
                    if (!s(p, "PARAMVALUE").isEmpty()) {
                        values.computeIfAbsent(s(p, "NAME"), k -> new TreeMap<>(Comparator.comparingDouble(Db::num).thenComparing(v -> v)))
                                .put(s(p, "PARAMVALUE"), s(p, "UNITS"));
                    }
                }
            }
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> e : values.entrySet()) {
                String pid = String.valueOf(l.size() + 1);
                List<JsonObject> ch = new ArrayList<>();
                for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                    ch.add(o("ID", pid + "-" + (ch.size() + 1), "PARAMID", pid, "SCOPE", "2", "MINVAL", v.getKey(), "MAXVAL", v.getKey(),
                            "CODE", v.getKey(), "FILTERVALUE", v.getKey() + v.getValue()));
                }
                l.add(o("NAME", e.getKey(), "PARAMID", pid, "children", ch));
            }
            return l;
        });
        ops.put("1029", r -> {
            String type = r.p("MARCHTYPEID"), brand = r.p("BARNDID"), sale = r.p("ONSALE"), hot = r.p("ISHOT");
            if (!type.isEmpty()) r.db.need("types", type, "分类不存在");
            if (!brand.isEmpty()) r.db.need("brands", brand, "品牌不存在");
            List<JsonObject> l = newMachines(r.db).stream().filter(m -> ofType(r.db, m, type) && (brand.isEmpty() || s(m, "BRANDID").equals(brand))
                    && (sale.isEmpty() || s(m, "ONSALE").equals(sale))).collect(Collectors.toList());
            if (hot.equals("0")) l = newest(l);
            if (hot.equals("1")) l.sort(Comparator.<JsonObject>comparingDouble(m -> num(s(m, "HOT"))).reversed());
            return o("machinenum", String.valueOf(l.size()), "machinelist", r.page(l, Db::machine));
        });
        ops.put("1030", r -> Db.machine(r.db.need("machines", r.p("MACHINEID"), "机型不存在")));
        ops.put("1031", r -> Db.keyParams(r.db.need("machines", r.p("MACHINEID"), "机型不存在")));
        ops.put("1032", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : arr(r.db.need("machines", r.p("MACHINEID"), "机型不存在"), "PARAMS")) {
                JsonObject g = e.getAsJsonObject();
                l.add(o("NAME", s(g, "NAME"), "params", arr(g, "params"), "children", arr(g, "children")));
            }
            return l;
        });
        ops.put("1033", r -> {
            JsonObject m = r.db.need("machines", r.p("MACHINEID"), "机型不存在");
            return r.page(newest(r.db.where("news", n -> s(n, "MACHINEID").equals(s(m, "ID"))
                    || !s(m, "BRANDID").isEmpty() && s(n, "BRANDID").equals(s(m, "BRANDID")))), r.db::news);
        });
        ops.put("1034", r -> {
            JsonObject m = r.db.need("machines", r.p("MACHINEID"), "机型不存在");
            return r.page(newest(r.db.where("videos", v -> s(v, "MACHINEID").equals(s(m, "ID")))), v -> r.db.video(v, r.uid()));
        });
        ops.put("1035", r -> {
            String type = s(r.db.need("types", r.p("MARCHTYPEID"), "分类不存在"), "ID");
            return brandGroups(r.db.where("brands", b -> newMachines(r.db).stream()
                    .anyMatch(m -> s(m, "BRANDID").equals(s(b, "ID")) && ofType(r.db, m, type))));
        });
        ops.put("1036", r -> {
            JsonObject t = r.db.need("types", r.p("MARCHTYPEID"), "分类不存在");
            return r.db.where("types", x -> s(x, "PARENTID").equals(s(t, "PARENTID"))).stream()
                    .map(x -> Db.pick(x, "ID", "NAME", "PARENTID")).collect(Collectors.toList());
        });
        ops.put("1037", r -> {
            String uid = r.me();
            return r.page(newest(r.db.where("machines", m -> s(m, "STOREUID").equals(uid))), m -> {
                JsonObject row = Db.machine(m);
                row.addProperty("MACHINEOLD", s(m, "MACHINEOLD"));
                return row;
            });
        });
        ops.put("1039", r -> {
            JsonObject j = o("UID", r.me(), "STATUS", "0");
            String[][] fields = {{"POSITION", "职位名称"}, {"WAGES", "薪资"}, {"EXPER", "工作经验"}, {"NEEDNUM", "招聘人数"},
                    {"EDUCATION", "学历"}, {"AGE", "年龄"}, {"SEX", "性别"}, {"DUTY", "岗位职责"}, {"REQUIRE", "任职要求"},
                    {"WORKPLACE", "工作地点"}, {"DEPARTMENT", "职位标签"}, {"EFFECTIME", "有效期"}};
            for (String[] f : fields) j.addProperty(f[0], r.p(f[0], "请填写" + f[1]));
            r.db.add("jobs", j);
            return r.ok("发布成功");
        });
        ops.put("1040", r -> {
            String uid = r.me();
            return r.page(newest(r.db.where("jobs", j -> s(j, "UID").equals(uid))), j -> job(r.db, j));
        });
        ops.put("1041", r -> job(r.db, r.mine("jobs", "POSTID", "职位不存在")));
        ops.put("1042", r -> {
            String brand = s(r.db.need("brands", r.p("BRANDID"), "品牌不存在"), "ID");
            String type = s(r.db.need("types", r.p("MARCHTYPEID"), "分类不存在"), "ID");
            return r.page(newMachines(r.db).stream().filter(m -> s(m, "BRANDID").equals(brand) && ofType(r.db, m, type))
                    .collect(Collectors.toList()), m -> o("ID", s(m, "ID"), "NAME", s(m, "NAME"), "IMG", s(m, "IMG"),
                    "PRICE", s(m, "PRICE"), "ONSALE", s(m, "STOCK")));
        });
        ops.put("1045", r -> {
            String job = s(r.mine("jobs", "POSTID", "职位不存在"), "ID"), type = r.p("TYPE");
            if (!type.matches("[02]")) throw new Server.Fail("类型错误");
            return r.page(newest(r.db.where("applicants", a -> s(a, "POSTID").equals(job) && (type.equals("2") || s(a, "STATUS").equals("0")))),
                    a -> Db.pick(a, "ID", "CVID", "POSTID", "NAME", "EDUCAT", "GIFT", "WORKTIME", "STATUS", "REMARK", "CREATETIME"));
        });
        ops.put("1071", r -> r.db.where("brands", b -> s(b, "HOT").equals("1")).stream().map(b -> Db.pick(b, "ID", "NAME", "LOGO"))
                .collect(Collectors.toList()));
    }
}
