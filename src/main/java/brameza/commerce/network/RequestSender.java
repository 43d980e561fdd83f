/*
 * Builds Volley requests (JSON GET, form POST, a face-service POST and multipart uploads) and
 * queues each through VolleyRequests with the caller's requestId as its tag. The listeners on each
 * request come from the given ResponseHandler, so results reach its onSuccess and onError. getJson
 * and postForm add an "app-ticket" header holding the stored user token. postForm may also add
 * client fields and an MD5 signature to the parameters before sending.
 */
package brameza.commerce.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.BaiduFaceRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.api.request.FileUploadRequest;
import brameza.commerce.api.request.MultipartBuilder;
import brameza.commerce.api.request.MultipartRequest;
import brameza.commerce.login.UserController;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.utils.StringUtils;
import app.log.AppLogger;

public class RequestSender {

	/**
	 * GET请求，期望json格式返回
	 * 
	 * @param url
	 */
	public static void getJson(int requestId, final String url,
			ResponseHandler handler) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, handler.createJsonListener(), handler
						.createErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read when Volley asks for headers at send time, not when the
				// request is built.
				headers.put("app-ticket", UserMe.load().getToken());
				return headers;
			}
		};
		VolleyRequests.addRequest(request, requestId);
	}

	/**
	 * 模拟Form表单方式，参数为Map，期望返回json格式数据
	 * 
	 * @param url
	 * @param params
	 */
	public static void postForm(int requestId, String url,
			final Map<String, String> params, ResponseHandler handler) {

		// If the school config fails to load, schoolConfig stays null and the client fields below
		// are skipped.
		SchoolProfileModel schoolConfig = null;
		try {
			schoolConfig = SchoolProfileModel.getSchoolConfig();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Removes the marker from the caller's map, so it is left out of the signed string; its
		// non-empty presence only asks for a signature.
		String md5string = params.remove("md5string");
		// Client fields are added only when the school config has a non-empty H5 url and the
		// target url does not contain the base url.
		if (schoolConfig != null && !TextUtils.isEmpty(schoolConfig.getH5Url())
				&& !url.contains(ApiConfig.getBaseUrl())) {
			params.put("clientType", "1");
			params.put("versionName", "1.3.1");
			params.put("versionCode", "10301");
			params.put("sourcetype",
					UserController.getInstance().getToken2());
			params.put("imei", StringUtils.getImei());
		}

		if (!TextUtils.isEmpty(md5string)) {
			// 生成验证码
			String sortString = SignUtils.sortParams(params);
			String signature = SignUtils.md5(sortString);

			params.put("md5string", signature.toLowerCase());
		}

		Log.i("Http Params", url + params);

		// Runs before the request is built.
		NetworkSetup.prepare();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				handler.createStringListener(), handler.createErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				// Returns the caller's own map, so changes made to it before the request is sent
				// reach the body.
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app-ticket", UserMe.load().getToken());
				return headers;
			}
		};

		Log.e("HTTP---", "getUrl=" + request.getUrl() + " \n toString = "
				+ request.toString());

		// The raw cast is needed because addRequest is typed for Request<JSONObject> while this is
		// a String request.
		VolleyRequests.addRequest((Request) request, requestId);
	}

	/**
	 * 模拟Form表单方式，参数为Map，期望返回json格式数据
	 * 
	 * @param url
	 * @param params
	 */
	public static void postWithRetry(int requestId, int timeoutMs, String url,
			final Map<String, String> params, ResponseHandler handler) {
		Log.i("Http Params", url + params);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				handler.createStringListener(), handler.createErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		// timeoutMs becomes the first-attempt timeout of a retry policy with two retries.
		VolleyRequests.addRequestWithTimeout((Request) request, requestId, timeoutMs);
	}

	/**
	 * POST请求，以json格式传参，期望json格式返回
	 * 
	 * @param url
	 * @param params
	 */
	public static void postBaiduFace(int requestId, final String url,
			final Map<String, String> params, ResponseHandler handler) {

		Log.i("Http Params", url + params);
		BaiduFaceRequest request = new BaiduFaceRequest(Request.Method.POST,
				url, handler.createStringListener(), handler
						.createErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		VolleyRequests.addRequest((Request) request, requestId);
	}

	/*
	 * 上传参数及文件，文件字段名为 file0、file1 ...
	 */
	public static void uploadFiles(int requestId, final String url,
			final Map<String, String> params, ResponseHandler handler,
			File... files) {
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		// params must be non-null, since its entries are iterated directly.
		for (Map.Entry<String, String> entry : params.entrySet())
			multipartBuilder.addParam(entry.getKey(), entry.getValue());
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null)
					multipartBuilder.addFile("file" + i, files[i]);
			}
		}
		AppLogger.debug("HttpApi %s %s %s", requestId, " Req→→\n",
				multipartBuilder.describe());
		MultipartRequest request = new MultipartRequest(url.toString(),
				multipartBuilder, handler.createJsonListener(), handler
						.createErrorListener());
		VolleyRequests.addRequest(request, requestId);
	}

	/*
	 * 上传文件，文件字段名均为 data
	 */
	public static void uploadFile(String url, int requestId, String filename,
			ResponseHandler handler, File... files) {
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null)
					multipartBuilder.addFile("data", files[i]);
			}
		}
		// filename must be non-null, since toString() is called on it.
		FileUploadRequest request = new FileUploadRequest(filename.toString(),
				multipartBuilder, handler.createJsonListener(), handler
						.createErrorListener(), url);
		VolleyRequests.addRequest(request, requestId);
	}

}
