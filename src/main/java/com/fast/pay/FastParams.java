package com.fast.pay;

/**
 * The order the merchant hands to FastPay, and the address of its payment gateway, such as
 * "http://host:port" (pay and query are posted under it).
 */
public class FastParams {
	final String gateway;
	final String body;
	final String orderNo;
	/** In fen: 1234 is 12.34元. */
	final int fee;

	public FastParams(String gateway, String body, String orderNo, int fee) {
		this.gateway = gateway;
		this.body = body;
		this.orderNo = orderNo;
		this.fee = fee;
	}
}
