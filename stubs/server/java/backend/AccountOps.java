/*
 * Registers account handlers in the ops map by OP code: login by password (TYPE 1) or by one-time
 * code (TYPE 2), which issues a new token and fills an empty IMPW once; registration and password
 * reset, which spend a code through Db.useCode; code sending, whose code is only logged; the
 * profile read; a profile edit that takes exactly one EDITABLE field per call; and the version
 * record.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Db.o;
import static backend.Db.s;

/** Stand-in backend: accounts and the version record (API.md OPs 1000-1005, 1009). */
class AccountOps {
    /** The profile fields 1005 may change, one per call. */
    static final List<String> EDITABLE = Arrays.asList("NICKNAME", "OCCUPATION", "INDUSTRY", "SIGNATURE", "SEX", "IDENTIFY", "HEADIMG");

    static JsonObject profile(JsonObject u) {
        return Db.pick(u, "ID", "PHONE", "NICKNAME", "HEADIMG", "SEX", "IDENTIFY", "OCCUPATION", "INDUSTRY", "SIGNATURE",
                "BIRTH", "INTEGRAL", "REFCODE", "REFUSER");
    }

    static JsonObject byPhone(Db db, String phone) {
        for (JsonObject u : db.t("users")) if (s(u, "PHONE").equals(phone)) return u;
        return null;
    }

    static void add(Map<String, Server.Op> ops) {
        ops.put("1000", r -> {
            String phone = r.p("PHONE", "请输入手机号");
            JsonObject u = byPhone(r.db, phone);
            if ("1".equals(r.p("TYPE"))) {
                r.p("PW", "请输入密码");
                if (u == null || !s(u, "PW").equals(r.p("PW"))) throw new Server.Fail("账号或密码错误");
            } else if ("2".equals(r.p("TYPE"))) {
                if (u == null) throw new Server.Fail("该手机号未注册");
                if (!r.db.useCode(phone, "2", r.p("CODE"))) throw new Server.Fail("验证码错误或已过期");
            } else {
                throw new Server.Fail("登录方式错误");
            }
            if (s(u, "IMPW").isEmpty()) u.addProperty("IMPW", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            JsonObject res = profile(u);
            res.addProperty("TOKEN", r.db.newToken(s(u, "ID")));
            res.addProperty("PW", s(u, "IMPW"));
            r.msg = "登录成功";
            return res;
        });
        ops.put("1001", r -> {
            String phone = r.p("PHONE", "请输入手机号");
            if (byPhone(r.db, phone) != null) throw new Server.Fail("该手机号已注册");
            String pw = r.p("PW", "请输入密码");
            if (!pw.equals(r.p("PSW"))) throw new Server.Fail("两次输入的密码不一致");
            if (!r.db.useCode(phone, "0", r.p("CODE"))) throw new Server.Fail("验证码错误或已过期");
            r.db.add("users", o("PHONE", phone, "PW", pw, "NICKNAME", "", "HEADIMG", "", "SEX", "0", "IDENTIFY", "0",
                    "OCCUPATION", "", "INDUSTRY", "", "SIGNATURE", ""));
            return r.ok("注册成功");
        });
        ops.put("1002", r -> {
            String phone = r.p("PHONE", "请输入手机号");
            String type = r.p("TYPE");
            boolean known = byPhone(r.db, phone) != null;
            if (!type.matches("[012]")) throw new Server.Fail("验证码类型错误");
            if (type.equals("0") && known) throw new Server.Fail("该手机号已注册");
            if (!type.equals("0") && !known) throw new Server.Fail("该手机号未注册");
            // no SMS gateway: the server log is where the code goes
            Server.log("SMS to " + phone + " (TYPE " + type + "): 验证码 " + r.db.newCode(phone, type));
            r.msg = "验证码已发送";
            return 60;
        });
        ops.put("1003", r -> {
            String phone = r.p("PHONE", "请输入手机号");
            JsonObject u = byPhone(r.db, phone);
            if (u == null) throw new Server.Fail("该手机号未注册");
            String pw = r.p("PW", "请输入新密码");
            if (!pw.equals(r.p("PSW"))) throw new Server.Fail("两次输入的密码不一致");
            if (!r.db.useCode(phone, "1", r.p("CODE"))) throw new Server.Fail("验证码错误或已过期");
            u.addProperty("PW", pw);
            return r.ok("密码修改成功");
        });
        ops.put("1004", r -> profile(r.db.get("users", r.me())));
        ops.put("1005", r -> {
            JsonObject u = r.db.get("users", r.me());
            String key = null;
            for (String k : EDITABLE) {
                if (!r.p.containsKey(k)) continue;
                if (key != null) throw new Server.Fail("一次只能修改一项资料");
                key = k;
            }
            if (key == null) throw new Server.Fail("没有要修改的资料");
            String v = r.p(key);
            if (key.equals("SEX") && !v.matches("[01]") || key.equals("IDENTIFY") && !v.matches("[0-3]")
                    || key.equals("HEADIMG") && v.isEmpty()) {
                throw new Server.Fail("资料的值不正确");
            }
            u.addProperty(key, v);
            return r.ok("修改成功");
        });
        ops.put("1009", r -> r.db.version);
    }
}
