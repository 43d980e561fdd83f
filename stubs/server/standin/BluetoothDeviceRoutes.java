/*
 * Stand-in server routes for the campus devices reached over Bluetooth, under the campus-device server
 * (this server's base + "xkp/"): a device's record by its Bluetooth address (records campusDevices; an address not
 * in them is a new, unregistered device) and the washing modes of a project (records campusWashModes).
 * Part of StandInServer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class BluetoothDeviceRoutes {

    private BluetoothDeviceRoutes() {
    }

    static void register(StandInServer server) {
        server.route("xkp/getDevInfo", (p, base) -> {
            String mac = p.get("devMac");
            for (JsonElement e : server.records("campusDevices")) {
                if (e.getAsJsonObject().get("devMac").getAsString().equalsIgnoreCase(mac)) return answer("0", "", e);
            }
            JsonObject unregistered = new JsonObject();
            unregistered.addProperty("devMac", mac);
            unregistered.addProperty("DevName", "");
            unregistered.addProperty("PrjID", 0);
            return answer("0", "", unregistered);
        });
        server.route("xkp/washingModel", (p, base) -> {
            JsonArray modes = new JsonArray();
            for (JsonElement e : server.records("campusWashModes")) {
                if (e.getAsJsonObject().get("PrjID").getAsString().equals(p.get("prjId"))) modes.add(e);
            }
            return answer("0", "", modes);
        });
    }

    private static JsonObject answer(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
}
