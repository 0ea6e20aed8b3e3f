package unnamed;

import java.util.Random;

/**
 * Seeded random numbers: nextInt(n) from Random, and nextBits(n) for n random bits.
 */
public final class Rng extends Random {

    public Rng(long seed) {
        super(seed);
    }

    public int nextBits(int bits) {
        return next(bits);
    }
}
