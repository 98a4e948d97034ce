/*
 * Runs pay.requestPay with the pay object's current payType on a background thread.
 */
package com.fast.pay;

final class PayRequestThread extends Thread {

	private FastPay pay;

	PayRequestThread(FastPay pay) {
		this.pay = pay;
	}

	public final void run() {
		pay.requestPay(pay.payType);
	}
}
