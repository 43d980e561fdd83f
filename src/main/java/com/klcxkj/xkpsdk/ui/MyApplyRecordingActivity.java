/*
 * Lists the user's application records. On create it binds an ApplyRecordingAdapter to the page
 * list and, when a user is known, sends applyRecordList with the account, the project and the
 * login code. The ApiView response is parsed into ApplyRecordingEntity: success fills the adapter
 * and sets the body text for an empty list, and failure shows a toast.
 */
package com.klcxkj.xkpsdk.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.klcxkj.xkpsdk.response.ApplyRecordingEntity;

import java.util.HashMap;
import java.util.Map;

import app.adapter.ApplyRecordingAdapter;
import app.common.json.JsonUtils;
import app.net.base.ApiView;
import app.net.request.ApiRequest;

/**
 * 申请记录：向设备服务器请求 applyRecordList，以 ApplyRecordingAdapter 列出。
 */
public class MyApplyRecordingActivity extends XkpPageActivity implements ApiView {

    public ApplyRecordingAdapter adapter;
    public ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ApplyRecordingAdapter(this);
        listView.setAdapter(adapter);
        request = new ApiRequest(this);
        // With no stored user no request is sent, and the list stays empty.
        if (userInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("accId", String.valueOf(userInfo.AccID));
            params.put("prjId", String.valueOf(userInfo.PrjID));
            // loginCode is the phone number and the login code joined by a comma.
            params.put("loginCode", userInfo.TelPhone + "," + userInfo.loginCode);
            request.request("applyRecordList", params);
        }
    }

    @Override
    protected void onDestroy() {
        request.detachView();
        super.onDestroy();
    }

    @Override
    public String pageTitle() {
        return "申请记录";
    }

    @Override
    public String pageText() {
        return "";
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResponse(String Act, String data) {
        ApplyRecordingEntity entity = JsonUtils.fromJson(data, ApplyRecordingEntity.class);
        // Only error_code "0" counts as success; a body that does not parse shows 服务器繁忙, and any
        // other failure shows the server's message.
        if (entity == null || !"0".equals(entity.getError_code())) {
            Toast.makeText(this, entity == null ? "服务器繁忙" : entity.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.setItems(entity.getData());
        // The body text only carries the empty-list note; when there are items it is cleared.
        bodyText.setText(entity.getData() == null || entity.getData().isEmpty() ? "暂无申请记录" : "");
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(String e) {
        Toast.makeText(this, "出错，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
