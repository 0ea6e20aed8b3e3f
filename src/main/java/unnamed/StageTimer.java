/*
 * A moving body that counts hits from mode 0 movers. The first two hits score 25 each and flash
 * briefly. The third scores 150, plays a sound, stops the body and has its owner group remove it a
 * few ticks later.
 */
package unnamed;

public final class StageTimer extends MotionBody {
    public int hitCount;
    public boolean flashing;
    public boolean finished;
    public int timer;
    public SpriteGroup owner;

    public StageTimer(SpriteGroup spriteGroup) {
        this.owner = spriteGroup;
    }

    public void init(int i, int i2, int i3, int i4) {
        // The size is 5 px (327680) each way, and the velocity is 0.75 px (49152) times each
        // direction argument. A timer of -2 only decreases, so tick does nothing until a hit sets
        // it.
        super.spawn(i, i2, 327680, 327680, 49152 * i3, 49152 * i4);
        this.hitCount = 0;
        this.finished = false;
        this.flashing = false;
        this.timer = -2;
    }

    public void onCollide(Mover mover) {
        if (mover.mode == 0 && !this.finished) {
            this.hitCount++;
            if (this.hitCount == 3) {
                this.flashing = false;
                this.finished = true;
                this.alive = false;
                this.velY = 0;
                this.velX = 0;
                // tick acts when the old value is 0, so 8 removes the body on the 9th tick, and a
                // flash set to 5 ends on the 6th.
                this.timer = 8;
                this.owner.game.addScore(150);
                this.owner.game.soundManager.play(8, false);
                return;
            }
            this.flashing = true;
            this.timer = 5;
            this.owner.game.addScore(25);
        }
    }

    public void tick() {
        int i = this.timer;
        this.timer = i - 1;
        if (i == 0) {
            if (this.finished) {
                this.owner.markRemoved(this);
            } else if (this.flashing) {
                this.flashing = false;
            }
        }
    }
}
