package com.fast.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public final class Utils {

	/** True for null and for an empty String. */
	public static boolean isNullOrEmpty(Object obj) {
		return obj == null || (obj instanceof String && ((String) obj).length() == 0);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void openWeChat(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
		startApp(context, intent, "未安装微信");
	}

	public static void openAliPay(Context context) {
		startApp(context, new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007")),
				"未安装支付宝");
	}

	private static void startApp(Context context, Intent intent, String missingText) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			showToast(context, missingText);
		}
	}

	/**
	 * Draws the view into a bitmap and saves it as a PNG under the pictures folder, where the media
	 * scanner picks it up for the album. A view not yet laid out is drawn at the size it asks for.
	 * Returns false when that fails.
	 */
	public static boolean getView(Context context, View view, String fileName) {
		try {
			if (view.getWidth() == 0) {
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = new File(dir, fileName);
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
			return saved;
		} catch (Exception e) {
			return false;
		}
	}
}
