/*
 * Keeps three parallel tables indexed alike: a key, its weight in random draws, and its points.
 * The constructor builds a points map and the weight total once. randomKey draws by walking the
 * weights, getPoints looks a key up, and getDisplayText capitalises a key for the screen.
 */
package game;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The English tiles: each key's share of a random board and its points (Scrabble's letter
 * values, "qu" scoring as q).
 */
public class Alphabet {

    private static final String[] KEYS = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
        "n", "o", "p", "qu", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    private static final int[] SHARES = {
        9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1
    };
    private static final int[] POINTS = {
        1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10
    };

    private final Map<String, Integer> points = new HashMap<String, Integer>();
    /**
     * Sum of SHARES, used as the exclusive upper bound for a draw in randomKey.
     */
    private int shareTotal;

    public Alphabet() {
        for (int i = 0; i < KEYS.length; i++) {
            points.put(KEYS[i], POINTS[i]);
            shareTotal += SHARES[i];
        }
    }

    /** Draws one key, each with the chance of its share. */
    public String randomKey(final Random pRandom) {
        int lPick = pRandom.nextInt(shareTotal);
        int i = 0;
        // Subtracts each weight until the pick falls inside one: a pick of 10 passes a's 9, leaves
        // 1, and stops inside b's 2, giving b.
        while (lPick >= SHARES[i]) {
            lPick -= SHARES[i];
            i++;
        }
        return KEYS[i];
    }

    public int getPoints(final String pKey) {
        final Integer lPoints = points.get(pKey);
        // A key outside the table scores 0 rather than failing.
        return lPoints == null ? 0 : lPoints;
    }

    /** "a" shows as "A" and "qu" as "Qu". */
    public String getDisplayText(final String pKey) {
        return pKey.substring(0, 1).toUpperCase() + pKey.substring(1);
    }
}
