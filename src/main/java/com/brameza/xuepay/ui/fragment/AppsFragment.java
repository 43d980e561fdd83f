package com.brameza.xuepay.ui.fragment;

import com.brameza.xuepay.app.BaseDaggerFragment;

/**
 * 我的应用（AppsFragmentModule 注入的页面）
 */
public class AppsFragment extends BaseDaggerFragment {
}
