package brameza.commerce.api.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Multipart upload of files that also names the upload: filename goes as the form field
 * "filename".
 */
public class FileUploadRequest extends MultipartRequest {

	public FileUploadRequest(String filename, MultipartBuilder builder,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
		super(url, builder.addParam("filename", filename), listener, errorListener);
	}
}
