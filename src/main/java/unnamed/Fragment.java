/*
 * A falling sprite that stops when hit and is removed by its group a few ticks later.
 */
package unnamed;

public final class Fragment extends Sprite {
	public boolean hit;
	public int timer;
	public SpriteGroup group;

	public Fragment(SpriteGroup group) {
		this.group = group;
	}

	public void spawn(int x) {
		super.spawn(x, -393216, 294912, 327680, 0, 524288);
		this.hit = false;
		this.timer = -2;
	}

	public void onCollide(Mover mover) {
		this.hit = true;
		this.alive = false;
		this.velY = 0;
		this.timer = 4;
	}

	public void tick() {
		--this.timer;
		// After a hit sets timer to 4, the fifth tick brings it to -1 and queues removal; unhit
		// fragments count down from -2 and never match.
		if (this.timer == -1 && this.hit) {
			this.group.markRemoved(this);
		}

	}
}
