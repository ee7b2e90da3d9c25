/*
 * Controls playback in a separate media browser service for the reader, turning each ISoundProxy
 * call into a MediaBrowserCompat custom action, a subscription or a MediaControllerCompat
 * transport command. Calls that need the service go through connect, which queues them until the
 * browser connects and then runs them in arrival order; pause, stop and play() act only on an
 * existing controller and otherwise do nothing. The browser, controller and pending queue are
 * shared by all calls, and close or a server-closed session event drops the browser so the next
 * call reconnects. Results come back asynchronously through the caller's callback.
 */
package com.draratro.drbd.epubreader2.media2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class SoundProxy implements ISoundProxy {

    /**
     * Without an IReaderApplication as application context mApplication stays null; connect then
     * never creates a browser, each request finds no connection and sends nothing, and isPlaying
     * reports false.
     */
    private SoundProxy(@NonNull Context context) {
        mContext = context;
        if (mContext.getApplicationContext() instanceof IReaderApplication) {
            mApplication = (IReaderApplication) mContext.getApplicationContext();
        }
    }

    /**
     * Runs callback once a browser is connected. With a connected browser, or with no application
     * to name the service class, it runs immediately; otherwise it is queued, and only the first
     * queued request creates and connects a new MediaBrowserCompat, so three calls made while
     * connecting share one connection and run in the order they arrived.
     */
    private void connect(@NonNull IConnectCallback callback) {
        if (mApplication != null && (mBrowser == null || !mBrowser.isConnected())) {
            mPendingConnectCallbacks.add(callback);
            if (mPendingConnectCallbacks.size() > 1) {
                // a connection is already under way; this callback runs when it completes
                return;
            }
            // The service component comes from the application's sound service class; the last
            // argument passes no root hints.
            mBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mApplication.getSoundServiceClass()),
                    new MediaBrowserCompat.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            super.onConnected();
                            Logger.log("Connected.");
                            if (mBrowser != null && mBrowser.isConnected()) {
                                // Unhooks mControllerCallback from a controller left from an
                                // earlier connection so events from the old session no longer
                                // reach it.
                                if (mController != null) {
                                    mController.unregisterCallback(mControllerCallback);
                                }
                                mController = new MediaControllerCompat(mContext, mBrowser.getSessionToken());
                                mController.registerCallback(mControllerCallback);

                                // Iterates over a copy and clears the queue first, because a
                                // callback may call close, whose disconnect clears this same list
                                // during the loop.
                                List<IConnectCallback> pending = new ArrayList<>(mPendingConnectCallbacks);
                                mPendingConnectCallbacks.clear();
                                for (IConnectCallback pendingCallback : pending) {
                                    pendingCallback.onConnected(SoundProxy.this);
                                }
                            }
                        }

                        @Override
                        public void onConnectionFailed() {
                            super.onConnectionFailed();
                            Logger.log("Connection failed.");
                            // Queued requests are dropped without being called, so their callers
                            // get no result; the next request starts a new connection attempt.
                            mPendingConnectCallbacks.clear();
                        }

                        // Only logged; mBrowser and mController are left as they are.
                        @Override
                        public void onConnectionSuspended() {
                            super.onConnectionSuspended();
                            Logger.log("Connection suspended.");
                        }
                    }, null);

            mBrowser.connect();
        }
        else {
            callback.onConnected(SoundProxy.this);
        }
    }

    /**
     * Leaves the proxy with no browser so the next request builds a new one. An
     * IllegalArgumentException from disconnect is logged and not passed to the caller, and queued
     * requests are discarded.
     */
    private void disconnect() {
        if (mBrowser != null && mBrowser.isConnected()) {
            try {
                mBrowser.disconnect();
            }
            catch (IllegalArgumentException e) {
                Logger.log("fail to close service - ignored.");
            }
        }
        mBrowser = null;
        mPendingConnectCallbacks.clear();
    }

    public static ISoundProxy newInstance(@NonNull Context context) {
        return new SoundProxy(context);
    }

    @Override
    public void changeEpubPackage(@NonNull IEpubPackage epubPackage, @Nullable ISoundProxy.IChangeEpubPackageCallback callback) {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mBrowser != null && mBrowser.isConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ISoundService.kContentPath, epubPackage.getContentPath());

                    mBrowser.sendCustomAction(ISoundService.ACTION_CHANGE_EPUB_PACKAGE, bundle, new MediaBrowserCompat.CustomActionCallback() {
                        @Override
                        public void onResult(String action, Bundle extras, Bundle resultData) {
                            // Reads the result from resultData.
                            boolean bContentChanged = resultData != null && resultData.getBoolean(ISoundService.kContentChanged);
                            if (callback != null) {
                                callback.onResult(SoundProxy.this, bContentChanged);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void close(boolean bKeepService) {
        if (!bKeepService && mApplication != null && mController != null) {
            PlaybackStateCompat playbackState = mController.getPlaybackState();
            if (playbackState != null && playbackState.getState() != PlaybackStateCompat.STATE_PLAYING) {
                mContext.stopService(new Intent(mContext, mApplication.getSoundServiceClass()));
            } else {
                // let the service stop itself once the current playback is done
                if (mBrowser != null && mBrowser.isConnected()) {
                    mBrowser.sendCustomAction(ISoundService.ACTION_STOP_SERVICE_NEXT_PLAY_DONE, null, null);
                }
            }

            // The controller is released before disconnect so no further session events reach this
            // proxy.
            mController.unregisterCallback(mControllerCallback);
            mController = null;
        }
        // Runs in every case, including bKeepService true, so the browser connection is always
        // dropped.
        disconnect();
    }

    @Override
    public void isPlaying(@NonNull String href, @NonNull ISoundProxy.IPlayedCallback callback) {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mBrowser != null && mBrowser.isConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ISoundService.kHREF, href);

                    mBrowser.sendCustomAction(ISoundService.ACTION_IS_PLAYING, bundle, new MediaBrowserCompat.CustomActionCallback() {
                        @Override
                        public void onResult(String action, Bundle extras, Bundle resultData) {
                            // Only the is-playing action is answered; any other action name leaves
                            // the callback uncalled.
                            switch (action) {
                                case ISoundService.ACTION_IS_PLAYING:
                                    boolean bPlaying = resultData.getBoolean(ISoundService.kPlaying);
                                    callback.onResult(SoundProxy.this, bPlaying);
                                    break;
                            }
                        }
                    });
                }
                else {
                    callback.onResult(SoundProxy.this, false);
                }
            }
        });
    }

    @Override
    public void pause() {
        // Without a controller, that is before the first connection or after close, this does
        // nothing; it never connects.
        if (mController != null) {
            mController.getTransportControls().pause();
        }
    }

    @Override
    public void play(@NonNull IAudioSpec audioSpec) {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mController != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ISoundService.kAudioSpec, audioSpec);

                    mController.getTransportControls().playFromMediaId("dummy", bundle);
                }
            }
        });
    }

    @Override
    public void rebindPlayerView() {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mBrowser != null && mBrowser.isConnected()) {
                    mBrowser.sendCustomAction(ISoundService.ACTION_REBIND_PLAYER_VIW, null, null);
                }
            }
        });
    }

    @Override
    public void seek_and_play(IAudioSpec audioSpec, long startPos) {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mController != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ISoundService.kAudioSpec, audioSpec);
                    bundle.putLong(ISoundService.kStartPos, startPos);

                    mController.getTransportControls().playFromMediaId("dummy", bundle);
                }
            }
        });
    }

    @Override
    public void stop() {
        if (mController != null) {
            mController.getTransportControls().stop();
        }
    }

    @Override
    public void subscribe(ISoundProxy.ISubscriptionCallback callback) {
        connect(new IConnectCallback() {
            @Override
            public void onConnected(ISoundProxy sender) {
                if (mBrowser != null && mBrowser.isConnected()) {
                    mBrowser.subscribe(ISoundService.kROOT_ID, new MediaBrowserCompat.SubscriptionCallback() {
                        @Override
                        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                            super.onChildrenLoaded(parentId, children);
                            if (callback != null) {
                                callback.onChildrenLoaded(SoundProxy.this, parentId, children);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void play() {
        if (mController != null) {
            mController.getTransportControls().play();
        }
    }

    /**
     * Work to run after connect; it may also run with no connected browser, so each implementation
     * checks mBrowser or mController before use.
     */
    public interface IConnectCallback {
        void onConnected(ISoundProxy sender);
    }

    private MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {

    };
    /**
     * Logs each playback state change; the only event acted on is EVENT_SERVER_CLOSED, which drops
     * the browser so the next request reconnects.
     */
    private MediaControllerCompat.Callback mControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_STOPPED:
                    Logger.log("onPlaybackStateChanged STOPPED %s", state.toString());
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    Logger.log("onPlaybackStateChanged PAUSED %s", state.toString());
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    Logger.log("onPlaybackStateChanged PLAYING %s", state.toString());
                    break;
                default:
                    Logger.log("onPlaybackStateChanged OTHERS %s", state.toString());
                    break;
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            Logger.log("onSessionDestroyed");
        }

        @Override
        public void onSessionEvent(@NonNull String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            Logger.log("onSessionEvent %s", event);
            switch (event) {
                case ISoundService.EVENT_SERVER_CLOSED:
                    disconnect();
                    break;
            }
        }

        @Override
        public void onSessionReady() {
            super.onSessionReady();
            Logger.log("onSessionReady");
        }

    };
    @NonNull
    private Context mContext;
    @Nullable
    private IReaderApplication mApplication;
    @Nullable
    private MediaBrowserCompat mBrowser;
    @Nullable
    private MediaControllerCompat mController;
    /**
     * Requests waiting for the browser to connect; a non-empty list makes later calls wait here
     * instead of starting another connection.
     */
    private final List<IConnectCallback> mPendingConnectCallbacks = new ArrayList<>();
}
