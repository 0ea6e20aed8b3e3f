package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import boe.BOE;

/**
 * Runs the MIDlet in MicroEmulator's Headless host from the project's .jad, sharing its classes,
 * and drives it through the canvas as the emulator does. One MIDlet per JVM.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameScreen game;

    /** Starts the MIDlet; the splash is up when this returns. */
    static GameScreen start() {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                new File("boe.jad").getAbsolutePath(), "boe.BOE"});
        waitFor("the canvas", () -> BOE.instance != null && BOE.instance.gameScreen != null);
        game = BOE.instance.gameScreen;
        waitFor("the splash", () -> screen() instanceof SplashScreen);
        return game;
    }

    /**
     * Starts the MIDlet, if it is not running yet, and chooses the first language on the splash;
     * returns once the main menu is up.
     */
    static GameScreen toMenu() {
        if (game == null) {
            start();
            waitFor("the language choice", () -> (Integer) get(screen(), "state") == 2);
            press(FIRE);
        }
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
        return game;
    }

    static Screen2 screen() {
        return (Screen2) get(game, "currentScreen");
    }

    static GameField field() {
        return game.gameWorld;
    }

    static int fieldInt(String name) {
        return (Integer) get(game.gameWorld, name);
    }

    /** Reads a field the code keeps private. */
    static Object get(Object o, String name) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the game loop has run two more frames. */
    static void frames() {
        for (int i = 0; i < 2; i++) {
            long t = (Long) get(game, "lastFrameTime");
            waitFor("a frame", () -> (Long) get(game, "lastFrameTime") != t);
        }
    }

    /** Presses and releases each key in turn, a frame or two apart, as a thumb does. */
    static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            frames();
            game.keyReleased(key);
            frames();
        }
    }

    /** Types digits, * and # by their characters. */
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, String what, BooleanSupplier until) {
        game.keyPressed(key);
        waitFor(what, until);
        game.keyReleased(key);
        frames();
    }

    /** From the main menu: the level list, a level's stats, then a new game of that level. */
    static GameField newGame(int... moves) {
        press(FIRE);
        waitFor("the level list", () -> screen() instanceof MenuScreen2 && game.menuScreen2.state == 0);
        press(moves);
        press(FIRE);
        waitFor("the stats", () -> game.menuScreen2.state == 7);
        press(FIRE);
        if (game.menuScreen2.state == 8) {
            press(SOFT_RIGHT);
        }
        waitFor("the game", () -> screen() instanceof GameField && field().phase == 1);
        return field();
    }

    /** In play: the pause menu, its last entry (leave), and the main menu. */
    static void leaveGame() {
        press(SOFT_RIGHT);
        waitFor("the pause menu", () -> field().phase == 5);
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }
}
