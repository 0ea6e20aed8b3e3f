/*
 * Sums collision pushes on a body over one physics pass and applies them once. stepPhysics calls
 * activate and accumulate for each contact, then applyMotion once per listed body.
 */
package unnamed;

public class MotionBody extends Sprite
{

	private int minDx;
	private int minDy;
	private int maxDx;
	private int maxDy;
	public int step = 0;
	public int drag;
	private boolean pending;
	private boolean ready;


	/**
	 * Returns true only on the first call since the last applyMotion, so each body is listed once
	 * per pass.
	 */
	public boolean activate()
	{

		if (!ready) {
			maxDy = 0;
			maxDx = 0;
			minDy = 0;
			minDx = 0;
			pending = false;
			ready = true;
			return true;
		}
		return false;
	}

	/**
	 * Keeps the largest push each way per axis: x pushes of -3, -5 and +2 give a net -3, not -6.
	 */
	public void accumulate(int dx, int dy, boolean flag) {
		pending |= flag;
		if (dx < 0) {
			minDx = Math.min(minDx, dx);
		} else {
			maxDx = Math.max(maxDx, dx);
		}
		if (dy < 0) {
			minDy = Math.min(minDy, dy);
		} else {
			maxDy = Math.max(maxDy, dy);
		}
	}



	public void applyMotion() {
		velX += minDx + maxDx;
		// Below 5000 in size, step is added away from zero; 0 counts as positive.
		velX = velX < 0 && velX > -5000 ? velX - step : (velX >= 0 && velX < 5000 ? velX + step : velX);
		velY += minDy + maxDy;
		if (pending) {
			int speed = FixedMath.sqrt(FixedMath.multiply(velX, velX) + FixedMath.multiply(velY, velY));
			velX = FixedMath.clamp(FixedMath.multiply(drag, velX), speed);
			velY = FixedMath.clamp(FixedMath.multiply(drag, velY), speed);
		}
		ready = false;
		step = 0;
	}
}
