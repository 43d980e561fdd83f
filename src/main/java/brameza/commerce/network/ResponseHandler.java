/*
 * Turns Volley's JSON, String and error callbacks into two abstract callbacks, onSuccess and
 * onError. JSON responses go straight to onSuccess. String responses are first rewritten from
 * "ans_data=" forms into a JSONObject, with a short-response fallback. Each create call makes a
 * new listener bound to this handler and keeps it in the matching field.
 */
package brameza.commerce.network;

import com.android.volley.ParseError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler {
	private Listener<JSONObject> jsonListener;
	private Listener<String> stringListener;
	private ErrorListener errorListener;

	public ResponseHandler() {

	}

	public Listener<JSONObject> createJsonListener() {
		jsonListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 处理数据
				handleSuccess(response);
			}

		};
		return jsonListener;

	}

	public Listener<String> createStringListener() {
		stringListener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 处理数据
				handleString(response);
			}

		};
		return stringListener;

	}

	public ErrorListener createErrorListener() {
		errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(error);
			}

		};
		return errorListener;

	}

	private void handleError(VolleyError error) {
		ResponseHandler.this.onError(error);
	}

	private void handleString(String response) {
		JSONObject json = null;
		try {
			// 服务器返回的可能是不规范的数据 ans_data=[{...},{...},...]
			// 此处先将其转成正确的JSON数据格式，即"{"data":[{...},{...},...]}"
			String jsonString;
			// Example: ans_data=[{"a":1}] becomes {"data":[{"a":1}]}. Only text up to the first
			// "]" is kept.
			if (response != null && response.startsWith("ans_data=[")) {
				int startIndex = response.indexOf("[");
				String tempStr = response.substring(startIndex);
				int endIndex = tempStr.indexOf("]");
				jsonString = "{\"data\":" + tempStr.substring(0, endIndex + 1)
						+ "}";
			} else if (response != null && response.startsWith("ans_data=")) {
				// Example: ans_data={"k":1} loses its prefix and parses as {"k":1}.
				int startIndex = "ans_data=".length();
				jsonString = response.substring(startIndex, response.length());
			} else {
				jsonString = response;
			}
			// Text that is not a JSON object, such as a bare array, throws here and takes the
			// fallback below.
			json = new JSONObject(jsonString);
			ResponseHandler.this.onSuccess(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A null response reaches here and throws NullPointerException. Responses of up to 7
			// characters are retried as an authcode value (onError when that fails too), and longer
			// ones report onSuccess(null).
			if (response.length() <= 7) {
				try {
					String quoted = response;
					if (response.startsWith("\"") == false) {
						quoted = "\"" + response;
					}
					if (quoted.endsWith("\"") == false) {
						String closed = quoted + "\"";
					}
					// 短响应按未加引号的原值作为 authcode
					json = new JSONObject("{\"authcode\":" + response + "}");
					ResponseHandler.this.onSuccess(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
					ResponseHandler.this.onError(new ParseError(e1));
				}
			} else {
				ResponseHandler.this.onSuccess(null);
			}
		}
	}

	private void handleSuccess(JSONObject response) {
		ResponseHandler.this.onSuccess(response);
	}

	/**
	 *返回请求的数据
	 *
	 * @param data
	 *            Response Data
	 */
	public abstract void onSuccess(JSONObject data);

	/**
	 * 错误异常
	 *
	 * @param error
	 *            Volley Error
	 */
	public abstract void onError(VolleyError error);
}
