/*
 * Background task that downloads the QR image from the activity's scanUrl and posts the result,
 * which may be null, to imageHandler as message 0 for the main thread.
 */
package com.fast.pay;

import android.graphics.Bitmap;
import android.os.Message;

final class ScanImageLoader implements Runnable
{

    private ScanActivity scanActivity;

    ScanImageLoader(ScanActivity scanActivity)
    {
        this.scanActivity = scanActivity;
    }

    public final void run()
    {
        Bitmap bitmap = ScanActivity.downloadBitmap(scanActivity.scanUrl);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = bitmap;
        scanActivity.imageHandler.sendMessage(msg);
    }
}
