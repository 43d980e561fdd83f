package com.brameza.xuepay.ui.activity;

import brameza.commerce.views.BaseDaggerActivity;

/**
 * 校园系统首页（MainActivityModule 注入的页面，与 brameza.commerce.views.MainActivity 不同）
 */
public class MainActivity extends BaseDaggerActivity {
}
