/*
 * Draws every screen of the game on a Nokia full-screen canvas and turns key events into an array
 * of held keys that the app reads. paint() branches on app.screenState. Values below 29 draw the
 * splash and menu screens. Values from 29 run the renderer and then draw a HUD or a sliding panel
 * on top. Text comes from a packed string table that loadStrings() reads and getString() looks up;
 * drawText() draws it with a bitmap font, and drawWrappedText() wraps and scrolls it. Whenever the
 * state changes, paint() zeroes frameCounter, app.cursor, scrollOffset and app.hintTimer, so each
 * screen counts its animation from zero.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════
// GameCanvas — full screen canvas that draws the intro, the menus,
// the in-game overlays and the bitmap font text.
// ═══════════════════════════════════════════════════════════════

public class GameCanvas extends FullCanvas {

    // ─── FIELDS ───

    // App state references (set from outside)
    private RotateItApp app;
    /**
     * renderer.render runs first in every gameplay state. Its tileImages[0] also supplies the
     * animation frames on pages 47..55, and its sourceImage, when set, sits behind the menu frame.
     */
    private TileRenderer renderer;

    // Key states, indexed by game action
    public boolean[] keyStates;

    // Frame counter of the current screen
    public static int frameCounter = 0;

    // Images
    Image splashImage;
    /**
     * Both strips are drawn through clips in state -5: 55x11 for the track and 34x15 for the
     * slider. Shifting the image left under the clip picks which part of the strip shows.
     */
    Image sliderImage;
    Image sliderTrackImage;
    /**
     * Index 1 holds the pieces tiled by drawScene, indices 2 and 4 form the frame corners, and
     * index 5 is the scroll marker drawn by the menu frame and by drawWrappedText.
     */
    Image[] menuImages;
    Image[] panelImages;
    Image[] spriteImages;
    /**
     * Two glyph sheets. drawText uses sheet 0 when its colour argument equals highlightColor and
     * sheet 1 for any other value. Each row of a sheet holds 13 cells of 7x7 px, and the cells
     * start at character code 32.
     */
    Image[] charImages;

    // Number of strings in the loaded table; also the x of the first intro slider piece
    short scrollX = 0;

    //Localization related fields
    byte[] stringData;
    /**
     * Index of the first wrapped line that drawWrappedText shows. It is clamped there, zeroed on
     * every state change and pinned to 0 by the highscore screen.
     */
    int scrollOffset = 0;
    /**
     * Vertical step in px between text lines. It also divides the screen height to get a line
     * budget, as in (screenRows << 3) / lineHeight.
     */
    int lineHeight = 10;
    /**
     * drawText compares its colour argument with this value only to choose a glyph sheet, so
     * neither colour field tints anything. A '~' line or a selected menu item gets this value.
     */
    int highlightColor = 0xFFFFFF;
    int normalColor = 0x000000;

    // Accent characters for special text rendering
    char[] accentChars = {'ä','ü','ö','ß','é','î','ê','ì','è','à','û','ù','ô','ï','ç','â','ò','¿','¡','í','á','ó'};

    /**
     * State seen on the previous paint. A difference triggers the per-screen reset at the top of
     * paint().
     */
    int lastState = 0;
    public static int sceneStep = 0;  // Step of the intro scene drawn by drawScene()

    // ─── CONSTRUCTOR ───
    public GameCanvas(RotateItApp app, TileRenderer renderer) {
        // Only keyStates is created here. The image arrays and stringData stay null until assigned
        // or loaded, and paint() tests for null only on splashImage in state -6 and on
        // renderer.sourceImage.
        this.app = app;
        this.renderer = renderer;
        // Sixteen slots. setKeyState stores MIDP game actions below 11 and its remapped keys in
        // slots 11 to 14, and it writes no index of 15 or more.
        keyStates = new boolean[16]; // 0-15 key indices
    }

    // ═══════════════════════════════════════════════════════════════
    // TEXT RENDERING SYSTEM
    // ═══════════════════════════════════════════════════════════════

    // Returns string from localization array by index
    public String getString(int id) {
        // Id 53 is swapped for 65 in game mode 4, so page state 48, which asks for 52 + 1, shows a
        // different text in that mode.
        if(id == 53){
            if(app.gameMode == 4){  id = 65;  }
        }
        // scrollX holds the string count from the resource header. Any id at or past it returns a
        // visible marker such as "?70" and does not read the table.
        if(id >= scrollX){
            return "?" + id;
        }
        // stringData opens with one two-byte big-endian offset per string. The 3 subtracted
        // matches the three header bytes that loadStrings keeps out of stringData. For id 2, bytes
        // 4 and 5 are read; an offset of 0x0103 (259) gives o = 256, so the length comes from
        // bytes 256 and 257 and the text starts at 258.
        int o = (stringData[id * 2] & 0xFF) << 8;
        o += (stringData[id * 2 + 1] & 0xFF);
        o -= 3;
        int l = (stringData[o] & 0xFF) << 8;
        l += (stringData[o + 1] & 0xFF);
        // The bytes become a String in the platform's default encoding.
        return new String(stringData, o + 2, l);
    }

    // Loads localization resource file
    public void loadStrings(String fileName) {
        // The header holds a two-byte big-endian data length and then one byte with the string
        // count; the data follows. This caps the table at 65535 bytes and the count at 255. Any
        // exception, including a missing resource, is swallowed, so stringData and scrollX keep
        // whatever they held when the failure happened.
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(fileName));
            int l = is.read() & 0xFF;
            l <<= 8;
            l += is.read() & 0xFF;
            stringData = new byte[l];
            scrollX = (short) is.read();
            is.readFully(stringData);
            is.close();
        } catch (Exception e) { }
    }

    // Draws wrapped text with scrolling; '^' forces a line break, '~' highlights a line
    public void drawWrappedText(Graphics g, String str, int width, int height, int yOffset) {
        // height arrives as a line budget. After taking off 2 it is the last row index shown
        // relative to scrollOffset, and the drawing loop covers height + 1 rows, so a budget of H
        // draws H - 1 lines.
        height -= 2;
        int slash = -1, space = 0;
        char[] chars = str.toCharArray();
        int length = str.length();
        // The arrays are sized from length * 7 / width plus 50 spare entries. wth is one shorter
        // because the end of line k lives in wrd[k + 1].
        int wrd[] = new int[length * 7 / width + 50];
        int wth[] = new int[wrd.length - 1];
        wrd[0] = -1;
        // Take "AB CD EF" at width 40. AB closes at the first space with slash 0 and wth[0] = 16.
        // CD fits because 16 + 16 + 8 = 40 <= 40, so wth[0] becomes 16 + 7 + 16 = 39 and wrd[1] =
        // 5. EF fails (39 + 16 + 8 > 40), so slash becomes 1 and wrd[2] = 8, giving the lines "AB
        // CD" and "EF".
        for (int c = 0; c < length; c++) {
            if (chars[c] != ' ' && chars[c] != '^' ){ space += 8;             }
            if (c == length - 1 || chars[c] == ' ' || chars[c] == '^') {
                // A word joins the current line when its width plus 8 still fits, and joining adds
                // 7 for the gap; otherwise a new line opens. The end index is c + 1 at the last
                // character so that character is kept, and c elsewhere so the separator is left
                // out.
                boolean lines = (slash != -1 && wth[slash] + space + 8 <= width );
                if (lines) { wth[slash] += 7; } else { slash++; }
                wth[slash] += space;
                wrd[slash + 1] = c == length - 1 ? c + 1 : c;
                space = 0;
                if (chars[c] == '^' ){ chars[c] = ' '; slash++;            }
            }
        }

        StringBuffer sb = new StringBuffer(0);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        if (scrollOffset < 0){   scrollOffset = 0;             }
        if(slash > height){
            if (scrollOffset >= slash - height  ) {
                scrollOffset = slash - height;            }
        }
        else  scrollOffset = 0;

        // Draw scroll indicators
        if (app.screenState != -13 && app.screenState != -16 && app.screenState <= 29 && slash > height) {
            // Markers appear only when the text overflows, and only in the listed menu states;
            // gameplay states above 29 never get them. In the middle of the text both are drawn.
            // At the end only the marker at y 133 is drawn, since text lies above. At offset 0
            // only the one near the bottom is drawn, since text lies below.
            if (scrollOffset > 0 && scrollOffset < slash - height ) {
                dg.drawImage(menuImages[5],   (getWidth() ) / 2, 133,
                        Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                dg.drawImage(menuImages[5], (getWidth() ) / 2, getHeight() - 5,
                        Graphics.VCENTER | Graphics.HCENTER, 180);
            }
            if (scrollOffset >= slash - height){
                dg.drawImage(menuImages[5],   (getWidth() ) / 2, 133,
                        Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
            }
            else if (scrollOffset == 0){
                dg.drawImage(menuImages[5],  (getWidth() ) / 2,
                        getHeight() - 5, Graphics.VCENTER | Graphics.HCENTER, 180);
            }
        }

        // Draw text lines
        for (int i = scrollOffset; i <= scrollOffset + height; i++) {
            // Row i is the slice of the original str from wrd[i] + 1 to wrd[i + 1], so '^'
            // characters fall outside every slice. A leading '~' is dropped and switches the row
            // to highlightColor.
            if (i < slash + 1 && i > -1) {
                sb.setLength(0);
                sb.insert(0, str.substring(wrd[i] + 1, wrd[i + 1]));
                int color = normalColor ;
                if (sb.length() > 0) {

                    if (sb.charAt(0) == '~' ){
                        sb = sb.deleteCharAt(0);
                        color = highlightColor;
                    }
                    // '`' marks the line that gets the animated picture of the page
                    if (sb.charAt(0) == '`'
                            && app.screenState >= 47 && app.screenState <= 47 + 8) {
                        sb = sb.deleteCharAt(0);
                        // Pages 47..55 each show their own animation strip from
                        // renderer.tileImages[0]. The frame is (cursor >> 1) modulo the strip
                        // length. cursor rises once per paint in these states, so each frame lasts
                        // two paints. For example, case 1 steps through 279..286.
                        switch (app.screenState - 47) {
                            // The picture is centred at screenCols << 2 and its top sits at the
                            // row's y without the 10 px that the text below it gets.
                            case 4:
                                g.drawImage(renderer.tileImages[0][287 + ((app.cursor >> 1) & 1)],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 1:
                                g.drawImage(renderer.tileImages[0][279 + (((app.cursor >> 1) % 8))],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 8:
                                g.drawImage(renderer.tileImages[0][289 + (((app.cursor >> 1) % 8))],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 2:
                                g.drawImage(renderer.tileImages[0][273 + (((app.cursor >> 1) % 6))],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 0:
                                g.drawImage(renderer.tileImages[0][262 + ((app.cursor >> 1) & 3)],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 3:
                                g.drawImage(renderer.tileImages[0][266 + ((app.cursor >> 1) & 3)],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 5:
                                g.drawImage(renderer.tileImages[0][270 + ((app.cursor >> 1) % 3)],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 6:
                                g.drawImage(renderer.tileImages[0][297 + ((app.cursor >> 1) % 3)],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                            case 7:
                                g.drawImage(renderer.tileImages[0][254 + (((app.cursor >> 1) % 8))],
                                        app.screenCols << 2, yOffset + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                                break;
                        }
                    }
                }

                // Rows are centred on half the canvas width, with two exceptions. On the level
                // summary (state 32) they start at x 30 and are placed top-left. On the animated
                // pages they move 3 px right. Each row's top is yOffset + 10 + its visible row
                // number times lineHeight.
                int anchor = Graphics.HCENTER | Graphics.TOP;
                int h = lineHeight;
                int x = getWidth() >> 1;
                if(app.screenState == 32 ){ anchor = Graphics.TOP | Graphics.LEFT; x = 30; }
                if(app.screenState >= 47 && app.screenState <= 47 + 8 )  x += 3;

                drawText(g, sb.toString(), x, yOffset + (i - scrollOffset) * h + 10, anchor, color);
            }
        }
    }

    // Custom text rendering using font image
    public void drawText(Graphics g, String text, int x, int y, int anchor, int colour) {
        // The sheet has 13 cells per row (5 * 2 + 3), each 7 px square, so its layout is fixed by
        // these constants.
        final int FONT_WIDTH = 7, FONT_HEIGHT = 7, FONT_ROW_LENGTH = 5,
                CHARS_PER_ROW = FONT_ROW_LENGTH * 2 + 3;
        int fontNum = (colour == highlightColor) ? 0 : 1;
        // Only the anchor HCENTER | TOP is centred, by half of 7 px per char. Every other anchor
        // value is treated as top-left.
        if (anchor == (Graphics.HCENTER | Graphics.TOP)) {
            x -= (text.length() * FONT_WIDTH) >> 1;
        }
        for (int c = 0; c < text.length(); c++) {
            // Characters are uppercased first, which frees the lowercase cells of the sheet. An
            // accented character found in accentChars, with both sides uppercased for the
            // comparison, becomes 'a' + its index and so addresses one of those cells. For example
            // 'é' is index 4 and becomes 'e'.
            char chr = Character.toUpperCase(text.charAt(c));
            if (chr != ' ') {
                if (chr > 'z') {
                    for (int ctr = 0; ctr < accentChars.length; ++ctr) {
                        if (Character.toUpperCase(accentChars[ctr]) == chr)
                        { chr = (char) ('a' + ctr); break; }
                    }
                }
                // Every character owns a 7 px column, so a space still moves the next glyph on.
                // The clip limits drawing to one cell, and the whole sheet is shifted so the
                // wanted cell lands in it. 'A' is 65 - 32 = 33, column 33 % 13 = 7 and row 33 / 13
                // = 2, so the sheet is drawn 49 px left and 14 px up.
                int start = x + c * (FONT_WIDTH );
                g.setClip(start, y, FONT_WIDTH, FONT_HEIGHT);
                chr -= 32;
                g.drawImage(charImages[fontNum],
                        start - (chr % CHARS_PER_ROW) * FONT_WIDTH,
                        y - (chr / CHARS_PER_ROW) * FONT_HEIGHT, Graphics.TOP | Graphics.LEFT) ;
            }
        }
        // Restores the full-canvas clip so drawing after this call is not limited to the last
        // glyph cell.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    // ═══════════════════════════════════════════════════════════════
    // GAME LIFECYCLE CALLBACKS
    // ═══════════════════════════════════════════════════════════════
    protected void hideNotify() {
        // Runs when the canvas leaves the display, and calls app.clearKeys() first. During play
        // (state 29) it switches to the pause panel, state 31, and leaves the music alone. In any
        // other state a started player is stopped, and any error from the player is ignored.
        app.clearKeys();

		if(app.screenState == 29){
			app.screenState = 31;
		}
        else if(app.musicPlayer!=null){
	        try {
           		if(app.musicPlayer.getState() == javax.microedition.media.Player.STARTED){
           			app.musicPlayer.stop();
           		}
        	}catch(Exception e){ }
        }
    }


    // ═══════════════════════════════════════════════════════════════
    // MAIN PAINT METHOD
    // ═══════════════════════════════════════════════════════════════
    protected void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // ─── STATE INITIALIZATION ───
        if (app.screenState != lastState) {
            // Runs on the first paint of a new state. Values that other code set for cursor,
            // frameCounter, scrollOffset or hintTimer before that paint are overwritten here.
            lastState = app.screenState;
            frameCounter = 0;
            app.cursor = 0;
            scrollOffset = 0;
            app.hintTimer = 0;
        }

        // ═══════════════════════════════════════════════════════
        // INTRO AND MENU SCREENS (screenState < 29)
        // ═══════════════════════════════════════════════════════
        if (app.screenState < 29) {

            // Splash with growing bars
            if (app.screenState == -6) {
                // Each paint adds one to frameCounter and redraws all bars from scratch. Step i
                // puts a 10 px tall rect at height - (i / 5) * 15, i / 10 px wide, at the left and
                // mirrored at the right edge less 2. At frameCounter 30 the newest step, 29, sits
                // 75 px above the bottom and is 2 px wide. Without a splash image only the black
                // fill is drawn and the counter stays put.
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                if (splashImage == null) return;
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                frameCounter ++;
                for (int i = 0; i < frameCounter; i++) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, getHeight() - i / 5 * 15, i / 10, 10);
                    g.fillRect(getWidth() - 2 - i / 10,
                            getHeight() - i / 5 * 15, i / 10, 10);
                }
            }

            // Splash with slider pieces moving in
            if (app.screenState == -5) {
                // frameCounter++ > 50 tests the old value, so the state moves to -3 on the paint
                // that raises the counter to 52, and that paint still finishes drawing. Every
                // paint here also sleeps 10 ms.
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                if (frameCounter ++ > 50) {
                    app.screenState = -3;
                }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) { }

                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);

               // frameCounter is at least 1 by now, so the left track piece always shows, clipped
               // to its first 55 columns. The second track and second slider are drawn 55 and 33
               // px left of their clips, so those clips show the strips from columns 55 and 33 on.
               if(frameCounter >= 0 ){
               	 	g.setClip(scrollX, 163, 55, 11);
                 	g.drawImage(sliderTrackImage, scrollX, 163, Graphics.TOP | Graphics.LEFT);
                	g.setClip(0, 0, getWidth(), getHeight());
                }

                if (frameCounter > 3){
                	g.setClip(app.cursor, 177, 34, 15);
                  g.drawImage(sliderImage, app.cursor, 177, Graphics.TOP | Graphics.LEFT);
                	g.setClip(0, 0, getWidth(), getHeight());
                }

            	if(frameCounter > 9 ){
                 	g.setClip(app.cellTotal, 163, 55, 11);
    	            g.drawImage(sliderTrackImage, app.cellTotal - 55, 163, Graphics.TOP | Graphics.LEFT);
                	g.setClip(0, 0, getWidth(), getHeight());
					}

                if (frameCounter > 14){
                	g.setClip(app.levelNumber, 177, 34, 15);
                 	g.drawImage(sliderImage, app.levelNumber - 33, 177, Graphics.TOP | Graphics.LEFT);
                	g.setClip(0, 0, getWidth(), getHeight());
                }
                // Positions are written after drawing, so each value shows from the next paint.
                // The first slider runs right from 0 to 123. The second track comes in from 148 to
                // 88 and settles back at 98. The second slider runs from 0 to 122 and ends at 119.
                // Here app.cursor, app.cellTotal and app.levelNumber serve only as x positions.
                switch (frameCounter) {
                    case 0: scrollX = 0;  break;
                    case 1: scrollX = 16; break;
                    case 2: scrollX = 32; break;

                    case 3: app.cursor = 0; break;
                    case 4: app.cursor = 23; break;
                    case 5: app.cursor = 63; break;
                    case 6: app.cursor = 103; break;
                    case 7: app.cursor = 123; break;

                    case 8 : app.cellTotal = 148; break;
                    case 9 : app.cellTotal = 128; break;
                    case 10: app.cellTotal = 108; break;
                    case 11: app.cellTotal = 98; break;
                    case 12: app.cellTotal = 88; break;
                    case 13 : app.cellTotal = 98; break;

                    case 14: app.levelNumber = 0; break;
                    case 15: app.levelNumber = 19; break;
                    case 16: app.levelNumber = 49; break;
                    case 17: app.levelNumber = 99; break;
                    case 18: case 20 : app.levelNumber = 119; break;
                    case 19: app.levelNumber = 122; break;
                }
            }

            // Splash with animated dots; starts the music
            if (app.screenState == -3) {
                // The label uses the device font through drawString, not the bitmap font.
                // (frameCounter / 12) % 3 gives 0, 1 or 2 dots, so 30 gives 2. This block does not
                // advance frameCounter itself.
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);

                StringBuffer sb = new StringBuffer();
                sb.append( getString(67) );
                sb.append("...".substring(0, (frameCounter / 12 ) % 3 ));
                g.drawString( sb.toString() , app.screenCols << 2 , ((app.screenRows << 3 ) -   lineHeight * (2 )) , Graphics.HCENTER | Graphics.TOP );
                // Checked on every paint, so a stopped player is started again while this state
                // lasts. A failure only prints the exception.
                if (app.soundOn){
                    try {
                        if (app.musicPlayer.getState() != javax.microedition.media.Player.STARTED)
                            app.musicPlayer.start();
                    }catch (Exception e) {
                        System.out.println("Exception in creating player object"+e);
                    }
                }
            }

            // Splash on white
             if(app.screenState == -4){
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            }

            // ─── COMMON MENU BACKGROUND AND FRAME ───
            if (app.screenState == -1 || app.screenState == 6
                || app.screenState == -15 || app.screenState == -16 || app.screenState == 7
                || app.screenState == -9 || app.screenState == -10
                || app.screenState == -11 || app.screenState == -12
                || app.screenState == -13 || app.screenState == -14
                || app.screenState == 10 || app.screenState == 11) {
                // These states share the black fill, the backdrop, the frame corners and, except
                // for the states listed below, both scroll markers. drawScene runs before the
                // frame, so the corners are drawn over the scene.
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                    // The renderer's source image is optional. When it is null, only the black
                    // fill is behind the frame.
                    if (renderer.sourceImage != null) {
                        g.drawImage(renderer.sourceImage, getWidth() / 2,
                        getHeight() / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
                    }
                if(app.screenState == -1 )   drawScene(g);

                    // menuImages[4] makes all four upper corners. It is drawn as-is at the top
                    // left and mirrored at the top right. It is also flipped vertically with its
                    // bottom at y 143, and rotated 180 with its right edge at half its width plus
                    // 132. menuImages[2] fills the two bottom corners.
                    g.drawImage(menuImages[4], 0, 0,
                            Graphics.TOP | Graphics.LEFT);

                dg.drawImage(menuImages[4], getWidth(), 0,
                        Graphics.TOP | Graphics.RIGHT,DirectGraphics.FLIP_HORIZONTAL );

                dg.drawImage(menuImages[4], 0, 143, Graphics.BOTTOM |
                                Graphics.LEFT,  DirectGraphics.FLIP_VERTICAL   );
                dg.drawImage(menuImages[4], ( menuImages[4].getWidth() >> 1) + 130  + 2 , 143, Graphics.BOTTOM |
                        Graphics.RIGHT,  180  );

                g.drawImage(menuImages[2], 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                dg.drawImage(menuImages[2], getWidth(), getHeight(),
                        Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);

                if (app.screenState != -12 && app.screenState != -14
                        && app.screenState != -13 && app.screenState != -16
                        && app.screenState != 7 && app.screenState != 6) {
                    dg.drawImage(menuImages[5], (getWidth() ) / 2, 133,
                        Graphics.VCENTER | Graphics.HCENTER,  DirectGraphics.FLIP_HORIZONTAL);
                    dg.drawImage(menuImages[5], (getWidth() ) / 2, getHeight() - 5,
                        Graphics.VCENTER |  Graphics.HCENTER, 180);
                }
            }

            // ─── MESSAGE WITH TWO SOFT KEY LABELS ───
            if (app.screenState == 6 || app.screenState == 7) {
                // A centred message sits at half the height less 30 px. Soft key labels sit at x
                // 10 and 20 px in from the right, 15 px above the bottom. screenCols << 2 is half
                // of screenCols * 8 and screenRows << 3 equals screenRows * 8, the sizes used for
                // the screen all through paint().
                String s = getString(6);
                drawText(g, s, app.screenCols << 2, (app.screenRows << 3 >> 1)- 30,
                        Graphics.HCENTER | Graphics.TOP, highlightColor);
                s = getString(7);
                drawText(g, s, 10, (app.screenRows << 3) - 15, Graphics.TOP
                        | Graphics.LEFT, normalColor);
                s = getString(8);
                drawText(g, s, (app.screenCols << 3) - 20,  (app.screenRows << 3) - 15, Graphics.TOP
                        | Graphics.LEFT, normalColor);
            }

            // Main menu
            if (app.screenState == -1) {
                String s = getString(27);
                drawText(g, s, 10,  (app.screenRows << 3) - 10, Graphics.TOP
                        | Graphics.LEFT, normalColor );
                // Item k of an n-item list lands at screenRows * 6 + lineHeight - (n - 1) *
                // lineHeight / 2 + k * lineHeight, since the -10 and +10 cancel; this centres the
                // list on screenRows * 6 + lineHeight. y is recomputed for each item, so the +=
                // does not accumulate. The item equal to app.cursor gets the highlight sheet.
                for (int iIndex = 0; iIndex <= 5; iIndex++) {
                    s = getString(iIndex);
                    int x  = app.screenCols * 8 / 2;
                    int y  = app.screenRows * 6 + lineHeight - 5 * lineHeight / 2;
                    y -= 10;
                    drawText(g, s, x, y += (iIndex - 0) * lineHeight + 10, Graphics.HCENTER | Graphics.TOP,
                            app.cursor == iIndex - 0 ? highlightColor : normalColor);
                }
            }

            // Three-option menu with a note on locked options
            if (app.screenState == -9) {
                String s = getString(27);
                drawText(g, s, 10, (app.screenRows << 3) - 10, Graphics.TOP
                        | Graphics.LEFT, normalColor );
                s = getString(32);
                drawText(g, s,(app.screenCols << 3) -  30,   (app.screenRows << 3) - 10,Graphics.RIGHT
                        | Graphics.BOTTOM, normalColor);
                for (int iIndex = 19; iIndex <= 21; iIndex++) {
                    s = getString(iIndex);
                    int x = app.screenCols * 8 / 2;
                    int y = app.screenRows * 6 + lineHeight - 2 * lineHeight / 2;
                    y -= 10;
                    drawText(g, s, x, y += (iIndex - 19) * lineHeight + 10 , Graphics.HCENTER |
                            Graphics.TOP, app.cursor == iIndex - 19 ? highlightColor : normalColor);
                }
                // The note shows only when an option after the first is highlighted and
                // app.unlockLevel is 0. The line budget is screenRows * 8 / lineHeight -
                // lineHeight + 2; for 208 px that is 20 - 10 + 2 = 12, so 11 lines are drawn.
                if (app.cursor > 0 && app.unlockLevel     == 0) {
                    s = getString(35);
                    drawWrappedText(g, s, (app.screenCols << 3), (((app.screenRows << 3)  )/ lineHeight) - lineHeight + 2,
                            (( app.screenRows << 3 ) >> 1) - 40  );
                }
            }

            // Two-option menu
             if (app.screenState == -15) {
                String s = getString(27);
                drawText(g, s, 10, (app.screenRows << 3) - 10, Graphics.TOP
                        | Graphics.LEFT, normalColor );
                s = getString(32);
                drawText(g, s, (app.screenCols << 3) - 30,   ( (app.screenRows << 3) -  10  ), Graphics.RIGHT
                        | Graphics.BOTTOM, normalColor );
                for (int iIndex = 9; iIndex <= 10; iIndex++) {
                    s = getString(iIndex);
                    int x = app.screenCols * 8 / 2;
                    int y = app.screenRows * 6 + lineHeight - 1 * (lineHeight) / 2;
                    y -= 10;
                    drawText(g, s, x, y += (iIndex - 9) * lineHeight + 10 ,
                            Graphics.HCENTER | Graphics.TOP, app.cursor == iIndex - 9 ? highlightColor : normalColor);
                }
            }

            // Text page with two soft key labels
             if (app.screenState == -16) {

                // The wrap width is twice the width of panelImages[1] less 12, the same inner
                // width the in-game panels use, and the text starts at y 40. Both soft key labels
                // here use the highlight sheet.
                String s  = getString(66);
                int x = ((panelImages[1].getWidth()) - (6  * 2)) << 1;
                   drawWrappedText(g, s, x, ((app.screenRows << 3)/ lineHeight), 40);

                s = getString(7);
                drawText(g, s, 10, (app.screenRows << 3) - 15,  Graphics.TOP
                        | Graphics.LEFT, highlightColor );
                s = getString(8);
                drawText(g, s, (app.screenCols << 3) - 20, (app.screenRows << 3) - 15,  Graphics.TOP
                        | Graphics.LEFT, highlightColor );
            }

            // Three-option menu with a description of the selected option
            if (app.screenState == -10) {
                String s = getString(27);
                drawText(g, s, 10,  (app.screenRows << 3) - 10,
                        Graphics.TOP | Graphics.LEFT, normalColor);
                s = getString(32);
                drawText(g, s, (app.screenCols << 3) - 35,  (app.screenRows << 3) - 10,
                        Graphics.RIGHT | Graphics.BOTTOM, normalColor);
                for (int iIndex = 14; iIndex <= 16; iIndex++) {
                    s = getString(iIndex);
                    int x = app.screenCols * 8 / 2;
                    int y = app.screenRows * 6 + lineHeight - 2 * (lineHeight) / 2;
                    y -= 10;
                    drawText(g, s, x, y += (iIndex - 14) * lineHeight + 10,
                            Graphics.HCENTER | Graphics.TOP, app.cursor == iIndex - 14 ? highlightColor : normalColor);
                }
                // The description follows the highlighted option, so cursor 0, 1 and 2 pick
                // strings 36, 37 and 38.
                s = getString(36 + app.cursor);
                drawWrappedText(g, s, (app.screenCols << 3), (((app.screenRows << 3)  )/ lineHeight) - lineHeight + 2, 40);
            }

            // Settings menu with sound on/off
            if(app.screenState == -11){
                    String s = getString(27);
                    drawText(g, s, 10, (app.screenRows << 3) - 10,
                            Graphics.TOP | Graphics.LEFT, normalColor);
                    s = getString(32);
                    drawText(g, s, (app.screenCols << 3) - 35, (app.screenRows << 3) - 10,
                            Graphics.RIGHT | Graphics.BOTTOM, normalColor);
                    for (int iIndex = 22; iIndex <= 24; iIndex++) {
                    	StringBuffer sBuffer = new StringBuffer();
                    	sBuffer.append( getString(iIndex));
                    	// Only the first item carries the sound state: string 25 when app.soundOn
                    	// is set, 26 otherwise.
                    	if(iIndex == 22 )
                        	sBuffer.append ( (app.soundOn  ) ? getString(25):getString(26));
                    	s = sBuffer.toString() ;
                        int x = (app.screenCols) << 2;
                        int y = app.screenRows * 6 + lineHeight - 2 * (lineHeight ) / 2;
                        y -= 10;y += (iIndex - 22) * lineHeight + 10 ;
                        drawText(g, s, x, y, Graphics.HCENTER | Graphics.TOP,
                                app.cursor == iIndex - 22 ? highlightColor : normalColor);
                    }
                }

            // Scrolling text page
            if (app.screenState == -12 ) {
 				// String 32 goes 40 px in from the right edge. The page text starts at y 10 and
 				// scrolls through scrollOffset, like the -14 page below.
 				String s = getString(32);
                drawText(g, s, (app.screenCols << 3) - 40,   (app.screenRows << 3) - 10,
                            Graphics.TOP | Graphics.LEFT, normalColor);
                s = getString(11);
				drawWrappedText(g, s, app.screenCols << 3 , (((app.screenRows << 3) ) / lineHeight) - lineHeight + 2, 10);
            }

            // Scrolling text page
            if (app.screenState == -14  ) {
            	String s = getString(12);
				drawWrappedText(g, s, app.screenCols << 3, ((app.screenRows << 3 )  / lineHeight) - lineHeight + 2,
                        10 );
                s = getString(32);
                drawText(g, s, (app.screenCols << 3) - 40,   (app.screenRows << 3) - 10,
                            Graphics.TOP | Graphics.LEFT, normalColor);
            }

            // Highscores; the slot being entered blinks at the cursor
            if (app.screenState == -13 ) {
                // frameCounter cycles 0..9 here. (frameCounter / 2) % 2 is 0 for 0, 1, 4, 5, 8 and
                // 9, so the character at app.cursor in the slot being entered is blanked on those
                // paints. scrollOffset is pinned to 0, so the table never scrolls.
                frameCounter = frameCounter > 8 ? 0 : frameCounter + 1;
            	scrollOffset = 0 ;
                StringBuffer sb = new StringBuffer(0);

                for (int i = 0; i < 5; i++) {
                        if (app.selectedSlot == i) sb.append("^~");
                        else sb.append("^");

                        String name = app.highScoreNames[i].trim();

                        if (app.selectedSlot == i && (frameCounter / 2) % 2 == 0) {
                            StringBuffer tmp = new StringBuffer(name);
                            // app.cursor indexes the trimmed name, so setCharAt needs it to be
                            // below that name's length.
                            tmp.setCharAt(app.cursor, ' ');
                            name = tmp.toString();
                        }

                        // An entry reads rank, dot, name, " - " and the score padded on the left
                        // to 6 characters, so 1234 becomes "  1234".
                        sb.append(i + 1).append('.').append(' ');

                        sb.append(name + " - " );
						StringBuffer sBuffer = new StringBuffer(("" + app.highScores[i]));
						while (sBuffer.length() < 6) { sBuffer.insert(0, ' '); }
						sb.append(sBuffer);
					}

					String s = sb.toString();
					// The line budget passed is twice screenRows * 8 / lineHeight, with rows
					// starting at y 25. The title, string 2, is drawn after the table at y 20.
					drawWrappedText(g, s, app.screenCols * 8, ((app.screenRows) * 8 )/ lineHeight*2 , 25 );
	                s = getString(2);
                   	drawText(g, s, app.screenCols << 2, 20, Graphics.HCENTER|Graphics.TOP, highlightColor);

                    // While a name is being entered (selectedSlot not -1), string 28 shows at x
                    // 10. Otherwise string 32 shows 40 px in from the right edge.
                    s = getString(app.selectedSlot == -1 ? 32 : 28);
                    drawText(g, s, app.selectedSlot != -1 ? 10 : (app.screenCols << 3) - 40,   (app.screenRows << 3) - 10,
                            Graphics.TOP | Graphics.LEFT, normalColor);

            }
        }

        // ═══════════════════════════════════════════════════════
        // GAMEPLAY SCREEN RENDERING (screenState >= 29)
        // ═══════════════════════════════════════════════════════
        if (app.screenState >= 29) {

            // Runs at (0, 0) on every gameplay paint, so everything after it is drawn over its
            // output.
            renderer.render(g, 0, 0);

            // Compute time display
            long secs = app.timeLeft / 15;
            // app.timeLeft is divided by 15 to get seconds and shown as m:ss with a zero-padded
            // seconds part. 1500 gives 100 s, shown as "1:40", and 65 s shows as "1:05".
            StringBuffer sb = new StringBuffer();
            sb.append( secs / 60  +":") ;
            if (secs % 60 < 10) sb.append("0");
            sb.append(secs % 60);

            // Draw time/score based on game mode
            g.setColor(0xFFFFFF );
            // The clock shows only in state 29, in game mode 2 or any nonzero challenge mode. Its
            // x is the right edge less 10 px per character.
            if(app.screenState == 29 && (app.gameMode == 2 || app.challengeMode != 0)  ){
                drawText(g, sb.toString(), (app.screenCols << 3) - sb.length() * 10, (app.screenRows << 3) - 16,
                        Graphics.TOP | Graphics.LEFT, normalColor);
			                }

            // Outside challenge mode 1, each counter is weighted by app.gameMode: 5 per wrong, 10
            // per right, 50 per bonus and 250 per jackpot. In mode 2 with 1 wrong, 3 right and 1
            // jackpot that adds 10 + 60 + 500 = 570 to app.totalScore. Challenge mode 1 shows
            // app.totalScore instead, plus 2000 once app.winTimer is nonzero.
            if(app.screenState == 29 && (app.challengeMode != 1  ) ){
                sb.setLength(0);
                sb.append(app.totalScore + app.wrongCount * 5 * app.gameMode + app.rightCount * 10 * app.gameMode+
                    app.bonusCount * 50 * app.gameMode + 250 * app.jackpots * app.gameMode);
            	drawText(g, sb.toString(), 5,    (app.screenRows << 3) - 16,
						Graphics.TOP | Graphics.LEFT, normalColor);
            }
            else if(app.screenState == 29   ){

           		sb = new StringBuffer();
            	sb.append( (app.totalScore + (app.winTimer == 0 ? 0 : 2000))  );
               	drawText(g, sb.toString(), 5,   (app.screenRows << 3) - 16, Graphics.TOP | Graphics.LEFT, normalColor);
            }

            // app.hintTimer counts paints. String 74 on a black strip stays while it is positive
            // and the count drops by one per paint; a state change zeroes it.
            if(app.screenState == 29 && app.hintTimer > 0   ){
                app.hintTimer--;
                g.setColor(0x000000);
                g.fillRect(16, (22) + 1, 151 , 11);
                drawText(g, getString(74), app.screenCols << 2, (22) + 1,    Graphics.HCENTER|Graphics.TOP,
                      highlightColor  );
            }

            // Sliding panel with pause menu, messages and pages
            if( app.screenState == 31 || (app.screenState >= 41  && app.screenState <= 47 + 8)){
                // frameCounter rises by 15 per paint while below 55, so panelImages[0] slides in
                // at x 15, 30, 45 and 60. From 60 the full panel is drawn on every paint, and
                // app.clearKeys() keeps being called until the counter has moved past 64.
                final int PANEL_MOVE = 15;
                if (frameCounter < 55) {
                        frameCounter  += PANEL_MOVE;
                        g.drawImage(panelImages[0], frameCounter, (app.screenCols << 2) - 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
                        app.clearKeys();
                } else {
                        if (frameCounter ++ < 65 ) {
                            app.clearKeys() ;
                        }
                        // One quarter image is mirrored into a full panel. It is drawn as-is at x
                        // 55, flipped horizontally one width to the right, flipped vertically one
                        // height lower, and rotated 180 diagonally; each copy is centred on its
                        // point.
                        g.drawImage(panelImages[1], 55 , (app.screenCols << 2) - 30, Graphics.HCENTER | Graphics.VCENTER);
                        dg.drawImage(panelImages[1], 55 + panelImages[1].getWidth(), (app.screenCols << 2) - 30, Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
                        dg.drawImage(panelImages[1], 55 , (app.screenCols << 2) + panelImages[1].getHeight() - 30, Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_VERTICAL);
                        dg.drawImage(panelImages[1], 55 + panelImages[1].getWidth(), (app.screenCols << 2) + panelImages[1].getHeight() - 30, Graphics.HCENTER | Graphics.VCENTER, 180);

                        // Message panels
                        if(app.screenState == 42 ){
                        	// The message follows the game mode: 1 gives string 45, 2 gives 46 and
                        	// any other mode 47.
                        	String s = getString((app.gameMode == 1 ? 45 :(app.gameMode == 2 ? 46 : 47 ))  );
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - (6 * 2)) << 1, ((app.screenRows << 3)  ) / lineHeight, 40 );
                        }
                        else if(app.screenState == 43 ){
                        	String s = getString(48);
                        	// State 43 uses half-height sizes: a budget of screenRows * 4 /
                        	// lineHeight lines, starting at screenRows * 4 - 4 * lineHeight.
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - (6 * 2)) << 1, ((app.screenRows << 2)  ) / lineHeight,
                                   (((app.screenRows << 2)  ) - 4 * lineHeight) );
                        }

                       else if(app.screenState == 44 ){
                        	String s = getString(app.challengeMode != 1 ? 49  :  50   );
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - (6 * 2)) << 1, ((app.screenRows << 3)  ) / lineHeight, 40 );
                        }

                       else if(app.screenState == 45 ){
                        	String s = getString(51 );
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - ( 6 * 2)) << 1, ((app.screenRows << 3 )) / lineHeight,
                                    40 );
                        }
                        // Pages with an animated picture
                        else if( app.screenState >= 47 && app.screenState <= 47 + 8  ){
                        	// app.cursor rises once per paint, but only after the panel has
                        	// settled, and paint() zeroed it on entry, so the animation starts on
                        	// its first frame. Page 47 + k shows string 52 + k. These pages wrap
                        	// at twice the quarter width less 6, so their lines run 12 px wider
                        	// than on the other panels.
                        	app.cursor++;
                        	String s = getString(52 + (app.screenState- 47) );
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - (6 * 1)) << 1, ((app.screenRows << 3 )  ) / lineHeight, 35 );
                        }

                        // IN-GAME PAUSE MENU
                       else if(app.screenState == 31 ){
                       		// The three items are centred on screenRows * 3 + lineHeight, the same
                       		// formula as the full-screen menus but for the upper half. The middle
                       		// item carries the sound state.
                       		for (int iIndex = 30; iIndex <= 32; iIndex++) {
                       			String s;
                       			if(iIndex == 31 )
                      				 s= getString(iIndex ) + " : " + (app.soundOn  ? getString(25):getString(26)) ;
                       			else	 s= getString(iIndex );

                            	int x = app.screenCols * 8 / 2;
                            	int y = app.screenRows * 3 + lineHeight - 2 * lineHeight / 2;
                            	y -= 10;

                            	drawText(g, s , x, y += (iIndex - 30) * lineHeight + 10,
                                Graphics.HCENTER | Graphics.TOP, app.cursor == iIndex - 30 ? highlightColor : normalColor);

                    		}
                       }
                       	// Message chosen by maxUnlock
						else if(app.screenState == 41)   {
                       		// app.maxUnlock picks the message counting from 1: a value of 1 gives
                       		// string 69 and 2 gives 70.
                       		String s = getString(69 + app.maxUnlock - 1);
                        	drawWrappedText(g, s, (panelImages[1].getWidth( ) - (6 * 2)) << 1, ((app.screenRows << 3)  ) / lineHeight,
                                40);
						 }

                                // Every settled sliding-panel state, the pause menu included, ends
                                // with string 27 at the bottom left.
                                String s = getString(27);
                                drawText(g, s, 10, (app.screenRows << 3) - 15,
                                        Graphics.TOP | Graphics.LEFT, normalColor);

                    } }
            // Panel already in place
            else if (app.screenState >= 32 && app.screenState <= 36) {
                // States 32 to 36 skip the slide. frameCounter is pinned at 55 and the four-part
                // panel is drawn in its final place straight away.
                frameCounter = 55;
                g.drawImage(panelImages[1], frameCounter, (app.screenCols << 2) - 30, Graphics.HCENTER | Graphics.VCENTER);
                dg.drawImage(panelImages[1], frameCounter + panelImages[1].getWidth(), (app.screenCols << 2) - 30, Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
                dg.drawImage(panelImages[1], frameCounter, (app.screenCols << 2) + panelImages[1].getHeight() - 30, Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_VERTICAL);
                dg.drawImage(panelImages[1], frameCounter + panelImages[1].getWidth(), (app.screenCols << 2) + panelImages[1].getHeight() - 30, Graphics.HCENTER | Graphics.VCENTER, 180);

                // Level summary with score and counters
                if (app.screenState == 32) {
                    // The first line is string 39, the level number and string 68. Next come
                    // string 64 with this level's points (the weighted counters, without
                    // totalScore), then string 75 and app.totalScore.
                    String s = getString(39) + " " + app.levelNumber + " " + getString(68);
                    drawText(g, s, app.screenCols << 2, 40, Graphics.HCENTER | Graphics.TOP, highlightColor);
                    s = getString(64) + (app.wrongCount * 5 * app.gameMode + app.rightCount * 10 * app.gameMode
                            + app.bonusCount * 50 * app.gameMode + 250 * app.jackpots * app.gameMode);
                    drawText(g, s, app.screenCols << 2, 45 + lineHeight, Graphics.HCENTER | Graphics.TOP, normalColor);
                    s = getString(75);
                    drawText(g, s, app.screenCols << 2, 45 + 2 * lineHeight + 3, Graphics.HCENTER | Graphics.TOP, highlightColor);
                    s = "" + app.totalScore;
                    drawText(g, s, app.screenCols << 2, 45 + 3 * lineHeight + 3, Graphics.HCENTER | Graphics.TOP, highlightColor);
                    // Counters are joined with "^ " so each starts a new line, and any counter
                    // that is 0 is left out. The text opens with "^ ", so its first line is blank.
                    sb.setLength(0);
                    sb.append("^ ");
                    for (int iIndex = 40; iIndex <= 43; iIndex++) {
                        switch (iIndex - 40) {
                            case 0:
                                if (app.wrongCount > 0) {
                                    sb.append(getString(iIndex));
                                    sb.append(app.wrongCount);
                                    sb.append("^ ");
                                }
                                break;
                            case 1:
                                if (app.rightCount > 0) {
                                    sb.append(getString(iIndex));
                                    sb.append(app.rightCount);
                                    sb.append("^ ");
                                }
                                break;
                            case 2:
                                if (app.bonusCount > 0) {
                                    sb.append(getString(iIndex));
                                    sb.append(app.bonusCount);
                                    sb.append("^ ");
                                }
                                break;
                            case 3:
                                if (app.jackpots > 0) {
                                    sb.append(getString(iIndex));
                                    sb.append(app.jackpots);
                                    sb.append("^ ");
                                }
                                break;
                        }
                    }
                    // Rows start at yOffset 45 + 3 * lineHeight with the usual 10 px added. With
                    // lineHeight 10 the blank line sits at 85 and the first counter at 95, below
                    // the total at 78. In state 32, drawWrappedText starts each row at x 30.
                    drawWrappedText(g, sb.toString(), (panelImages[1].getWidth() - 6) << 1, 10, 45 + 3 * lineHeight);
                }

                // Repeats the centred message and soft key labels of menu states 6 and 7, drawn
                // over the panel.
                if (app.screenState == 36) {
                    String s = getString(6);
                    drawText(g, s, app.screenCols << 2, (app.screenRows << 3 >> 1) - 30,
                            Graphics.HCENTER | Graphics.TOP, highlightColor);
                    s = getString(7);
                    drawText(g, s, 10, (app.screenRows << 3) - 15, Graphics.TOP | Graphics.LEFT, normalColor);
                    s = getString(8);
                    drawText(g, s, (app.screenCols << 3) - 20, (app.screenRows << 3) - 15,
                            Graphics.TOP | Graphics.LEFT, normalColor);
                }
                else if (app.screenState == 33) {
                    // Three centred lines around mid-height: string 44 is 15 px above screenRows *
                    // 4, string 63 is at it, and the total is 15 px below.
                    String s = getString(44);
                    drawText(g, s, app.screenCols << 2, (app.screenRows << 2) - 15,
                            Graphics.HCENTER | Graphics.TOP, highlightColor);
                    s = getString(63);
                    drawText(g, s, app.screenCols << 2, app.screenRows << 2, Graphics.HCENTER | Graphics.TOP, normalColor);
                    s = "" + app.totalScore;
                    drawText(g, s, app.screenCols << 2, (app.screenRows << 2) + 15,
                            Graphics.HCENTER | Graphics.TOP, highlightColor);
                }
                else if (app.screenState == 34) {
                    String s = getString(61);
                    drawWrappedText(g, s, (panelImages[1].getWidth() - (6 * 2)) << 1, (app.screenRows << 3) / lineHeight, 40);
                }
                else if (app.screenState == 35) {
                    String s = getString(62);
                    drawWrappedText(g, s, (panelImages[1].getWidth() - (6 * 2)) << 1, (app.screenRows << 3) / lineHeight, 40);
                }

                // Each settled panel state except 36, which draws its own labels, shows string 27
                // at the bottom left.
                if (app.screenState != 36) {
                    String s = getString(27);
                    drawText(g, s, 10, (app.screenRows << 3) - 15, Graphics.TOP | Graphics.LEFT, normalColor);
                }
            }
        }
    }



	// ═══════════════════════════════════════════════════════════════
    // DRAW SCENE — intro scene on the main menu, built up step by step
    // ═══════════════════════════════════════════════════════════════
    public void drawScene(Graphics g){
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // The static sceneStep picks the step in bands of 10. Each call adds 8, so a band
        // is shown for one or two paints and the last band holds once the value passes 148.
        if(sceneStep < 10 ){
            // Band 0, reached at sceneStep 0 and 8, draws menuImages[1] pieces and sprites in
            // scattered places. A number as the last argument of dg.drawImage is a DirectGraphics
            // rotation in degrees, and the FLIP constants mirror the image.
            g.drawImage(menuImages[1], -32, 53, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 38, -1, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 68, 10, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 139, -15, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage(menuImages[1], 136, 57, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuImages[1], 142, 89, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 139, -15, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 124, 90, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 100, 114, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 70, 109, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 54, 94, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 21, 94, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[4], 5, 51, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[8], -8, 85, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.drawImage( spriteImages[1], 37, -1, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[3], 67, 9, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[4], 116, 1, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[2], 116, 1, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[9], 127, 125, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[9], 101, 126, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[8], 69, 126, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[5], 21, 126, Graphics.TOP | Graphics.LEFT);
        }
        else  if(sceneStep >= 10 && sceneStep < 20){
            // Band 1, at sceneStep 16, draws the same kinds of pieces in new positions, and later
            // bands keep moving them.
            dg.drawImage(menuImages[1], 38, 19, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 68, 31, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 114, -6, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 137, 16, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage(menuImages[1], 106, 56, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 124, 70, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 100, 85, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 100, 85, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 70, 99, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 53, 74, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 53, 74, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage(menuImages[1], -25, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 19, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[3], 67, 29, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[4], 115, 21, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.drawImage( spriteImages[2], 138, 16, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[2], 138, 56, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[9], 100, 116, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[9], 100, 116, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[8], 68, 116, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage( spriteImages[2], 53, 109, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[0], 21, 74, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[8], 9, 90, Graphics.TOP | Graphics.LEFT, 90);
        }
        else if(sceneStep >= 20 && sceneStep < 30){
            dg.drawImage(menuImages[1], 37, 39, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 67, 54, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage(menuImages[1], 50, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuImages[1], 76, 56, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 114, 6, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 138, 36, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 21, 54, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], -6, 88, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 51, 54, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 70, 79, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 100, 81, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage(menuImages[1], 124, 50, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[6], 35, 16, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 39, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[1], 67, 54, Graphics.TOP | Graphics.LEFT, 180);
            dg.drawImage( spriteImages[3], 88, 51, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[2], 111, 56, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[3], 114, 36, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[2], 138, 36, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[0], 21, 87, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[8], 31, 88, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[2], 52, 89, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[8], 70, 106, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[9], 99, 113, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[5], 127, 85, Graphics.TOP | Graphics.LEFT, 90);
        }
        else if(sceneStep >= 30 && sceneStep < 40){
            dg.drawImage(menuImages[1], 22, 43, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 35, 2, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 52, 28, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 114, 26, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 124, 40, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage(menuImages[1], 124, 4, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 37, 57, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 54, 84, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 70, 70, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 100, 59, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 139, 66, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage(menuImages[1], 79, 89, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[6], 35, 29, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[2], 51, 59, Graphics.TOP | Graphics.LEFT, 180);
            dg.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage( spriteImages[2], 86, 56, Graphics.TOP | Graphics.LEFT, 90);
            dg.drawImage( spriteImages[4], 105, 51, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            dg.drawImage( spriteImages[4], 115, 59, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage( spriteImages[5], 127, 65, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[8], 40, 90, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage( spriteImages[7], 53, 116, Graphics.TOP | Graphics.LEFT, 180);
            dg.drawImage( spriteImages[8], 70, 98, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage( spriteImages[9], 99, 91, Graphics.TOP | Graphics.LEFT, 90);
        }
        else if(sceneStep >= 40 && sceneStep < 50){
            // From band 4 fewer menuImages[1] pieces remain and sprite 11 joins. It sits at x 171
            // here, at 134 in band 5 and at 117 from band 6 on.
            dg.drawImage(menuImages[1], 35, 12, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 53, 69, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage(menuImages[1], 29, 90, Graphics.TOP | Graphics.LEFT);
            dg.drawImage(menuImages[1], 99, 90, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[6], 35, 39, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[2], 53, 55, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[2], 85, 56, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[4], 115, 70, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[8], 58, 89, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[7], 53, 107, Graphics.TOP | Graphics.LEFT, 90);
            g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[11], 171, 60, Graphics.TOP | Graphics.LEFT);
        }
        else if(sceneStep >= 50   && sceneStep < 60){
            dg.drawImage(menuImages[1], 35, 35, Graphics.TOP | Graphics.LEFT, 270);
            dg.drawImage(menuImages[1], 53, 74, Graphics.TOP | Graphics.LEFT, 270);
            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 35, 39, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[3], 67, 63, Graphics.TOP | Graphics.LEFT, 180);
            dg.drawImage( spriteImages[2], 85, 57, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[11], 134, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[6], 35, 69, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[7], 53, 100, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[4], 115, 90, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
               }
        else if(sceneStep >= 60 && sceneStep < 70)  {
            // From band 6 only sprites are drawn. Bands 6 and 7 differ only in where sprite 3
            // sits: (67, 63) in band 6 and (66, 59) in band 7.
            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[3], 67, 63, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
               }
        else if(sceneStep >= 70 && sceneStep < 80){
            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
            dg.drawImage( spriteImages[3], 66, 59, Graphics.TOP | Graphics.LEFT, 180);
            g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
       }
        else if(sceneStep >= 80 && sceneStep < 90)      {
            // Bands 8 to 14 share one layout. Sprite 10 steps through (132, 5) unturned, (129, 30)
            // at 90, (132, 50) at 180, (128, 75) at 270, (132, 81) and (132, 88). Sprite 3 is
            // turned 90, 180 and 270 in bands 11 to 13.
            g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
            g.drawImage( spriteImages[10], 132, 5, Graphics.TOP | Graphics.LEFT);
       }
        else if(sceneStep >= 90 && sceneStep < 100){
          g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[10], 129, 30, Graphics.TOP | Graphics.LEFT, 90);
       }
        else if(sceneStep >= 100 && sceneStep < 110)     {
          g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[10], 132, 50, Graphics.TOP | Graphics.LEFT, 180);

       }
        else if(sceneStep >= 110 && sceneStep < 120)      {
          g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT, 90);
          g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[10], 128, 75, Graphics.TOP | Graphics.LEFT, 270);


       }
        else if(sceneStep >= 120 && sceneStep < 130 ) {
          g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT, 180);
          g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[10], 132, 81, Graphics.TOP | Graphics.LEFT);

       }
        else if(sceneStep >= 130 && sceneStep < 140)  {
          g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
          dg.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT, 270);
          g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
          g.drawImage( spriteImages[10], 132, 88, Graphics.TOP | Graphics.LEFT);

        }
        else if(sceneStep >= 140)        {
        // Nothing in this class lowers the static sceneStep, and paint()'s state-change reset
        // leaves it alone, so later calls keep drawing this layout.
        g.drawImage( spriteImages[0], 21, 56, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[1], 37, 63, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[2], 52, 55, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[3], 67, 59, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[2], 83, 57, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[4], 102, 51, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[5], 127, 56, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[11], 117, 60, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[2], 138, 60, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[6], 35, 88, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[7], 53, 85, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[8], 70, 90, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[8], 85, 88, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[9], 100, 84, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[4], 115, 91, Graphics.TOP | Graphics.LEFT);
        g.drawImage( spriteImages[10], 132, 88, Graphics.TOP | Graphics.LEFT);

        }


        // Resets the clip to screenCols * 8 by screenRows * 8 before paint() draws the menu frame
        // over the scene.
        g.setClip(0, 0, (app.screenCols << 3), (app.screenRows << 3));
        if(sceneStep < 149) sceneStep += 8;
    }

    // ═══════════════════════════════════════════════════════
    // HELPER — Map key code to our internal key state array.
 	// KEY PRESS/RELEASE
  	// ═══════════════════════════════════════════════════════
    private void setKeyState(int keyCode, boolean state) {
        try {
            // getGameAction maps the key to a MIDP game action. GAME_C (11) and GAME_D (12) are
            // dropped before any remap, so those slots are filled only by codes -6 and -7; code -5
            // and the 0 key take slots 14 and 13. An exception, such as getGameAction rejecting an
            // unknown code, is ignored.
            int action = getGameAction(keyCode);
            // Actions 11 and 12 are kept for the soft keys
            if(action == 12 || action == 11) return;
            if(keyCode == -5) action = 14;
            if(keyCode == KEY_NUM0) action = 13;
            if(keyCode == -7) action = 12;
            if(keyCode == -6) action = 11;
            if (action < 15) {
                keyStates[action] = state;
            }
        } catch (Exception e) { }
    }

    /**
     * Digit keys KEY_NUM0 to KEY_NUM9 are ignored on press outside state 29, so slot 13 is set
     * only during play. Releases always pass through, so a key held across a state change is still
     * cleared.
     */
    protected void keyPressed(int keyCode) {  if(app.screenState != 29 && (keyCode <  (KEY_NUM0 + 10) && keyCode > (KEY_NUM0 - 1))) return; setKeyState(keyCode, true); }
    protected void keyReleased(int keyCode) { setKeyState(keyCode, false); }
}
