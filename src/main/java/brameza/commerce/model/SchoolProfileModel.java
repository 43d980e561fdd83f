package brameza.commerce.model;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;

/**
 * The school's configuration (sys_config/findschoolconfig.do, first element of "data"): school id,
 * logo, the H5 / SSO / pay URLs, the websocket URL and the skin (viewconfig, a JSON object or
 * string). Absent keys give "". save() keeps the JSON in prefs; getSchoolConfig() reads it back.
 */
public class SchoolProfileModel {
	private static final String PREF_KEY = "SchoolProfileModel";

	private final JSONObject json;
	private String schoolId = "";
	private String logo = "";
	private String h5url = "";
	private String ssourl = "";
	private String paybaseurl = "";
	private String paymobileurl = "";
	private String payurl = "";
	private String paycodeurl = "";
	public String websocketurl = "";
	public ViewConfig viewconfig;

	public SchoolProfileModel(JSONObject obj) {
		json = obj == null ? new JSONObject() : obj;
		schoolId = json.optString("schoolId");
		logo = json.optString("logo");
		h5url = json.optString("h5url");
		ssourl = json.optString("ssourl");
		paybaseurl = json.optString("paybaseurl");
		paymobileurl = json.optString("paymobileurl");
		payurl = json.optString("payurl");
		paycodeurl = json.optString("paycodeurl");
		websocketurl = json.optString("websocketurl");
		viewconfig = new ViewConfig(json.has("viewconfig") ? json.optString("viewconfig") : null);
	}

	/**
	 * The saved configuration; an empty one (all "") when none was saved yet.
	 */
	public static SchoolProfileModel getSchoolConfig() throws JSONException {
		String saved = PrefsUtils.getString(PREF_KEY);
		return new SchoolProfileModel(StringUtils.isEmpty(saved) ? null : new JSONObject(saved));
	}

	/**
	 * Same as getSchoolConfig(), with an unreadable saved copy giving an empty configuration.
	 */
	public static SchoolProfileModel load() {
		try {
			return getSchoolConfig();
		} catch (JSONException e) {
			e.printStackTrace();
			return new SchoolProfileModel(null);
		}
	}

	public void save() {
		PrefsUtils.putString(PREF_KEY, json.toString());
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getLogo() {
		return logo;
	}

	public String getH5Url() {
		return h5url;
	}

	public String getSsoUrl() {
		return ssourl;
	}

	public String getPayBaseUrl() {
		return paybaseurl;
	}

	public String getPayMobileUrl() {
		return paymobileurl;
	}

	public String getPayUrl() {
		return payurl;
	}

	public String getPayCodeUrl() {
		return paycodeurl;
	}

	public String getWebsocketUrl() {
		return websocketurl;
	}

	public ViewConfig getViewconfig() {
		return viewconfig;
	}
}
