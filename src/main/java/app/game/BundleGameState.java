/*
 * Saves a game's state into an Android Bundle under fixed string keys and reads it back. writeTo
 * puts every field in one pass, and each getter reads a single key, supplying a default when that
 * key is missing. The board and the word list are stored as single strings and split on commas by
 * the base class's splitList. The start time is stored as epoch milliseconds, with 0 standing for
 * no time.
 */
package app.game;

import android.os.Bundle;

import board.Board;
import game.Game;

import java.util.Date;

public class BundleGameState extends GameState {

    private final Bundle bundle;

    public BundleGameState(final Bundle pBundle) {
        bundle = pBundle;
    }

    public int getBoardSize() {
        // A missing key yields a board size of 16.
        return bundle.getInt("boardSize", 16);
    }

    public String[] getGameBoard() {
        return splitList(bundle.getString("gameBoard"));
    }

    public Game.GameSource getSource() {
        final String lValue = bundle.getString("source");
        // A missing key means a new game; a stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return lValue == null ? Game.GameSource.NEW_GAME : Game.GameSource.valueOf(lValue);
    }

    public int getMaxTimeRemaining() {
        // A missing key yields 12000.
        return bundle.getInt("maxTimeRemaining", 12000);
    }

    public String getScoreType() {
        return bundle.getString("scoreType");
    }

    public Date getStartTime() {
        final long lTime = bundle.getLong("startTime", 0);
        // Both an absent key and the 0 that writeTo stores for a null start time read back as
        // null.
        return lTime == 0 ? null : new Date(lTime);
    }

    public Game.GameStatus getStatus() {
        final String lValue = bundle.getString("status");
        // Unlike getSource, a missing status yields null rather than a default.
        return lValue == null ? null : Game.GameStatus.valueOf(lValue);
    }

    public int getTargetNumWords() {
        return bundle.getInt("targetNumWords", 0);
    }

    public int getTargetScore() {
        return bundle.getInt("targetScore", 0);
    }

    public int getTimeRemaining() {
        return bundle.getInt("timeRemaining", 0);
    }

    public int getWordCount() {
        return bundle.getInt("wordCount", 0);
    }

    public String[] getWords() {
        return splitList(bundle.getString("words"));
    }

    public void writeTo(final Board pBoard, final int pTimeRemaining, final int pMaxTimeRemaining,
                        final String pWords, final String pScoreType, final int pWordCount,
                        final Date pStartTime, final Game.GameStatus pStatus, final Game.GameSource pSource,
                        final int pTargetScore, final int pTargetNumWords) {
        bundle.putInt("boardSize", pBoard.getSize());
        // getGameBoard splits this string on commas, so the board's toString format decides which
        // cells are read back.
        bundle.putString("gameBoard", pBoard.toString());
        bundle.putInt("timeRemaining", pTimeRemaining);
        bundle.putInt("maxTimeRemaining", pMaxTimeRemaining);
        bundle.putString("words", pWords);
        bundle.putString("scoreType", pScoreType);
        bundle.putInt("wordCount", pWordCount);
        bundle.putLong("startTime", pStartTime == null ? 0 : pStartTime.getTime());
        // getStatus and getSource rebuild these values with valueOf, so the stored text must be
        // the constant's name; a null status or source throws NullPointerException here.
        bundle.putString("status", pStatus.toString());
        bundle.putString("source", pSource.toString());
        bundle.putInt("targetScore", pTargetScore);
        bundle.putInt("targetNumWords", pTargetNumWords);
        // None of the getters here reads this flag.
        bundle.putBoolean("activeGame", true);
    }
}
