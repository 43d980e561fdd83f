/*
 * Parses one news row into strings. A null object keeps every field at its default.
 */
package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One news row of the school server (T_Json/GetMessageByPage). picurl and outurl stay null when
 * the row has none.
 */
public class HomeContentInfo {
	/**
	 * Empty-string defaults, and optString's empty fallback, mean these getters return "" rather
	 * than null for rows without the key.
	 */
	private String id = "";
	private String title = "";
	private String etitle = "";
	private String author = "";
	private String time = "";
	private String picurl;
	private String outurl;
	private String linkUrl = "";
	private String param = "";

	public HomeContentInfo(JSONObject obj) {
		if (obj == null)
			return;
		id = obj.optString("ID");
		title = obj.optString("TITLE");
		etitle = obj.optString("ETITLE");
		author = obj.optString("AUTHOR");
		time = obj.optString("TIME");
		// The null fallback keeps picurl null when the key is missing, unlike the other fields, so
		// callers can tell a row with no picture by a null check.
		picurl = obj.optString("PICURL", null);
		outurl = obj.optString("OUTURL", null);
		linkUrl = obj.optString("LINKURL");
		param = obj.optString("PARAM");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEtitle() {
		return etitle;
	}

	public String getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getOuturl() {
		return outurl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getParam() {
		return param;
	}
}
