/*
 * Handles the same JSON envelope as ApiFragment and adds a loading dialog, shown by onRequestStart
 * and hidden by onCompleted. onResponse sends error_code "0" to onDataReceived and "7" to a
 * non-cancellable logout dialog. Any other code shows a toast and calls onRequestError. Here
 * onError only shows a toast and does not call onRequestError.
 */
package app.base;

import app.ui.dialog.DialogAnimation;
import app.ui.dialog.LoadingDialog2;
import app.net.base.ApiView;
import app.net.request.ApiRequest;
import app.util.AppUtil;
import app.util.UserManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.response.BaseEntity;

/**
 * BaseFragment2 is used raw, so presenter is typed as BasePresenter and a subclass casts it to
 * ApiRequest to issue requests.
 */
public abstract class LoadingApiFragment extends BaseFragment2 implements ApiView {

    public Toast toast;
    public LoadingDialog2 loadingDialog2;

    @Override
    public int getLayoutId() {
        // BaseFragment2.onCreateView inflates whatever id this returns, so a subclass with a
        // screen overrides it.
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public BasePresenter createPresenter() {
        // Delegates to buildPresenter so a subclass can supply its own ApiRequest; runs on create
        // and on every resume.
        return buildPresenter();
    }

    public ApiRequest buildPresenter(){
        return new ApiRequest(this);
    }

    public void showLogoutDialog(String message) {
        dialog
                .withTitle(getString(R.string.tips))
                .withMessage(message)
                .withEffect(DialogAnimation.Fadein)
                .withCancelable(false)
                .withButtonText("确定")
                .setButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Removals on the editor do not reach sharedPreferences until commit, so
                        // the suffixed keys below are still built from this user's stored data.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.remove("user_phone_num");
                        editor.remove("user_info");

                        editor.remove("is_user");
                        editor.remove("user_brathe"+ Common.getUserPhone(sharedPreferences));
                        editor.remove("user_washing"+ Common.getUserPhone(sharedPreferences));

                        // commit writes synchronously, so the login data is gone before the
                        // activity finishes.
                        editor.commit();
                        UserManager.getInstance().clear();
                        // Marks the session as logged out for code that reads MyApp.loginStatus.
                        MyApp.loginStatus = -11;
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * One Toast is kept and its text replaced, so rapid messages do not queue up.
     */
    public void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    @Override
    public void onRequestStart() {
        // The first call only builds the dialog through AppUtil, and later calls show the kept
        // instance again if it is hidden.
        if (loadingDialog2 == null) {
            loadingDialog2 = AppUtil.getInstance().createLoadingDialog(getContext(),"加载");
        }else if(!loadingDialog2.isShowing()){
            loadingDialog2.show();
        }
    }

    @Override
    public void onCompleted() {
        // Checking isShowing lets onCompleted run safely when no dialog exists or it was already
        // dismissed.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    @Override
    public void onResponse(String Act, String data) {
        try {
            Gson  gson = new Gson();
            // A null result comes from an empty or null body and takes the else branch, while
            // malformed JSON throws JsonSyntaxException.
            BaseEntity baseEntity = gson.fromJson(data, BaseEntity.class);
            if (baseEntity != null) {
                // A body with no error_code field goes to onRequestError like any other code.
                if ("0".equals(baseEntity.getError_code())) {
                    onDataReceived(data, Act);
                } else if("7".equals(baseEntity.getError_code())){
                    showLogoutDialog(baseEntity.getMessage());
                }else{
                    // Failures from getDevOrder skip the toast but still call onRequestError.
                    if (!Act.equals("getDevOrder")) {
                        showToast(baseEntity.getMessage());
                    }
                    onRequestError();
                }
            } else {
                showToast("服务器繁忙");
                onRequestError();
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            showToast("服务器繁忙,请稍后重试");
            onRequestError();
        }

    }

    @Override
    public void onError(String e) {
        // Only a fixed toast is shown; the loading dialog and onRequestError are left to other
        // callbacks.
        showToast("出错，请稍后再试");
    }

    public abstract void onRequestError();

    /**
     * Gets the raw JSON string to parse into its own type, and Act names the endpoint that
     * answered.
     */
    public abstract void onDataReceived(String data, String Act);
}
