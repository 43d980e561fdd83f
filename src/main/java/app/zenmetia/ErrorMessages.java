/*
 * Maps the SDK's own failure codes (bind failure, illegal return, unknown error, parameter error)
 * to fixed Chinese messages built once in a static block; getMessage returns null for any other
 * code, including 0.
 */
package app.zenmetia;

import android.util.SparseArray;

public class ErrorMessages {
    private static SparseArray<String> messages;

    static{
        messages = new SparseArray<String>();
        messages.put(ZenmeTiaParams.Errors.RET_CODE_BIND_FAIL, "Android服务绑定失败");
        messages.put(ZenmeTiaParams.Errors.RET_CODE_ILLEGAL_RETURN, "返回结果错误");
        messages.put(ZenmeTiaParams.Errors.RET_CODE_FAIL, "未知错误");
        messages.put(ZenmeTiaParams.Errors.RET_CODE_PARAM_ERROR, "传入参数错误");
    }

    public static String getMessage(int code){
        if(messages != null){
            return messages.get(code);
        }else{
            return null;
        }
    }
}
