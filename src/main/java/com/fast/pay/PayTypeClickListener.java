/*
 * Maps the index the user picks in a choice dialog to a payment type, then starts pay.pay with the
 * activity, params and handler stored at construction.
 */
package com.fast.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

final class PayTypeClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final FastParams params;
    private final Handler handler;
	private FastPay pay;

    PayTypeClickListener(FastPay pay, Activity activity, FastParams params, Handler handler) {
        this.pay = pay;
    	this.activity = activity;
        this.params = params;
        this.handler = handler;
    }

    public final void onClick(DialogInterface dialog, int which) {
		// Indices 0 to 3 select WEICHAT, ALIPAY, WEICHAT_SCAN and ALIPAY_SCAN in that order; any
		// other index starts no payment.
		if (which == 0) {
			pay.pay(activity, this.params, this.handler, FastPay.WEICHAT);
		} else if (1 == which) {
			pay.pay(activity, this.params, this.handler, FastPay.ALIPAY);
		} else if (2 == which) {
			pay.pay(activity, this.params, this.handler, FastPay.WEICHAT_SCAN);
		} else if (3 == which) {
			pay.pay(activity, this.params, this.handler, FastPay.ALIPAY_SCAN);
		}
		// Runs after every branch, so the dialog closes even when the index matched no type.
		dialog.dismiss();
    }
}
