/*
 * Client-side control of sound playback. Requests that need the service answer asynchronously
 * through the nested callbacks, each of which receives the proxy as sender so one callback can
 * serve several proxies.
 */
package com.draratro.drbd.epubreader2.media2;

import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;

import java.util.List;

public interface ISoundProxy {

    public interface ISubscriptionCallback {
        void onChildrenLoaded(ISoundProxy sender, @NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children);
    }

    public interface IChangeEpubPackageCallback {
        void onResult(ISoundProxy sender, boolean bContentChanged);
    }

    public interface IPlayedCallback {
        void onResult(ISoundProxy sender, boolean bPlaying);
    }


    public void changeEpubPackage(@NonNull IEpubPackage epubPackage, @Nullable IChangeEpubPackageCallback callback);

    /**
     * With bKeepService true the service keeps running; SoundProxy still drops its connection.
     */
    public void close(boolean bKeepService);

    public void isPlaying(@NonNull String href, @NonNull IPlayedCallback callback);

    public void pause();

    public void play(IAudioSpec audioSpec);

    public void rebindPlayerView();

    public void seek_and_play(IAudioSpec audioSpec, long startPos);

    public void stop();

    public void subscribe(ISoundProxy.ISubscriptionCallback callback);


    public void play();
}
