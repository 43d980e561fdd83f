/*
 * Shows one school web page in a WebView as a tab of the main screen. The page path comes from the
 * fragment arguments and is joined to ApiConfig.getSchoolUrl() and the base query parameters. The
 * page gets the "AndroidFunc" bridge for opening app screens. handleBackPressed lets the host go
 * back through page history before leaving.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.WebUrlLoader;

/**
 * A web page tab of the main screen (service centre, personal centre): it shows
 * ApiConfig.getSchoolUrl() + path in a WebView, with the page bridge "AndroidFunc" the school's
 * pages call to open app screens. Back steps back in the page history first.
 */
public class PersonalFragment extends BaseFragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_POSITION = "position";

    private WebView webView;

    /**
     * The no-argument constructor is needed for the system to re-create the fragment; the
     * arguments bundle carries the path across re-creation.
     */
    public PersonalFragment() {
    }

    public PersonalFragment(Context context, String path, int position) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_POSITION, position);
        setArguments(args);
    }

    /**
     * Strips one leading slash and appends the base params; for example, "/user/center" gives
     * getSchoolUrl() + "user/center?" + buildBaseParams(). Missing arguments give the bare school
     * URL with params.
     */
    private String getPageUrl() {
        String path = getArguments() == null ? "" : getArguments().getString(ARG_PATH, "");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return ApiConfig.getSchoolUrl() + path + "?" + UrlParams.buildBaseParams();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_fragment, container, false);
        webView = view.findViewById(R.id.personal_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access and password saving are turned off, and the three interfaces that older
        // system WebViews may add under these names are removed, leaving AndroidFunc as the page's
        // bridge.
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(new JSOpenPageInterface(getActivity(), webView), "AndroidFunc");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        WebUrlLoader.loadUrl(webView, getPageUrl());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.setWebViewClient(new WebViewClient());
        webView.destroy();
        // Clearing the field makes handleBackPressed return false once the view is gone.
        webView = null;
    }

    @Override
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
