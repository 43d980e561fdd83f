/* Stand-in server routes for the main screen: config, menus, app lists, pay URLs, news, versions. Part of StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class MainScreenRoutes {

    private MainScreenRoutes() {
    }

    static void register(StandInServer server) {
        server.route("sys_config/findmenuconfig.do", (p, base) -> bySchool(server, "mainMenus", p.get("schoolid"), base));
        server.route("sys_config/findallpageconfig.do", (p, base) -> bySchool(server, "appPanels", p.get("schoolid"), base));
        server.route("NoBase/TPGetAppList", (p, base) -> succeeded(StandInServer.withBase(server.records("homeApps"), base)));
        server.route("NoBase/GetSoftAuthNew", (p, base) -> succeeded(StandInServer.withBase(server.records("softAuth").get(0), base)));
        server.route("NoBase/GetPayUrls", (p, base) -> payUrls(server, base));
        server.route("app_update_service/app_update_list.do", (p, base) -> appUpdate(server, p.get("school_id"), base));
        server.route("download/xuepay.apk", (p, base) -> apk(server));
        server.route("T_Json/GetMessageByPage", (p, base) -> newsPage(server, p, base));
    }

    /** The records of one kind that belong to the school asked for, as {"retcode":"0","data":[...]}. */
    private static JsonElement bySchool(StandInServer server, String kind, String schoolId, String base) {
        JsonArray data = new JsonArray();
        for (JsonElement e : server.records(kind)) {
            if (e.getAsJsonObject().get("schoolId").getAsString().equals(schoolId)) data.add(StandInServer.withBase(e, base));
        }
        if (data.size() == 0) return StandInServer.retcode("-1");
        JsonObject out = StandInServer.retcode("0");
        out.add("data", data);
        return out;
    }

    /** The school server's answer form {"IsSucceed":true,"Obj":...}. */
    private static JsonElement succeeded(JsonElement obj) {
        JsonObject out = new JsonObject();
        out.addProperty("IsSucceed", true);
        out.add("Obj", obj);
        return out;
    }

    /** The unified pay code's URL (requestid) and websocket address (message) under retcode "1". */
    private static JsonElement payUrls(StandInServer server, String base) {
        JsonObject rec = StandInServer.withBase(server.records("payUrls").get(0), base).getAsJsonObject();
        JsonObject out = StandInServer.retcode("1");
        out.addProperty("requestid", rec.get("payUrl").getAsString());
        out.addProperty("message", rec.get("websocket").getAsString());
        out.addProperty("requesttime", String.valueOf(System.currentTimeMillis()));
        return out;
    }

    /** The newest update offered to the school (records without a schoolId are for every school), under "appUpdate". */
    private static JsonElement appUpdate(StandInServer server, String schoolId, String base) {
        JsonObject newest = null;
        for (JsonElement e : server.records("appUpdates")) {
            JsonObject rec = e.getAsJsonObject();
            if ((!rec.has("schoolId") || rec.get("schoolId").getAsString().equals(schoolId))
                    && (newest == null || rec.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = rec;
            }
        }
        if (newest == null) return StandInServer.retcode("-1");
        JsonObject out = StandInServer.retcode("0");
        out.add("appUpdate", StandInServer.withBase(newest, base));
        return out;
    }

    /** The package of the newest update: total_size bytes of text naming its version. */
    private static String apk(StandInServer server) {
        JsonObject newest = null;
        for (JsonElement e : server.records("appUpdates")) {
            if (newest == null || e.getAsJsonObject().get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        String line = "xuepay " + newest.get("versionCode").getAsString() + "\n";
        StringBuilder body = new StringBuilder();
        while (body.length() + line.length() <= newest.get("total_size").getAsInt()) body.append(line);
        while (body.length() < newest.get("total_size").getAsInt()) body.append('\n');
        return body.toString();
    }

    /** One page ("page", "rows" per page) of the school's news, newest first: {"total":n,"rows":[...]}. */
    static JsonElement newsPage(StandInServer server, Map<String, String> p, String base) {
        JsonArray news = server.records("news");
        int rows = Integer.parseInt(p.getOrDefault("rows", "10"));
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(news.size(), page * rows); i++) {
            out.add(StandInServer.withBase(news.get(i), base));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", news.size());
        answer.add("rows", out);
        return answer;
    }
}
