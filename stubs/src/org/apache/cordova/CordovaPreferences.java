// Stand-in for Apache Cordova's CordovaPreferences (org.apache.cordova framework, not served).
// Replaces the preference map that Cordova reads from res/xml/config.xml: a plain name -> value map.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean contains(String name) {
        return prefs.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    public String getString(String name, String defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }

    public int getInteger(String name, int defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        if (value == null) {
            return defaultValue;
        }
        // Colours are written as "0xAARRGGBB" or "#RRGGBB" in config.xml.
        value = value.trim();
        if (value.startsWith("#")) {
            return (int) Long.parseLong(value.substring(1), 16) | (value.length() <= 7 ? 0xff000000 : 0);
        }
        return Long.decode(value).intValue();
    }
}
