/*
 * Drives the game screen through its new game, board link and restore intents, its touch input,
 * its options menu and its lifecycle. The private Game is inspected through reflection. Touches
 * are synthesised at tile centres worked out from the view's width and padding, and results are
 * read from the Game or from pixels of a rendered bitmap.
 */
package au.com.cyralio.wordpipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.game.GameSaveStore;
import app.view.GameView;
import game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlayLexicaTest {
    /**
     * The 4 by 4 board in row order has c a t s across the top and c o d e down the left column,
     * so cat, coat and code can be traced. LexicaTest, PlayBoardLinkActivityTest and
     * ScoreActivityTest share it.
     */
    static final String[] BOARD = {
        "c", "a", "t", "s",
        "o", "z", "z", "z",
        "d", "z", "z", "z",
        "e", "z", "z", "z"};

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads PlayLexica's private game field by reflection, so renaming that field breaks every
     * test that calls this.
     */
    static Game gameOf(PlayLexica activity) throws Exception {
        java.lang.reflect.Field field = PlayLexica.class.getDeclaredField("game");
        field.setAccessible(true);
        return (Game) field.get(activity);
    }

    /**
     * Starts play on BOARD as a board link would, with the letters in the BoardLetters extra, then
     * runs create, start and resume.
     */
    static ActivityController<PlayLexica> playBoard() {
        Intent intent = new Intent("au.com.cyralio.wordpipes.action.PLAY_BOARD_LINK");
        intent.putExtra("BoardLetters", BOARD);
        return Robolectric.buildActivity(PlayLexica.class, intent).setup();
    }

    @Test
    public void newGameShowsTheCandidateWithMostWordsOnTheModesClock() throws Exception {
        // Mode 2 is stored first so the new game gets the 360000 clock checked below.
        ScoreActivity.setGameMode(context, 2);
        PlayLexica activity = Robolectric.buildActivity(PlayLexica.class,
                new Intent("au.com.cyralio.wordpipes.action.NEW_GAME")).setup().get();
        int best = 0;
        for (int i = 0; i < 10; i++) {
            // candidateScores holds each candidate's maximum word count. best moves only on a
            // strictly greater count, so on a tie the earliest candidate is expected.
            assertEquals(activity.candidates[i].getMaxWordCount(), (int) activity.candidateScores.get(i));
            if (activity.candidateScores.get(i) > activity.candidateScores.get(best)) {
                best = i;
            }
        }
        Game game = gameOf(activity);
        assertSame(activity.candidates[best], game);
        assertEquals(Game.GameStatus.GAME_RUNNING, game.getStatus());
        assertEquals(360000, game.getTotalTime());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
    }

    /**
     * Sends ACTION_DOWN on the first tile, ACTION_MOVE on each later one, and ACTION_UP to end the
     * word, with tiles numbered 0 to 15 in row order. With padding 10 and width 410, tileSize is
     * 100, so tile 5 is touched at 160, 160.
     */
    private static void trace(GameView view, int... tiles) {
        int padding = view.padding;
        int tileSize = (view.getWidth() - padding) / 4;
        for (int i = 0; i < tiles.length; i++) {
            float x = padding + (tiles[i] % 4) * tileSize + tileSize / 2;
            float y = padding + (tiles[i] / 4) * tileSize + tileSize / 2;
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Bitmap render(GameView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour drawn inside the top left tile, left of its letter. */
    private static int firstTileColour(GameView view) {
        Bitmap bitmap = render(view);
        // The tile row starts below the timer bar, so the bar's height is added to the top
        // padding. Sampling halfway down the row, 16 pixels in, stays clear of the letter.
        int tileSize = (view.getWidth() - 2 * view.padding) / 4;
        int top = view.padding + view.getResources().getDimensionPixelSize(R.dimen.timerHeight);
        return bitmap.getPixel(view.padding + 16, top + tileSize / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tracedWordsAreSubmittedColouredAndCounted() throws Exception {
        PlayLexica activity = playBoard().get();
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Drawing also lays the board out for touches.
        assertEquals(context.getColor(R.color.untouchedBox), firstTileColour(view));
        Game game = gameOf(activity);

        // Tiles 0, 1 and 2 spell cat: the first trace colours the tiles as a success, the repeat
        // as a word already found, and ca as invalid.
        trace(view, 0, 1, 2);
        assertEquals(context.getColor(R.color.touchSuccessWord), firstTileColour(view));
        trace(view, 0, 1, 2);
        assertEquals(context.getColor(R.color.touchGotWordAlready), firstTileColour(view));
        trace(view, 0, 1);
        assertEquals(context.getColor(R.color.touchInvalidWord), firstTileColour(view));

        // cat is listed once though traced twice, and ca is listed too, but only cat adds to the
        // score and the found count.
        assertEquals(Arrays.asList("ca", "cat"), Arrays.asList(game.getSolutionWords()));
        assertEquals(5, game.getScore());
        assertEquals(1, game.getFoundWordCount());

        // The ticker shrinks the timer bar: 61 of 120 seconds gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // With 59 of 120 seconds left the bar covers under half the width, so a quarter across
        // shows bar colour and three quarters across shows background.
        Bitmap bitmap = render(view);
        assertEquals(context.getColor(R.color.timeNormal), bitmap.getPixel(view.getWidth() / 4, 4));
        assertEquals(context.getColor(R.color.colorPrimaryDark), bitmap.getPixel(view.getWidth() * 3 / 4, 4));
    }

    @Test
    public void menuEndsRotatesAndMutes() throws Exception {
        PlayLexica activity = playBoard().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        Game game = gameOf(activity);

        ScoreActivity.setSoundEnabled(activity, true);
        // Mute clears the sound setting and swaps which of mute and unmute is visible. Each
        // default passed to isSoundEnabled is the opposite of the expected value, so the check
        // reads what was stored.
        activity.onOptionsItemSelected(menu.findItem(R.id.mute));
        assertFalse(ScoreActivity.isSoundEnabled(activity, true));
        assertTrue(menu.findItem(R.id.unmute).isVisible());
        assertFalse(menu.findItem(R.id.mute).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.unmute));
        assertTrue(ScoreActivity.isSoundEnabled(activity, false));
        assertTrue(menu.findItem(R.id.mute).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.rotate));
        // Rotating turns the board a quarter clockwise: the left column read bottom to top, e d o
        // c, becomes the top row.
        assertEquals("e,d,o,c,z,z,z,a,z,z,z,t,z,z,z,s", game.getBoard().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.end_game));
        // Ending asks for confirmation, and the score screen starts after the positive button and
        // a short wait on the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("au.com.cyralio.wordpipes.action.SCORE", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveGameStoresItAndGoesBackToMain() throws Exception {
        PlayLexica activity = playBoard().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.save_game));
        assertTrue(new GameSaveStore(activity).hasSavedGame());
        assertNotNull(Lexica.lastSaveDate);
        assertEquals(Lexica.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingPausesAndSavesAndComingBackResumes() throws Exception {
        ActivityController<PlayLexica> controller = playBoard();
        Game game = gameOf(controller.get());
        // Robolectric's SystemClock.sleep advances its fake clock, so time passes without real
        // waiting.
        SystemClock.sleep(1000);
        controller.pause();
        assertEquals(Game.GameStatus.GAME_PAUSED, game.getStatus());
        assertEquals(Game.GameStatus.GAME_PAUSED, new GameSaveStore(context).getStatus());
        int timeLeft = game.getTimeRemaining();
        SystemClock.sleep(5000);
        controller.resume();
        assertEquals(Game.GameStatus.GAME_RUNNING, game.getStatus());
        // Five seconds pass while paused, yet the remaining time moves by at most 10, so the
        // paused time is not counted.
        assertEquals(timeLeft, game.getTimeRemaining(), 10);
    }

    @Test
    public void restoreBringsBackTheSavedGame() throws Exception {
        Game saved = new Game(context, BOARD, 0, 0);
        saved.initialize();
        saved.submitWord("cat");
        saved.start();
        SystemClock.sleep(3000);
        saved.pause();
        saved.save(new GameSaveStore(context));
        Lexica.lastSaveDate = new Date();

        ActivityController<PlayLexica> controller = Robolectric.buildActivity(PlayLexica.class,
                new Intent("au.com.cyralio.wordpipes.action.RESTORE_GAME")).create();
        Game game = gameOf(controller.get());
        assertEquals(saved.getBoard().toString(), game.getBoard().toString());
        assertArrayEquals(new String[] {"cat"}, game.getSolutionWords());
        assertEquals(5, game.getScore());
        // 3000 ms of play took 300 off the time-trial total of 12000, leaving 11700.
        assertEquals(11700, game.getTimeRemaining());
        // Creating alone restores the game; starting and resuming then runs it, after which the
        // store and lastSaveDate are cleared.
        controller.start().resume();
        assertEquals(Game.GameStatus.GAME_RUNNING, game.getStatus());
        assertFalse(new GameSaveStore(context).hasSavedGame());
        assertNull(Lexica.lastSaveDate);
        // Recreating saves the game on the way out and restores it on the way back in.
        controller.recreate();
        assertArrayEquals(new String[] {"cat"}, gameOf(controller.get()).getSolutionWords());
        assertFalse(new GameSaveStore(context).hasSavedGame());
    }
}
