/*
 * Base class for screens: each subclass supplies update and render, while the key and show/hide
 * hooks default to doing nothing and are overridden only where needed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen2 implements GameConstants {

    public GameScreen game;
    public int index;

    public abstract void update();

    public abstract void render(Graphics graphics, int width, int height);

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
