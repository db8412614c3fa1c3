// Stand-in for the Nokia UI API's DirectGraphics (no registry serves that API): draws an image
// flipped and turned counter-clockwise through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Only drawImage and the flips here; Nokia's interface also has ROTATE constants and pixel
 * methods.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    // Sprite transforms by clockwise quarter turns, without and with a mirror
    private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
    private static final int[] MIRRORED_TURNS = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT270 };

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The flips come first, then the counter-clockwise turn in the low bits. A vertical flip is a
     * horizontal one turned by 180 degrees.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        int clockwise = (360 - (manipulation & 0x1FF) + (vertical ? 180 : 0)) % 360 / 90;
        int transform = horizontal != vertical ? MIRRORED_TURNS[clockwise] : TURNS[clockwise];
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
