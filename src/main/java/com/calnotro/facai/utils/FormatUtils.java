/*
 * Static helpers that turn dates, second-based timestamps, small integers and prices into display
 * strings, parse "yyyy-MM-dd HH:mm:ss" text back into dates, and pull digit codes or phone numbers
 * out of free text. The three formatters declared at class level are shared by every caller, while
 * the other date methods build a fresh SimpleDateFormat on each call. The parsing helpers differ
 * on bad input: parseDate and formatTimestampString catch the error and fall back, but
 * formatDateFromSeconds lets the exception propagate.
 */
package com.calnotro.facai.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 格式化数据
 */
public class FormatUtils {
    /**
     * Always prints a dot and exactly two decimals with no grouping, whatever the device locale,
     * because the symbols are fixed to US; for example 1234.5 gives "1234.50" and 0 gives "0.00".
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Pads to at least two digits: 5 gives "05", while 123 stays "123".
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 移除空格、换行和制表符
     *
     * @param src
     * @return
     */
    public static String removeWhitespace(String src) {
        // Removes only spaces, newlines and tabs, so other characters such as carriage returns
        // remain; for example "a b\n" becomes "ab". A null src throws NullPointerException.
        return src.replace(" ", "").replace("\n", "").replace("\t", "");
    }

    /**
     * 字符串转日历对象
     *
     * @param src
     * @return
     */
    public static Calendar parseCalendar(String src) {
        Calendar calendar = Calendar.getInstance();
        // Inherits parseDate's fallback, so text that cannot be parsed yields a calendar set to
        // the current moment.
        calendar.setTime(parseDate(src));
        return calendar;
    }

    /**
     * 字符串转日期
     *
     * @param src
     * @return
     */
    public static Date parseDate(String src) {
        Date date;
        try {
            // Uses the shared "yyyy-MM-dd HH:mm:ss" formatter; input in any other layout lands in
            // the catch block.
            date = dateTimeFormat.parse(src);
        } catch (Exception e) {
            e.printStackTrace();
            // Unparsable or null input is not reported to the caller; it silently becomes the
            // current time.
            date = new Date();
        }
        return date;
    }

    /**
     * 中文格式的时间
     *
     * @param date
     * @return
     */
    public static String formatChineseDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时");
        return dateFormat.format(date);
    }

    /**
     * 格式化时间到分钟
     *
     * @param date
     * @return
     */
    public static String formatDateMinute(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    /**
     * 短格式时间
     *
     * @param unixTime
     * @return
     */
    public static String formatShortDateTime(long unixTime) {
        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects.
        Date date = new Date(unixTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 短格式时间
     *
     * @param unixTime
     * @return
     */
    public static String formatTimestampString(String unixTime) {
        try {
            // A non-numeric or null string makes Long.parseLong throw, and the method then returns
            // an empty string instead of a date.
            return formatShortDateTime(Long.parseLong(unixTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 带年份的日期
     *
     * @return
     */
    public static String formatTodayDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    /**
     * 秒级时间戳转日期
     *
     * @param unixTime
     * @return
     */
    public static String formatDateFromSeconds(String unixTime) {
        // Unlike formatTimestampString, this has no catch, so non-numeric input throws
        // NumberFormatException to the caller.
        Date date = new Date(Long.parseLong(unixTime) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 补零
     *
     * @param number
     * @return
     */
    public static String padTwoDigits(int number) {
        return twoDigitFormat.format(number);
    }

    /**
     * 补零后两侧加空格
     *
     * @param number
     * @return
     */
    public static String padWithSpaces(int number) {
        return " " + twoDigitFormat.format(number) + " ";
    }

    /**
     * 格式化成字符串价格
     *
     * @param price
     * @return
     */
    public static String formatPrice(double price) {
        return priceFormat.format(price);
    }

    /**
     * 人民币
     *
     * @param price
     * @return
     */
    public static String formatYuan(double price) {
        return "¥" + priceFormat.format(price);
    }

    /**
     * 从短信中提取4位验证码
     *
     * @param msg
     * @return
     */
    public static String extractFourDigitCode(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        // A code is extracted only when the message contains this fixed marker text; any other
        // message returns null even if it holds digits.
        if (msg.contains("星河商城")) {
            Pattern p = Pattern.compile("[0-9]{4}");
            Matcher m = p.matcher(msg);
            // find() returns the first run of four digits, which may be the start of a longer
            // number: "code 123456" yields "1234".
            if (m.find()) {
                return m.group();
            }
        }
        return null;
    }

    /**
     * 从短信中提取6位验证码
     *
     * @param msg
     * @return
     */
    public static String extractSixDigitCode(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        if (msg.contains("星河商城")) {
            // The same rule as the four-digit version, so a longer run yields only its first six
            // digits.
            Pattern p = Pattern.compile("[0-9]{6}");
            Matcher m = p.matcher(msg);
            if (m.find()) {
                return m.group();
            }
        }
        return null;
    }

    /**
     * 从文本中提取手机号码
     * 1开头+10个数字
     *
     * @param content
     * @return
     */
    public static String extractPhoneNumber(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Matches "1" followed by ten digits; the first such eleven-digit window in the text is
        // returned, or null when there is none.
        Pattern p = Pattern.compile("1[0-9]{10}");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.group();
        }
        return null;
    }
}
