/*
 * Shows a one-button alert built from a title and message kept in the fragment's arguments.
 * showDialog must be called on a new instance: it stores the arguments and the click listener,
 * then adds the fragment under a fixed tag. onCreateDialog then builds the AlertDialog from those
 * arguments.
 */
package com.brameza.xuepay.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * 单按钮提示框：标题（可空）、提示文字和一个“确定”按钮，按下时交给调用方的监听。
 */
public class ButtonDialogFragment extends DialogFragment {

    private static final String TAG = "ButtonDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private DialogInterface.OnClickListener positiveListener;

    public ButtonDialogFragment() {
    }

    /**
     * 显示提示框
     */
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener, FragmentManager manager) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
        // The listener is held only in this field and not in the arguments, so a dialog rebuilt
        // from saved state has none.
        positiveListener = listener;
        // 页面可能已保存状态（加载出错的回调随时会来），所以允许丢失状态地提交
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty bundle, so missing arguments give a dialog with no message or
        // title instead of a crash.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The listener is null after a rebuild or when the caller passed none; the OK
                    // press then only closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                });
        String title = args.getString(ARG_TITLE);
        // A null or empty title leaves the dialog without a title row.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
