package brameza.commerce.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local source of a school's configuration: the copy kept by SchoolProfileModel.save(), wrapped
 * as the server answers it ({"data":[...]}), or "" when none is kept for that school.
 */
public class SchlloProfile {

	public static String getSchoolProfile(String schoolId) {
		try {
			SchoolProfileModel saved = SchoolProfileModel.getSchoolConfig();
			if (schoolId == null || !schoolId.equals(saved.getSchoolId()))
				return "";
			JSONObject answer = new JSONObject();
			answer.put("data", new JSONArray().put(new JSONObject(brameza.commerce.utils.PrefsUtils.getString("SchoolProfileModel"))));
			return answer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
