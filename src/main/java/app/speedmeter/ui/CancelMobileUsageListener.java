package app.speedmeter.ui;

import android.content.DialogInterface;

/**
 * Cancel in the mobile usage dialog. It does nothing, so the dialog just closes and nothing is saved.
 */
public class CancelMobileUsageListener implements DialogInterface.OnClickListener {

    public final MobileEditListener mobileEditListener;

    public CancelMobileUsageListener(MobileEditListener mobileEditListener) {
        this.mobileEditListener = mobileEditListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
