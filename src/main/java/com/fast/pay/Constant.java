/*
 * Turns a gateway status code into the error text shown to the merchant; any code other than 1 to
 * 3, for example "9", gives "未知错误：9".
 */
package com.fast.pay;

/**
 * The gateway's status codes other than "0" (success).
 */
final class Constant {
	static final String BAD_ORDER = "1";
	static final String UNKNOWN_ORDER = "2";
	static final String NOT_PAID = "3";

	static String getErrorName(String status) {
		if (BAD_ORDER.equals(status))
			return "订单信息错误";
		if (UNKNOWN_ORDER.equals(status))
			return "订单不存在";
		if (NOT_PAID.equals(status))
			return "订单未支付";
		return "未知错误：" + status;
	}
}
