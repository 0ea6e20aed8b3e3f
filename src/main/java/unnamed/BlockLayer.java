/*
 * Keeps a pooled list of Paddle sprites. buildBlocks creates them from a 16x16 byte grid and two
 * coordinate arrays, and update advances each one. collide turns their contacts into Mover
 * entries, removeDone drops those that fell past the limit, and render draws them. collide fills a
 * caller-supplied Mover array from a given slot and returns the next free slot, so calls on
 * several layers can be chained.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlockLayer extends SpriteGroup implements GameConstants {
    public BlockLayer(GameField gameField, int i) {
        super(gameField, i);
    }

    /**
     * Reuses a pooled sprite when obtain returns one, otherwise allocates a new Paddle, then
     * appends it at count before setup positions it.
     */
    private void addBlock(int i, int i2, boolean z) {
        Paddle paddle = (Paddle) obtain();
        if (paddle == null) {
            paddle = new Paddle(this);
        }
        Sprite[] spriteArr = this.sprites;
        int i3 = this.count;
        this.count = i3 + 1;
        spriteArr[i3] = paddle;
        paddle.setup(i, i2, z);
    }

    public void buildBlocks(byte[] bArr, int[] iArr, int[] iArr2) {
        // Walks the 16x16 grid backwards from its last cell
        int i = 256;
        for (int i2 = 15; i2 > -1; i2--) {
            for (int i3 = 15; i3 > -1; i3--) {
                i--;
                // Each matching cell becomes a block at odd coordinates (col*2+1, row*2+1), so row
                // 15 column 15 gives (31, 31). Grid blocks get true and the listed ones get false.
                if (bArr[i] == 79) {
                    addBlock((i3 * 2) + 1, (i2 * 2) + 1, true);
                }
            }
        }
        for (int i2 = 0; i2 < iArr.length; i2++) {
            addBlock(iArr[i2], iArr2[i2], false);
        }
    }

    public int collide(Mover[] moverArr, int i) {
        Player2 player = this.game.player;
        for (int i2 = 0; i2 < this.count; i2++) {
            Paddle paddle = (Paddle) this.sprites[i2];
            if (paddle.alive) {
                // A slot is used up only when beginRide accepts it, so i keeps pointing at the
                // next unused Mover.
                if (player.alive && moverArr[i].beginRide(paddle, player, 0)) {
                    i++;
                }
                if (paddle.state == 1) {
                    // Searches back for the nearest earlier paddle with the same prevX. If that
                    // paddle's y is exactly 14 px (917504) greater they are linked, otherwise a
                    // follow contact is tried. The search stops at that first match either way.
                    int i3 = i2 - 1;
                    while (true) {
                        if (i3 <= -1) {
                            break;
                        }
                        Paddle paddle2 = (Paddle) this.sprites[i3];
                        if (paddle2.prevX != paddle.prevX) {
                            i3--;
                        } else {
                            if (paddle2.y - paddle.y == 917504) {
                                paddle.linkTo(paddle2);
                            } else if (moverArr[i].beginFollow(paddle, paddle2, 0)) {
                                i++;
                            }
                            break;
                        }
                    }
                    i = Mover.scanGrid(paddle, this.collisionMap, 16777216, moverArr, i);
                }
            }
        }
        return i;
    }

    public void update() {
        int i = 0;
        while (i < this.count) {
            ((Paddle) this.sprites[i]).update();
            i++;
        }
    }

    public void removeDone() {
        for (int i = 0; i < this.count; i++) {
            Paddle paddle = (Paddle) this.sprites[i];
            // 15138816 is 231 px. Removal is only marked inside the loop and applied by
            // flushRemoved after it, and wakePrevious runs first for each removed paddle.
            if (paddle.prevY > 15138816) {
                paddle.wakePrevious();
                markRemoved(paddle);
            }
        }
        flushRemoved();
    }

    public void render(Graphics graphics, boolean[][] zArr) {
        SpriteSheet spriteSheet = this.game.tilesC;
        for (int i = 0; i < this.count; i++) {
            Paddle paddle = (Paddle) this.sprites[i];
            // The 14x14 image's top-left is 7 px (458752) up and left of the centre. Source x is
            // 182, or 196 for special paddles. In state 4 it steps 14 px per fadeTimer, so
            // fadeTimer 2 gives 210.
            int i2 = (paddle.x - 458752) >> 16;
            int i3 = (paddle.y - 458752) >> 16;
            int i4 = 182;
            if (paddle.state == 4) {
                i4 += paddle.fadeTimer * 14;
            } else if (paddle.special) {
                i4 += 14;
            }
            spriteSheet.drawRegion(graphics, i4, 0, i2, i3, 14, 14);
            GameField.markRect(zArr, i2, i3, 14, 14);
        }
    }
}
