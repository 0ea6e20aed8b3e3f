/*
 * Keeps a pool of Trigger items that fall from grid cells. spawnAt makes kind-1 items of a given
 * type. spawnRandom makes kind-2 items whose type is drawn at random from the currently allowed
 * types, and setEnabled(false) removes those items and blocks new ones. Each frame, updateAll
 * moves the items, attachAll sweeps each against the player through pooled Movers, removeOffscreen
 * drops items that fell below the playfield, and render draws them from tilesC and marks the zones
 * they cover.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spawner2 extends SpriteGroup implements GameConstants {

    public Spawner2(GameField game, int poolSize) {
        super(game, poolSize);
        // The generator is seeded with the clock, so random picks differ between runs.
        this.rng = new Rng(System.currentTimeMillis());
    }

    public void clear() {
        super.clear();
        this.enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            for (int i = 0; i < count; i++) {
                Trigger item = (Trigger) sprites[i];
                if (item.kind == 2) {
                    // Removal is only marked inside the loop and applied by flushRemoved
                    // afterwards, so the indices stay valid while iterating.
                    markRemoved(item);
                }
            }
            flushRemoved();
        }
    }

    public Trigger acquireItem() {
        if (this.count == this.sprites.length) {
            return null;
        }
        // A pooled Trigger is reused when obtain returns one, and a new one is created otherwise.
        // Returns null once every slot is filled.
        Trigger item = (Trigger) obtain();
        if (item == null) {
            item = new Trigger(this);
        }
        this.sprites[this.count++] = item;
        return item;
    }

    // --- Spawning ---

    public void spawnAt(int gridX, int gridY, int type) {
        Trigger item = acquireItem();
        if (item != null) {
            // Places the item at the centre of cell (gridX, gridY) with half extents of half a
            // cell.
            item.setup(gridX * 917504 + 458752, gridY * 917504 + 458752, 458752, 458752, 0, -65536, 0, 16384, 1, type);
        }
    }

    public void spawnRandom(int gridX, int gridY) {
        if (!enabled) {
            return;
        }

        // For gridX in 0..15 this compares gridX with 15 - gridX, so items from column 8 rightward
        // drift left and columns 0 to 7 drift right.
        int direction = gridX > Math.min(15, 16 - gridX - 1) ? -1 : 1;
        int spawnType = pickSlot();

        Trigger item = acquireItem();
        if (item != null) {
            item.setup(
                    gridX * 917504 + 458752, gridY * 917504 + 458752,
                    720896, 720896,
                    direction * 125000, -100000,
                    0, 15000,
                    2, spawnType
            );
        }
    }

    private int pickSlot() {
        for (int i = 0; i < slotCount; i++) {
            slotOpen[i] = true;
        }

        slotOpen[7] = game.spawner.hasSpace();
        slotOpen[8] = game.balls.hasRoom();
        // Slots 9 and 10 are opposite, so exactly one of them is open. With slots 0 to 6 always
        // open, at least 8 slots are open and nextInt always gets a positive bound.
        slotOpen[10] = game.board.hasItems();
        slotOpen[9] = !slotOpen[10];

        int openCount = 0;
        for (int i = 0; i < slotCount; i++) {
            if (slotOpen[i]) {
                openCount++;
            }
        }

        // Picks the pick-th open slot, uniformly. Example: slots 7 and 8 closed and the board has
        // items gives open slots 0-6 and 10, so pick 7 returns 10.
        int pick = rng.nextInt(openCount);
        int current = -1;
        for (int i = 0; i < slotCount; i++) {
            if (slotOpen[i]) {
                current++;
                if (current == pick) {
                    return i;
                }
            }
        }
        return 0;
    }

    public int attachAll(Mover[] movers, int moverIdx) {
        Player2 player = game.player;
        for (int i = 0; i < count; i++) {
            // The mover index advances only on a hit, so a failed sweep's Mover is reused. Nothing
            // is swept while the player is dead.
            if (player.alive && movers[moverIdx].beginRide(sprites[i], player, 0)) {
                moverIdx++;
            }
        }
        return moverIdx;
    }

    public void updateAll() {
        for (int i = 0; i < count; i++) {
            ((Trigger) sprites[i]).move();
        }
    }

    public void removeOffscreen() {
        for (int i = 0; i < count; i++) {
            Sprite spr = sprites[i];
            if (spr.prevY - spr.halfHeight > 14680064) {
                markRemoved(spr);
            }
        }
        flushRemoved();
    }

    public void render(Graphics g, boolean[][] zones) {
        SpriteSheet sheet = game.tilesC;
        for (int i = 0; i < count; i++) {
            Trigger item = (Trigger) sprites[i];

            int srcU, srcV, w, h;
            if (item.kind == 1) {
                srcU = 140;
                srcV = 0;
                w = 14;
                h = 14;
            } else {
                srcU = 0;
                srcV = 37;
                w = 22;
                h = 22;
            }
            // Subtraction binds before the shift, so this converts the item's top-left corner from
            // fixed point to whole pixels.
            int px = item.x - item.halfWidth >> 16;
            int py = item.y - item.halfHeight >> 16;
            // command chooses the column within the strip for the item's kind: 14-pixel frames
            // from u=140 for kind 1, and 22-pixel frames at v=37 otherwise.
            sheet.drawRegion(g, srcU + item.command * w, srcV, px, py, w, h);
            GameField.markRect(zones, px, py, w, h);
        }
    }

    private boolean enabled;
    private Rng rng;
    private static int slotCount = 11;
    private boolean[] slotOpen = new boolean[Spawner2.slotCount];
}
