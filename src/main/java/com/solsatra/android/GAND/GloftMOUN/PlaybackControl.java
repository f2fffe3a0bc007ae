package com.solsatra.android.GAND.GloftMOUN;

/**
 * What SoundManager casts a Player's "TempoControl" and "MIDIControl" controls to.
 */
public interface PlaybackControl {
    /** Tempo in milli-beats a minute. */
    int getTempo();
}
