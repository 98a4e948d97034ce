/*
 * Plays one whole payment as a merchant would. It builds an order from system properties, picks a
 * chooser item and prints what happened: a Handler message if the pay failed, the URI opened for
 * item 0 or 1, or the scan page's fields, saved PNG and button results. It ends by querying the
 * order and printing the result.
 */
package com.fast.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import gateway.PayGateway;

/**
 * The example: plays a merchant's app against the payment gateway stand-in. Not part of the plain
 * test run; the README gives its command. Properties: pay.item (the chooser's item, 0 to 3),
 * order.body, order.no, order.fee (in fen).
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	@Test
	public void run() throws Exception {
		PayGateway gateway = new PayGateway(0);
		Merchant merchant = new Merchant();
		// The default order number embeds the current time, so separate runs send different
		// numbers.
		FastParams params = new FastParams(gateway.url(), System.getProperty("order.body", "测试商品"),
				System.getProperty("order.no", "NO" + System.currentTimeMillis()),
				Integer.parseInt(System.getProperty("order.fee", "1234")));
		System.out.println("Gateway stand-in: " + gateway.url() + ", order " + params.orderNo);

		FastPay pay = new FastPay();
		pay.pay(merchant.activity, params, merchant.handler);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int item = Integer.parseInt(System.getProperty("pay.item", "0"));
		System.out.println("Picked: " + shadowOf(dialog).getItems()[item]);
		shadowOf(dialog).clickOnItem(item);
		// The wait stops on a message as well as on an intent, because a failed pay, such as one
		// with a fee of 0, starts no activity.
		Merchant.runUntil(() -> merchant.opened() != null || !merchant.messages.isEmpty());

		// getNextStartedActivity consumes the intent, unlike Merchant.opened(), which only peeks.
		Intent opened = shadowOf(merchant.activity).getNextStartedActivity();
		if (opened == null) {
			print(merchant.messages.get(0));
		} else if (opened.getComponent() == null) {
			System.out.println("Opened: " + opened.getAction() + " " + opened.getDataString());
		} else {
			ScanActivity page = Robolectric.buildActivity(ScanActivity.class, opened).setup().get();
			// The page's progress dialog stays up until the QR load has ended.
			Merchant.runUntil(() -> !page.progressDialog.isShowing());
			List<TextView> views = Merchant.textViews(page.findViewById(android.R.id.content));
			// The first six text views are three label/value pairs: name, order number and amount.
			for (int i = 0; i < 6; i += 2)
				System.out.println(views.get(i).getText() + ": " + views.get(i + 1).getText());
			System.out.println("Status: " + page.statusView.getText());
			File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"payScan.png");
			// The file exists only if the page managed to save the QR image; a copy is placed
			// under target for inspection.
			if (saved.exists()) {
				BufferedImage png = ImageIO.read(saved);
				Files.copy(saved.toPath(), Paths.get("target", saved.getName()), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("Saved: " + saved + " (" + saved.length() + " bytes, " + png.getWidth() + "x"
						+ png.getHeight() + " PNG; copied to target/" + saved.getName() + ")");
			}
			// This assumes the open-app button is second to last and the paid button is last in
			// layout order.
			TextView openApp = views.get(views.size() - 2);
			openApp.performClick();
			Intent app = shadowOf(page).getNextStartedActivity();
			System.out.println("Pressed " + openApp.getText() + ": opened "
					+ (app.getComponent() != null ? app.getComponent().flattenToShortString() : app.getDataString()));
			views.get(views.size() - 1).performClick();
			System.out.println("Pressed " + views.get(views.size() - 1).getText() + ": page finishing "
					+ page.isFinishing());
		}

		System.out.println("Asking whether order " + params.orderNo + " was paid");
		// No markPaid is called here, so the expected output is PAY_ERROR with the not-paid text.
		pay.query();
		print(merchant.nextMessage());
		gateway.stop();
	}

	private static void print(Message msg) {
		System.out.println("Merchant's Handler got: "
				+ (msg.what == FastPay.PAY_SUCCESS ? "PAY_SUCCESS" : "PAY_ERROR " + msg.obj));
	}
}
