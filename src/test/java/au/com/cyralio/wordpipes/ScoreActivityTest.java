/*
 * Builds the score screen from a finished game passed as SCORE intent extras. It checks the found
 * and missed tabs, row highlighting tied to a board drawing, high score and sound handling,
 * sharing, and the stored player settings. A game reaches the screen by being initialised, given
 * words, started, ended and saved into a Bundle through BundleGameState. Rows are located by their
 * upper-case word, and highlighting is read from their ColorDrawable background, where 0 means
 * none.
 */
package au.com.cyralio.wordpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.game.BundleGameState;
import au.com.cyralio.wordpipes.view.BoardView;
import game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The score screen of a game that ended with these words entered. */
    private static ActivityController<ScoreActivity> scoreScreen(Game game, boolean newGame, String... words) {
        game.initialize();
        for (String word : words) {
            game.submitWord(word);
        }
        game.start();
        game.endGame();
        Bundle state = new Bundle();
        game.save(new BundleGameState(state));
        if (newGame) {
            // PlayLexicaTest's board, played as a new game rather than from a link
            state.putString("source", Game.GameSource.NEW_GAME.name());
        }
        Intent intent = new Intent("au.com.cyralio.wordpipes.action.SCORE").putExtras(state);
        return Robolectric.buildActivity(ScoreActivity.class, intent).setup();
    }

    private ActivityController<ScoreActivity> scoreScreen(String... words) {
        // This overload uses the shared board with no target score or word count.
        return scoreScreen(new Game(context, PlayLexicaTest.BOARD, 0, 0), true, words);
    }

    /**
     * Rows sit in the scroll view's single child container, and the first child of each row holds
     * the word in upper case. Throwing AssertionError makes a missing word fail the test with its
     * name.
     */
    private static View row(ScoreActivity activity, int scrollId, String word) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(scrollId)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(word)) {
                return row;
            }
        }
        throw new AssertionError(word + " is not listed");
    }

    private static String tabTitle(ScoreActivity activity, int tab) {
        return ((TextView) activity.getTabHost().getTabWidget().getChildAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    /**
     * A row without highlight still has a ColorDrawable background, of colour 0.
     */
    private static int rowColour(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** How many pixels of the tile are drawn in the highlight colour. */
    private static int highlightedPixels(BoardView board, int tile) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        int padding = board.getResources().getDimensionPixelSize(R.dimen.padding);
        float tileSize = (board.getHeight() - 2f * padding) / 4;
        int left = (int) ((board.getWidth() - 4 * tileSize) / 2 + (tile % 4) * tileSize);
        int upper = (int) (padding + (tile / 4) * tileSize);
        int count = 0;
        for (int x = left; x < left + tileSize; x++) {
            for (int y = upper; y < upper + tileSize; y++) {
                if (bitmap.getPixel(x, y) == board.getResources().getColor(R.color.touchedBox)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsFoundAndMissedWordsAndHighlightsATappedRowsWord() {
        // zzz adds neither a found word nor any score.
        ScoreActivity activity = scoreScreen("cat", "coat", "zzz").get();
        // cat 3 + 1 + 1, coat 3 + 1 + 1 + 1
        assertEquals("Found (2)\nScore: 11", tabTitle(activity, 0));
        // The second child of a row shows that word's score.
        assertEquals("6", ((TextView) ((ViewGroup) row(activity, R.id.found_scroll, "COAT")).getChildAt(1)).getText());
        BoardView board = (BoardView) activity.findViewById(R.id.found_board);
        View cat = row(activity, R.id.found_scroll, "CAT");
        View coat = row(activity, R.id.found_scroll, "COAT");
        int highlighted = context.getColor(R.color.highlightedRow);
        // The first word is highlighted at the start; the o of coat is on tile 4.
        assertEquals(highlighted, rowColour(cat));
        assertEquals(0, highlightedPixels(board, 4));
        coat.performClick();
        assertEquals(highlighted, rowColour(coat));
        assertEquals(0, rowColour(cat));
        // Clicking a row moves the highlight to it alone and marks its word's tiles on the board.
        assertTrue(highlightedPixels(board, 4) > 0);

        // On the missed tab, scrolling one row down highlights the next word.
        activity.getTabHost().setCurrentTab(1);
        // Idling for 400 ms lets work posted by the tab switch run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ScrollView missed = (ScrollView) activity.findViewById(R.id.missed_scroll);
        ViewGroup rows = (ViewGroup) missed.getChildAt(0);
        int first = 0;
        // Leading children without a ColorDrawable background are skipped to reach the first word
        // row.
        while (!(rows.getChildAt(first).getBackground() instanceof ColorDrawable)) {
            first++;
        }
        // The scroll distance is the height of the container's first child, which the test takes
        // as one row.
        missed.scrollTo(0, rows.getChildAt(0).getHeight());
        assertEquals(highlighted, rowColour(rows.getChildAt(first + 1)));
        assertEquals(0, rowColour(rows.getChildAt(first)));
        View code = row(activity, R.id.missed_scroll, "CODE");
        code.performClick();
        assertEquals(highlighted, rowColour(code));
    }

    @Test
    public void scrollingToTheBottomBeforeThePaddingIsTrimmedKeepsTheHighlight() {
        ScoreActivity activity = scoreScreen("cat", "coat").get();
        ((ScrollView) activity.findViewById(R.id.found_scroll)).scrollTo(0, 100000);
        assertEquals(context.getColor(R.color.highlightedRow), rowColour(row(activity, R.id.found_scroll, "CAT")));
    }

    @Test
    public void timeTrialHighScoreIsKeptOnlyWhenBeatenWithAFanfare() throws Exception {
        ScoreActivity.setSoundEnabled(context, true);
        ScoreActivity first = scoreScreen("coat").get();
        // coat scores 6 with nothing stored before it, so it sets both the high score and the last
        // score.
        assertEquals(6, ScoreActivity.getHighScore(context));
        assertEquals(6, Lexica.lastScore);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("That's your new high score."));
        // soundPool is private, so each screen's pool is read by reflection.
        java.lang.reflect.Field pool = ScoreActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // Marking the fanfare as loaded and idling the looper lets the screen play it.
        shadowOf((SoundPool) pool.get(first)).notifyResourceLoaded(R.raw.fanfare_my_high_score, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf((SoundPool) pool.get(first)).wasResourcePlayed(R.raw.fanfare_my_high_score));

        ShadowToast.reset();
        // cat scores 5, below the stored 6, so the high score stays, the last score still updates,
        // no toast appears, and the end chime plays instead of the fanfare.
        ScoreActivity second = scoreScreen("cat").get();
        assertEquals(6, ScoreActivity.getHighScore(context));
        assertEquals(5, Lexica.lastScore);
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf((SoundPool) pool.get(second)).notifyResourceLoaded(R.raw.end_game_chime, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf((SoundPool) pool.get(second)).wasResourcePlayed(R.raw.end_game_chime));
    }

    @Test
    public void aSharedBoardsTargetIsComparedAndLeavesNoLastScore() {
        // This game's target is 11 points and 1 word, and cat and coat make 11 points in 2 words:
        // a draw on score with more words. The second target, 10 points and 2 words, is beaten on
        // score.
        scoreScreen(new Game(context, PlayLexicaTest.BOARD, 11, 1), false, "cat", "coat");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You drew with the original game score and found more words."));
        assertEquals(0, Lexica.lastScore);
        scoreScreen(new Game(context, PlayLexicaTest.BOARD, 10, 2), false, "cat", "coat");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You beat the original game score."));
    }

    @Test
    public void closeAndNewGameGoBackToMain() {
        ScoreActivity activity = scoreScreen("cat").get();
        activity.findViewById(R.id.found_start_new_game).performClick();
        // Starting a new game from here sets the flag that makes the main screen start one at
        // once, as LexicaTest checks.
        assertTrue(Lexica.autoStartNewGame);
        assertEquals(Lexica.class.getName(), shadowOf((Activity) activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = scoreScreen("cat").get();
        activity.findViewById(R.id.missed_close_score).performClick();
        assertFalse(Lexica.autoStartNewGame);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatingRebuildsTheSameGame() {
        ActivityController<ScoreActivity> controller = scoreScreen("cat", "coat");
        String missed = tabTitle(controller.get(), 1);
        controller.recreate();
        assertEquals("Found (2)\nScore: 11", tabTitle(controller.get(), 0));
        assertEquals(missed, tabTitle(controller.get(), 1));
    }

    @Test
    public void sharedLinkOpensAsTheSameBoardAndPlaysIt() throws Exception {
        ScoreActivity score = scoreScreen("cat", "coat").get();
        score.findViewById(R.id.share_board).performClick();
        Intent chooser = shadowOf((Activity) score).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the link is matched in its text
        // as a run of non-space characters after the fixed prefix.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://share\\.wordgame\\.example/wordpipes/board/\\S+").matcher(text);
        assertTrue(link.find());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        PlayBoardLinkActivity linkScreen = Robolectric.buildActivity(PlayBoardLinkActivity.class, view).setup().get();
        assertEquals("11", ((TextView) linkScreen.findViewById(R.id.play_board_link_score)).getText());
        assertEquals("2", ((TextView) linkScreen.findViewById(R.id.play_board_link_num_words)).getText());
        // No mode was set, so the game was played in the default time-trial mode.
        assertEquals("TIME TRIAL", ((TextView) linkScreen.findViewById(R.id.play_board_link_mode)).getText());
        // The link keeps whole seconds, so a second may tick over between sharing and opening.
        assertTrue(((TextView) linkScreen.findViewById(R.id.play_board_link_time)).getText().toString()
                .matches("0 seconds ago|1 second ago"));
        linkScreen.findViewById(R.id.play_board_link_ok).performClick();

        Intent play = shadowOf(linkScreen).getNextStartedActivity();
        // The OK button's intent goes straight into PlayLexica, which starts the same board with
        // the shared score and word count as its targets.
        Game game = PlayLexicaTest.gameOf(Robolectric.buildActivity(PlayLexica.class, play).setup().get());
        assertEquals(String.join(",", PlayLexicaTest.BOARD), game.getBoard().toString());
        assertEquals(11, game.getTargetScore());
        assertEquals(2, game.getTargetNumWords());
        assertEquals(Game.GameSource.BOARD_LINK, game.getSource());
    }

    @Test
    public void playerSettingsAreStoredAndReadBack() {
        ScoreActivity.setHighScoreName(context, "Ada");
        ScoreActivity.setHighScoreCountry(context, "AU");
        ScoreActivity.setSoundEnabled(context, false);
        ScoreActivity.setGameMode(context, 2);
        // Each getter is given a default that differs from the stored value, so a pass shows the
        // stored value was read.
        assertEquals("Ada", ScoreActivity.getHighScoreName(context, null));
        assertEquals("AU", ScoreActivity.getHighScoreCountry(context, null));
        assertFalse(ScoreActivity.isSoundEnabled(context, true));
        assertEquals(2, ScoreActivity.getGameMode(context, 1));
    }
}
