/*
 * Signs bytes with RSA over SHA-256 using a Base64 PKCS#8 private key, and returns the signature
 * as Base64.
 */
package com.ultralisk.huawei;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAUtil {
	/**
	 * 用 Base64 编码的 PKCS#8 私钥做 SHA256withRSA 签名，结果为 Base64
	 */
	public static String sha256WithRsa(byte[] data, String key) throws Exception {
		// Malformed Base64 or key text makes this throw, and the exception goes to the caller.
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(privateKey);
		signature.update(data);
		// NO_WRAP keeps the result on one line with no line breaks, so it can go into a request
		// field as is.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
