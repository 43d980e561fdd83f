/* Stand-in server routes for messages: message pages and pushed messages per user. Part of StandInServer. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(StandInServer server) {
        // The message tab's categories (MessageRepository.loadNewsList), each one a page of this server.
        server.route("Sso/GetTsmNewsList", (p, base) -> {
            JsonObject out = new JsonObject();
            out.addProperty("IsSucceed", true);
            out.add("Obj", server.records("messageCategories"));
            return out;
        });
        // One page of a user's pushed messages (loadPushMessages / fetchMessageSummary send "sno"), newest first.
        // Without "sno" it is a page of the home news (fetchPage), answered by the main screen's routes.
        server.route("T_Json/GetMessageByPage", (p, base) -> {
            int page = number(p.get("page"), 1);
            int rows = number(p.get("rows"), 20);
            List<JsonObject> list = new ArrayList<>();
            if (p.containsKey("sno")) {
                String sno = studentNumber(server, p.get("sno"));
                for (JsonElement e : server.records("pushMessages")) {
                    if (e.getAsJsonObject().get("SNO").getAsString().equals(sno)) list.add(e.getAsJsonObject());
                }
                list.sort((a, b) -> b.get("OCCTIME").getAsString().compareTo(a.get("OCCTIME").getAsString()));
            } else {
                return MainScreenRoutes.newsPage(server, p, base);
            }
            JsonObject out = new JsonObject();
            out.addProperty("issucceed", true);
            out.addProperty("name", "推送消息");
            out.addProperty("total", list.size());
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * rows; i >= 0 && i < list.size() && i < page * rows; i++) {
                JsonObject row = StandInServer.withBase(list.get(i), base).getAsJsonObject();
                row.addProperty("RO", i + 1);
                slice.add(row);
            }
            out.add("rows", slice);
            return out;
        });
        // A category's page, shown in the message tab (MessageWebFragment).
        server.route("Phone/Message/Index", (p, base) -> {
            for (JsonElement e : server.records("messageCategories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("ID").getAsString().equals(p.get("type"))) {
                    return page(c.get("NAME").getAsString(), c.get("ENAME").getAsString());
                }
            }
            return null;
        });
        // A pushed message's page (WebMessageActivity from the list or the notification).
        server.route("Phone/Message/Detail", (p, base) -> {
            for (JsonElement e : server.records("pushMessages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("ID").getAsString().equals(p.get("id"))) {
                    return page(m.get("TRANNAME").getAsString(), m.get("BODY").getAsString() + " " + m.get("OCCTIME").getAsString());
                }
            }
            return null;
        });
    }

    /**
     * The student number a request names: the app asks with the user id the pay server gave at registration, or with
     * the phone's id (the home summary), so an id found in a user record (records "loginUsers", where the login routes
     * keep both, the phone's with the user who last logged in with it) stands for that user's student number.
     */
    private static String studentNumber(StandInServer server, String id) {
        JsonArray users = server.records("loginUsers");
        if (users != null && !id.isEmpty()) {
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> f : u.entrySet()) {
                    if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().equals(id)) {
                        return u.get("user_sno").getAsString();
                    }
                }
            }
        }
        return id;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }
}
