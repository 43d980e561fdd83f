/*
 * Stand-in server route for the old secure-request path (NetworkRequestController): /Service/Request
 * answers retcode 0 with the form fields it was sent. Part of StandInServer.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;

public final class RequestRoutes {

    private RequestRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("Service/Request", (p, base) -> echo(p));
    }

    private static JsonObject echo(Map<String, String> p) {
        JsonObject out = StandInServer.retcode("0");
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) fields.addProperty(e.getKey(), e.getValue());
        out.add("data", fields);
        return out;
    }
}
