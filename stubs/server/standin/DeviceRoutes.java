/*
 * Stand-in server routes for the campus-device server: the server the web page names as app_url
 * (this server's base + "xkp/"). Sign-in by phone, the user's identity and project, bath code, bills by record
 * type, card package and apply records, all looked up in the records campusUsers, campusProjects, campusBills,
 * campusCards and campusApplyRecords. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DeviceRoutes {

    private static final int PAGE_SIZE = 10;
    private static int nextCode = 1000;

    private DeviceRoutes() {
    }

    static void register(StandInServer server) {
        // Sign-in by phone: a new loginCode is issued (and kept in the record) for every sign-in; an operator
        // (isOpUser=1) must be one in the records and gets GroupID 1.
        server.route("xkp/login", (p, base) -> {
            JsonObject user = byPhone(server, p.get("TelPhone"));
            boolean op = "1".equals(p.get("isOpUser"));
            if (user == null || (op && !user.get("isOp").getAsBoolean())) {
                return answer("1", op ? "该手机号不是运维账号" : "该手机号未开通设备服务", null);
            }
            String code = String.valueOf(nextCode++);
            user.addProperty("loginCode", code);
            JsonObject data = new JsonObject();
            for (String k : new String[]{"PrjID", "AccID", "TelPhone", "PrjName"}) data.add(k, user.get(k));
            data.addProperty("GroupID", op ? 1 : user.get("GroupID").getAsInt());
            data.addProperty("loginCode", code);
            JsonObject out = answer("0", "登录成功", data);
            out.addProperty("secretToken", "st" + user.get("AccID").getAsString() + code);
            return out;
        });
        // The user's identity data.
        server.route("xkp/infoSel", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            JsonObject data = new JsonObject();
            data.add("Identifier", user.get("Identifier"));
            data.add("Name", user.get("Name"));
            return answer("0", "", data);
        });
        // The user's project; "data" is JSON text, as the app parses it a second time.
        server.route("xkp/priinfo", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            for (JsonElement e : server.records("campusProjects")) {
                if (e.getAsJsonObject().get("PrjID").getAsString().equals(p.get("PrjID"))) {
                    JsonObject out = answer("0", "", null);
                    out.addProperty("data", e.toString());
                    return out;
                }
            }
            return answer("1", "项目不存在", null);
        });
        server.route("xkp/findIsBathUseCode", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            JsonObject data = new JsonObject();
            data.add("bathCode", user.get("bathCode"));
            data.add("isbathpasswd", user.get("isbathpasswd"));
            data.addProperty("status", user.get("bathCode").getAsString().isEmpty() ? "0" : "1");
            return answer("0", "", data);
        });
        // One page (CurNum, PAGE_SIZE rows, newest first in the records) of the user's bills of a record type:
        // 0 all, 1 recharges (with their gifts), 2 consumption, 3 the rest.
        server.route("xkp/personBillList", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            String type = p.get("RecTypeID");
            JsonArray all = new JsonArray();
            for (JsonElement e : server.records("campusBills")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("TelPhone").getAsString().equals(user.get("TelPhone").getAsString()) && billType(b).equals(type)
                        || b.get("TelPhone").getAsString().equals(user.get("TelPhone").getAsString()) && "0".equals(type)) {
                    all.add(b);
                }
            }
            return answer("0", "", page(all, p.get("CurNum")));
        });
        server.route("xkp/cardPackageMine", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            return answer("0", "", mine(server.records("campusCards"), user));
        });
        server.route("xkp/applyRecordList", (p, base) -> {
            JsonObject user = signedIn(server, p.get("loginCode"));
            if (user == null) return answer("7", "登录已失效，请重新登录", null);
            return answer("0", "", mine(server.records("campusApplyRecords"), user));
        });
    }

    private static String billType(JsonObject bill) {
        String type = bill.get("ConsumeType").getAsString();
        if (type.startsWith("充值")) return "1";
        return bill.get("DealMark").getAsString().contains("消费") ? "2" : "3";
    }

    private static JsonArray page(JsonArray all, String curNum) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(curNum));
        } catch (RuntimeException ignored) {
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) out.add(all.get(i));
        return out;
    }

    private static JsonArray mine(JsonArray records, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (e.getAsJsonObject().get("TelPhone").getAsString().equals(user.get("TelPhone").getAsString())) out.add(e);
        }
        return out;
    }

    private static JsonObject byPhone(StandInServer server, String phone) {
        for (JsonElement e : server.records("campusUsers")) {
            if (e.getAsJsonObject().get("TelPhone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user whose current sign-in a "phone,code" loginCode names, or null when it is not the current one. */
    private static JsonObject signedIn(StandInServer server, String loginCode) {
        if (loginCode == null || loginCode.indexOf(',') < 0) return null;
        JsonObject user = byPhone(server, loginCode.substring(0, loginCode.indexOf(',')));
        return user != null && user.has("loginCode")
                && user.get("loginCode").getAsString().equals(loginCode.substring(loginCode.indexOf(',') + 1)) ? user : null;
    }

    private static JsonObject answer(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
}
