/*
 * A ball sprite that either rides attached to a target sprite or moves freely with a velocity of
 * magnitude drag. setTarget attaches it, after which move and interpolate only clamp x onto the
 * target. launch releases it at an angle set by its offset from the target's centre plus a random
 * jitter.
 */
package unnamed;

public final class Homer extends MotionBody {
  public Sprite target;

  public boolean snap;

  private int offset;

  private Rng random = new Rng(System.currentTimeMillis());

  public void init(int px, int py, int vx, int vy, int speed) {
    super.spawn(px, py, 229376, 229376, FixedMath.multiply(speed, vx),
      FixedMath.multiply(speed, vy));
    drag = speed;
    target = null;
    snap = false;
  }

  public void setTarget(Sprite o, boolean snap) {
    alive = false;
    target = o;
    this.snap = snap;
    offset = x - target.x;
  }

  public boolean launch() {
    if (target != null) {
      int angle = FixedMath.multiply(FixedMath.divide(-32768 + random.nextBits(16) + x - target.x,
        target.halfWidth + halfWidth), 51471);
      velX = FixedMath.multiply(drag, FixedMath.cos(angle));
      velY = -FixedMath.multiply(drag, FixedMath.sin(angle));
      alive = true;
      target = null;
      snap = false;
      return true;
    }
    return false;
  }

  /**
   * Rescales both velocity components by the ratio of new to old speed, keeping the direction;
   * e.g. velX 2 at speed 2 becomes 3 at speed 3.
   */
  public void setSpeed(int speed) {
    if (speed != drag) {
      velX = FixedMath.divide(FixedMath.multiply(velX, speed), drag);
      velY = FixedMath.divide(FixedMath.multiply(velY, speed), drag);
      drag = speed;
    }
  }

  public void move(int speed) {
    if (target != null) {
      clampToTarget();
    } else {
      super.move(speed);
    }
  }

  public void interpolate(int ps) {
    if (target != null) {
      clampToTarget();
    } else {
      super.interpolate(ps);
    }
  }

  /**
   * Keeps x inside the target's width and inside fixed screen limits.
   */
  private void clampToTarget() {
    if (snap) {
      x = target.x + offset;
    }
    int min = Math.max(229376, target.x - target.halfWidth + halfWidth);
    if (x <= min) {
      x = min;
    } else {
      int max = Math.min(14450688, target.x + target.halfWidth - halfWidth);
      if (x >= max) {
        x = max;
      }
    }
  }
}
