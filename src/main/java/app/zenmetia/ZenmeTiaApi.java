/*
 * Public entry point of the campus-card SDK: it validates caller arguments and forwards each
 * operation to the single ZenmeTiaService created in the constructor, which holds the connection
 * to the wallet's remote service. Callers check support, bind with a signing callback, run card
 * operations off the main thread, and unbind when done. A missing required map key raises
 * RuntimeException before any remote work starts; failures after that come back as CallResult
 * codes.
 */
package app.zenmetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 校园卡SDK接口
 */
public class ZenmeTiaApi {
    private Context context;
    private ZenmeTiaService service;

    /**
     * 校园卡SDK对象构造函数
     *
     * @param context 外部调用的context
     */
    public ZenmeTiaApi(Context context) {
        if (context == null) {
            throw new RuntimeException("ZenmeTiaApi constructor get a null context");
        }
        this.context = context;
        service = new ZenmeTiaService(this.context);
    }

    /**
     *检测服务是否支持
     *
     * @return true表示支持，false表示不支持
     */
    public boolean checkSupport()    {
        return checkServiceSupport(context);
    }

    /**
     * 绑定钱包的Service
     *
     * @param signDataCallback 外部签名的回调接口实现
     * @return true表示绑定成功
     */
   public boolean bindService(SignDataCallback signDataCallback)  {
        // The callback signs the create, update and delete requests; checkSettings and getAllCards
        // do not use it.
        if (signDataCallback == null) {
            throw new RuntimeException("bindService get a null signDataCallback");
        }

        return service.bindService(signDataCallback);
    }

    /**
     * 解绑钱包的Service
     */
    public void unbindService()  {
        service.unbindService();
    }

    /**
     * 检查绑卡参数是否有效
     *
     * @param params 校验参数
     * @return 校验结果
     */
    public CallResult checkSettings(Map<String, String> params) {
        // Only the school number key is required; its value may still be null or empty.
        if (params == null || !params.containsKey(ZenmeTiaParams.Keys.MAP_KEY_SCHOOL_NO)) {
            throw new RuntimeException("checkSettingsSupport params illegal");
        }

        return service.checkSettings(params);
    }

    /**
     * 获取已绑定的所有校园卡信息
     *
     * @return 校园卡列表信息
     */
    public CallResult getAllCards() {
        return service.getAllCards();
    }

    /**
     * 发行校园卡（添加校园卡）
     *
     * @param params 绑定校园卡参数
     * @return 校园卡信息
     */
    public CallResult createCard(Map<String, String> params) {
        // Both the student number key and the school number key must be present.
        if (params == null || !params.containsKey(ZenmeTiaParams.Keys.MAP_KEY_SNO)
                || !params.containsKey(ZenmeTiaParams.Keys.MAP_KEY_SCHOOL_NO)) {
            throw new RuntimeException("createZenmeTia params illegal");
        }

        return service.createCard(params);
    }

    /**
     * 更新校园卡（充值或更新余额）
     *
     * @param params 校园卡更新参数
     * @return 校园卡信息
     */
    public CallResult updateCard(Map<String, String> params) {
        // Only the card id key is required; a non-empty tranamt value later turns the update into
        // a recharge.
        if (params == null || !params.containsKey(ZenmeTiaParams.Keys.MAP_KEY_CARD_ID)) {
            throw new RuntimeException("updateZenmeTia params illegal");
        }

        return service.updateCard(params);
    }

    /**
     * 删除校园卡
     *
     * @param params 参数
     * @return 删除结果
     */
    public CallResult deleteCard(Map<String, String> params) {
        if (params == null || !params.containsKey(ZenmeTiaParams.Keys.MAP_KEY_CARD_ID)) {
            throw new RuntimeException("deleteZenmeTia params illegal");
        }

        return service.deleteCard(params);
    }

    /**
     * 检测钱包是否支持校园卡
     *
     * @param context 外部调用的context
     * @return true表示支持，false表示不支持
     */
    static boolean checkServiceSupport(Context context) {
        //声明一个flag用于判断钱包的服务是否支持
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(ZenmeTiaParams.ServiceInfo.ACTION_NAME);

        // First stage: some installed service must answer the action at all; a null or empty list
        // means no support.
        List<ResolveInfo> inf = pm.queryIntentServices(intent, 0);
        boolean isSupport = !(null == inf || inf.isEmpty());

        if (!isSupport) {
            VccLog.logDebug("checkServiceSupport(), not support campus card");
            return false;
        }

        // Second stage: the action must also resolve to the expected package and class, so another
        // app that merely declares the action does not count as support.
        intent.setComponent(new ComponentName(ZenmeTiaParams.ServiceInfo.REMOTE_PACKAGE_NAME,
                ZenmeTiaParams.ServiceInfo.REMOTE_SERVICE_CLASS));
        inf = pm.queryIntentServices(intent, 0);
        isSupport = !(null == inf || inf.isEmpty());

        if (!isSupport) {
            VccLog.logDebug("checkServiceSupport(), support campus card but has no service, somebody declare the action?");
            return false;
        }

        return checkEseSupport(context);
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties with default
     * "false"; Boolean.valueOf yields true only for "true" in any letter case, and any reflection
     * or invocation failure is logged and reported as unsupported.
     */
    private static boolean checkEseSupport(Context context) {
        boolean isEseSupport = false;

        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", String.class, String.class);

            String support = (String)getMethod.invoke(null, PERSIST_VIVO_ESE_SUPPORT, "false");
            isEseSupport = Boolean.valueOf(support);

            VccLog.logDebug("check ese support " + Boolean.toString(isEseSupport));
        } catch (Exception e) {
            VccLog.logError("Exception occur when check SystemProperties: " + e.toString());
        }

        return isEseSupport;
    }

    private static final String PERSIST_VIVO_ESE_SUPPORT = "persist.vivo.support.ese";
}
