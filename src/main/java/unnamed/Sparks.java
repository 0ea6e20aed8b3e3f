/*
 * Emits bursts of eight Pickup sparks from a grid cell and adds them to collision scanning. It
 * drops sparks that leave the field and draws each as a 6x6 sheet region picked by its kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sparks extends SpriteGroup implements GameConstants {
	public Sparks(GameField game, int capacity) {
		super(game, capacity);
	}

	public void burst(int cellX, int cellY) {
		// The strict comparison needs at least nine free slots, so a burst adds all eight sparks
		// or none.
		if (this.count + 8 < this.sprites.length) {
			for (int i = 0; i < 8; ++i) {
				Pickup spark = (Pickup) this.obtain();
				if (spark == null) {
					spark = new Pickup(this);
				}

				this.sprites[this.count++] = spark;
				// Positions use 16 fractional bits, as the shifts in draw show; cellX 2 gives
				// 458752 + 1835008 = 2293760, which is pixel 35.
				spark.place(458752 + cellX * 917504,
						458752 + cellY * 917504, i);
			}

		}
	}

	public int collectSprites(Mover[] movers, int count) {
		for (int i = 0; i < this.count; ++i) {
			int prev = count;
			count = Mover.scanGrid(this.sprites[i], this.collisionMap,
					4194304, movers, count);
			// Only the movers this sprite just added, from prev to count, are resolved.
			Mover.resolveContact(prev, count, movers);
		}

		return count;
	}

	public void update() {
		for (int i = 0; i < this.count; ++i) {
			Sprite sprite = this.sprites[i];
			if (sprite.prevX < -196608 || sprite.prevX > 14876672
					|| sprite.prevY < -196608
					|| sprite.prevY > 14876672) {
				this.markRemoved(sprite);
			}
		}

		this.flushRemoved();
	}

	public void draw(Graphics graphics, boolean[][] damage) {
		SpriteSheet tilesC = this.game.tilesC;

		for (int i = 0; i < this.count; ++i) {
			Pickup spark = (Pickup) this.sprites[i];
			// Subtracting 3 pixels turns the center into the top-left corner of the 6-pixel
			// region.
			int x = spark.x - 196608 >> 16;
			int y = spark.y - 196608 >> 16;
			int stx = 205 + spark.kind * 6;
			int sty = 14;
			int stw = 6;
			int sth = 6;
			tilesC.drawRegion(graphics, stx, sty, x, y, stw, sth);
			GameField.markRect(damage, x, y, stw, sth);
		}

	}
}
