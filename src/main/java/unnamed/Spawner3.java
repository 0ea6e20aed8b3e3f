/*
 * Drops Bomb sprites at random columns for a limited number of updates after start. It removes
 * bombs past a bottom bound, ticks the rest, and draws armed and unarmed bombs from different
 * sheet regions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spawner3 extends SpriteGroup implements GameConstants {
	/**
	 * Seeded from the clock, so drop columns differ between runs.
	 */
	private Rng rng = new Rng(System.currentTimeMillis());
	public boolean active;
	private int spawnDelay;
	private int spawnStep;
	private int age;
	private int lastKind;

	public Spawner3(GameField game, int capacity) {
		super(game, capacity);
	}

	public void clear() {
		super.clear();
		this.active = false;
	}

	public void start() {
		if (!this.active) {
			this.age = 0;
			this.spawnStep = 0;
			this.active = true;
		}

	}

	private void spawn(int kind) {
		// When the array is full the drop is skipped, not queued.
		if (this.count == this.sprites.length) {
		} else {
			Bomb bomb = (Bomb) this.obtain();
			if (bomb == null) {
				bomb = new Bomb(this);
			}

			this.sprites[this.count++] = bomb;
			// Column kind becomes a center coordinate: kind 3 gives 3 * 917504 + 458752 = 3211264,
			// pixel 49.
			bomb.reset(kind * 917504 + 458752);
		}
	}

	public int collectSprites(Mover[] movers, int count) {
		for (int i = 0; i < this.count; ++i) {
			count = Mover.scanGrid(this.sprites[i], this.collisionMap,
					4194304, movers, count);
		}

		return count;
	}

	public void update() {
		if (this.active) {
			switch (this.spawnStep) {
			// Case 0 falls through into case 1, so a delay of 0 drops a bomb in the same update.
			case 0:
				this.spawnDelay = this.rng.nextInt(2);
				this.lastKind = -1;
				this.spawnStep = 1;
			case 1:
				if (this.spawnDelay == 0) {
					int kind;
					while ((kind = this.rng.nextInt(16)) == this.lastKind) {
					}

					this.spawn(kind);
					this.lastKind = kind;
					this.spawnStep = 0;
				}
			}

			// The delay drops every active update: delay 1 gives no drop now, a drop on the next
			// update, then a new delay.
			--this.spawnDelay;
			++this.age;
			// start resets age, so one start covers 13 updates of dropping.
			if (this.age >= 13) {
				this.active = false;
			}
		}

		for (int i = 0; i < this.count; ++i) {
			Sprite sprite = this.sprites[i];
			// Bombs past the bound are only queued here and leave the array in flushRemoved.
			if (sprite.prevY > 14909440) {
				this.markRemoved(sprite);
			} else {
				((Bomb) sprite).tick();
			}
		}

		this.flushRemoved();
	}

	public void draw(Graphics graphics, boolean[][] damage) {
		SpriteSheet tilesC = this.game.tilesC;
		Bomb bomb;
		int y;
		int sheetY;
		for (int i = 0; i < this.count; ++i) {
			bomb = (Bomb) this.sprites[i];
			int x;
			int stx;
			int stw;
			int sth;
			if (bomb.armed) {
				// Armed bombs draw a 14x14 frame centered on the position, with the sheet column
				// stepped by fuse.
				x = bomb.x - 458752 >> 16;
				y = bomb.y - 458752 >> 16;
				stx = 28 + bomb.fuse * 14;
				sheetY = 0;
				stw = 14;
				sth = 14;
			} else {
				x = bomb.x - 229376 >> 16;
				// The unarmed strip is 49 pixels tall; its bottom sits 3.5 pixels below center,
				// then y moves up by its height.
				y = bomb.y + 229376 >> 16;
				stx = 348;
				sheetY = 0;
				stw = 7;
				sth = 49;
				y -= 49;
			}

			tilesC.drawRegion(graphics, stx, sheetY, x, y, stw, sth);
			GameField.markRect(damage, x, y, stw, sth);
		}

	}
}
