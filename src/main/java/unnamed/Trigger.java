/*
 * A sprite whose velocity changes by a fixed step on each move. On contact it applies an effect
 * chosen by the colliding actor's kind and command, plays a sound, adds score and leaves its
 * group.
 */
package unnamed;

public final class Trigger extends Sprite {
	public int dx;
	public int dy;
	public int kind;
	public int command;
	public SpriteGroup group;

	public Trigger(SpriteGroup group) {
		this.group = group;
	}

	public void setup(int x, int y, int halfWidth, int halfHeight, int velX, int velY,
			int dvx, int dvy, int kind, int command) {
		super.spawn(x, y, halfWidth, halfHeight, velX, velY);
		// The fields dx and dy store per-move acceleration, not the velocity passed to spawn.
		this.dx = dvx;
		this.dy = dvy;
		this.kind = kind;
		this.command = command;
	}

	public void move() {
		this.velX += this.dx;
		this.velY += this.dy;
	}

	public void onCollide(Mover mover) {
		// The effect is read from the colliding actor's fields, not from this sprite's.
		Trigger trigger = (Trigger) mover.actor;
		GameField game = this.group.game;
		int score;
		// Kind 1 only scores 1000; any other kind scores 250 and runs its command.
		if (trigger.kind == 1) {
			score = 1000;
		} else {
			score = 250;
			// Commands outside 0 to 10 add score with no effect.
			switch (trigger.command) {
			case 0:
				game.balls.changeLevel(-1);
				break;
			case 1:
				game.balls.changeLevel(1);
				break;
			case 2:
				game.player.grow();
				break;
			case 3:
				game.player.shrink();
				break;
			case 4:
				game.player.stopMovement();
				break;
			case 5:
				game.player.enableLasers();
				break;
			case 6:
				game.player.setCatch(true);
				break;
			case 7:
				game.spawner.scatter();
				break;
			case 8:
				game.balls.spawnWave();
				break;
			case 9:
				game.bombs.start();
				break;
			case 10:
				game.fragments.start();
			}
		}

		game.soundManager.play(7, false);
		game.addScore(score);
		// Removal is immediate, so a group iterating its sprites here sees its array shift.
		this.group.removeSprite(this);
	}
}
