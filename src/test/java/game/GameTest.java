/*
 * Exercises Game on a fixed four-by-four board under Robolectric: the word solver, word submission
 * and its tallies, the two scoring modes, board rotation with its observer, saving to and
 * restoring from both a Bundle and the save store, and the game clock. Each test builds its own
 * game and calls initialize before any query, restored copies included. The scoring mode is read
 * from the default shared preferences, so a preference written partway through a test affects only
 * the games constructed after it.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.game.BundleGameState;
import app.game.GameSaveStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    // quit and quiz run from the top left; e and t are not neighbours, and there is one t.
    static final String[] BOARD = {
        "qu", "i", "t", "z",
        "z", "z", "z", "z",
        "z", "z", "e", "z",
        "z", "z", "z", "z"};

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The two zeros are the target score and target word count, which the restore test reads back
     * as 40 and 5.
     */
    private Game newGame() {
        Game game = new Game(context, BOARD, 0, 0);
        game.initialize();
        return game;
    }

    @Test
    public void solverFindsEachWordAlongNeighboursUsingEachTileOnce() {
        Game game = newGame();
        // Only these two words are found, which is why "quite" and "tit" fail below: e sits two
        // rows under t rather than next to it, and the board's single t cannot be used twice.
        assertEquals(new HashSet<String>(Arrays.asList("quit", "quiz")), game.getWordMap().keySet());
        assertEquals(2, game.getMaxWordCount());
        // Word ids are the tile indices along the path, and qu fills one tile, so four letters
        // take three ids.
        assertArrayEquals(new Integer[] {0, 1, 2}, game.getWordMap().get("quit").getWordIds());
        assertFalse(game.isValidWord("quite"));
        assertFalse(game.isValidWord("tit"));
    }

    @Test
    public void submitWordGivesEachResultAndListsEntriesNewestFirst() {
        Game game = newGame();
        assertEquals(Game.SUCCESS_WORD, game.submitWord("quit"));
        assertEquals(Game.ALREADY_FOUND_WORD, game.submitWord("quit"));
        assertEquals(Game.INVALID_WORD, game.submitWord("zzz"));
        // The rejected "zzz" is listed as the newest entry, yet the repeated "quit" is not listed
        // a second time.
        assertEquals(Arrays.asList("zzz", "quit"), Arrays.asList(game.getSolutionWords()));
        assertEquals(1, game.getFoundWordCount());
        assertEquals(2, game.getPossibleWordCount());
        // Length buckets count letters, not tiles, so quit falls under 4 even though it spans
        // three tiles.
        assertEquals(1, game.getFoundWordsByLength().get(4));
        assertEquals(2, game.getPossibleWordsByLength().get(4));
        // Missed words are the possible words not yet found, here only quiz.
        assertEquals(Arrays.asList("quiz"), game.getMissedWords(game.getWordMap().keySet().toArray()));
    }

    @Test
    public void scoresByLetterPointsOrByLength() {
        Game letters = newGame();
        letters.submitWord("quit");
        letters.submitWord("quiz");
        // qu 10 + i + t, and qu 10 + i + z 10
        assertEquals(12, letters.getWordScore("quit"));
        // 33 is 12 for quit plus 21 for quiz.
        assertEquals(33, letters.getScore());

        // The preference is written before the second game is built, and commit writes it at once,
        // so that game reads "W" and scores one point per word.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scoreType", "W").commit();
        Game words = newGame();
        words.submitWord("quit");
        assertTrue(words.isWordCountMode());
        assertEquals(1, words.getScore());
    }

    @Test
    public void rotateBoardTurnsAQuarterAndTellsTheObserver() {
        Game game = newGame();
        final int[] resets = {0};
        game.setBoardObserver(new Game.BoardObserver() {
            public void onGameReset() {
                resets[0]++;
            }
        });
        game.rotateBoard();
        // This is a clockwise quarter turn: the tile at row r, column c moves to row c, column 3 -
        // r, so qu goes from index 0 to 3 and e from 10 to 9.
        assertEquals("z,z,z,qu,z,z,z,i,z,e,z,t,z,z,z,z", game.getBoard().toString());
        // One rotation fires onGameReset exactly once.
        assertEquals(1, resets[0]);
    }

    @Test
    public void stateComesBackThroughABundleAndTheSaveStore() {
        Game game = new Game(context, BOARD, 40, 5);
        game.initialize();
        game.submitWord("quit");
        game.submitWord("zzz");
        game.start();
        // Two seconds of running take 200 clock units, which is why each copy reports 12000 - 200.
        SystemClock.sleep(2000);
        game.pause();

        Bundle bundle = new Bundle();
        game.save(new BundleGameState(bundle));
        GameSaveStore store = new GameSaveStore(context);
        // The empty check comes before the save, so the later hasSavedGame check proves that
        // save(store) wrote the game.
        assertFalse(store.hasSavedGame());
        game.save(store);

        // Both restore paths must rebuild the same game, so each copy is initialized and checked
        // in the same way.
        for (Game copy : new Game[] {new Game(context, new BundleGameState(bundle)), new Game(context, new GameSaveStore(context))}) {
            copy.initialize();
            assertEquals(game.getBoard().toString(), copy.getBoard().toString());
            assertEquals(12000 - 200, copy.getTimeRemaining());
            assertEquals(12000, copy.getTotalTime());
            assertArrayEquals(game.getSolutionWords(), copy.getSolutionWords());
            // Only quit scored its 12; zzz was rejected.
            assertEquals(12, copy.getScore());
            // The game was paused before saving, so the copies come back paused.
            assertEquals(Game.GameStatus.GAME_PAUSED, copy.getStatus());
            assertEquals(Game.GameSource.BOARD_LINK, copy.getSource());
            assertEquals(game.getStartTime(), copy.getStartTime());
            assertEquals(40, copy.getTargetScore());
            assertEquals(5, copy.getTargetNumWords());
        }
        assertTrue(new GameSaveStore(context).hasSavedGame());
        new GameSaveStore(context).clear();
        assertFalse(new GameSaveStore(context).hasSavedGame());
    }

    @Test
    public void clockRunsOnlyWhileRunningAndEndsTheGame() {
        Game game = newGame();
        assertEquals(12000, game.getTimeRemaining());
        game.start();
        SystemClock.sleep(1000);
        // The clock counts in 10 ms units, so one second of running removes 100.
        assertEquals(11900, game.getTimeRemaining());
        game.pause();
        SystemClock.sleep(5000);
        // Five paused seconds remove nothing.
        assertEquals(11900, game.getTimeRemaining());
        game.unpause();
        SystemClock.sleep(119990);
        // After 119990 ms the clock is 99 units below zero and the game is still running; the next
        // 10 ms bring it to -100 and finish it.
        assertEquals(Game.GameStatus.GAME_RUNNING, game.getStatus());
        SystemClock.sleep(10);
        assertEquals(Game.GameStatus.GAME_FINISHED, game.getStatus());
        assertEquals(-100, game.getTimeRemaining());

        Game ended = newGame();
        ended.start();
        // Ending early sets the clock straight to -100 instead of keeping the time that was left.
        ended.endGame();
        assertEquals(Game.GameStatus.GAME_FINISHED, ended.getStatus());
        assertEquals(-100, ended.getTimeRemaining());
    }
}
