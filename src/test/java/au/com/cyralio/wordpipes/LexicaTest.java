/*
 * Launches the main screen as the launcher would and checks what it shows and what it starts. The
 * screen depends on the static fields lastScore, lastSaveDate and autoStartNewGame, plus the
 * stored high score and any saved game. Buttons are checked by the intent they start, read from
 * Robolectric's record of started activities. The link cipher is checked as a plain byte round
 * trip.
 */
package au.com.cyralio.wordpipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.game.GameSaveStore;
import game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LexicaTest {

    private static Lexica launch() {
        // ACTION_MAIN with the launcher category matches how this screen is opened, and setup runs
        // create, start and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Lexica.class, launcher).setup().get();
    }

    @Test
    public void mainScreenShowsScoresAndStartsAGameOrTheOptions() {
        Lexica.lastScore = 3;
        // With autoStartNewGame false, nothing is started on launch, which the null next-activity
        // check below relies on.
        Lexica.autoStartNewGame = false;
        // the time-trial high score under the default settings
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_score_file", 0).edit().putInt("UK16L120", 42).commit();
        Lexica activity = launch();
        // No game is saved in this test, so the restore button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.restore_game).getVisibility());
        assertEquals("High score: 42\nLast score: 3", ((TextView) activity.findViewById(R.id.scores)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.new_game).performClick();
        assertEquals("au.com.cyralio.wordpipes.action.NEW_GAME", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.game_options).performClick();
        assertEquals(GameOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreIsOfferedWhileAGameIsSaved() {
        // The two zeros are the target score and word count. The game is started and paused before
        // it is saved, giving the paused status that PlayLexicaTest finds in the store after
        // leaving.
        Game game = new Game(RuntimeEnvironment.getApplication(), PlayLexicaTest.BOARD, 0, 0);
        game.start();
        game.pause();
        game.save(new GameSaveStore(RuntimeEnvironment.getApplication()));
        Lexica.lastSaveDate = new Date();
        Lexica.lastScore = 7;

        Lexica activity = launch();
        Button restore = (Button) activity.findViewById(R.id.restore_game);
        assertEquals(View.VISIBLE, restore.getVisibility());
        assertTrue(restore.getText().toString().startsWith("Restore game (saved "));
        assertTrue(((TextView) activity.findViewById(R.id.scores)).getText().toString().endsWith("Last score: 7"));
        restore.performClick();
        assertEquals("au.com.cyralio.wordpipes.action.RESTORE_GAME", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void scoreScreensNewGameStartsOneAtOnce() {
        Lexica.autoStartNewGame = true;
        Lexica activity = launch();
        // Launching clears the flag, so a later launch shows the main screen instead of starting
        // another game.
        assertFalse(Lexica.autoStartNewGame);
        assertEquals("au.com.cyralio.wordpipes.action.NEW_GAME", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void linkCipherRoundTripsAndAnswersEmptyOnFailure() {
        byte[] payload = "WP,2,1,57,1765849312,c,a,t,s,o,z,z,z,d,z,z,z,e,z,z,z,9".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Lexica.encryptData(payload);
        // Only the first payload.length bytes are compared, so this holds whatever the sealed
        // array adds beyond them.
        assertFalse(Arrays.equals(payload, Arrays.copyOf(sealed, payload.length)));
        assertArrayEquals(payload, Lexica.decryptData(sealed));
        // Cutting the sealed bytes to 20 makes decryption fail, and the failure comes back as an
        // empty array rather than an exception.
        assertEquals(0, Lexica.decryptData(Arrays.copyOf(sealed, 20)).length);
    }
}
