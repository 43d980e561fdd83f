package com.brameza.xuepay.ui.activity;

import brameza.commerce.views.BaseDaggerActivity;

/**
 * 管理常用应用（ManageAppsActivityModule 注入的页面）
 */
public class ManageAppsActivity extends BaseDaggerActivity {
}
