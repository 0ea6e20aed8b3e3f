package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image of tiles or sprites, drawn a region at a time.
 */
public final class SpriteSheet {

    private Image image;

    /**
     * Throws when the image cannot be read; callers catch it.
     */
    public SpriteSheet(String path) throws IOException {
        image = Image.createImage(path);
    }

    /**
     * Draws the w x h region at (srcX, srcY) untransformed, with its top-left corner at (x, y).
     */
    public void drawRegion(Graphics g, int srcX, int srcY, int x, int y, int w, int h) {
        g.drawRegion(image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
