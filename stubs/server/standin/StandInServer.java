/*
 * Stand-in for the school's servers (the pay server's xzxin_server API and the school's web site), for runs and
 * tests on this machine only. It listens on 127.0.0.1, keeps its records in memory, loaded from records.json beside
 * it, and computes every answer from the request and those records. As the school's site does, a page asked for with
 * the token (sourcetype) of a session that has ended leads to the logout page. The tests and the start command run it
 * in-process; alone: java -cp target/test-classes:<gson.jar> standin.StandInServer [port], from the project folder
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public class StandInServer {

    private final JsonObject records;
    private final HttpServer server;
    private final Map<String, BiFunction<Map<String, String>, String, Object>> routes = new LinkedHashMap<>();
    /** Tokens whose session has ended (the user signed in again elsewhere, or logged out). */
    private final Set<String> endedTokens = new HashSet<>();

    public StandInServer(int port, Path recordsFile) throws IOException {
        this(port, JsonParser.parseString(new String(Files.readAllBytes(recordsFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private StandInServer(int port, JsonObject records) throws IOException {
        this.records = records;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        route("sys_config/findSysVersion.do", (p, base) -> sysProfile(p));
        route("sys_config/findschoolconfig.do", (p, base) -> schoolConfig(p, base));
        MainScreenRoutes.register(this);
        LoginRoutes.register(this);
        MessageRoutes.register(this);
        PayRoutes.register(this);
        WalletRoutes.register(this);
        DeviceRoutes.register(this);
        CloudPayRoutes.register(this);
        AuthCodeRoutes.register(this);
        SettingsRoutes.register(this);
        WebRoutes.register(this);
        BluetoothDeviceRoutes.register(this);
        RequestRoutes.register(this);
        OfflineRoutes.register(this);
    }

    /**
     * Answers requests whose path ends with "/" + suffix. The handler gets the query and form parameters and this
     * server's base URL, and returns a JsonElement (sent as JSON), a String (sent as an HTML page), a byte[] (sent as a
     * picture) or null (404).
     */
    public void route(String suffix, BiFunction<Map<String, String>, String, Object> handler) {
        routes.put(suffix, handler);
    }

    /** The handler registered for a suffix (a route class may answer some requests and pass the rest on to it). */
    BiFunction<Map<String, String>, String, Object> handler(String suffix) {
        return routes.get(suffix);
    }

    /** The records of one kind (a top-level key of records.json). */
    public JsonArray records(String kind) {
        return records.getAsJsonArray(kind);
    }

    /** Starts on the given port (0 picks a free one) and returns the base URL the app is pointed at. */
    public static StandInServer start(int port) throws IOException {
        Path file = Paths.get("stubs/server/records.json");
        StandInServer s = new StandInServer(port, file);
        s.server.start();
        return s;
    }

    /** Starts a stopped server again on the port, with the records it had (a server that was down keeps its data). */
    public static StandInServer restart(StandInServer stopped, int port) throws IOException {
        StandInServer s = new StandInServer(port, stopped.records);
        s.server.start();
        return s;
    }

    /** The push websocket's URL (PushSocketServer). */
    public String socketUrl() {
        return PushSocketServer.of(this).url();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8898);
        System.out.println("stand-in server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(bytes, StandardCharsets.UTF_8), params);
            }
        }
        String ticket = ex.getRequestHeaders().getFirst("app-ticket");
        if (ticket != null) params.putIfAbsent("app-ticket", ticket);
        String path = ex.getRequestURI().getPath();
        boolean ended = endedTokens.contains(params.get("sourcetype"));
        Set<String> held = tokens();
        Object answer = null;
        for (Map.Entry<String, BiFunction<Map<String, String>, String, Object>> r : routes.entrySet()) {
            if (path.endsWith("/" + r.getKey())) {
                answer = r.getValue().apply(params, baseUrl());
                // as the school's site does, a page opened with an ended session's token leads to its logout page;
                // the auth code page, whose screen routes no URL, answers an ended session itself
                if (ended && answer instanceof String && !r.getKey().equals("page/GetBelieveInfo")) {
                    String folder = path.substring(1, path.length() - r.getKey().length());
                    answer = LoginRoutes.leadTo(baseUrl() + folder + "Login/LogOut");
                }
                break;
            }
        }
        held.removeAll(tokens());
        endedTokens.addAll(held);
        boolean page = answer instanceof String;
        byte[] body = answer instanceof byte[] ? (byte[]) answer : (answer == null ? "{\"retcode\":\"-1\",\"message\":\"no such path\"}"
                : page ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg"
                : (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The tokens the users' sessions hold now (LoginRoutes keeps each on the user's login record). */
    private Set<String> tokens() {
        Set<String> held = new HashSet<>();
        for (JsonElement e : records("loginUsers")) {
            if (e.getAsJsonObject().has("token")) held.add(e.getAsJsonObject().get("token").getAsString());
        }
        return held;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The parts of a multipart/form-data body: a field's text, or a file's bytes as ISO-8859-1 text under its field name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4, part.length() - 2);
            boolean file = part.substring(0, head).contains("filename=");
            into.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    public static JsonObject retcode(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", code);
        return o;
    }

    /** Replaces {base} in every string of a record with this server's base URL. */
    public static JsonElement withBase(JsonElement e, String base) {
        return JsonParser.parseString(e.toString().replace("{base}", base));
    }

    /** The profile of one service type of a school; "data" is left out when the app already has that version. */
    private JsonElement sysProfile(Map<String, String> p) {
        String known = p.containsKey("versinon") ? p.get("versinon") : p.get("version");
        for (JsonElement e : records.getAsJsonArray("sysProfiles")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("schoolId").getAsString().equals(p.get("schoolid"))
                    && rec.get("serviceType").getAsString().equals(p.get("servicetype"))) {
                JsonObject out = retcode("0");
                if (!rec.get("versionCode").getAsString().equals(known)) out.add("data", rec);
                return out;
            }
        }
        return retcode("-1");
    }

    /** The school's configuration, its URLs pointing at this server. */
    private JsonElement schoolConfig(Map<String, String> p, String base) {
        for (JsonElement e : records.getAsJsonArray("schools")) {
            if (e.getAsJsonObject().get("schoolId").getAsString().equals(p.get("schoolid"))) {
                JsonObject out = retcode("0");
                JsonArray data = new JsonArray();
                data.add(withBase(e, base));
                out.add("data", data);
                return out;
            }
        }
        return retcode("-1");
    }
}
