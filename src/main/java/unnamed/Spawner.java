/*
 * Keeps a pool of StageTimer sprites placed on free cells of the collision map. scatter counts
 * zero cells in the first 14 rows, draws three random indexes among them and spawns a timer at
 * each matching cell. Equal draws match only one cell, so fewer than three may appear. updateAll
 * ticks every timer, collectHits reports their contacts to stepPhysics and drawAll draws and marks
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spawner extends SpriteGroup implements GameConstants
{

	private Rng timer;

	public Spawner(GameField game, int capacity) {
		super(game, capacity);
		timer = new Rng(System.currentTimeMillis());
	}

	public void spawnAt(int col, int row) {
		if (hasSpace()) {
			StageTimer timerSprite = (StageTimer) obtain();
			// When obtain returns null a new StageTimer is made.
			if (timerSprite == null) {
				timerSprite = new StageTimer(this);
			}
			sprites[count++] = timerSprite;
			// 917504 is 14 pixels in 16.16 fixed point and 458752 is 7, so col 2 gives a center at
			// 35 pixels; each direction is a random -1 or 1.
			timerSprite.init((col * 917504) + 458752, (row * 917504) + 458752, timer.nextBits(1) == 0 ? -1 : 1, timer.nextBits(1) == 0 ? -1 : 1);
		}
	}

	public boolean hasSpace() {
		return count < sprites.length;
	}

	public void scatter() {
		int[][] map = collisionMap;

		int free = 0;

		for (int row = 0; row < 14; row++) {
			for (int col = 0; col < 16; col++) {
				if (map[row][col] == 0) {
					free++;
				}
			}
		}
		// With fewer than three free cells nothing is spawned.
		if (free < 3) {
			return;
		}
		int pick1 = timer.nextInt(free);
		int pick2 = timer.nextInt(free);
		int pick3 = timer.nextInt(free);
		int index = 0;
		int placed = 0;

		for (int row = 0; row < 14; row++) {
			for (int col = 0; col < 16; col++) {
				if (map[row][col] == 0) {
					if (index == pick1 || index == pick2 || index == pick3) {
						spawnAt(col, row);
						if (++placed == 3) {
							return;
						}
					}
					index++;
				}
			}
		}
	}

	public int collectHits(Mover[] movers, int index) {
		for (int i = 0; i < count; i++) {
			Sprite sprite = sprites[i];
			if (sprite.alive) {
				for (int dir = 0; dir < 4; dir++) {
					// Each of the four directions that begins a contact fills the next mover slot.
					if (movers[index].beginDirection(sprite, dir)) {
						index++;
					}
				}
				index = Mover.scanGrid(sprite, collisionMap, 8388608, movers, index);
			}
		}
		return index;
	}

	public void updateAll() {
		for (int i = 0; i < count; i++) {
			((StageTimer) sprites[i]).tick();
		}
		flushRemoved();
	}

	public void drawAll(Graphics graphics, boolean[][] dirty) {
		SpriteSheet sheet = game.tilesC;
		for (int i = 0; i < count; i++) {
			StageTimer timerSprite = (StageTimer) sprites[i];
			int offX;
			int offY;
			int frame;
			int sheetRow;
			int w;
			int h;
			if (timerSprite.finished) {
				offX = 458752;
				offY = 458752;
				frame = 28 + (timerSprite.timer * 14);
				sheetRow = 0;
				w = 14;
				h = 14;
			} else {
				offX = 393216;
				offY = 393216;
				frame = timerSprite.flashing ? 15 : 1;
				sheetRow = 1;
				w = 12;
				h = 12;
			}
			// Positions are 16.16 fixed point: subtracting the half size gives the corner, and
			// shifting right by 16 gives pixels.
			int drawX = (timerSprite.x - offX) >> 16;
			int drawY = (timerSprite.y - offY) >> 16;
			sheet.drawRegion(graphics, frame, sheetRow, drawX, drawY, w, h);
			GameField.markRect(dirty, drawX, drawY, w, h);
		}
	}
}
