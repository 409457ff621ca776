/*
 * Builds board links the way sharing does: a comma-separated payload is encrypted, Base64-encoded
 * URL-safe without line breaks, and put in the last path segment of a VIEW intent that opens
 * PlayBoardLinkActivity. As these tests use it, the payload holds the WP marker, a format version,
 * the mode, the score, the start time in epoch seconds, the 16 board letters and, from version 2
 * on, the found word count.
 */
package au.com.cyralio.wordpipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PlayBoardLinkActivityTest {
    private static final String LETTERS = String.join(",", PlayLexicaTest.BOARD);

    private static PlayBoardLinkActivity open(String payload) {
        String data = Base64.encodeToString(Lexica.encryptData(payload.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.wordgame.example/wordpipes/board/" + data));
        return Robolectric.buildActivity(PlayBoardLinkActivity.class, view).setup().get();
    }

    /**
     * Gives epoch seconds for a moment this many seconds before now; a negative argument gives a
     * time in the future.
     */
    private static String secondsAgo(long seconds) {
        return Long.toString(System.currentTimeMillis() / 1000 - seconds);
    }

    private static String text(PlayBoardLinkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void badLinksShowTheFailureTextAndClose() {
        // The three payloads have a non-numeric mode, a version 2 payload one field short, and a
        // wrong marker.
        String[] payloads = {
            "WP,2,x,40," + secondsAgo(90) + "," + LETTERS + ",3",
            "WP,2,1,40," + secondsAgo(90) + ",c,a,t,s,o,z,z,z,d,z,z,z,e,z,z",
            "XX,2,1,40," + secondsAgo(90) + "," + LETTERS + ",3"};
        for (String payload : payloads) {
            PlayBoardLinkActivity activity = open(payload);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.play_board_link_text_failure).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.play_board_link_ok).getVisibility());
            activity.findViewById(R.id.play_board_link_close).performClick();
            // Close leads back to the main screen whichever way the link failed.
            assertEquals(Lexica.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void versionOneLinkHasNoWordCount() {
        // The 90 seconds show floored to whole minutes, and mode 2 reads as extended play.
        PlayBoardLinkActivity activity = open("WP,1,2,40," + secondsAgo(90) + "," + LETTERS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_board_link_text_ok).getVisibility());
        assertEquals("40", text(activity, R.id.play_board_link_score));
        assertEquals(View.GONE, activity.findViewById(R.id.play_board_link_num_words).getVisibility());
        assertEquals("EXTENDED PLAY", text(activity, R.id.play_board_link_mode));
        assertEquals("1 minute ago", text(activity, R.id.play_board_link_time));
    }

    @Test
    public void ageIsShownInTheLargestUnit() {
        // A start later than this clock shows as no time at all.
        long[] ages = {-30, 150, 9000, 49 * 3600 + 1800};
        // Each age is floored in its largest whole unit: 150 s is 2 minutes, 9000 s is 2.5 hours
        // shown as 2, and 49.5 hours shows as 2 days.
        String[] texts = {"0 seconds ago", "2 minutes ago", "2 hours ago", "2 days ago"};
        for (int i = 0; i < ages.length; i++) {
            PlayBoardLinkActivity activity = open("WP,2,1,40," + secondsAgo(ages[i]) + "," + LETTERS + ",3");
            assertEquals(texts[i], text(activity, R.id.play_board_link_time));
        }
    }
}
