/*
 * Builds the sound service's notification from an action and the current media session, returning
 * the builder together with the service id to use, or null when no notification is produced.
 */
package com.draratro.drbd.epubreader2.media2;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface INotificationHelper {

    /**
     * Channel id for sound playback notifications.
     */
    final String SOUND_PLAYBACK_CHANNEL = "sound_playback";

    @Retention(RetentionPolicy.SOURCE)
    @interface kind {
    }

    @Nullable
    IServiceNotification getNotification(String action, @NonNull MediaSessionCompat mediaSessionCompat, boolean isPlaying);


    interface IServiceNotification {
        NotificationCompat.Builder builder();

        int serviceId();
    }
}
