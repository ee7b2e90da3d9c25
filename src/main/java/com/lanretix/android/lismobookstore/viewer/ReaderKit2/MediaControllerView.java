package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanretix.android.lismobookstore.R;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;

import java.util.Locale;

/**
 * A view containing controls for an IRdkMediaPlayer: a Play/Pause button,
 * a seek bar, the remaining time and, when available, a playback speed selector.
 * It keeps the controls in sync with the state of the player set by
 * {@link #setMediaPlayer(IRdkMediaPlayer)}.
 */
public class MediaControllerView extends FrameLayout {

    /**
     * A listener that receives progress and remaining time information.
     */
    public interface RestTimeListener {
        /**
         * A notification for changing progress.
         * @param progress progress value of current-time and all-time.
         *                 current-time*1000 / all-time.
         *                 Each time is related to the IRdkMediaPlayer
         * @param res_min remaining time in minutes.
         * @param res_sec remaining time in seconds.
         */
        void onTimeChanged(int progress, int res_min, int res_sec);
    }

    /**
     * Only this player gets playerCallback; setMediaPlayer moves the callback when the player is
     * replaced.
     */
    @Nullable
    public IRdkMediaPlayer mediaPlayer; // player controlled by this view

    @Nullable
    public ImageButton playButton; // Play/Pause button
    @Nullable
    public TextView restTimeText; // A TextView which display rest time of the audio.

    @Nullable
    public ProgressBar seekBar; // Seek bar which display time/progress of the audio.
    @Nullable
    public Spinner speedSpinner; // A Spinner which display/select playback speed.

    @Nullable
    public IRdkMediaPlayerManager mediaPlayerManager;


    // An implementation of IRdkMediaPlayer callback that update the layout
    public IRdkMediaPlayer.ICallback playerCallback = new IRdkMediaPlayer.ICallback() {
        @Override
        public void onInitialized(IRdkMediaPlayer player) {
        }

        // A freshly prepared player is not playing, so the button shows play.
        @Override
        public void onPrepared(IRdkMediaPlayer player) {
            if (playButton != null) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }

        @Override
        public void onCompletion(IRdkMediaPlayer player) {
            if (playButton != null) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }

        @Override
        public void onSeekComplete(IRdkMediaPlayer player) {

        }

        @Override
        public void onReleased(IRdkMediaPlayer player) {
            // Only detaches from the released player. mediaPlayer still refers to it until
            // setMediaPlayer is called again.
            player.removeCallback(playerCallback);
        }

        @Override
        public void onStart(IRdkMediaPlayer player) {
            if (playButton != null) {
                playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        }

        @Override
        public void onPause(IRdkMediaPlayer player) {
            if (playButton != null) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
        }

        @Override
        public void onProgress(IRdkMediaPlayer player) {
            // Regular progress updates both the text and the bar.
            updateProgress(player, progressListener);
        }
    };

    /**
     * Compute progress and remaining time and pass them to the listener.
     * @param mp    player
     * @param x    listener to notify rest time
     */
    public final void updateProgress(IRdkMediaPlayer mp, RestTimeListener x) {
        // A duration of 0 returns before dividing, and the listener gets no call.
        int nowPos = mp.getCurrentPosition();
        int allTime = mp.getDuration();
        if (allTime == 0) {
            return;
        }
        // With a duration of 125000 ms at position 20000 ms: 105 s remain, shown as 1:45, and the
        // progress is 20000*1000/125000 = 160.
        int restTime = allTime - nowPos;
        restTime /= 1000;
        int restTimeMM = restTime / 60;
        int restTimeSS = restTime % 60;
        // Multiplying in float avoids int overflow, which would start at about 2147484 ms, roughly
        // 35.8 minutes, with int arithmetic.
        float nowp_f = nowPos * 1000.0f;
        int progress = (int) (nowp_f / allTime);
        x.onTimeChanged(progress, restTimeMM, restTimeSS);
    }


    /**
     * Client using MediaControllerView can give an implementation of IRdkMediaPlayer
     * to the MediaControllerView.
     * Current MediaControllerView can be called a controller of the MediaPlayer.
     * @param mediaPlayer MediaPlayer implementation.
     *                     MediaControllerView always uses an instance give by this argument,
     *                     so client using MediaControllerView have to manage the instance typically
     *                     to set the first instance (and remove it when it is not used).
     */
    public void setMediaPlayer(@Nullable IRdkMediaPlayer mediaPlayer) {
        // Detaches the previous player first so its events no longer update this view.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.removeCallback(playerCallback);
        }

        this.mediaPlayer = mediaPlayer;

        if (this.mediaPlayer != null) {
            this.mediaPlayer.setCallback(playerCallback);
            if (this.playButton != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    this.playButton.setImageResource(android.R.drawable.ic_media_play);
                }
            }

            // Brings the text and bar in line with the new player right away, without waiting for
            // its next progress event.
            this.updateProgress(mediaPlayer, progressListener);
        }
    }


    /**
     * Rest time is updated by this listener.
     */
    public RestTimeListener restTimeListener = new RestTimeListener() {
        @Override
        public void onTimeChanged(int progress, int res_min, int res_sec) {
            if (restTimeText != null) {
                restTimeText.setText(String.format(Locale.US, "%d:%02d", res_min, res_sec));
            }
        }
    };

    /**
     * Progress information is updated by this listener.
     */
    public RestTimeListener progressListener = new RestTimeListener() {
        @Override
        public void onTimeChanged(int progress, int res_min, int res_sec) {
            if (restTimeText != null) {
                restTimeText.setText(String.format(Locale.US, "%d:%02d", res_min, res_sec));
            }
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }
        }
    };


    //----------- default UI implementation --------------------------------

    public MediaControllerView(Context context) {
        this(context, null, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // create default UI
        View.inflate(context, R.layout.viewer_media_controller, this);
        // obtain the media player manager from the application
        if (context.getApplicationContext() instanceof IReaderApplication) {
            // Without an IReaderApplication the manager stays null and the speed selector is
            // hidden below.
            mediaPlayerManager = ((IReaderApplication)context.getApplicationContext()).getMediaPlayerManager();
        }

        // find roots of each views
        View vplay = findViewById(R.id.play);
        if (vplay != null && vplay instanceof ImageButton) {
            playButton = ((ImageButton) vplay);
            playButton.setImageResource(android.R.drawable.ic_media_play);

            // set action to the play button.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            // The icon is switched at once; the onPause and onStart callbacks set
                            // the same icon again.
                            playButton.setImageResource(android.R.drawable.ic_media_play);
                            mediaPlayer.pause();
                        } else {
                            playButton.setImageResource(android.R.drawable.ic_media_pause);
                            mediaPlayer.start();
                        }
                    }
                }
            });
        }

        View vseeker = findViewById(R.id.media_seek_bar);
        if (vseeker != null && vseeker instanceof ProgressBar) {
            // Progress is in thousandths of the duration, so the bar's maximum needs to be 1000
            // for the thumb position to match.
            seekBar = ((ProgressBar) vseeker);

            // set seeker action
            if (seekBar instanceof SeekBar) {
                // Only a SeekBar takes input; a plain ProgressBar only displays progress.
                SeekBar actionSeeker = (SeekBar)seekBar;
                actionSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public boolean tracking = false;
                    public boolean wasPlaying = false;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Seeks only while the user is dragging, so setProgress calls from
                        // progressListener never trigger a seek.
                        if (tracking && mediaPlayer != null) {
                            // Converts thousandths back to milliseconds: 250 of a 125000 ms track
                            // seeks to 31250 ms.
                            mediaPlayer.seekTo((int) ((float) progress * mediaPlayer.getDuration() / 1000.0f));
                            // Uses restTimeListener so only the text changes and the bar is not
                            // reset under the user's finger.
                            updateProgress(mediaPlayer, restTimeListener);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                        // Pauses during the drag and remembers whether to resume once the touch
                        // ends.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tracking = false;
                        // Resumes only if the player was playing when the drag began.
                        if (wasPlaying && mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
            }
        }

        View vrest = findViewById(R.id.rest_time);
        if (vrest != null && vrest instanceof TextView) {
            restTimeText = (TextView) vrest;
        }

        View vspeedlayout = findViewById(R.id.playback_speed_layout);
        if (vspeedlayout != null && vspeedlayout instanceof LinearLayout) {
            // The speed selector needs API 23 or later and a media player manager; otherwise the
            // whole row is hidden.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mediaPlayerManager == null) {
                vspeedlayout.setVisibility(View.GONE);
            } else {
                vspeedlayout.setVisibility(View.VISIBLE);

                View vspeed = findViewById(R.id.playback_speed_spnr);
                if (vspeed != null && vspeed instanceof Spinner) {
                    vspeed.setVisibility(View.VISIBLE);

                    // Values are percentages. Their order must match the indices used in the
                    // switch below.
                    final SpinnerOptionAdapter.SpinnerOption[] options = new SpinnerOptionAdapter.SpinnerOption[] {
                            new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.speed_x075, 75),
                            new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.speed_x100, 100),
                            new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.speed_x150, 150),
                            new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.speed_x200, 200),
                            new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.speed_x300, 300),
                    };

                    speedSpinner = (Spinner) vspeed;
                    speedSpinner.setAdapter(new SpinnerOptionAdapter(getContext(), options));
                    // Non-focusable marks the automatic first onItemSelected that follows setup,
                    // so the initial selection is not written back to the manager.
                    speedSpinner.setFocusable(false);

                    // The cast truncates. A rate of 1.25 gives 125, which matches no case, so 1.0x
                    // is shown while the manager's rate stays unchanged.
                    int value = (int)(mediaPlayerManager.getDefaultSpeedRate() * 100);
                    switch(value) {
                    case 75:
                        speedSpinner.setSelection(0);
                        break;
                    case 100:
                        speedSpinner.setSelection(1);
                        break;
                    case 150:
                        speedSpinner.setSelection(2);
                        break;
                    case 200:
                        speedSpinner.setSelection(3);
                        break;
                    case 300:
                        speedSpinner.setSelection(4);
                        break;
                    default:
                        speedSpinner.setSelection(1);
                    }

                    speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // the first selection after setup only re-enables focus
                            if(!speedSpinner.isFocusable()){
                                // Swallows that first automatic event; later selections are taken
                                // as user choices.
                                speedSpinner.setFocusable(true);
                                return;
                            }
                            // 150 becomes 1.5f. The rate is stored as the manager's default, not
                            // applied to mediaPlayer directly.
                            float rate = (float)options[position].value / 100.0f;
                            mediaPlayerManager.setDefaultSpeedRate(rate);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }

            }
        }
    }

}
