/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas that takes
 * the whole screen, so the game sees the emulator's full 176x220.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws on addCommand, but this one still allows commands.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
