/*
 * Builds an admin screen whose three rows each open another activity: a code scanner, a device
 * search, or a device number setting screen. On creation it reads the saved user from the
 * "adminInfo" preferences, which is the same file the base class opens as prefs. The root view is
 * inflated and wired once, then reused and detached from any old parent each time the view is
 * recreated.
 */
package app.bill.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.common.Common;
import com.klcxkj.xkpsdk.databean.UserInfo;
import com.klcxkj.xkpsdk.ui.AdminDeviceSettingNumberActivity;
import com.klcxkj.xkpsdk.ui.SearchAdminDeviceActivity;
import com.klcxkj.xkpsdk.zxing.zxing.activity.CaptureActivity;

/**
 * 管理员 Fragment
 */

public class AdminFragment extends BaseFragment2 {

    public View rootView;
    public SharedPreferences adminPrefs;
    public UserInfo adminInfo;
    public RelativeLayout deviceRegisterLayout, scanQrcodeLayout, deviceSettingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the base class has already opened this file, and
        // adminPrefs and prefs read the same store.
        adminPrefs = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        adminInfo = Common.getUserInfo(adminPrefs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation and listener wiring happen only on the first call, and later calls return the
        // same view with its state kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_admin, container, false);

            initViews(rootView);

        }
        // A reused view can still sit in the container of an earlier view, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    public final void initViews(View rootView) {
        deviceRegisterLayout = (RelativeLayout) rootView.findViewById(R.id.device_register_layout);
        scanQrcodeLayout = (RelativeLayout) rootView.findViewById(R.id.scan_device_qrcode);
        deviceSettingLayout = (RelativeLayout) rootView.findViewById(R.id.device_setting_number);
        scanQrcodeLayout.setOnClickListener(clickListener);
        deviceRegisterLayout.setOnClickListener(clickListener);
        deviceSettingLayout.setOnClickListener(clickListener);
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.scan_device_qrcode) {
                //打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getActivity(), CaptureActivity.class);
                // The scanner receives capture_type 254 as an int extra.
                openCameraIntent.putExtra("capture_type", 254);
                startActivity(openCameraIntent);

            } else if (v.getId() == R.id.device_register_layout) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchAdminDeviceActivity.class);
                startActivity(intent);


            } else if (v.getId() == R.id.device_setting_number) {
                startActivity(new Intent(getContext(), AdminDeviceSettingNumberActivity.class));
            }
        }
    };

}
