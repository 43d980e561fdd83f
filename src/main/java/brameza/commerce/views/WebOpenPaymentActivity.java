/*
 * Submits one form to the school API and shows the returned page in the inherited web view; with
 * an empty or missing param extra the screen closes before loading anything. Back goes through web
 * history before leaving.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.text.TextUtils;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.WebUrlLoader;

/**
 * 扫码付款页：把扫到的码（extra param = "account=..&sno=..&content=<两次 URL 编码>"）加上基本参数，
 * 以 POST 提交到学校的扫码接口 QrCode/ComeQrCode（接口 64，与网页扫码缴费同一接口），
 * 显示学校返回的付款网页。
 */
public class WebOpenPaymentActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String param = getIntent().getStringExtra("param");
        if (TextUtils.isEmpty(param)) {
            finish();
            return;
        }
        // The body is param, then '&', then the base parameters, e.g. account=1&<base params>.
        WebUrlLoader.postUrl(webView, ApiConfig.getSchoolApiUrl(64), param + "&" + UrlParams.buildBaseParams());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
