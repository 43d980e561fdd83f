/*
 * Holds one school-list row, copying its "schoolId" and "schoolName" keys.
 */
package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One school of the school list (school_info/generalSchool.do).
 */
public class SelectSchoolListInfo {
	public String schoolId = "";
	public String schoolName = "";

	public SelectSchoolListInfo(JSONObject obj) {
		// A null row keeps both fields at "".
		if (obj == null)
			return;
		schoolId = obj.optString("schoolId");
		schoolName = obj.optString("schoolName");
	}
}
