package com.lanretix.android.lismobookstore.viewer;

import android.content.DialogInterface;

/**
 * Listener for playback button of reading continuation dialog
 */
public class ResumePlayListener implements DialogInterface.OnClickListener {
    /**
     * Reading continuation dialog display process class (holder of this object)
     */
    final public ResumeDialogRunnable _owner;

    /**
     * Constructor
     * @param owner Reading continuation dialog display process class
     */
    public ResumePlayListener(final ResumeDialogRunnable owner) {
        // Seeks to startPos and then plays. The position is fixed when the owner is built, so
        // later position changes are not seen here.
        _owner = owner;
    }

    /**
     * Playback button selection process
     * @param dialog Dialog
     * @param which Clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start playback from the continuation position
        _owner.soundProxy.seek_and_play(_owner.audioSpec, _owner.startPos);
    }
}
