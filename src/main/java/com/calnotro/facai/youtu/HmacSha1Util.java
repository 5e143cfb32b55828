/*
 * Computes a raw HMAC-SHA1 digest of a message, keyed by the secret string's bytes; the request
 * signer in YoutuImageUtils calls it.
 */
package com.calnotro.facai.youtu;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Util {

	public HmacSha1Util() {
	}

	public static byte[] hmacSha1(String message, String secretKey)
			throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(),
				mac.getAlgorithm());
		mac.init(signingKey);
		return mac.doFinal(message.getBytes());
	}
}
