/*
 * Manages pooled Bullet sprites that are fired in pairs from the player's two ends while spawning
 * is on. update drops those that left the top. collide checks each one against spawner sprites,
 * the collision grid and movingBricks, and render draws them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EffectLayer extends SpriteGroup implements GameConstants {
    private boolean spawning;

    public EffectLayer(GameField gameField, int i) {
        super(gameField, i); 
    }

    public void clear() {
        // Resetting spawning means a cleared layer fires nothing until setSpawning(true) is called
        // again.
        super.clear();
        this.spawning = false;
    }

    public void spawn(int i, int i2) {
        Bullet bullet = (Bullet) obtain();
        if (bullet == null) {
            bullet = new Bullet(this);
        }
        Sprite[] spriteArr = this.sprites;
        int i3 = this.count;
        this.count = i3 + 1;
        spriteArr[i3] = bullet;
        bullet.place(i, i2);
    }

    public int collide(Mover[] moverArr, int count) {
        Sprite[] spriteArr = game.spawner.sprites;
        int count2 = game.spawner.count;
        Sprite[] spriteArr2 = game.movingBricks.sprites;
        int count3 = game.movingBricks.count;
        
        for (int i = 0; i < this.count; i++) {
            Sprite sprite = this.sprites[i];
            for (int i2 = 0; i2 < count2; i2++) {
                Sprite sprite2 = spriteArr[i2];
                // Spawner sprites are tested only while alive, moving bricks regardless, and each
                // accepted contact uses up one Mover slot.
                if (sprite2.alive && moverArr[count].beginFollow(sprite, sprite2, 0)) {
                    count++;
                }
            }
            count = Mover.scanGrid(sprite, this.collisionMap, 4194304, moverArr, count);
            for (int i3 = 0; i3 < count3; i3++) {
                if (moverArr[count].beginFollow(sprite, spriteArr2[i3], 0)) {
                    count++;
                }
            }
        }
        return count;
    }

    public void update() {
        int i = 0;
        while (i < this.count) {
            Sprite sprite = this.sprites[i];
            // 491520 is 7.5 px, so a bullet goes once its previous y is more than 7.5 px above the
            // top. All removals are applied together by flushRemoved.
            if (sprite.prevY + 491520 < 0) {
                markRemoved(sprite);
            }
            i++;
        }
        flushRemoved();
        // Spawn a new pair once the last one has moved far enough from the bottom
        if (this.spawning && (this.count <= 0 || 13893632 - this.sprites[this.count - 1].y >= 3997696)) {
            Sprite sprite2 = this.game.player;
            // New shots start at y 212 px, inset 4.5 px (294912) inside each end of the player.
            spawn(sprite2.x - sprite2.halfWidth + 294912, 13893632);
            spawn(sprite2.x + sprite2.halfWidth - 294912, 13893632);
        }
    }

    public void setSpawning(boolean z) {
        this.spawning = z;
    }

    public void render(Graphics graphics, boolean[][] zArr) {
        SpriteSheet spriteSheet = this.game.tilesC;
        for (int i = 0; i < this.count; i++) {
            Sprite sprite = this.sprites[i];
            // Each bullet is a 3x15 image offset 1.5 px (98304) left and 7.5 px up from its
            // position.
            int i2 = (sprite.x - 98304) >> 16;
            int i3 = (sprite.y - 491520) >> 16;
            spriteSheet.drawRegion(graphics, 273, 31, i2, i3, 3, 15);
            GameField.markRect(zArr, i2, i3, 3, 15);
        }
    }
}
