/*
 * Parses one bottom-menu tab from JSON, with empty strings for any missing key. isEnable is kept
 * as text and turned into a boolean only when isEnabled is asked.
 */
package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One bottom-menu tab (findmenuconfig.do): id, names, page url and the two icon urls. isEnable
 * "1" (or true) keeps the tab.
 */
public class MenuItemModel {
	private String menuId = "";
	private String name = "";
	private String eName = "";
	private String url = "";
	private String activeUrl = "";
	private String inActiveUrl = "";
	private String isEnable = "";

	public MenuItemModel(JSONObject obj) {
		if (obj == null)
			return;
		menuId = obj.optString("menuId");
		name = obj.optString("name");
		eName = obj.optString("eName");
		url = obj.optString("url");
		activeUrl = obj.optString("activeUrl");
		inActiveUrl = obj.optString("inActiveUrl");
		isEnable = obj.optString("isEnable");
	}

	public String getMenuId() {
		return menuId;
	}

	public String getName() {
		return name;
	}

	public String getEName() {
		return eName;
	}

	public String getUrl() {
		return url;
	}

	public String getActiveUrl() {
		return activeUrl;
	}

	public String getInActiveUrl() {
		return inActiveUrl;
	}

	public boolean isEnabled() {
		// Only the exact strings "1" and "true" enable a tab; "0", "false", "TRUE" or an empty
		// value disable it. A JSON boolean true arrives as "true" through optString, so it also
		// enables the tab.
		return "1".equals(isEnable) || "true".equals(isEnable);
	}
}
