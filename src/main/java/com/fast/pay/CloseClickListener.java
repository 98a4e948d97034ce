/*
 * Click listener that closes its ScanActivity by calling finish; ScanActivity attaches it to its
 * finish button.
 */
package com.fast.pay;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseClickListener implements OnClickListener {
    private ScanActivity scanActivity;

    CloseClickListener(ScanActivity scanActivity)
    {
    	this.scanActivity = scanActivity;
    }

    public final void onClick(View view)
    {    
       scanActivity.finish();
    }
}
