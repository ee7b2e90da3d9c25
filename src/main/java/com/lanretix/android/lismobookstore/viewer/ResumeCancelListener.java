package com.lanretix.android.lismobookstore.viewer;

import android.content.DialogInterface;

/**
 * Listener for reading continuation dialog cancel
 */
public class ResumeCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Reading continuation dialog display process class (holder of this object)
     */
    final public ResumeDialogRunnable _owner;

    /**
     * Constructor
     * @param owner Reading continuation dialog display process class
     */
    public ResumeCancelListener(final ResumeDialogRunnable owner) {
        // Cancelling, for example with the back key, only closes the dialog. No playback starts
        // and the owner's values are not read.
        _owner = owner;
    }

    /**
     * Cancel process
     * @param dialog Dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Reading continuation dialog close
        dialog.dismiss();
    }
}
