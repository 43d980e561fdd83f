/*
 * POSTs a multipart/form-data body and parses the reply as JSON. Volley calls getBodyContentType
 * and getBody while sending, and both hand off to the builder, so the body is built at send time.
 * parseNetworkResponse turns the raw reply into a JSONObject, and deliverResponse then gives it to
 * the listener.
 */
package brameza.commerce.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST of a multipart/form-data body built by a MultipartBuilder; the answer is JSON.
 */
public class MultipartRequest extends Request<JSONObject> {
	private final MultipartBuilder builder;
	private final Response.Listener<JSONObject> listener;

	public MultipartRequest(String url, MultipartBuilder builder,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.builder = builder;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return builder.getContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return builder.build();
		} catch (IOException e) {
			// An unreadable file becomes AuthFailureError, the only checked exception getBody may
			// throw, so Volley passes it to the error listener.
			throw new AuthFailureError("cannot read upload file: " + e.getMessage());
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response's Content-Type, falling back to
			// UTF-8. A reply that is not a JSON object, such as an array, turns into a ParseError.
			// The response's cache headers are kept with the result.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// listener gets only successful, parsed replies; errors go to the error listener given to
		// the constructor.
		listener.onResponse(response);
	}
}
