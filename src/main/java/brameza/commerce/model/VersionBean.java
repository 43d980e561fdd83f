package brameza.commerce.model;

import org.json.JSONObject;

/**
 * App update information ("appUpdate" of the update answers): versionCode, apkUrl, description,
 * total_size (bytes) and isForce ("1" or true forces the update).
 */
public class VersionBean {
	private int versionCode;
	private String apkUrl = "";
	private String description = "";
	private long total_size;
	private boolean force;

	public VersionBean(JSONObject obj) {
		if (obj == null)
			return;
		versionCode = obj.optInt("versionCode");
		apkUrl = obj.optString("apkUrl");
		description = obj.optString("description");
		total_size = obj.optLong("total_size");
		String isForce = obj.optString("isForce");
		force = "1".equals(isForce) || "true".equals(isForce);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getDescription() {
		return description;
	}

	public long getTotal_size() {
		return total_size;
	}

	public boolean isForce() {
		return force;
	}
}
