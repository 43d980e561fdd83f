/*
 * Sets up shared resources for subclasses in onCreate: the context, a dialog builder, the
 * "adminInfo" preferences and an OkHttp client. Subclasses must call super.onCreate before
 * touching prefs, dialog or httpClient, because these stay null until then. onDestroy closes a
 * loading dialog if one is showing.
 */
package app.bill.ui;

import app.util.CertUtil;
import app.ui.dialog.DialogBuilder;
import app.ui.dialog.LoadingDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.databean.UserInfo;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class BaseFragment2 extends Fragment {

    public Context context;
    /**
     * 网络客户端 *
     */
    public OkHttpClient httpClient;
    public SharedPreferences prefs;
    /**
     * 信息弹出框 *
     */
    public DialogBuilder dialog;
    // 用户信息
    public UserInfo userInfo;
    public LoadingDialog loadingDialog = null;

    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        // Returns early when the fragment is detached or its activity is finishing, and the field
        // is left as it is.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The field is cleared only after a dismiss, so a dialog that exists but is hidden stays
        // referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dialog = DialogBuilder.getInstance(getActivity());
        prefs = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);

        // Each fragment builds its own client, and the connect, write and read phases each time
        // out after 12 seconds.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .sslSocketFactory(CertUtil.getSslSocketFactory(getActivity()), CertUtil.getTrustManager(getActivity()))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Each check fetches the platform default verifier and returns its answer
                        // for this host and session.
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                })
                .addInterceptor(MyApp.httpInterceptor).build();

    }

    @Override
    public void onDestroy() {
        // This runs before super.onDestroy, while the fragment is still attached, so
        // dismissLoading gets past its activity check.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
