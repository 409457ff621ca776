/*
 * Holds one high-score row: a position, a name, a country and a score. The public constructor sets
 * all four fields, and the class exposes them only through getters and a toString summary.
 */
package app.game;

public class HighScoreEntry {

    private int position = 0;
    private String country = null;
    private String name = null;
    private int score = 0;

    /**
     * Leaves the field defaults (0 and null) in place and can only be called from inside this
     * class.
     */
    private HighScoreEntry() {
    }

    public HighScoreEntry(int pPosition, String pName, String pCountry, int pScore) {
        position = pPosition;
        name = pName;
        country = pCountry;
        score = pScore;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getScore() {
        return score;
    }

    public String toString() {
        // Null fields print as "null", so position 1, name "X", no country and score 50 give
        // "Position: 1 Name: X Country: null Score: 50".
        StringBuilder sBuffer = new StringBuilder();
        sBuffer.append("Position: ");
        sBuffer.append(position);
        sBuffer.append(" Name: ");
        sBuffer.append(name);
        sBuffer.append(" Country: ");
        sBuffer.append(country);
        sBuffer.append(" Score: ");
        sBuffer.append(score);
        return sBuffer.toString();
    }
}
