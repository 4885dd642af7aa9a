package com.huawei.android.hms.agent.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * 替身：华为支付的签名工具。签名原文为请求或结果的字段(sign 与空值除外)按名字升序排成
 * key=value 并以 & 连接，用 Base64 的 PKCS#8 私钥做 SHA256withRSA 签名，用 X.509 公钥验签。
 */
public class PaySignUtil {
	private static String getSignData(Object entity) throws IllegalAccessException {
		Map<String, String> params = new TreeMap<String, String>();
		for (Field field : entity.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || "sign".equals(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(entity);
			if (value != null) {
				params.put(field.getName(), String.valueOf(value));
			}
		}
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return content.toString();
	}

	/** 失败时返回 null */
	public static String calculateSignString(Object entity, String privateKey) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey))));
			signature.update(getSignData(entity).getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkSign(Object result, String publicKey) {
		try {
			Field sign = result.getClass().getField("sign");
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
			signature.update(getSignData(result).getBytes("UTF-8"));
			return signature.verify(Base64.getMimeDecoder().decode((String) sign.get(result)));
		} catch (Exception e) {
			return false;
		}
	}
}
