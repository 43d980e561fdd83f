/*
 * Stand-in server routes for login and logout: the login page and the user records, and the pay server's
 * registration of the logged-in user (register.do, avatar upload, chat account, card verification code). Part of
 * StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(StandInServer server) {
        // the school's login page: a form; posted back with a right account it leads the app to brameza2m?json=
        server.route("Phone/Login", (p, base) -> {
            String imei = p.getOrDefault("imei", "");
            if (!p.containsKey("account")) return form(base, "", imei, "");
            JsonObject user = find(server, "login", p.get("account"));
            if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                return form(base, p.get("account"), imei, "账号或密码错误");
            }
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            // the phone stands for the user who last logged in with it
            for (JsonElement e : server.records("loginUsers")) e.getAsJsonObject().remove("imei");
            if (!imei.isEmpty()) user.addProperty("imei", imei);
            return leadTo(loginUrl(user, base));
        });
        // the school's logout page: ends the session of the token it is opened with
        server.route("Login/LogOut", (p, base) -> {
            JsonObject user = find(server, "token", p.get("sourcetype"));
            if (user != null) user.remove("token");
            return leadTo(base + "brameza2m/loggedout");
        });
        // the pay server's registration of a logged-in user (UserController.userProfileChanged): its user id and code
        server.route("sys_user/register.do", (p, base) -> {
            JsonObject user = find(server, "user_sno", p.get("user_sno"));
            if (user == null) return StandInServer.retcode("-1");
            if (!user.has("user_id")) {
                user.addProperty("user_id", String.valueOf(10000 + server.records("loginUsers").asList().indexOf(user)));
                user.addProperty("user_code", "U" + user.get("user_sno").getAsString());
            }
            JsonObject data = new JsonObject();
            data.add("user_id", user.get("user_id"));
            data.add("user_code", user.get("user_code"));
            JsonObject out = StandInServer.retcode("0");
            out.add("data", data);
            return out;
        });
        // the avatar of a registered user (UserController.setAvatar): kept, and served at the URL the answer gives
        server.route("sys_user/update_img.do", (p, base) -> {
            JsonObject user = find(server, "user_id", p.get("user_id"));
            if (user == null || !p.containsKey("file0")) return StandInServer.retcode("-1");
            user.addProperty("img", p.get("file0"));
            JsonObject data = new JsonObject();
            data.addProperty("img", base + "sys_user/img?user_id=" + p.get("user_id"));
            JsonObject out = StandInServer.retcode("0");
            out.add("data", data);
            return out;
        });
        server.route("sys_user/img", (p, base) -> {
            JsonObject user = find(server, "user_id", p.get("user_id"));
            return user == null || !user.has("img") ? null : user.get("img").getAsString().getBytes(StandardCharsets.ISO_8859_1);
        });
        // chat account of a registered user (LoginController.doImLogin)
        server.route("sys_user/isIMUser.do", (p, base) -> {
            JsonObject user = find(server, "user_sno", p.get("user_sno"));
            if (user == null || !user.has("user_id")) return StandInServer.retcode("-1");
            JsonObject data = new JsonObject();
            data.add("imid", user.get("user_id"));
            data.addProperty("isIMUser", true);
            JsonObject out = StandInServer.retcode("0");
            out.add("data", data);
            return out;
        });
        // the card verification code of the user of the token (UserController.loadUserVerifyCode)
        server.route("NoBase/GetBelieveInfoBySno", (p, base) -> {
            JsonObject user = find(server, "token", p.get("accesstype"));
            JsonObject out = new JsonObject();
            out.addProperty("IsSucceed", user != null && user.get("user_sno").getAsString().equals(p.get("sno")));
            if (out.get("IsSucceed").getAsBoolean()) {
                JsonObject code = new JsonObject();
                code.add("id", user.get("user_account"));
                code.addProperty("C", String.format("%06d", Math.floorMod(user.get("token").getAsString().hashCode(), 1000000)));
                JsonArray codes = new JsonArray();
                codes.add(code);
                out.add("Obj", codes);
            }
            return out;
        });
        // token check (LoginController.checkToken / loadPersonInfo)
        server.route("NoBase/GetInfoByToken", (p, base) -> {
            JsonObject user = find(server, "token", p.get("token"));
            JsonObject out = new JsonObject();
            out.addProperty("IsSucceed", user != null);
            if (user != null) {
                JsonObject obj = new JsonObject();
                obj.addProperty("SNO", user.get("user_sno").getAsString());
                obj.addProperty("TEL", user.get("user_phoneNumber").getAsString());
                obj.addProperty("BMMC", user.get("department_name").getAsString());
                obj.addProperty("DEPTCODE", user.get("department_code").getAsString());
                obj.addProperty("SEX", user.get("gender").getAsString());
                obj.addProperty("ACCOUNT", user.get("user_account").getAsString());
                out.add("Obj", obj);
            }
            return out;
        });
    }

    /** The brameza2m?json= URL the login page leads to: the user's data and its token, encoded twice as the app decodes twice. */
    static String loginUrl(JsonObject user, String base) {
        JsonObject json = user.deepCopy();
        for (String kept : new String[] {"login", "password", "imei", "img", "user_id", "user_code"}) json.remove(kept);
        json.add("sourcetype", json.remove("token"));
        String once = URLEncoder.encode(json.toString(), StandardCharsets.UTF_8);
        return base + "brameza2m?json=" + URLEncoder.encode(once, StandardCharsets.UTF_8);
    }

    private static JsonObject find(StandInServer server, String key, String value) {
        for (JsonElement e : server.records("loginUsers")) {
            JsonObject user = e.getAsJsonObject();
            if (value != null && user.has(key) && user.get(key).getAsString().equals(value)) return user;
        }
        return null;
    }

    private static String form(String base, String account, String imei, String error) {
        return "<html><head><meta charset=\"utf-8\"><title>统一身份认证</title></head><body>"
                + "<form method=\"post\" action=\"" + base + "Phone/Login\">"
                + "<input type=\"hidden\" name=\"imei\" value=\"" + imei.replace("\"", "&quot;") + "\">"
                + "<input name=\"account\" value=\"" + account.replace("\"", "&quot;") + "\">"
                + "<input type=\"password\" name=\"password\">"
                + "<p class=\"error\">" + error + "</p>"
                + "<button type=\"submit\">登录</button></form>"
                + "<a href=\"" + base + "brameza2m/login_cancled\">取消</a></body></html>";
    }

    static String leadTo(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                + "<body><script>location.href=\"" + url + "\";</script></body></html>";
    }
}
