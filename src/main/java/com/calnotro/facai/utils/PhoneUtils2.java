/*
 * Validates mainland mobile and fixed-line numbers and 15- and 18-digit ID numbers with regular
 * expressions, adding a strict birth-date check for IDs and, for 18 digits, the weighted check
 * character. Every check trims first and rejects null or empty input; the extra mobile methods are
 * plain aliases.
 */
package com.calnotro.facai.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * @Description 手机号、固话与身份证号校验
 */
public class PhoneUtils2 {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 固定电话：可带3-4位区号(可用横线隔开)，号码7-8位，可带分机号
     */
    private static final Pattern FIXED_PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
    /**
     * The group holds the yyyyMMdd birth date at positions 6 to 13; the last character may be a
     * digit or X in either case.
     */
    private static final Pattern ID_CARD_18 = Pattern.compile("^[1-9]\\d{5}(\\d{8})\\d{3}[0-9Xx]$");
    private static final Pattern ID_CARD_15 = Pattern.compile("^[1-9]\\d{5}(\\d{6})\\d{3}$");
    /**
     * Weights for the first 17 digits; the sum % 11 indexes ID_CHECK_CODES, so a remainder of 2
     * demands 'X'.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 是否手机号(忽略首尾空格)
     */
    public static boolean isMobile(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 同 {@link #isMobile(String)}
     */
    public static boolean isMobileNumber(String phone) {
        return isMobile(phone);
    }

    /**
     * 同 {@link #isMobile(String)}
     */
    public static boolean isPhoneNumber(String phone) {
        return isMobile(phone);
    }

    /**
     * 同 {@link #isMobile(String)}
     */
    public static boolean isValidPhone(String phone) {
        return isMobile(phone);
    }

    /**
     * 是否固定电话号码，如 010-12345678、057112345678、12345678
     */
    public static boolean isPhone(String phone) {
        return !TextUtils.isEmpty(phone) && FIXED_PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 18位身份证：格式、出生日期和末位校验码都正确
     */
    public static boolean isValidIdCard18(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        id = id.trim();
        if (!ID_CARD_18.matcher(id).matches() || !isValidDate(id.substring(6, 14), "yyyyMMdd")) {
            return false;
        }
        // The regex has already ensured the first 17 characters are digits, so charAt(i) - '0' is
        // each one's value.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Lowercase x passes because the last character is upper-cased before the comparison.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * 15位(老)身份证：全数字且出生日期(yyMMdd，19xx年)有效
     */
    public static boolean isValidIdCard15(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        id = id.trim();
        // The six-digit yyMMdd is prefixed with "19": 850101 is checked as 19850101.
        return ID_CARD_15.matcher(id).matches() && isValidDate("19" + id.substring(6, 12), "yyyyMMdd");
    }

    private static boolean isValidDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects dates such as 19990231 that lenient mode would roll into March.
        format.setLenient(false);
        try {
            Date d = format.parse(date);
            // A birth date later than now is rejected.
            return d != null && !d.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
