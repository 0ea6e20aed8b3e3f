/*
 * A falling bomb: reset spawns it at a negative y moving down, and a collision stops and arms it.
 */
package unnamed;

public final class Bomb extends Sprite
{

	public boolean armed;
	public int fuse;
	public SpriteGroup owner;

	public Bomb(SpriteGroup owner) {
		this.owner = owner;
	}

	public void reset(int posX) {
		super.spawn(posX, -294912, 229376, 229376, 0, 524288);
		armed = false;
		fuse = -2;
	}

	public void onCollide(Mover mover) {
		armed = true;
		alive = false;
		velY = 0;
		fuse = 8;
	}

	public void tick() {
		fuse--;
		// After a collision sets fuse to 8, the ninth tick reaches -1 and removes it; an unarmed
		// fuse starts at -2 and never hits -1.
		if (fuse == -1 && armed) {
			owner.markRemoved(this);
		}
	}
}
