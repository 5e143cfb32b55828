/*
 * buildPrepayBody signs the unified order parameters and renders them as XML. parseXml turns the
 * XML answer into a flat map. sendPayReq signs a second parameter set around the prepay id and
 * hands it to WeChat. Both requests share one signing routine, which relies on TreeMap keeping
 * parameter names sorted.
 */
package pay;

import android.text.TextUtils;
import android.util.Xml;

import com.blankj.utilcode.util.EncryptUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import core.ApiUrls;

/**
 * WeChat APP payment: the signed body of the unified order request, reading its XML answer, and
 * the signed pay request handed to WeChat. Keys come from ApiUrls.AppIdHolder (the server's pay
 * configuration).
 */
public class WxPayUtil {

    /**
     * The XML body of a unified order; totalFee is in fen.
     */
    public static String buildPrepayBody(String outTradeNo, String body, String attach, String totalFee, String notifyUrl) {
        // A TreeMap keeps keys in ascending order, which both the signature string and the XML
        // element order follow.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", ApiUrls.AppIdHolder.appId);
        params.put("mch_id", ApiUrls.AppIdHolder.mchId);
        params.put("nonce_str", nonceStr());
        params.put("body", body);
        // An empty attach is left out entirely. sign would skip an empty value anyway, but the XML
        // would still carry an empty element.
        if (!TextUtils.isEmpty(attach)) {
            params.put("attach", attach);
        }
        params.put("out_trade_no", outTradeNo);
        params.put("total_fee", totalFee);
        params.put("spbill_create_ip", clientIp());
        params.put("notify_url", notifyUrl);
        params.put("trade_type", "APP");
        // The signature is computed before sign is put in, and sign skips the key "sign", so
        // adding it cannot change its own input.
        params.put("sign", sign(params));

        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each value is wrapped in CDATA, so characters such as < and & need no escaping. A
            // null value becomes an empty element.
            xml.append('<').append(e.getKey()).append("><![CDATA[")
                    .append(e.getValue() == null ? "" : e.getValue())
                    .append("]]></").append(e.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    /**
     * The children of the root element as name to text; an answer that is not XML gives an empty
     * map.
     */
    public static HashMap<String, String> parseXml(String content) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(content)) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            // Depth 1 is the root element, so only its direct children at depth 2 are recorded;
            // text of the root or of deeper elements is ignored.
            int depth = 0;
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    name = depth == 2 ? parser.getName() : null;
                } else if (event == XmlPullParser.TEXT && name != null) {
                    map.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                    // Clearing the name stops whitespace between sibling elements from overwriting
                    // the value just read.
                    name = null;
                }
            }
        } catch (Exception e) {
            // A failure mid-document keeps the entries read before it, so a partly broken answer
            // gives a partial map.
            e.printStackTrace();
        }
        return map;
    }

    public static boolean sendPayReq(IWXAPI api, String prepayId) {
        PayReq req = new PayReq();
        req.appId = ApiUrls.AppIdHolder.appId;
        req.partnerId = ApiUrls.AppIdHolder.mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        return api.sendReq(req);
    }

    /**
     * MD5 of the non-empty parameters in name order, then the API key, upper case.
     */
    private static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Empty values and the sign entry are skipped. Example: {appid=a, body=, mch_id=m}
            // gives "appid=a&mch_id=m&key=" followed by the API key, which is then hashed.
            if (!TextUtils.isEmpty(e.getValue()) && !"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(ApiUrls.AppIdHolder.apiKey);
        return EncryptUtils.encryptMD5ToString(sb.toString()).toUpperCase();
    }

    private static String nonceStr() {
        return EncryptUtils.encryptMD5ToString(String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
    }

    private static String clientIp() {
        String ip = com.blankj.utilcode.util.NetworkUtils.getIPAddress(true);
        // getIPAddress(true) asks for an IPv4 address. When none is found, the loopback address is
        // sent so the field is never empty.
        return TextUtils.isEmpty(ip) ? "127.0.0.1" : ip;
    }
}
