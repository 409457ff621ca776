/*
 * Checks that a high score entry prints position, name, country and score as one row, with a null
 * country included.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreEntryTest {
    @Test
    public void printsItsRow() {
        assertEquals("Position: 3 Name: Ada Country: null Score: 120",
                new HighScoreEntry(3, "Ada", null, 120).toString());
    }
}
