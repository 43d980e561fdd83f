/*
 * Acts as the JavaScript bridge for an Activity-hosted WebView, turning page calls into native
 * actions: opening in-app web pages, scanning, sharing, copying text, storing key/value pairs,
 * speaking text and starting several payment SDKs. Most string arguments are decoded with
 * CodecUtils and split into positional fields. The entry point is chosen by a command name
 * (SynObject) or a separator ("||", "|", "&"). Handler messages 0, 1 and 2 drive a queue of
 * iFlytek synthesis text, with onEnd pulling the next item. GetVoiceText and onInit share the tts
 * and voiceText fields, because the system TextToSpeech engine initialises asynchronously.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.ccb.ccbnetpay.CcbNetPayClient;
import com.ccb.ccbnetpay.callback.PaymentCallbackLis;
import com.example.caller.BankABCCaller;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.ui.activity.ICBCPayActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.unionpay.UPPayAssistEx;

import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.AppLogger;
import okhttp3.HttpUrl;
import org.greenrobot.eventbus.EventBus;
import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.PayCodeManager;
import brameza.commerce.login.UserController;
import brameza.commerce.utils.AvatarImageUtils;
import brameza.commerce.utils.CodecUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.wxapi.WXPayEntryActivity;
import brameza.karics.library.zxing.android.CaptureActivity;

public class JSOpenPageInterface implements TextToSpeech.OnInitListener, SynthesizerPlayerListener{

    /**
     * Held as an Activity rather than a plain Context because startActivityForResult and finish
     * are called on it.
     */
    private Activity context;
    /**
     * Stays null when the one-argument constructor is used; page capture (message 3) then only
     * shows the err_unauthed toast.
     */
    private WebView webView;
    /**
     * Shared by GetVoiceText, its progress listener and onInit; the listener sets it back to null
     * after an utterance ends or fails.
     */
    TextToSpeech tts;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    // Clearing first leaves only the newest text pending. The "0" it forwards
                    // makes startVoiceBroadcast start even while isBroadcasting is true.
                    listStrToSpeak.clear();
                    String voiceData = (String) msg.obj;
                    listStrToSpeak.add(voiceData);
                    Message m = new Message();
                    m.what = 2;
                    m.obj = "0";
                    mHandler.sendMessage(m);
                    break;
                }
                // Forwards "1", so startVoiceBroadcast returns early if something is already
                // playing.
                case 1: {
                    Message m = new Message();
                    m.what = 2;
                    m.obj = "1";
                    mHandler.sendMessage(m);
                    break;
                }
                // The string "0" means forced and "1" means not forced; any other obj value does
                // nothing.
                case 2:
                    if (msg.obj.equals("0")) {
                        startVoiceBroadcast(true);
                    } else if (msg.obj.equals("1")) {
                        startVoiceBroadcast(false);
                    }
                    break;
                case 3:
                    if(webView == null){
                        ToastUtils.show(context,R.string.err_unauthed);
                        return;
                    }
                    View view = webView;
                    // The drawing cache must be enabled and built before getDrawingCache returns a
                    // bitmap of what the WebView currently shows; a null bitmap is only printed.
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        System.out.println("bitmapgot!");
                        try {
                            // Writes a full-quality PNG to a fixed file path, replacing any
                            // earlier capture; any failure is printed and dropped.
                            FileOutputStream out = new FileOutputStream("/sdcard/pagesave.png");
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                            System.out.println("file: " + "/sdcard/pagesave.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        System.out.println("bitmapis NULL!");
                    }
                    break;
            }
        }

    };
    /**
     * Set by GetVoiceText and read again by onInit once the engine is ready.
     */
    String voiceText = null;
    public JSOpenPageInterface(Activity c) {
        this.context = c;
    }
    public JSOpenPageInterface(Activity c, WebView webView) {
        this.context = c;
        this.webView = webView;
    }

    @JavascriptInterface
    public void openPage(String data){

        String decoded = "";
        try {
            decoded = CodecUtils.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "||" becomes a single ★ so that split can take one-character fields; a ★ already in the
        // data would also split.
        decoded = decoded.replace("||","★");
        String[] dataArr = decoded.split("★");
        String dataurl = dataArr[0];
        String pushway = dataArr[1];
        Intent intent;
        // The URL is URL-decoded before the check, so an encoded "CordovaPlugIn%3D1" also selects
        // the Cordova activity.
        if(URLDecoder.decode(dataurl).contains("CordovaPlugIn=1")){
            intent = new Intent(context, MyCordovaWebViewActivity.class);
        }else {
            intent = new Intent(context, WebBaseActivity.class);
        }
        if (dataurl != null && pushway != null) {
            // A pushway other than "0" or "1" adds no isPost extra.
            if (pushway.equals("0")) {
                intent.putExtra("isPost", false);
            } else if (pushway.equals("1")) {
                intent.putExtra("isPost", true);
            }

            if(dataArr.length > 2) {
                // A title flag of "1" sets title "0" and takes titletext from the first "&" part
                // containing sMenuName, using the text after its first "=";
                // "x.html?id=2&sMenuName=Home" gives "Home". A matching part with no "=" throws.
                if (dataArr[2] != null && dataArr[2].equals("1")) {
                    intent.putExtra("title", "0");
                    for(String s:dataurl.split("&")){
                        if(s.contains("sMenuName")){
                            intent.putExtra("titletext", s.split("=")[1]);
                            break;
                        }
                    }
                }

                // A colour field of "0" means no colour extra.
                if (dataArr.length > 3 && dataArr[3] != null && !dataArr[3].equals("0")) {
                    intent.putExtra("titlecolor", dataArr[3]);
                }
            }
            // Relative paths and any URL containing "cmpsp" are prefixed with the school URL, so
            // "/pay/index" becomes getSchoolUrl() + "/pay/index". Full http(s) URLs pass through
            // unchanged.
            if (dataurl.contains("cmpsp") || !dataurl.startsWith("http")) {
                intent.putExtra("url", ApiConfig.getSchoolUrl() + dataurl);
            } else {
                intent.putExtra("url", dataurl);
            }
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openTitlePage(String data){

        String decoded = "";
        try {
            decoded = CodecUtils.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        decoded = decoded.replace("||","★");
        // split drops trailing empty strings, so an empty last field would vanish. Appending "*"
        // keeps it: "u||1||1||0||0||" becomes "u★1★1★0★0★*", whose sixth element "*" is later
        // mapped to an empty titletext.
        if(decoded.endsWith("★")){
            decoded += "*";
        }
        String[] dataArr = decoded.split("★");
        String dataurl = dataArr[0];
        String pushway = dataArr[1];

        Intent intent = new Intent(context, WebBaseActivity.class);
        if (dataurl != null && pushway != null) {
            if (pushway.equals("0")) {
                intent.putExtra("isPost", false);
            } else if (pushway.equals("1")) {
                intent.putExtra("isPost", true);
            }
            // Unlike openPage, the school-URL prefix is chosen by the fourth field rather than by
            // the URL's content.
            if (dataArr[3] != null && dataArr[3].equals("1")) {
                intent.putExtra("url", ApiConfig.getSchoolUrl() + dataurl);
            }else{
                intent.putExtra("url", dataurl);
            }
            if (dataArr[2] != null && dataArr[2].equals("1")) {
                intent.putExtra("title", "0");
            }
            if (dataArr[4] != null && !dataArr[4].equals("0")) {
                intent.putExtra("titlecolor", dataArr[4]);
            }
            if(dataArr[5].equals("*")){
                intent.putExtra("titletext", "");
            }else{
                intent.putExtra("titletext", dataArr[5]);
            }
            // Only this entry point sets extra_param, always to "0".
            intent.putExtra("extra_param", "0");
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void cutPage(String data){
        mHandler.sendEmptyMessageDelayed(3, 1000);
    }

    @JavascriptInterface
    public void GetVoiceText(String data,String felx) {
        voiceText = data;
        tts = new TextToSpeech(context, this);
        tts.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null);
        // Both completion and error stop and release the engine, so the next call starts from a
        // fresh instance.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onDone(String s) {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            }

            @Override
            public void onError(String s) {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
            }
        });
    }
    @JavascriptInterface
    public void refreshServiceCenter(){
        LoginController.getInstance().enableTag("1");
    }

    private static final String APPID = "appid=YOUR_IFLYTEK_APP_ID";
    /**
     * Created on first use by startVoiceBroadcast and reused for every later utterance.
     */
    private SynthesizerPlayer player = null;
    /**
     * Pending texts, played in order from index 0; handler message 0 replaces the contents and
     * clearAudio empties them.
     */
    private List<String> listStrToSpeak = new ArrayList<>();
    /**
     * True from playText until onEnd, and used to keep unforced starts from overlapping a playing
     * utterance.
     */
    private boolean isBroadcasting = false;

    /**
     * Removes the head of the queue and plays it with this object as listener. onEnd then calls
     * back here unforced, so the queue drains one item at a time. An empty queue returns without
     * touching isBroadcasting.
     */
    private void startVoiceBroadcast(boolean forceToNext) {
        if (!forceToNext && isBroadcasting) {
            return;
        }
        if (player == null) {
            player = SynthesizerPlayer.createSynthesizerPlayer(context, APPID);
            // 设置发音人
            player.setVoiceName("vivixiaoqi");
        }

        if (listStrToSpeak.size() == 0) {
            return;
        }
        String textString = listStrToSpeak.get(0);
        listStrToSpeak.remove(0);
        isBroadcasting = true;
        // 播放合成
        player.playText(textString, "ent=vivi21,bft=5", this);

    }

    public static final String FUNC_PTR = "AndroidFunc";
    @Override
    public void onEnd(SpeechError arg0) {
        isBroadcasting = false;
        startVoiceBroadcast(false);
    }

    @Override
    public void onBufferPercent(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onPlayBegin() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlayPercent(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onPlayResumed() {

    }
    /**
     * Only drops pending texts; the utterance already playing finishes, and its onEnd then finds
     * the queue empty.
     */
    public void clearAudio(){
        if(listStrToSpeak != null){
            listStrToSpeak.clear();
        }
    }

    @JavascriptInterface
    public void Common(String data) {
        if(!StringUtils.isEmpty(data)){
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(data);
        }

    }

    @JavascriptInterface
    public void SharedCommon(String data) {
        if(!StringUtils.isEmpty(data)){
            String[] arr = data.split("\\|");
            if(arr.length > 3){
                UMImage image = new UMImage(context, arr[1]);
                UMWeb shareMedia = new UMWeb(arr[0]);
                shareMedia.setTitle(arr[2]);
                shareMedia.setThumb(image);
                shareMedia.setDescription(arr[3]);
                // Opens the Umeng share panel limited to QQ, WeChat and WeChat Moments; every
                // callback is empty, so results never reach the page.
                new ShareAction(context)
                        .withMedia(shareMedia)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                            }

                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                            }
                        })
                        .open();
            }
        }
    }

    /**
     * Prefixed to every key from the page so these entries sit in their own namespace within
     * PrefsUtils.
     */
    private String TEM_VAL = "tem_web_value";
    @JavascriptInterface
    public void saveValues(String key,String values){
        PrefsUtils.putString(TEM_VAL+key,values);
    }
    @JavascriptInterface
    public String readValues(String key){
        if(PrefsUtils.contains(TEM_VAL+key)){
            return PrefsUtils.getString(TEM_VAL+key);
        }
        return "";
    }
    @JavascriptInterface
    public void giveAccount(String account) {
        UserController.getInstance().getUserMe().updateAccount(account);
        PayCodeManager.getInstance().clearLists();
        EventBus.getDefault().post(new AccountChangedEvent());
    }
    /**
     * Carries no data; subscribers react only to its arrival.
     */
    static class AccountChangedEvent{};
    @JavascriptInterface
    public void openPay(String data) {
        String decoded = "";
        try {
            decoded = CodecUtils.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] CouponInfo = decoded.split("\\|");
        Intent intent = new Intent();
        intent.setClass(context, ScanQrcodePayActivity.class);
        intent.putExtra("key", "COUPON");
        intent.putExtra("QuanID", CouponInfo[0]);
        intent.putExtra("content", CouponInfo[1]);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openScanFunction(String dataURL) {

        Intent i = new Intent();
        i.setClass(context, CaptureActivity.class);
        i.putExtra("URL", dataURL);
        i.putExtra("TYPE", "URL");
        context.startActivityForResult(i, 100);

    }

    @JavascriptInterface
    public void OpenScan(String BID) {

        Intent i = new Intent();
        i.setClass(context, CaptureActivity.class);
        i.putExtra("BID", BID);
        i.putExtra("TYPE", "BID");
        context.startActivityForResult(i, 100);

    }

    @JavascriptInterface
    public void openWeixin(String url) {
        String homeUrl = ApiConfig.getSchoolUrl() + url + "&sourcetype=" + UserController.getInstance().getToken2();
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse(homeUrl));
        context.startActivity(Intent.createChooser(localIntent, "请选择系统浏览器"));
    }

    @JavascriptInterface
    public void SynObject(String data) {
        // Checked on the raw, still-encoded argument, so saving the avatar happens independently
        // of the command dispatch below.
        if(data.contains("SaveAvatar")){
            AvatarImageUtils.saveAvatarToAlbum(context);
        }
        try {
            // Decoded twice, first by CodecUtils and then as a UTF-8 URL encoding, so a value may
            // not contain a literal "&" once decoded.
            String decoded = URLDecoder.decode(CodecUtils.decode(data), "UTF-8");
            AppLogger.log("工银数据------>%s",decoded);
            String[] dataArr = decoded.split("&");
            switch (dataArr[0]){
                case "SPayWeChat":
                    SPayWeChat(dataArr);
                    break;
                case "OpenOtherApp":
                    OpenOtherApp(dataArr);
                    break;
                case "OpenCBCPay":
                    // Passes the whole decoded string, because CCBNetPay strips the command prefix
                    // itself.
                    CCBNetPay(decoded);
                    break;
                case "AwakenICBCPaySDK":
                    Intent i = new Intent();
                    // The ICBC activity receives the full decoded string, command name included,
                    // as payArgs.
                    i.putExtra("payArgs", decoded);
                    i.setClass(context, ICBCPayActivity.class);
                    context.startActivity(i);
                    break;
                case "unionpayapp":
                    UPPayAssistEx.startPay(context, null, null, dataArr[1], "00");
                    break;
                case "OpenABCPay":
                    openABCPay(dataArr);
                    break;
                case "OpenABCWeChat":
                    OpenABCWeChat(dataArr);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void WXMiniProgram(String data) {
        AppLogger.log("小程序------>%s", data);
        String[] dataArr = data.split("&");
        String UserName = dataArr[0];
        String Path = dataArr[1];
        String appId= dataArr[2];
        openWxMiniPro(appId,UserName,Path);
    }

    @JavascriptInterface
    public void ForAliPayText(String msg) {
        EventBus.getDefault().post(new AliPayTextEvent(msg));
    }

    static class AliPayTextEvent {
        String text;
        public AliPayTextEvent(String text) {
            this.text = text;
        }
    }

    @JavascriptInterface
    public void ForWeChatText(String msg) {
        EventBus.getDefault().post(new WeChatTextEvent(msg));
    }

    static class WeChatTextEvent {
        String text;
        public WeChatTextEvent(String text) {
            this.text = text;
        }
    }

    /**
     * "OpenCBCPay&a=1&b=2" becomes "a=1&b=2" by cutting the command name and one separator. After
     * starting the payment, the calling thread sleeps five seconds, and an interruption is caught
     * with the other exceptions.
     */
    private void CCBNetPay(String str) {
        try {
            PaymentCallbackLis mListener = new PaymentCallbackLis() {
                @Override
                public void SuccessCallback(Map<String, String> map) {
                    AppLogger.log("mylog: 成功 --%s", map);
                }

                @Override
                public void FailureCallback(String error) {
                    AppLogger.log("mylog: 失败 --%s", error);
                }
            };
            String payArgs = str.substring("OpenCBCPay".length() + 1);
            CcbNetPayClient.getInstance().pay(context, payArgs, mListener);
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field 1 is the token ID. It is sent with the WeChat app trade type and a fixed app ID
     * through PayPlugin.
     */
    private void SPayWeChat(String[] data) {
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(data[1]);
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId("YOUR_WECHAT_APP_ID");//微信开放平台的应用APPID

        PayPlugin.unifiedAppPay(context, msg);
    }

    /**
     * Field 1 is either a URI (containing "://") or a package name, and field 2 is a fallback
     * link. If the first target cannot be opened, the link is tried; if the link is empty, a toast
     * is shown.
     */
    private void OpenOtherApp(String[] data) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String appscheme = data[1];
        String Universallinks = data[2];
        if (appscheme.contains("://")) {
            if (isAvailable(appscheme)) {
                intent.setData(Uri.parse(appscheme));
                context.startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(Universallinks)) {
                    intent.setData(Uri.parse(Universallinks));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            if (isAppInstalled(context, appscheme)) {
                Intent i = context.getPackageManager().getLaunchIntentForPackage(appscheme);
                context.startActivity(i);
            } else {
                if (!TextUtils.isEmpty(Universallinks)) {

                    intent.setData(Uri.parse(Universallinks));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Returns true when at least one activity resolves a VIEW intent for the URI; what is visible
     * depends on the platform's package-visibility rules.
     */
    private boolean isAvailable(String uri) {

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                0);
        if (list.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A NameNotFoundException is treated as "not installed".
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A new IWXAPI is created for the given app ID on every call and the launch request is sent at
     * once.
     */
    private void openWxMiniPro(String appId,String userName,String path){
        IWXAPI iwxapi=WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;  // 小程序原始id
        req.path = path;        // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }

    private void openABCPay(String[] args){
        String Url = args[2];
        String token = HttpUrl.parse(Url).queryParameter("TOKEN");
        String ActionBarTitle = args[3];
        String downloadUrl = args[4];
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获得本应用的包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String callbackClassName = "brameza.commerce.views.BankABCCallbackActivity";
        String cmd = "pay";
        // Either path finishes the hosting activity; the bank app reports back through the named
        // callback activity.
        if(BankABCCaller.isBankABCAvaiable(context)){
            BankABCCaller.startBankABC(context,packageInfo.packageName,callbackClassName,cmd,token);
            context.finish();
        }else {
            Intent intent = new Intent(context, WebABCPayActivity.class);
            intent.putExtra("url", Url);
            intent.putExtra("title", ActionBarTitle);
            intent.putExtra("downloadUrl", downloadUrl);
            context.startActivity(intent);
            context.finish();
        }

    }

    /**
     * Each field after the command is a "key=value" pair whose key is removed by subParam. The pay
     * request is sent only when WeChat is installed; otherwise a toast is shown.
     */
    private void OpenABCWeChat(String[] args){
        String ISUnionPay = "9910183";
        if(ISUnionPay.equals("9910434")){
            String appid = args[1];
            String partnerid = args[2];
            String prepayid = args[3];
            String timestamp = args[4];
            String noncestr = args[5];
            String packag = args[6];
            String sign = args[7];
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, subParam(appid,"appid="));
            if(iwxapi.isWXAppInstalled()){
                PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                req.appId = subParam(appid,"appid=");
                req.partnerId = subParam(partnerid,"partnerid=");
                req.prepayId= subParam(prepayid,"prepayid=");
                req.packageValue = subParam(packag,"package=");
                req.nonceStr= subParam(noncestr,"noncestr=");
                req.timeStamp= subParam(timestamp,"timestamp=");
                req.sign= subParam(sign,"sign=");
                iwxapi.sendReq(req);

            }else {
                Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
            }
        }else{
            // In this branch the fields come as partnerid, prepayid, package, noncestr, timestamp,
            // sign, and the app ID comes from WXPayEntryActivity.
            String partnerid = args[1];
            String prepayid = args[2];
            String packag = args[3];
            String noncestr = args[4];
            String timestamp = args[5];
            String sign = args[6];
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, WXPayEntryActivity.appId);
            if(iwxapi.isWXAppInstalled()){
                PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                req.appId = WXPayEntryActivity.appId;
                req.partnerId = subParam(partnerid,"partnerid=");
                req.prepayId= subParam(prepayid,"prepayid=");
                req.packageValue = subParam(packag,"package=");
                req.nonceStr= subParam(noncestr,"noncestr=");
                req.timeStamp= subParam(timestamp,"timestamp=");
                req.sign= subParam(sign,"sign=");
                iwxapi.sendReq(req);

            }else {
                Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Cuts key.length() characters without checking that str really starts with key:
     * subParam("prepayid=wx1", "prepayid=") gives "wx1". A str shorter than key throws.
     */
    private String subParam(String str, String key) {
        return str.substring(key.length(), str.length());
    }

    @Override
    public void onInit(int status) {
        // Rate and pitch are applied before the status is checked, so they are set even when
        // initialisation failed.
        tts.setSpeechRate(1.0f);
        tts.setPitch(1.2f);
        if (status == TextToSpeech.SUCCESS) {
            // Chinese is tried first; if its data is missing or unsupported, US English is used
            // instead.
            int result = tts.setLanguage(Locale.CHINESE);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // 中文不可用时改用英文
                tts.setLanguage(Locale.US);
            }
        }
        // Speaks voiceText whatever the status, repeating the early speak made in GetVoiceText.
        tts.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null);


    }
}
