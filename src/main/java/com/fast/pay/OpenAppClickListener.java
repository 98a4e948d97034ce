/*
 * Click listener that opens the scanning app for the activity's payType: WeChat for WEICHAT_SCAN,
 * and Alipay for every other value.
 */
package com.fast.pay;

import android.view.View;
import android.view.View.OnClickListener;

import com.fast.utils.Utils;

final class OpenAppClickListener implements OnClickListener
{
    private ScanActivity scanActivity;

    OpenAppClickListener(ScanActivity scanActivity)
    {
    	this.scanActivity = scanActivity;
    }

    public final void onClick(View view)
    {
    	// payType and mContext are read at click time, so they must be set in onCreate before any
    	// click.
    	if (scanActivity.payType == FastPay.WEICHAT_SCAN) {
			Utils.openWeChat(scanActivity.mContext);
		} else
			Utils.openAliPay(scanActivity.mContext);
    }
}
