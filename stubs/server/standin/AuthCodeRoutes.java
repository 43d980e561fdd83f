/*
 * Stand-in server routes for the auth (payment) code screens: the school's auth code page and
 * nobase/GetBelieveCode. Each request issues a new code for the user and keeps it with its time. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class AuthCodeRoutes {

    /** Codes issued, by code: user's sno and the time it was issued (ms). */
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private final StandInServer server;
    private int sequence;

    private AuthCodeRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        AuthCodeRoutes r = new AuthCodeRoutes(server);
        // the auth code page, opened with the user's token (sourcetype)
        server.route("page/GetBelieveInfo", (p, base) -> r.page(p));
        // a new code for the user of sno; the form is signed with md5string = md5 of its other fields, sorted
        server.route("nobase/GetBelieveCode", (p, base) -> r.code(p));
    }

    private JsonObject user(String key, String value) {
        for (JsonElement e : server.records("loginUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (value != null && u.has(key) && u.get(key).getAsString().equals(value)) return u;
        }
        return null;
    }

    private String page(Map<String, String> p) {
        JsonObject user = user("token", p.get("sourcetype"));
        String body = user == null ? "<p class=\"error\">登录已过期，请重新登录</p>"
                : "<p class=\"name\">" + user.get("user_name").getAsString() + "</p>"
                + "<p class=\"code\">" + issue(user.get("user_sno").getAsString()) + "</p>";
        return "<html><head><meta charset=\"utf-8\"><title>付款码</title></head><body>" + body + "</body></html>";
    }

    private JsonObject code(Map<String, String> p) {
        JsonObject out = new JsonObject();
        JsonObject user = user("user_sno", p.get("sno"));
        Map<String, String> signed = new TreeMap<>(p);
        signed.remove("md5string");
        signed.remove("app-ticket"); // a request header, not a signed field
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (e.getKey().isEmpty()) continue;
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        if (user == null || !md5(text.toString()).equals(p.get("md5string"))) {
            out.addProperty("IsSucceed", false);
            out.addProperty("Msg", user == null ? "无此用户" : "签名错误");
            return out;
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("Code", issue(user.get("user_sno").getAsString()));
        out.addProperty("IsSucceed", true);
        out.add("Obj", obj);
        return out;
    }

    /** A new 18-digit code: "66", a running number and digits of the user's sno and the time. */
    private synchronized String issue(String sno) {
        long now = System.currentTimeMillis();
        String digits = new BigInteger(1, md5(sno + "|" + now + "|" + sequence).getBytes(StandardCharsets.UTF_8))
                .toString().substring(0, 10);
        String code = "66" + String.format("%06d", ++sequence) + digits;
        JsonObject rec = new JsonObject();
        rec.addProperty("sno", sno);
        rec.addProperty("time", now);
        codes.put(code, rec);
        return code;
    }

    private static String md5(String text) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
