/*
 * Translates between MIDP key codes and game actions for a canvas. gameActionOf either asks the
 * canvas directly, when useGameAction is set, or looks the code up in a fixed table of negative
 * soft and arrow codes and number-pad codes, then falls back to GameScreen.platformGameAction.
 * keyCodeOf goes the other way, through its own table and then canvas.getKeyCode. Both methods
 * return 999 when nothing matches or the lookup throws. init must run before display is used.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

public class KeyMap {

    public static Hashtable table = new Hashtable();
    public static boolean initialized = false;
    public static boolean useGameAction = false;
    public static Boolean pending = null;
    public static Display display;
    private static long lastTime = 0L;
    private static long startTime = 0L;
    public static boolean keyLock = false;
    public static Canvas canvas = null;
    public static Screen currentScreen = null;

    public static void init(MIDlet midlet) {
        display = Display.getDisplay(midlet);
    }

    public static int gameActionOf(Canvas canvas, int i) {
        if (useGameAction) {
            try {
                return canvas.getGameAction(i);
            } catch (Exception ex) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        } else {

            // Each row maps a key code in the first column to a game action in the second, and the
            // first matching row wins. A second column of 0 means the key is known but has no
            // action, so for example -6 returns 0 and never reaches the fallback.
            int keys[][] = new int[][]{
                {-1, Canvas.UP},
                {-4, Canvas.RIGHT},
                {-2, Canvas.DOWN},
                {-3, Canvas.LEFT},
                {-6, 0},
                {-7, 0},
                {-5, Canvas.FIRE},
                {-10, Canvas.FIRE},
                {Canvas.KEY_NUM1, 0},
                {Canvas.KEY_NUM2, Canvas.UP},
                {Canvas.KEY_NUM3, 0},
                {Canvas.KEY_NUM4, Canvas.LEFT},
                {Canvas.KEY_NUM5, Canvas.FIRE},
                {Canvas.KEY_NUM6, Canvas.RIGHT},
                {Canvas.KEY_NUM7, Canvas.GAME_A},
                {Canvas.KEY_NUM8, Canvas.DOWN},
                {Canvas.KEY_NUM9, Canvas.GAME_B},
                {Canvas.KEY_NUM0, 0},
                {Canvas.KEY_STAR, Canvas.GAME_C},
                {Canvas.KEY_POUND, Canvas.GAME_D},
            };
            for (int i1 = 0; i1 < keys.length; i1++) {
                if (keys[i1][0] == i) {
                    return keys[i1][1];
                }
            }
            int keyCode = 999;
            try {
                // The cast fails for a canvas that is not a GameScreen, and the exception is
                // swallowed, so such canvases get 999 for any key not in the table.
                keyCode = ((GameScreen) canvas).platformGameAction(i);
            } catch (Exception exception) {
            }
            return keyCode;
        }

    }

    public static int keyCodeOf(Canvas canvas, int i) {
        // This table maps the other way, from game action to key code, so an action is answered
        // with its number-pad key instead of the device's own code. Action 0 maps to KEY_NUM1 and
        // never reaches getKeyCode.
        int keys[][] = new int[][]{
            {0, Canvas.KEY_NUM1},
            {Canvas.UP, Canvas.KEY_NUM2},
            {Canvas.LEFT, Canvas.KEY_NUM4},
            {Canvas.FIRE, Canvas.KEY_NUM5},
            {Canvas.RIGHT, Canvas.KEY_NUM6},
            {Canvas.GAME_A, Canvas.KEY_NUM7},
            {Canvas.DOWN, Canvas.KEY_NUM8},
            {Canvas.GAME_B, Canvas.KEY_NUM9},
            {Canvas.GAME_C, Canvas.KEY_STAR},
            {Canvas.GAME_D, Canvas.KEY_POUND},
        };
        for (int i1 = 0; i1 < keys.length; i1++) {
            if (keys[i1][0] == i) {
                return keys[i1][1];
            }
        }
        int keyCode = 999;
        try {
            // getKeyCode throws for a value that is not a valid game action, and that failure
            // leaves 999 in place.
            keyCode = canvas.getKeyCode(i);
        } catch (Exception ex) {
        }
        return keyCode;
    }
}
