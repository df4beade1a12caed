/*
 * Stand-in for the Nokia UI API's tone player (Sound), which no registry serves. The phone's
 * speaker is a device: this one takes the tone data and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound
{
    public Sound(byte[] data, int type)
    {
    }

    public void init(byte[] data, int type)
    {
    }

    public void play(int loop)
    {
    }

    public void stop()
    {
    }

    /**
     * 0 means playing. Nothing is heard, so every play is over at once.
     */
    public int getState()
    {
        // In the Nokia API, 1 is the stopped state.
        return 1;
    }
}
