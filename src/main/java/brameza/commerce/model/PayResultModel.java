package brameza.commerce.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Door-open result pushed over the pay websocket: the text "brameza_0" followed by a JSON object
 * with hasAuthority and transactionDate. Anything else leaves both empty.
 */
public class PayResultModel {
	private String hasAuthority = "";
	private String transactionDate = "";

	public PayResultModel(String message) {
		if (message == null)
			return;
		int start = message.indexOf('{');
		if (start < 0)
			return;
		try {
			JSONObject obj = new JSONObject(message.substring(start));
			hasAuthority = obj.optString("hasAuthority");
			transactionDate = obj.optString("transactionDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getHasAuthority() {
		return hasAuthority;
	}

	public String getTransactionDate() {
		return transactionDate;
	}
}
