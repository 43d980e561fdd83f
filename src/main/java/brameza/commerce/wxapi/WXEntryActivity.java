package brameza.commerce.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.log.AppLogger;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.utils.ToastUtils;

/**
 * Wechat will call back this activity when user operate something concerning with auth.
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same app id string must be used here and in registerApp.
        wxApi = WXAPIFactory.createWXAPI(this, "your_wx_app_id", true);
        wxApi.registerApp("your_wx_app_id");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following getIntent call hands the new callback to the
        // SDK, not the one the activity was created with.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
        AppLogger.info("WXPayEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        AppLogger.info("req:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;

        // Only cancel and denial get their own text; every other code starts as the generic error.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "操作取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "请求被拒绝";
                break;
            default:
                result = "未知错误";
                break;
        }

        // An accepted auth response is shown as a login success and its code is posted.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {//accept resp from wechat SDK's return value
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            String wxCode = sendAuthResp.code;
            result = "登录成功";
            AppLogger.info("wxCode:"+wxCode);
            // Subscribers receive the auth code wrapped in an AuthCodeEvent.
            EventBus.getDefault().post(new AuthCodeEvent(wxCode));
        }
        ToastUtils.showToast(this, result);
        // Closes after any response so this pass-through screen never stays on the stack.
        finish();
    }

    /**
     * Event carrying the auth code from the login callback to its subscribers.
     */
    public static class AuthCodeEvent {
        public String code;

        public AuthCodeEvent(String code ) {
            this.code = code;
        }
    }

}
