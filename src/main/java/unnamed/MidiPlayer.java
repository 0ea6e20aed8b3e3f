/*
 * Plays MIDI music and sound effects through a single Player. play() only records an accepted
 * request in requestedTrack. run(), looping in the background, polls that field every 50 ms. It
 * restarts the loaded player when the same track is asked for again; otherwise it closes the
 * player and loads the track's resource into a new one. toggle flips the music or sound-effect
 * setting and stops playback of the disabled kind, and playerUpdate holds or resumes loading as
 * the audio device goes away or comes back.
 */
package unnamed;

import boe.BOE;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements GameConstants, PlayerListener, Runnable {

    /**
     * These are resource paths read with getResourceAsStream. A track number indexes both this
     * array and LOOP_FLAGS.
     */
    private static final String[] TRACK_FILES = {
        "/intro.mid",
        "/prolog.mid",
        "/epilog.mid",
        "/gameover.mid",
        "/ball-bat.mid",
        "/ball-brick-1.mid",
        "/ball-brick-2.mid",
        "/bonus.mid",
        "/explosion.mid",
        "/life-lost.mid"
    };

    /**
     * This array runs parallel to TRACK_FILES. A true entry is gated by isMusicEnabled. A false
     * entry is gated by sfxEnabled together with isSoundFxEnabled.
     */
    private static final boolean[] LOOP_FLAGS = {
        true, true, true, true, false, false, false, false, false, false
    };

    private int trackCount;
    private boolean hasOneShot;
    private boolean sfxEnabled;
    /**
     * The track held by player, or -1 when none is loaded or the last load failed; run compares
     * each request against it.
     */
    private int lastTrack = -1;
    /**
     * The last accepted track, read by toggle and by MenuScreen through getCurrentTrack. It
     * becomes -1 only when the player is destroyed.
     */
    private int currentTrack;
    /**
     * The pending request for run(), or -1 when there is none. play writes it and dropRequest
     * clears it.
     */
    private int requestedTrack = -1;
    private Player player = null;
    /**
     * playerUpdate clears and sets this flag; while it is false, run leaves requests pending.
     */
    public boolean deviceReady = true;
    private BOE game;
    /**
     * The loop mode of the latest accepted play call. It is applied when run loads a new track and
     * is checked on deviceAvailable.
     */
    private boolean looping;

    public MidiPlayer(BOE midlet) {
        int i;

        game = midlet;

        for (i = 0; i < TRACK_FILES.length; i++) {
            // This becomes true if any entry is a one-shot, which the table above makes the case.
            hasOneShot |= !LOOP_FLAGS[i];
        }

        // trackCount is the length of TRACK_FILES, and isPlayable rejects any index at or
        // above it. A negative index would throw on LOOP_FLAGS.
        trackCount = TRACK_FILES.length;
    }

    /**
     * A looping track needs music enabled. A one-shot track needs both sfxEnabled and the sound fx
     * flag.
     */
    private boolean isPlayable(int trackIndex) {
        return trackIndex < trackCount
                && (LOOP_FLAGS[trackIndex]
                ? game.settings.isMusicEnabled()
                : sfxEnabled && game.settings.isSoundFxEnabled());
    }

    public boolean hasOneShotTracks() {
        return hasOneShot;
    }

    public void setSfxEnabled(boolean enabled) {
        sfxEnabled = enabled;
    }

    /**
     * Example: while track 0 plays with music on, toggle(true) turns music off, and since
     * LOOP_FLAGS[0] is true it stops the player without closing it.
     */
    public void toggle(boolean music) {
        if (music) {

            if (game.settings.isMusicEnabled()) {
                game.settings.setMusicEnabled(false);
            } else {
                game.settings.setMusicEnabled(true);
            }
        } else {

            if (game.settings.isSoundFxEnabled()) {
                game.settings.setSoundFxEnabled(false);
            } else {
                game.settings.setSoundFxEnabled(true);
            }
        }

        // the toggled kind was switched off while a track of that kind is playing
        if (!(music ? game.settings.isMusicEnabled() : game.settings.isSoundFxEnabled())
                && currentTrack != -1
                && music == LOOP_FLAGS[currentTrack]) {
            stopPlayback(false);
        }
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    /**
     * With destroy, the player is closed and lastTrack reset, so the next request reloads its
     * resource. Otherwise only stop is called, and the loaded player stays for reuse.
     */
    public void stopPlayback(boolean destroy) {

        if (player == null || player.getState() == Player.CLOSED) {
            return;
        }

        if (destroy) {
            try {
                player.removePlayerListener(this);
                player.close();
                player = null;
                lastTrack = -1;
                currentTrack = -1;

            } catch (Exception e) {
            }
        } else {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }

    }

    /**
     * An unplayable request is ignored and leaves any earlier pending request in place. Nothing is
     * loaded here; run picks the request up on its next pass.
     */
    public synchronized void play(final int track, final boolean loop) {
        if (isPlayable(track)) {
            currentTrack = track;
            requestedTrack = track;
            System.out.println("3333Pl" + requestedTrack + "dev " + deviceReady);
            looping = loop;
        }
    }

    /**
     * This never returns: the inner loops poll forever, and the outer loop restarts them after any
     * exception.
     */
    public void run() {
        int track = -1;
        InputStream inputstream = null;

        do {
            try {
                do {
                    do {
                        track = requestedTrack;
                        // Requests stay pending while the device is unavailable and are served
                        // once deviceReady is true again.
                        if (track >= 0 && deviceReady) {

                            if (track == lastTrack) {
                                // For the same track as the loaded player, it is reused with stop
                                // and start instead of being reloaded.
                                player.stop();
                                player.start();
                            } else {
                                if (player != null) {
                                    player.stop();
                                    player.removePlayerListener(this);
                                    player.deallocate();
                                    player.close();
                                }
                                player = null;
                                // The old player is gone, so if this load fails a later request
                                // for the old track loads it again instead of restarting.
                                lastTrack = -1;
                                inputstream = Thread.currentThread().getClass().getResourceAsStream(TRACK_FILES[track]);

                                player = Manager.createPlayer(inputstream, "audio/midi");
                                player.addPlayerListener(this);
                                System.out.println("playerNull:" + (player == null));
                                player.prefetch();
                                VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
                                // Volume is set on the 0 to 100 scale after prefetch. If the
                                // player has no VolumeControl, setLevel throws, and the catch
                                // below handles this as a failed load.
                                control.setLevel(30);
                                System.out.println("Top1111");
                                if (looping) {
                                    // A loop count of -1 repeats the track indefinitely; one-shot
                                    // tracks keep the default single playback.
                                    player.setLoopCount(-1);
                                }
                                player.start();
                                System.out.println("Top222");

                                inputstream.close();

                                inputstream = null;
                                System.gc();
                            }
                            // This is reached only after a restart or a successful load, so
                            // lastTrack names a working player.
                            lastTrack = track;

                            dropRequest(track);
                        }

                        Thread.sleep(50L);
                    } while (true);
                }
                while (true);
            } catch (Exception _ex) {
                // A failing request is dropped so it is not retried every 50 ms, and its resource
                // closed. The outer loop keeps the thread running.
                dropRequest(track);
                try {
                    // inputstream may already be null here; the exception that results is ignored.
                    inputstream.close();
                } catch (Exception e) {
                }
                inputstream = null;
                System.out.println(_ex);
            }
        } while (true);
    }

    /**
     * Clears the request for track, unless play() made a new one while it loaded.
     */
    private synchronized void dropRequest(int track) {
        if (requestedTrack == track) {
            requestedTrack = -1;
        }
    }

    /**
     * Frees the player's resources without closing it or changing lastTrack, so a later request
     * for the same track takes the stop and start path.
     */
    public void releasePlayer() {
        if (player == null || player.getState() == Player.CLOSED) {
            return;
        }
        try {
            player.stop();

            player.deallocate();
            player.deallocate();
        } catch (Exception _ex) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Losing the device releases the player and holds all later requests until deviceAvailable
        // arrives.
        if (event == "deviceUnavailable") {
            releasePlayer();
            deviceReady = false;

        }

        if (event == "deviceAvailable") {
            deviceReady = true;
            // Only when the latest request was looping does it restore the volume and request
            // track 0 again, which run serves now that deviceReady is true.
            if (looping) {
                VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
                control.setLevel(30);
                play(0, true);
            }
        }
    }
}
