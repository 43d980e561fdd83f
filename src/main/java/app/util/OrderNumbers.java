/*
 * Each call builds its own SimpleDateFormat, so no formatter is shared between threads. A null
 * deal time becomes a ParseException at offset 0, so callers handle a single exception type. Text
 * after the "yyyy-MM-dd HH:mm:ss" pattern is ignored by parse.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 账单订单号：由交易时间（DealDT，"yyyy-MM-dd HH:mm:ss"）得出的数字串 yyyyMMddHHmmss。
 */
public class OrderNumbers {

    public static Date parseDealTime(String dealDT) throws ParseException {
        if (dealDT == null) {
            throw new ParseException("no deal time", 0);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dealDT);
    }

    public static String formatOrderNo(Date dealTime) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(dealTime);
    }
}
