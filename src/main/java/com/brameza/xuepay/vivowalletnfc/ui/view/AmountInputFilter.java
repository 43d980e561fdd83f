/*
 * Restricts typed amounts to digits with at most one decimal point, at most two decimal places and
 * a maximum value of 10000. Returning "" rejects the insertion, returning the replaced part of
 * dest keeps the field unchanged, and returning sourceText accepts the edit.
 */
package com.brameza.xuepay.vivowalletnfc.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {

    private Context context;

    Pattern numberPattern;

    public AmountInputFilter(Context context) {
        this.context = context;
        numberPattern = Pattern.compile("[0-9]*\\.?[0-9]*");
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        // Deletions arrive as empty source, and returning "" lets them through.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher = numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (source.toString().contains(".")) {
                    return "";
                }
                //限制小数点后最多两位
                if (dend - destText.indexOf(".") > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(source.toString()) && dstart == 0) {
                    return "";
                }
                // After a lone "0", only a dot is accepted, so "0" then "5" is refused but "0." is
                // allowed.
                if (!".".equals(source.toString()) && "0".equals(destText)) {
                    return "";
                }
            }
        }
        //限制最高限额
        if (Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dend)) > 10000) {
            Toast.makeText(context, "最高限额10000.00元", Toast.LENGTH_SHORT).show();
            return dest.subSequence(dstart, dend);
        }
        return sourceText;

    }
}
