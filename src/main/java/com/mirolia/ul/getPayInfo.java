/*
 * Reads the price, product name and pay code for a pay id from the SDK config's pay tables, and
 * creates order numbers. Every getter goes through getPayVal, which looks up
 * config[table][payId][key].
 */
package com.mirolia.ul;

import com.eclipsesource.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计费点信息，取自 SDK 配置中以 payId 为键的计费表，价格单位为分
 */
public class getPayInfo {
	/** 运营商 SDK 的计费表 */
	private static final String payTable = "pay_code";
	private static int orderSeq = 0;

	private static String getPayVal(String payId, String table, String key) {
		// A missing table or pay id falls back to null and the key to ""; prices are in cents, so
		// a price of "150" means 1.50.
		JsonObject pay = CommonBaseSdk.GetJsonValObject(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, table, null), payId, null);
		return CommonBaseSdk.GetJsonVal(pay, key, "");
	}

	public static String getPrice(String payId, String table) {
		return getPayVal(payId, table, "price");
	}

	public static String getproName(String payId, String table) {
		return getPayVal(payId, table, "proName");
	}

	public static String getPrice(String payId) {
		return getPayVal(payId, payTable, "price");
	}

	/** 电信计费的道具别名 */
	public static String getpayCode(String payId) {
		return getPayVal(payId, payTable, "payCode");
	}

	public static synchronized String createOrderNo() {
		// Wraps at 10000, so the suffix runs 0001 to 9999 and then 0000; synchronized keeps two
		// callers from getting the same number.
		orderSeq = (orderSeq + 1) % 10000;
		// A 17-digit millisecond timestamp plus the 4-digit sequence makes 21 characters; a new
		// formatter is made on each call because SimpleDateFormat keeps internal state.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%04d", orderSeq);
	}
}
