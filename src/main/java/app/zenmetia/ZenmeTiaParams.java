/*
 * Builds the string maps sent to the remote campus service and turns its JSON replies back into
 * results. Caller input is packed as one JSON string under extraInfo; the unsigned builders add at
 * most a dataType or operationType field. The sign builders add spID and a millisecond timestamp,
 * pass a sorted, URL-encoded key=value string to the caller's SignDataCallback, and attach the
 * returned signature as signData. Replies are parsed into RemoteResult, parseCardInfo maps card
 * objects to caller-facing keys, and sanitizeResultCode folds unknown codes into one error.
 */
package app.zenmetia;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenmeTiaParams {
    /**
     * dataType "1" asks getCardInfo to verify settings; buildAllCardsParams sends "2" with no
     * extraInfo to list cards instead.
     */
    static Map<String, String> buildCheckParams(Map<String, String> inputVal){
        Map<String, String> verifyParam = new HashMap<String, String>();
        verifyParam.put(CHECK_DATATYPE_KEY, CHECK_TYPE_VERIFY);
        packExtraInfo(inputVal, verifyParam);
        return verifyParam;
    }

    static Map<String, String> buildAllCardsParams(){
        Map<String, String> getCardInfoParam = new HashMap<String, String>();
        getCardInfoParam.put(CHECK_DATATYPE_KEY, CHECK_TYPE_GET);
        return getCardInfoParam;
    }

    /**
     * Used unsigned for both the issue-status and delete-status queries; the result holds only
     * extraInfo, or is empty when input is null or empty.
     */
    static Map<String, String> buildCardParams(Map<String, String> inputVal){
        Map<String, String> stringMap = new HashMap<String, String>();
        packExtraInfo(inputVal, stringMap);
        return stringMap;
    }

    static Map<String, String> buildUpdateParams(Map<String, String> inputVal){
        Map<String, String> stringMap = new HashMap<String, String>();
        // A non-empty tranamt marks a recharge, otherwise a balance update; for example
        // {cardId=c1, tranamt=100} gives operationType=recharge plus an extraInfo object holding
        // both entries.
        if (inputVal.containsKey(Keys.MAP_KEY_TRANAMT)
                && !TextUtils.isEmpty(inputVal.get(Keys.MAP_KEY_TRANAMT))) {
            stringMap.put(OPERATIONTYPE_KEY, OPERATIONTYPE_RECHARGE_VALUE);
        } else {
            stringMap.put(OPERATIONTYPE_KEY, OPERATIONTYPE_UPDATE_VALUE);
        }

        packExtraInfo(inputVal, stringMap);
        return stringMap;
    }

    /**
     * The timestamp is read on each call, so two signed maps for the same input differ; a null
     * result means signing failed.
     */
    static Map<String, String> signIssueParams(Map<String, String> inputParams, SignDataCallback signDataCallback){
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(SPID_KEY, SPID_VALUE);
        stringMap.put(TIMESTAMP_KEY, Long.toString(System.currentTimeMillis()));
        packExtraInfo(inputParams, stringMap);
        return signParams(stringMap, signDataCallback);
    }

    /**
     * Repeats the operationType choice of buildUpdateParams, because the signed map is built anew
     * from the raw input rather than from the status-query map.
     */
    static Map<String, String> signUpdateParams(Map<String, String> inputVal, SignDataCallback signDataCallback){
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(SPID_KEY, SPID_VALUE);
        if (inputVal.containsKey(Keys.MAP_KEY_TRANAMT)
                && !TextUtils.isEmpty(inputVal.get(Keys.MAP_KEY_TRANAMT))) {
            stringMap.put(OPERATIONTYPE_KEY, OPERATIONTYPE_RECHARGE_VALUE);
        } else {
            stringMap.put(OPERATIONTYPE_KEY, OPERATIONTYPE_UPDATE_VALUE);
        }

        stringMap.put(TIMESTAMP_KEY, Long.toString(System.currentTimeMillis()));
        packExtraInfo(inputVal, stringMap);
        return signParams(stringMap, signDataCallback);
    }

    static Map<String, String> signDeleteParams(Map<String, String> inputParams, SignDataCallback signDataCallback){
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put(SPID_KEY, SPID_VALUE);
        stringMap.put(TIMESTAMP_KEY, Long.toString(System.currentTimeMillis()));
        packExtraInfo(inputParams, stringMap);
        return signParams(stringMap, signDataCallback);
    }

    /**
     * Copies every entry into one JSON object and stores its text under extraInfo. Null input, or
     * input that leaves the object empty, adds nothing; org.json removes a key put with a null
     * value, so {a=null} adds nothing either.
     */
    private static void packExtraInfo(Map<String, String> inputParams, Map<String, String> nativeParams){
        if(null == inputParams){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                jsonObject.put(key, inputParams.get(key));
            }

            if (jsonObject.length() > 0) {
                nativeParams.put(EXTRA_INFO_KEY, jsonObject.toString());
            }
        } catch (JSONException e) {
            VccLog.logError("packExtraInfo exception: " + e.toString());
        }
    }

    /**
     * Returns null when there is no callback, when it throws, or when it returns an empty
     * signature; the service turns null into parameter error 1001.
     */
    private static Map<String, String> signParams(Map<String, String> params, SignDataCallback signDataCallback){
        if(null == signDataCallback){
            VccLog.logError("getSignData() with a null signDataCallback");
            return null;
        }

        // The string is built before signData is added, so the signature never covers itself.
        String signString = buildSignString(params);
        VccLog.logDebug("getSignData() for string: "+signString);
        String ret;
        try{
            ret = signDataCallback.getSignData(signString);
        }catch (Exception e){
            VccLog.logError("getSignData() exception: "+e.toString());
            return null;
        }

        if(TextUtils.isEmpty(ret)){
            VccLog.logError("getSignData() get a empty return");
            return null;
        }

        VccLog.logDebug("getSignData() return: "+ret);
        // The map passed in is modified and returned.
        params.put(SIGNDATA_KEY, ret);
        return params;
    }

    /**
     * Keys are sorted so that signer and verifier build the same string. Empty values are skipped,
     * and the result is URL-encoded as UTF-8. Example: {spID=a, timestamp=5} gives
     * "spID=a&timestamp=5", encoded as "spID%3Da%26timestamp%3D5".
     */
    private static String buildSignString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuffer authInfo = new StringBuffer();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if(TextUtils.isEmpty(value)){
                continue;
            }
            authInfo.append((i == 0 ? "" : "&") + key + "=" + value);
        }
        String ret = authInfo.toString();
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the unencoded string would be returned.
            ret = URLEncoder.encode(ret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Throws JSONException for malformed text or a missing or non-integer resultCode.
     */
    static RemoteResult parseResult(String remoteReturn) throws JSONException{
        return new RemoteResult(remoteReturn);
    }

    //转换错误码，理论上不应该接受，兼容用
    static int sanitizeResultCode(int code){
        // Known codes pass through unchanged: 0, the local codes -1, 999, 1000 and 1001, and a
        // fixed set of remote codes; anything else, such as 1100 or 1402, is logged and becomes
        // 1000.
        switch(code){
            case Errors.VIVOPAY_SUCCESS:
            case Errors.RET_CODE_FAIL:

            case Errors.RET_CODE_BIND_FAIL:
            case Errors.RET_CODE_ILLEGAL_RETURN:
            case Errors.RET_CODE_PARAM_ERROR:

            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1099:
            case 1202:
            case 1203:
            case 1301:
            case 1302:
            case 1304:
            case 1401:
            case 1403:
            case 1404:
            case 1406:
            case 1501:
            case 1505:
            case 1506:
                break;
            default:
                VccLog.logError("undefine result code ("+code+"), force to ILLEGAL_RETURN");
                code = Errors.RET_CODE_ILLEGAL_RETURN;
                break;
        }

        return code;
    }

    /**
     * Only 0 counts as success.
     */
    static boolean isSuccess(int resultCode){
        return (resultCode == Errors.VIVOPAY_SUCCESS);
    }

    /**
     * Used both to detect support and to bind; the bind intent sets component and action together.
     */
    static class ServiceInfo {
        public static final String REMOTE_PACKAGE_NAME = "com.vivo.wallet";
        public static final String REMOTE_SERVICE_CLASS = "com.vivo.pay.base.openapi.service.VivoOpenApiService";
        public static final String ACTION_NAME = "com.vivo.openapi.campus.RemoteService";
    }

    static class RemoteResult{
        int resultCode;
        String resultMsg;
        JSONObject data;
        JSONArray dataList;

        /**
         * resultCode is required because getInt throws when it is absent, while resultMsg is null
         * when missing. data and dataList read the same "data" key; optJSONObject and optJSONArray
         * return null when the value is not of their type, so at most one is non-null for a given
         * reply.
         */
        private RemoteResult(String jsonString) throws JSONException{
            JSONObject remoteReturn = new JSONObject(jsonString);
            resultCode = remoteReturn.getInt(Keys.RESULT_CODE_KEY);
            resultMsg = remoteReturn.optString(Keys.RESULT_MSG_KEY, null);
            data = remoteReturn.optJSONObject(Keys.RESULT_DATA_KEY);
            dataList = remoteReturn.optJSONArray(Keys.RESULT_DATA_KEY);
        }

        /**
         * Maps a remote card object to caller key names, so remote schoolNo becomes school_no.
         * status, sno and schoolNo are required and any one missing makes the result null; the
         * other six fields are copied only when present.
         */
        static Map<String,String> parseCardInfo(JSONObject jsonObject){
            if(null == jsonObject){
                VccLog.logError("parseCardInfo failed params is null");
                return null;
            }

            Map<String,String> result = new HashMap<String, String>();
            try{
                result.put(Keys.MAP_KEY_STATE, jsonObject.getString(Keys.RESULT_DATA_KEY_status));
                result.put(Keys.MAP_KEY_SNO_USER, jsonObject.getString(Keys.RESULT_DATA_KEY_sno));
                result.put(Keys.MAP_KEY_SCHOOL_NO_USER, jsonObject.getString(Keys.RESULT_DATA_KEY_schoolNo));
            }catch (JSONException e){
                VccLog.logError("parseCardInfo failed: " + e.toString());
                return null;
            }

            if(jsonObject.has(Keys.RESULT_DATA_KEY_cardId)){
                result.put(Keys.MAP_KEY_CARD_ID_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_cardId));
            }
            if(jsonObject.has(Keys.RESULT_DATA_KEY_balance)){
                result.put(Keys.MAP_KEY_BALANCE_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_balance));
            }
            if(jsonObject.has(Keys.RESULT_DATA_KEY_studentName)){
                result.put(Keys.MAP_KEY_STUDENT_NAME_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_studentName));
            }
            if(jsonObject.has(Keys.RESULT_DATA_KEY_schoolName)){
                result.put(Keys.MAP_KEY_SCHOOL_NAME_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_schoolName));
            }
            if(jsonObject.has(Keys.RESULT_DATA_KEY_deptname)){
                result.put(Keys.MAP_KEY_DEPTNAME_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_deptname));
            }
            if(jsonObject.has(Keys.RESULT_DATA_KEY_major)){
                result.put(Keys.MAP_KEY_MAJOR_USER, jsonObject.optString(Keys.RESULT_DATA_KEY_major));
            }

            return result;
        }
    }

    /**
     * MAP_KEY_* are the caller-facing map keys and RESULT_* the remote JSON keys; several pairs
     * share the same text, such as sno and cardId.
     */
    static class Keys{
        static final String MAP_KEY_SNO = "sno";
        static final String MAP_KEY_SCHOOL_NO = "school_no";
        static final String MAP_KEY_STUDENT_NAME_USER = "student_name";
        static final String MAP_KEY_SCHOOL_NAME_USER = "school_name";
        static final String MAP_KEY_DEPTNAME_USER = "deptname";
        static final String MAP_KEY_MAJOR_USER = "major";
        static final String MAP_KEY_BALANCE_USER = "balance";
        static final String MAP_KEY_CARD_ID_USER = "cardId";
        static final String MAP_KEY_STATE = "status";
        static final String MAP_KEY_SNO_USER = "sno";
        static final String MAP_KEY_SCHOOL_NO_USER = "school_no";
        static final String MAP_KEY_CARD_ID = "cardId";
        static final String MAP_KEY_TRANAMT = "tranamt";

        static final String RESULT_CODE_KEY = "resultCode";
        static final String RESULT_MSG_KEY  =  "resultMsg";
        static final String RESULT_DATA_KEY = "data";
        static final String RESULT_DATA_KEY_status = "status";
        static final String RESULT_DATA_KEY_sno = "sno";
        static final String RESULT_DATA_KEY_schoolNo = "schoolNo";
        static final String RESULT_DATA_KEY_cardId = "cardId";
        static final String RESULT_DATA_KEY_balance = "balance";
        static final String RESULT_DATA_KEY_studentName = "studentName";
        static final String RESULT_DATA_KEY_schoolName = "schoolName";
        static final String RESULT_DATA_KEY_deptname = "deptname";
        static final String RESULT_DATA_KEY_major = "major";
    }

    /**
     * Codes produced locally, each with a message in ErrorMessages; 0 is the only success code.
     */
    static class Errors{
        static final int VIVOPAY_SUCCESS = 0;

        static final int RET_CODE_BIND_FAIL = 999; //Android服务绑定失败
        static final int RET_CODE_PARAM_ERROR = 1001; //表示传入参数错误
        static final int RET_CODE_ILLEGAL_RETURN = 1000; //表示预料外的返回值
        static final int RET_CODE_FAIL = -1;
    }

    /**
     * dataType selects the getCardInfo mode and operationType the kind of update; spID, timestamp
     * and signData appear only in signed maps.
     */
    private static final String CHECK_DATATYPE_KEY = "dataType";
    private static final String CHECK_TYPE_GET = "2";
    private static final String CHECK_TYPE_VERIFY = "1";
    private static final String EXTRA_INFO_KEY = "extraInfo";
    private static final String OPERATIONTYPE_UPDATE_VALUE = "updateBalance";
    private static final String OPERATIONTYPE_RECHARGE_VALUE = "recharge";
    private static final String OPERATIONTYPE_KEY = "operationType";
    private static final String SPID_VALUE = "YOUR_SP_ID";
    private static final String SPID_KEY = "spID";
    private static final String SIGNDATA_KEY = "signData";
    private static final String TIMESTAMP_KEY = "timestamp";
}
