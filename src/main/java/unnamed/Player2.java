/*
 * Models the player's paddle. Input sets steer and firing, and moveStep turns them into a
 * wall-clamped velocity while easing the half-length toward the size table. updatePlay checks the
 * bottom board row, handles a pending crash and runs the break-up sequence. During that sequence
 * steering is ignored, firing launches nothing, and render draws the animated pieces instead of
 * the paddle until respawn clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends Sprite {
    public int steer;
    /**
     * halfLength is in 1/65536 px like the positions, and the middle image is twice it wide.
     */
    public int halfLength;
    public int sizeIndex;
    public boolean catching;
    public boolean hasLasers;
    public boolean firing;
    public int catchCount;
    public boolean crashPending;
    public GameField game;
    private boolean sequenceActive;
    private Rng rng;
    private int slotCount;
    private int frame2;
    private int[] slotX = new int[5];
    private int[] slotY = new int[5];
    private int[] slotFrame = new int[5];
    private int[] slotState = new int[5];
    private int[] slotTimer = new int[5];

    public Player2(GameField gameField) {
        this.game = gameField;
        initRng();
    }

    /**
     * A true argument is a full reset. The size index never restarts below 1. The half-width is
     * halfLength plus 9 px (589824), spawned at x 112 px, y 217.5 px.
     */
    public void respawn(boolean z) {
        if (z || this.sizeIndex < 1) {
            this.sizeIndex = 1;
        }
        this.halfLength = GameConstants.PADDLE_HALF_LENGTHS[this.sizeIndex];
        super.spawn(7340032, 14254080, this.halfLength + 589824, 360448, 0, 0);
        this.steer = 0;
        this.firing = false;
        this.crashPending = false;
        clearSequence();
        // Any balls in play are discarded and one new ball is spawned. Lasers and catch survive
        // unless this is a full reset.
        this.game.balls.clear();
        this.game.balls.spawn();
        if (z) {
            this.hasLasers = false;
            this.catching = false;
        }
    }

    public void checkStart() {
        // A crash is requested only in phase 1 or 2 and outside the sequence; updatePlay acts on
        // it.
        if (this.game.phase == 1 || this.game.phase == 2) {
            if (!this.sequenceActive) {
                this.crashPending = true;
            }
        }
    }

    public void grow() {
        // grow and shrink clamp to the table's range. The visible length follows gradually in
        // moveStep, and respawn lifts index 0 back to 1.
        this.sizeIndex = Math.min(this.sizeIndex + 1, GameConstants.PADDLE_HALF_LENGTHS.length - 1);
    }

    public void shrink() {
        this.sizeIndex = Math.max(this.sizeIndex - 1, 0);
    }

    public void setCatch(boolean z) {
        this.catching = z;
        // Turning catch on resets catchCount to 10; turning it off leaves the count as it was.
        if (this.catching) {
            this.catchCount = 10;
        }
    }

    public void enableLasers() {
        this.hasLasers = true;
    }

    public void setSteer(int i) {
        if (!this.sequenceActive) {
            this.steer = i;
        }
    }

    public void dampSteer(int i) {
        // Clears steer only when i has the same sign as steer: with steer -1, dampSteer(-1) stops
        // the paddle but dampSteer(1) does not.
        if (!this.sequenceActive && this.steer * i > 0) {
            this.steer = 0;
        }
    }

    public void setFiring(boolean z) {
        // firing is stored even during the sequence, but balls launch and laser spawning follows
        // it only outside the sequence.
        this.firing = z;
        if (!this.sequenceActive) {
            if (this.firing) {
                this.game.balls.launch();
            }
            if (this.hasLasers) {
                this.game.lasers.setSpawning(this.firing);
            }
        }
    }

    public void stopMovement() {
        this.firing = false;
        this.steer = 0;
    }

    public boolean isCatching() {
        return !this.firing && this.catching;
    }

    public void onCollide(Mover mover) {
        if (mover.actor instanceof Homer) {
            this.game.soundManager.play(4, false);
        }
    }

    public void moveStep() {
        if (!this.sequenceActive) {
            // halfLength eases toward the table value by 1 px (65536) per step instead of
            // jumping.
            int i = GameConstants.PADDLE_HALF_LENGTHS[this.sizeIndex];
            int i2 = i - this.halfLength;
            if (i2 > 0) {
                this.halfLength = Math.min(this.halfLength + 65536, i);
            } else if (i2 < 0) {
                this.halfLength = Math.max(this.halfLength - 65536, i);
            }
            this.halfWidth = this.halfLength + 589824;
            // Each step moves 7 px (458752). Near a wall the step shrinks to land exactly on it
            // and steering stops: at x 220 px going right, velX is 224 - 220 = 4 px (14680064 is
            // 224 px, 14221312 is 217 px).
            if (this.steer < 0) {
                int i3 = this.x;
                if (i3 < 458752) {
                    this.velX = -i3;
                    this.steer = 0;
                    return;
                }
                this.velX = -458752;
            } else if (this.steer > 0) {
                int i4 = this.x;
                if (i4 > 14221312) {
                    this.velX = 14680064 - i4;
                    this.steer = 0;
                } else {
                    this.velX = 458752;
                }
            } else {
                this.velX = 0;
            }
        }
    }

    public void updatePlay() {
        // i is the left edge in px and i2 the right edge (left + 2*halfLength + 18). They are
        // turned into 14 px columns clamped to 0..15 of row 15. Example: edges 100 and 140 check
        // columns 7 to 9.
        int i = (this.x - this.halfWidth) >> 16;
        int i2 = (((this.halfLength >> 15) + i) - 23) + 41;
        int i3 = i < 0 ? 0 : i / 14;
        int i4 = i2 >= 224 ? 15 : (i2 - 1) / 14;
        int[] iArr = this.game.board.grid[15];
        for (int i5 = i3; i5 <= i4; i5++) {
            // The first cell in range holding this value ends the scan. The bottom row is cleared
            // whether or not checkStart requests a crash.
            if (iArr[i5] == -2117644278) {
                checkStart();
                this.game.board.clearBottom();
                break;
            }
        }
        // A crash costs a life, disables balls and capsules, and starts the crash sequence.
        if (this.crashPending) {
            this.crashPending = false;
            this.alive = false;
            this.velX = 0;
            setFiring(false);
            this.game.soundManager.play(9, false);
            this.game.balls.setEnabled(false);
            this.game.capsules.setEnabled(false);
            this.game.addLives(-1);
            startSequence();
        }
        if (this.sequenceActive) {
            updateSequence();
            // In phase 2 the player returns after 40 sequence frames, keeping the size index.
            if (this.frame2 > 40 && this.game.phase == 2) {
                respawn(false);
                this.game.capsules.setEnabled(true);
            }
        }
    }

    public void render(Graphics graphics, boolean[][] zArr) {
        if (this.sequenceActive) {
            renderSequence(graphics, zArr);
            return;
        }
        SpriteSheet spriteSheet = this.game.tilesC;
        int i = x - halfWidth;
        int i2 = x + halfWidth;
        int i3 = i >> 16;
        int i4 = i2 >> 16;
        // The middle section is 2*halfLength px wide, between two 9 px caps.
        int i5 = halfLength >> 15;
        // While catching, the middle is 13 px high and drawn from y 210, instead of 11 px from y
        // 212. Its source x is 209 px minus halfLength in px, so wider paddles start further left
        // in the sheet.
        int i6 = catching ? 13 : 11;
        int i7 = this.catching ? 210 : 212;
        spriteSheet.drawRegion(graphics, (13697024 - this.halfLength) >> 16, this.catching ? 22 : 24, i3 + 9, i7, i5, i6);
        spriteSheet.drawRegion(graphics, 144, 24, i3, 212, 9, 11);
        spriteSheet.drawRegion(graphics, 154, 24, i4 - 9, 212, 9, 11);
        // The dirty rectangle covers both caps and the middle, with 1 px to spare on each side.
        GameField.markRect(zArr, i3 - 1, i7, (18 + i5) + 2, i6);
        if (this.hasLasers) {
            // The two 7x7 laser images sit at y 205, 2 px inside the left end and 9 px inside the
            // right end.
            int i8 = i3 + 2;
            int i9 = i4 - 9;
            spriteSheet.drawRegion(graphics, 278, 39, i8, 205, 7, 7);
            spriteSheet.drawRegion(graphics, 278, 39, i9, 205, 7, 7);
            GameField.markRect(zArr, i8, 205, 7, 7);
            GameField.markRect(zArr, i9, 205, 7, 7);
        }
    }

    private void initRng() {
        // Seeded with a constant and created only once, so the rng is not reset between crashes.
        this.rng = new Rng(12345678L);
    }

    private void clearSequence() {
        this.sequenceActive = false;
    }

    private void startSequence() {
        // slotCount is halfWidth/7 rounded to whole pixels: a 25 px half-width gives 3.57, rounded
        // to 4 pieces. slotFrame -1 keeps each piece hidden until it starts animating.
        this.slotCount = (halfWidth / 7 + 32768) >> 16;
        this.frame2 = 0;
        this.sequenceActive = true;
        for (int i = 0; i < this.slotCount; i++) {
            this.slotState[i] = (byte) 0;
            this.slotFrame[i] = (byte) -1;
        }
    }

    private void updateSequence() {
        for (int i = 0; i < this.slotCount; i++) {
            // In state 0 a piece sets a delay of 1 + rng.nextInt(5) frames. In state 1 it waits
            // that out and picks a spot across the paddle width at y 212 + rng.nextInt(11). State
            // 2 plays the animation. Afterwards a piece restarts if fewer than 25 sequence frames
            // have passed; otherwise it goes to state 3 and stays hidden.
            switch (this.slotState[i]) {
                case 0:
                    this.slotTimer[i] = 1 + this.rng.nextInt(5);
                    this.slotState[i] = (byte) 1;
                    break;
                case 1:
                    if (this.slotTimer[i] == 0) {
                        this.slotX[i] = (((this.x - this.halfWidth) >> 16) + this.rng.nextInt(this.halfWidth >> 15));
                        this.slotY[i] = (212 + this.rng.nextInt(11));
                        this.slotTimer[i] = 8;
                        this.slotState[i] = (byte) 2;
                        break;
                    }
                    break;
                case 2:
                    this.slotFrame[i] = this.slotTimer[i];
                    if (this.slotTimer[i] < 0) {
                        this.slotState[i] = this.frame2 < 25 ? (byte) 0 : (byte) 3;
                        break;
                    }
                    break;
            }
            // The timer counts down every frame after the switch, so a piece in state 2 shows
            // frames 7 down to 0 and then -1, which hides it.
            int i2 = this.slotTimer[i];
            this.slotTimer[i] = i2 - 1;
        }
        this.frame2++;
    }

    private void renderSequence(Graphics graphics, boolean[][] zArr) {
        SpriteSheet spriteSheet = this.game.tilesC;
        // Tracks the bounding box of visible pieces, so one dirty rectangle padded for the 14x14
        // images covers them all. Frame f is read from source x 28 + 14f, so frame 7 comes from x
        // 126.
        int i = Integer.MAX_VALUE;
        int i2 = Integer.MAX_VALUE;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        for (int i6 = 0; i6 < this.slotCount; i6++) {
            int i7 = this.slotFrame[i6];
            if (i7 >= 0) {
                i5++;
                int i8 = this.slotX[i6];
                int i9 = this.slotY[i6];
                if (i8 < i) {
                    i = i8;
                }
                if (i8 > i3) {
                    i3 = i8;
                }
                if (i9 < i2) {
                    i2 = i9;
                }
                if (i9 > i4) {
                    i4 = i9;
                }
                spriteSheet.drawRegion(graphics, 28 + (i7 * 14), 0, i8 - 7, i9 - 7, 14, 14);
            }
        }
        if (i5 > 0) {
            GameField.markRect(zArr, i - 7, i2 - 7, (i3 - i) + 14, (i4 - i2) + 14);
        }
    }
}
