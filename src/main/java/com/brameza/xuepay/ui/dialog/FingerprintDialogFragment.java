/*
 * Asks for a fingerprint and hands a single yes/no result to the hosting activity. onAttach takes
 * the host as the callback if it implements FingerprintCallback. onResume starts authentication
 * with a fresh CancellationSignal and onPause cancels it, so scanning runs only while the dialog
 * is in front. Success, cancel and dismiss all go through report, whose reported flag lets only
 * the first result through.
 */
package com.brameza.xuepay.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import dagger.android.support.AndroidSupportInjection;

import brameza.commerce.R;

/**
 * 指纹验证对话框。结果交给宿主页面（实现 {@link FingerprintCallback}）：
 * true 指纹验证通过，false 取消或未通过。
 */
public class FingerprintDialogFragment extends DialogFragment {

    public interface FingerprintCallback {
        /**
         * True means a fingerprint matched; false covers cancel and any dismissal before a match.
         */
        void onFingerprintResult(boolean changed);
    }

    public TextView statusText;
    public Button cancelButton;

    private Unbinder unbinder;
    private FingerprintCallback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Set on the first report, so later calls on this fragment instance are ignored.
     */
    private boolean reported;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, as dagger-android expects for fragments.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        if (context instanceof FingerprintCallback) {
            callback = (FingerprintCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManagerCompat fmc = FingerprintManagerCompat.from(getContext());
        // With no sensor or no enrolled finger, the dialog only shows a message and starts no
        // scan, so a false result comes from cancel or dismissal.
        if (!fmc.isHardwareDetected() || !fmc.hasEnrolledFingerprints()) {
            statusText.setText(R.string.fingerprint_unavailable);
            return;
        }
        statusText.setText(R.string.fingerprint_hint);
        cancellationSignal = new CancellationSignal();
        fmc.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                report(true);
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match only updates the text. The scan keeps running and
                // nothing is reported.
                if (statusText != null) statusText.setText(R.string.fingerprint_not_match);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Errors, including the one caused by the cancel in onPause, show the system
                // message but report nothing.
                if (statusText != null) statusText.setText(errString);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Nulled so a second onPause does not cancel an old signal; the next onResume creates
            // a new one.
            cancellationSignal = null;
        }
    }

    /** 取消按钮 */
    public void onCancelClicked() {
        report(false);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a success this call does nothing, because the flag is already set. For example:
        // match, then report(true), then dismiss, then onDismiss, where report(false) is skipped.
        report(false);
    }

    private void report(boolean changed) {
        // With no callback the result is dropped and the flag stays unset.
        if (!reported && callback != null) {
            reported = true;
            callback.onFingerprintResult(changed);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
