/*
 * A sprite spawned with a negative vertical velocity that leaves its group when it touches a solid
 * mover or a Brick target.
 */
package unnamed;

public final class Bullet extends Sprite {
	public SpriteGroup group;

	public Bullet(SpriteGroup group) {
		this.group = group;
	}

	public void place(int x, int y) {
		super.spawn(x, y, 98304, 491520, 0, -786432);
	}

	public void onCollide(Mover mover) {
		if(Board.isSolid(mover)) {
			group.removeSprite(this);
		}
		
		if(mover.target instanceof Brick) {
			group.removeSprite(this);
		}
	}
}
