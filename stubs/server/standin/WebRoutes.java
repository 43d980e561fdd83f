/*
 * Stand-in server routes for the school's web pages: pages opened through the JS bridge, the
 * scanned-code payment (QrCode/ComeQrCode), the account binding page, the CCB pay entrance and the card package.
 * Part of StandInServer.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register(StandInServer server) {
        // A service page; its title is the menu name the page link carries (sMenuName).
        server.route("Phone/Service/Page", (p, base) -> {
            String title = p.getOrDefault("sMenuName", "服务");
            return page(title, "服务页面 " + title);
        });
        // The scanned code of a bill (OpenScan with the bill id), posted by the page: the bill of that id is shown
        // with the code it was paid with, for the user whose account and student number are sent.
        server.route("QrCode/ComeQrCode", (p, base) -> {
            JsonObject user = user(server, p.get("account"));
            if (user == null || !user.get("user_sno").getAsString().equals(p.get("sno"))) {
                return page("扫码缴费", "用户信息有误");
            }
            for (JsonElement e : server.records("bills")) {
                JsonObject bill = e.getAsJsonObject();
                if (bill.get("BID").getAsString().equals(p.get("bid"))) {
                    return page("扫码缴费", bill.get("NAME").getAsString() + " " + bill.get("AMOUNT").getAsString()
                            + "元，条码 " + p.get("content") + "，学号 " + p.get("sno"));
                }
            }
            return page("扫码缴费", "没有这个缴费项目");
        });
        // The page binding the user's WeChat or Alipay account: with bindtype and user_id it says what was bound.
        server.route("Phone/Bind/BindHallPage", (p, base) -> {
            String type = p.get("bindtype");
            if (type == null || p.get("user_id") == null || p.get("user_id").isEmpty() || "null".equals(p.get("user_id"))) {
                return page("账号绑定", "未绑定");
            }
            return page("账号绑定", "已绑定" + ("wechat".equals(type) ? "微信" : "alipay".equals(type) ? "支付宝" : type)
                    + "账号 " + p.get("user_id"));
        });
        // The CCB pay entrance (its URL carries no query): the pay parameters of the first bill, handed to the CCB
        // pay SDK by the app.
        server.route("Pay/CcbEntrance", (p, base) -> {
            JsonObject bill = server.records("bills").get(0).getAsJsonObject();
            JsonObject out = StandInServer.retcode("0");
            out.addProperty("data", "MERCHANTID=105&POSID=01&BRANCHID=44&ORDERID=" + bill.get("BID").getAsString()
                    + "&PAYMENT=" + bill.get("AMOUNT").getAsString());
            return out;
        });
        // The card package (AccessControl.getCardPackageUrl()): the cards of the token's user, its pay accounts.
        server.route("Phone/CardPackage", (p, base) -> {
            for (JsonElement e : server.records("loginUsers")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.has("token") || !u.get("token").getAsString().equals(p.get("sourcetype"))) continue;
                List<String> cards = new ArrayList<>();
                for (JsonElement a : server.records("payAccounts")) {
                    if (!a.getAsJsonObject().get("account").equals(u.get("user_account"))) continue;
                    for (JsonElement c : a.getAsJsonObject().getAsJsonArray("LIST")) {
                        cards.add(c.getAsJsonObject().get("SNAME").getAsString());
                    }
                }
                return page("卡包", u.get("user_name").getAsString() + " 的卡："
                        + (cards.isEmpty() ? "无" : String.join("、", cards)));
            }
            return page("卡包", "请先登录");
        });
        // The pay result page an order's pay arguments name (payResultUrl), shown after a bank or Alipay payment.
        server.route("Pay/Result", (p, base) -> page("支付结果", "订单 " + p.getOrDefault("order", "") + " 的支付结果"));
    }

    /** A user of the login records, by account. */
    private static JsonObject user(StandInServer server, String account) {
        for (JsonElement e : server.records("loginUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user_account").getAsString().equals(account)) return u;
        }
        return null;
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }
}
