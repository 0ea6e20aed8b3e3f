/*
 * Drives a grid-aligned falling block through a small state machine. State 0 checks the cells
 * beneath it and stays put if any is flagged, otherwise it moves to state 1. State 1 falls, state
 * 2 rests on nextNode and copies its position, and state 4 fades out before removal from level.
 * onCollide moves between states when a Mover reports a landing, a collection or contact with
 * another paddle; prevNode lets a collected paddle set the one resting on it falling again.
 */
package unnamed;

public final class Paddle extends Sprite {

    public int state;
    private int column;
    private int row;
    private int span;
    private Paddle nextNode;
    private Paddle prevNode;
    public int fadeTimer;
    public boolean special;
    public SpriteGroup level;

    public Paddle(SpriteGroup level) {
        this.level = level;
    }

    public void setup(int gridX, int gridY, boolean special) {
        super.spawn(gridX * 458752, gridY * 458752, 458752, 458752, 0, 0);
        this.special = special;
        this.prevNode = null;
        this.nextNode = null;
        this.state = 0;
        computeCells();
    }

    public void update() {
        switch (state) {
            case 0:
                state = 1;
                int[][] cellMap = level.collisionMap;

                // stay put while any covered cell below is flagged
                for (int i = 0; i < span; i++) {
                    if (Board.isFlagged(cellMap[row >> 1][(column >> 1) + i], row)) {
                        state = 0;
                        return;
                    }
                }
                return;
            case 1:
                // Each update adds 16384 to velY, so the fall speeds up until a landing resets
                // velY.
                velY += 16384;
                break;
            case 2:
                velY = nextNode.velY;
                break;
            case 4:
                // fadeTimer is set to 4 on collection, so removal happens on the third update
                // after that.
                if (--fadeTimer == 1) {
                    level.removeSprite(this);
                }
                break;
            default:
                break;
        }
    }

    public void move(int dt) {
        if (state == 2) {
            alignToNext();
        } else {
            super.move(dt);
        }
    }

    public void interpolate(int alpha) {
        if (state == 2) {
            alignToNext();
        } else {
            super.interpolate(alpha);
        }
    }

    public void onCollide(Mover mover) {
        if (mover.mode == 2) {
            if (state == 1) {
                computeCells();
                // Snaps onto the row above the computed row and sets prevY to match, so no
                // movement carries over from before the landing.
                y = row * 458752 - 458752;
                prevY = y;
                state = 0;
                velY = 0;
            }
        } else if (mover.mode == 4) {
            level.game.addScore(special ? 500 : 250);
            level.game.soundManager.play(7, false);
            fadeTimer = 4;
            wakePrevious();
            alive = false;
            state = 4;
            velY = 0;
        } else if (equals(mover.actor)) {
            Paddle neighbor = (Paddle) mover.target;
            linkTo(neighbor);
            alignToNext();
        }
    }

    public void linkTo(Paddle next) {
        nextNode = next;
        next.prevNode = this;
        state = 2;
        velY = 0;
    }

    private void alignToNext() {
        y = nextNode.y - 917504;
        prevY = y;
    }

    public void wakePrevious() {
        if (prevNode != null) {
            prevNode.state = 1;
        }
    }

    private void computeCells() {
        // Example: x = 4 * 458752 gives column 3 and span 2, while x = 3 * 458752 gives column 2
        // and span 1. Because of the extra 0x10000, a y up to 0x10000 below a multiple of 458752
        // gives the same row as that multiple.
        column = (x - 458752) / 458752;
        span = (column & 1) + 1;
        row = (y + 458752 + 0x10000) / 458752;
    }
}
