package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Project request (not part of Volley) for the face-verification API: like StringRequest, but the
 * parameters of getParams() are sent as a JSON object body.
 */
public class BaiduFaceRequest extends StringRequest {

    public BaiduFaceRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        JSONObject body = params == null ? new JSONObject() : new JSONObject(params);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
