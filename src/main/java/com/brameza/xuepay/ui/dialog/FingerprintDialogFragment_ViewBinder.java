/*
 * Connects ButterKnife's ViewBinder entry point for FingerprintDialogFragment to a binder class in
 * another package; that generic binder's type argument is inferred from the target.
 */
package com.brameza.xuepay.ui.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import brameza.commerce.views.fingerprint.FingerprintDialogFragmentBinder;

public final class FingerprintDialogFragment_ViewBinder implements ViewBinder<FingerprintDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, FingerprintDialogFragment target, Object source) {
    return new FingerprintDialogFragmentBinder<>(target, finder, source);
  }
}
