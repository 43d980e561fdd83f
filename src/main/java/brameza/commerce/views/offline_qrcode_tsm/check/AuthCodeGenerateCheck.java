/*
 * Decides whether an offline auth code may be generated, using the pay list cached by
 * OfflineQrCodeHelper and shared preferences. checkGenerate runs its tests in a fixed order and
 * returns the first failing result, or OFFLINE_AUTH_CODE when all pass. Unlike
 * OfflineGenerateCheck, it never reads or raises the generate counter. It also tests
 * OFFLINEAUTHCODEFLAG before the switch.
 */
package brameza.commerce.views.offline_qrcode_tsm.check;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.offline_qrcode_tsm.OfflineQrCodeHelper;

public class AuthCodeGenerateCheck extends AbstractCheckGenerate {
    public AuthCodeGenerateCheck() {
        super(OfflineQrCodeHelper.loadV2PayList());
    }

    @Override
    public CheckGenerateEnum checkGenerate() {
        if (getPayList() == null) {
            Log.e("ICheckGenerateOffline", "generate code can not no cache!");
            return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_OFFLINE_NO_CACHE;
        }
        // The prohibit flag written by setProhibited stops generation before any pay-list field is
        // read.
        boolean isProhabit_moving = PrefsUtils.getBoolean("key_offline_code_40024");
        if (isProhabit_moving) {
            return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_OFFLINE_40024;
        }
        String offlineswitch = getPayList().getObj().getOFFLINESWITCH();
        String offlineprohibitpid = getPayList().getObj().getOFFLINEPROHIBITPID();
        String pid = getPayList().getObj().getPID();
        String offlineinvaliddays = getPayList().getObj().getOFFLINEINVALIDDAYS();
        String freezeflag = getPayList().getObj().getFREEZEFLAG();
        String cardlosttransflag = getPayList().getObj().getCARDLOSTTRANSFLAG();
        String lostflag = getPayList().getObj().getLOSTFLAG();
        String offlineAuthCodeFlag = getPayList().getObj().getOFFLINEAUTHCODEFLAG();
        if ("0".equals(offlineAuthCodeFlag)) {
            return CheckGenerateEnum.OFFLINE_AUTH_COD_OFFLINEAUTHCODEFLAG_0;
        }
        if ("0".equals(offlineswitch)) {
            return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_OFFLINE_SWITCH;
        }
        // A null OFFLINEPROHIBITPID, or one whose text contains PID as a substring, falls through
        // to the PROHABIT_PID result at the end. The remaining tests run only otherwise.
        if (offlineprohibitpid != null && !offlineprohibitpid.contains(pid)) {
            String expireTime = PrefsUtils.getString("qr_code_valid_time");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String currentDate = dateFormat.format(new Date());
            Timber.d("qr_code_valid_time------> da:%s， cu:%s", expireTime, currentDate);
            // Formats now plus OFFLINEINVALIDDAYS days (86400000 ms each) as yyyyMMdd and compares
            // that number with the stored qr_code_valid_time. With 3 days, the code is refused
            // once the date three days ahead reaches the stored date. The test is skipped if
            // either value is empty.
            if (!TextUtils.isEmpty(offlineinvaliddays) && !TextUtils.isEmpty(expireTime) && Long.parseLong(dateFormat.format(new Date(System.currentTimeMillis() + Long.parseLong(offlineinvaliddays) * 86400000L))) >= Long.parseLong(expireTime)) {
                return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_OFFLINE_INVALIDATE_DAYS;
            }
            if ("1".equals(freezeflag)) {
                return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_FREEZE;
            }
            // Loss blocks generation only when CARDLOSTTRANSFLAG is "0".
            if ("1".equals(lostflag) && "0".equals(cardlosttransflag)) {
                return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_LOST;
            }
            return CheckGenerateEnum.OFFLINE_AUTH_CODE;
        }
        return CheckGenerateEnum.CANNOTGENERTAE_AUTH_CODE_OFFLINE_PROHABIT_PID;
    }
}
