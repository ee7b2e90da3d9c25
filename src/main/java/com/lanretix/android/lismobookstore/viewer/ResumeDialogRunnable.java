package com.lanretix.android.lismobookstore.viewer;

import android.app.AlertDialog;
import android.content.Context;

import com.lanretix.android.lismobookstore.R;
import com.draratro.drbd.epubreader2.media2.IAudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;

/**
 * Reading continuation dialog display process
 */
public class ResumeDialogRunnable implements Runnable {
    /**
     * Reading continuation dialog display activity
     */
    final public ReaderJSActivity activity;
    /**
     * Reading continuation dialog context
     */
    final public Context context;
    /**
     * Playback media
     */
    final public ISoundProxy soundProxy;
    /**
     * Playback audio spec
     */
    final public IAudioSpec audioSpec;
    /**
     * Playback start position
     */
    final public long startPos;

    /**
     * Constructor
     * @param activity Reading continuation dialog display activity
     * @param context Reading continuation dialog context
     * @param soundProxy Playback media
     * @param audioSpec Playback audio spec
     * @param startPos Playback start position
     */
    public ResumeDialogRunnable(final ReaderJSActivity activity, final Context context, final ISoundProxy soundProxy, final IAudioSpec audioSpec, final long startPos) {
        // Fields are final and public so the four listeners can read them. Every button acts on
        // the same player, spec and position captured here. run() builds and shows an AlertDialog,
        // so it has to execute on the UI thread with a context that can show dialogs.
        this.activity = activity;
        this.context = context;
        this.soundProxy = soundProxy;
        this.audioSpec = audioSpec;
        // Only the continue button uses this position; rewind ignores it.
        this.startPos = startPos;
    }

    /**
     * Reading continuation dialog display
     */
    @Override
    public void run() {
        // Build dialog
        final AlertDialog dialog = new AlertDialog.Builder(context)
                // Title: audio resume
                .setTitle(R.string.audio_resume)
                // Message: resume confirmation
                .setMessage(R.string.resume_confirm)
                // Positive button: continue playback
                .setPositiveButton(R.string.resume_play, new ResumePlayListener(this))
                // Neutral button: play from the beginning
                .setNeutralButton(R.string.rewind_from_start, new ResumeRewindListener(this))
                // Cancel button
                .setNegativeButton(R.string.cancel_play, new ResumeNegativeListener(this))
                // Cancel listener
                .setOnCancelListener(new ResumeCancelListener(this))
                // Create
                .create();

        // Show dialog
        dialog.show();
    }
}
