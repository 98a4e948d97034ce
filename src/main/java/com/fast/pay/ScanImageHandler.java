/*
 * Receives the QR result as message 0 on the main thread. It closes the activity's progress dialog
 * and stores the bitmap. If the bitmap is missing, it shows an error in statusView. Otherwise it
 * displays the bitmap, asks Utils.getView to save the view as payScan.png, and reports whether the
 * save worked.
 */
package com.fast.pay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fast.utils.Utils;

final class ScanImageHandler extends Handler {

	private ScanActivity scanActivity;

	ScanImageHandler(ScanActivity scanActivity) {
		this.scanActivity = scanActivity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			scanActivity.progressDialog.dismiss();
			scanActivity.qrBitmap = (Bitmap) msg.obj;
            // The break skips display and saving when the download produced no bitmap.
            if(Utils.isNullOrEmpty(scanActivity.qrBitmap)){
            	scanActivity.statusView.setText("获取支付码错误，请退出重试。");
            	break;
            }
			scanActivity.qrImageView.setImageBitmap(scanActivity.qrBitmap);
			boolean isSaveSuccess = Utils.getView(scanActivity.mContext, scanActivity.qrImageView, "payScan.png");
			if(isSaveSuccess) 
				scanActivity.statusView.setText("二维码已保存!");	
			else
				scanActivity.statusView.setText("保存二维码失败，请手动截屏。");
			break;
		}
	}
}
