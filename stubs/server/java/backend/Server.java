package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in backend (test/demo replacement for the app's server, written from ../shared/API.md): HTTPS on
 * 127.0.0.1:6443 for every host the app names (stubs/server/hosts), the doAction.do endpoint with its OPs, the image
 * upload, the served files and the web pages. Run alone with main(); tests call start() once.
 */
public class Server {
    /**
     * One page of a list (API.md §1.7): the app's own constant, which decides its load-more. It is a compile-time
     * constant, so javac copies its value here and the server never loads Utils (an Android class).
     */
    static final int PAGE_SIZE = com.bravavan.machine_master.tools.Utils.PAGE_SIZE;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String ACTION = "/mechanic_api/appuser/doAction.do";
    static final String BASE = "https://app.example:6443";
    /** The running server's data (in the JVM's own copy of this class, see home()). */
    static volatile Db db;
    static final Map<String, Op> OPS = new HashMap<>();
    /** The OPs whose next call fails (see failNext). */
    static final java.util.Set<String> FAILING = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    static {
        AccountOps.add(OPS);
        HomeOps.add(OPS);
        MachineOps.add(OPS);
        ForumCircleOps.add(OPS);
        MineOps.add(OPS);
    }

    interface Op {
        Object run(Req r);
    }

    /** A failure answered with CODE "1" (or the given code) and MSG. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String msg) {
            this("1", msg);
        }

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One doAction.do call: its fields, the calling user (null if anonymous) and the MSG to answer. */
    static class Req {
        final Map<String, String> p;
        final JsonObject user;
        final Db db = Server.db;
        String msg = "成功";

        Req(Map<String, String> p, JsonObject user) {
            this.p = p;
            this.user = user;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /** A field that must not be empty. */
        String p(String k, String msgIfEmpty) {
            if (p(k).trim().isEmpty()) throw new Fail(msgIfEmpty);
            return p(k);
        }

        /** The caller's ID, "" when anonymous. */
        String uid() {
            return user == null ? "" : Db.s(user, "ID");
        }

        /** The caller's ID; fails when nobody is logged in. */
        String me() {
            if (user == null) throw new Fail("请先登录");
            return uid();
        }

        JsonObject ok(String msg) {
            this.msg = msg;
            return new JsonObject();
        }

        /** The record of table whose ID is the field key and whose UID is the caller's; fails with msg otherwise. */
        JsonObject mine(String table, String key, String msg) {
            JsonObject o = db.need(table, p(key), msg);
            if (!Db.s(o, "UID").equals(me())) throw new Fail(msg);
            return o;
        }

        /** The PAGE of the list (1-based, PAGE_SIZE rows); the whole list without PAGE. */
        <T> List<T> page(List<T> l) {
            if (p("PAGE").isEmpty()) return l;
            int from;
            try {
                from = (Integer.parseInt(p("PAGE")) - 1) * PAGE_SIZE;
            } catch (NumberFormatException e) {
                throw new Fail("页码错误");
            }
            if (from < 0) throw new Fail("页码错误");
            return from >= l.size() ? l.subList(0, 0) : l.subList(from, Math.min(l.size(), from + PAGE_SIZE));
        }

        /** The rows f makes of the PAGE of the list. */
        <T> List<Object> page(List<T> l, Function<? super T, ?> f) {
            return page(l).stream().map(f).collect(Collectors.toList());
        }
    }

    /**
     * The JVM's own copy of this class, or null if this is it. Robolectric loads test code, and with it this class,
     * again in each sandbox; one server runs per JVM, so the public methods of other copies go to that one.
     */
    static Class<?> home() {
        try {
            Class<?> c = Class.forName(Server.class.getName(), false, ClassLoader.getSystemClassLoader());
            return c == Server.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Starts the server once per JVM (loading the seed); returns at once if it already runs. */
    public static synchronized void start() throws Exception {
        if (home() != null) {
            home().getMethod("start").invoke(null);
            return;
        }
        if (server != null) return;
        reset();
        String ts = System.getProperty("javax.net.ssl.trustStore");
        String ks = ts != null ? new File(new File(ts).getParentFile(), "keystore.p12").getPath() : "target/backend/keystore.p12";
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 6443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Server::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread so that its dispatcher thread is a daemon too and never holds the JVM open
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = s;
        log("backend listening on https://127.0.0.1:6443 (keystore " + ks + ")");
    }

    /** Drops what users added: the data goes back to the seed (stubs/server/seed.json). */
    public static synchronized void reset() throws Exception {
        if (home() != null) home().getMethod("reset").invoke(null);
        else {
            db = new Db("stubs/server/seed.json");
            FAILING.clear();
        }
    }

    /** The SMS stand-in for tests: the valid code last sent to PHONE for TYPE ("0" register, "1" reset, "2" login), or null. */
    public static String code(String phone, String type) throws Exception {
        if (home() != null) return (String) home().getMethod("code", String.class, String.class).invoke(null, phone, type);
        synchronized (db) {
            return db.code(phone, type);
        }
    }

    /** Sets the version 1009 offers (a newer one than the app's makes it offer the update); reset() restores the seed's. */
    public static void version(String version) throws Exception {
        if (home() != null) home().getMethod("version", String.class).invoke(null, version);
        else synchronized (db) {
            db.version.addProperty("version", version);
        }
    }

    /**
     * Adds a record (a JSON object's text, its own ID and CREATETIME kept) to a table, for tests of paging that need more
     * rows than the seed has; reset() drops it.
     */
    public static void add(String table, String json) throws Exception {
        if (home() != null) home().getMethod("add", String.class, String.class).invoke(null, table, json);
        else synchronized (db) {
            db.add(table, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /** Makes the next call of op answer a server failure (CODE "1"), for tests of the app's failure paths; reset() clears it. */
    public static void failNext(String op) throws Exception {
        if (home() != null) home().getMethod("failNext", String.class).invoke(null, op);
        else FAILING.add(op);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    static void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.equals(ACTION)) {
                reply(x, 200, "application/json;charset=UTF-8", action(form(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/mechanic_api/appuser/appUploadImg.do")) {
                reply(x, 200, "application/json;charset=UTF-8", upload(x.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith("/data/upload/")) {
                byte[] f;
                synchronized (db) {
                    f = db.files.get(path);
                }
                reply(x, 200, f != null ? type(path) : "image/png", f != null ? f : placeholder(path));
            } else {
                String html;
                synchronized (db) {
                    html = page(path, form(x.getRequestURI().getRawQuery()));
                }
                if (html == null) reply(x, 404, "text/plain;charset=UTF-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                else reply(x, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(x, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                x.close();
            }
        }
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Cache-Control", "no-store");
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes an application/x-www-form-urlencoded body or query (UTF-8). */
    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** The reply {CODE, MSG, DATA}, without DATA when data is null. */
    static JsonObject envelope(String code, String msg, Object data) {
        JsonObject env = Db.o("CODE", code, "MSG", msg);
        if (data != null) env.add("DATA", GSON.toJsonTree(data));
        return env;
    }

    /** Dispatches a doAction.do call on OP (the video report on module/operate_type) into the envelope. */
    static byte[] action(Map<String, String> p) {
        String op = !p.getOrDefault("OP", "").isEmpty() ? p.get("OP") : p.containsKey("module") ? p.get("module") + "/" + p.get("operate_type") : "";
        JsonObject env;
        synchronized (db) {
            String uid = p.getOrDefault("UID", "");
            JsonObject user = uid.isEmpty() ? null : db.get("users", uid);
            try {
                // the account's latest login handed out another TOKEN: it logged in elsewhere
                if (user != null && !op.matches("100[0-3]") && !p.getOrDefault("TOKEN", "").equals(db.tokens.get(uid))) {
                    throw new Fail("-2", "您的账号已在其他设备登录，请重新登录");
                }
                if (FAILING.remove(op)) throw new Fail("服务器繁忙，请稍后再试");
                Op h = OPS.get(op);
                if (h == null) throw new Fail("未知的操作：" + op);
                Req r = new Req(p, user);
                Object data = h.run(r);
                env = envelope("200", r.msg, data);
            } catch (Fail f) {
                env = envelope(f.code, f.getMessage(), null);
            }
        }
        Map<String, String> shown = new HashMap<>(p);
        shown.keySet().removeAll(java.util.Arrays.asList("TOKEN", "PW", "PSW", "SIGN"));
        log("OP " + op + " " + shown + " -> " + env.get("CODE") + " " + env.get("MSG"));
        return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    /** Stores the first file part of a multipart/form-data body (a plain body is the file) and answers its PATH. */
    static byte[] upload(String type, byte[] body) {
        byte[] file = body;
        String ext = "jpg";
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            byte[] sep = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            file = null;
            for (int at = indexOf(body, sep, 0); at >= 0 && file == null; ) {
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int next = indexOf(body, sep, at + sep.length);
                if (head < 0 || next < 0) break;
                String headers = new String(body, at, head - at, StandardCharsets.UTF_8);
                if (headers.contains("filename=")) {
                    file = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(headers);
                    if (m.find()) ext = m.group(1).toLowerCase();
                }
                at = next;
            }
        }
        JsonObject env;
        if (file == null || file.length == 0) {
            env = envelope("1", "没有收到文件", null);
        } else {
            String path;
            synchronized (db) {
                path = "/data/upload/img/up" + (db.files.size() + 1) + "." + ext;
                db.files.put(path, file);
            }
            env = envelope("200", "上传成功", Db.o("PATH", path));
            log("upload " + file.length + " bytes -> " + path);
        }
        return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
    }

    static int indexOf(byte[] a, byte[] k, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - k.length; i++) {
            for (int j = 0; j < k.length; j++) if (a[i + j] != k[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String type(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    /** A small solid PNG, coloured by path, for a seeded path that has no uploaded file. */
    static byte[] placeholder(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- web pages (API.md §4) ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}"
                + ".c{border-top:1px solid #ddd;padding:6px 0}.r{margin-left:16px;color:#555}</style></head><body>"
                + body + "</body></html>";
    }

    static String page(String path, Map<String, String> q) {
        Db d = db;
        switch (path) {
            case "/mechanic_api/page/agreement.html":
                return html("用户协议", "<h2>用户协议</h2><p>欢迎注册使用本应用。注册即表示您同意：如实填写手机号和资料，妥善保管密码，"
                        + "不发布违法、虚假或侵权的内容。我们仅为提供服务使用您的手机号与资料，不向第三方出售。</p>");
            case "/mechanic_api/page/service.html":
                return html("在线客服", "<h2>在线客服</h2><p>工作时间：周一至周六 9:00-18:00</p><p>客服电话：400-000-0000</p>"
                        + "<p>二手机看车预约、机型咨询与账号问题，请在工作时间联系我们。</p>");
            case "/mechanic_api/page/about.html":
                return html("关于我们", "<h2>关于我们</h2><p>为机手、机主、机械师和工程师提供工程机械资讯、视频、机型库、二手机与论坛交流。</p>"
                        + "<p>当前版本：" + esc(Db.s(d.version, "version")) + "</p>");
            case "/mechanic_api/page/ad.html": {
                JsonObject ad = d.get("ads", q.getOrDefault("ID", ""));
                return ad == null ? null : html(Db.s(ad, "TITLE"), "<h2>" + esc(Db.s(ad, "TITLE")) + "</h2><img src=\""
                        + esc(Db.s(ad, "IMG")) + "\"><p>" + esc(Db.s(ad, "CONTENT")) + "</p>");
            }
            case "/mechanic_api/recruit/selectRole": {
                JsonObject u = d.get("users", q.getOrDefault("uid", ""));
                StringBuilder b = new StringBuilder("<h2>招聘求职</h2><p>" + (u == null ? "您尚未登录" : "您好，" + esc(d.nick(Db.s(u, "ID"))))
                        + "</p><h3>最新招聘</h3>");
                for (JsonObject j : Db.newest(d.t("jobs"))) {
                    b.append("<div class=\"c\"><b>").append(esc(Db.s(j, "POSITION"))).append("</b> ").append(esc(Db.s(j, "WAGES")))
                            .append("<br>").append(esc(Db.s(j, "WORKPLACE"))).append(" · ").append(esc(Db.s(j, "EDUCATION")))
                            .append(" · ").append(esc(Db.s(j, "EXPER"))).append("<br>").append(esc(Db.s(j, "DUTY"))).append("</div>");
                }
                return html("招聘求职", b.toString());
            }
            case "/mechanic_api/video_share/note_sharePage": {
                if (q.containsKey("INFID")) {
                    JsonObject n = d.get("news", q.get("INFID"));
                    return n == null ? null : html(Db.s(n, "TITLE"), "<h2>" + esc(Db.s(n, "TITLE")) + "</h2><p>"
                            + esc(Db.s(n, "CREATETIME")) + "</p>" + Db.s(n, "CONTENT"));
                }
                JsonObject p = d.get("posts", q.getOrDefault("NOTE_ID", ""));
                return p == null ? null : ForumCircleOps.postPage(p, false);
            }
            case "/mechanic_api/weixin/note/noteDetails.do": {
                JsonObject p = d.get("posts", q.getOrDefault("NOTE_ID", ""));
                if (p == null) return null;
                p.addProperty("READNUM", String.valueOf((int) Db.num(Db.s(p, "READNUM")) + 1));
                return ForumCircleOps.postPage(p, true);
            }
            case "/mechanic_api/weixin/note/forum.do":
                return ForumCircleOps.forumPage(q.getOrDefault("UID", ""));
            default:
                return null;
        }
    }
}
