/*
 * Builds the order parameters as key="value" pairs joined by &, then appends a signature computed
 * over exactly that string, plus the sign type. Callers pass buildOrderParam's result to
 * buildPayInfo unchanged, because any change after signing leaves the signature no longer matching
 * the content.
 */
package pay;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import core.ApiUrls;

/**
 * Alipay mobile payment order strings: the order parameters, then the same string signed (RSA with
 * SHA-1) with the merchant key of ApiUrls.AliNotifyUrl, which PayTask.pay takes.
 */
public class AliPayUtil {

    /**
     * subject is the order title, body its extra text, totalFee in yuan ("12.50").
     */
    public static String buildOrderParam(String outTradeNo, String subject, String body, String totalFee, String notifyUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(ApiUrls.AliNotifyUrl.partner).append('"');
        sb.append("&seller_id=\"").append(ApiUrls.AliNotifyUrl.seller).append('"');
        sb.append("&out_trade_no=\"").append(outTradeNo).append('"');
        sb.append("&subject=\"").append(subject).append('"');
        // An empty body falls back to the subject, so the body field repeats the title rather than
        // being blank.
        sb.append("&body=\"").append(TextUtils.isEmpty(body) ? subject : body).append('"');
        sb.append("&total_fee=\"").append(totalFee).append('"');
        sb.append("&notify_url=\"").append(notifyUrl).append('"');
        // From here on the fields are constants, the same for every order.
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * The order string with its signature. Without a usable merchant key the signature is empty,
     * and Alipay refuses the order (it is then not paid).
     */
    public static String buildPayInfo(String orderParam) {
        // The signature covers the order string exactly as passed in. It is URL-encoded because
        // Base64 output can hold +, / and = characters. An encoding failure leaves it empty.
        String sign = sign(orderParam, ApiUrls.AliNotifyUrl.rsaPrivate);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            sign = "";
        }
        // The sign and sign_type pairs come after the signed content and are not themselves part
        // of what was signed.
        return orderParam + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    private static String sign(String content, String privateKey) {
        if (TextUtils.isEmpty(privateKey)) {
            return "";
        }
        try {
            // The key is expected as a Base64 PKCS#8 RSA private key. A key that fails to decode
            // or parse is caught below and yields an empty signature.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line, so no line breaks end up inside the
            // order string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
