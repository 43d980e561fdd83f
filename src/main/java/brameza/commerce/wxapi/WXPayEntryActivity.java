/*
 * Receives payment results from the WeChat SDK, reports each with a short toast and closes. An SDK
 * client is built from the static app id and given the launching intent in onCreate, and each
 * later intent in onNewIntent; the SDK then calls onResp with the result. Success, user
 * cancellation and any other code each close the activity, and the last case also shows the
 * numeric error code.
 */
package brameza.commerce.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import brameza.commerce.model.WxConfig;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Resolved once when the class is initialised and shared by onCreate and onNewIntent.
	 */
	public static final String appId = WxConfig.getWxAppIdBySchoolId("9910434");
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);	 
		// Stores the new intent and hands it to the SDK, as onCreate does.
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, appId).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; responses of any other type are ignored and the
		// activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {				
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "用户取消!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "支付失败" + resp.errCode, Toast.LENGTH_SHORT)
						.show();
				finish();				
			}
		}
	}
}
