/*
 * Handles the reply to a payment request. It first closes the shared FastPay progress dialog. On
 * what 1 it parses the JSON text in message.obj, and if status is "0" it passes pay_info to the
 * WeChat, Alipay or scan call that matches payType. Any other status, or any exception while
 * parsing, goes to callError. On what 2 it reports a connection failure.
 */
package com.fast.pay;

import android.os.Handler;
import android.os.Message;

import com.fast.utils.JsonParser;

import org.json.JSONObject;

final class PayResultHandler extends Handler {
	private FastPay pay;
	
    PayResultHandler(FastPay pay) {
    	this.pay = pay;
	}

	public final void handleMessage(Message message) {

    	// Dismissed before what is checked, so the dialog also closes for what values other than 1
    	// and 2, which otherwise do nothing.
    	FastPay.progressDialog.dismiss();
        if (1 == message.what)
        {
            try
            {
                JSONObject obj = JsonParser.asJSONObject((String)message.obj);
                String status = JsonParser.getRawString("status", obj);

                if ("0".equals(status))
                {
                    // pay_info is forwarded unparsed; the matching call decides how to read it.
                    String payInfo = JsonParser.getRawString("pay_info", obj);

                    if (pay.payType == FastPay.WEICHAT) {
                        pay.callWeChat(payInfo);
                    } else if (pay.payType == FastPay.ALIPAY) {
                        pay.callAlipay(payInfo);
                    }
					else if (pay.payType == FastPay.WEICHAT_SCAN)
						pay.callScan(payInfo,FastPay.WEICHAT_SCAN);
					else if (pay.payType == FastPay.ALIPAY_SCAN)
						pay.callScan(payInfo,FastPay.ALIPAY_SCAN);
                }
                else{
                	// A non-zero status code is turned into a readable message by
                	// Constant.getErrorName before it is reported.
                	pay.callError(Constant.getErrorName(status));
                } 
                
            }
            catch (Exception e)
            {
            	pay.callError(e.toString());
            }

        }
        else if (2 == message.what)
        {
        	pay.callError("请求支付：连接服务器失败");
        }
    }
}
