/*
 * The app's start screen: it wires three buttons to the new-game, restore-game and options
 * screens. On each resume it refreshes the restore button and the score line from static fields
 * that other screens set. It also owns the cipher for the board share link, where encryptData and
 * decryptData run one AES routine in opposite modes with one fixed key, so a link made on one
 * install decodes on another. A cipher failure is logged and returned as an empty array instead of
 * an exception.
 */
package au.com.cyralio.wordpipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.game.GameSaveStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Main screen: New game, Restore game (while a game is saved), Game options, and the scores.
 * It also holds the cipher of the share link's payload.
 */
public class Lexica extends Activity {

    // Set by the other screens:
    public static Date lastSaveDate;
    /**
     * Read and cleared in onResume, so one request starts exactly one new game.
     */
    public static boolean autoStartNewGame;
    public static int lastScore;

    // The share link's fixed AES key: every copy of the app must read every other's links.
    private static final byte[] LINK_KEY = "WordPipesBoard16".getBytes(StandardCharsets.US_ASCII);

    /**
     * Output is padded to whole 16-byte blocks: 20 bytes in give 32 out, and 16 bytes in also give
     * 32, since a full block of padding is added when the input is already aligned.
     */
    public static byte[] encryptData(byte[] data) {
        return runLinkCipher(Cipher.ENCRYPT_MODE, data);
    }

    /**
     * Input whose length is not a multiple of 16, or whose padding does not check out, makes
     * doFinal throw; runLinkCipher turns that into an empty array.
     */
    public static byte[] decryptData(byte[] data) {
        return runLinkCipher(Cipher.DECRYPT_MODE, data);
    }

    // A failure gives an empty array, which the callers test for.
    private static byte[] runLinkCipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(LINK_KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Log.i("Lexica", "The board link cipher failed", e);
            return new byte[0];
        }
    }

    private void startNewGame() {
        startActivity(new Intent("au.com.cyralio.wordpipes.action.NEW_GAME"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexica);

        findViewById(R.id.new_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewGame();
            }
        });
        findViewById(R.id.restore_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("au.com.cyralio.wordpipes.action.RESTORE_GAME"));
            }
        });
        findViewById(R.id.game_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Lexica.this, GameOptionsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the game starts, so coming back to this screen later does not start a
        // second one.
        if (autoStartNewGame) {
            autoStartNewGame = false;
            startNewGame();
        }

        Button restore = findViewById(R.id.restore_game);
        // Recomputed on every resume, since a game may have been saved or finished on another
        // screen meanwhile.
        restore.setVisibility(new GameSaveStore(this).hasSavedGame() ? View.VISIBLE : View.GONE);
        // With no save time recorded, the button keeps the text from its layout.
        if (lastSaveDate != null) {
            restore.setText(getString(R.string.restore_game_saved, DateFormat.getTimeFormat(this).format(lastSaveDate)));
        }
        TextView scores = findViewById(R.id.scores);
        scores.setText(getString(R.string.scores, ScoreActivity.getHighScore(this), lastScore));
    }
}
