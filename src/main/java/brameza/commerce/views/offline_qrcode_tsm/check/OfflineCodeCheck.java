/*
 * Decides whether an offline QR code may be generated by checking fields of the stored V2 pay list
 * in a fixed order, returning the first matching CheckGenerateEnum or ONLINEANDOFFLINE when none
 * matches. The constructor loads the pay list through OfflineQrCodeHelper and hands it to the
 * superclass, and checkGenerate reads it back with getPayList. checkGenerate also writes two
 * preferences as a side effect. getErrorMessage returns the code string given to the constructor.
 */
package brameza.commerce.views.offline_qrcode_tsm.check;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.log.AppLogger;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.offline_qrcode_tsm.OfflineQrCodeHelper;

/**
 * 脱机二维码状态的判定分析
 */

public class OfflineCodeCheck extends AbstractCheckGenerate {
    /**
     * Returned unchanged by getErrorMessage. It starts empty but is always overwritten by the
     * constructor argument.
     */
    private String offlineCode = "";
    /**
     * When true, checkGenerate returns ONLINE_OFFLINE_40024 before any pay-list field is tested.
     */
    private boolean online40024;

    public OfflineCodeCheck(String offlineCode, boolean online40024) {
        // The pay list is loaded once, here, so later changes to the stored list are not seen by
        // this instance.
        super(OfflineQrCodeHelper.loadV2PayList());
        this.offlineCode = offlineCode;
        this.online40024 = online40024;
    }

    @Override
    public CheckGenerateEnum checkGenerate() {
        // 剩余可生成二维码次数
        getPayList().getObj().getOFFLINENUMBER();

        // These writes run on every call, before any check can return, so the generate count is
        // reset to 0 and the 40024 flag is stored whichever result comes back.
        PrefsUtils.putInt("key_offline_code_generate_count", 0);
        PrefsUtils.putBoolean("key_offline_code_40024", online40024);
        //脱机二维码usim的离线功能是否开通标志 0否 1是
        String offlineswitch = getPayList().getObj().getOFFLINESWITCH();
        //脱机二维码禁止PID列表
        String offlineprohibitpid = getPayList().getObj().getOFFLINEPROHIBITPID();
        //当前业务PID
        String pid = getPayList().getObj().getPID();
        // 脱机二维码免校验天数
        String offlineinvaliddays = getPayList().getObj().getOFFLINEINVALIDDAYS();
        //冻结标志
        String freezeflag = getPayList().getObj().getFREEZEFLAG();
        //挂失交易标志
        String cardlosttransflag = getPayList().getObj().getCARDLOSTTRANSFLAG();
        //挂失标志
        String lostflag = getPayList().getObj().getLOSTFLAG();
        // The checks run in order and the first match wins, so the 40024 flag outranks the switch,
        // PID, day, freeze and loss checks.
        if (online40024) {
            return CheckGenerateEnum.ONLINE_OFFLINE_40024;
        }
        // 是否禁止脱机二维码
        if ("0".equals(offlineswitch)) {
            return CheckGenerateEnum.ONLINE_OFFLINE_SWITCH;
        }
        // pid列表校验
        if (offlineprohibitpid == null || offlineprohibitpid.contains(pid)) {
            return CheckGenerateEnum.ONLINE_OFFLINE_PROHABIT_PID;
        }
        // 是否在脱机二维码免校验天数内
        String qr_code_valid_time = PrefsUtils.getString("qr_code_valid_time");
        // The current day as a yyyyMMdd number, compared with the stored valid time as a plain long
        // after the day count is added to the date.
        String da = new SimpleDateFormat("yyyyMMdd").format(new Date());
        AppLogger.debug("qr_code_valid_time------> da:%s， cu:%s", qr_code_valid_time, da);
        // Both strings must be non-empty and numeric, or Long.parseLong throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(offlineinvaliddays) && !TextUtils.isEmpty(qr_code_valid_time)
                && (Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + Long.parseLong(offlineinvaliddays) * 86400000L))) >= Long.parseLong(qr_code_valid_time))) {
            // For example, with offlineinvaliddays "3", the date three days from now is formatted
            // as a yyyyMMdd number. If that number is equal to or later than the stored valid
            // time, this result is returned. An empty value on either side skips this check.
            return CheckGenerateEnum.ONLINE_OFFLINE_INVALIDATE_DAYS;
        }
        // 是否冻结
        //是否冻结：0-没有冻结 1-已冻结
        if ("1".equals(freezeflag)) {
            return CheckGenerateEnum.ONLINE_FREEZE;
        }
        // 是否挂失
        //该字段为空为否，1为是
        if ("1".equals(lostflag)
                && "0".equals(cardlosttransflag)) {
            return CheckGenerateEnum.ONLINE_LOST;
        }
        return CheckGenerateEnum.ONLINEANDOFFLINE;
    }

    @Override
    public String getErrorMessage() {
        // Returns the code passed in, not a message built from the check result.
        return offlineCode;
    }
}
