/*
 * Runs the user's "my" page: a cached view with rows that open bill, code setting, repair, guide,
 * suggestion, about, rent and record screens, a service phone row and a logout button. onCreate
 * fetches identity data when UserManager holds none, and onCreateView fetches project info, which
 * carries the service phone, until one request succeeds. Both HTTP calls use the base class client
 * and hand their results to the main thread. The bath code lookup goes through the presenter
 * instead and returns in onDataReceived, which saves the code and picks the next screen. Calling
 * the service phone checks CALL_PHONE and then confirms in a dialog.
 */
package app.bill.ui;

import app.base.LoadingApiFragment;
import app.net.request.ApiRequest;
import app.util.AppUtil;
import app.util.UserManager;
import app.common.json.JsonUtils;
import app.ui.dialog.DialogAnimation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.klcxkj.xkpsdk.MyApp;
import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.BathCodeInfo;
import com.klcxkj.xkpsdk.databean.IDCardData;
import com.klcxkj.xkpsdk.databean.PrjInfo;
import com.klcxkj.xkpsdk.databean.UserInfo;
import com.klcxkj.xkpsdk.response.FindBathCodeResponse;
import com.klcxkj.xkpsdk.response.PersonInfo;
import com.klcxkj.xkpsdk.response.PublicGetData;
import com.klcxkj.xkpsdk.ui.AboutActivity;
import com.klcxkj.xkpsdk.ui.CodeSettingActivity;
import com.klcxkj.xkpsdk.ui.CodeSettingSucessActivity;
import com.klcxkj.xkpsdk.ui.GuideHtmlActivity;
import com.klcxkj.xkpsdk.ui.MyApplyRecordingActivity;
import com.klcxkj.xkpsdk.ui.MyBillInfoActivity;
import com.klcxkj.xkpsdk.ui.MyInfoActivity;
import com.klcxkj.xkpsdk.ui.MyRentActivity;
import com.klcxkj.xkpsdk.ui.RepairActivity;
import com.klcxkj.xkpsdk.ui.SearchBratheDeviceActivity;
import com.klcxkj.xkpsdk.ui.SuggestionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MyFragment extends LoadingApiFragment {

    /**
     * Inflated once and returned again on later onCreateView calls, so the widget fields found in
     * initViews stay valid.
     */
    public View rootView;
    /**
     * Re-read from prefs at each onCreateView. searchBathCode dereferences its AccID, PrjID,
     * TelPhone and loginCode, so a view must have been created before a bath code lookup.
     */
    public UserInfo userInfo3;
    public TextView titleText;
    public Button logoutButton;
    /**
     * onDataReceived matches on this key, while searchBathCode passes the same text as a literal,
     * so the two must stay equal.
     */
    private static final String FIND_BATH_CODE = "findIsBathUseCode";
    public RelativeLayout billLayout, codeSettingLayout, repairLayout, operationLayout, suggestionLayout, aboutLayout, rentLayout, recordLayout,
            versionLayout;
    public TextView quzhiLayout, accountText, addressText, versionText;
    /**
     * Stays 0 until a priinfo reply carries error_code "0" and is then set to 1, which stops
     * onCreateView from sending priinfo again; a failed or rejected reply leaves it at 0, so the
     * next view creation retries.
     */
    public int infoLoaded = 0;
    public LinearLayout userLayout;
    /**
     * Null until priinfo returns a non-empty ServerTel; taps on the version row are ignored while
     * it is null.
     */
    public String serverTel;
    public ArrayList<String> selectedPhotos;
    private static final int REQUEST_CALL_PHONE = 1;
    /**
     * callServerTel checks every entry here, and onRequestPermissionsResult shows the call dialog
     * only if every returned result is granted.
     */
    public String[] requiredPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the OK result and request code 233 are required; any other result, or a null data
        // intent, leaves selectedPhotos unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {// 选择照片的返回
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Identity data is fetched only when none is cached. Once it is stored, later creations
        // skip the request; logout clears UserManager, so the next creation fetches it again.
        if (UserManager.getInstance().getIdCardData() == null) {
            requestPersonInfo();
        }
    }

    /**
     * 获取用户信息
     */
    public final void requestPersonInfo() {
        // prefs was opened by BaseFragment2.onCreate, which super.onCreate has already run, and
        // the fields of info are read without a null check.
        UserInfo info = Common.getUserInfo(prefs);


        // loginCode joins the phone and login code with a comma, so TelPhone 123 with loginCode
        // abc is sent as "123,abc".
        FormBody formBody = new FormBody.Builder()
                .add("PrjID", info.PrjID + "")
                .add("AccID", info.AccID + "")
                .add("loginCode", info.TelPhone + "," + info.loginCode)//登录的电话号码和登录返回的校验码
                .add("phoneSystem", "Android")
                .add("version", MyApp.appVersion)
                .add("secretToken", MyApp.secretToken)
                .build();

        // The form is posted to BASE_URL plus "infoSel".
        Request request = new Request.Builder()
                .url(Common.BASE_URL + "infoSel").post(formBody).build();

        // enqueue runs these callbacks on an OkHttp worker thread. On failure nothing changes, so
        // the identity stays uncached and the rent row keeps asking for a profile.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the worker thread before the hand-off, and it can be read
                // only once.
                final String body = response.body().string();

                // A detached fragment has no activity to post to, so the reply is dropped.
                if (getActivity() == null) return;
                // UserManager is updated on the main thread, where the rent row click reads it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that is not JSON is skipped before Gson parses it.
                        if (AppUtil.isJson(body)) {
                            PersonInfo personInfo = new Gson().fromJson(body, PersonInfo.class);

                            // Only error_code "0" is accepted, and the data is stored only if it
                            // has a non-empty Identifier, so a record without one keeps the rent
                            // row blocked.
                            if ("0".equals(personInfo.getError_code())) {
                                IDCardData idCardData = personInfo.getData();
                                if (idCardData != null && !TextUtils.isEmpty(idCardData.Identifier)) {
                                    UserManager.getInstance().setIdCardData(idCardData);
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-reading here makes changes saved by other screens show whenever the view is
        // recreated.
        userInfo3 = Common.getUserInfo(prefs);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my, container, false);

            initViews(rootView);
        }

        // priinfo is sent only while infoLoaded is 0 and the user has a nonzero PrjID; with PrjID
        // 0 the service phone is never fetched.
        if (infoLoaded == 0 && userInfo3 != null && userInfo3.PrjID != 0) {
            sendRequest(userInfo3);
        }
        // Called on every view creation, but it changes the view only for GroupID 2.
        refreshUserView();

        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission returns without a dialog. An empty grantResults array skips the
        // loop, and the dialog is still shown.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        showCallDialog(serverTel);
    }

    @Override
    public void onDataReceived(String result, String requestUrl) {
        // Only the bath code lookup is handled, and replies for any other request name are
        // ignored.
        if (requestUrl.equals(FIND_BATH_CODE)) {
            FindBathCodeResponse response = JsonUtils.fromJson(result, FindBathCodeResponse.class);
            // A reply that does not parse, or one with no data, changes nothing.
            if (response != null && response.getData() != null) {

                BathCodeInfo bathCodeInfo = new BathCodeInfo(response.getData().getBathCode(), response.getData().getIsbathpasswd(),
                        response.getData().getStatus());
                // The code, the password flag and the status are saved before either screen opens,
                // so both can read them.
                Common.saveBathCode(context, bathCodeInfo);
                // Status "1" opens CodeSettingSucessActivity, and any other status opens
                // CodeSettingActivity.
                if (response.getData().getStatus().equals("1")) {
                    startActivity(new Intent(getActivity(), CodeSettingSucessActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CodeSettingActivity.class));
                }
            }
        }
    }

    /**
     * Presenter errors produce no change on this page.
     */
    @Override
    public void onRequestError() {

    }


    public void callServerTel() {
        // Runtime permissions are checked only on API 23 (M) and above; below that the dialog is
        // shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needRequest = false;
            // The loop sets needRequest if any listed permission is missing, and then all of them
            // are requested together.
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getActivity(), requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                }
            }
            if (needRequest) {
                // The answer arrives in onRequestPermissionsResult, which shows the dialog only if
                // every permission was granted.
                requestPermissions(requiredPermissions, REQUEST_CALL_PHONE);
            } else {
                showCallDialog(serverTel);
            }
        } else {
            showCallDialog(serverTel);
        }
    }


    /**
     * 拨号
     */
    public final void showCallDialog(final String telPhone) {
        // The message is the first tip string, then the number, then the second tip string.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.phone_tips1)).append(telPhone).append(getString(R.string.phone_tips2));
        // dialog is the shared DialogBuilder from the base class, and withCancelable(false) means
        // only its two buttons close it.
        dialog.withTitle(getString(R.string.tips)).withMessage(builder.toString()).withAnimation(DialogAnimation.Fadein).withCancelable(false).withButton1Text(getString(R.string.cancel)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).withButton2Text(getString(R.string.sure)).setButton2Click(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                //用intent启动拨打电话
                Intent intent = new Intent();
                // ACTION_CALL dials at once and needs CALL_PHONE, which callServerTel checks on
                // API 23 and above before this dialog appears.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + telPhone));
                startActivity(intent);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * One listener serves every row and dispatches on the clicked view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This row uses showNoBindDialog, while the other rows that need a bound account use
            // showBindDialog.
            if (v.getId() == R.id.my_quzhi_layout) {
                if (!Common.isBindAccount(prefs)) {
                    showNoBindDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyInfoActivity.class);
                    intent.putExtra("is_admin", false);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.my_bill_layout) {
                if (Common.isBindAccount(prefs)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyBillInfoActivity.class);
                    startActivity(intent);
                } else {
                    showBindDialog();
                }
            } else if (v.getId() == R.id.my_code_setting_layout) {
                if (Common.isBindAccount(prefs)) {
                    // The lookup is asynchronous, and navigation happens later in onDataReceived.
                    searchBathCode();
                } else {
                    showBindDialog();
                }

            } else if (v.getId() == R.id.my_repair_layout) {
                if (Common.isBindAccount(prefs)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RepairActivity.class);
                    startActivity(intent);
                } else {
                    showBindDialog();
                }

            } else if (v.getId() == R.id.my_operation_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GuideHtmlActivity.class);
                startActivity(intent);

            } else if (v.getId() == R.id.my_suggestion_layout) {
                if (Common.isBindAccount(prefs)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SuggestionActivity.class);
                    startActivity(intent);
                } else {
                    showBindDialog();
                }

            } else if (v.getId() == R.id.my_about_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);

            } else if (v.getId() == R.id.my_rent_layout) {
                // Rent requires the cached identity data from requestPersonInfo; without it the user
                // is asked to finish the profile first.
                if (UserManager.getInstance().getIdCardData() == null) {
                    Toast.makeText(getActivity(), "请完善个人资料后再进行租赁申请", Toast.LENGTH_SHORT).show();
                    return;
                }

                startActivity(new Intent(getActivity(), MyRentActivity.class));

            } else if (v.getId() == R.id.loginOut_btn) {
                // Edits stay pending until commit, so Common.getUserPhone still reads the stored
                // values here even after the phone key is queued for removal. For example, phone
                // 123 gives the key user_brathe123.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("user_phone_num");
                editor.remove("user_info");
                editor.remove("is_user");
                editor.remove("user_brathe" + Common.getUserPhone(prefs));
                editor.remove("user_washing" + Common.getUserPhone(prefs));
                editor.remove("user_air" + Common.getUserPhone(prefs));
                editor.remove("user_drink" + Common.getUserPhone(prefs));
                editor.remove("last_use_device" + Common.getUserPhone(prefs));
                // commit writes synchronously, so the keys are gone before the activity finishes.
                editor.commit();

                // Clears the cached identity, so the next onCreate of this fragment fetches it
                // again.
                UserManager.getInstance().clear();
                // Static session flags are set to -11 and 0.
                MyApp.loginStatus = -11;
                MyApp.sessionFlag = 0;
                getActivity().finish();
            } else if (v.getId() == R.id.my_version_layout) {
                // Taps before priinfo has supplied a phone are ignored.
                if (serverTel == null) return;
                callServerTel();
            } else if (v.getId() == R.id.my_record_layout) {
                Intent intent = new Intent(getActivity(), MyApplyRecordingActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * 搜索澡堂码
     */
    public final void searchBathCode() {
        // These keys are lower camel case, unlike the PrjID and AccID form fields. The presenter
        // from LoadingApiFragment sends the request, and its reply comes back through
        // onDataReceived under "findIsBathUseCode".
        Map<String, String> param = new HashMap<>();
        param.put("accId", String.valueOf(userInfo3.AccID));
        param.put("prjId", String.valueOf(userInfo3.PrjID));
        param.put("loginCode", userInfo3.TelPhone + "," + userInfo3.loginCode);
        ((ApiRequest) presenter).request("findIsBathUseCode", param);
    }


    /**
     * Must run once on a freshly inflated view. It finds every widget and binds the shared
     * clickListener to each clickable row and the logout button.
     */
    public final void initViews(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.title_txt);
        logoutButton = (Button) rootView.findViewById(R.id.loginOut_btn);
        quzhiLayout = (TextView) rootView.findViewById(R.id.my_quzhi_layout);
        billLayout = (RelativeLayout) rootView.findViewById(R.id.my_bill_layout);
        codeSettingLayout = (RelativeLayout) rootView.findViewById(R.id.my_code_setting_layout);
        repairLayout = (RelativeLayout) rootView.findViewById(R.id.my_repair_layout);
        operationLayout = (RelativeLayout) rootView.findViewById(R.id.my_operation_layout);
        suggestionLayout = (RelativeLayout) rootView.findViewById(R.id.my_suggestion_layout);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.my_about_layout);
        versionLayout = (RelativeLayout) rootView.findViewById(R.id.my_version_layout);
        accountText = (TextView) rootView.findViewById(R.id.my_quzhi_account_txt);
        addressText = (TextView) rootView.findViewById(R.id.my_quzhi_address_txt);
        versionText = (TextView) rootView.findViewById(R.id.my_version_txt);
        rentLayout = (RelativeLayout) rootView.findViewById(R.id.my_rent_layout);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.my_record_layout);
        userLayout = (LinearLayout) rootView.findViewById(R.id.user_layout);
        // The account, address and version text views and the user layout get no listener, so taps
        // on them are not dispatched.
        rentLayout.setOnClickListener(clickListener);
        recordLayout.setOnClickListener(clickListener);
        quzhiLayout.setOnClickListener(clickListener);
        billLayout.setOnClickListener(clickListener);
        codeSettingLayout.setOnClickListener(clickListener);
        repairLayout.setOnClickListener(clickListener);
        operationLayout.setOnClickListener(clickListener);
        suggestionLayout.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        versionLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
    }


    /**
     * 获取 客服电话信息
     */
    public final void sendRequest(UserInfo info) {

        // Same form fields as requestPersonInfo; only the endpoint differs.
        FormBody formBody = new FormBody.Builder()
                .add("PrjID", info.PrjID + "")
                .add("AccID", info.AccID + "")
                .add("loginCode", info.TelPhone + "," + info.loginCode)//登录的电话号码和登录返回的校验码
                .add("phoneSystem", "Android")
                .add("version", MyApp.appVersion)
                .add("secretToken", MyApp.secretToken)
                .build();

        // The form is posted to BASE_URL plus "priinfo".
        Request request = new Request.Builder()
                .url(Common.BASE_URL + "priinfo").post(formBody).build();

        // As in requestPersonInfo, failures change nothing, so infoLoaded stays 0 and the next
        // view creation retries.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body = response.body().string();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtil.isJson(body)) {
                            PublicGetData publicData = new Gson().fromJson(body, PublicGetData.class);

                            // infoLoaded is set before the data is parsed, so a successful reply
                            // without a phone still stops any retries.
                            if ("0".equals(publicData.error_code)) {
                                infoLoaded = 1;
                                // data holds JSON that is parsed a second time into PrjInfo.
                                PrjInfo prjInfo = new Gson().fromJson(publicData.data, PrjInfo.class);
                                if (prjInfo != null) {
                                    // With an empty or missing phone, nothing is saved and the
                                    // version row is left as it was.
                                    if (prjInfo.ServerTel != null && prjInfo.ServerTel.length() > 0) {
                                        serverTel = prjInfo.ServerTel;
                                        if (serverTel != null && versionText != null) {
                                            // This shows the number in the version row and makes
                                            // that row visible, which enables the tap in the click
                                            // listener.
                                            versionText.setText(serverTel);
                                            versionLayout.setVisibility(View.VISIBLE);
                                        }
                                        // prj_info is written only when a phone is present, as the
                                        // JSON of the whole PrjInfo.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("prj_info", new Gson().toJson(prjInfo));
                                        editor.commit();
                                    }
                                }
                            } else if ("7".equals(publicData.error_code)) {
                                // Error code "7" hands the server message to Common.logout2, and
                                // other codes are ignored.
                                Common.logout2(getActivity(), prefs, dialog, publicData.message);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 刷新用户信息
     */
    public final void refreshUserView() {
        // Only users with GroupID 2 get the user block, account, project name and title filled in;
        // other groups keep the layout as inflated.
        if (userInfo3 != null && userInfo3.GroupID == 2 && userLayout != null) {
            userLayout.setVisibility(View.VISIBLE);
            accountText.setText(userInfo3.TelPhone + "");
            addressText.setText(userInfo3.PrjName);
            titleText.setText("我的");
        }
    }

    /**
     * Differs from showBindDialog only in its message and second button text; both confirm buttons
     * open SearchBratheDeviceActivity with capture_type 4.
     */
    public final void showNoBindDialog() {
        dialog.withTitle(getString(R.string.tips)).withMessage(getString(R.string.no_bind_accout))
                .withAnimation(DialogAnimation.Fadein).withCancelable(false).withButton1Text(getString(R.string.cancel))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).withButton2Text(getString(R.string.bind)).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchBratheDeviceActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);

            }
        }).show();
    }

    /**
     * Used by the bill, code setting, repair and suggestion rows when Common.isBindAccount is
     * false.
     */
    public final void showBindDialog() {
        dialog.withTitle(getString(R.string.tips)).withMessage(getString(R.string.bind_tips2))
                .withAnimation(DialogAnimation.Fadein).withCancelable(false).withButton1Text(getString(R.string.cancel))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).withButton2Text(getString(R.string.sure)).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchBratheDeviceActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);

            }
        }).show();
    }

}
