/*
 * Spawns a brick sprite at a grid cell, moving at SPEED_STEPS[patternId], then derives the two
 * bounds xOffset and endX from x and span.
 */
package unnamed;

public final class Brick extends Sprite {

    public int xOffset;
    public int endX;

    public void place(int x, int y, int span, int patternId) {
        super.spawn(
                x * 458752,
                y * 458752,
                1212416,
                360448,
                GameConstants.SPEED_STEPS[patternId], 0);

        xOffset = (((x - span)) * 458752) + 1212416;
        endX = (xOffset + span * 917504) - 2424832;
    }
}
