/*
 * Keeps a group's live sprites packed in one array and recycles removed sprites through a pool.
 * Removals queued during a loop wait in a second array until flushRemoved. Subclasses call obtain
 * before allocating, append to sprites, and flush after their update loop.
 */
package unnamed;

public class SpriteGroup {
	public Sprite[] sprites;
	public int count;
	public Sprite[] pool;
	public int poolCount;
	public Sprite[] removed;
	public int removedCount;
	public GameField game;
	public int[][] collisionMap;

	public SpriteGroup(GameField game, int capacity) {
		this.game = game;
		this.collisionMap = game.board.grid;
		this.sprites = new Sprite[capacity];
		this.pool = new Sprite[capacity];
		this.removed = new Sprite[capacity];
	}

	public void clear() {
		for (int i = 0; i < this.count; ++i) {
			// Every live sprite goes back to the pool, so the next obtain reuses it.
			this.pool[this.poolCount++] = this.sprites[i];
			this.sprites[i] = null;
		}

		this.count = 0;
		this.removedCount = 0;
	}

	public Sprite obtain() {
		// Pool use is last in, first out; null means the caller must allocate.
		return this.poolCount > 0 ? this.pool[--this.poolCount] : null;
	}

	public void markRemoved(Sprite who) {
		// A sprite queued twice is harmless, since the second removeSprite finds no match.
		this.removed[this.removedCount++] = who;
	}

	public void flushRemoved() {
		for (int i = 0; i < this.removedCount; ++i) {
			this.removeSprite(this.removed[i]);
			this.removed[i] = null;
		}

		this.removedCount = 0;
	}

	public void removeSprite(Sprite who) {
		for (int i = 0; i < this.count; ++i) {
			// Only the first match is removed, and shifting the tail keeps draw order; with count
			// 5 and i 1, three entries move down.
			if (this.sprites[i].equals(who)) {
				this.pool[this.poolCount++] = this.sprites[i];
				int tail = this.count - i - 1;
				if (tail > 0) {
					System.arraycopy(this.sprites, i + 1, this.sprites, i,
							tail);
				}

				--this.count;
				this.sprites[this.count] = null;
				break;
			}
		}

	}

	public void sendEvent(int event) {
		for (int i = 0; i < this.count; ++i) {
			this.sprites[i].move(event);
		}

	}

	public void sendKey(int key) {
		for (int i = 0; i < this.count; ++i) {
			this.sprites[i].interpolate(key);
		}

	}
}
