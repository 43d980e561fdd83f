/*
 * Stand-in server routes for the settings screens: the school list (school_info/generalSchool.do), the
 * user's photo (NoBase/GetPhotoBySno, a small PNG drawn for the user) and the pages of the settings rows (feedback,
 * recommendation, change account). Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(StandInServer server) {
        server.route("school_info/generalSchool.do", (p, base) -> schools(server));
        server.route("NoBase/GetPhotoBySno", (p, base) -> photo(server, p));
        // feedback: a form; posted with content, it is thanked for
        server.route("Phone/Feedback", (p, base) -> {
            if (p.containsKey("content")) return page("用户反馈", "<p>感谢您的反馈</p>");
            return page("用户反馈", "<form method=\"post\" action=\"" + base + "Phone/Feedback\">"
                    + "<textarea name=\"content\"></textarea><button type=\"submit\">提交</button></form>");
        });
        server.route("Phone/Recommend", (p, base) -> page("推荐给朋友", "<a href=\"" + base + "download/xuepay.apk\">下载</a>"));
        // change account: ends the session of the token it is opened with and leads to the login page
        server.route("Phone/ChangeAccount", (p, base) -> {
            for (JsonElement e : server.records("loginUsers")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("token") && u.get("token").getAsString().equals(p.get("sourcetype"))) u.remove("token");
            }
            String url = base + "Phone/Login";
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                    + "<body><script>location.href=\"" + url + "\";</script></body></html>";
        });
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** Every school of the records, as {"retcode":"0","data":[{"schoolId","schoolName"}]}. */
    private static JsonObject schools(StandInServer server) {
        JsonArray data = new JsonArray();
        for (JsonElement e : server.records("schools")) {
            JsonObject school = new JsonObject();
            school.add("schoolId", e.getAsJsonObject().get("schoolId"));
            school.add("schoolName", e.getAsJsonObject().get("name"));
            data.add(school);
        }
        JsonObject out = StandInServer.retcode("0");
        out.add("data", data);
        return out;
    }

    /** The photo of the user of sno, asked with that user's token (accesstype): Base64 of a 16x16 PNG in one colour. */
    private static JsonObject photo(StandInServer server, Map<String, String> p) {
        JsonObject out = new JsonObject();
        for (JsonElement e : server.records("loginUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user_sno").getAsString().equals(p.get("sno")) && u.has("token")
                    && u.get("token").getAsString().equals(p.get("accesstype"))) {
                BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, 0x1E88E5);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
                out.addProperty("IsSucceed", true);
                out.addProperty("Obj", Base64.getEncoder().encodeToString(png.toByteArray()));
                return out;
            }
        }
        out.addProperty("IsSucceed", false);
        return out;
    }
}
