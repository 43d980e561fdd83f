/*
 * Stand-in server route for the wallet card sign service: /vnfc/v/toSign signs the string it is given with
 * the key of the spID named in it (records "walletSignKeys"). Part of StandInServer.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class WalletRoutes {

    private WalletRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("vnfc/v/toSign", (p, base) -> sign(server, p));
    }

    /**
     * The body is JSON {"unsign": text}; the server hands a body that is not a form as one URL-decoded key, so the
     * text arrives decoded (spID=...&timestamp=...&extraInfo=...).
     */
    private static JsonObject sign(StandInServer server, Map<String, String> p) {
        String prefix = "{\"unsign\":\"";
        String unsign = null;
        for (String k : p.keySet())
            if (k.startsWith(prefix) && k.endsWith("\"}")) unsign = k.substring(prefix.length(), k.length() - 2);
        String spId = null;
        if (unsign != null)
            for (String pair : unsign.split("&"))
                if (pair.startsWith("spID=")) spId = pair.substring(5);
        for (JsonElement e : server.records("walletSignKeys")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("spID").getAsString().equals(spId)) {
                JsonObject out = new JsonObject();
                out.addProperty("returnCode", "0");
                out.addProperty("obj", sha256(rec.get("key").getAsString() + "|" + unsign));
                return out;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("returnCode", "1");
        out.addProperty("message", unsign == null ? "nothing to sign" : "unknown spID");
        return out;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
