package com.brameza.xuepay.ui.activity;

import brameza.commerce.views.BaseDaggerActivity;

/**
 * 搜索页面（SearchActivityModule 注入的页面）
 */
public class SearchActivity extends BaseDaggerActivity {
}
