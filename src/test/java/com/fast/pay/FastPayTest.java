/*
 * Runs FastPay under Robolectric against a local PayGateway that is created for each test and
 * stopped afterwards. Each test starts a pay or a query, then pumps the main looper through
 * Merchant until an intent has been started or a message has reached the merchant's Handler. The
 * HTTP post runs on its own thread and its reply returns only through a Handler on the main
 * looper, so nothing is seen without that pumping.
 */
package com.fast.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gateway.PayGateway;

@RunWith(RobolectricTestRunner.class)
public class FastPayTest {
	private PayGateway gateway;
	private Merchant merchant;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, and order() reads the real port back through
		// url().
		gateway = new PayGateway(0);
		merchant = new Merchant();
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	private FastParams order(String orderNo, int fee) {
		return new FastParams(gateway.url(), "测试商品", orderNo, fee);
	}

	@Test
	public void chooserStartsPickedPayType() throws Exception {
		new FastPay().pay(merchant.activity, order("A1", 1234), merchant.handler);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "微信支付", "支付宝支付", "微信扫码支付", "支付宝扫码支付" },
				shadowOf(dialog).getItems());
		// Item 3 is ALIPAY_SCAN in the chooser's order. The gateway answers pay types other than 0
		// and 1 with a QR address, so the scan page is started instead of an ACTION_VIEW.
		shadowOf(dialog).clickOnItem(3);
		assertFalse(dialog.isShowing());
		Merchant.runUntil(() -> merchant.opened() != null);
		Intent page = merchant.opened();
		assertEquals(ScanActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(FastPay.ALIPAY_SCAN, page.getIntExtra("PayType", -1));
	}

	@Test
	public void weChatPayOpensPayInfo() throws Exception {
		new FastPay().pay(merchant.activity, order("W1", 1), merchant.handler, FastPay.WEICHAT);
		// The progress dialog is shown synchronously inside pay(), and this test expects it hidden
		// once the reply has been handled.
		assertTrue(FastPay.progressDialog.isShowing());
		Merchant.runUntil(() -> merchant.opened() != null);
		assertFalse(FastPay.progressDialog.isShowing());
		assertEquals(Intent.ACTION_VIEW, merchant.opened().getAction());
		// For pay type 0 the gateway builds pay_info from the order number and fee, here W1 and 1.
		assertEquals("weixin://wxpay/bizpayurl?pr=W1&fee=1", merchant.opened().getDataString());
	}

	@Test
	public void alipayPayOpensPayInfo() throws Exception {
		new FastPay().pay(merchant.activity, order("Z1", 500), merchant.handler, FastPay.ALIPAY);
		Merchant.runUntil(() -> merchant.opened() != null);
		assertEquals(Intent.ACTION_VIEW, merchant.opened().getAction());
		assertEquals("alipays://platformapi/startapp?out_trade_no=Z1&total_fee=500", merchant.opened().getDataString());
	}

	@Test
	public void payErrorsReachMerchant() throws Exception {
		FastPay pay = new FastPay();
		// A fee of 0 makes the gateway answer status "1", which arrives as the error text for that
		// code.
		pay.pay(merchant.activity, order("E1", 0), merchant.handler, FastPay.WEICHAT);
		Message msg = merchant.nextMessage();
		assertEquals(FastPay.PAY_ERROR, msg.what);
		assertEquals("订单信息错误", msg.obj);

		// This feeds a what-1 reply that is not JSON straight into the result handler. The
		// merchant then gets error text that starts with the exception's class name.
		new PayResultHandler(pay).handleMessage(Message.obtain(null, 1, "<html>"));
		assertTrue(((String) merchant.nextMessage().obj).startsWith("org.json.JSONException"));
		assertEquals("未知错误：9", Constant.getErrorName("9"));

		// With the server stopped, the post fails and sends what 2, which reaches the merchant as
		// the connection-failure text.
		gateway.stop();
		pay.pay(merchant.activity, order("E2", 100), merchant.handler, FastPay.ALIPAY);
		assertEquals("请求支付：连接服务器失败", merchant.nextMessage().obj);
	}

	@Test
	public void queryTellsWhetherPaid() throws Exception {
		FastPay pay = new FastPay();
		pay.pay(merchant.activity, order("Q1", 100), merchant.handler, FastPay.WEICHAT);
		// Waiting for the pay reply ensures the gateway has recorded Q1 as unpaid. query() reuses
		// the params from the last pay().
		Merchant.runUntil(() -> merchant.opened() != null);
		pay.query();
		assertTrue(FastPay.progressDialog.isShowing());
		assertEquals("订单未支付", merchant.nextMessage().obj);
		// markPaid only flips an order the gateway has already recorded, so the next query gets
		// status "0" and PAY_SUCCESS.
		gateway.markPaid("Q1");
		pay.query();
		assertEquals(FastPay.PAY_SUCCESS, merchant.nextMessage().what);
	}

	@Test
	public void queryUnreachableGatewayReachesMerchant() throws Exception {
		FastPay pay = new FastPay();
		pay.pay(merchant.activity, order("Q2", 0), merchant.handler, FastPay.WEICHAT);
		// This drains the pay's own error message, so the next message read is the query's. The
		// fee-0 pay still set params for query().
		merchant.nextMessage();
		gateway.stop();
		pay.query();
		Message msg = merchant.nextMessage();
		assertEquals(FastPay.PAY_ERROR, msg.what);
		assertEquals("查询支付结果：连接服务器失败", msg.obj);
	}
}
