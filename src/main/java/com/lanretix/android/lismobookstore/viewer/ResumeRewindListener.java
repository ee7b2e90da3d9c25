package com.lanretix.android.lismobookstore.viewer;

import android.content.DialogInterface;

/**
 * Listener for rewind button of reading continuation dialog
 */
public class ResumeRewindListener implements DialogInterface.OnClickListener {
    /**
     * Reading continuation dialog display process class (holder of this object)
     */
    final public ResumeDialogRunnable _owner;

    /**
     * Constructor
     * @param owner Reading continuation dialog display process class
     */
    public ResumeRewindListener(final ResumeDialogRunnable owner) {
        // Plays the spec from its beginning and ignores the owner's startPos. The dialog closes on
        // its own after any button click.
        _owner = owner;
    }

    /**
     * Rewind playback button selection process
     * @param dialog Dialog
     * @param which Clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Play the beginning.
        _owner.soundProxy.play(_owner.audioSpec);
    }
}
