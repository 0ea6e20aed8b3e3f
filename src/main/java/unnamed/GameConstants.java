/*
 * Holds constant tables that implementing classes read without qualification and other classes
 * reach by name. Several groups are parallel arrays that share one index.
 */
package unnamed;

public interface GameConstants {

    int[] PADDLE_HALF_LENGTHS = {360448, 1114112, 1572864, 1900544};
    int[] STEP_SIZES = {262144, 327680, 393216, 458752, 524288};
    /**
     * These are eight directions 45 degrees apart: 185364 is about 262144 divided by the square
     * root of two, so each cos and sin pair keeps a length of 262144, and index 0 pairs 0 with
     * -262144.
     */
    int[] COS_TABLE = {0, 185364, 262144, 185364, 0, -185364, -262144, -185364};
    int[] SIN_TABLE = {-262144, -185364, 0, 185364, 262144, 185364, 0, -185364};
    /**
     * Brick.place indexes this array with patternId, so only 0 to 2 are valid there.
     */
    int[] SPEED_STEPS = {65536, 131072, 196608};
    String[] EXIT_PROMPT_OPTIONS = {"ARE YOU SURE YOU WANT TO EXIT?", "YES", "NO"};
    /**
     * SPRITE_X, SPRITE_Y, SPRITE_WIDTHS, SPRITE_HEIGHTS and FRAME_INDEXES each hold 19 entries for
     * the same index.
     */
    int[] SPRITE_X = {44, 66, 132, 176, 22, 0, 220, 198, 88, 154, 110, 292, 242, 182, 140, 154, 168, 196, 334};
    int[] SPRITE_Y = {37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 22, 49, 0, 0, 0, 0, 0, 23};
    int[] SPRITE_WIDTHS = {22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 21, 38, 14, 14, 14, 14, 14, 14};
    int[] SPRITE_HEIGHTS = {22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 28, 11, 14, 14, 14, 14, 14, 14};
    /**
     * This is derived from SPRITE_X, so it follows that table's length of 19.
     */
    int ITEM_COUNT = SPRITE_X.length;
    byte[][] SPRITE_FRAMES = {
        {0, -128, -127, 0, 0, -128, -127, 0, 0, 0, -128, -127, 0, 0, -128, -127, 0, 0},
        {0, -126, -125, 0, 0, -126, -125, 0, 0, 0, -126, -125, 0, 0, -126, -125, 0, 0},
        {38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39, 38, 39},
        {73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74, 75, 8, 73, 74}
    };
    /**
     * Each value, 0 to 3, picks one row of SPRITE_FRAMES.
     */
    int[] FRAME_INDEXES = {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 2, 3};
    /**
     * FRAME_OFFSETS through BRICK_SOLID are eight tables of 16 entries each, read with one shared
     * index.
     */
    int[] FRAME_OFFSETS = {0, 23, 48, 71, 94, 117, 166, 191, 213, 235, 138, 258, 286, 313, 336, 336};
    int[] ROW_INDEXES = {2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1};
    int[] COLUMN_STARTS = {0, 0, 0, 32, 32, 32, 92, 120, 148, 176, 64, 232, 204, 260, 288, 300};
    int[] BRICK_LAYOUT = {16, 16, 16, 16, 16, 16, 14, 14, 14, 14, 14, 14, 14, 14, 6, 6};
    int[] BRICK_TYPES  = {25, 25, 25, 25, 25, 25, 25, 22, 22, 22, 28, 27, 27, 22, 47, 47};
    int[] BRICK_FLAGS  = {1,  1,  1,  1,  1,  1,  1,  0,  0,  0,  1,  0,  0,  1,  1,  1};
    int[] BRICK_HITS   = {17, 17, 17, 17, 17, 17, 17, 15, 15, 15, 19, 17, 17, 16, 28, 28};
    int[] BRICK_SOLID  = {1,  1,  1,  1,  1,  1,  0,  0,  0,  0,  0,  1,  0,  0,  1,  1};
}
