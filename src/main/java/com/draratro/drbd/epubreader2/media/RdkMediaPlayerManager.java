/*
 * Keeps a book's media players in a thread-safe map keyed by audio element id, creating them
 * through the application and letting page scripts play, pause and seek them by id. One shared
 * callback records the last controllable player to start and pauses and rewinds any other playing
 * player on the same queue. Playback state is saved as a JSON object holding a mediaStatus array
 * of id, href, pos, playing and lastPlaying entries, and read back by matching each entry on id or
 * href. Master volume goes to the music stream and into the book settings, which are loaded on the
 * first create after construction or after a remove.
 */
package com.draratro.drbd.epubreader2.media;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.media2.IRdkPlayerView;
import com.draratro.drbd.epubreader2.opf.IAudioElement;

import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

/**
 * The manager is itself the id-to-player map, so put, get and its key set form the player
 * registry; ConcurrentHashMap iteration is weakly consistent, so entries can be removed while
 * foreach is running.
 */
public class RdkMediaPlayerManager extends ConcurrentHashMap<String, IRdkMediaPlayer> implements IRdkMediaPlayerManager {
    @Nullable
    private IEpubSetting mSettings;
    @Nullable
    private IRdkMediaPlayer mLastControlledMediaPlayer;

    @Nullable
    private IRdkPlayerView mPlayerView;

    /**
     * Restored state of one audio element: bResume is the saved playing flag and startPos the
     * saved position, or -1 when the entry had none.
     */
    public static class Status implements IStatus {
        boolean bResume;
        boolean bLastPlaying;
        long startPos;

        public Status(boolean resume, boolean lastPlaying, long pos) {
            bResume = resume;
            bLastPlaying = lastPlaying;
            startPos = pos;
        }

        @Override
        public long startPos() {
            return startPos;
        }

        @Override
        public boolean isResume() {
            return bResume;
        }

        @Override
        public boolean isLastPlaying() {
            return bLastPlaying;
        }
    }

    /**
     * Shared by every player that create builds, keeping mLastControlledMediaPlayer in step with
     * each player's start and release.
     */
    private IRdkMediaPlayer.ICallback mMediaPlayerCallback = new SimpleMediaPlayerCallback() {
        @Override
        public void onReleased(final IRdkMediaPlayer mediaPlayer) {
            super.onReleased(mediaPlayer);

            // Identity comparison, so only that exact instance clears the reference.
            if (mediaPlayer == mLastControlledMediaPlayer) {
                mLastControlledMediaPlayer = null;
            }
        }

        @Override
        public void onStart(final IRdkMediaPlayer mediaPlayer) {
            super.onStart(mediaPlayer);

            if (null != mediaPlayer) {
                Logger.debug("start %s", mediaPlayer.toString());

                // Players that are not controllable still pause the others, but they never become
                // the last controlled player.
                if (mediaPlayer.isControllable()) {
                    mLastControlledMediaPlayer = mediaPlayer;
                }

                RdkMediaPlayerManager.this.foreach(new ILambda() {
                    @Override
                    public void execute(final IRdkMediaPlayerManager sender, final IRdkMediaPlayer player) {
                        if (player != null
                                && player.getQueueId() == mediaPlayer.getQueueId()                  // 同じQueue
                                && player.hashCode() != mediaPlayer.hashCode()                      // 同じ音声ではない
                                && player.isPlaying()) {                                            // 再生中
                            // 現MediaPlayer開始時点で再生中のMediaPlayerが存在する場合は停止させる
                            Logger.debug("==> pause %s", player.toString());
                            player.pause();
                            // Rewinding means a player paused here restarts from the beginning
                            // when it is played again.
                            player.seekTo(0);
                        }
                    }
                });
            }
        }
    };

    /**
     * JSON keys shared by saveStatus, applyStatus, getStatus and updateStatusString; renaming one
     * stops status saved earlier from being read.
     */
    private final String kStStatus = "mediaStatus";
    private final String kStId = "id";
    private final String kStHref = "href";
    private final String kStPos = "pos";
    private final String kStPlaying = "playing";
    private final String kStLastPlaying = "lastPlaying";

    @Nullable
    private AudioManager mAudioManager;
    /**
     * Default speed, 1.0 until setDefaultSpeedRate replaces it and pushes it to the registered
     * players.
     */
    private float mSpeedRate;
    /**
     * Copied from the settings by create; stays 0 until then unless setDefaultFadeLength sets it.
     */
    private int mFadeLength = 0;

    @Nullable
    private ReaderApplication mReaderApplication;

    /**
     * True only when the application is known and its extension flags include
     * kOnDemandPreparation; create passes the result to each new player.
     */
    private boolean getOnDemandPreparationFlag() {
        // 0x100: on-demand audio preparation extension flag
        return mReaderApplication != null && (mReaderApplication.getExtFlags() & ReaderApplication.kOnDemandPreparation) != 0;
    }

    /**
     * Private so that instances come from newInstance; only a ReaderApplication context lets
     * create build players, and with any other context create returns null.
     */
    private RdkMediaPlayerManager(final Context context) {
        if (context instanceof ReaderApplication) {
            mReaderApplication = (ReaderApplication) context;
        }
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSpeedRate = 1.0f;
    }

    public static IRdkMediaPlayerManager newInstance(final Context context) {
        return new RdkMediaPlayerManager(context);
    }

    /**
     * Every entry that matches the player by a non-empty id or href makes the player seek to its
     * pos (0 when absent), so with several matches the last one's position stands. It returns true
     * if any match has playing set, but it does not start playback. Example: applying
     * [{id:a,pos:5000,playing:true}] to player a seeks to 5000 and returns true.
     */
    @Override
    public boolean applyStatus(@NonNull final JSONObject statusObj, @NonNull final IRdkMediaPlayer mediaPlayer) {
        boolean bResume = false;

        final JSONArray statusArray = statusObj.optJSONArray(kStStatus);
        if (statusArray != null) {
            for (int i = 0; i < statusArray.length(); i++) {
                final Object statusElement = statusArray.opt(i);
                if (statusElement instanceof JSONObject) {
                    final JSONObject status = (JSONObject) statusElement;
                    final String id = status.optString(kStId);
                    final String href = status.optString(kStHref);

                    if ((!TextUtils.isEmpty(id) && id.equals(mediaPlayer.getId())) || (!TextUtils.isEmpty(href) && href.equals(mediaPlayer.getHref()))) {
                        // 状態を反映
                        int pos = status.optInt(kStPos, 0);
                        boolean bPlaying = status.optBoolean(kStPlaying, false);
                        boolean bLastPlaying = status.optBoolean(kStLastPlaying, false);

                        if (bLastPlaying) {
                            setLastControlledPlayer(mediaPlayer);
                        }

                        Logger.debug("set %d to %s", pos, id);

                        mediaPlayer.seekTo(pos);
                        if (bPlaying) {
                            bResume = true;
                        }
                    }
                }
            }
        }
        return bResume;
    }

    /**
     * Stops each player and unregisters it through sender.remove, which also clears mSettings;
     * super.clear then drops any entries remove could not match by the player's id.
     */
    @Override
    public void clear() {
        foreach(new ILambda() {
            @Override
            public void execute(IRdkMediaPlayerManager sender, IRdkMediaPlayer player) {
                if (player != null) {
                    player.stop();
                    sender.remove(player);
                }
            }
        });
        super.clear();
        mLastControlledMediaPlayer = null;
    }

    /**
     * When no settings are loaded, this loads them, applies the saved master volume unless it is
     * -1, and copies the fade length. The player comes from the application, as video or audio
     * according to isVideo, and is stored under the element id, replacing any entry with the same
     * id. With no application or no player returned, nothing is registered and the result is null.
     */
    @Override
    public @Nullable IRdkMediaPlayer create(final Context context, final IEpubPackage epubPackage, final IAudioElement audioElement) {
        Logger.debug("##### MediaPlayer.create(%s) #####", audioElement.getId());

        if (mSettings == null) {
            mSettings = epubPackage.getSetting();
            final int volume = mSettings.getMasterVolume();
            if (volume != -1) {
                Logger.debug("set master volume: %d", volume);
                // showUi is false, so restoring the volume shows no system volume panel; the value
                // is also written back to the settings just loaded.
                setVolume(volume, false);
            } else {
                Logger.debug("no initial master volume value");
            }
            mFadeLength = mSettings.getFadeLength();
        }

        final IRdkMediaPlayer mediaPlayer = mReaderApplication == null ? null
                : mReaderApplication.createMediaPlayer(RdkMediaPlayerManager.this, mMediaPlayerCallback, audioElement.isVideo());

        if (null != mediaPlayer) {
            put(audioElement.getId(), mediaPlayer);
            mediaPlayer.set(epubPackage, audioElement, getOnDemandPreparationFlag());
        }

        return mediaPlayer;
    }

    /**
     * Passes each registered player with this manager as sender, and a null function skips every
     * call. Each player is looked up again by key, so one removed during the loop arrives as null,
     * which is why the callers check for null.
     */
    @Override
    public void foreach(ILambda function) {
        for (final String id : this.keySet()) {
            final IRdkMediaPlayer mediaPlayer = get(id);
            if (null != function) {
                function.execute(this, mediaPlayer);
            }
        }
    }

    /**
     * Narrows the key type to String; the script methods use it to find a player by element id.
     */
    @Override
    public IRdkMediaPlayer get(final String s) {
        return super.get(s);
    }

    /**
     * Both volume getters read the music stream and return -1 when no AudioManager was obtained.
     */
    @Override
    public int getMaxVolume() {
        int volume = -1;
        if (null != mAudioManager) {
            volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return volume;
    }

    /**
     * Returns the first entry that matches the element by a non-empty id or href, where
     * applyStatus applies every match. pos defaults to -1 here, so a missing position can be told
     * apart from 0. The result is null if either argument is null or nothing matches. Example:
     * {id:a,pos:1200,playing:true} for element a gives isResume true and startPos 1200.
     */
    @Override
    public IStatus getStatus(@Nullable final JSONObject statusObj, @Nullable final IAudioElement audioElement) {
        if (statusObj != null && audioElement != null) {
            final JSONArray statusArray = statusObj.optJSONArray(kStStatus);
            if (statusArray != null) {
                for (int i = 0; i < statusArray.length(); i++) {
                    final Object statusElement = statusArray.opt(i);
                    if (statusElement instanceof JSONObject) {
                        final JSONObject status = (JSONObject) statusElement;
                        final String id = status.optString(kStId);
                        final String href = status.optString(kStHref);

                        if ((!TextUtils.isEmpty(id) && id.equals(audioElement.getId())) || (!TextUtils.isEmpty(href) && href.equals(audioElement.getHref()))) {
                            int pos = status.optInt(kStPos, -1);
                            boolean bPlaying = status.optBoolean(kStPlaying, false);
                            boolean bLastPlaying = status.optBoolean(kStLastPlaying, false);
                            return new Status(bPlaying, bLastPlaying, pos);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getVolume() {
        int volume = -1;
        if (null != mAudioManager) {
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return volume;
    }

    /**
     * Script entry point keyed by element id; like play and seekTo, it does nothing for an unknown
     * id.
     */
    @JavascriptInterface
    public void pause(final String id) {
        final IRdkMediaPlayer mediaPlayer = get(id);
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
    }

    @JavascriptInterface
    public void play(final String id) {
        final IRdkMediaPlayer mediaPlayer = get(id);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Unregisters by the player's own id, so a player whose id is null stays in the map. Clearing
     * mSettings makes the next create reload the settings and reapply the master volume.
     */
    @Override
    public void remove(final IRdkMediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            Logger.debug("##### MediaPlayer.remove %s", mediaPlayer.toString());

            if (mediaPlayer == mLastControlledMediaPlayer) {
                mLastControlledMediaPlayer = null;
            }

            final String id = mediaPlayer.getId();
            if (id != null) {
                super.remove(id);
            }

            mSettings = null;
        } else {
            Logger.debug("##### MediaPlayer.remove null");
        }
    }

    /**
     * Builds one entry per registered player from its id, href, current position, playing state
     * and whether it is the last controlled player. A player whose entry fails to build is left
     * out silently, and the result is an empty object only if storing the array fails.
     */
    @Override
    public @NonNull JSONObject saveStatus() {
        final JSONObject statusObject = new JSONObject();
        try {
            final JSONArray statusArray = new JSONArray();

            foreach(new ILambda() {
                @Override
                public void execute(final IRdkMediaPlayerManager sender, final IRdkMediaPlayer player) {
                    if (null != player) {
                        try {
                            // 各プレイヤーの状態を配列に詰める
                            String href = player.getHref();
                            int pos = player.getCurrentPosition();
                            String id = player.getId();
                            JSONObject status = new JSONObject();
                            status.put(kStId, id);
                            status.put(kStHref, href);
                            status.put(kStPos, pos);
                            status.put(kStPlaying, player.isPlaying());
                            // Identity comparison against the current last controlled player.
                            status.put(kStLastPlaying, player == getLastControlledPlayer());
                            statusArray.put(status);
                        } catch (JSONException e) {
                        }
                    }
                }
            });

            // 全オーディオの状態を放り込む
            statusObject.put(kStStatus, statusArray);

        } catch (JSONException e) {
        }
        return statusObject;
    }

    /**
     * Seeks without starting playback.
     */
    @JavascriptInterface
    public void seekTo(final String id, final int position) {
        final IRdkMediaPlayer mediaPlayer = get(id);
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * The field is stored first because the loop reads it when pushing the rate to each registered
     * player.
     */
    @Override
    public void setDefaultSpeedRate(final float rate) {
        mSpeedRate = rate;
        foreach(new ILambda() {
            @Override
            public void execute(final IRdkMediaPlayerManager sender, final IRdkMediaPlayer player) {
                 if (player != null) {
                     player.setSpeedRate(mSpeedRate);
                 }
            }
        });
    }

    /**
     * The volume is written to the settings only while they are loaded, that is between create and
     * remove; with no AudioManager nothing changes.
     */
    @Override
    public void setVolume(final int volume, final boolean showUi) {
        if (null != mAudioManager) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi ? AudioManager.FLAG_SHOW_UI : 0);
            if (null != mSettings) {
                mSettings.setMasterVolume(volume);
            }
        }
    }

    /**
     * Rewrites saved status so the entry whose id equals targetId gets currentPosition while the
     * others keep their own. Entries are rebuilt from the five known keys, so other keys are
     * dropped, non-object elements are skipped, and missing values become "", false or 0. Example:
     * {"mediaStatus":[{"id":"a","pos":10}]} with target a and 500 gives pos 500, href "" and
     * playing false. The input comes back unchanged when it is null or empty or when parsing
     * fails, including when mediaStatus is absent, since getJSONArray throws.
     */
    @Override
    public @Nullable String updateStatusString(@Nullable final String statusString, @Nullable final String targetId, final int currentPosition) {
        String updatedStrng = statusString;
        if (!TextUtils.isEmpty(statusString)) {
            try {
                final JSONObject updatedObj = new JSONObject();
                final JSONArray updatedArray = new JSONArray();

                final JSONObject statusObj = new JSONObject(statusString);
                final JSONArray statusArray = statusObj.getJSONArray(kStStatus);

                for (int i = 0; i < statusArray.length(); i++) {
                    final Object status = statusArray.opt(i);
                    if (status instanceof JSONObject) {
                        final JSONObject statusItem = (JSONObject)status;
                        JSONObject updatedItem = new JSONObject();

                        final String id = statusItem.optString(kStId);
                        updatedItem.put(kStId, id);
                        updatedItem.put(kStHref, statusItem.optString(kStHref));
                        updatedItem.put(kStPlaying, statusItem.optBoolean(kStPlaying));
                        updatedItem.put(kStLastPlaying, statusItem.optBoolean(kStLastPlaying));

                        // The array keeps a reference to the item, so pos put after this line
                        // still appears in the output.
                        updatedArray.put(updatedItem);

                        if (!TextUtils.isEmpty(id) && id.equals(targetId)) {
                            updatedItem.put(kStPos, currentPosition);
                        } else {
                            updatedItem.put(kStPos, statusItem.optInt(kStPos));
                        }
                    }
                }

                // 全オーディオの状態を放り込む
                updatedObj.put(kStStatus, updatedArray);
                updatedStrng = updatedObj.toString();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return updatedStrng;
    }

    @Override
    public int getDefaultFadeLength() {
        return mFadeLength;
    }

    @Override
    public float getDefaultSpeedRate() {
        return mSpeedRate;
    }

    /**
     * The manager itself is the object exposed to scripts, so its JavascriptInterface methods are
     * the ones scripts can call.
     */
    @Override
    public @NonNull Object getJavascriptInterfaceObject() {
        return this;
    }

    @Override
    public @Nullable IRdkMediaPlayer getLastControlledPlayer() {
        return mLastControlledMediaPlayer;
    }

    @Override
    public @Nullable IRdkPlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public void setDefaultFadeLength(final int time) {
        mFadeLength = time;
    }

    /**
     * Sets the player without checking that it is registered or controllable; applyStatus uses
     * this for restored lastPlaying entries.
     */
    @Override
    public void setLastControlledPlayer(@Nullable final IRdkMediaPlayer player) {
        mLastControlledMediaPlayer = player;
    }

    /**
     * Only stored here for getPlayerView to return.
     */
    @Override
    public void setPlayerView(@Nullable final IRdkPlayerView view) {
        mPlayerView = view;
    }

}
