/*
 * Manages a group of falling Fragment sprites and, after start(), a short burst that spawns
 * fragments in random columns. update advances the burst, removes fragments whose prevY is past
 * 15007744 and ticks the rest. fillSprites passes each fragment to Mover.scanGrid for collisions,
 * and drawSprites draws each fragment and marks its rectangle dirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteSpawner extends SpriteGroup implements GameConstants {

    private Rng random = new Rng(System.currentTimeMillis());
    public boolean active;
    private int countdown;
    private int phase;
    private int ticks;
    private int lastValue;

    public SpriteSpawner(GameField field, int capacity) {
        super(field, capacity);
    }

    public void clear() {
        super.clear();
        active = false;
    }

    /**
     * A call during an active burst is ignored, so the 13-tick limit does not restart.
     */
    public void start() {
        if (active) {
            return;
        }
        ticks = 0;
        phase = 0;
        active = true;
    }

    public void spawn(int column) {
        // When the array is full the spawn is dropped. obtain may return a recycled Fragment;
        // otherwise a new one is made.
        if (count == sprites.length) {
            return;
        }
        Fragment frag = (Fragment) obtain();
        if (frag == null) {
            frag = new Fragment(this);
        }
        sprites[count++] = frag;
        // Column c is centred at c * 917504 + 458752.
        frag.spawn(column * 917504 + 458752);
    }

    public int fillSprites(Mover[] colliders, int index) {
        for (int i = 0; i < count; i++) {
            // Each call appends to colliders starting at index and returns the next free position,
            // which is passed on for the next fragment.
            index = Mover.scanGrid(sprites[i], collisionMap, 4194304, colliders, index);
        }
        return index;
    }

    public void update() {
        if (active) {
            switch (phase) {
                case 0:
                    // A countdown of 0 spawns on this tick; a countdown of 1 is decremented below
                    // and spawns on the next tick.
                    countdown = 0 + random.nextInt(2);
                    lastValue = -1;
                    phase = 1;
                    // fall through
                case 1:
                    if (countdown == 0) {
                        int val;
                        // pick a column different from the previous one
                        while ((val = random.nextInt(16)) == lastValue) {}
                        spawn(val);
                        lastValue = val;
                        phase = 0;
                    }
                    break;
                default:
                    break;
            }
            countdown--;
            ticks++;
            // After 13 updates the burst ends, and fragments already spawned keep being updated.
            if (ticks >= 13) {
                active = false;
            }
        }
        for (int i = 0; i < count; i++) {
            Sprite sprite = sprites[i];
            if (sprite.prevY > 15007744) {
                markRemoved(sprite);
                continue;
            }
            ((Fragment) sprite).tick();
        }
        flushRemoved();
    }

    public void drawSprites(Graphics graphics, boolean[][] dirtyFlags) {
        SpriteSheet sheet = game.tilesC;
        for (int i = 0; i < count; i++) {
            Fragment frag = (Fragment) sprites[i];
            int srcX, srcY, w, h;
            int dstX, dstY;
            if (frag.hit) {
                srcX = 252 + frag.timer * 22;
                srcY = 0;
                w = 22;
                h = 22;
                // Subtraction binds before >>, so this is (x - 720896) >> 16. Since 720896 >> 16
                // is 11, the 22-pixel frame is centred; the 9 by 10 frame uses offsets of 4.5 and
                // 5 pixels.
                dstX = frag.x - 720896 >> 16;
                dstY = frag.y - 720896 >> 16;
            } else {
                dstX = frag.x - 294912 >> 16;
                dstY = frag.y - 327680 >> 16;
                srcX = 276;
                srcY = 22;
                w = 9;
                h = 10;
            }
            sheet.drawRegion(graphics, srcX, srcY, dstX, dstY, w, h);
            GameField.markRect(dirtyFlags, dstX, dstY, w, h);
        }
    }
}
