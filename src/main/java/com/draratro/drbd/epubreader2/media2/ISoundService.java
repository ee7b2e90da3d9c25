/*
 * Shared names for the link between SoundProxy and the sound service: the browse root id, custom
 * action names and the Bundle keys for their arguments and results. Both sides must use these same
 * strings.
 */
package com.draratro.drbd.epubreader2.media2;

public interface ISoundService {
    final String kROOT_ID = "root";

    final String kContentPath = "content_path";

    final String EVENT_SERVER_CLOSED = "server closed";

    final String REQ_CLOSE_SERVICE = "close_service";
    final String ACTION_REBIND_PLAYER_VIW = "rebind_player_view";
    final String ACTION_CHANGE_EPUB_PACKAGE = "change_epub_package";
    final String ACTION_STOP_SERVICE_NEXT_PLAY_DONE = "stop_service_next_play_done";
    final String ACTION_IS_PLAYING = "is_playing";

    final String kContentChanged = "content_changed";

    final String kAudioSpec = "audioSpec";
    final String kStartPos = "startPos";

    final String kHREF = "href";
    final String kPlaying = "playing";
}
