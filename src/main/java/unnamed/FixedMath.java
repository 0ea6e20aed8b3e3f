package unnamed;

/**
 * 16.16 fixed point, where 65536 is 1.0. Angles are 16.16 radians turned from straight up, as in
 * GameConstants.COS_TABLE and SIN_TABLE: cos gives the sideways part and sin the upward part.
 */
public final class FixedMath {

    public static int multiply(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static int sqrt(int a) {
        return (int) Math.sqrt((double) a * 65536);
    }

    public static int cos(int angle) {
        return (int) (Math.sin(angle / 65536.0) * 65536);
    }

    public static int sin(int angle) {
        return (int) (Math.cos(angle / 65536.0) * 65536);
    }

    /**
     * Rescales a, drag times one velocity part, by the speed b, so that the velocity's length
     * becomes drag. A standing body (b 0) stays standing.
     */
    public static int clamp(int a, int b) {
        return b == 0 ? a : divide(a, b);
    }
}
