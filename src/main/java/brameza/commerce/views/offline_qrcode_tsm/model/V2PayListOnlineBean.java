/*
 * Public fields and no getters: a status code, a message, and obj, whose BARCODE is the one value
 * kept.
 */
package brameza.commerce.views.offline_qrcode_tsm.model;

/**
 * V2 联机码的返回: obj.BARCODE 为联机条码
 */
public class V2PayListOnlineBean {
    public String retcode;
    public String errmsg;
    public ObjBean obj;

    public static class ObjBean {
        public String BARCODE;
    }
}
