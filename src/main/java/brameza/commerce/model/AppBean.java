package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One app of the home grid, from the school server's app list (TPGetAppList "Obj" rows), or the
 * local "all apps" entry built from an icon URL and a drawable id.
 */
public class AppBean {
	private String appname = "";
	private String eAppname = "";
	private String imageUrl = "";
	private int imageUrlId;
	private String url = "";
	private String systype = "";
	private String flag = "";
	private String param1 = "";
	private String param = "";

	public AppBean(JSONObject obj) {
		if (obj == null)
			return;
		appname = obj.optString("APPNAME");
		eAppname = obj.optString("EAPPNAME");
		imageUrl = obj.optString("IMAGEURL");
		url = obj.optString("URL");
		systype = obj.optString("SYSTYPE");
		flag = obj.optString("FLAG");
		param1 = obj.optString("PARAM1");
		param = obj.optString("PARAM");
	}

	public AppBean(String imageUrl, int imageUrlId, String appname, String eAppname) {
		this.imageUrl = imageUrl;
		this.imageUrlId = imageUrlId;
		this.appname = appname;
		this.eAppname = eAppname;
	}

	public String getAppname() {
		return appname;
	}

	public String getEAppname() {
		return eAppname;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageUrlId() {
		return imageUrlId;
	}

	public String getUrl() {
		return url;
	}

	public String getSystype() {
		return systype;
	}

	public String getFlag() {
		return flag;
	}

	public String getParam1() {
		return param1;
	}

	public String getBeanOpenParam() {
		return param;
	}
}
