/*
 * Keeps one saved game in a private SharedPreferences file, with a Bundle as the in-memory copy
 * that the BundleGameState superclass is given. The constructor loads every stored entry into that
 * Bundle. writeTo lets the superclass record the game and then writes the whole Bundle back in one
 * commit. hasSavedGame reads the "activeGame" flag straight from the preferences.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import au.com.cyralio.wordpipes.Lexica;
import board.Board;
import game.Game;

import java.util.Date;
import java.util.Map;

/**
 * The saved game, kept in the app's SharedPreferences under the keys that BundleGameState uses.
 * The stored values are read once, when the store is made.
 */
public class GameSaveStore extends BundleGameState {

    private static final String PREFS_FILE = "saved_game";

    private final SharedPreferences prefs;
    private final Bundle bundle;

    public GameSaveStore(final Context pContext) {
        this(pContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), new Bundle());
    }

    private GameSaveStore(final SharedPreferences pPrefs, final Bundle pBundle) {
        // The superclass constructor receives the Bundle before the loop below fills it, so at
        // that point it is still empty.
        super(pBundle);
        prefs = pPrefs;
        bundle = pBundle;
        // Each value is put under its own key with the Bundle method matching its type, and
        // anything that is not Integer, Long or Boolean is cast to String.
        for (Map.Entry<String, ?> lEntry : pPrefs.getAll().entrySet()) {
            final Object lValue = lEntry.getValue();
            if (lValue instanceof Integer) {
                pBundle.putInt(lEntry.getKey(), (Integer) lValue);
            } else if (lValue instanceof Long) {
                pBundle.putLong(lEntry.getKey(), (Long) lValue);
            } else if (lValue instanceof Boolean) {
                pBundle.putBoolean(lEntry.getKey(), (Boolean) lValue);
            } else {
                pBundle.putString(lEntry.getKey(), (String) lValue);
            }
        }
    }

    public boolean hasSavedGame() {
        // Reads the preferences, not the Bundle, and gives false when the key is absent.
        return prefs.getBoolean("activeGame", false);
    }

    public void clear() {
        // commit writes synchronously, and its boolean result is ignored.
        prefs.edit().clear().commit();
        Lexica.lastSaveDate = null;
    }

    @Override
    public void writeTo(final Board pBoard, final int pTimeRemaining, final int pMaxTimeRemaining,
                        final String pWords, final String pScoreType, final int pWordCount,
                        final Date pStartTime, final Game.GameStatus pStatus, final Game.GameSource pSource,
                        final int pTargetScore, final int pTargetNumWords) {
        super.writeTo(pBoard, pTimeRemaining, pMaxTimeRemaining, pWords, pScoreType, pWordCount, pStartTime,
                pStatus, pSource, pTargetScore, pTargetNumWords);
        final SharedPreferences.Editor lEditor = prefs.edit();
        // Every key in the Bundle is copied, including entries loaded at construction that this
        // call did not change.
        for (String lKey : bundle.keySet()) {
            final Object lValue = bundle.get(lKey);
            if (lValue instanceof Integer) {
                lEditor.putInt(lKey, (Integer) lValue);
            } else if (lValue instanceof Long) {
                lEditor.putLong(lKey, (Long) lValue);
            } else if (lValue instanceof Boolean) {
                lEditor.putBoolean(lKey, (Boolean) lValue);
            } else {
                lEditor.putString(lKey, (String) lValue);
            }
        }
        lEditor.commit();
    }
}
