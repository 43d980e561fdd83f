/*
 * Owns the binding to the remote campus-card service and runs each card operation over its Binder
 * interface. Binding state lives in fields guarded by LOCK: connectService records whether the
 * bind request was accepted, and ZenmeTiaConnection sets or clears the remote interface when
 * Android reports connect or disconnect. Every operation first calls ensureConnected, which
 * rebinds if needed and polls for the interface; create, update and delete then query a status
 * method with unsigned parameters and, only on success, send a signed request. Replies become
 * CallResult objects, with local codes for bind failure, bad replies, signing failure and
 * exceptions.
 */
package app.zenmetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.campus.remote.IRemoteCampusService;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenmeTiaService {

    /**
     * Static, so all instances of this class share one lock even though the fields it guards
     * belong to each instance.
     */
    private static final Object LOCK = new Object();
    private Context context;
    /**
     * Set by bindService; if operations run without a prior bind it stays null and every signed
     * request fails with 1001.
     */
    private SignDataCallback callback;
    private ServiceConnection connection;
    private IRemoteCampusService remoteService;
    /**
     * True between onServiceConnected and the next disconnect or unbind; remoteService is set and
     * cleared together with it.
     */
    private boolean serviceConnected = false;
    /**
     * Polled in 200 ms steps, giving 10000 / 200 = 50 checks.
     */
    private long waitConnectTimeout = 10000; //毫秒
    /**
     * Set when Android reports a disconnect so that ensureConnected binds again; cleared on the
     * next connect.
     */
    private boolean connectionLost = false;
    /**
     * Records whether the last bind request was accepted, not whether the connection is up;
     * unbindService checks it before unbinding.
     */
    private boolean bindSuccess = false;

    ZenmeTiaService(Context context){
        this.context = context;
        connection = new ZenmeTiaConnection();
    }

    /**
     * 检查绑卡参数是否有效
     *
     * @param inputVal 校验参数
     * @return 校验结果
     */
    CallResult checkSettings(Map<String, String> inputVal) {
        VccLog.logDebug(TAG, "checkSettingsSupport");
        IRemoteCampusService service = ensureConnected();
        if(null == service){
            // 999 means no interface could be obtained within the wait.
            return CallResult.ofCode(RET_CODE_BIND_FAIL);
        }

        try{
            // dataType 1 makes getCardInfo verify the settings; the reply's code and message are
            // the whole answer and no card data is copied.
            Map<String, String> params = ZenmeTiaParams.buildCheckParams(inputVal);
            VccLog.logDebug(TAG, "call remote service: getCardInfo()");
            ZenmeTiaParams.RemoteResult result = parseRemoteResponse(service.getCardInfo(params));
            if(null == result){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            VccLog.logDebug(TAG, "getCardInfo() result code: " + result.resultCode);
            return CallResult.fromRemote(result);
        }catch(Exception e){
            VccLog.logError(TAG, "checkSettingsSupport: Exception: " + e.toString());
        }
        // Reached only after an exception, such as a failed remote call; -1 maps to the
        // unknown-error message.
        return CallResult.ofCode(RET_CODE_UNKNOWN);
    }

    /**
     * 获取已绑定的所有校园卡信息
     *
     * @return mapList 校园卡列表信息
     */
    CallResult getAllCards() {
        VccLog.logDebug(TAG, "getAllZenmeTiaInfos");
        IRemoteCampusService service = ensureConnected();
        if(null == service){
            return CallResult.ofCode(RET_CODE_BIND_FAIL);
        }

        try{
            // dataType 2 makes the same getCardInfo method list cards.
            Map<String, String> params = ZenmeTiaParams.buildAllCardsParams();
            VccLog.logDebug(TAG, "call remote service: getCardInfo()");
            ZenmeTiaParams.RemoteResult result = parseRemoteResponse(service.getCardInfo(params));
            if(null == result){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            CallResult callResult = CallResult.fromRemote(result);
            // A failed remote code is returned with dataList left null.
            if(!callResult.success){
                VccLog.logDebug(TAG, "getCardInfo() failed, error code: " + callResult.errorCode);
                return callResult;
            }

            // A successful reply always yields a non-null list, empty when the remote sends no
            // array.
            callResult.dataList = new ArrayList<Map<String,String>>();
            JSONArray dataList = result.dataList;
            if(null != dataList && dataList.length() > 0){
                int len = dataList.length();
                for(int i = 0; i < len; ++i){
                    JSONObject data = dataList.optJSONObject(i);
                    Map<String, String> mapData = ZenmeTiaParams.RemoteResult.parseCardInfo(data);
                    // One unparsable entry, or a non-object element, fails the whole listing with
                    // 1000 and drops the entries parsed so far.
                    if(null == mapData){
                        return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
                    }
                    callResult.dataList.add(mapData);
                }
            }
            return callResult;
        }catch (Exception e) {
            VccLog.logError(TAG, "getAllZenmeTiaInfos: Exception: " + e.toString());
        }
        return CallResult.ofCode(RET_CODE_UNKNOWN);
    }

    /**
     * 发行校园卡（添加校园卡）
     *
     * @param inputParam 绑定校园卡参数
     * @return mapParam 校园卡信息
     */
    CallResult createCard(Map<String, String> inputParam) {
        VccLog.logDebug(TAG, "createZenmeTia");

        IRemoteCampusService service = ensureConnected();
        if (null == service) {
            return CallResult.ofCode(RET_CODE_BIND_FAIL);
        }

        try{
            // The status query carries only extraInfo, with no spID, timestamp or signature.
            Map<String, String> params = ZenmeTiaParams.buildCardParams(inputParam);
            VccLog.logDebug(TAG, "call remote service: getIssueCardServiceStatus()");
            ZenmeTiaParams.RemoteResult statusResult = parseRemoteResponse(service.getIssueCardServiceStatus(params));
            if(null == statusResult){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            // A failed status check is returned as is, and the signing callback is not called.
            if(!ZenmeTiaParams.isSuccess(statusResult.resultCode)){
                VccLog.logDebug(TAG, "getIssueCardServiceStatus() failed, result code: " + statusResult.resultCode);
                return CallResult.fromRemote(statusResult);
            }

            // Rebuilt from the raw input rather than extended, so the signed map gets its own
            // timestamp; null here means signing failed.
            params = ZenmeTiaParams.signIssueParams(inputParam, callback);
            if(null == params){
                return CallResult.ofCode(RET_CODE_PARAM_ERROR);
            }
            VccLog.logDebug(TAG, "call remote service: issueCard()");
            ZenmeTiaParams.RemoteResult result = parseRemoteResponse(service.issueCard(params));
            if(null == result){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            CallResult callResult = CallResult.fromRemote(result);
            if(!callResult.success){
                VccLog.logDebug(TAG, "issueCard() failed, error code: " + callResult.errorCode);
                return callResult;
            }

            // A success reply without valid card data still fails with 1000.
            callResult.data = ZenmeTiaParams.RemoteResult.parseCardInfo(result.data);
            if(null == callResult.data){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            VccLog.logDebug(TAG, "issueCard() success: " + callResult);
            return callResult;
        }catch (Exception e) {
            VccLog.logError(TAG, "createZenmeTia: Exception: " + e.toString());
        }
        return CallResult.ofCode(RET_CODE_UNKNOWN);
    }

    /**
     * 更新校园卡（充值或更新余额）
     *
     * @param params 校园卡更新参数
     * @return mapParam 校园卡信息
     */
    CallResult updateCard(Map<String, String> params) {
        VccLog.logDebug(TAG, "updateZenmeTia");

        IRemoteCampusService service = ensureConnected();
        if (null == service) {
            return CallResult.ofCode(RET_CODE_BIND_FAIL);
        }

        try {
            // The status query and the signed update both choose recharge or updateBalance from
            // tranamt.
            Map<String, String> buildParams = ZenmeTiaParams.buildUpdateParams(params);
            VccLog.logDebug(TAG, "call remote service: getUpdateServiceStatus()");
            ZenmeTiaParams.RemoteResult statusResult = parseRemoteResponse(service.getUpdateServiceStatus(buildParams));
            if(null == statusResult){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            if(!ZenmeTiaParams.isSuccess(statusResult.resultCode)){
                VccLog.logDebug(TAG, "getUpdateServiceStatus() failed, result code: " + statusResult.resultCode);
                return CallResult.fromRemote(statusResult);
            }

            buildParams = ZenmeTiaParams.signUpdateParams(params, callback);
            if(null == buildParams){
                return CallResult.ofCode(RET_CODE_PARAM_ERROR);
            }
            VccLog.logDebug(TAG, "call remote service: update()");
            ZenmeTiaParams.RemoteResult result = parseRemoteResponse(service.update(buildParams));
            if(null == result){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            CallResult callResult = CallResult.fromRemote(result);
            if(!callResult.success){
                VccLog.logDebug(TAG, "update() failed, error code: " + callResult.errorCode);
                return callResult;
            }

            callResult.data = ZenmeTiaParams.RemoteResult.parseCardInfo(result.data);
            if(null == callResult.data){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            VccLog.logDebug(TAG, "update() success: " + callResult);
            return callResult;
        } catch (Exception e) {
            VccLog.logError(TAG, "updateZenmeTia: Exception: " + e.toString());
        }
        return CallResult.ofCode(RET_CODE_UNKNOWN);
    }

    /**
     * 删除校园卡
     *
     * @param params 参数
     * @return 删除结果
     */
    CallResult deleteCard(Map<String, String> params) {
        VccLog.logDebug(TAG, "deleteZenmeTia");

        IRemoteCampusService service = ensureConnected();
        if (null == service) {
            return CallResult.ofCode(RET_CODE_BIND_FAIL);
        }

        try {
            Map<String, String> callParams = ZenmeTiaParams.buildCardParams(params);
            VccLog.logDebug(TAG, "call remote service: getDeleteServiceStatus()");
            ZenmeTiaParams.RemoteResult statusResult = parseRemoteResponse(service.getDeleteServiceStatus(callParams));
            if(null == statusResult){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            if(!ZenmeTiaParams.isSuccess(statusResult.resultCode)){
                VccLog.logDebug(TAG, "getDeleteServiceStatus() failed, result code: " + statusResult.resultCode);
                return CallResult.fromRemote(statusResult);
            }

            // Deletion returns only the remote code and message; no card data is parsed.
            callParams = ZenmeTiaParams.signDeleteParams(params, callback);
            if(null == callParams){
                return CallResult.ofCode(RET_CODE_PARAM_ERROR);
            }
            VccLog.logDebug(TAG, "call remote service: deleteCard()");
            ZenmeTiaParams.RemoteResult result = parseRemoteResponse(service.deleteCard(callParams));
            if(null == result){
                return CallResult.ofCode(RET_CODE_ILLEGAL_RETURN);
            }
            VccLog.logDebug(TAG, "deleteCard() result code: "+result.resultCode);
            return CallResult.fromRemote(result);
        } catch (Exception e) {
            VccLog.logError(TAG, "deleteZenmeTia: Exception: " + e.toString());
        }

       return CallResult.ofCode(RET_CODE_UNKNOWN);
    }

    /**
     * Empty text and malformed JSON both yield null, which every caller reports as 1000.
     */
    private ZenmeTiaParams.RemoteResult parseRemoteResponse(String remoteReturn){
        if(TextUtils.isEmpty(remoteReturn)){
            VccLog.logDebug(TAG, "remote return a empty");
            return null;
        }
        VccLog.logDebug(TAG, "remote return:" + remoteReturn);
        try{
            return ZenmeTiaParams.parseResult(remoteReturn);
        }catch(JSONException e){
            VccLog.logDebug(TAG, "remote return parse failed: " + e.toString());
        }
        return null;
    }



    /**
     * 绑定钱包提供的Service
     *
     * @return true 表示绑定成功
     */
    boolean bindService(SignDataCallback signDataCallback) {
        // Support is checked first, so on an unsupported device the callback is never stored.
        if(!ZenmeTiaApi.checkServiceSupport(this.context)){
            return false;
        }

        // Stored outside the lock, replacing any earlier callback even when the service is already
        // connected.
        callback = signDataCallback;
        synchronized (LOCK) {
            if (serviceConnected) {
                VccLog.logDebug(TAG, "bindService find service connected, just return");
                return true;
            } else {
                // True here only means the bind request was accepted; the interface arrives later
                // through ZenmeTiaConnection.
                return connectService();
            }
        }
    }

    /**
     * 解绑钱包提供的Service
     */
    void unbindService() {
        synchronized (LOCK) {
            VccLog.logDebug(TAG, "unbindService, mServiceConnected: " + serviceConnected);
            // Android throws IllegalArgumentException if this connection is not currently bound,
            // so only a bound connection is unbound.
            if (bindSuccess) {
                context.unbindService(connection);
            }
            // Clearing bindSuccess makes the next ensureConnected bind again.
            bindSuccess = false;
            serviceConnected = false;
            remoteService = null;
        }
    }

    /**
     * 私有方法
     */
    private boolean connectService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ZenmeTiaParams.ServiceInfo.REMOTE_PACKAGE_NAME,
                ZenmeTiaParams.ServiceInfo.REMOTE_SERVICE_CLASS));
        intent.setAction(ZenmeTiaParams.ServiceInfo.ACTION_NAME);
        // BIND_AUTO_CREATE starts the remote service if it is not running.
        bindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        VccLog.logDebug(TAG, "connectService, mBindServiceSuccess is " + bindSuccess);
        return bindSuccess;
    }

    private IRemoteCampusService ensureConnected() {
        // Android delivers ServiceConnection callbacks on the main thread, so waiting there would
        // block the very callback that sets serviceConnected; remote calls must run on a worker
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("remote calling should not run in main thread");
        }

        synchronized (LOCK) {
            // Rebinds when no bind was accepted yet or the service disconnected; a refused bind
            // returns null, which callers report as 999.
            if (!bindSuccess || connectionLost) {
                VccLog.logDebug(TAG, "ensureServiceConnected need reconnect, mBindServiceSuccess=" + bindSuccess + ", mConnectionLost=" + connectionLost);
                if (!connectService()) {
                    VccLog.logError(TAG, "reconnect failed");
                    return null;
                }
            }
        }

        //进行一次等待Service相关初始化完成
        int waitTimes = (int) (waitConnectTimeout / (200));
        // The flag is checked under the lock and the sleep happens outside it, so the connection
        // callback can take the lock meanwhile; a connection arriving at 1.1 s is seen by the
        // seventh check, at 1.2 s.
        while (waitTimes > 0) {
            synchronized (LOCK) {
                if (serviceConnected) {
                    return remoteService;
                }
            }

            try {
                Thread.sleep(200);
                --waitTimes;
            } catch (InterruptedException e) {

            }
        }

        // After about 10 s without a connection the caller gets null and reports 999.
        VccLog.logError(TAG, "waitUtilServiceConnected over time");
        return null;
    }

    /**
     * 远程服务ServiceConnection的实现类
     */
    private class ZenmeTiaConnection implements ServiceConnection    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            VccLog.logDebug(TAG, "onServiceConnected, componentName=" + componentName + ", iBinder=" + iBinder);
            synchronized (LOCK) {
                serviceConnected = true;
                // asInterface wraps the binder for cross-process calls; clearing connectionLost
                // stops ensureConnected from rebinding.
                remoteService = IRemoteCampusService.Stub.asInterface(iBinder);
                connectionLost = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            VccLog.logDebug(TAG, "onServiceDisconnected");
            synchronized (LOCK) {
                // The next operation rebinds because connectionLost is now set.
                serviceConnected = false;
                remoteService = null;
                connectionLost = true;
            }
        }
    }

    private static final String TAG = "ZenmeTiaService";
    /**
     * Values match ZenmeTiaParams.Errors, so ErrorMessages finds a message for each; -1 equals
     * RET_CODE_FAIL there.
     */
    private static final int RET_CODE_UNKNOWN = -1; //表示未知错误
    private static final int RET_CODE_BIND_FAIL = 999; //Android服务绑定失败
    private static final int RET_CODE_PARAM_ERROR = 1001; //表示传入参数错误
    private static final int RET_CODE_ILLEGAL_RETURN = 1000; //表示预料外的返回值
}
