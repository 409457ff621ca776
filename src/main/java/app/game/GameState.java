/*
 * Defines the storage contract for a saved game: subclasses return each field through a getter and
 * save all fields together through writeTo. The shared splitList helper turns the comma-joined
 * strings used for the board and the word list back into arrays.
 */
package app.game;

import android.text.TextUtils;

import board.Board;
import game.Game;

import java.util.Date;

public abstract class GameState {

    public abstract int getBoardSize();

    public abstract String[] getGameBoard();

    public abstract Game.GameSource getSource();

    public abstract int getMaxTimeRemaining();

    public abstract String getScoreType();

    public abstract Date getStartTime();

    public abstract Game.GameStatus getStatus();

    public abstract int getTargetNumWords();

    public abstract int getTargetScore();

    public abstract int getTimeRemaining();

    public abstract int getWordCount();

    public abstract String[] getWords();

    public abstract void writeTo(Board board, int timeRemaining, int maxTimeRemaining, String words, String scoreType,
                                 int wordCount, Date startTime, Game.GameStatus status, Game.GameSource source,
                                 int targetScore, int targetNumWords);

    /**
     * Null or empty input gives an empty array rather than one empty element. Otherwise the text
     * is split on commas, so "CAT,DOG" becomes two entries; String.split drops trailing empty
     * strings, so "A,B," also gives two.
     */
    protected static String[] splitList(final String pValue) {
        return TextUtils.isEmpty(pValue) ? new String[0] : pValue.split(",");
    }
}
