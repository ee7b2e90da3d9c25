package com.lanretix.android.lismobookstore.viewer;

import android.content.DialogInterface;

/**
 * Listener for cancel button of reading continuation dialog
 */
public class ResumeNegativeListener implements DialogInterface.OnClickListener {
    /**
     * Reading continuation dialog display process class (holder of this object)
     */
    final public ResumeDialogRunnable _owner;

    /**
     * Constructor
     * @param owner Reading continuation dialog display process class
     */
    public ResumeNegativeListener(final ResumeDialogRunnable owner) {
        // The cancel button only closes the dialog. Playback is not started and the saved resume
        // position is not applied.
        _owner = owner;
    }

    /**
     * Cancel button selection process
     * @param dialog Dialog
     * @param which Clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reading continuation dialog close
        dialog.dismiss();
    }
}
