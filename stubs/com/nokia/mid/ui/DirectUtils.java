// Stand-in for the Nokia UI API's DirectUtils (no registry serves that API).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Nokia's also creates images.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }
}
