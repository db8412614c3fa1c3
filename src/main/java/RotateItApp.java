/*
 * Runs a rotation puzzle game as a MIDP MIDlet. The board holds triangular, square or hexagonal
 * cells, each split into coloured slots that neighbouring cells share; rotating the cell under the
 * cursor shifts its colours, and a cell whose slots all match is cleared for points and progress.
 * run(), on a thread that startApp starts once, loads tiles and persisted settings and drives the
 * menus through screenState, then plays levels in a loop paced to at least 60 ms per frame, where
 * each frame calls updateBoard, updateEvents, the match scan and input handling. The board lives
 * in static arrays that setupBoard rebuilds, so it must run whenever pieceSize or the board size
 * changes and before any board method. Settings, high scores and a resumable game are read from
 * one RecordStore record at startup and written back only by destroyApp.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the whole menu and game loop can live in run() on gameThread, while the
 * MIDlet lifecycle methods only start that thread or save and exit.
 */
public class RotateItApp extends MIDlet implements Runnable {
    /**
     * Single player for the current tune: a new one is created only after the previous one is
     * closed, and the field stays null when sound was off during the intro and no game has started
     * yet.
     */
    public static Player musicPlayer;
    /**
     * Canvas width divided by 8, set in run(). Shifting left by 2 gives half the width in pixels
     * for centring the board, and shifting left by 3 gives the width back, rounded down to a
     * multiple of 8; a 176-pixel canvas gives 22 and a centre of 88.
     */
    public static int screenCols;
    /**
     * Frames left during which timeLeft and survival-mode decay stand still; matching a cell that
     * carries a type 2 event sets it to 225, and the frame loop counts it down once per frame.
     */
    public static int pauseTimer = 0;
    /**
     * Cursor animation counter: the frame loop raises it and resets it at 8 or 12, so it normally
     * runs 1 to 7 and then 0, giving cursor frames 248 to 251. rotatePiece sets it to 8, so the
     * next frames show 9, 10 and 11 (frames 252, 253, 253) before it wraps at 12.
     */
    public static int animTick = 0;
    /**
     * Canvas height divided by 8, used like screenCols for vertical centring and for placing the
     * HUD.
     */
    public static int screenRows;
    /**
     * Level progress from 0 to 100, drawn as a bar one pixel per point. Clears raise it, while
     * type 7 events and survival decay lower it, and every change is clamped to that range.
     */
    public static int progress = 0;
    /**
     * 0 means no background image and 1 to 5 select /BG_n.png; the options menu cycles it modulo
     * 6, and it is persisted.
     */
    public static int backgroundIndex = 0;
    /**
     * Row of the high-score table whose name is being entered, or -1 when no entry is being
     * edited.
     */
    public static int selectedSlot = -1;
    /**
     * Added to every sprite position passed to the renderer; run() fixes this pair before play and
     * hands the same pair to renderer.setScroll.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Per cell, the index of its first entry in slotCells; setupBoard sets cell i to i *
     * pieceSize. A negative value marks a disabled cell that matching, drawing and cursor moves
     * skip, while the win checks reach it through Math.abs.
     */
    private static int[] cellStarts;
    /**
     * Holds pieceSize entries per cell, each an id into slotValues and slotTimers. When two cells
     * hold the same id they share that slot, so rotating one cell also changes the colour its
     * neighbour shows at that edge.
     */
    private static int[] slotCells;
    /**
     * Indexed by slot id. Each value is a base (0 for squares, 56 for triangles, 152 for hexagons)
     * plus a colour from 0 to 3, plus 4 when highlighted. The value is also the sprite index
     * passed to the renderer and to spriteWidth, with offsets such as +8 selecting related
     * sprites.
     */
    private static int[] slotValues;
    /**
     * Per slot id. 0 means idle. A negative value, set by a rotation, counts up to 0 while the
     * slot is hidden. A positive value means the slot is clearing: updateBoard advances it once a
     * frame, it jumps from 13 to 20, the colour is refilled at 21, and it returns to 0 after 35.
     */
    private static int[] slotTimers;
    /**
     * 3, 4 or 6, chosen in the piece menu or restored from savedState. It selects the slot layout,
     * the sprite base and every geometry branch, so setupBoard must run after it changes.
     */
    static int pieceSize;
    /**
     * Number of the tune currently loaded as <n>.mid; the music key cycles it from 0 to maxUnlock.
     */
    public static byte musicTrack = 0;
    /**
     * Climbs by 2 per frame to 40 in updateMusic, and only at 40 is the tune started. drawGame
     * shows the loading animation below 40 and the track number at 40.
     */
    public static byte musicTimer = 0;
    /**
     * Highest tune unlocked, from 0 to 5: the total plus the current level's points, divided by
     * 1500 and capped at 5. It is persisted, and the frame loop only ever raises it.
     */
    public static byte maxUnlock = 0;
    /**
     * Resumable game: index 0 holds the level, 1 pieceSize, 2 totalScore and 3 gameMode. A value
     * above zero at index 0 makes the main menu offer to continue; the array is persisted with the
     * other settings.
     */
    public static int[] savedState;
    private static Image bottomImage;
    private static Image bottomFillImage;
    private static Image soundtrackAnim;
    private static Image topImage;
    private static Image topFillImage;
    private static Image topGlow1;
    private static Image topGlow2;
    private static Image topGlow3;
    private static Image verticalFillImage;
    private static Image verticalMoveImage;
    /**
     * Number of cells, boardRows * boardCols: 25 for a 5x5 square or hexagon board, 28 for a
     * triangle board 7 wide and 4 high.
     */
    static int cellTotal;
    static int boardRows;
    static int boardCols;
    /**
     * Count of slots whose timer is nonzero, plus extra increments that block actions. The frame
     * loop recomputes it, and zero means the board is idle enough to detect matches, check a win,
     * swap hints or rotate.
     */
    static byte busyCount = 0;
    static int cursorRow = 0;
    static int cursorCol = 0;
    /**
     * 1, 2 or 4 from the mode menu, and also the multiplier in every points formula. Mode 2 ends
     * on timeLeft and is the only mode that keeps type 9 events; mode 4 starts progress at 50 and
     * ends when it drains to 0.
     */
    static int gameMode = 1;
    /**
     * 0 for a normal level, 1 for the fixed-shape challenge whose cells applyOpeningFlip disables,
     * and 2 for the highlighted-colour challenge driven by hintColor.
     */
    static int challengeMode = 0;
    /**
     * Colour from 0 to 3 that randomPieceValue and the hint swap highlight in challenge 2.
     */
    static int hintColor = 0;
    /**
     * Frame countdown: it drops by one per unpaused frame, and by one more per frame for each live
     * type 9 event. It ends timed levels at 0; elsewhere it keeps running below zero and still
     * times event spawns and hints through its % checks.
     */
    public static long timeLeft = 0;
    public static int levelNumber = 0;
    /**
     * Lifetime in frames of most events. A type 7 event warns from age 290 and costs 10 progress
     * at age 295, and new events are spawned every eventLimit + 75 = 375 frames.
     */
    private static int eventLimit = 300;
    /**
     * 64 event rows of {type, data, row, col, age}, where type 0 means free. Type 11 keeps pixel x
     * and y in the row and col fields and a sprite index in data.
     */
    private static int[][] events;
    /**
     * Colours of the most recently rotated cell after the shift, read by the type 10 animation.
     * Rotation is refused while such an event lives, so the values stay valid for it.
     */
    private static int[] pieceFrames;
    /**
     * Ring of free event indexes: allocation reads it at eventCount & 63 and removal writes it at
     * freeCount & 63.
     */
    private static byte[] freeEventSlots;
    /**
     * Total allocations and removals since resetEvents. Their difference is the number of live
     * events, which addEvent keeps below 64.
     */
    private static int eventCount = 0;
    private static int freeCount = 0;
    /**
     * Level map width and height in tiles, read as powers of two by loadBoard.
     */
    private static int levelCols;
    public static int levelRows;
    /**
     * Stays 0 until a challenge 1 win is detected, then counts frames while progress fills; the
     * level ends when it reaches 15.
     */
    public static int winTimer;
    private static short[] levelMap;
    boolean soundOn;
    /**
     * Set in challenge 2 when timeLeft hits a hint interval. While it is set, rotation and the
     * music key are ignored, until an idle frame moves the highlight and clears it.
     */
    boolean hintActive;
    /**
     * wrongCount, rightCount, bonusCount and jackpots are this level's tallies: cleared plain
     * slots, cleared highlighted slots, matched special events and matched type 5 events. They are
     * worth 5, 10, 50 and 250 points each, times gameMode.
     */
    static int wrongCount = 0;
    static int rightCount = 0;
    static int bonusCount = 0;
    static int jackpots = 0;
    private static Thread gameThread;
    private static TileRenderer renderer;
    private static GameCanvas canvas;
    /**
     * Cycles from 0 to 4 on each updateBoard call. Highlighted slots are drawn without their
     * highlight in phases 3 and 4, so they blink on for 3 frames out of 5.
     */
    byte phase = 0;
    /**
     * rightCount and wrongCount already turned into progress, so each clear counts once even when
     * several slots finish together.
     */
    int lastRight = 0;
    int lastWrong = 0;
    private boolean started;
    /**
     * Five scores kept in descending order, with each name at the same index in highScoreNames.
     */
    public static int[] highScores;
    public static String[] highScoreNames;
    /**
     * Set to 12 when the music key is pressed before any tune is unlocked.
     */
    public static byte hintTimer = 0;
    /**
     * Shared menu cursor, also used as the letter position during name entry. Most menus do not
     * reset it, so a menu opens on whatever value the last one left.
     */
    int cursor = 0;
    /**
     * Drives run(). Negative values are menus, 6 and 7 are confirm dialogs, 29 is active play and
     * 30 a resumed game. 31 and 36 are the pause menu and quit confirmation, 32 to 35 are level
     * results, 41 to 45 are notices, and 47 to 55 are the first-time notices for event types 1 to
     * 9.
     */
    int screenState;
    /**
     * Persisted counters. Indexes 0 to 8 count notices shown for event types 1 to 9, and indexes 9
     * and 10 cover the two challenge modes, so each notice appears once per saved record.
     */
    int[] typeCounts = new int[11];
    /**
     * Progress value that the level loop tests for 100. It catches up with progress inside
     * drawGame only after the 12-call glow animation, so a level ends after the bar has visibly
     * filled.
     */
    int displayedProgress;
    int progressAnim;
    Random random;

    /**
     * Set to 2 once a normal mode 1 level starts with more than 4000 points. Any nonzero value
     * unlocks the other two modes in the mode menu, and it is persisted.
     */
    public static byte unlockLevel = 0;
    /**
     * Running score. The points formula adds to it when a level ends, and a won shape challenge
     * adds 2000.
     */
    public static int totalScore = 0;

    /**
     * Called at the start of each level so the points formula and the progress deltas in
     * updateBoard count only this level.
     */
    private void resetTurnState() {
        wrongCount = 0;
        rightCount = 0;
        bonusCount = 0;
        jackpots = 0;
        lastRight = 0;
        lastWrong = 0;
    }

    /**
     * Disables the cells of challenge 1's target shape by making their cellStarts negative, so
     * they are not drawn, not matched and not reachable by the cursor. setupBoard must run first,
     * because negating a cell twice would enable it again.
     */
    private void applyOpeningFlip() {
        // Centre cell index: 2 * 7 + 3 = 17 on the 7x4 triangle board, and 2 * 5 + 2 = 12 on the
        // 5x5 hexagon board.
        int center = (boardRows >> 1) * boardCols + (boardCols >> 1);
        if (pieceSize == 3) {
            // Triangles: cells 17, 16 and 18, plus cell 10 in the row above.
            cellStarts[center] *= -1;
            cellStarts[center - 1] *= -1;
            cellStarts[center + 1] *= -1;
            cellStarts[center - boardCols] *= -1;
        }
        if (pieceSize == 4) {
            // Squares use -1 rather than negation for an inner block. Starting at 6 on a 5x5
            // board, the loop covers cells 6 to 8, 11 to 13 and 16 to 18.
            center = boardCols + 1;
            for (int row = 0; row < boardCols - 2; row++) {
                for (int col = 0; col < boardRows - 2; col++) {
                    cellStarts[center + row + col * boardCols] = -1;
                }
            }
        }
        if (pieceSize == 6) {
            // Hexagons: cells 12, 13, 11, 7, 8, 17 and 18.
            cellStarts[center] *= -1;
            cellStarts[center + 1] *= -1;
            cellStarts[center - 1] *= -1;
            cellStarts[center - boardCols] *= -1;
            cellStarts[center - boardCols + 1] *= -1;
            cellStarts[center + boardCols] *= -1;
            cellStarts[center + boardCols + 1] *= -1;
        }
    }

    /**
     * Drops all events and refills the free ring with 0 to 63, so allocation restarts at row 0. It
     * replaces the events array, so if updateEvents triggers it through setupBoard, that loop goes
     * on reading the fresh, empty rows.
     */
    private void resetEvents() {
        events = null;
        freeEventSlots = null;
        // Requests a collection after dropping the old arrays, so their memory can serve the new
        // ones.
        System.gc();
        events = new int[64][5];
        freeEventSlots = new byte[64];
        for (int i = 0; i < 64; i++) {
            freeEventSlots[i] = (byte) i;
        }
        eventCount = 0;
        freeCount = 0;
    }

    void logMessage(String message) {
    }

    /**
     * Adds an event with data 0; the spawn code uses it for cell events, and rotation uses it for
     * the type 10 animation.
     */
    public void queueEvent(int type, int row, int col) {
        addEvent(type, row, col, 0);
    }

    public void addEvent(int type, int row, int col, int data) {
        // Accepts the event only while fewer than 64 are live; otherwise the event is silently
        // dropped.
        if (eventCount < freeCount + 64) {
            // Type 9 is kept only in gameMode 2, and type 2 is dropped in gameMode 1.
            if (type == 9) {
                if (gameMode != 2) {
                    return;
                }
            }

            if (type == 2) {
                if (gameMode == 1) {
                    return;
                }
            }

            if (type == 3) {
                return;
            }
            // Type 5 is capped at 10 live copies. Freed rows have type 0, so scanning all 64 rows
            // counts only live ones.
            if (type == 5) {
                int same = 0;
                for (int i = 0; i < events.length; i++) {
                    if (events[i][0] == type) {
                        same++;
                    }
                }

                if (same >= 10) {
                    return;
                }
            }

            // Types 1 to 9 change screenState. The first event ever seen of a type switches to
            // notice 47 + type - 1 and records it in typeCounts; later events of that type set 29.
            // Example: the first type 4 event sets 50.
            if (type >= 1 && type <= 9) {
                this.screenState = 47 + (type - 1);
                if (typeCounts[this.screenState - 47] > 0) {
                    this.screenState = 29;
                } else {
                    typeCounts[this.screenState - 47]++;
                }
            }

            // Takes the next free index from the ring. Example: rows 0, 1 and 2 are allocated and
            // row 1 is then removed; freeEventSlots[0] now holds 1, and that row is handed out
            // again when eventCount reaches 64.
            int[] event = events[freeEventSlots[eventCount++ & 0x3F]];
            event[0] = type;
            event[1] = data;
            event[2] = row;
            event[3] = col;
            // Age starts at 0, and updateEvents raises it each frame.
            event[4] = 0;
        }
    }

    /**
     * Rotates the colours of the cell under the cursor by one slot position. It also fills
     * pieceFrames for the type 10 animation that the caller queues, and hides the cell's slots for
     * three frames.
     */
    private void rotatePiece() {
        // Makes the cursor play its rotation frames; see animTick.
        animTick = 8;
        int cell = cursorRow * boardCols + cursorCol;
        int[] values = new int[pieceSize];
        int[] slots = new int[pieceSize];
        // Collects the cell's shared slot ids and their current values before writing, because
        // writing in place would overwrite values that still have to move.
        int start = cellStarts[cell];
        for (int j = 0; j < pieceSize; j++) {
            slots[j] = slotCells[start + j];
            values[j] = slotValues[slots[j]];
        }

        // Each position takes the value of the position before it, and position 0 takes the last
        // value: for squares, [a, b, c, d] becomes [d, a, b, c].
        for (int j = pieceSize - 1; j > 0; j--) {
            slotValues[slots[j]] = values[j - 1];
        }

        slotValues[slots[0]] = values[pieceSize - 1];
        for (int j = 0; j < pieceSize; j++) {
            // Highlighted triangle and hexagon values are moved 4 higher for the animation
            // sprites; square values are used as they are.
            pieceFrames[j] = slotValues[slots[j]];
            if (pieceSize == 3 && pieceFrames[j] - 56 >= 4) {
                pieceFrames[j] += 4;
            }

            if (pieceSize == 6 && pieceFrames[j] - 152 >= 4) {
                pieceFrames[j] += 4;
            }

            // Negative timers hide these slots in updateBoard while the animation draws them. They
            // also keep busyCount nonzero, so no match or further rotation happens until the
            // timers count back to 0 three frames later.
            slotTimers[slots[j]] = -3;
        }
    }

    /**
     * Returns a slot value: the base plus a colour from 0 to 3, where forced sets the colour when
     * it is 0 or more, plus 4 when challenge 2 highlights that colour.
     */
    public int randomPieceValue(int forced) {
        // The & 3 keeps the colour between 0 and 3 even when nextInt() % 10 is negative, because
        // it masks the low two's-complement bits.
        int value = Math.abs(random.nextInt() % 10 & 3);
        if (forced > -1) {
            value = forced;
        }

        if (challengeMode == 2 && value == hintColor) {
            value += 4;
        }

        // Example: on a triangle board (base 56) in challenge 2 with hintColor 2, colour 2 becomes
        // 2 + 4 + 56 = 62.
        return value + (pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152));
    }

    /**
     * Frees a row: type 0 hides it from every scan, and its index goes back into the ring at
     * freeCount.
     */
    private static void removeEvent(int index) {
        events[index][0] = 0;
        freeEventSlots[freeCount++ & 0x3F] = (byte) index;
    }

    /**
     * Ages each live event by one frame and queues its sprite at the cell's screen position plus
     * the scroll offset. An event whose age passes its limit is freed, and a type 4 event that
     * reaches age 330 rebuilds the board.
     */
    private void updateEvents() {
        for (int idx = 0; idx < 64; idx++) {
            int[] event = events[idx];
            if (event[0] != 0) {
                int ex = cellScreenX(event[2], event[3]);
                int ey = cellScreenY(event[2], event[3]);

                // Cell events (types below 10) get the same small per-shape nudge as the cursor.
                if (event[0] < 10) {
                    ex = nudgeX(cellScreenX(event[2], event[3]), event[2], event[3]);
                    ey = nudgeY(cellScreenY(event[2], event[3]), event[2], event[3]);
                }

                if (event[0] == 5) {
                    // Type 5 never ages out: its age only drives a two-frame blink, and it is
                    // removed only when its cell is matched.
                    event[4]++;
                    // (age >> 1) & 1 switches between two sprites every two frames.
                    renderer.enqueue(offsetX + ex, offsetY + ey, 287 + ((event[4] >> 1) & 1), 0, 0);
                }

                else if (event[0] == 7) {
                    // The age check comes before the increment, so an event is drawn at ages 1 to
                    // 301 and freed on the frame its stored age is 301.
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }
                    else if (event[4] >= eventLimit - 10) {
                        if (event[4] == eventLimit - 5) {
                            progress -= 10;
                            if (progress < 0) {
                                progress = 0;
                            }
                        }

                        renderer.enqueue(offsetX + ex, offsetY + ey, 301 + ((event[4] >> 1) % 3), 0, 0);
                    }

                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 297 + ((event[4] >> 1) % 3), 0, 0);
                    }
                }

                else if (event[0] == 9) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }

                    else {
                        // Each live type 9 event takes one extra frame off timeLeft per frame.
                        timeLeft -= 1;
                        renderer.enqueue(offsetX + ex, offsetY + ey, 289 + ((event[4] >> 1) % 8), 0, 0);
                    }
                }

                else if (event[0] == 1) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }
                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 262 + ((event[4] >> 1) & 3), 0, 0);
                    }
                }

                else if (event[0] == 2) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }

                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 279 + ((event[4] >> 1) % 8), 0, 0);
                    }
                }

                else if (event[0] == 3) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }

                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 273 + ((event[4] >> 1) % 6), 0, 0);
                    }
                }

                else if (event[0] == 4) {
                    // Type 4 ends quietly at age 300. A match sets its age to 301, which skips
                    // both the drawing and the exit at 300, so 29 frames later, at 330, setupBoard
                    // rebuilds the board.
                    event[4]++;
                    if (event[4] == eventLimit) {
                        removeEvent(idx);
                    }

                    else if (event[4] == eventLimit + 30) {
                        removeEvent(idx);
                        setupBoard();
                    }

                    else if (event[4] < eventLimit) {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 266 + ((event[4] >> 1) & 3), 0, 0);
                    }
                }

                else if (event[0] == 8) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }

                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 254 + ((event[4] >> 1) % 8), 0, 0);
                    }
                }

                else if (event[0] == 6) {
                    if (event[4]++ > eventLimit) {
                        removeEvent(idx);
                    }

                    else {
                        renderer.enqueue(offsetX + ex, offsetY + ey, 270 + ((event[4] >> 1) % 3), 0, 0);
                    }
                }

                else if (event[0] == 11) {
                    // Type 11 is a falling sprite left behind by a cleared slot. It is drawn on 11
                    // frames, with its y advanced by 3 times its age each frame (3 + 6 + ... + 33
                    // = 198 pixels in total), and freed on the 12th frame.
                    if (event[4]++ > 10) {
                        removeEvent(idx);
                    }

                    else {
                        renderer.enqueue(offsetX + event[2], offsetY + (event[3] += 3 * event[4]), event[1], 1, 0);
                    }
                }

                else if (event[0] == 10) {
                    // Type 10, the rotation animation, is placed 12 pixels right of the cell
                    // position (and 12 lower, except for squares) and draws from pieceFrames.
                    ex += 12;
                    if (pieceSize != 4) {
                        ey += 12;
                    }

                    // A stored age of 0 draws stage one, 1 draws stage two, 2 draws nothing, and
                    // the event is freed when the stored age is 3, on the fourth update after it
                    // was queued.
                    if (event[4]++ > 2) {
                        removeEvent(idx);
                    }

                    else if (event[4] < 2) {
                        if (pieceSize == 4) {
                            renderer.enqueue(offsetX + ex - 24, offsetY + ey - 2, pieceFrames[1] + 8, 1, 1);
                            renderer.enqueue(offsetX + ex - 6, offsetY + ey - 9, pieceFrames[2] + 8, 1, 0);
                            renderer.enqueue(offsetX + ex + 1, offsetY + ey + 9, pieceFrames[3] + 8, 1, 1);
                            renderer.enqueue(offsetX + ex - 18, offsetY + ey + 17, pieceFrames[0] + 8, 1, 0);
                        }
                        else if (pieceSize == 3) {
                            // Triangle cells alternate orientation with the parity of their cell
                            // index, so each orientation has its own sprite offsets.
                            if ((event[2] * boardCols + event[3]) % 2 == 0) {
                                renderer.enqueue(offsetX + ex - 7 + 3, offsetY + ey - 15 + 10, pieceFrames[2] + 72 - 56 + 4, 1, 0);
                                renderer.enqueue(offsetX + ex - 17, offsetY + ey - 1 + 6, pieceFrames[0] + 72 - 56, 1, 0);
                                renderer.enqueue(offsetX + ex - 17, offsetY + ey - 22 + 7, pieceFrames[1] + 72 - 56 - 8, 1, 1);
                            }
                            else {
                                renderer.enqueue(offsetX + ex - 25, offsetY + ey - 11 + 4 - 11, pieceFrames[1] + 72 - 56 + 4, 1, 0);
                                renderer.enqueue(offsetX + ex - 6, offsetY + ey - 20 + 4 - 11, pieceFrames[2] + 72 - 56, 1, 0);
                                renderer.enqueue(offsetX + ex - 6, offsetY + ey - 2 + 4 - 11, pieceFrames[0] + 72 - 56 - 8, 1, 1);
                            }
                        }
                        else if (pieceSize == 6) {
                            renderer.enqueue(offsetX + ex - 2 + 1, offsetY + ey - 19 - 1, pieceFrames[3] - 152 + 168 + 4, 1, 1);
                            renderer.enqueue(offsetX + ex - 20, offsetY + ey - 2, pieceFrames[0] - 152 + 168 + 4, 1, 1);
                            renderer.enqueue(offsetX + ex + 1 + 1, offsetY + ey - 7, pieceFrames[4] - 152 + 168, 1, 0);
                            renderer.enqueue(offsetX + ex - 25, offsetY + ey - 14 - 1, pieceFrames[1] - 152 + 168, 1, 0);
                            renderer.enqueue(offsetX + ex - 14, offsetY + ey - 22 - 2, pieceFrames[2] - 152 + 168, 1, 7);
                            renderer.enqueue(offsetX + ex - 8, offsetY + ey + 2, pieceFrames[5] - 152 + 168, 1, 7);
                        }

                    }
                    else if ((event[4] >= 2) & (event[4] < 3)) {
                        if (pieceSize == 4) {
                            renderer.enqueue(offsetX + ex - 17, offsetY + ey - 3 - 6, pieceFrames[1] + 16, 1, 1);
                            renderer.enqueue(offsetX + ex - 3 + 3, offsetY + ey - 9 + 7, pieceFrames[2] + 16, 1, 0);
                            renderer.enqueue(offsetX + ex - 7, offsetY + ey + 9 + 7, pieceFrames[3] + 16, 1, 1);
                            renderer.enqueue(offsetX + ex - 15 - 9, offsetY + ey + 16 - 7, pieceFrames[0] + 16, 1, 0);
                        }
                        else if (pieceSize == 3) {
                            if ((event[2] * boardCols + event[3]) % 2 == 0) {
                                renderer.enqueue(offsetX + ex - 25, offsetY + ey - 11 + 4, pieceFrames[0] + 72 - 56 + 4, 1, 0);
                                renderer.enqueue(offsetX + ex - 6, offsetY + ey - 20 + 4, pieceFrames[1] + 72 - 56, 1, 0);
                                renderer.enqueue(offsetX + ex - 6, offsetY + ey - 2 + 4, pieceFrames[2] + 72 - 56 - 8, 1, 1);
                            }
                            else {
                                renderer.enqueue(offsetX + ex - 7 + 3, offsetY + ey - 15 + 10 - 11, pieceFrames[2] + 72 - 56 + 4, 1, 0);
                                renderer.enqueue(offsetX + ex - 17, offsetY + ey - 1 + 6 - 11, pieceFrames[0] + 72 - 56, 1, 0);
                                renderer.enqueue(offsetX + ex - 17, offsetY + ey - 22 + 7 - 11, pieceFrames[1] + 72 - 56 - 8, 1, 1);
                            }
                        }
                        else if (pieceSize == 6) {
                            renderer.enqueue(offsetX + ex - 3 + 2, offsetY + ey - 3, pieceFrames[4] - 152 + 168 + 4, 1, 0);
                            renderer.enqueue(offsetX + ex - 23 + 2, offsetY + ey - 21, pieceFrames[1] - 152 + 168 + 4, 1, 0);
                            renderer.enqueue(offsetX + ex + 2, offsetY + ey - 17, pieceFrames[3] - 152 + 168, 1, 4);
                            renderer.enqueue(offsetX + ex - 25 + 1, offsetY + ey - 7, pieceFrames[0] - 152 + 168, 1, 4);
                            renderer.enqueue(offsetX + ex - 10 + 2, offsetY + ey - 24, pieceFrames[2] - 152 + 168, 1, 1);
                            renderer.enqueue(offsetX + ex - 14, offsetY + ey + 2, pieceFrames[5] - 152 + 168, 1, 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * With apply true, rerolls matched cells until none remain and returns false; otherwise it
     * returns findMatches(false), which is true when no cell is complete. Rerolling is repeated
     * because new values in shared slots can complete neighbouring cells.
     */
    private boolean clearMatches(boolean apply) {
        if (apply) {
            while (findMatches(true)) {
            }

            return false;
        }
        return findMatches(false);
    }

    /**
     * Scans the enabled cells for one whose slots all equal its first slot.
     */
    private boolean findMatches(boolean apply) {
        boolean found = false;
        for (int cellIndex = 0; cellIndex < cellStarts.length; cellIndex++) {
            int start = cellStarts[cellIndex];
            if (start >= 0) {
                int same = 0;
                for (int j = start + 1; j < start + pieceSize; j++) {
                    if (slotValues[slotCells[start]] == slotValues[slotCells[j]]) {
                        same++;
                    }
                }

                // A cell matches when all pieceSize - 1 other slots equal the first. A query
                // returns false at the first match, while apply gives every slot of the cell a
                // fresh random value.
                if (same == pieceSize - 1) {
                    if (!apply) {
                        return false;
                    }

                    for (int j = start; j < start + pieceSize; j++) {
                        slotValues[slotCells[j]] = randomPieceValue(-1);
                    }

                    found = true;
                }
            }
        }

        // Query mode reaches this point only when no cell matched.
        if (!apply) {
            return true;
        }

        return found;
    }

    /**
     * Starts clearing the shared slot at index cell of slotCells, where cell / pieceSize is the
     * cell and cell % pieceSize the position. It spreads recursively to adjacent slots holding
     * value: through positions of the same cell, through other cells sharing those slots, and, for
     * squares and triangles, through neighbouring cells' edge slots.
     */
    private void floodMatch(int cell, int value) {
        logMessage("p");
        try {
            // Relies on cellStarts[i] == i * pieceSize, as setupBoard builds it.
            int group = cell / pieceSize;
            int[] nextSlots = new int[pieceSize - 1];
            int[] prevSlots = new int[pieceSize - 1];
            int slot = cell % pieceSize;
            // nextSlots lists the positions after slot going round the cell, and prevSlots the
            // positions before it. Example for a square at slot 1: next 2, 3, 0 and previous 0, 3,
            // 2, each offset by group * pieceSize.
            for (int j = 0; j < nextSlots.length; j++) {
                nextSlots[j] = (slot + j + 1) % pieceSize;
                nextSlots[j] += group * pieceSize;
            }
            for (int j = 0; j < prevSlots.length; j++) {
                prevSlots[j] = slot - 1 - j;
                if (prevSlots[j] < 0) {
                    prevSlots[j] += pieceSize;
                }

                prevSlots[j] += group * pieceSize;
            }

            int stoppedForward = 0;
            // Walks forward while positions hold value and stops at the first one that does not.
            // Each matching position recurses into every other cell that holds the same slot id.
            for (int j = 0; j < nextSlots.length; j++) {
                if (stoppedForward != 0) {
                    continue;
                }

                if (slotValues[slotCells[nextSlots[j]]] == value) {
                    for (int other = 0; other < slotCells.length; other++) {
                        if (slotCells[other] == slotCells[nextSlots[j]] && (other / pieceSize != group)) {
                            floodMatch(other, value);
                        }
                    }
                }

                else {
                    stoppedForward = 1;
                }
            }

            int stoppedBack = 0;
            for (int j = 0; j < prevSlots.length; j++) {
                if (stoppedBack != 0) {
                    continue;
                }

                if (slotValues[slotCells[prevSlots[j]]] == value) {
                    for (int other = 0; other < slotCells.length; other++) {
                        if (slotCells[other] == slotCells[prevSlots[j]] && (other / pieceSize != group)) {
                            floodMatch(other, value);
                        }
                    }
                }

                else {
                    stoppedBack = 1;
                }
            }

            // A slot whose timer is already running ends this branch; otherwise its timer is
            // started here.
            if (slotTimers[slotCells[cell]] > 0) {
                return;
            }

            slotTimers[slotCells[cell]]++;
            int col = group % boardCols;
            int row = group / boardCols;
            // Square neighbours: odd positions reach the same position in the cells to the left
            // and right, and positions 1 and 3 also reach the two even positions of the cell above
            // or below. Even positions reach the same position above and below, and positions 0
            // and 2 also reach the odd positions of the cell to the left or right.
            if (pieceSize == 4) {
                if ((slot & 1) == 1) {
                    if (col > 0) {
                        if (value == slotValues[slotCells[(group - 1) * pieceSize + slot]]) {
                            floodMatch((group - 1) * pieceSize + slot, value);
                        }
                    }

                    if (col < boardCols - 1) {
                        if (value == slotValues[slotCells[(group + 1) * pieceSize + slot]]) {
                            floodMatch((group + 1) * pieceSize + slot, value);
                        }
                    }

                    if (row > 0 && slot == 1) {
                        if (value == slotValues[slotCells[(group - boardCols) * pieceSize + slot - 1]]) {
                            floodMatch((group - boardCols) * pieceSize + slot - 1, value);
                        }

                        if (value == slotValues[slotCells[(group - boardCols) * pieceSize + slot + 1]]) {
                            floodMatch((group - boardCols) * pieceSize + slot + 1, value);
                        }
                    }

                    if (row < boardRows - 1 && slot == 3) {
                        if (value == slotValues[slotCells[(group + boardCols) * pieceSize + slot - 1]]) {
                            floodMatch((group + boardCols) * pieceSize + slot - 1, value);
                        }

                        if (value == slotValues[slotCells[(group + boardCols) * pieceSize]]) {
                            floodMatch((group + boardCols) * pieceSize, value);
                        }
                    }
                }
                else {
                    if (row > 0) {
                        if (value == slotValues[slotCells[(group - boardCols) * pieceSize + slot]]) {
                            floodMatch((group - boardCols) * pieceSize + slot, value);
                        }
                    }

                    if (row < boardRows - 1) {
                        if (value == slotValues[slotCells[(group + boardCols) * pieceSize + slot]]) {
                            floodMatch((group + boardCols) * pieceSize + slot, value);
                        }
                    }

                    if (col > 0 && slot == 0) {
                        if (value == slotValues[slotCells[(group - 1) * pieceSize + slot + 1]]) {
                            floodMatch((group - 1) * pieceSize + slot + 1, value);
                        }

                        if (value == slotValues[slotCells[(group - 1) * pieceSize + slot + 3]]) {
                            floodMatch((group - 1) * pieceSize + slot + 3, value);
                        }
                    }

                    if (col < boardCols - 1 && slot == 2) {
                        if (value == slotValues[slotCells[(group + 1) * pieceSize + slot - 1]]) {
                            floodMatch((group + 1) * pieceSize + slot - 1, value);
                        }

                        if (value == slotValues[slotCells[(group + 1) * pieceSize + slot + 1]]) {
                            floodMatch((group + 1) * pieceSize + slot + 1, value);
                        }
                    }
                }
            }

            else if (pieceSize == 3) {
                if (slot == 0 && (group & 1) == 0) {
                    if (row < boardRows - 1) {
                        if (value == slotValues[slotCells[(group + boardCols) * pieceSize + slot]]) {
                            floodMatch((group + boardCols) * pieceSize + slot, value);
                        }
                    }

                    if (col < boardCols - 1) {
                        if (value == slotValues[slotCells[(group + 1) * pieceSize + slot + 1]]) {
                            floodMatch((group + 1) * pieceSize + slot + 1, value);
                        }
                    }

                    if (row > 0) {
                        if (value == slotValues[slotCells[(group - boardCols) * pieceSize + 2]]) {
                            floodMatch((group - boardCols) * pieceSize + 2, value);
                        }

                        if (value == slotValues[slotCells[(group - boardCols) * pieceSize]]) {
                            floodMatch((group - boardCols) * pieceSize, value);
                        }
                    }

                    if (col > 0) {
                        if (value == slotValues[slotCells[(group + boardCols - 1) * pieceSize]]) {
                            floodMatch((group + boardCols - 1) * pieceSize, value);
                        }

                        if (value == slotValues[slotCells[(group + boardCols - 1) * pieceSize + 1]]) {
                            floodMatch((group + boardCols - 1) * pieceSize + 1, value);
                        }
                    }
                }

                if (slot == 1) {
                    if ((group & 1) == 0) {
                        if (row < boardRows - 1) {
                            if (value == slotValues[slotCells[(group + boardCols) * pieceSize + 2]]) {
                                floodMatch((group + boardCols) * pieceSize + 2, value);
                            }
                        }

                        if (col > 0) {
                            if (value == slotValues[slotCells[(group - 1) * pieceSize + 1]]) {
                                floodMatch((group - 1) * pieceSize + 1, value);
                            }
                        }

                        if (row > 0) {
                            if (value == slotValues[slotCells[(group - boardCols) * pieceSize]]) {
                                floodMatch((group - boardCols) * pieceSize, value);
                            }

                            if (value == slotValues[slotCells[(group - boardCols) * pieceSize + 2]]) {
                                floodMatch((group - boardCols) * pieceSize + 2, value);
                            }
                        }

                        if (col < boardCols - 1) {
                            if (value == slotValues[slotCells[(group + boardCols) * pieceSize + 2]]) {
                                floodMatch((group + boardCols) * pieceSize + 2, value);
                            }

                            if (value == slotValues[slotCells[(group + boardCols + 1) * pieceSize + 1]]) {
                                floodMatch((group + boardCols + 1) * pieceSize + 1, value);
                            }
                        }
                    }

                    else {
                        if (col < boardCols - 1) {
                            if (value == slotValues[slotCells[(group + 2) * pieceSize + slot]]) {
                                floodMatch((group + 2) * pieceSize + slot, value);
                            }
                        }

                        if (col > 0) {
                            if (value == slotValues[slotCells[(group - 2) * pieceSize + slot]]) {
                                floodMatch((group - 2) * pieceSize + slot, value);
                            }
                        }
                    }
                }

                if (slot == 2 && (group & 1) == 0) {
                    if (col < boardCols - 1) {
                        if (value == slotValues[slotCells[(group + 2) * pieceSize + slot]]) {
                            floodMatch((group + 2) * pieceSize + slot, value);
                        }
                    }

                    if (col > 0) {
                        if (value == slotValues[slotCells[(group - 2) * pieceSize + slot]]) {
                            floodMatch((group - 2) * pieceSize + slot, value);
                        }
                    }
                }
            }

            return;
        }
        catch (Exception e) {
            // Ignore errors during recursive matching.
        }
    }

    /**
     * Reads a level header and map from stream into levelCols, levelRows and levelMap, and passes
     * the size to the renderer in tiles and in 8-pixel units.
     */
    private void loadBoard(DataInputStream stream) throws IOException {
        levelMap = null;
        renderer.levelMap = null;
        // Each size byte is a power-of-two exponent: a byte of 5 gives 1 << 5 = 32 tiles, and
        // renderer.levelWidth is 32 * 8 pixels.
        levelCols = (short) (1 << stream.readUnsignedByte());
        levelRows = (short) (1 << stream.readUnsignedByte());
        renderer.levelCols = levelCols;
        renderer.levelRows = levelRows;
        renderer.levelWidth = levelCols << 3;
        renderer.levelHeight = levelRows << 3;
        // Reading cols * rows shorts consumes the map body; the renderer then receives a
        // zero-filled map of the same size in its place.
        renderer.levelMap = levelMap = readShorts(stream, levelCols * levelRows);
        renderer.levelMap = levelMap = new short[levelCols * levelRows];
    }

    /**
     * Loads sprites and palettes and shows the canvas at once, but leaves the game thread
     * unstarted until startApp.
     */
    public RotateItApp() {
        this.loadAssets();
        gameThread = new Thread(this);
    }

    public void loadAssets() {
        renderer = new TileRenderer(this);
        try {
            // /spr holds 304 sprite records: a width byte, a height byte, then width * height + 58
            // bytes. These are stored after a two-byte header, so indexes 0 and 1 serve
            // spriteWidth and spriteHeight.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/spr"));
            renderer.tileData = new byte[304][];
            for (int i = 0; i < 304; i++) {
                int width = stream.readUnsignedByte();
                int height = stream.readUnsignedByte();
                renderer.tileData[i] = new byte[width * height + 60];
                renderer.tileData[i][0] = (byte) width;
                renderer.tileData[i][1] = (byte) height;
                stream.readFully(renderer.tileData[i], 2, width * height + 58);
            }
            stream.close();
            DataInputStream stream1 = new DataInputStream(this.getClass().getResourceAsStream("/pal"));
            // /pal holds two palettes of 780 bytes each; run() builds tiles below 254 with palette
            // 1 and the rest with palette 0.
            renderer.paletteData = new byte[2][];
            for (int i = 0; i < 2; i++) {
                renderer.paletteData[i] = readBytes(stream1, 780);
            }
            stream1.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The canvas is created after tileData exists and before allocateBuffers, then made
        // current.
        canvas = new GameCanvas(this, renderer);
        renderer.allocateBuffers();
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Builds a fresh board for the current pieceSize, cellTotal, boardRows and boardCols. It
     * resets events and the progress display, gives every slot a random colour, builds the
     * shared-slot layout and rerolls until no cell starts complete.
     */
    void setupBoard() {
        // Syncs the bar, so a rebuilt board shows no glow for the current progress.
        displayedProgress = progress;
        progressAnim = 0;
        cellStarts = new int[cellTotal];
        // slotValues and slotTimers are indexed by slot id but sized one per cell position, at
        // least as many as the ids the computed layout hands out.
        slotCells = new int[pieceSize * cellTotal];
        resetEvents();
        slotValues = new int[pieceSize * cellTotal];
        slotTimers = new int[pieceSize * cellTotal];
        int nextSlot = 0;
        int cellIdx = 0;
        pieceFrames = new int[pieceSize];
        for (int slot = 0; slot < pieceSize * cellTotal; slot++) {
            slotValues[slot] = randomPieceValue(-1);
        }

        // Square layout, which is kept as computed only when pieceSize is 4. A cell reuses
        // position 2 of its left neighbour as its position 0, and position 3 of the cell above as
        // its position 1; every other position gets the next new id. Example on a 5x5 board: cell
        // 0 gets ids 0 to 3, cell 1 gets 2, 4, 5, 6, and cell 5, first in row 1, gets 16, 3, 17,
        // 18.
        for (int row = 0; row < boardRows; row++) {
            if (row == 0) {
                for (int col = 0; col < cellTotal / boardRows; col++) {
                    if (col == 0) {
                        for (int piece = 0; piece < pieceSize; piece++) {
                            slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = nextSlot;
                            nextSlot++;
                        }
                    }
                    else {
                        slotCells[row * (boardCols * pieceSize) + col * pieceSize] = slotCells[row * (boardCols * pieceSize) + (col - 1) * pieceSize + 2];
                        for (int piece = 1; piece < pieceSize; piece++) {
                            slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = nextSlot;
                            nextSlot++;
                        }
                    }
                    // Row 0 starts at (0 + col) * pieceSize and later rows at row * boardCols *
                    // pieceSize + col * pieceSize, so in both cases cell i starts at i *
                    // pieceSize.
                    cellStarts[cellIdx] = (row + col) * pieceSize;
                    cellIdx++;
                }
            }
            else {
                for (int col = 0; col < cellTotal / boardRows; col++) {
                    if (col == 0) {
                        for (int piece = 0; piece < pieceSize; piece++) {
                            if (piece == 1) {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = slotCells[(row - 1) * (boardCols * pieceSize) + col * pieceSize + 3];
                            }
                            else {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = nextSlot;
                                nextSlot++;
                            }
                        }
                    }

                    else if (col == boardCols - 1) {
                        slotCells[row * (boardCols * pieceSize) + col * pieceSize] = slotCells[row * (boardCols * pieceSize) + (col - 1) * pieceSize + 2];
                        for (int piece = 1; piece < pieceSize; piece++) {
                            if (piece == 1) {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = slotCells[(row - 1) * (boardCols * pieceSize) + col * pieceSize + 3];
                            }
                            else {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = nextSlot;
                                nextSlot++;
                            }
                        }
                    }

                    else {
                        for (int piece = 0; piece < pieceSize; piece++) {
                            if (piece == 0) {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = slotCells[row * (boardCols * pieceSize) + (col - 1) * pieceSize + 2];
                            }

                            else if (piece == 1) {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = slotCells[(row - 1) * (boardCols * pieceSize) + col * pieceSize + 3];
                            }
                            else {
                                slotCells[row * (boardCols * pieceSize) + col * pieceSize + piece] = nextSlot;
                                nextSlot++;
                            }
                        }
                    }

                    cellStarts[cellIdx] = row * (boardCols * pieceSize) + col * pieceSize;
                    cellIdx++;
                }
            }
        }

        // Triangles and hexagons replace the computed layout with fixed tables of slot ids, one
        // entry per cell position in cell order. An id listed under two cells is the edge they
        // share.
        if (pieceSize == 3) {
            slotCells = new int[] { 0, 1, 2, 1, 3, 4, 4, 5, 6, 5, 7, 8, 8, 9, 10, 9, 11, 12, 12, 13, 14, 15, 2, 16, 16, 17, 18, 17, 6, 19, 19, 20, 21, 20, 10, 22, 22,
                    23, 24, 23, 14, 25, 26, 27, 28, 27, 18, 29, 29, 30, 31, 30, 21, 32, 32, 33, 34, 33, 24, 35, 35, 36, 37, 38, 28, 39, 39, 40, 41, 40, 31, 42, 42, 43,
                    44, 43, 34, 45, 45, 46, 47, 46, 37, 48 };
        }

        if (pieceSize == 6) {
            slotCells = new int[] { 0, 1, 2, 3, 4, 5, 3, 6, 7, 8, 9, 10, 8, 11, 12, 13, 14, 15, 13, 16, 17, 18, 19, 20, 18, 21, 22, 23, 24, 25, 26, 27, 5, 28, 29,
                    30, 28, 4, 10, 31, 32, 33, 31, 9, 15, 34, 35, 36, 34, 14, 20, 37, 38, 39, 37, 19, 25, 40, 41, 42, 43, 29, 33, 44, 45, 46, 44, 32, 36, 47, 48, 49,
                    47, 35, 39, 50, 51, 52, 50, 38, 42, 53, 54, 55, 53, 41, 56, 57, 58, 59, 60, 61, 46, 62, 63, 64, 62, 45, 49, 65, 66, 67, 65, 48, 52, 68, 69, 70,
                    68, 51, 55, 71, 72, 73, 71, 54, 59, 74, 75, 76, 77, 63, 67, 78, 79, 80, 78, 66, 70, 81, 82, 83, 81, 69, 73, 84, 85, 86, 84, 72, 76, 87, 88, 89,
                    87, 75, 90, 91, 92, 93 };
        }

        // Rerolls until no cell is complete, so a new board never starts with a free clear.
        clearMatches(true);
    }

    /**
     * readFully throws EOFException if the stream ends early, so a short palette file aborts the
     * rest of loading.
     */
    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] bytes = new byte[length];
        stream.readFully(bytes);
        return bytes;
    }

    /**
     * Reads big-endian 16-bit values, as DataInputStream.readShort does.
     */
    private static short[] readShorts(DataInputStream stream, int length) throws IOException {
        short[] shorts = new short[length];
        for (int i = 0; i < length; i++) {
            shorts[i] = stream.readShort();
        }
        return shorts;
    }

    /**
     * Small per-shape horizontal shifts for event and cursor positions: triangles get +2 on odd
     * columns of even rows, and every other case gets +1.
     */
    public int nudgeX(int x, int row, int col) {
        if (pieceSize == 3) {
            if (row % 2 != 0) {
                if (col % 2 != 0) {
                    return x + 1;
                }

                return x + 1;
            }

            if (col % 2 != 0) {
                return x + 2;
            }

            return x + 1;
        }

        else if (pieceSize == 6) {
            return x + 1;
        }

        return x + 1;
    }

    /**
     * Vertical counterpart. Triangles move by +5, -3, -3 or +4 depending on row and column parity,
     * following the alternating cell orientation; hexagons move by +1 and squares by +4.
     */
    public int nudgeY(int y, int row, int col) {
        if (pieceSize == 3) {
            if (row % 2 != 0) {
                if (col % 2 != 0) {
                    return y + 4;
                }

                return y - 3;
            }

            if (col % 2 != 0) {
                return y - 3;
            }

            return y + 5;
        }

        else if (pieceSize == 6) {
            return y + 1;
        }

        return y + 4;
    }

    /**
     * Returns the pixel x of a cell's centre, with the board centred on the canvas: half the
     * canvas width, minus half of boardCols column steps, plus the column's offset and half a
     * step.
     */
    public int cellScreenX(int row, int col) {
        int base = pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152);
        // Column step per shape: for triangles the width of sprite base + 8, plus 1; for squares
        // the width of the base sprite, plus 6; for hexagons twice the width of base + 8, plus 2.
        int width = spriteWidth(base);
        if (pieceSize == 3) {
            width = spriteWidth(base + 8) + 1;
        }

        if (pieceSize == 4) {
            width = spriteWidth(base) + 6;
        }

        if (pieceSize == 6) {
            width = spriteWidth(base + 8) * 2 + 2;
        }

        int offset = col * width;
        // Hexagon rows alternate: even rows shift right by half a step, width(base + 8) + 1, and
        // all rows then shift left by 4.
        if (pieceSize == 6) {
            if ((row & 1) == 0) {
                offset += spriteWidth(base + 8) + 1;
            }

            offset -= 4;
        }

        if (pieceSize == 3) {
            offset += 5;
        }

        // Example: a step of 26 on a 5-column square board with screenCols 22 gives 88 - 65 + 0 +
        // 13 = 36 for column 0 and 140 for column 4.
        return (screenCols << 2) - (width * boardCols >> 1) + offset + (width >> 1);
    }

    /**
     * Returns the pixel y of a cell's centre, centred vertically like cellScreenX. Triangles step
     * by their base sprite width + 2, squares by the width + 6, and hexagons by one base height
     * plus two heights of base + 8, plus 3.
     */
    public int cellScreenY(int row, int col) {
        int base = pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152);
        int step = spriteWidth(base) + 2;
        if (pieceSize == 4) {
            step = spriteWidth(base) + 6;
        }

        if (pieceSize == 6) {
            step = spriteHeight(base) + spriteHeight(base + 8) * 2 + 3;
        }

        int offset = row * step;
        if (pieceSize == 3) {
            offset -= 4;
        }

        if (pieceSize == 4) {
            offset -= 6;
        }

        // Hexagon rows overlap: after a fixed 15-pixel shift down, each row after the first moves
        // up by height(base + 8) + 1 per row.
        if (pieceSize == 6) {
            offset += 15;
            if (row > 0) {
                offset -= (spriteHeight(base + 8) + 1) * row;
            }
        }

        return (screenRows << 2) - (step * boardRows >> 1) + offset + (step >> 1);
    }

    /**
     * Runs once per frame of play and of the notice screens. It advances slot timers, turns slots
     * that reach 21 into right or wrong clears with new colours, and applies progress when timers
     * finish. It then queues every visible slot sprite and, in challenge 1, returns true when the
     * target shape is one colour.
     */
    public boolean updateBoard() {
        this.phase = (byte) ((this.phase + 1) % 5);
        int row = 0;
        // Expired ids are collected first and recoloured after the timer pass. Unused entries hold
        // -1, so the forced-colour step can tell a single expiry from two.
        int[] expired = new int[slotValues.length];
        int expiredCount = 0;
        for (int idx = 0; idx < expired.length; idx++) {
            expired[idx] = -1;
        }
        for (int idx = 0; idx < slotTimers.length; idx++) {
            // Every nonzero timer moves up by one, so negative rotation timers reach 0 and
            // clearing timers advance.
            if (slotTimers[idx] != 0) {
                slotTimers[idx]++;
            }

            // At 21 the slot's colour is replaced further below. Its current value decides the
            // tally first: a highlighted slot counts as right.
            if (slotTimers[idx] == 21) {
                expired[expiredCount] = idx;
                expiredCount++;
                int base = pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152);
                if (slotValues[idx] - base >= 4) {
                    rightCount++;
                }
                else {
                    wrongCount++;
                }
            }

            // When a timer passes 35 it resets. New right clears add 2 progress each; new wrong
            // clears add 1 each, or take 1 each in challenge 2, and the result is clamped to
            // 0..100. Example: a triangle cell of three highlighted slots adds 6. The first slot
            // to finish applies the whole change, and the others find nothing left.
            if (slotTimers[idx] > 35) {
                slotTimers[idx] = 0;
                if (lastRight != rightCount) {
                    progress += (-lastRight + rightCount) << 1;
                    if (progress > 100) {
                        progress = 100;
                    }
                    lastRight = rightCount;
                }

                if (lastWrong != wrongCount) {
                    if (challengeMode == 2) {
                        progress -= (-lastWrong + wrongCount);
                        if (progress < 0) {
                            progress = 0;
                        }
                    }
                    else {
                        progress += (-lastWrong + wrongCount);
                        if (progress > 100) {
                            progress = 100;
                        }
                    }

                    lastWrong = wrongCount;
                }
            }
        }

        // When 1 to pieceSize slots expired together, the first two get colours 0 and 1 so they
        // differ, and only the rest are random; larger batches are all random.
        if (expiredCount <= pieceSize && expiredCount > 0) {
            for (int idx = 0; idx < 2; idx++) {
                if (expired[idx] != -1) {
                    slotValues[expired[idx]] = randomPieceValue(idx & 3);
                }
            }

            for (int idx = 2; idx < expiredCount; idx++) {
                if (expired[idx] != -1) {
                    slotValues[expired[idx]] = randomPieceValue(-1);
                }
            }
        }
        else {
            for (int idx = 0; idx < expiredCount; idx++) {
                if (expired[idx] != -1) {
                    slotValues[expired[idx]] = randomPieceValue(-1);
                }
            }
        }

        // An exception while queueing sprites skips the rest of this drawing pass without stopping
        // the frame; timers and colours are already updated by this point.
        try {
            for (int cellIndex = 0; cellIndex < cellStarts.length; cellIndex++) {
                int slotIdx = cellStarts[cellIndex];
                if (slotIdx >= 0) {
                    int col;
                    // row is derived by counting column-0 cells, so this relies on cells being
                    // visited in index order.
                    if (cellIndex % boardCols == 0) {
                        if (cellIndex == 0) {
                            row = 0;
                        }
                        else {
                            row++;
                        }

                        col = 0;
                    }
                    else {
                        col = cellIndex % boardCols;
                    }

                    int screenX = cellScreenX(row, col);
                    int screenY = cellScreenY(row, col);
                    // Each position's offset is added to the previous position's coordinates,
                    // walking round the cell from its centre; the offsets use the current slot's
                    // sprite sizes.
                    for (int piece = 0; piece < pieceSize; piece++) {
                        int slotId = slotCells[slotIdx];
                        int value = slotValues[slotId];
                        // In blink phases 3 and 4, highlighted values are drawn as their plain
                        // colour.
                        if (value - (pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152)) >= 4 && this.phase > 2) {
                            value -= 4;
                        }

                        if (pieceSize == 3) {
                            switch (piece) {
                                case 0:
                                    screenX -= spriteWidth(value + 8) >> 1;
                                    break;
                                case 1:
                                    // Triangle positions 1 and 2 use different offsets for even
                                    // and odd cell indexes, one set per orientation.
                                    if ((cellIndex & 1) == 0) {
                                        screenX += spriteWidth(value + 8) + 2;
                                        break;
                                    }

                                    screenX += (spriteWidth(value) >> 1) - (spriteWidth(value + 8) >> 1) + 4;
                                    screenY -= (renderer.tileData[value][0] >> 1) + 1;
                                    break;
                                case 2:
                                    if ((cellIndex & 1) == 0) {
                                        screenX -= (spriteWidth(value + 8) >> 1) + 2;
                                        screenY += (spriteWidth(value) >> 1) + 2;
                                        break;
                                    }

                                    screenX += spriteWidth(value) - spriteWidth(value + 8);
                                    screenY += (renderer.tileData[value][0] >> 1) + 1;
                                    break;
                            }
                        }
                        else if (pieceSize == 4) {
                            switch (piece) {
                                case 0:
                                    screenX -= (renderer.tileData[value][0] >> 1) + 4;
                                    screenY += 4;
                                    break;
                                case 1:
                                    screenX += (renderer.tileData[value][0] >> 1) + 4;
                                    screenY -= (renderer.tileData[value][0] >> 1) + 4;
                                    break;
                                case 2:
                                    screenX += (renderer.tileData[value][0] >> 1) + 4;
                                    screenY += (renderer.tileData[value][0] >> 1) + 4;
                                    break;
                                case 3:
                                    screenX -= (renderer.tileData[value][0] >> 1) + 4;
                                    screenY += (renderer.tileData[value][0] >> 1) + 4;
                                    break;
                            }
                        }
                        else if (pieceSize == 6) {
                            switch (piece) {
                                case 0:
                                    screenX -= spriteWidth(value + 8);
                                    break;
                                case 1:
                                    screenX += (spriteWidth(value + 8) >> 1) + 1;
                                    screenY -= (spriteHeight(value) >> 1) + (spriteHeight(value + 8) >> 1) + 1;
                                    break;
                                case 2:
                                    screenX += spriteWidth(value + 8) + 1;
                                    break;
                                case 3:
                                    screenX += spriteWidth(value + 8) >> 1;
                                    screenY += (spriteHeight(value) >> 1) + (spriteHeight(value + 8) >> 1) + 1;
                                    break;
                                case 4:
                                    screenX -= (spriteWidth(value + 8) >> 1) - 2;
                                    screenY += (spriteHeight(value) >> 1) + (spriteHeight(value + 8) >> 1) + 1;
                                    break;
                                case 5:
                                    screenX -= spriteWidth(value + 8) + 4;
                                    break;
                            }
                        }

                        // Slots with negative timers, just rotated, are skipped here so only the
                        // rotation animation shows them; slotIdx still advances.
                        if (slotTimers[slotId] < 0) {
                            slotIdx++;
                        }
                        else {
                            if (pieceSize == 6) {
                                // The clearing sequence is alike for all shapes. Timer 0 draws the
                                // slot; 1 to 13 draw a 7-frame clearing sprite per colour at timer
                                // >> 1; 20 to 27 draw a four-step sprite; and 28 to 35 draw the
                                // new colour under a fading overlay.
                                if (slotTimers[slotId] == 0) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, piece != 0 && piece != 3 ? value + 8 : value, 1, piece != 1 && piece != 4 ? 0 : 4);
                                }
                                else if (slotTimers[slotId] < 14) {
                                    if (value >= 156) {
                                        value -= 4;
                                    }

                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, 192 + (piece != 0 && piece != 3 ? value + 4 - 152 : value - 152) * 7 + (slotTimers[slotId] >> 1),
                                            1, piece != 1 && piece != 4 ? 0 : 4);
                                    // At 13, a falling copy of the last clearing frame is queued
                                    // as a type 11 event at the slot's pixel position, and the
                                    // timer jumps to 20, skipping 14 to 19.
                                    if (slotTimers[slotId] == 13) {
                                        addEvent(11, screenX, screenY, 192 + (piece != 0 && piece != 3 ? value + 4 - 152 : value - 152) * 7 + (slotTimers[slotId] >> 1));
                                        slotTimers[slotId] = 20;
                                    }
                                }
                                else if (slotTimers[slotId] >= 20 && slotTimers[slotId] < 28) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, piece != 0 && piece != 3 ? 188 : 184, 1, piece != 1 && piece != 4 ? 0 : 4);
                                }
                                else if (slotTimers[slotId] >= 28 && slotTimers[slotId] < 36) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, piece != 0 && piece != 3 ? value + 8 : value, 1, piece != 1 && piece != 4 ? 0 : 4);
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, (piece != 0 && piece != 3 ? 191 : 187) - (slotTimers[slotId] - 28) / 5, 1,
                                            piece != 1 && piece != 4 ? 0 : 4);
                                }
                            }
                            else if (pieceSize == 3) {
                                if (slotTimers[slotId] == 0) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, (cellIndex & 1) == 0 ? piece == 2 ? value : value + 8 : piece != 1 ? value + 8 : value, 1,
                                            (cellIndex & 1) == 0 ? piece == 0 ? 4 : 0 : piece == 2 ? 4 : 0);
                                }
                                else if (slotTimers[slotId] < 14) {
                                    if (value >= 60) {
                                        value -= 4;
                                    }

                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, 96 + ((cellIndex & 1) == 0 ? piece == 2 ? value - 56 : value + 4 - 56 : piece != 1 ? value + 4 - 56
                                            : value - 56) * 7 + (slotTimers[slotId] >> 1), 1, (cellIndex & 1) == 0 ? piece == 0 ? 4 : 0 : piece == 2 ? 4 : 0);
                                    if (slotTimers[slotId] == 13) {
                                        addEvent(11, screenX, screenY, 96 + ((cellIndex & 1) == 0 ? piece == 2 ? value - 56 : value + 4 - 56 : piece != 1 ? value + 4 - 56 : value - 56) * 7
                                                + (slotTimers[slotId] >> 1));
                                        slotTimers[slotId] = 20;
                                    }
                                }
                                else if (slotTimers[slotId] >= 20 && slotTimers[slotId] < 28) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY,
                                            ((cellIndex & 1) == 0 ? piece == 2 ? 88 : 92 : piece != 1 ? 92 : 88) + (slotTimers[slotId] - 20) / 2, 1,
                                            (cellIndex & 1) == 0 ? piece == 0 ? 4 : 0 : piece == 2 ? 4 : 0);
                                }
                                else if (slotTimers[slotId] >= 28 && slotTimers[slotId] < 36) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, (cellIndex & 1) == 0 ? piece == 2 ? value : value + 8 : piece != 1 ? value + 8 : value, 1,
                                            (cellIndex & 1) == 0 ? piece == 0 ? 4 : 0 : piece == 2 ? 4 : 0);
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY,
                                            ((cellIndex & 1) == 0 ? piece == 2 ? 91 : 95 : piece != 1 ? 95 : 91) - (slotTimers[slotId] - 28) / 5, 1,
                                            (cellIndex & 1) == 0 ? piece == 0 ? 4 : 0 : piece == 2 ? 4 : 0);
                                }
                            }
                            else if (pieceSize == 4) {
                                if (slotTimers[slotId] == 0) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, value, 1, (slotIdx & 1) == 0 ? 1 : 0);
                                }
                                else if (slotTimers[slotId] < 14) {
                                    if (value >= 4) {
                                        value -= 4;
                                    }

                                    // Example for squares, colour 2 at timer 9: frame 28 + 2 * 7 +
                                    // 4 = 46.
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, 28 + value * 7 + (slotTimers[slotId] >> 1), 1, (slotIdx & 1) == 0 ? 1 : 0);
                                    if (slotTimers[slotId] == 13) {
                                        addEvent(11, screenX, screenY, 28 + value * 7 + (slotTimers[slotId] >> 1));
                                        slotTimers[slotId] = 20;
                                    }
                                }
                                else if (slotTimers[slotId] >= 20 && slotTimers[slotId] < 28) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, 24 + (slotTimers[slotId] - 20) / 2, 1, (slotIdx & 1) == 0 ? 1 : 0);
                                }
                                else if (slotTimers[slotId] >= 28 && slotTimers[slotId] < 36) {
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, value, 1, (slotIdx & 1) == 0 ? 1 : 0);
                                    renderer.enqueue(offsetX + screenX, offsetY + screenY, 27 - (slotTimers[slotId] - 28) / 5, 1, (slotIdx & 1) == 0 ? 1 : 0);
                                }
                            }

                            slotIdx++;
                        }
                    }
                }
            }
        }

        catch (Exception e) {
        }

        // The challenge 1 win check runs only during play, with every timer idle and no win
        // already counting.
        if (challengeMode == 1) {
            if (this.screenState == 29) {
                if (busyCount == 0) {
                    if (winTimer == 0) {
                        // Centre cell, as in applyOpeningFlip; Math.abs lets the check reach the
                        // slots of the disabled cells.
                        int center = (boardRows >> 1) * boardCols + (boardCols >> 1);
                        if (pieceSize == 3) {
                            // Triangles win when five slots around the centre equal slot 0 of the
                            // cell left of centre.
                            if (slotValues[slotCells[Math.abs(cellStarts[center - 1])]] - 56 == slotValues[slotCells[Math.abs(cellStarts[center - 1]) + 2]] - 56
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] - 56 == slotValues[slotCells[Math.abs(cellStarts[center + 1]) + 1]] - 56
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] - 56 == slotValues[slotCells[Math.abs(cellStarts[center + 1]) + 2]] - 56
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] - 56 == slotValues[slotCells[Math.abs(cellStarts[center - boardCols])]] - 56
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] - 56 == slotValues[slotCells[Math.abs(cellStarts[center - boardCols]) + 1]]
                                            - 56) {
                                logMessage("You Won");
                                return true;
                            }
                        }
                        else if (pieceSize == 4) {
                            // Squares compare four edge slots per step against slot 3 of cell 1. A
                            // failure in the last comparison resets same, so same reaches 12 only
                            // when all 12 comparisons of the three steps on a 5-row board match.
                            int origin = boardCols + 1;
                            int same = 0;
                            int step = 0;
                            while (step < boardRows - 2) {
                                if (slotValues[slotCells[Math.abs(cellStarts[origin - boardCols]) + 3]] == slotValues[slotCells[Math.abs(cellStarts[origin + step - boardCols]) + 3]]) {
                                    same++;
                                }

                                if (slotValues[slotCells[Math.abs(cellStarts[origin - boardCols]) + 3]] == slotValues[slotCells[Math.abs(cellStarts[origin - 1 + step * 5]) + 2]]) {
                                    same++;
                                }

                                if (slotValues[slotCells[Math.abs(cellStarts[origin - boardCols]) + 3]] == slotValues[slotCells[Math.abs(cellStarts[origin + 3 + step * 5]) + 0]]) {
                                    same++;
                                }

                                if (slotValues[slotCells[Math.abs(cellStarts[origin - boardCols]) + 3]] == slotValues[slotCells[Math.abs(cellStarts[origin + step + 3 * boardCols]) + 1]]) {
                                    same++;
                                }
                                else {
                                    same = 0;
                                }

                                step++;
                            }

                            if (same == 12) {
                                logMessage("You Won the Square" + same);
                                return true;
                            }
                        }
                        else if (pieceSize == 6) {
                            // Hexagons win when 17 slots of the six cells around the centre equal
                            // slot 0 of the cell left of centre.
                            if (slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - 1]) + 1]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - 1]) + 5]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + 1]) + 2]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + 1]) + 3]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + 1]) + 4]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols])]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols]) + 1]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols]) + 2]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols + 1]) + 3]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols + 1]) + 1]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center - boardCols + 1]) + 2]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols])]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols]) + 5]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols]) + 4]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols + 1]) + 3]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols + 1]) + 4]]
                                    && slotValues[slotCells[Math.abs(cellStarts[center - 1])]] == slotValues[slotCells[Math.abs(cellStarts[center + boardCols + 1]) + 5]]) {
                                logMessage("Hexagon is over");
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the width byte from the sprite header. It is stored signed, so a width above 127
     * would come back negative.
     */
    public int spriteWidth(int i) {
        return renderer.tileData[i][0];
    }

    public int spriteHeight(int i) {
        return renderer.tileData[i][1];
    }

    /**
     * A Thread may be started only once, and startApp may be called again after a pause, so the
     * thread is started only on the first call.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (!this.started) {
            gameThread.start();
        }
        this.started = true;
    }

    /**
     * Saves settings, high scores and savedState before exiting; this is the only place they are
     * written.
     */
    protected void destroyApp(boolean unconditional) {
        persistState((byte) 1);
        this.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    private boolean keyUp() {
        return canvas.keyStates[Canvas.UP];
    }

    private boolean keyRight() {
        return canvas.keyStates[Canvas.RIGHT];
    }

    private boolean keyDown() {
        return canvas.keyStates[Canvas.DOWN];
    }

    private boolean keyLeft() {
        return canvas.keyStates[Canvas.LEFT];
    }

    private boolean keyRotate() {
        return canvas.keyStates[Canvas.FIRE] || canvas.keyStates[14];
    }

    private boolean keyMusic() {
        return canvas.keyStates[13];
    }

    private boolean keyBack() {
        return canvas.keyStates[12];
    }

    private boolean keyFire() {
        // Fire includes the rotate keys, so a rotate press also counts as fire on overlay screens.
        return canvas.keyStates[11] || canvas.keyStates[14] || canvas.keyStates[Canvas.FIRE];
    }

    /**
     * Clears the nine key states the game reads. Callers clear after acting, so that one press is
     * not handled again on the next pass.
     */
    void clearKeys() {
        canvas.keyStates[Canvas.DOWN] = false;
        canvas.keyStates[Canvas.UP] = false;
        canvas.keyStates[Canvas.LEFT] = false;
        canvas.keyStates[Canvas.RIGHT] = false;
        canvas.keyStates[Canvas.FIRE] = false;
        canvas.keyStates[12] = false;
        canvas.keyStates[11] = false;
        canvas.keyStates[13] = false;
        canvas.keyStates[14] = false;
    }

    /**
     * Finds the first row whose score is below totalScore and shifts that row and the rows under
     * it down one, dropping the last. It records the row in selectedSlot and returns 1, and the
     * caller then writes the name and score. It returns 0 for a zero score or a score too low for
     * the table.
     */
    public byte insertHighScore() {
        if (totalScore == 0) {
            return 0;
        }

        // Example: with the table 10000, 6000, 4500, 3000, 1500 and a totalScore of 5000, the
        // search stops at row 2; 4500 and 3000 move to rows 3 and 4, and 1500 is dropped. An equal
        // score goes below the existing one.
        for (byte pos = 0; pos < 5; pos++) {
            if (highScores[pos] < totalScore) {
                for (byte j = 4; j > pos; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }

                selectedSlot = pos;
                return 1;
            }
        }

        return 0;
    }

    /**
     * Default table in descending order; the options menu can also restore it.
     */
    private static void resetHighScores() {
        highScoreNames = new String[] { "JACK", "KATE", "DAVE", "SEAN", "JOHN" };
        highScores = new int[] { 10000, 6000, 4500, 3000, 1500 };
    }

    /**
     * Mode 0 loads from the single record of store rotateit, or sets defaults when the store is
     * empty; mode 1 writes that record. Fields are read in the order they are written, so a new
     * field must be added to both sides. Any error is swallowed, leaving whatever was already
     * loaded.
     */
    private void persistState(byte mode) {
        try {
            RecordStore store = RecordStore.openRecordStore("rotateit", true);
            if (mode == 0) {
                // The first record added to a store gets id 1, which is why record 1 is the one
                // read and overwritten.
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    if (record != null) {
                        ByteArrayInputStream stream = new ByteArrayInputStream(record);
                        DataInputStream stream1 = new DataInputStream(stream);
                        this.soundOn = stream1.readBoolean();
                        backgroundIndex = stream1.readInt();
                        maxUnlock = stream1.readByte();
                        // The current tune starts at the highest unlocked one.
                        musicTrack = maxUnlock;
                        unlockLevel = stream1.readByte();
                        for (byte i = 0; i < 5; i++) {
                            highScoreNames[i] = stream1.readUTF();
                            highScores[i] = stream1.readInt();
                        }

                        for (byte i = 0; i < typeCounts.length; i++) {
                            typeCounts[i] = stream1.readInt();
                        }

                        // highScoreNames, highScores and savedState must already exist; run()
                        // creates them before loading.
                        for (byte i = 0; i < savedState.length; i++) {
                            savedState[i] = stream1.readInt();
                        }

                        stream1.close();
                        stream.close();
                    }
                }
                else {
                    // No record yet: defaults are set, and typeCounts and savedState stay at zero.
                    this.soundOn = true;
                    backgroundIndex = 0;
                    maxUnlock = 0;
                    resetHighScores();
                }
            }
            else if (mode == 1) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream stream1 = new DataOutputStream(stream);
                stream1.writeBoolean(this.soundOn);
                stream1.writeInt(backgroundIndex);
                stream1.writeByte(maxUnlock);
                stream1.writeByte(unlockLevel);
                for (byte i = 0; i < 5; i++) {
                    stream1.writeUTF(highScoreNames[i]);
                    stream1.writeInt(highScores[i]);
                }

                for (byte i = 0; i < typeCounts.length; i++) {
                    stream1.writeInt(typeCounts[i]);
                }

                for (byte i = 0; i < savedState.length; i++) {
                    stream1.writeInt(savedState[i]);
                }

                byte[] bytes = stream.toByteArray();
                stream1.close();
                stream.close();
                // Adds the record on the first save and overwrites record 1 on later saves.
                if (store.getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                }
                else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            }

            store.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    /**
     * Loads the menu art: entries 1 to 5 of menuImages, two panels and 12 alphabet images. A
     * missing file silently stops the rest.
     */
    private void loadMenuImages() {
        canvas.menuImages = new Image[17];
        try {
            for (int i = 1; i < 6; i++) {
                canvas.menuImages[i] = Image.createImage("/menu" + i + ".png");
            }

            canvas.panelImages = new Image[2];
            canvas.panelImages[0] = Image.createImage("/blur_screen.png");
            canvas.panelImages[1] = Image.createImage("/screen_quadrant.png");
            canvas.spriteImages = new Image[12];
            for (int i = 0; i < 12; i++) {
                canvas.spriteImages[i] = Image.createImage("/alphabet" + i + ".png");
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows two splash screens, each repainting until frameCounter, reset before each, reaches 80
     * and then 50. It then starts the title tune if sound is on, and loads text, fonts, menu art,
     * the level map and the HUD images while the title is displayed.
     */
    private void showIntro() {
        this.screenState = -6;
        try {
            canvas.splashImage = Image.createImage("/iglogo.png");
        }
        catch (Exception e) {
        }

        canvas.frameCounter = 0;
        while (canvas.frameCounter < 80) {
            canvas.repaint();
            canvas.serviceRepaints();
        }

        this.screenState = -5;
        canvas.frameCounter = 0;
        try {
            canvas.sliderImage = Image.createImage("/arrows.png");
            canvas.sliderTrackImage = Image.createImage("/beatthis.png");
        }
        catch (Exception e) {
        }

        while (canvas.frameCounter < 50) {
            canvas.repaint();
            canvas.serviceRepaints();
        }

        canvas.frameCounter = 0;
        // The title tune is created only with sound on, so musicPlayer can remain null.
        if (this.soundOn) {
            try {
                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("title.mid"), "audio/midi");
                musicPlayer.prefetch();
                musicPlayer.start();
            }
            catch (Exception e) {
                System.out.println("Exception in creating player object" + e);
            }
        }

        this.screenState = -3;
        canvas.loadStrings("EnglishRotate");
        canvas.charImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            try {
                canvas.charImages[i] = Image.createImage("/font" + i + ".png");
            }
            catch (Exception e) {
            }
        }

        try {
            canvas.splashImage = Image.createImage("/title.png");
        }
        catch (Exception e) {
        }

        canvas.frameCounter = 0;
        canvas.repaint();
        canvas.serviceRepaints();
        loadMenuImages();
        // Loads level /0 and runs setupBoard so the board arrays exist before any screen touches
        // them; before the first game, pieceSize and cellTotal are 0, which leaves the arrays
        // empty.
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/0"));
            loadBoard(stream);
            stream.close();
            setupBoard();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        try {
            bottomImage = Image.createImage("/bottom.png");
            bottomFillImage = Image.createImage("/bottom_fill.png");
            soundtrackAnim = Image.createImage("/soundtrackanim01.png");
            topImage = Image.createImage("/top.png");
            topFillImage = Image.createImage("/top_fill.png");
            topGlow1 = Image.createImage("/topglow1.png");
            topGlow2 = Image.createImage("/topglow2.png");
            topGlow3 = Image.createImage("/topglow3.png");
            verticalFillImage = Image.createImage("/vertical_fill.png");
            verticalMoveImage = Image.createImage("/vertical_move.png");
        }
        catch (Exception e) {
            System.out.println("Error loading game interface images" + e);
        }

        // Passes the screen size in 8-pixel units to the renderer.
        renderer.configure(screenCols, screenRows, 0);
    }

    /**
     * Body of the game thread: loads settings, shows the intro and builds all tile images, then
     * loops forever between the menu state machine and the level loop.
     */
    public void run() {
        // The defaults must exist before persistState(0), which fills them in place.
        resetHighScores();
        savedState = new int[5];
        persistState((byte) 0);
        if (backgroundIndex > 0) {
            try {
                renderer.sourceImage = Image.createImage("/BG_" + backgroundIndex + ".png");
            }
            catch (Throwable _ex) {
            }
        }
        else {
            renderer.sourceImage = null;
        }

        screenCols = canvas.getWidth() >> 3;
        screenRows = canvas.getHeight() >> 3;
        random = new Random();
        showIntro();
        canvas.frameCounter = 0;
        for (int tile = 0; tile < 304; tile++) {
            // Only tiles below 254 are built with palette 1. From 254 on they are event and cursor
            // sprites.
            int palette = tile < 254 ? 1 : 0;
            renderer.buildTileImage(tile, palette);
            // Every fourth tile raises frameCounter and repaints, 76 updates for 304 tiles, so the
            // loading screen can show progress.
            if ((tile & 3) == 0) {
                canvas.frameCounter++;
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }

        this.screenState = -1;
        offsetX = levelCols - screenCols << 2;
        offsetY = levelRows - screenRows << 2;
        offsetX = 1960;
        offsetY = 24;
        // Stops the title tune. musicPlayer is null when sound was off, and the catch absorbs
        // that.
        try {
            musicPlayer.stop();
        }
        catch (Exception _ex) {
        }

        // Outer loop: the menus run until screenState reaches 29 or 30, then levels run until it
        // drops below 29 again.
        do {
            cursor = 0;
            while (this.screenState < 29) {
                // Main menu with six entries. Play opens the continue prompt -15 when a saved game
                // exists, and mode select -9 otherwise.
                if (this.screenState == -1) {
                    if (keyDown()) {
                        clearKeys();
                        cursor = (cursor + 1) % 6;
                    }
                    else if (keyUp()) {
                        clearKeys();
                        cursor--;
                        if (cursor < 0) {
                            cursor = 5;
                        }
                    }
                    else if (keyFire()) {
                        clearKeys();
                        if (cursor == 0) {
                            this.screenState = -9;
                            if (savedState[0] > 0) {
                                this.screenState = -15;
                            }
                        }
                        else if (cursor == 1) {
                            this.screenState = -12;
                        }
                        else if (cursor == 2) {
                            this.screenState = -13;
                        }
                        else if (cursor == 3) {
                            this.screenState = -11;
                        }
                        else if (cursor == 4) {
                            this.screenState = -14;
                        }
                        else if (cursor == 5) {
                            this.screenState = 6;
                        }
                    }
                }
                else if (this.screenState == 6) {
                    if (this.keyFire()) {
                        this.destroyApp(true);
                        return;
                    }
                    if (this.keyBack()) {
                        this.screenState = -1;
                        this.clearKeys();
                    }
                }
                else if (this.screenState == 7) {
                    if (this.keyFire()) {
                        resetHighScores();
                        this.screenState = -13;
                        this.clearKeys();
                    }

                    if (this.keyBack()) {
                        this.screenState = -11;
                        this.clearKeys();
                    }
                }
                else if (this.screenState == -9) {
                    if (this.keyDown()) {
                        this.clearKeys();
                        this.cursor = (this.cursor + 1) % 3;
                    }
                    else if (this.keyUp()) {
                        this.clearKeys();
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = 2;
                        }
                    }
                    else if (this.keyFire()) {
                        this.clearKeys();
                        gameMode = this.cursor == 0 ? 1 : (this.cursor == 1 ? 2 : 4);
                        if (unlockLevel != 0 || this.cursor <= 0) {
                            this.screenState = -10;
                            if (gameMode != 4) {
                                if (savedState[0] > 0) {
                                    this.screenState = -16;
                                }
                            }
                        }
                    }
                    else if (this.keyBack()) {
                        this.screenState = -1;
                    }
                }
                else if (this.screenState == -16) {
                    if (this.keyFire()) {
                        savedState = new int[5];
                        this.clearKeys();
                        this.screenState = -10;
                    }
                    else if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -15;
                    }
                }
                else if (this.screenState == -10) {
                    if (this.keyDown()) {
                        this.clearKeys();
                        this.cursor = (this.cursor + 1) % 3;
                    }
                    else if (this.keyUp()) {
                        this.clearKeys();
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = 2;
                        }
                    }
                    else if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -1;
                    }
                    else if (this.keyFire()) {
                        this.clearKeys();
                        if (this.cursor == 1) {
                            pieceSize = 4;
                        }
                        else if (this.cursor == 0) {
                            pieceSize = 3;
                        }
                        else {
                            pieceSize = 6;
                        }

                        musicTimer = 0;
                        musicTrack = maxUnlock;
                        this.screenState = 29;
                        break;
                    }
                }
                else if (this.screenState == -12 || this.screenState == -14) {
                    if (this.keyUp()) {
                        canvas.scrollOffset--;
                    }

                    if (this.keyDown()) {
                        canvas.scrollOffset++;
                    }
                    else if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -1;
                    }
                }
                else if (this.screenState == -15) {
                    if (this.keyDown() || this.keyUp()) {
                        this.clearKeys();
                        this.cursor = 1 - this.cursor;
                    }
                    else if (this.keyFire()) {
                        this.clearKeys();
                        if (this.cursor != 1) {
                            this.screenState = 30;
                            break;
                        }
                        this.screenState = -9;
                    }
                    else if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -1;
                    }
                }
                else if (this.screenState == -13) {
                    // Name entry is active while selectedSlot is set. cursor is the letter index,
                    // and it wraps at both ends of the name.
                    if (selectedSlot != -1) {
                        if (this.keyUp()) {
                            StringBuffer buffer = new StringBuffer(highScoreNames[selectedSlot]);
                            // Letters cycle in A..Z. Going up from 'A' wraps to 'Z', and going
                            // down from 'Z' wraps to 'A'.
                            if (buffer.charAt(cursor) != 'A') {
                                buffer.setCharAt(cursor, (char) (buffer.charAt(cursor) - 1));
                            }
                            else {
                                buffer.setCharAt(cursor, (char) (buffer.charAt(cursor) + 25));
                            }

                            highScoreNames[selectedSlot] = new String(buffer);
                        }

                        if (this.keyDown()) {
                            StringBuffer buffer = new StringBuffer(highScoreNames[selectedSlot]);
                            if (buffer.charAt(cursor) != 'Z') {
                                buffer.setCharAt(cursor, (char) (buffer.charAt(cursor) + 1));
                            }
                            else {
                                buffer.setCharAt(cursor, (char) (buffer.charAt(cursor) - 25));
                            }

                            highScoreNames[selectedSlot] = new String(buffer);
                        }

                        if (this.keyRight()) {
                            if (cursor < highScoreNames[selectedSlot].length() - 1) {
                                cursor++;
                            }
                            else {
                                cursor = 0;
                            }
                        }

                        if (this.keyLeft()) {
                            if (cursor > 0) {
                                cursor--;
                            }
                            else {
                                cursor = highScoreNames[selectedSlot].length() - 1;
                            }
                        }

                        // Fire ends editing. Because all keys are cleared below, back leaves the
                        // table only after editing is over.
                        if (this.keyFire() && selectedSlot != -1) {
                            selectedSlot = -1;
                            cursor = 0;
                        }

                        if (this.keyBack() && selectedSlot == -1) {
                            selectedSlot = -1;
                            cursor = 0;
                            this.screenState = -1;
                        }

                        this.clearKeys();
                    }

                    if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -1;
                    }
                }
                else if (this.screenState == -11) {
                    if (this.keyDown()) {
                        this.clearKeys();
                        this.cursor = (this.cursor + 1) % 3;
                    }
                    else if (this.keyUp()) {
                        this.clearKeys();
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = 2;
                        }
                    }
                    else if (this.keyFire()) {
                        this.clearKeys();
                        if (this.cursor == 0) {
                            this.soundOn = !this.soundOn;
                        }
                        else if (this.cursor == 1) {
                            this.screenState = 7;
                        }
                        else if (this.cursor == 2) {
                            backgroundIndex = (backgroundIndex + 1) % 6;
                            if (backgroundIndex > 0) {
                                try {
                                    renderer.sourceImage = Image.createImage("/BG_" + backgroundIndex + ".png");
                                }
                                catch (Exception _ex) {
                                }
                            }
                            else {
                                renderer.sourceImage = null;
                            }
                        }
                    }

                    if (this.keyBack()) {
                        this.clearKeys();
                        this.screenState = -1;
                    }
                }

                canvas.repaint();
                canvas.serviceRepaints();
            }

            // Starting play: events and keys are cleared, the scroll is set, and the tune for
            // musicTrack is prefetched but not started, since updateMusic starts it.
            resetEvents();
            this.clearKeys();
            renderer.setScroll(offsetX, offsetY);
            if (musicPlayer != null) {
                musicPlayer.close();
            }

            try {
                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(musicTrack + ".mid"), "audio/midi");
                musicPlayer.prefetch();
            }
            catch (Exception e) {
                System.out.println("Exception in creating player object" + e);
            }

            // Resuming restores level, shape, score and mode; the loop's increment then moves on
            // to the level after the saved one.
            if (this.screenState == 30) {
                levelNumber = savedState[0];
                pieceSize = savedState[1];
                totalScore = savedState[2];
                gameMode = savedState[3];
                this.screenState = 29;
            }
            else {
                totalScore = 0;
                levelNumber = 0;
            }

            // Squares and hexagons use a 5x5 board; triangles use a board 7 wide and 4 high.
            if (pieceSize == 4 || pieceSize == 6) {
                cellTotal = 25;
                boardRows = 5;
                boardCols = 5;
            }
            else {
                cellTotal = 28;
                boardRows = 4;
                boardCols = 7;
            }

            // Starting at 1 means that a first level falling on a challenge slot, as when resuming
            // just before one, is played as a normal level.
            challengeMode = 1;
            timeLeft = 0;
            while (true) {
                if (this.screenState < 29) {
                    break;
                }

                // Saves the level just finished (except in mode 4) so the continue prompt resumes
                // after it.
                if (levelNumber > 0) {
                    if (gameMode != 4) {
                        savedState[0] = levelNumber;
                        savedState[1] = pieceSize;
                        savedState[2] = totalScore;
                        savedState[3] = gameMode;
                    }
                }

                levelNumber++;
                this.hintActive = false;
                cursorCol = 0;
                cursorRow = 0;
                this.resetTurnState();
                // (levelNumber - 1) & 3 is 0 for levels 1, 5, 9 and so on. Excluding 1, each of
                // these alternates: after a normal level a random challenge is set up, and because
                // a finished challenge steps levelNumber back, the same number returns with
                // challengeMode nonzero and is played normally.
                if (gameMode != 4 && (levelNumber - 1 & 3) == 0 && levelNumber > 1) {
                    if (challengeMode == 0) {
                        challengeMode = 1 + (Math.abs(random.nextInt()) & 1);
                        if (challengeMode == 1) {
                            setupBoard();
                            this.applyOpeningFlip();
                        }
                        else {
                            // Challenge 2 picks the colour to highlight before setupBoard, so
                            // randomPieceValue highlights it from the start.
                            hintColor = Math.abs(random.nextInt()) & 3;
                            setupBoard();
                        }
                    }
                    else {
                        challengeMode = 0;
                        setupBoard();
                    }
                }
                else {
                    challengeMode = 0;
                    setupBoard();
                }

                this.resetEvents();
                // Mode 4 starts half full because its decay ends the level at 0.
                progress = 0;
                if (gameMode == 4) {
                    progress = 50;
                }

                // timeLeft is in frames; at the loop's minimum of 60 ms per frame, 4500 frames
                // last at least 270 seconds.
                timeLeft = 4500;
                if (gameMode == 2) {
                    if (challengeMode == 0) {
                        // Timed mode: 300 through level 5, minus 15 per level from 6 to 10, and
                        // 200 after that, all times 15. Example: level 8 gives (300 - 45) * 15 =
                        // 3825 frames.
                        timeLeft = levelNumber < 6 ? 300 : (levelNumber > 10 ? 200 : 300 - (levelNumber - 5) * 15);
                        timeLeft *= 15;
                    }
                }

                if (challengeMode != 0) {
                    // Challenges override that: 180, 240 or 300 times 15 for triangles, squares
                    // and hexagons.
                    timeLeft = pieceSize == 3 ? 180 : (pieceSize == 4 ? 240 : 300);
                    timeLeft *= 15;
                }

                pauseTimer = 0;
                animTick = 0;
                // The notice loops keep updateBoard running behind them, so the board stays
                // animated until fire.
                if (levelNumber == 1) {
                    this.screenState = 42;
                    while (true) {
                        renderer.clear();
                        this.updateBoard();
                        if (this.keyFire()) {
                            this.clearKeys();
                            this.screenState = 29;
                            break;
                        }

                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }

                // Passing 4000 points in normal mode 1 unlocks the other modes once and shows
                // notice 45.
                if (totalScore > 4000 && gameMode == 1 && challengeMode == 0 && unlockLevel == 0) {
                    unlockLevel = 2;
                    this.screenState = 45;
                    while (true) {
                        renderer.clear();
                        this.updateBoard();
                        if (this.keyFire()) {
                            this.screenState = 29;
                            this.clearKeys();
                            break;
                        }

                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }

                // The first time a challenge mode is played, its counter in typeCounts (index 9 or
                // 10) is raised and notice 44 is shown.
                if (challengeMode > 0) {
                    if (typeCounts[9 + challengeMode - 1] == 0) {
                        typeCounts[9 + challengeMode - 1]++;
                        this.screenState = 44;
                        while (true) {
                            renderer.clear();
                            this.updateBoard();
                            if (this.keyFire()) {
                                this.clearKeys();
                                this.screenState = 29;
                                break;
                            }

                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                }

                this.screenState = 29;
                displayedProgress = progress;
                winTimer = 0;
                // Normal levels run until the bar has reached 100; mode 4 and challenge 1 loop
                // until one of the breaks below.
                while (displayedProgress < 100 || gameMode == 4 || challengeMode == 1) {
                    if (pauseTimer > 0) {
                        pauseTimer--;
                    }
                    else {
                        pauseTimer = 0;
                    }

                    // Advances the cursor animation; see animTick.
                    animTick++;
                    if (animTick == 8 || animTick == 12) {
                        animTick = 0;
                    }

                    // Back, which the end of the previous frame leaves set, opens the pause menu
                    // and stops the tune.
                    if (this.keyBack() || this.screenState == 31) {
                        this.clearKeys();
                        try {
                            musicPlayer.stop();
                        }
                        catch (Exception e) {
                            System.out.println("Exception in stopping sound" + e);
                        }

                        this.screenState = 31;
                        // Pause menu 31 offers resume, sound toggle and quit (36). A confirmed
                        // quit sets -1, which ends the game with scoring and high-score entry;
                        // back returns to 31.
                        while (this.screenState == 31 || this.screenState == 36) {
                            while (this.screenState == 31) {
                                if (this.keyUp()) {
                                    if (cursor > 0) {
                                        cursor--;
                                    }
                                    else {
                                        cursor = 2;
                                    }
                                }

                                if (this.keyDown()) {
                                    if (cursor < 2) {
                                        cursor++;
                                    }
                                    else {
                                        cursor = 0;
                                    }
                                }

                                if (this.keyFire()) {
                                    // Fire is ignored until the canvas frameCounter reaches 55.
                                    if (GameCanvas.frameCounter >= 55) {
                                        this.clearKeys();
                                        if (cursor == 0) {
                                            this.screenState = 29;
                                            break;
                                        }

                                        if (cursor == 1) {
                                            this.soundOn = !this.soundOn;
                                        }
                                        else if (cursor == 2) {
                                            this.screenState = 36;
                                            break;
                                        }
                                    }
                                }
                                // Keys are cleared on every pass, so each set state moves the
                                // cursor once.
                                this.clearKeys();
                                canvas.repaint();
                                canvas.serviceRepaints();
                            }

                            while (this.screenState == 36) {
                                if (this.keyFire()) {
                                    canvas.sceneStep = 0;
                                    this.clearKeys();
                                    this.screenState = -1;
                                    break;
                                }
                                else if (this.keyBack()) {
                                    this.clearKeys();
                                    this.screenState = 31;
                                    break;
                                }

                                canvas.repaint();
                                canvas.serviceRepaints();
                            }
                        }
                    }

                    if (this.screenState != 29) {
                        break;
                    }

                    long currentTimeMillis = System.currentTimeMillis();
                    // Paused frames leave timeLeft alone.
                    if (pauseTimer == 0) {
                        timeLeft -= 1;
                    }

                    if (gameMode == 4) {
                        // Mode 4 loses one point every 20 frames unless paused, and the level ends
                        // at 0.
                        if (timeLeft % 20 == 0 && progress > 0 && pauseTimer == 0) {
                            progress--;
                        }

                        if (progress <= 0) {
                            break;
                        }
                    }

                    if (gameMode == 2 || challengeMode != 0) {
                        if (timeLeft <= 0) {
                            break;
                        }
                    }

                    // Normal levels spawn an event every 375 frames on a random cell that has no
                    // live event.
                    if (challengeMode == 0) {
                        int retries = 0;
                        int row;
                        int col;
                        // Tries up to 12 cells. retries counts occupied picks, and the event is
                        // spawned only if a free cell came within the first 10. Example: a free
                        // cell on the third pick gives retries 2.
                        do {
                            row = Math.abs(random.nextInt()) % boardRows;
                            col = Math.abs(random.nextInt()) % boardCols;
                        } while (hasEventAt(row, col) && retries++ <= 10);
                        // Early mode 1 levels request event types gradually: none on level 1, type
                        // 1 on level 2, then types 2 or 3, 4 or 5, and 6 or 7 on levels 3 to 5.
                        // Later levels and the other modes request any type from 1 to 9.
                        if (gameMode == 1 && levelNumber <= 5) {
                            if (timeLeft % (eventLimit + 75) == 0 && retries < 10) {
                                if (levelNumber == 2) {
                                    this.queueEvent(1, row, col);
                                }

                                if (levelNumber == 3) {
                                    this.queueEvent(2 + Math.abs(random.nextInt()) % 2, row, col);
                                }

                                if (levelNumber == 4) {
                                    this.queueEvent(4 + Math.abs(random.nextInt()) % 2, row, col);
                                }

                                if (levelNumber == 5) {
                                    this.queueEvent(6 + Math.abs(random.nextInt()) % 2, row, col);
                                }

                                if (levelNumber == 6) {
                                    this.queueEvent(8 + Math.abs(random.nextInt()) % 2, row, col);
                                }
                            }
                        }
                        else if (timeLeft % (eventLimit + 75) == 0 && retries < 10) {
                            this.queueEvent(1 + Math.abs(random.nextInt()) % 9, row, col);
                        }
                    }

                    // A first-time event notice set by addEvent holds play until fire, once
                    // frameCounter has reached 55.
                    if (this.screenState >= 47 && this.screenState <= 55) {
                        while (!this.keyFire() || GameCanvas.frameCounter < 55) {
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }

                        this.clearKeys();
                        this.screenState = 29;
                    }

                    // Queue order each frame: board slots, then events, then the cursor.
                    renderer.clear();
                    // busyCount is counted before updateBoard so that its win check sees whether
                    // any timer is running.
                    busyCount = 0;
                    for (int slot = 0; slot < slotValues.length; slot++) {
                        if (slotTimers[slot] != 0) {
                            busyCount++;
                        }
                    }

                    if (this.updateBoard()) {
                        if (challengeMode == 1) {
                            winTimer++;
                        }
                    }

                    // After a challenge 1 win, progress gains 10 per frame, and the level ends
                    // when winTimer reaches 15, 14 frames after the win was seen.
                    if (winTimer > 0) {
                        if (challengeMode == 1) {
                            progress += 10;
                            if (progress > 100) {
                                progress = 100;
                            }

                            winTimer++;
                            if (winTimer == 15) {
                                winTimer = 0;
                                break;
                            }
                        }
                    }

                    // Tune unlocking: with the board idle, outside mode 4 and challenge 1, the
                    // total plus this level's points divided by 1500 and capped at 5 can raise
                    // maxUnlock. Example: a total of 2800 and 20 right clears in mode 1 give 3000
                    // / 1500 = 2.
                    byte previousUnlock = maxUnlock;
                    if (gameMode != 4 && challengeMode != 1) {
                        if (busyCount == 0) {
                            int unlock = totalScore + wrongCount * 5 * gameMode + rightCount * 10 * gameMode + bonusCount * 50 * gameMode + 250 * jackpots * gameMode;
                            unlock /= 1500;
                            if (unlock > 5) {
                                unlock = 5;
                            }

                            if (unlock > maxUnlock) {
                                maxUnlock = (byte) unlock;
                            }
                        }
                    }

                    // A newly unlocked tune shows notice 41 until fire, once frameCounter has
                    // reached 55.
                    if (previousUnlock < maxUnlock) {
                        this.screenState = 41;
                        while (true) {
                            if (this.keyFire()) {
                                if (GameCanvas.frameCounter >= 55) {
                                    this.screenState = 29;
                                    this.clearKeys();
                                    break;
                                }
                            }

                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }

                    // Events are updated after the board, so a type 4 event can rebuild the board
                    // here, before the match scan.
                    this.updateEvents();
                    if (challengeMode == 2) {
                        // Hint interval: every 300, 375 or 450 frames for triangles, squares and
                        // hexagons.
                        if (timeLeft % ((pieceSize == 3 ? 20 : (pieceSize == 4 ? 25 : 30)) * 15) == 0) {
                            this.hintActive = true;
                        }

                        // The hint waits for an idle board. It then moves to the next colour that
                        // fills at least 10 slot positions, removes every highlight and highlights
                        // that colour.
                        if (busyCount == 0) {
                            if (this.hintActive) {
                                this.hintActive = !this.hintActive;
                                do {
                                    hintColor = hintColor + 1 & 3;
                                } while (this.countSlotValue(hintColor) < 10);

                                for (int slot = 0; slot < slotValues.length; slot++) {
                                    int base = pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152);
                                    if (slotValues[slot] - base >= 4) {
                                        slotValues[slot] -= 4;
                                    }

                                    if (slotValues[slot] == hintColor + base) {
                                        slotValues[slot] += 4;
                                    }
                                }
                            }
                        }
                    }

                    // Match scan, run only on an idle board: each complete cell either triggers
                    // the events on it or starts clearing.
                    if (busyCount == 0) {
                        for (int cellIdx = 0; cellIdx < cellStarts.length; cellIdx++) {
                            // A type 8 fill raises busyCount and ends the scan for this frame.
                            if (busyCount != 0) {
                                break;
                            }

                            int start = cellStarts[cellIdx];
                            if (start >= 0) {
                                if (start >= 0) {
                                    int matches = 0;
                                    for (int j = start + 1; j < start + pieceSize; j++) {
                                        if (slotValues[slotCells[start]] == slotValues[slotCells[j]]) {
                                            matches++;
                                        }
                                    }

                                    if (matches == pieceSize - 1) {
                                        int scored = 0;
                                        // Events are tied to a cell by row * boardCols + col.
                                        for (int ev = 0; ev < events.length; ev++) {
                                            if (events[ev][0] == 3) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    scored++;
                                                    bonusCount++;
                                                    try {
                                                        this.floodMatch(cellStarts[cellIdx], slotValues[slotCells[cellStarts[cellIdx]]]);
                                                    }
                                                    catch (Exception exception) {
                                                        this.logMessage("error " + exception);
                                                    }

                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 7) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 9) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 4) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    events[ev][4] = eventLimit + 1;
                                                }
                                            }
                                            else if (events[ev][0] == 6) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    for (int idx = slotValues.length; --idx >= 0;) {
                                                        if (slotValues[slotCells[start]] == slotValues[idx]) {
                                                            slotTimers[idx]++;
                                                        }
                                                    }
                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 8) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    int[] group = new int[pieceSize + 2];
                                                    int groupCount = 0;
                                                    group[groupCount++] = cellIdx;
                                                    for (int slotIdx = 0; slotIdx < slotCells.length; slotIdx++) {
                                                        for (int slot = cellStarts[cellIdx]; slot < cellStarts[cellIdx] + pieceSize; slot++) {
                                                            if (slotCells[slotIdx] == slotCells[slot]) {
                                                                int found = 0;
                                                                for (int member = 0; member < group.length; member++) {
                                                                    if (slotIdx / pieceSize == group[member]) {
                                                                        found = 1;
                                                                    }
                                                                }

                                                                if (found == 0) {
                                                                    group[groupCount++] = slotIdx / pieceSize;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    try {
                                                        for (int member = 0; member < groupCount; member++) {
                                                            for (int slot = cellStarts[group[member]]; slot < cellStarts[group[member]] + pieceSize; slot++) {
                                                                slotValues[slotCells[slot]] = slotValues[slotCells[start]];
                                                            }
                                                        }
                                                    }
                                                    catch (Exception _ex) {
                                                    }

                                                    busyCount++;
                                                    scored++;
                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 5) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    jackpots++;
                                                    removeEvent(ev);
                                                }
                                            }
                                            else if (events[ev][0] == 1 || events[ev][0] == 2) {
                                                if (cellIdx == events[ev][2] * boardCols + events[ev][3]) {
                                                    bonusCount++;
                                                    if (events[ev][0] == 1) {
                                                        for (int slot = start; slot < start + pieceSize; slot++) {
                                                            slotValues[slotCells[slot]] += 4;
                                                        }
                                                    }
                                                    else {
                                                        pauseTimer = 225;
                                                    }
                                                    removeEvent(ev);
                                                }
                                            }
                                        }

                                        // No event took the match (scored counts only types 3 and
                                        // 8), so the cell's slot timers move from 0 to 1 and
                                        // clearing starts.
                                        if (scored == 0) {
                                            for (int slot = start; slot < start + pieceSize; slot++) {
                                                slotTimers[slotCells[slot]]++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Recounted after the scan so that a match started this frame blocks rotation.
                    busyCount = 0;
                    for (int slot = 0; slot < slotValues.length; slot++) {
                        if (slotTimers[slot] != 0) {
                            busyCount++;
                        }
                    }

                    // Draws cursor sprite 248 + (animTick >> 1) at the cell centre, with the same
                    // nudge as events.
                    renderer.enqueue(offsetX + nudgeX(cellScreenX(cursorRow, cursorCol), cursorRow, cursorCol),
                            nudgeY(offsetY + cellScreenY(cursorRow, cursorCol), cursorRow, cursorCol),
                            248 + (animTick >> 1), 1, 0);

                    updateMusic();
                    // Only one action per frame, checked in the order left, right, up, down,
                    // rotate, music; moves into a disabled cell are refused.
                    if (this.keyLeft()) {
                        if (cursorCol > 0) {
                            if (cellStarts[cursorRow * boardCols + cursorCol - 1] >= 0) {
                                cursorCol--;
                            }
                        }
                    }
                    else if (this.keyRight()) {
                        if (cursorCol < boardCols - 1) {
                            if (cellStarts[cursorRow * boardCols + cursorCol + 1] >= 0) {
                                cursorCol++;
                            }
                        }
                    }
                    else if (this.keyUp()) {
                        if (cursorRow > 0) {
                            if (cellStarts[(cursorRow - 1) * boardCols + cursorCol] >= 0) {
                                cursorRow--;
                            }
                        }
                    }
                    else if (this.keyDown()) {
                        if (cursorRow < boardRows - 1) {
                            if (cellStarts[(cursorRow + 1) * boardCols + cursorCol] >= 0) {
                                cursorRow++;
                            }
                        }
                    }
                    else if (this.keyRotate()) {
                        if (winTimer == 0) {
                            if (!this.hintActive) {
                                for (int ev = 0; ev < 64; ev++) {
                                    if (events[ev][0] == 5) {
                                        if (cursorRow == events[ev][2] && cursorCol == events[ev][3]) {
                                            busyCount++;
                                        }
                                    }
                                    else if (events[ev][0] == 10) {
                                        busyCount++;
                                    }
                                }

                                if (busyCount == 0) {
                                    this.queueEvent(10, cursorRow, cursorCol);
                                    this.rotatePiece();
                                }
                            }
                        }
                    }
                    else if (this.keyMusic()) {
                        if (winTimer == 0) {
                            if (!this.hintActive) {
                                if (this.soundOn) {
                                    if (maxUnlock == 0) {
                                        hintTimer = 12;
                                    }

                                    else {
                                        busyCount = 0;
                                        for (int ev = 0; ev < 64; ev++) {
                                            if (events[ev][0] == 10 || events[ev][0] == 11) {
                                                busyCount++;
                                            }
                                        }

                                        if (musicTimer == 40 && busyCount == 0) {
                                            musicTimer = 0;
                                            if (musicTrack < maxUnlock) {
                                                musicTrack++;
                                            }
                                            else {
                                                musicTrack = 0;
                                            }

                                            try {
                                                if (musicPlayer.getState() == Player.STARTED) {
                                                    musicPlayer.stop();
                                                }

                                                musicPlayer.close();
                                                musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(musicTrack + ".mid"), "audio/midi");
                                                musicPlayer.prefetch();
                                            }
                                            catch (Exception e) {
                                                System.out.println("Exception in creating sound");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Back stays set so the pause check at the top of the next frame sees it; all
                    // other keys are cleared.
                    if (!this.keyBack()) {
                        this.clearKeys();
                    }
                    canvas.repaint();
                    canvas.serviceRepaints();
                    // Busy-waits with yields until 60 ms have passed since the frame began, which
                    // caps play at about 16 frames per second.
                    while (System.currentTimeMillis() - currentTimeMillis < 60) {
                        Thread.yield();
                    }
                }

                // The level loop has ended, so the tune is stopped before any result screen.
                try {
                    musicPlayer.stop();
                }
                catch (Exception e) {
                    System.out.println("Exception in stopping sound" + e);
                }

                // Quit from the pause menu: this level's points are added, and notice 33 then
                // leads to high-score entry or to the main menu.
                if (this.screenState == -1) {
                    this.logMessage("jool1");
                    totalScore += wrongCount * 5 * gameMode + rightCount * 10 * gameMode + bonusCount * 50 * gameMode + 250 * jackpots * gameMode;
                    this.screenState = 33;
                    while (true) {
                        if (this.keyFire()) {
                            this.clearKeys();
                            if (this.insertHighScore() > 0) {
                                // insertHighScore made room at selectedSlot, and the new row gets
                                // the name NAME for editing on the table screen.
                                highScoreNames[selectedSlot] = "NAME";
                                highScores[selectedSlot] = totalScore;
                                this.screenState = -13;
                            }
                            else {
                                this.screenState = -1;
                            }
                            break;
                        }

                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }
                else {
                    // A normal level won in mode 1 or 2 adds its points and shows notice 32, then
                    // continues to the next level.
                    if (progress >= 100 && (gameMode == 2 || gameMode == 1)) {
                        if (challengeMode == 0) {
                            this.logMessage("jool2");
                            totalScore += wrongCount * 5 * gameMode + rightCount * 10 * gameMode + bonusCount * 50 * gameMode + 250 * jackpots * gameMode;
                            this.screenState = 32;
                            while (true) {
                                if (this.keyFire()) {
                                    this.clearKeys();
                                    this.screenState = 29;
                                    break;
                                }

                                canvas.repaint();
                                canvas.serviceRepaints();
                            }
                            continue;
                        }
                    }

                    // && binds tighter than ||, so this is mode 4 drained, or a normal timed level
                    // out of time; both end the game.
                    if (gameMode == 4 && progress <= 0 || gameMode == 2 && timeLeft <= 0 && challengeMode == 0) {
                        totalScore += wrongCount * 5 * gameMode + rightCount * 10 * gameMode + bonusCount * 50 * gameMode + 250 * jackpots * gameMode;
                        this.screenState = 33;
                        this.logMessage("jool3");
                        while (true) {
                            if (this.keyFire()) {
                                this.clearKeys();
                                if (this.insertHighScore() > 0) {
                                    highScoreNames[selectedSlot] = "NAME";
                                    highScores[selectedSlot] = totalScore;
                                    this.screenState = -13;
                                }
                                else {
                                    this.screenState = -1;
                                }
                                break;
                            }

                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                    else if (challengeMode != 0) {
                        if (challengeMode == 2) {
                            totalScore += wrongCount * 5 * gameMode + rightCount * 10 * gameMode + bonusCount * 50 * gameMode + 250 * jackpots * gameMode;
                        }

                        this.logMessage("jool4");
                        if (timeLeft <= 0) {
                            this.screenState = 34;
                        }
                        else {
                            if (challengeMode == 1) {
                                totalScore += 2000;
                            }

                            this.screenState = 35;
                        }

                        while (true) {
                            if (this.keyFire()) {
                                this.clearKeys();
                                this.screenState = 29;
                                levelNumber--;
                                break;
                            }

                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                }
            }
        }

        while (true);
    }

    /**
     * Only live events count: removal clears the type, and a freed or unused slot keeps its old
     * row and col.
     */
    boolean hasEventAt(int row, int col) {
        for (int ev = 0; ev < events.length; ev++) {
            if (events[ev][0] != 0 && events[ev][2] == row && events[ev][3] == col) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts slot positions, not ids, whose colour equals value with or without highlight, so a
     * slot shared by two cells counts twice. Example on triangles: 62 - 56 = 6, minus 4 gives 2.
     */
    int countSlotValue(int value) {
        int count = 0;
        int base = pieceSize == 4 ? 0 : (pieceSize == 3 ? 56 : 152);
        for (int idx = 0; idx < slotCells.length; idx++) {
            int slotValue = slotValues[slotCells[idx]] - base;
            if (slotValue >= 4) {
                slotValue -= 4;
            }

            if (value == slotValue) {
                count++;
            }
        }

        return count;
    }

    /**
     * Called each frame of play. It raises musicTimer by 2 up to 40, which takes 20 frames. From
     * then on it restarts the tune in an endless loop whenever sound is on and the tune is not
     * playing, which also resumes it after the pause menu stopped it.
     */
    void updateMusic() {
        if (musicTimer < 40) {
            musicTimer += 2;
        }
        else {
            try {
                if (soundOn) {
                    if (musicPlayer.getState() != Player.STARTED) {
                        // One platform, identified by the prefix of its microedition.platform
                        // property, is rewound to 0 before restarting.
                        if (System.getProperty("microedition.platform").startsWith("Nokia76")) {
                            musicPlayer.setMediaTime(0);
                        }
                        musicPlayer.setLoopCount(-1);
                        musicPlayer.start();
                    }
                }
            }
            catch (Exception _ex) {
            }
        }
    }

    /**
     * Draws the HUD frame, the clear indicators, the progress bar with its glow and the tune
     * indicator. Any exception is printed, and the rest of the drawing is skipped.
     */
    public void drawGame(Graphics graphics) {
        try {
            graphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(verticalFillImage, 0, 6, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(bottomFillImage, 0, (screenRows << 3) - 22 - bottomFillImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // Each slot in stage 20 to 28 draws a green bar that grows with (timer - 20) / 2; at
            // step 2 it is 45 pixels wide and starts 85 pixels from the right edge. Slots past 28
            // draw the scrolling vertical strip inside a clipped column.
            for (int slot = 0; slot < slotTimers.length; slot++) {
                if (slotTimers[slot] >= 20 && slotTimers[slot] <= 28) {
                    graphics.setColor(0x00FF00);
                    graphics.fillRect((screenCols << 3) - 15 - (slotTimers[slot] - 20) / 2 * 35, (screenRows << 3) - 20 - bottomFillImage.getHeight(), 5 + (slotTimers[slot] - 20) / 2
                            * 20, 3);
                }
                else if (slotTimers[slot] > 28) {
                    graphics.setColor(0x00FF00);
                    graphics.fillRect(5, 178, 4, 4);
                    graphics.setClip(3, 16, 11, 159);
                    for (int drawIndex = 0; drawIndex < 20; drawIndex++) {
                        graphics.drawImage(verticalMoveImage, 3, (screenRows << 3) - (slotTimers[slot] - 28) - drawIndex * 12, Graphics.TOP | Graphics.LEFT);
                    }

                    graphics.setClip(0, 0, screenCols << 3, screenRows << 3);
                    graphics.setColor(0x00FF00);
                    graphics.fillRect(6, 8, 4, 4);
                }
            }

            graphics.drawImage(bottomImage, 0, (screenRows << 3) - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            // When progress has changed, the three glow images show for 3, 4 and 4 calls. On the
            // 12th call displayedProgress catches up, which is what the level loop waits for.
            if (progress != displayedProgress) {
                progressAnim++;
                if (progressAnim < 4) {
                    graphics.drawImage(topGlow1, 45, 5, Graphics.TOP | Graphics.LEFT);
                }

                else if (progressAnim < 8) {
                    graphics.drawImage(topGlow2, 45, 3, Graphics.TOP | Graphics.LEFT);
                }

                else if (progressAnim < 12) {
                    graphics.drawImage(topGlow3, 45, 2, Graphics.TOP | Graphics.LEFT);
                }

                else {
                    displayedProgress = progress;
                    progressAnim = 0;
                }
            }
            // Draws one fill image per progress point, one pixel apart, starting at x 45.
            for (int i = 0; i < progress; i++) {
                graphics.drawImage(topFillImage, 45 + i, 6, Graphics.TOP | Graphics.LEFT);
            }

            // While the tune waits, frame musicTimer / 2 of a strip of 27-pixel-wide frames shows
            // through a 27x27 clip; once the tune is playing, the track number is drawn instead.
            if (soundOn) {
                if (musicTimer < 40) {
                    graphics.setClip(98, 175, 27, 27);
                    graphics.drawImage(soundtrackAnim, 98 - musicTimer / 2 * 27, 175, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenCols << 3, screenRows << 3);
                }
                else {
                    canvas.drawText(graphics, "" + musicTrack, 108, 183, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
        }
        catch (Exception exception) {
            System.out.println("Exception in drawing game Interface" + exception);
        }

        graphics.setColor(0);
    }
}
