/*
 * Lets the signed-in user turn the gesture lock on, change it or turn it off. Each button opens a
 * gesture screen and passes a "gesture_type" extra, which is also used as the request code (0
 * create, 2 modify, 3 close). onActivityResult acts only on a confirmed close. onResume re-reads
 * the stored gesture every time the page shows, so the state text and buttons match whatever the
 * opened screen changed.
 */
package com.brameza.xuepay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.domian.LocalGestureStore;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.BaseDaggerActivity;
import brameza.commerce.views.CreateGestureActivity;
import brameza.commerce.views.GestureLoginActivity;

/**
 * 手势锁设置（网页 brameza.gesture.lock 打开）：未设手势时去设置，已设时可修改或关闭。
 */
public class LockSettingsActivity extends BaseDaggerActivity {

    private TextView gestureState;
    private TextView setGesture;
    private TextView modifyGesture;
    private TextView closeGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.gesture_lock_settings);
        titleBar.showBackButton();
        titleBar.setButtonClickListener(v -> {
            // The title bar tags each button view with which button it is, and only the left
            // (back) button closes the page.
            if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
                finish();
            }
        });
        gestureState = (TextView) findViewById(R.id.tv_gesture_state);
        setGesture = (TextView) findViewById(R.id.tv_set_gesture);
        modifyGesture = (TextView) findViewById(R.id.tv_modify_gesture);
        closeGesture = (TextView) findViewById(R.id.tv_close_gesture);
        setGesture.setOnClickListener(v -> open(CreateGestureActivity.class, 0));
        modifyGesture.setOnClickListener(v -> open(GestureLoginActivity.class, 2));
        closeGesture.setOnClickListener(v -> open(GestureLoginActivity.class, 3));
    }

    private void open(Class<?> cls, int gestureType) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("gesture_type", gestureType);
        // Because gestureType doubles as the request code, onActivityResult can tell a close apart
        // from a set or a modify.
        startActivityForResult(intent, gestureType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 关闭手势：验证通过后清除
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Clears both the stored gesture for this student number and the "gesture_status"
            // preference, so code reading either one sees the lock as off.
            new LocalGestureStore(this).clearGesture("9910434", UserMe.load().getUserSno());
            brameza.commerce.utils.PrefsUtils.putBoolean("gesture_status", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including after creating or closing a gesture. With a
        // gesture stored, set is hidden and modify and close are shown; without one, the reverse.
        boolean hasGesture = new LocalGestureStore(this).hasGesture("9910434", UserMe.load().getUserSno());
        gestureState.setText(hasGesture ? R.string.gesture_state_on : R.string.gesture_state_off);
        setGesture.setVisibility(hasGesture ? View.GONE : View.VISIBLE);
        modifyGesture.setVisibility(hasGesture ? View.VISIBLE : View.GONE);
        closeGesture.setVisibility(hasGesture ? View.VISIBLE : View.GONE);
    }
}
