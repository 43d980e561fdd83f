/* Stand-in server routes for login and logout (issue 4): the login page and the user records. Part of StandInServer. */
package standin;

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
            if (!p.containsKey("account")) return form(base, "", "");
            JsonObject user = find(server, "login", p.get("account"));
            if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                return form(base, p.get("account"), "账号或密码错误");
            }
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return leadTo(loginUrl(user, base));
        });
        // the school's logout page: ends the session of the token it is opened with
        server.route("Login/LogOut", (p, base) -> {
            JsonObject user = find(server, "token", p.get("sourcetype"));
            if (user != null) user.remove("token");
            return leadTo(base + "brameza2m/loggedout");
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
        json.remove("login");
        json.remove("password");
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

    private static String form(String base, String account, String error) {
        return "<html><head><meta charset=\"utf-8\"><title>统一身份认证</title></head><body>"
                + "<form method=\"post\" action=\"" + base + "Phone/Login\">"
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
