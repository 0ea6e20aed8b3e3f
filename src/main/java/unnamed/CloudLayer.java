/*
 * Holds pooled Brick sprites placed from four parallel arrays, reverses each one's horizontal
 * velocity at its travel limits, and draws each as a fixed 38x11 image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CloudLayer extends SpriteGroup implements GameConstants {
    public CloudLayer(GameField gameField, int i) {
        super(gameField, i);
    }

    private void spawn(int i, int i2, int i3, int i4) {
        Brick brick = (Brick) obtain();
        if (brick == null) {
            brick = new Brick();
        }
        Sprite[] spriteArr = this.sprites;
        int i5 = this.count;
        this.count = i5 + 1;
        spriteArr[i5] = brick;
        brick.place(i, i2, i3, i4);
    }

    public void spawnAll(int[] iArr, int[] iArr2, int[] iArr3, int[] iArr4) {
        for (int i = 0; i < iArr.length; i++) {
            spawn(iArr[i], iArr2[i], iArr3[i], iArr4[i]);
        }
    }

    public void update() {
        for (int i = 0; i < this.count; i++) {
            Brick brick = (Brick) this.sprites[i];
            boolean z = false;
            // Only velX is flipped here, when the next step would reach xOffset going left or endX
            // going right. x is not changed, and a zero velX never flips.
            int i2 = brick.x + brick.velX;
            if (brick.velX < 0) {
                if (i2 <= brick.xOffset) {
                    z = true;
                }
            } else if (brick.velX > 0) {
                if (i2 >= brick.endX) {
                    z = true;
                }
            }
            if (z) {
                brick.velX *= -1;
            }
        }
    }

    public void render(Graphics graphics, boolean[][] zArr) {
        SpriteSheet spriteSheet = this.game.tilesC;
        for (int i = 0; i < this.count; i++) {
            Sprite sprite = this.sprites[i];
            // The image's top-left is 18.5 px (1212416) left of and 5.5 px (360448) above the
            // sprite position.
            int i2 = (sprite.x - 1212416) >> 16;
            int i3 = (sprite.y - 360448) >> 16;
            spriteSheet.drawRegion(graphics, 242, 49, i2, i3, 38, 11);
            GameField.markRect(zArr, i2, i3, 38, 11);
        }
    }
}
