/*
 * Stand-in for the Nokia Sound API, which no registry serves: a plain stand-in for the phone's
 * speaker. It plays nothing, so it never reports SOUND_PLAYING after a play.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return SOUND_STOPPED;
    }

    /**
     * Ignores the gain, which Nokia's Sound uses as its volume.
     */
    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
