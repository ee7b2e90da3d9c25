/*
 * Shows play/pause, a seek bar and a remaining-time label for one IRdkMediaPlayer and keeps them
 * in step with it. setMediaPlayer moves this view's callback registration from the old player to
 * the new one, and player callbacks then switch the play-button icon. While playback runs from
 * this view, a self-reposting Runnable refreshes progress once a second, and pause() cancels it.
 * Seek-bar progress is treated as thousandths of the duration, and dragging pauses playback and
 * resumes it after the seek if it had been playing.
 */
package com.draratro.drbd.epubreader2.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.R;
import com.draratro.drbd.epubreader2.ReaderApplication;

import java.util.Locale;

import logging.Logger;

public class RdkMediaControllerView extends FrameLayout
    implements IRdkMediaControllerView {
    /**
     * Shared by all instances and decoded on the first getCurrentSnapshot call that finds no
     * snapshot.
     */
    private static Bitmap mDummyBitmap;

    private Paint mPaint = new Paint();
    private Rect mDrawingRect = new Rect();

    private @Nullable ImageButton mPlayButton;
    private @Nullable ProgressBar mProgressBar;
    private @Nullable TextView mRestTime;
    private @Nullable IRdkMediaPlayer mMediaPlayer;
    /**
     * When null, getCurrentSnapshot falls back to the shared dummy bitmap.
     */
    private @Nullable Bitmap mSnapshotBitmap;
    /**
     * Reposts itself every 1000 ms on this view's message queue until removed;
     * startProgressUpdater clears any pending copy first so only one chain runs.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            calcProgress();
            postDelayed(this, 1000);
        }
    };

    /**
     * Layout attributes are ignored; everything is built by the single-argument constructor.
     */
    public RdkMediaControllerView(Context context,
            AttributeSet attrs) {
        this(context);
    }

    public RdkMediaControllerView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Each child is kept only if it has the expected type, so a layout lacking a view leaves
        // that field null, and every later use checks for null.
        inflater.inflate(R.layout.media_controller_1, this, true);
        View v = findViewById(R.id.play);
        if(v instanceof ImageButton) {
            mPlayButton = (ImageButton) v;
            mPlayButton.setImageResource(
                    android.R.drawable.ic_media_play);
            // Toggles by asking the player whether it is playing; on starting, it also tells the
            // application, when it is a ReaderApplication, the player's href.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            pause();
                        } else {
                            play();
                            if(context.getApplicationContext() instanceof ReaderApplication) {
                                ((ReaderApplication)context.getApplicationContext()).onPlayStart(mMediaPlayer.getHref(), false, false);
                            }
                        }
                    }
                }
            });
        }
        v = findViewById(R.id.seek_bar);
        if(v instanceof ProgressBar) {
            mProgressBar = (ProgressBar) v;
            if(mProgressBar instanceof SeekBar) {
                ((SeekBar)mProgressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // duration is captured when a drag begins so label updates during the drag use
                    // one value, and bPlayed records whether playback must resume afterwards.
                    private int duration = 0;
                    private boolean bPlayed = false;
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Only user-driven changes update the label; setProgress calls from
                        // calcProgress() are ignored here.
                        if (b) {
                            calcProgress(duration, i);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Logger.debug("onStartTrackingTouch()");

                        // Pausing also stops the progress updater, so it cannot move the thumb
                        // while the user drags it.
                        duration = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            pause();
                            bPlayed = true;
                        } else {
                            bPlayed = false;
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        Logger.debug("onStopTrackingTouch(progress:%d)", progress);
                        // Converts thousandths back to milliseconds: duration 240000 and progress
                        // 250 give a seek to 60000.
                        int start = (int) (duration/1000f * progress);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.seekTo(start);
                        }
                        calcProgress();
                        if (bPlayed) {
                            if (mMediaPlayer != null) {
                                play();
                            }
                        }
                    }
                });
            }
        }
        v = findViewById(R.id.rest_time);
        if(v instanceof TextView) {
            mRestTime = (TextView)v;
        }
    }

    /**
     * Derives remaining time from a seek-bar position instead of the player: duration 240000 and
     * progress 250 give start 60000 and remain 180 s, shown as 3:00.
     */
    private void calcProgress(int duration, int progress) {
        int start = (int) (progress/1000f * duration);
        int remain = duration - start;
        remain /= 1000;
        int minutes = remain / 60;
        int seconds = remain % 60;
        if(mRestTime != null) {
            mRestTime.setText(String.format(Locale.US, "%d:%02d", minutes, seconds));
        }
        setPlayButtonState();
    }

    private void calcProgress() {
        if(mMediaPlayer != null) {
            int pos = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            // With zero duration the ratio has no meaning, so text and bar are left as they are
            // while the button icon still refreshes. Example: pos 90000 and duration 240000 give
            // 150 s, shown as 2:30, and progress 375.
            if(duration != 0) {
                int remain = duration - pos;
                remain /= 1000;
                int progress = (int) (((float) pos / (float) duration) * 1000f);
                int minutes = remain / 60;
                int seconds = remain % 60;
                if (mRestTime != null) {
                    mRestTime.setText(String.format(Locale.US, "%d:%02d", minutes, seconds));
                }
                if (mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                }
            }
            setPlayButtonState();
        }
    }

    private Bitmap getDummyAudioControllerBitmap() {
        if(mDummyBitmap == null) {
            mDummyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_audio_control);
        }
        return mDummyBitmap;
    }

    /**
     * Reads state from the argument rather than mMediaPlayer, so setMediaPlayer can call it before
     * assigning the field; null leaves the icon unchanged.
     */
    private void initControls(IRdkMediaPlayer mediaPlayer) {
        if ((mediaPlayer != null) && (mPlayButton != null)) {
            if (mediaPlayer.isPlaying()) {
                mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                mPlayButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Cancels the per-second refresh before pausing so the label stops at the paused position.
     */
    private void pause() {
        if(mMediaPlayer != null) {
            stopProgressUpdater();
            mMediaPlayer.pause();
        }
    }

    /**
     * Posting the updater right after start makes the label and bar refresh at once and then every
     * second.
     */
    private void play() {
        if(mMediaPlayer != null) {
            mMediaPlayer.start();
            startProgressUpdater();
        }
    }


    private void setPlayButtonState() {
        if(mPlayButton != null) {
            if(mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                }
            }
        }
    }

    private void startProgressUpdater() {
        Logger.debug("startProgressUpdater");
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }
    private void stopProgressUpdater() {
        Logger.debug("stopProgressUpdater");
        removeCallbacks(progressUpdater);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public Bitmap getCurrentSnapshot() {
        return mSnapshotBitmap == null ? getDummyAudioControllerBitmap() : mSnapshotBitmap;
    }

    @Override
    public void onCompletion(IRdkMediaPlayer mediaPlayer) {
        if(mPlayButton != null) {
            mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onInitialized(IRdkMediaPlayer mediaPlayer) {
        if(mediaPlayer != null) {
            initControls(mediaPlayer);
        }
    }

    @Override
    public void onPause(IRdkMediaPlayer mediaPlayer) {
        if(mPlayButton != null) {
            mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onPrepared(IRdkMediaPlayer mediaPlayer) {
        if(mediaPlayer != null) {
            initControls(mediaPlayer);
        }
    }

    @Override
    public void onProgress(IRdkMediaPlayer mediaPlayer) {

    }

    @Override
    public void onReleased(IRdkMediaPlayer mediaPlayer) {
        if(mPlayButton != null) {
            mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    public void onSeekComplete(IRdkMediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(IRdkMediaPlayer mediaPlayer) {
        if(mPlayButton != null) {
            mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /**
     * Unregisters from the previous player first, so a replaced player no longer drives this view;
     * passing null detaches without touching the controls. A new player gets one calcProgress()
     * for its current position, but the per-second updater starts only through play().
     */
    @Override
    public void setMediaPlayer(IRdkMediaPlayer mediaPlayer) {
        if(mMediaPlayer != null) {
            mMediaPlayer.removeCallback(this);
        }

        initControls(mediaPlayer);
        mMediaPlayer = mediaPlayer;
        if(mMediaPlayer != null) {
            mMediaPlayer.setCallback(this);
            calcProgress();
        }
    }
}
