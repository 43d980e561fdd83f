/*
 * Holds the outcome of one campus-card call: a success flag, a code passed through
 * ZenmeTiaParams.sanitizeResultCode, a message, and optional card data, where the service fills
 * data for create and update and dataList for the card listing.
 */
package app.zenmetia;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class CallResult {
    public boolean success;
    public int errorCode;
    public String errorMsg;
    public Map<String,String> data;
    public List<Map<String,String>> dataList;

    /**
     * success is computed from the raw code and errorCode from the sanitized one; since 0 is kept
     * by the sanitizer the two agree, while an unlisted remote code such as 1234 gives success
     * false, errorCode 1000 and the remote message unchanged.
     */
    private CallResult(int resultCode, String resultMsg){
        success = (ZenmeTiaParams.isSuccess(resultCode));
        errorCode = ZenmeTiaParams.sanitizeResultCode(resultCode);
        errorMsg = resultMsg;
    }

    static CallResult ofCode(int code){
        // The message is null for any code ErrorMessages has no entry for.
        return new CallResult(code, ErrorMessages.getMessage(code));
    }

    static CallResult fromRemote(ZenmeTiaParams.RemoteResult rs){
        return new CallResult(rs.resultCode, rs.resultMsg);
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("CallResult{");
        sb.append("isSuccess=");
        sb.append(success);
        if(!success){
            sb.append(", errorCode=");
            sb.append(errorCode);
            if(!TextUtils.isEmpty(errorMsg)){
                sb.append(", errorMsg=");
                sb.append(errorMsg);
            }
        }
        if(data != null){
            sb.append(", data=");
            sb.append(data);
        }
        if(dataList != null){
            sb.append(", dataList=");
            sb.append(dataList);
        }
        sb.append("}");
        return sb.toString();
    }
}
