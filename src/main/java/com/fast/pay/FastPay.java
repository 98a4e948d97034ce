package com.fast.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The merchant's entry point: pay() asks the gateway for the order and opens the paying app or
 * the QR page, query() asks whether the order was paid. Both end in a Message to the merchant's
 * Handler: PAY_SUCCESS, or PAY_ERROR with the error text in obj.
 */
public class FastPay {

	/** Pay types, in the chooser's order. */
	public static final int WEICHAT = 0;
	public static final int ALIPAY = 1;
	public static final int WEICHAT_SCAN = 2;
	public static final int ALIPAY_SCAN = 3;

	/** What codes of the messages sent to the merchant's Handler. */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_ERROR = 2;

	public static ProgressDialog progressDialog;

	int payType;
	private Activity activity;
	private FastParams params;
	private Handler handler;
	private Handler payResultHandler;
	private Handler queryResultHandler;

	/** Lets the user pick the pay type, then pays with it. */
	public void pay(Activity activity, FastParams params, Handler handler) {
		new AlertDialog.Builder(activity).setTitle("选择支付方式")
				.setItems(new String[] { "微信支付", "支付宝支付", "微信扫码支付", "支付宝扫码支付" },
						new PayTypeClickListener(this, activity, params, handler))
				.show();
	}

	public void pay(Activity activity, FastParams params, Handler handler, int payType) {
		this.activity = activity;
		this.params = params;
		this.handler = handler;
		this.payType = payType;
		payResultHandler = new PayResultHandler(this);
		showProgress("正在请求支付...");
		new PayRequestThread(this).start();
	}

	/** Asks the gateway whether the last order was paid, e.g. from the merchant's onResume. */
	public void query() {
		queryResultHandler = new QueryResultHandler(this);
		showProgress("正在查询支付结果...");
		final Map<String, String> fields = new TreeMap<String, String>(new StringComparator(this));
		fields.put("out_trade_no", params.orderNo);
		new Thread(new Runnable() {
			public void run() {
				post(params.gateway + "/query", fields, queryResultHandler);
			}
		}).start();
	}

	/** Runs off the main thread and hands the gateway's reply to PayResultHandler. */
	void requestPay(int payType) {
		Map<String, String> fields = new TreeMap<String, String>(new StringComparator(this));
		fields.put("body", params.body);
		fields.put("out_trade_no", params.orderNo);
		fields.put("total_fee", String.valueOf(params.fee));
		fields.put("pay_type", String.valueOf(payType));
		post(params.gateway + "/pay", fields, payResultHandler);
	}

	void callWeChat(String payInfo) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo)));
	}

	void callAlipay(String payInfo) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo)));
	}

	void callScan(String payInfo, int type) {
		Intent intent = new Intent(activity, ScanActivity.class);
		intent.putExtra("Fee", params.fee);
		intent.putExtra("ScanCode", payInfo);
		intent.putExtra("Body", params.body);
		intent.putExtra("OrderNo", params.orderNo);
		intent.putExtra("PayType", type);
		activity.startActivity(intent);
	}

	void callError(String text) {
		handler.sendMessage(handler.obtainMessage(PAY_ERROR, text));
	}

	void callSuccess() {
		handler.sendEmptyMessage(PAY_SUCCESS);
	}

	private void showProgress(String message) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** Sends what 1 with the reply text, or what 2 when the connection fails. */
	private static void post(String url, Map<String, String> fields, Handler target) {
		Message msg = new Message();
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			is.close();
			msg.what = 1;
			msg.obj = reply.toString("UTF-8");
		} catch (Exception e) {
			msg.what = 2;
		}
		target.sendMessage(msg);
	}
}
