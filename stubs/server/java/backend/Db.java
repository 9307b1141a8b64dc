package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in backend (test/demo replacement for the app's server): its data, loaded from seed.json and kept in memory
 * with what users add while it runs, and the row shapes several OPs share (API.md §2.0).
 * Every record is a JsonObject keyed by "ID" in a named table.
 */
class Db {
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** PHONE + "/" + TYPE -> {code, expiry millis}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** user ID -> the TOKEN its latest login handed out. */
    final Map<String, String> tokens = new HashMap<>();
    /** the last ID given out per table, so that IDs of deleted records are not reused */
    final Map<String, Long> lastIds = new HashMap<>();
    /** uploaded files by path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The 1009 record {version, downloadurl, ispast}. */
    JsonObject version;
    private final Random random = new Random();

    Db(String seedPath) throws Exception {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                List<JsonObject> rows = t(e.getKey());
                for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
            }
            version = seed.getAsJsonObject("version");
        }
    }

    /** The valid code last sent to PHONE for TYPE, or null (tests: Server.code). */
    String code(String phone, String type) {
        String[] c = codes.get(phone + "/" + type);
        return c == null || Long.parseLong(c[1]) < System.currentTimeMillis() ? null : c[0];
    }

    String newCode(String phone, String type) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, new String[]{c, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
        return c;
    }

    /** Spends the code if it matches. */
    boolean useCode(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(code(phone, type))) return false;
        codes.remove(phone + "/" + type);
        return true;
    }

    String newToken(String uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, t);
        return t;
    }

    List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject get(String table, String id) {
        for (JsonObject o : t(table)) if (s(o, "ID").equals(id)) return o;
        return null;
    }

    JsonObject need(String table, String id, String msg) {
        JsonObject o = id == null || id.isEmpty() ? null : get(table, id);
        if (o == null) throw new Server.Fail(msg);
        return o;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Stores rec, with the next ID and the current time unless it has its own (tests: Server.add). */
    JsonObject add(String table, JsonObject rec) {
        if (s(rec, "ID").isEmpty()) {
            long max = lastIds.getOrDefault(table, 0L);
            for (JsonObject o : t(table)) max = Math.max(max, (long) num(s(o, "ID")));
            lastIds.put(table, max + 1);
            rec.addProperty("ID", String.valueOf(max + 1));
        }
        if (s(rec, "CREATETIME").isEmpty()) rec.addProperty("CREATETIME", now());
        t(table).add(rec);
        return rec;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The number a text starts with ("3200小时" -> 3200), 0 if none. */
    static double num(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*-?\\d+(\\.\\d+)?").matcher(v);
        return m.find() ? Double.parseDouble(m.group().trim()) : 0;
    }

    static boolean has(String text, String key) {
        return text.toLowerCase().contains(key.toLowerCase());
    }

    /** Builds an object from key/value pairs; a null value becomes "". */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Collection) o.add((String) kv[i], Server.GSON.toJsonTree(v));
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    /** A copy of the given fields of src as strings ("" when absent). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(src, k));
        return o;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    /** Newest first: by CREATETIME, then by ID. */
    static final Comparator<JsonObject> NEWEST = Comparator.<JsonObject, String>comparing(o -> s(o, "CREATETIME"))
            .thenComparingDouble(o -> num(s(o, "ID"))).reversed();

    static List<JsonObject> newest(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort(NEWEST);
        return c;
    }

    /** Oldest first: newest() the other way round. */
    static List<JsonObject> oldest(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort(NEWEST.reversed());
        return c;
    }

    static List<String> split(String list) {
        List<String> l = new ArrayList<>();
        for (String p : list.split(",")) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    // ---- shared lookups and row shapes (API.md §2.0) ----

    /** The name a user shows: nickname, else phone. */
    String nick(String uid) {
        JsonObject u = get("users", uid);
        return s(u, "NICKNAME").isEmpty() ? s(u, "PHONE") : s(u, "NICKNAME");
    }

    /**
     * The rows of table (collections or praises) by which user uid marks record objId of the type: by any user when uid
     * is null, none for "" (nobody logged in).
     */
    List<JsonObject> marks(String table, String uid, String type, String objId) {
        return uid != null && uid.isEmpty() ? new ArrayList<>() : where(table, c -> (uid == null || s(c, "UID").equals(uid))
                && s(c, "TYPE").equals(type) && s(c, "OBJID").equals(objId));
    }

    /** The used machine (USED "1") of the ID. */
    JsonObject usedMachine(String id) {
        JsonObject m = need("machines", id, "二手机不存在");
        if (!s(m, "USED").equals("1")) throw new Server.Fail("二手机不存在");
        return m;
    }

    JsonObject news(JsonObject n) {
        return pick(n, "ID", "TITLE", "INTRODUCTION", "CREATETIME", "CONTENT", "PICPROP", "IMGS");
    }

    JsonObject video(JsonObject v, String uid) {
        String id = s(v, "ID");
        JsonObject r = pick(v, "ID", "TITLE", "IMG", "CONTPROP");
        // the seed's count plus the users' collections (the app counts a collect as one more)
        r.addProperty("ATTENTIONS", String.valueOf((int) num(s(v, "ATTENTIONS")) + marks("collections", null, "1", id).size()));
        r.addProperty("MACHNAME", s(get("videoLabels", s(v, "LABELID")), "NAME"));
        r.addProperty("PRAISENUM", String.valueOf(marks("praises", null, "1", id).size()));
        r.addProperty("COMMENT", String.valueOf(where("videoComments", c -> s(c, "VIDEOID").equals(id)).size()));
        r.addProperty("isparaise", marks("praises", uid, "1", id).isEmpty() ? "0" : "1");
        r.addProperty("iscollect", marks("collections", uid, "1", id).isEmpty() ? "0" : "1");
        return r;
    }

    static JsonObject vlite(JsonObject v) {
        return pick(v, "ID", "TITLE", "IMG", "URL");
    }

    /** The machine's first parameter group (its key parameters). */
    static JsonArray keyParams(JsonObject m) {
        JsonArray groups = arr(m, "PARAMS");
        return groups.size() == 0 ? new JsonArray() : arr(groups.get(0).getAsJsonObject(), "params");
    }

    static JsonObject machine(JsonObject m) {
        JsonObject r = pick(m, "ID", "NAME", "IMG", "PRICE", "WHOLEIMGS", "PARTIMGS", "OTHERIMGS");
        r.add("params", keyParams(m));
        return r;
    }

    static JsonObject used(JsonObject m) {
        return pick(m, "ID", "NAME", "IMG", "LABELS", "ADDRESS", "HOURS", "YEARS", "PRICETYPE", "PRICE", "DOWNPAY");
    }

    JsonObject post(JsonObject p) {
        String id = s(p, "ID");
        JsonObject u = get("users", s(p, "UID"));
        JsonObject r = pick(p, "TITLE", "READNUM", "UPNUM", "IMG");
        r.addProperty("NOTE_ID", id);
        r.addProperty("NICKNAME", nick(s(p, "UID")));
        r.addProperty("HEADIMG", s(u, "HEADIMG"));
        r.addProperty("MODULENAME", s(get("sections", s(p, "MID")), "NAME"));
        r.addProperty("REPLYNUM", String.valueOf(where("postComments", c -> s(c, "NID").equals(id)).size()));
        r.addProperty("COLLECTNUM", String.valueOf(marks("collections", null, "3", id).size()));
        r.addProperty("PICPROP", String.valueOf(Math.min(3, split(s(p, "IMG")).size())));
        return r;
    }
}
