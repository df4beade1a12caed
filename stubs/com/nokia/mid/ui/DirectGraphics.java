/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: reads and draws
 * pixel arrays in format 444 (4 bits each of red, green and blue in a short) through a MIDP
 * Graphics. Manipulation 8192 mirrors left to right.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
    private static final int FLIP_HORIZONTAL = 8192;
    private final Graphics graphics;
    private Image image;

    DirectGraphics(Graphics g)
    {
        graphics = g;
    }

    /**
     * MIDP gives no way back from a Graphics to the image it draws into; the emulator's Graphics
     * answers getImage(), asked by name since its class is loaded apart from the game's. It is
     * asked once: drawTiles draws every tile through the same DirectGraphics.
     */
    private Image image()
    {
        if(image == null)
            try
            {
                image = (Image) graphics.getClass().getMethod("getImage").invoke(graphics);
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Graphics has no image");
            }
        return image;
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format)
    {
        int[] argb = new int[width * height];
        image().getRGB(argb, 0, width, x, y, width, height);
        for(int row = 0; row < height; row++)
            for(int col = 0; col < width; col++)
            {
                int p = argb[row * width + col];
                // The format argument is ignored, so pixels always come out as 444, while the
                // Nokia API also serves other formats such as 4444 with alpha.
                pixels[offset + row * scanlength + col] = (short) ((p >> 12 & 0xf00) | (p >> 8 & 0xf0) | (p >> 4 & 0xf));
            }
    }

    /**
     * Draws only what lies inside both the clip and the image, as a device does.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
    {
        Image target = image();
        int left = Math.max(Math.max(x, graphics.getClipX()), 0);
        int top = Math.max(Math.max(y, graphics.getClipY()), 0);
        int right = Math.min(Math.min(x + width, graphics.getClipX() + graphics.getClipWidth()), target.getWidth());
        int bottom = Math.min(Math.min(y + height, graphics.getClipY() + graphics.getClipHeight()), target.getHeight());
        if(right <= left || bottom <= top)
            return;
        // Only the horizontal flip is applied here; the Nokia API's vertical flip and rotations in
        // manipulation are ignored.
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int[] argb = new int[(right - left) * (bottom - top)];
        for(int row = top; row < bottom; row++)
            for(int col = left; col < right; col++)
            {
                int p = pixels[offset + (row - y) * scanlength + (mirror ? x + width - 1 - col : col - x)];
                // each 4-bit channel n widens to the 8-bit n * 17, so 0xf gives 0xff
                argb[(row - top) * (right - left) + col - left] = 0xff000000 | (p >> 8 & 0xf) * 0x110000 | (p >> 4 & 0xf) * 0x1100 | (p & 0xf) * 0x11;
            }
        graphics.drawRGB(argb, 0, right - left, left, top, right - left, bottom - top, false);
    }
}
