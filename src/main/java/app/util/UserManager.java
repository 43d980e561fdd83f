/*
 * One shared instance, created eagerly; the ID card data is a plain unsynchronized field that is
 * null until set and again after clear.
 */
package app.util;

import com.klcxkj.xkpsdk.databean.IDCardData;

/**
 * 当前登录用户的缓存（身份证资料）；退出登录时清空。
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private IDCardData idCardData;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public IDCardData getIdCardData() {
        return idCardData;
    }

    public void setIdCardData(IDCardData idCardData) {
        this.idCardData = idCardData;
    }

    public void clear() {
        idCardData = null;
    }
}
