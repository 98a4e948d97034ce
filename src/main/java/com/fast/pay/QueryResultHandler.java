/*
 * Handles the reply to a payment-status query. It dismisses the shared FastPay progress dialog,
 * then calls callSuccess when the JSON status is "0". It calls callError for any other status, for
 * a parse exception on what 1, or for a connection failure on what 2.
 */
package com.fast.pay;

import android.os.Handler;
import android.os.Message;

import com.fast.utils.JsonParser;

import org.json.JSONObject;

final class QueryResultHandler extends Handler {

	private FastPay pay;

	QueryResultHandler(FastPay pay) {
		this.pay = pay;
	}

	public final void handleMessage(Message message) {
		FastPay.progressDialog.dismiss();
		if (1 == message.what) {
			try {
				JSONObject obj = JsonParser.asJSONObject((String) message.obj);
				String status = JsonParser.getRawString("status", obj);

				if ("0".equals(status)) {

					pay.callSuccess();
				}

				else {
					pay.callError(Constant.getErrorName(status));
				}

			} catch (Exception e) {
				pay.callError(e.toString());
			}

		} else if (2 == message.what) {
			pay.callError("查询支付结果：连接服务器失败");
		}
	}
}
