/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the image
 * drawing with a horizontal flip that the game calls, done with MIDP 2.0's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 1;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Other manipulations draw untransformed here; Nokia's DirectGraphics also flips
        // vertically and rotates.
        int transform = (manipulation == FLIP_HORIZONTAL) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
