/*
 * Stand-in server routes for the new payment platform: the cloud-wallet cards of the user whose token comes
 * in the app-ticket header, prepay codes per card (each request issues new ones), the poll gateway on the push socket
 * (sign-in by token, heartbeat), and the till and door endpoints that use a prepay code and push the pay or door
 * result to the gateway clients signed in as the code's user. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class CloudPayRoutes {

    private static final String SIGN_IN = "brameza.cloudcard.pollgw.signin.app";
    private static final String HEARTBEAT = "brameza.cloudcard.pollgw.heartbeat";

    /** Prepay codes issued, by code: account, card, used. */
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private final StandInServer server;
    private final PushSocketServer gateway;
    private int sequence;

    private CloudPayRoutes(StandInServer server) {
        this.server = server;
        this.gateway = PushSocketServer.of(server);
    }

    static void register(StandInServer server) {
        CloudPayRoutes r = new CloudPayRoutes(server);
        server.route("payment/paySequences", (p, base) -> r.cards(p));
        server.route("accounting/barCode", (p, base) -> r.barCodes(p));
        server.route("cloudpay/till", (p, base) -> r.till(p));
        server.route("cloudpay/door", (p, base) -> r.door(p));
        r.gateway.onText(r::gatewayText);
    }

    /** The account of a signed-in token (LoginRoutes keeps the token on the user's login record), or null. */
    private String account(String token) {
        for (JsonElement e : server.records("loginUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (token != null && u.has("token") && u.get("token").getAsString().equals(token)) {
                return u.get("user_account").getAsString();
            }
        }
        return null;
    }

    private JsonObject wallet(String account) {
        for (JsonElement e : server.records("cloudWallets")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject answer(String respCode, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("respCode", respCode);
        out.addProperty("respMsg", msg);
        return out;
    }

    private JsonElement cards(Map<String, String> p) {
        JsonObject wallet = wallet(account(p.get("app-ticket")));
        if (wallet == null) return answer("1001", "登录已过期");
        JsonObject out = answer("0000", "成功");
        out.add("objs", wallet.get("cards"));
        return out;
    }

    private JsonElement barCodes(Map<String, String> p) {
        String account = account(p.get("app-ticket"));
        JsonObject wallet = wallet(account);
        if (wallet == null) return answer("1001", "登录已过期");
        JsonObject card = null;
        for (JsonElement e : wallet.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("payAcctId").getAsString().equals(p.get("payAcctId"))
                    && c.get("payPrdCode").getAsString().equals(p.get("payPrdCode"))) card = c;
        }
        if (card == null) return answer("2001", "无此账户");
        JsonArray objs = new JsonArray();
        for (int i = 0; i < wallet.get("codesPerRequest").getAsInt(); i++) {
            String code = "62" + String.format("%016d", 4711000000L + ++sequence);
            JsonObject rec = new JsonObject();
            rec.addProperty("account", account);
            rec.add("card", card);
            rec.addProperty("used", false);
            synchronized (codes) {
                codes.put(code, rec);
            }
            JsonObject o = new JsonObject();
            o.addProperty("prePayId", code);
            objs.add(o);
        }
        JsonObject out = answer("0000", "成功");
        out.add("objs", objs);
        return out;
    }

    /** The poll gateway: sign-in by token (the client is then the token's user's) and heartbeat, answered in JSON. */
    private void gatewayText(PushSocketServer.Client client, String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String method = form.get("method");
        if (SIGN_IN.equals(method)) {
            String account = account(form.get("app_key"));
            if (account != null) client.attributes.put("gatewayAccount", account);
            JsonObject out = answer(account != null ? "0000" : "1001", account != null ? "签到成功" : "签到失败");
            out.addProperty("method", SIGN_IN);
            client.send(out.toString());
        } else if (HEARTBEAT.equals(method)) {
            JsonObject out = answer(client.attributes.containsKey("gatewayAccount") ? "0000" : "1001", "");
            out.addProperty("method", HEARTBEAT);
            client.send(out.toString());
        }
    }

    /** Uses a prepay code once: its record, or null with the refusal in out[0]. */
    private JsonObject use(String code, JsonObject[] out) {
        synchronized (codes) {
            JsonObject rec = code == null ? null : codes.get(code.replace(" ", ""));
            if (rec == null || rec.get("used").getAsBoolean()) {
                out[0] = PayRoutes.error("-1", rec == null ? "unknown code" : "code already used");
                return null;
            }
            rec.addProperty("used", true);
            return rec;
        }
    }

    /** A till takes a payment with a prepay code: params code, amount. */
    private JsonElement till(Map<String, String> p) {
        JsonObject[] err = new JsonObject[1];
        JsonObject rec = use(p.get("code"), err);
        if (rec == null) return err[0];
        JsonObject card = rec.getAsJsonObject("card");
        JsonObject content = new JsonObject();
        content.addProperty("payPrdName", card.get("payPrdName").getAsString());
        content.addProperty("payAcctId", card.get("payAcctId").getAsString());
        content.addProperty("amount", p.get("amount"));
        content.addProperty("transactionDate", now());
        JsonObject push = new JsonObject();
        push.addProperty("method", "brameza.cloudcard.pollgw.push");
        push.addProperty("msgType", "pay");
        push.add("msgContent", content);
        return pushed(rec, push);
    }

    /** A door reader checks a prepay code: param code; the push carries the time of opening. */
    private JsonElement door(Map<String, String> p) {
        JsonObject[] err = new JsonObject[1];
        JsonObject rec = use(p.get("code"), err);
        if (rec == null) return err[0];
        JsonObject push = new JsonObject();
        push.addProperty("method", "brameza.cloudcard.pollgw.push");
        push.addProperty("msgType", "door");
        push.addProperty("msg", now());
        return pushed(rec, push);
    }

    private JsonElement pushed(JsonObject rec, JsonObject push) {
        JsonObject out = StandInServer.retcode("0");
        out.addProperty("pushed", gateway.sendTo("gatewayAccount", rec.get("account").getAsString(), push.toString()));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
