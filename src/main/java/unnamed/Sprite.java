/*
 * Base body with a center point, half sizes and velocity. move stores the old position and
 * advances by velocity times time. interpolate places it at fraction t between the old and new
 * positions, which stepPhysics uses to pull bodies back to the earliest contact.
 */
package unnamed;

public class Sprite implements GameConstants
{

	public int halfWidth;

	public int halfHeight;

	public int prevX;

	public int prevY;

	public int x;

	public int y;

	public int velX;

	public int velY;

	public boolean alive;



	public void spawn(int posX, int posY, int halfWidth, int halfHeight, int velX, int velY) {
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.velX = velX;
		this.velY = velY;
		this.x = posX;
		this.prevX = posX;
		this.y = posY;
		this.prevY = posY;
		this.alive = true;
	}

	public void move(int time) {
		prevX = x;
		prevY = y;
		x += FixedMath.multiply(velX, time);
		y += FixedMath.multiply(velY, time);
	}

	public void interpolate(int t) {
		x = prevX + FixedMath.multiply(t, x - prevX);
		y = prevY + FixedMath.multiply(t, y - prevY);
	}

	public void onCollide(Mover mover) {
	}
}
