/*
 * Splits the raw answer on semicolons and keeps the status and memo values, each stripped of its
 * key, equals sign and braces. getMessage then prefers the memo over a fixed text chosen by
 * status.
 */
package pay;

import android.text.TextUtils;

/**
 * The string PayTask.pay answers: resultStatus={...};memo={...};result={...}. Only 9000 means
 * paid; anything else, including an empty or missing answer, is not paid.
 */
public class AliPayResult {
    /**
     * Both fields start empty, so a missing answer leaves them empty and getMessage falls to its
     * default text.
     */
    private String resultStatus = "";
    private String memo = "";

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Parts with other keys, such as result, are ignored. If a key repeats, its last value
        // wins.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        // Example: "resultStatus={9000}" minus the key gives "={9000}", then "{9000}", then
        // "9000".
        String v = part.substring(key.length()).trim();
        if (v.startsWith("=")) v = v.substring(1).trim();
        if (v.startsWith("{")) v = v.substring(1);
        if (v.endsWith("}")) v = v.substring(0, v.length() - 1);
        return v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The text shown to the user: the memo Alipay sent, else the usual text of the status.
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(memo)) {
            return memo;
        }
        switch (resultStatus) {
            case "9000":
                return "支付成功";
            case "8000":
                return "支付结果确认中";
            case "6001":
                return "支付已取消";
            case "6002":
                return "网络连接出错";
            case "4000":
                return "订单支付失败";
            default:
                return "支付失败";
        }
    }
}
