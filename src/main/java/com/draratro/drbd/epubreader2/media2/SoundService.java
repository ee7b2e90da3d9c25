/*
 * Runs a media session that plays content from an EPUB package through an IRdkMediaPlayer, keeps a
 * foreground notification in step with that session, and shuts itself down on request. Clients
 * drive it through session transport controls, custom actions, start-command intents, and
 * media-button and Bluetooth events. Player callbacks turn player events into session playback
 * states. A callback registered on the session's own controller reacts to those states: it
 * refreshes the notification, enters the foreground when playing, and closes the service on a
 * stopped state if a deferred close was requested. The current player, package, content path and
 * two flags are shared by all of these paths.
 */
package com.draratro.drbd.epubreader2.media2;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPackageManager;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * @brief Service for Sound
 *
 */
public class SoundService extends MediaBrowserServiceCompat implements ISoundService {
    /**
     * Created in onCreate and released in onDestroy; every callback uses it without a null check,
     * so it must exist before any callback arrives.
     */
    private MediaSessionCompat mSession;
    // ContentPath is used an id of the notification.
    // If the same id is re-activated, the notification would be updated.
    @Nullable
    private String mContentPath;
    /**
     * The focused player. Callbacks from any other player are only logged. It becomes null when
     * this player reports onReleased, or when onPlayFromMediaId discards it.
     */
    private IRdkMediaPlayer mPlayer;
    /**
     * Cached result of the last getNotificationHelper call; it is reused as-is when the
     * application context is not an IReaderApplication.
     */
    @Nullable
    private INotificationHelper mNotificationHelper;
    /**
     * Copied from the spec's isVideo(). When a player is released without a prior stop-save, only
     * video content saves its status.
     */
    private boolean mbVideo;
    /**
     * When true, the next STOPPED playback state closes the service. It is set when a close is
     * requested while playing, so playback stops first and the close follows from the resulting
     * state change.
     */
    private boolean bStopServiceNextPlayDone = false;
    /**
     * Set after onStop has saved status, so onReleased does not save it a second time; cleared on
     * release and when a new player is created.
     */
    private boolean bSaveMediaStatusCalled = false;
    /**
     * Opened through the package manager for mContentPath; closed when the content path changes or
     * in closeService.
     */
    @Nullable
    private IEpubPackage epubPackage;
    /**
     * Session callback that receives transport controls and media-button events; all playback
     * requests from clients enter here.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        // Handles key events from BT or other devices delivered to the active session.
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            String action = mediaButtonEvent.getAction();
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.log("onMediaButtonEvent %s %s", action, event != null ? event.toString() : "null");
            if (event != null) {
                // Only key-down events yield a real key code. Key-up and other actions map to 0,
                // which matches no case below.
                int keyCode = event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : 0;
                switch (keyCode) {
                    // STOP is consumed here. PLAY and PAUSE are handled here and then still passed
                    // on to the default handling below.
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        onStop();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        onPlay();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        onPause();
                        break;
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            super.onPause();
            Logger.log("onPause");
            if (mPlayer != null) {
                mPlayer.pause();
                // Pausing deactivates the session and onPlay reactivates it, so the session is
                // active only while playback is requested.
                mSession.setActive(false);
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            Logger.log("onPlay");
            if (mPlayer != null) {
                mPlayer.start();
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            Logger.log("onPlayFromMediaId(%s)", mediaId);

            // The class loader must be set before reading the parcelable, or the bundle cannot
            // unmarshal the AudioSpec class.
            extras.setClassLoader(AudioSpec.class.getClassLoader());
            AudioSpec spec = extras.getParcelable("audioSpec");
            // A value of -1 means no explicit start position was sent; the spec's initial position
            // is used instead when a new player is created.
            long startPos = extras.getLong("startPos", -1);

            if (spec == null) {
                return;
            }

            IEpubPackageManager mgr = ((IReaderApplication) getApplicationContext()).
                getEpubPackageManager();
            // A different content path means a different book, so the old package is closed and
            // the fields are reset, letting the block below open the new one.
            if (mContentPath != null && !mContentPath.equals(spec.getContentPath())) {
                // discard current epub package object and change to next.
                mgr.close(epubPackage);
                mContentPath = null;
                epubPackage = null;
            }
            // If the content path is unchanged, the already open package is reused.
            if (epubPackage == null) {
                // acquire new epub package object.
                epubPackage = ((IReaderApplication) getApplicationContext()).
                    getEpubPackageManager().open(spec.getContentPath());
            }
            // package open failure.
            if (epubPackage == null) {
                return;
            }

            // mContentPath indicates the status of current package.
            // if null, it's ready for new one.
            mContentPath = spec.getContentPath();
            // mbVideo is taken from the spec.
            mbVideo = spec.isVideo();

            Logger.log("set content path:%s", mContentPath);

            // Reuse rules for an existing player. Same href and playing: only seek, if the initial
            // position is 0 or more. Same href and paused: resume. Same href in any other state,
            // or a different href: stop and drop it. Later callbacks from a dropped player fail
            // the mPlayer == player check.
            if (mPlayer != null) {
                // existing player.
                if (mPlayer.getHref() != null && mPlayer.getHref().equals(spec.getHref())) {
                    if (mPlayer.isPlaying()) {
                        //restart.
                        if (spec.getInitialPosition() >= 0) {
                            mPlayer.seekTo(spec.getInitialPosition());
                        }
                    } else if (mPlayer.isPaused()) {
                        //reactivate.
                        mPlayer.start();
                    } else {
                        // release current audio player object
                        // create a new audio player and start playing.
                        mPlayer.stop();
                        mPlayer = null;
                    }
                } else {
                    // If the audio file name is changed,
                    // current audio player object is discarded.
                    // and a new audio player is activated.
                    mPlayer.stop();
                    mPlayer = null;
                }
            }
            // Either no player existed or the old one was dropped above, so a fresh player is
            // built for the spec.
            if (mPlayer == null) {
                // create a new audio player and start playing.
                mSession.setActive(true);
                String path = spec.getContentPath();
                // An empty package title becomes "" and the subtitle is the content path.
                // setMetadata below fires the controller's onMetadataChanged, which refreshes the
                // notification.
                MediaMetadataCompat metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                        TextUtils.isEmpty(epubPackage.getTitle()) ? "" : epubPackage.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, path)
                    .build();
                mSession.setMetadata(metaData);
                mPlayer = ((IReaderApplication) getApplicationContext()).getMediaPlayerManager()
                    .create(getApplicationContext(), epubPackage, spec);
                // Without this callback, player events would never reach the session's playback
                // state.
                mPlayer.setCallback(mPlayerCallback);

                // seek
                if (startPos == -1) {
                    int initialPos = spec.getInitialPosition();
                    if (initialPos >= 0) {
                        mPlayer.seekTo(initialPos);
                    }
                } else {
                    mPlayer.seekTo((int) startPos);
                }
                mPlayer.start();

                // A new player has not saved status yet, so a later release without a stop may
                // save for video content.
                bSaveMediaStatusCalled = false;
                if (getApplication() instanceof ReaderApplication) {
                    ((ReaderApplication) getApplication()).onPlayStart(mPlayer.getHref(),
                        false, true);
                }
            }
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            super.onPrepareFromMediaId(mediaId, extras);
            Logger.log("onPrepareFromMediaId(%s)", mediaId);
        }

        // Status is saved before stop() so it still reflects the player's current position. The
        // flag keeps onReleased from saving again.
        @Override
        public void onStop() {
            super.onStop();
            Logger.log("onStop");
            if (mPlayer != null) {
                saveCurrentMediaStatus();
                bSaveMediaStatusCalled = true;
                mPlayer.stop();
                mSession.setActive(false);
            }
        }
    };

    /**
     * Fixed states with position 0 and speed 1. Only the state value is read by the controller
     * callback.
     */
    private PlaybackStateCompat sPLAYING = new PlaybackStateCompat.Builder()
        .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
        .build();
    private PlaybackStateCompat sPAUSED = new PlaybackStateCompat.Builder()
        .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1)
        .build();
    private PlaybackStateCompat sSTOPPED = new PlaybackStateCompat.Builder()
        .setState(PlaybackStateCompat.STATE_STOPPED, 0, 1)
        .build();

    /**
     * Player-event listener; each handler acts only when the reporting player is the focused
     * mPlayer.
     */
    IRdkMediaPlayer.ICallback mPlayerCallback = new IRdkMediaPlayer.ICallback() {
        @Override
        public void onCompletion(IRdkMediaPlayer player) {
            Logger.log("onCompletion() playback onCompletion");
            if (mPlayer == player) {
                // Completion is reported as PAUSED, not STOPPED, so finishing a track never
                // triggers the deferred service close.
                mSession.setPlaybackState(sPAUSED);
                saveCurrentMediaStatus();
            } else {
                Logger.log("onCompletion()..but an event from unfocused player.");
            }
        }

        @Override
        public void onInitialized(IRdkMediaPlayer player) {
            // ignore
        }

        @Override
        public void onPause(IRdkMediaPlayer player) {
            Logger.log("onPause()");
            if (mPlayer == player) {
                mSession.setPlaybackState(sPAUSED);
            } else {
                Logger.log("onPause()..but an event from unfocused player.");
            }
        }

        @Override
        public void onPrepared(IRdkMediaPlayer player) {
            // ignore
        }

        @Override
        public void onProgress(IRdkMediaPlayer player) {
            // ignore
        }

        @Override
        public void onReleased(IRdkMediaPlayer player) {
            Logger.log("onReleased()");
            if (mPlayer == player) {
                // STOPPED reaches the controller callback, which closes the service if
                // bStopServiceNextPlayDone is set.
                mSession.setPlaybackState(sSTOPPED);
                // Status is saved here only for video content that was not already saved by
                // onStop.
                if (!bSaveMediaStatusCalled) {
                    if (mbVideo) {
                        saveCurrentMediaStatus();
                    }
                }
                bSaveMediaStatusCalled = false;
                mPlayer = null;
            } else {
                Logger.log("onReleased() but an event from unfocused player.");
            }
            Logger.log("remove player callback from %s", player.toString());
            // The listener is detached from every released player, focused or not.
            player.removeCallback(mPlayerCallback);
        }

        @Override
        public void onSeekComplete(IRdkMediaPlayer player) {
            // ignore
        }

        @Override
        public void onStart(IRdkMediaPlayer player) {
            Logger.log("onStart");
            if (mPlayer == player) {
                // PLAYING makes the controller callback start this service in the foreground.
                mSession.setPlaybackState(sPLAYING);

                if (getApplication() instanceof ReaderApplication) {
                    ((ReaderApplication) getApplication()).
                        onPlayStart(mPlayer.getHref(), false, false);
                }
            } else {
                Logger.log("onStart()..but an event from unfocused player.");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("#### onCreate() ####");
        // The Bluetooth receiver is registered before the session exists and is unregistered in
        // onDestroy.
        initBluetoothAdapter();
        // Create a MediaSessionCompat.
        mSession = new MediaSessionCompat(getApplicationContext(), getClass().getSimpleName());
        // Enable callbacks from MediaButtons and TransportControls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }
        mSession.setCallback(mediaSessionCallback);
        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mSession.getSessionToken());
        bStopServiceNextPlayDone = false;

        // The service observes its own session, so every setPlaybackState and setMetadata above
        // ends up in this callback.
        MediaControllerCompat controller = mSession.getController();
        MediaControllerCompat.Callback cb = new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                Logger.log("onMetadataChanged");
                updateNotification();
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                super.onPlaybackStateChanged(playbackState);
                Logger.log("onPlaybackStateChanged %s", playbackState.toString());
                updateNotification();

                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_STOPPED:
                        // A close requested while playing (close_service, task removal, package
                        // change) completes here once playback has stopped.
                        if (bStopServiceNextPlayDone) {
                            Logger.log("stopSelf by StopServiceNextPlayDone request.");
                            closeService();
                            bStopServiceNextPlayDone = false;
                        }
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        startForegroundService();
                        break;
                }
            }

            @Override
            public void onSessionEvent(String event, Bundle extras) {
                super.onSessionEvent(event, extras);
                Logger.log("onSessionEvent %s", event.toString());
                // closeService sends this event; here it is only logged.
                if (event.equals("server closed")) {
                    Logger.log("stopSelf()");
                }
            }
        };
        controller.registerCallback(cb);
        Logger.log("onCreate");
        updateNotification();
    }

    /**
     * "is_playing": reports whether any player managed by the player manager has the given href
     * and is playing. It is false when href is empty or the application is not an
     * IReaderApplication.
     */
    @Override
    public void onCustomAction(@NonNull String action, Bundle extras,
                               @NonNull Result<Bundle> result) {
        switch (action) {
            case "is_playing": {
                String href = extras.getString("href");
                boolean[] bPlaying = {false};
                if (!TextUtils.isEmpty(href) &&
                    (getApplicationContext() instanceof IReaderApplication)) {
                    IRdkMediaPlayerManager playerManager = ((IReaderApplication)
                        getApplicationContext()).getMediaPlayerManager();
                    playerManager.foreach(new IRdkMediaPlayerManager.ILambda() {
                        @Override
                        public void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer player) {
                            if (player != null && player.getHref() != null && player.getHref().equals(href)) {
                                if (player.isPlaying()) {
                                    bPlaying[0] = true;
                                }
                            }
                        }
                    });
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("playing", bPlaying[0]);
                result.sendResult(bundle);
                break;
            }
            // Shows the current player's view again. The result is detached and no result is sent.
            case "rebind_player_view": {
                if (mPlayer != null) {
                    mPlayer.showPlayerView(true);
                }
                result.detach();
                break;
            }
            case "change_epub_package": {
                boolean bChanged = false;
                String contentPath = extras.getString("content_path");
                // A missing content_path reads as null, which never equals the package path, so it
                // counts as a change. Example: with the open package at path A, a request for A
                // returns content_changed false and leaves everything running.
                if (epubPackage == null || !epubPackage.getContentPath().equals(contentPath)) {
                    // discard and recreate resources.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        bStopServiceNextPlayDone = true;
                        mPlayer.stop();
                    } else {
                        closeService();
                    }
                    bChanged = true;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("content_changed", bChanged);
                result.sendResult(bundle);
                break;
            }
            case "stop_service_next_play_done": {
                bStopServiceNextPlayDone = true;
                result.sendResult(new Bundle());
                break;
            }
            default:
                super.onCustomAction(action, extras, result);
                break;
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("#### onDestroy ####");
        // The session is deactivated before it is released; the Bluetooth receiver is removed in
        // between.
        mSession.setActive(false);
        closeBluetoothAdapter();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        Logger.log("onGetRoot(%s, %d, %s)",
            clientPackageName, clientUid, rootHints != null ? rootHints.toString() : "null");
        // Every client gets the same root, and onLoadChildren returns an empty list, so nothing
        // can be browsed; playback only goes through the session.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        Logger.log("onLoadChildren");
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null) {
            // close_service: if playing, stop now and close when STOPPED arrives; otherwise close
            // at once.
            if (action.equals("close_service")) {
                Logger.log("receive REQ_CLOSE_SERVICE");
                if (mPlayer != null && mPlayer.isPlaying()) {
                    bStopServiceNextPlayDone = true;
                    mPlayer.stop();
                } else {
                    closeService();
                }
            } else {
                // Any other action is treated as a media-button intent and forwarded to the
                // session, whose callback receives the key event.
                String logBuff = MediaButtonReceiver.handleIntent(mSession, intent).toString();
                Logger.log("process keyEvent: %s", logBuff);
            }
        }
        // if service is stopped at receiving intent, not recreate after that.
        return START_NOT_STICKY;
    }

    /**
     * Same deferred-or-immediate close as close_service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // called, when swipe the recently task watch list
        Logger.log("onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        if (mPlayer != null && mPlayer.isPlaying()) {
            bStopServiceNextPlayDone = true;
            mPlayer.stop();
        } else {
            closeService();
        }
    }

    /**
     * Notifies controllers with "server closed", closes the package, removes the foreground
     * notification and stops the service. It does not touch mPlayer.
     */
    private void closeService() {
        Logger.log("closeService - bgn");
        mSession.sendSessionEvent("server closed", null /* extras */);
        if (epubPackage != null && getApplicationContext() instanceof IReaderApplication) {
            ((IReaderApplication) getApplicationContext()).
                getEpubPackageManager().close(epubPackage);
            epubPackage = null;
        }
        stopForeground(true);
        stopSelf();
        Logger.log("closeService - end");
    }

    @Nullable
    private INotificationHelper getNotificationHelper() {
        if ((getApplicationContext() instanceof IReaderApplication)) {
            Logger.log("getNotificationHelper: mContentPath:%s",
                TextUtils.isEmpty(mContentPath) ? "null" : mContentPath);
            mNotificationHelper = ((IReaderApplication)
                getApplicationContext()).getNotificationHelper(mContentPath);
        }
        return mNotificationHelper;
    }

    /**
     * Starts this service with an intent that has no action, so onStartCommand does nothing with
     * it. The notification itself is posted by startForeground in updateNotification.
     */
    private void startForegroundService() {
        // Start this service as a foreground service.
        Intent intent = new Intent(SoundService.this, getClass());
        ContextCompat.startForegroundService(this, intent);
    }

    private void updateNotification() {
        INotificationHelper helper = getNotificationHelper();
        if (helper != null) {
            // readout is false when there is no player, otherwise the player's isControllable().
            boolean readout = mPlayer == null ? false : mPlayer.isControllable();
            INotificationHelper.IServiceNotification serviceNotification =
                helper.getNotification("sound_playback", mSession, readout);
            if (serviceNotification != null && serviceNotification.builder() != null) {
                Notification notification = serviceNotification.builder().build();
                Logger.log("updateNotification by %s", notification.toString());
                // Any exception from startForeground is discarded, so a notification refresh never
                // propagates an error to the session callbacks.
                try {
                    // Each refresh calls startForeground again with the same service id, which
                    // replaces the notification that is already shown.
                    startForeground(serviceNotification.serviceId(), notification);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Stores the player manager's status text under the current content path; nothing is saved
     * when no content has been played.
     */
    private void saveCurrentMediaStatus() {
        Logger.log("saveCurrentMediaStatus");
        IReaderApplication app = (IReaderApplication) getApplicationContext();
        IRdkMediaPlayerManager mgr = app.getMediaPlayerManager();
        if (!TextUtils.isEmpty(mContentPath)) {
            app.saveMediaStatus(mContentPath, mgr.saveStatus().toString());
        }
    }

    /**
     * Both ACL actions are registered, but only a disconnect acts: it pauses the focused player
     * and deactivates the session.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        if (mPlayer != null) {
                            mPlayer.pause();
                            mSession.setActive(false);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Must be paired with closeBluetoothAdapter, because the receiver stays registered until
     * unregistered.
     */
    private void initBluetoothAdapter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        Logger.log("BT.registerReceiver");
        registerReceiver(bluetoothReceiver, filter);
    }

    private void closeBluetoothAdapter() {
        Logger.log("BT.unregisterReceiver");
        unregisterReceiver(bluetoothReceiver);
    }
}
