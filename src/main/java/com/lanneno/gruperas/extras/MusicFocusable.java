package com.lanneno.gruperas.extras;

/**
 * Implemented by components that must react to changes in audio focus.
 */
public interface MusicFocusable
{
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    public void onLostAudioFocus(boolean canDuck);
}
