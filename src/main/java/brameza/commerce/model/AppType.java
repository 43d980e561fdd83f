/*
 * Reads one panel of the all-apps page from JSON: its panelType and its actionList entries, each
 * wrapped as an AppBean2. A null object leaves an empty type and an empty list, and entries of
 * actionList that are not objects are skipped.
 */
package brameza.commerce.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One panel of the all-apps page (findallpageconfig.do): its type and its actions.
 */
public class AppType {
	private String panelType = "";
	private List<AppBean2> actionList = new ArrayList<AppBean2>();

	public AppType(JSONObject obj) {
		if (obj == null)
			return;
		panelType = obj.optString("panelType");
		JSONArray actions = obj.optJSONArray("actionList");
		if (actions != null) {
			for (int i = 0; i < actions.length(); i++) {
				JSONObject action = actions.optJSONObject(i);
				if (action != null)
					actionList.add(new AppBean2(action));
			}
		}
	}

	public String getPanelType() {
		return panelType;
	}

	public List<AppBean2> getActionList() {
		return actionList;
	}
}
