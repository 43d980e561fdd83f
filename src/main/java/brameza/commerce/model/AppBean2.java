package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One action (app) of an app panel in the all-apps configuration, kept as its raw JSON.
 */
public class AppBean2 {
	public final JSONObject json;

	public AppBean2(JSONObject json) {
		this.json = json;
	}
}
