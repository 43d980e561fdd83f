/*
 * Runs the washing machine page. onCreate wires the mode list to a WashingModelAdapter and asks
 * the server for washingModel, and onResponse fills the list from the answer. A click on a row
 * stores chosenModel. When the start request is built, fillRequest copies the chosen mode into the
 * parameters, so no frame is filled before a mode has been picked. A failed or rejected answer
 * only shows a toast and leaves the list as it was.
 */
package com.klcxkj.xkpsdk.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.klcxkj.xkpsdk.databean.WashingModelInfo;
import com.klcxkj.xkpsdk.response.WashingModelEntity;

import java.util.HashMap;
import java.util.Map;

import app.adapter.WashingModelAdapter;
import app.bluetooth.WashingBluetoothReceiver;
import app.common.json.JsonUtils;
import app.device.sdk.RequestParams;
import app.net.base.ApiView;
import app.net.request.ApiRequest;

/**
 * 洗衣机的使用页面：模式列表向设备服务器 washingModel 查询（WashingModelAdapter），选定模式后开始，
 * 请求帧带上模式（curPower 为模式类型，dailyRuntime 为时长秒数）。
 */
public class WashingActivity extends DeviceUseActivity implements ApiView {

    public WashingModelAdapter modelAdapter;
    public WashingModelInfo chosenModel;
    public ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelAdapter = new WashingModelAdapter(this);
        modelList.setAdapter(modelAdapter);
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's item becomes the mode the next start request uses, replacing
                // any earlier choice.
                chosenModel = modelAdapter.getItem(position);
                resultText.setText("已选：" + chosenModel.getTypename());
            }
        });
        request = new ApiRequest(this);
        Map<String, String> params = new HashMap<>();
        params.put("prjId", String.valueOf(deviceInfo.PrjID));
        // loginCode is sent as the phone and the login code joined by a comma, and only when a
        // user is stored.
        if (userInfo != null) params.put("loginCode", userInfo.TelPhone + "," + userInfo.loginCode);
        request.request("washingModel", params);
    }

    @Override
    protected void onDestroy() {
        request.detachView();
        super.onDestroy();
    }

    @Override
    public String pageTitle() {
        return "洗衣";
    }

    @Override
    public BroadcastReceiver createReceiver() {
        return new WashingBluetoothReceiver(this);
    }

    @Override
    public boolean fillRequest(RequestParams params) {
        if (chosenModel == null) {
            resultText.setText("请先选择洗衣模式");
            // Without a mode the frame would have no type or running time, so the request is
            // refused after the prompt is shown.
            return false;
        }
        params.curPower = chosenModel.getTypeid();
        // times must be a decimal integer string, for example "1800" gives 1800 seconds. Text that
        // is not a number makes parseInt throw NumberFormatException.
        params.dailyRuntime = Integer.parseInt(chosenModel.getTimes());
        return true;
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResponse(String Act, String data) {
        WashingModelEntity entity = JsonUtils.fromJson(data, WashingModelEntity.class);
        // An unparseable answer gives a null entity and the generic busy text; any error_code
        // other than "0" shows the server's own message.
        if (entity == null || !"0".equals(entity.getError_code())) {
            Toast.makeText(this, entity == null ? "服务器繁忙" : entity.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces the adapter's rows with the server's mode list.
        modelAdapter.setItems(entity.getData());
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(String e) {
        Toast.makeText(this, "出错，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
