/*
 * Lets a tester run each card API operation by hand and read the outcome on screen. onCreate
 * builds the ZenmeTiaApi and stops early on devices it reports as unsupported. Otherwise it binds
 * the service and starts a background HandlerThread. Button clicks on the UI thread become message
 * codes 1 to 5, and MessageHandler runs them one at a time on that thread, so the API calls, which
 * return their results directly, stay off the UI thread. Every step and result goes through
 * appendLog, which keeps a bounded text buffer and posts it to the log view. onDestroy unbinds the
 * service and stops the thread.
 */
package com.brameza.xuepay.vivowalletnfc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.xuepay.vivowalletnfc.R;

import app.zenmetia.CallResult;
import app.zenmetia.ZenmeTiaApi;
import app.zenmetia.SignDataCallback;
import com.brameza.xuepay.vivowalletnfc.sign.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Test screen that drives each ZenmeTiaApi call from a button and shows the results in a rolling
 * log; it also acts as the SignDataCallback handed to the API, signing through SignUtil.
 */
public class TestActivity extends SynVivoWalletBaseActivity implements View.OnClickListener, SignDataCallback {

    private TextView logView;
    private ZenmeTiaApi cardApi;
    /**
     * Holds the whole log shown in logView. It is written from both the UI thread and the handler
     * thread, and appendLog trims it once it passes 2048 characters.
     */
    private String logText;

    private HandlerThread handlerThread;

    private MessageHandler messageHandler;

    private EditText cardNoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vivo);
        Button checkSettings;
        Button getCardInfos;
        Button deleteCard;
        Button createCard;
        Button updateCard;
        Button detailBtn;

        logView = findViewById(R.id.log);
        checkSettings = findViewById(R.id.check_settings);
        getCardInfos = findViewById(R.id.get_card_infos);
        createCard = findViewById(R.id.create_card);
        updateCard = findViewById(R.id.update_card);
        deleteCard = findViewById(R.id.delete_card);
        cardNoInput = findViewById(R.id.input);
        detailBtn = findViewById(R.id.test_detail);
        cardApi = new ZenmeTiaApi(this);

        // On unsupported devices the early return leaves no click listeners, no bound service and
        // no handler thread. That is why onDestroy checks the handler fields for null.
        if (!cardApi.checkSupport()) {
            checkSettings.setEnabled(false);
            getCardInfos.setEnabled(false);
            createCard.setEnabled(false);
            updateCard.setEnabled(false);
            deleteCard.setEnabled(false);
            cardNoInput.setEnabled(false);
            appendLog("此机型不支持校园卡功能");
            return;
        }

        checkSettings.setOnClickListener(this);
        getCardInfos.setOnClickListener(this);
        createCard.setOnClickListener(this);
        updateCard.setOnClickListener(this);
        deleteCard.setOnClickListener(this);
        detailBtn.setOnClickListener(this);

        // The update button is wired up but hidden, so message code 4 is reached only if the view
        // is made visible again.
        updateCard.setVisibility(View.GONE);

        appendLog("服务绑定结果: " + cardApi.bindService(this));

        // A single looper thread runs the API calls in click order, one after another.
        handlerThread = new HandlerThread("ZenmeTiaApp");
        handlerThread.start();
        messageHandler = new MessageHandler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardApi.unbindService();
        // The handler and its thread are not created on unsupported devices
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a fixed message code that MessageHandler switches on. Only the
        // detail button acts directly on the UI thread, by starting SynVivoCardDetailActivity.
        int id = v.getId();
        if (id == R.id.check_settings) {
            messageHandler.sendEmptyMessage(1);
        } else if (id == R.id.get_card_infos) {
            messageHandler.sendEmptyMessage(2);
        } else if (id == R.id.create_card) {
            messageHandler.sendEmptyMessage(3);
        } else if (id == R.id.update_card) {
            messageHandler.sendEmptyMessage(4);
        } else if (id == R.id.delete_card) {
            messageHandler.sendEmptyMessage(5);
        } else if (id == R.id.test_detail) {
          Intent intent = new Intent(TestActivity.this, SynVivoCardDetailActivity.class);
          startActivity(intent);
        }
    }

    private void appendLog(String log) {
        Log.e("leee", log);
        if (logText == null) {
            logText = log;
        } else {
            // Once the buffer exceeds 2048 characters, the oldest 1024 are dropped, then
            // everything up to and including the next newline, so the log starts on a whole line.
            // For example, a 2100-character log keeps its last 1076 characters minus that partial
            // first line. If no newline is found past index 0, the old text is discarded and only
            // the new entry remains.
            if (logText.length() > 2048) {
                logText = logText.substring(1024, logText.length());
                int index = logText.indexOf("\n");
                if (index > 0) {
                    logText = logText.substring(index + 1, logText.length());
                    logText = logText + "\n" + log;
                } else {
                    logText = log;
                }
            } else {
                logText = logText + "\n" + log;
            }
        }
        // setText must run on the UI thread, but appendLog is also called from the handler thread,
        // so the update is posted to the view. The runnable reads logText when it runs, so it
        // shows whatever the buffer holds at that moment.
        logView.post(new Runnable() {
            @Override
            public void run() {
                logView.setText(logText);
            }
        });
    }

    @Override
    public String getSignData(String signString) {
        // Runs on the handler thread: SignUtil asks the sign server and answers before returning
        final String[] signed = new String[1];
        // A lambda cannot assign a local variable, so a one-element array carries the signature
        // out. A non-zero code leaves null, and null is what the API then receives.
        SignUtil.getInstance().requestSign(signString, (code, result) -> signed[0] = code == 0 ? result : null);
        return signed[0];
    }

    private class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            CallResult result;
            String cardId;
            // A fresh extras map is built for each message, so keys from one call never carry into
            // the next.
            Map<String, String> extras = new HashMap<>();
            switch (msg.what) {
                case 1:
                    appendLog("调用checkSettingsSupport");
                    // Fixed school and student numbers are sent here; only update and delete read
                    // the card number from the input field.
                    extras.put("school_no", "001");
                    result = cardApi.checkSettings(extras);
                    appendLog("检测配置结果：------>" + result + "\n");
                    break;
                case 2:
                    appendLog("调用getAllZenmeTiaInfos");
                    result = cardApi.getAllCards();
                    appendLog("查询所有卡信息结果：------>" + result + "\n");
                    break;
                case 3:
                    appendLog("调用createZenmeTia");
                    extras.put("sno", "21008");
                    extras.put("school_no", "001");
                    result = cardApi.createCard(extras);
                    appendLog("开卡结果：------>" + result + "\n");
                    break;
                case 4:
                    // The input field is read from the handler thread. An empty card number logs a
                    // prompt and skips the API call.
                    cardId = cardNoInput.getEditableText().toString();
                    if (TextUtils.isEmpty(cardId)) {
                        appendLog("请输入卡号\n");
                        break;
                    }
                    appendLog("调用updateZenmeTia, 卡号：" + cardId);
                    extras.put("cardId", cardId);
                    // The top-up amount is fixed at "100" for every update call.
                    extras.put("tranamt", "100");
                    result = cardApi.updateCard(extras);
                    appendLog("更新卡片结果：------>" + result + "\n");
                    break;
                case 5:
                    cardId = cardNoInput.getEditableText().toString();
                    if (TextUtils.isEmpty(cardId)) {
                        appendLog("请输入卡号\n");
                        break;
                    }
                    appendLog("调用deleteZenmeTia, 卡号：" + cardId);
                    extras.put("cardId", cardId);
                    result = cardApi.deleteCard(extras);
                    appendLog("删除卡片结果：------>" + result + "\n");
                    break;
            }
        }
    }
}
