package brameza.commerce.model;

import org.json.JSONObject;

/**
 * One pay account of the pay-type list (keys NAME, SNAME, ID, ACCOUNT, VALUE, PARAM5). PARAM5 is
 * the account's bar-code URL; an account without it cannot show a pay code.
 */
public class PayListModel {
	public String name = "";
	public String sname = "";
	public String id = "";
	public String account = "";
	public String value = "";
	public String param5 = "";

	public PayListModel(JSONObject obj) {
		if (obj == null)
			return;
		name = obj.optString("NAME");
		sname = obj.optString("SNAME");
		id = obj.optString("ID");
		account = obj.optString("ACCOUNT");
		value = obj.optString("VALUE");
		param5 = obj.optString("PARAM5");
	}

	public String getBarcodeUrl() {
		return param5;
	}

	public String getValue() {
		return value;
	}
}
