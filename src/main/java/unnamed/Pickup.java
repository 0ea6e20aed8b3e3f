/*
 * A pickup whose velocity comes from the cosine and sine table entries at its kind; any collision
 * removes it from its owner.
 */
package unnamed;

public final class Pickup extends Sprite
{

	public int kind;
	public SpriteGroup owner;

	public Pickup(SpriteGroup owner) {
		this.owner = owner;
	}

	public void place(int posX, int posY, int kind) {
		super.spawn(posX, posY + 32767, 196608, 196608, COS_TABLE[kind], SIN_TABLE[kind]);
		this.kind = kind;
	}

	public void onCollide(Mover mover) {
		owner.removeSprite(this);
	}
}
