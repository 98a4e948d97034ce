/*
 * Tests the scan page, both with the intent FastPay builds for a scan pay and with hand-made
 * intents that lack extras. open() builds the page and waits until its progress dialog hides,
 * which marks the end of the QR load.
 */
package com.fast.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import gateway.PayGateway;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	private PayGateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = new PayGateway(0);
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	private static ScanActivity open(Intent intent) throws InterruptedException {
		ScanActivity page = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		Merchant.runUntil(() -> !page.progressDialog.isShowing());
		return page;
	}

	/**
	 * Matches the whole text exactly and throws an AssertionError if no view under the content
	 * matches.
	 */
	private static TextView view(ScanActivity page, String text) {
		for (TextView view : Merchant.textViews(page.findViewById(android.R.id.content)))
			if (text.equals(view.getText().toString()))
				return view;
		throw new AssertionError("no view says " + text);
	}

	@Test
	public void scanPageShowsSavesAndLeaves() throws Exception {
		Merchant merchant = new Merchant();
		new FastPay().pay(merchant.activity, new FastParams(gateway.url(), "测试商品", "S1", 1234), merchant.handler,
				FastPay.WEICHAT_SCAN);
		Merchant.runUntil(() -> merchant.opened() != null);
		ScanActivity page = open(merchant.opened());
		List<String> texts = new ArrayList<>();
		for (TextView view : Merchant.textViews(page.findViewById(android.R.id.content)))
			texts.add(view.getText().toString());
		// A fee of 1234 fen is shown as 12.34元.
		assertEquals(texts.subList(0, 6), Arrays.asList("商品名称", "测试商品", "订单编号", "S1", "支付金额", "12.34元"));
		assertEquals("二维码已保存!", page.statusView.getText().toString());
		assertNotNull(page.qrImageView.getDrawable());

		// The QR is written as payScan.png in the public pictures folder and its path is handed to
		// the media scanner.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "payScan.png");
		assertTrue(ImageIO.read(saved).getWidth() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

		// The WeChat button starts the com.tencent.mm launcher activity through Utils.openWeChat.
		view(page, "前往微信扫一扫").performClick();
		assertEquals("com.tencent.mm", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
		view(page, "已完成支付").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void alipayPageWithoutCodeOrImage() throws Exception {
		// With no ScanCode extra, the page only shows a toast. It is built directly rather than
		// through open(), and its Alipay button still works.
		Intent intent = new Intent().putExtra("PayType", FastPay.ALIPAY_SCAN).putExtra("Fee", 1);
		ScanActivity page = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
		assertEquals("ScanActivity.mScanUrl is null", ShadowToast.getTextOfLatestToast());
		view(page, "前往支付宝扫一扫").performClick();
		// The Alipay button opens the alipayqr URI used by Utils.openAliPay.
		assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("alipayqr://"));

		// Order "none" was never recorded, so the gateway's /qr path answers 404 and the page
		// shows its error text.
		page = open(intent.putExtra("ScanCode", gateway.url() + "/qr/none.png"));
		assertEquals("获取支付码错误，请退出重试。", page.statusView.getText().toString());
	}
}
