/*
 * Drives the game options screen. Clicking the relaxed label or the time-trial radio stores the
 * mode in preferences at once, and the two radios stay exclusive. A Game built afterwards reads
 * the stored mode for its total time.
 */
package au.com.cyralio.wordpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOptionsActivityTest {
    @Test
    public void chosenModeIsStoredAtOnceAndSetsTheNextGamesClock() {
        GameOptionsActivity activity = Robolectric.buildActivity(GameOptionsActivity.class).setup().get();
        RadioButton timeTrial = (RadioButton) activity.findViewById(R.id.radio_time_trial);
        RadioButton relaxed = (RadioButton) activity.findViewById(R.id.radio_relaxed);
        assertTrue(timeTrial.isChecked());

        activity.findViewById(R.id.text_view_relaxed).performClick();
        // The default passed here differs from the expected value, so the check passes only if 2
        // was actually written.
        assertEquals(2, ScoreActivity.getGameMode(activity, 1));
        assertTrue(relaxed.isChecked());
        assertFalse(timeTrial.isChecked());
        assertEquals(360000, new Game(activity).getTotalTime());

        timeTrial.performClick();
        assertEquals(1, ScoreActivity.getGameMode(activity, 2));
        assertEquals(12000, new Game(activity).getTotalTime());

        // The close view finishes the screen.
        activity.findViewById(R.id.game_options_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
