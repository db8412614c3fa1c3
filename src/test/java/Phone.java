import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host in this JVM, with the MIDlet's
 * classes as this test's own classes, and plays it with the device's key codes.
 */
class Phone {
    /**
     * The font colours as drawn on screen, 0xRRGGBB.
     */
    static final int HIGHLIGHT_FONT = 0xFFDC3C, NORMAL_FONT = 0xEBEBEB;
    /**
     * The device's key codes: arrows, fire and soft keys are negative, and KEY_0 is the character
     * code of '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;

    static RotateItApp app;
    static GameCanvas canvas;

    /**
     * Checks may read fields by reflection, so they may throw.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static void start(String... hostOptions) throws Exception {
        // Each JVM gets a new home, so record stores start empty (ExitTest expects 0 records) and
        // file stores land under it.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Four fixed options, then the caller's, with the MIDlet's class name always last.
        String[] args = new String[hostOptions.length + 5];
        // With the system class loader, the MIDlet's statics are the ones this test reads and
        // writes.
        args[0] = "--usesystemclassloader";
        args[1] = "--resizableDevice";
        // The screen is 176 by 208, the size that screen() paints.
        args[2] = "176";
        args[3] = "208";
        System.arraycopy(hostOptions, 0, args, 4, hostOptions.length);
        args[args.length - 1] = "RotateItApp";
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args));
        // As a daemon thread, the host does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        // The canvas field is set only once the MIDlet has started; -1 is the main menu.
        waitFor(() -> get(null, "canvas") != null);
        canvas = (GameCanvas) get(null, "canvas");
        app = (RotateItApp) get(canvas, "app");
        waitForState(-1);
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 5 ms and fails after 20 seconds, naming the state it was stuck in.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + app.screenState);
            }
            Thread.sleep(5);
        }
    }

    /** Sets a value that the game thread changes too, again and again, until the game shows the effect. */
    static void seedUntil(Runnable seed, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no effect in state " + app.screenState);
            }
            seed.run();
            // The seed is applied again every 50 ms, because the game thread may undo it.
            Thread.sleep(50);
        }
    }

    static void waitForState(int state) throws Exception {
        waitFor(() -> app != null && app.screenState == state);
    }

    /** Presses a key until the game takes it (clears it) or 400 ms pass, then releases it. */
    static void press(int key) throws Exception {
        // The 400 ms limit returns from a key the current screen ignores.
        canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 400;
        while (held() && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        canvas.keyReleased(key);
        // The pause after release lets the game see the key go up before any next press.
        Thread.sleep(20);
    }

    /**
     * True while any key is still held.
     */
    private static boolean held() {
        for (int i = 0; i < canvas.keyStates.length; i++) {
            if (canvas.keyStates[i]) {
                return true;
            }
        }
        return false;
    }

    /** A frame may clear a key before reading it, so play presses it again until it shows. */
    static void pressUntil(int key, Condition condition) throws Exception {
        // Up to 60 presses, each followed by 200 ms of checks, before the test fails.
        for (int i = 0; i < 60; i++) {
            press(key);
            for (int j = 0; j < 20; j++) {
                if (condition.holds()) {
                    return;
                }
                Thread.sleep(10);
            }
        }
        throw new AssertionError("key " + key + " had no effect in state " + app.screenState);
    }

    static void pressUntilState(int key, int state) throws Exception {
        pressUntil(key, () -> app.screenState == state);
    }

    /** From the main menu: New game (over a saved one), the mode and the shape by their places in the lists, into play. */
    static void newGame(int mode, int shape) throws Exception {
        // State -15 asks about overwriting a saved game; item 1 goes on to the mode list.
        pressUntil(SELECT, () -> app.screenState == -9 || app.screenState == -15);
        if (app.screenState == -15) {
            pressUntil(DOWN, () -> app.cursor == 1);
            pressUntilState(SELECT, -9);
        }
        // The mode and the shape are picked by pressing down from the top of each list.
        for (int i = 0; i < mode; i++) {
            press(DOWN);
        }
        pressUntil(SELECT, () -> app.screenState == -10 || app.screenState == -16);
        // A -16 screen is passed with the left soft key.
        if (app.screenState == -16) {
            pressUntilState(LEFT_SOFT, -10);
        }
        for (int i = 0; i < shape; i++) {
            press(DOWN);
        }
        // a new game opens with the first level's introduction once the game thread has made
        // the music player, which can be slow: a second select there would skip it
        pressUntil(SELECT, () -> app.screenState != -10);
        waitForState(42);
        // Select on the introduction starts play (29).
        pressUntilState(SELECT, 29);
    }

    /** Ends the level with a full bar (seeded: a level takes minutes to fill by hand). */
    static void finishLevel() throws Exception {
        int level = RotateItApp.levelNumber;
        RotateItApp.progress = 100;
        waitForState(32);
        // State 29 alone could still be the old level, so the level number is checked too.
        pressUntil(SELECT, () -> app.screenState == 29 && RotateItApp.levelNumber == level + 1);
    }

    /** Pause, quit, yes: the game-over screen (33), whose loop waits for fire and leaves the board alone. */
    static void quitGame() throws Exception {
        pressUntilState(RIGHT_SOFT, 31);
        // The pause menu takes keys only from frame 65.
        waitFor(() -> GameCanvas.frameCounter >= 65);
        pressUntil(UP, () -> app.cursor == 2);
        pressUntilState(SELECT, 36);
        pressUntilState(LEFT_SOFT, 33);
    }

    /**
     * Holds the game thread at the game-over screen, whose loop only waits for fire, so that a
     * test can call the board's rules itself.
     */
    static void holdGame() throws Exception {
        newGame(0, 1);
        quitGame();
    }

    /** Lays out a fresh board of the given shape, as a new level does. */
    static void board(int corners, int rows, int cols) throws Exception {
        RotateItApp.pieceSize = corners;
        RotateItApp.boardRows = rows;
        RotateItApp.boardCols = cols;
        // cellTotal must equal rows * cols for setupBoard.
        RotateItApp.cellTotal = rows * cols;
        // With no challenge, setupBoard lays a plain board.
        RotateItApp.challengeMode = 0;
        call("setupBoard");
    }

    /** Quits the game and leaves the high-score entry, if the score made one, back to the main menu. */
    static void endGame() throws Exception {
        quitGame();
        pressUntil(SELECT, () -> app.screenState == -1 || app.screenState == -13);
        if (app.screenState == -13) {
            pressUntil(SELECT, () -> RotateItApp.selectedSlot == -1);
            pressUntilState(RIGHT_SOFT, -1);
        }
    }

    /** A random source whose first pick has the given lowest bit, as run() reads it. */
    static Random randomWithFirstBit(int bit) {
        // Seeds are tried from 0 upwards, and the first whose first pick has the wanted bit is
        // used.
        for (long seed = 0;; seed++) {
            if ((Math.abs(new Random(seed).nextInt()) & 1) == bit) {
                return new Random(seed);
            }
        }
    }

    static Image screen() {
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        return image;
    }

    /** How many pixels of the region have the colour (0xRRGGBB). */
    static int count(Image image, int rgb, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int found = 0;
        for (int pixel : pixels) {
            // The alpha byte is masked off before the colour is compared.
            if ((pixel & 0xFFFFFF) == rgb) {
                found++;
            }
        }
        return found;
    }

    static boolean shows(Image image, int rgb, int x, int y, int w, int h) {
        return count(image, rgb, x, y, w, h) > 0;
    }

    static Object get(Object target, String name) throws Exception {
        // A null target reads RotateItApp's statics; GameCanvas fields are read only through a
        // canvas.
        Field field = (target instanceof GameCanvas ? GameCanvas.class : RotateItApp.class).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method method : RotateItApp.class.getDeclaredMethods()) {
            // Methods match by name and argument count alone, and the first match wins, so
            // overloads with the same count are not told apart.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                // The method is invoked on the app; invoke unwraps boxed arguments to the
                // primitive parameters.
                return method.invoke(app, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int[] ints(String name) throws Exception {
        // This is the game's own array, so writing to it changes the board.
        return (int[]) get(null, name);
    }
}
