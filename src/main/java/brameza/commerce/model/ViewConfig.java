/*
 * Builds a set of view settings from a JSON string, copying each known key into a public string
 * field and the "trustedProxy" array into a list. Each field stays "" unless its key is present.
 * The JSON keys use hyphens where the fields use underscores. Building one also writes the
 * "reminder" value to preferences as a side effect.
 */
package brameza.commerce.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.PrefsUtils;

public class ViewConfig {

	// 标题logo背景。地址
	public String titlelogo = "";

	// 标题颜色。值
	public String title_backgroundcolor = "";

	// 超级菜单图片地址
	public String supermenu_img = "";

	// 超级菜单背景色
	public String supermenu_backgroundcolor = "";

	// 认证码图片地址
	public String authenticationcode_img = "";

	// 认证码按钮色
	public String button_color = "";

    // 全部应用图标
    public String allapp_icon = "";

	// 全部应用图标
	public String allmenuicon = "";

	/**
	 * Filled from the "trustedProxy" array in order; stays empty when the key is missing, not an
	 * array or empty.
	 */
	public List<String> mtrustedProxy = new ArrayList<String>();

	public ViewConfig(String pref_json_viewconfig) {

		super();

		// 解析
		if (pref_json_viewconfig == null)
			return;

		JSONObject objjson;
		try {
			objjson = new JSONObject(pref_json_viewconfig);

			if (objjson.has("titlelogo"))
				this.titlelogo = objjson.getString("titlelogo");

			if (objjson.has("title-backgroundcolor"))
				this.title_backgroundcolor = objjson
						.getString("title-backgroundcolor");

			if (objjson.has("supermenu-img"))
				this.supermenu_img = objjson.getString("supermenu-img");

			if (objjson.has("supermenu-backgroundcolor"))
				this.supermenu_backgroundcolor = objjson
						.getString("supermenu-backgroundcolor");

			if (objjson.has("authenticationcode-img"))
				this.authenticationcode_img = objjson
						.getString("authenticationcode-img");

			if (objjson.has("button-color"))
				this.button_color = objjson.getString("button-color");

			if (objjson.has("allapp-icon"))
				this.allapp_icon = objjson.getString("allapp-icon");

			if (objjson.has("allmenuicon"))
				this.allmenuicon = objjson.getString("allmenuicon");

			if (objjson.has("trustedProxy")) {
				// optJSONArray gives null for a non-array value, so such a value is skipped
				// instead of throwing.
				JSONArray proxy = objjson.optJSONArray("trustedProxy");
				if (proxy != null && proxy.length() > 0) {
					for (int i = 0; i < proxy.length(); i++) {
						mtrustedProxy.add(proxy.getString(i));
					}
				}
			}
			// optString yields "" when "reminder" is absent, so the stored preference is
			// overwritten with "" on every parse without that key.
			String reminder = objjson.optString("reminder");
			PrefsUtils.putString("reminder", reminder);

		} catch (JSONException e) {
			// A parse error stops parsing at that point: fields read before it keep their values,
			// later ones stay "", and the reminder is not written.
			e.printStackTrace();
		}

	}

	public String getTitlelogo() {
		return titlelogo;
	}

	public String getTitle_backgroundcolor() {
		return title_backgroundcolor;
	}

	public String getSupermenu_img() {
		return supermenu_img;
	}

	public String getSupermenu_backgroundcolor() {
		return supermenu_backgroundcolor;
	}

	public String getAuthenticationcode_img() {
		return authenticationcode_img;
	}

	public String getButton_color() {
		return button_color;
	}

	public String getAllappIcon() {
		return allmenuicon;
	}

	@Override
	public String toString() {
		return "ViewConfig [titlelogo=" + titlelogo
				+ ", title_backgroundcolor=" + title_backgroundcolor
				+ ", supermenu_img=" + supermenu_img
				+ ", supermenu_backgroundcolor=" + supermenu_backgroundcolor
				+ ", authenticationcode_img=" + authenticationcode_img
				+ ", button_color=" + button_color + "]";
	}

}
