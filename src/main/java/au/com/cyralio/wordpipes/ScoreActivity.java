/*
 * Shows the end-of-game results in two tabs, found words and missed words, each with a board view
 * and a scrollable list of word rows, and also holds static getters and setters for score-related
 * preferences. onCreate rebuilds the Game from the saved bundle or the launching intent's extras,
 * fills both lists with blank padding rows around the word rows, records the high score, and sets
 * up sound, toasts, and the share and close buttons. Each row list runs in parallel with a list of
 * click listeners, where padding rows hold null, so a scroll position can be mapped to a row index
 * and that row's word highlighted on the board. trimScrollRows later cuts the padding to about
 * half a window above and below, keeping the row count, base and padding fields in step with the
 * lists.
 */
package au.com.cyralio.wordpipes;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import au.com.cyralio.wordpipes.view.BoardView;

import app.game.BundleGameState;

import game.Game;

import words.Word;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tab index 0 is the found-words tab and 1 the missed-words tab; that index is passed to
 * addWordRow and RowClickListener and chooses which of the paired found and missed fields below
 * are used.
 */
public class ScoreActivity extends TabActivity {
    /**
     * Name of the private SharedPreferences file holding high scores, the high-score name and
     * country, the sound setting and the game mode; the other prefs_ constants are keys inside
     * that file.
     */
    private static final String prefs_score_file = "prefs_score_file";
    private static final String prefs_high_score_name = "prefs_high_score_name";
    private static final String prefs_high_score_country = "prefs_high_score_country";
    private static final String prefs_play_sounds = "prefs_play_sounds";
	private static final String prefs_game_mode = "prefs_game_mode";

    private Game game;
    private BoardView foundBoard;
    private BoardView missedBoard;
    private ScrollView foundScroll;
    private ScrollView missedScroll;
    /**
     * Counts padding rows too: it starts at rowsBase plus padding and grows by one per word row,
     * then shrinks when trimScrollRows removes padding. The scroll listeners divide the list's
     * content height by it to get one row's height.
     */
    private int foundRowCount;
    private int missedRowCount;
    /**
     * Number of blank rows at the top of the list, which is also the list index of the first word
     * row.
     */
    private int foundRowsBase;
    private int missedRowsBase;
    /**
     * Number of blank rows at the bottom of the list.
     */
    private int foundPadding;
    private int missedPadding;
    /**
     * Parallel to missedRowClicks: the same index refers to the same row, and padding rows have a
     * null entry in the click list.
     */
    private List<LinearLayout> missedRows;
    private List<LinearLayout> foundRows;
    private List<RowClickListener> missedRowClicks;
    private List<RowClickListener> foundRowClicks;
    /**
     * The row currently drawn in the highlight color on each tab, kept so the next click can reset
     * it to transparent.
     */
    private View foundHighlightedRow;
    private View missedHighlightedRow;
    private SoundPool soundPool = null;
    /**
     * -1 means no sample has been loaded; playSound checks it before playing.
     */
    private int soundId = -1;
    private boolean soundLoaded = false;
    /**
     * Counts playSoundRetry attempts; initSounds resets it to 0 and retries stop at five.
     */
    private int soundRetries = 0;
    private String definitionProvider;
    /**
     * Index of the row last highlighted by the scroll listener or by the first-row click, so
     * repeated scroll events on the same row don't click it again; -1 before any row is
     * highlighted.
     */
    private int lastMissedRow = -1;
    /**
     * Vertical LinearLayout made by setupScrollContainer that holds the missed rows;
     * trimScrollRows removes padding views from it.
     */
    private ViewGroup missedContainer = null;
    private int lastFoundRow = -1;
    private ViewGroup foundContainer = null;

    /**
     * Only a board size of 2 gets 3600; every other value, including zero or a negative number,
     * falls through to the default of 120.
     */
    public static int getTimeLimit(int boardSize) {
		switch (boardSize) {
			case 2 : return 3600;
			default : return 120;
		}
	}

	/**
	 * Reads from the score file, not the default preferences, and returns defaultGameMode when
	 * setGameMode has never stored a value.
	 */
	public static int getGameMode(Context context, int defaultGameMode) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        return prefs.getInt(prefs_game_mode, defaultGameMode);
	}

	/**
	 * The key comes from getScoreKey, so each combination of dictionary, board size, score type
	 * and time setting keeps its own high score; 0 when none has been stored for that combination.
	 */
	public static int getHighScore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
		return prefs.getInt(getScoreKey(context), 0);
	}

    /**
     * Returns defaultCountry until setHighScoreCountry has stored a value.
     */
    public static String getHighScoreCountry(Context context, String defaultCountry) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        return prefs.getString(prefs_high_score_country, defaultCountry);
    }

    /**
     * Returns defaultName until setHighScoreName has stored a value.
     */
    public static String getHighScoreName(Context context, String defaultName) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        return prefs.getString(prefs_high_score_name, defaultName);
    }

    /**
     * Both onCreate and playSoundRetry call this with true, so sound is on until setSoundEnabled
     * stores false.
     */
    public static boolean isSoundEnabled(Context context, boolean defaultSoundEnabled) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        return prefs.getBoolean(prefs_play_sounds, defaultSoundEnabled);
    }

    /**
     * The payload is comma separated, e.g. "WP,2,1,57,<seconds>,<16 board letters>,9" for board type 1,
     * score 57 and 9 found words. The base64 text is appended to the share URL.
     */
    private String buildShareLink(int score, int foundWords) {
	    // Stays empty if the encrypted bytes are empty or encoding fails, in which case the
	    // returned link ends with the bare base path.
	    String boardLink = "";

        // A total time of 12000 marks the traditional board, the same test onCreate uses before
        // saving a high score; any other total time is reported as type 2.
        int boardType = (game.getTotalTime() == 12000) ? 1 : 2;

        // Seconds since the epoch, from the current time in milliseconds divided by 1000, so it
        // records the moment of sharing, not the end of the game.
        long time = new Date().getTime() / 1000;

        // The second field is the constant 2, and the board field is whatever the board's toString
        // returns.
        String gameBoardParamDigits = "WP,"
                + Integer.toString(2) + ","
                + Integer.toString(boardType) + ","
                + Integer.toString(score) + ","
                + Long.toString(time) + ","
                + game.getBoard().toString() + ","
                + Integer.toString(foundWords);

        try {
            // The UTF-8 bytes of the payload go through Lexica.encryptData; an empty result leaves
            // boardLink empty.
            byte[] encrypted = Lexica.encryptData(gameBoardParamDigits.getBytes("UTF-8"));
            if (encrypted.length != 0) {
                // URL_SAFE uses - and _ in place of + and / so the text can sit in a URL path, and
                // NO_WRAP keeps it on one line with no newlines.
                boardLink = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
            }
        } catch (UnsupportedEncodingException uex) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected;
            // if it runs, the link is returned with an empty tail.
            Log.i("ScoreActivity", "getShareGameBoardLink, Base64 encoding error.", uex);
        }
        return "https://share.wordgame.example/wordpipes/board/" + boardLink;
    }

    /**
     * Concatenates the four setting strings with no separator; with every setting at its default
     * the key is "UK" + "16" + "L" + "120", giving "UK16L120". Each missing setting falls back to
     * its own default.
     */
    private static String getScoreKey(Context context) {
	    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String sDictionary = defaultPrefs.getString("dict", "UK");
	    String sBoardSize = defaultPrefs.getString("boardSize", "16");
		String sScoreType = defaultPrefs.getString("scoreType", "L");
		String sMaxTimeRemaining = defaultPrefs.getString("maxTimeRemaining", "120");
		return sDictionary + sBoardSize + sScoreType + sMaxTimeRemaining;
	}

    @Override
    public void onBackPressed() {
        // Back behaves like the close buttons: leave without starting a new game.
        returnToMain(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        definitionProvider = prefs.getString("definitionProvider", "duckduckgo");

        // A saved bundle, present after the activity is recreated, takes priority over the intent
        // extras, so the state written in onSaveInstanceState is restored instead of the launch
        // state.
        if (savedInstanceState != null) {
            this.game = new Game(this, new BundleGameState(savedInstanceState));
        } else {
            Bundle b = getIntent().getExtras();
            this.game = new Game(this, new BundleGameState(b));
        }
        // initialize must run before the board views and word lists below read from the game.
        this.game.initialize();

        TabHost host = getTabHost();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The found_words and missed_words ids used as tab content live in the inflated score_view
        // layout, so inflating must come before addTab.
        inflater.inflate(R.layout.score_view, host.getTabContentView(), true);

        TabHost.TabSpec resultSpec = host.newTabSpec("found");
        resultSpec.setIndicator(getString(R.string.found_words));
        resultSpec.setContent(R.id.found_words);
        host.addTab(resultSpec);

        TabHost.TabSpec missedSpec = host.newTabSpec("missed");
        missedSpec.setIndicator(getString(R.string.missed_words));
        missedSpec.setContent(R.id.missed_words);
        host.addTab(missedSpec);


        // Each tab change re-runs trimScrollRows for the tab now current, so each tab's padding
        // gets trimmed when it is shown, not only tab 0 at the end of onCreate.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                trimScrollRows();
            }
        });

        missedBoard = findViewById(R.id.missed_board);
        missedBoard.setGame(game);
        missedBoard.setScoreType(game.getScoreType());
        // Ten blank rows above and ten below, so the row count starts at 20 and gains one per
        // missed word added below.
        missedRowsBase = 10;
        missedPadding = 10;
        missedRowCount = 0 + missedRowsBase + missedPadding;
        missedRows = new ArrayList<LinearLayout>();
        missedRowClicks = new ArrayList<RowClickListener>();
        missedScroll = findViewById(R.id.missed_scroll);
        // Maps the scroll offset to a row index and clicks that row's listener, so the word level
        // with the middle of the window is highlighted on the board while the list scrolls.
        missedScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.i("ScoreActivity", "onScrollChange=" + scrollX + "," + scrollY + "," + oldScrollX + "," + oldScrollY);
                final int scHeight = missedScroll.getHeight();
                final int virtualHeight = missedScroll.getChildAt(0).getHeight();
                final int safeY = Math.max(scrollY, 0);
                // Every row is assumed to be the same height: content height over row count. For
                // example, 2400 px over 60 rows gives 40 px, and scrollY 400 puts row 10 at the
                // top.
                final float rowHeight = (float)virtualHeight / (float)missedRowCount;
                int iRowNumAtTop = Math.round(safeY / rowHeight);
                final float rowsPerWindow = (float)scHeight / rowHeight;
                // Caps the top row so a full window of rows still fits below it; with a 600 px
                // window that is 15 rows, and with 60 rows the cap is 45.
                iRowNumAtTop = Math.min(iRowNumAtTop, missedRowCount - (int)rowsPerWindow);
                iRowNumAtTop = Math.max(iRowNumAtTop, 0);
                Log.i("ScoreActivity"
                    , " height=" + scHeight
                    + " y=" + scrollY
                    + " virtualHeight=" + virtualHeight
                    + " itoprownum=" + iRowNumAtTop
                    + " allWordRowCount = " + missedRowCount
                    + " rowsPerWindow=" + rowsPerWindow);
                // Adding the top padding count turns the row at the top of the window into the row
                // at the window's middle. After trimming, the padding is about half a window; before
                // it, the padding is larger, so the sum is kept to the last row.
                iRowNumAtTop = Math.min(iRowNumAtTop + missedRowsBase, missedRowCount - 1);
                // Padding rows have null listeners and are skipped, leaving lastMissedRow
                // unchanged; only reaching a different word row triggers a click.
                if (iRowNumAtTop != lastMissedRow) {
                    RowClickListener rowClickListener = missedRowClicks.get(iRowNumAtTop);
                    if (rowClickListener != null) {
                        lastMissedRow = iRowNumAtTop;
                        rowClickListener.onClick(missedRows.get(iRowNumAtTop));
                    }
                }
            }
        });

        foundBoard = findViewById(R.id.found_board);
        foundBoard.setGame(game);
        foundBoard.setScoreType(game.getScoreType());
        foundRowsBase = 10;
        foundPadding = 10;
        foundRowCount = 0 + foundRowsBase + foundPadding;
        foundRows = new ArrayList<LinearLayout>();
        foundRowClicks = new ArrayList<RowClickListener>();
        foundScroll = findViewById(R.id.found_scroll);
        // Same row mapping as the missed list's listener, using the found fields.
        foundScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.i("ScoreActivity", "onScrollChange=" + scrollX + "," + scrollY + "," + oldScrollX + "," + oldScrollY);
                final int scHeight = foundScroll.getHeight();
                final int virtualHeight = foundScroll.getChildAt(0).getHeight();
                final int safeY = Math.max(scrollY, 0);
                final float rowHeight = (float)virtualHeight / (float)foundRowCount;
                int iRowNumAtTop = Math.round(safeY / rowHeight);
                final float rowsPerWindow = (float)scHeight / rowHeight;
                iRowNumAtTop = Math.min(iRowNumAtTop, foundRowCount - (int)rowsPerWindow);
                iRowNumAtTop = Math.max(iRowNumAtTop, 0);
                Log.i("ScoreActivity"
                    , " height=" + scHeight
                    + " y=" + scrollY
                    + " virtualHeight=" + virtualHeight
                    + " itoprownum=" + iRowNumAtTop
                    + " foundWordRowCount = " + foundRowCount
                    + " rowsPerWindow=" + rowsPerWindow);
                // For example, top row 10 with foundRowsBase 10 selects row 20, clamped to the
                // last row index.
                iRowNumAtTop = Math.min(iRowNumAtTop + foundRowsBase, foundRowCount - 1);
                if (iRowNumAtTop != lastFoundRow) {
                    RowClickListener rowClickListener = foundRowClicks.get(iRowNumAtTop);
                    if (rowClickListener != null) {
                        lastFoundRow = iRowNumAtTop;
                        rowClickListener.onClick(foundRows.get(iRowNumAtTop));
                    }
                }
            }
        });

        // The word map's keys are all the possible words; their count is shown in the missed tab's
        // title.
        Set<String> possibleWords = this.game.getWordMap().keySet();
        // Containers must exist before any addWordRow call, which also appends to the row and
        // click lists created above.
        foundContainer = setupScrollContainer(R.id.found_scroll);
        missedContainer = setupScrollContainer(R.id.missed_scroll);

        int totalPossWords = possibleWords.size();
        Iterator<String> wordIter = this.game.getWordIterator();
        int totalWordScore = 0;
        int totalFoundWords = 0;
        // Blank top padding comes first, so the first word row lands at index foundRowsBase.
        for (int iRow = 0; iRow < foundRowsBase; iRow++) {
        	addWordRow(0, foundContainer, null, false, true, getResources().getColor(R.color.textSolutionFoundWord));
        }

        // isTop is true only for the first word row added, which addWordRow clicks at once so that
        // word is highlighted when the tab opens.
        boolean isTop = true;
        while (wordIter.hasNext()) {
            String foundWord = wordIter.next();
            // Only found words with a positive score count toward the totals and get a row; found
            // words scoring 0 are left out.
            if (game.isWordFound(foundWord) && game.getWordScore(foundWord) > 0) {
                totalWordScore += game.getWordScore(foundWord);
                addWordRow(0, foundContainer, game.getWordMap().get(foundWord), isTop, false, getResources().getColor(R.color.textSolutionFoundWord));
                foundRowCount++;
                totalFoundWords++;
                isTop = false;
            }
        }
        // Bottom padding lets the last word rows scroll up to the middle of the window.
        for (int iRow = 0; iRow < foundPadding; iRow++) {
        	addWordRow(0, foundContainer, null, false, true, getResources().getColor(R.color.textSolutionFoundWord));
        }

        // Only the traditional board, total time 12000, saves a high score or sets a non-zero
        // Lexica.lastScore.
        boolean isTraditionalBoard = (this.game.getTotalTime() == 12000);
        boolean isNewHighScore = false;
        boolean topScoreBeat = false;
        boolean topScoreDraw = false;
        boolean topWordsBeat = false;
        if (isTraditionalBoard) {
            // saveHighScore returns true only when the score beats the stored one for the current
            // settings key; the result drives the high-score toast and the fanfare.
            isNewHighScore = saveHighScore(totalWordScore);
        }
        int targetScore = game.getTargetScore();
        // A target of 0 or less means no target, so neither a draw nor a beat is reported. With a
        // target of 57, a score of 57 is a draw and 58 a beat.
        topScoreDraw = (targetScore > 0 && totalWordScore == targetScore);
        topScoreBeat = (targetScore > 0 && totalWordScore > targetScore);
        int targetNumWords = game.getTargetNumWords();
        topWordsBeat = (targetNumWords > 0 && totalFoundWords > targetNumWords);

        Iterator<String> missedWordsIter = this.game.getMissedWords(possibleWords.toArray()).iterator();
        int missedWordScore = 0;

        List<String> solutionWords = Arrays.asList(this.game.getSolutionWords());
        for (int iRow = 0; iRow < missedRowsBase; iRow++) {
        	addWordRow(1, missedContainer, null, false, true, getResources().getColor(R.color.textSolutionFoundWord));
        }
        isTop = true;
        while (missedWordsIter.hasNext()) {
            String missedWord = missedWordsIter.next();
            // The missed score adds every missed word's score, including words that score 0,
            // unlike the found total.
            missedWordScore += this.game.getWordScore(missedWord);
            // Missed words that are among the game's solution words get the found-word color; the
            // rest get the missed-word color.
            int wordColor = (solutionWords.contains(missedWord))
                    ? getResources().getColor(R.color.textSolutionFoundWord)
                    : getResources().getColor(R.color.textSolutionMissedWord);
            addWordRow(1, missedContainer, game.getWordMap().get(missedWord), isTop, false, wordColor);
            missedRowCount++;
            isTop = false;
        }

        host.getTabWidget().setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // The title TextViews are children 0 and 1 of the tab widget, matching the order the tabs
        // were added.
        TextView tvFound = host.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tvFound.setText(getString(R.string.found_words) + " (" + totalFoundWords + ")\nScore: " + totalWordScore);
        tvFound.setTextColor(getResources().getColor(R.color.touchedBox));
        TextView tvMissed = host.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tvMissed.setText(getString(R.string.missed_words) + " (" + totalPossWords + ")\nScore: " + missedWordScore);
        tvMissed.setTextColor(getResources().getColor(R.color.touchedBox));
        for (int iRow = 0; iRow < missedPadding; iRow++) {
        	addWordRow(1, missedContainer, null, false, true, getResources().getColor(R.color.textSolutionFoundWord));
        }

        // A game opened from a board link records 0 as the last score even on a traditional board.
        if (isTraditionalBoard && this.game.getSource() != Game.GameSource.BOARD_LINK) {
            Lexica.lastScore = totalWordScore;
        } else {
            Lexica.lastScore = 0;
        }

		Button btnClose = findViewById(R.id.close_score);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				returnToMain(false);
			}
		});

        Button btnMissedClose = findViewById(R.id.missed_close_score);
        btnMissedClose.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                returnToMain(false);
            }
        });

		Button btnStartNewGame = findViewById(R.id.found_start_new_game);
		btnStartNewGame.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                returnToMain(true);
            }
        });

        Button btnMissedStartNewGame = findViewById(R.id.missed_start_new_game);
        btnMissedStartNewGame.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                returnToMain(true);
            }
        });

        // Copies for the anonymous listener, which can only capture effectively final locals.
        final int finalWordScore = totalWordScore;
        final int finalFoundWords = totalFoundWords;
        View.OnClickListener shareCurrentGameBoardListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The link is built on each tap, so every share carries a fresh timestamp.
				String shareText = "I just got a score of " + finalWordScore + " in Word Pipes!\n\n" +
                        "Do you have what it takes to beat my score?\n\n" +
                        "Open this link to play the same board:\n" +
                        buildShareLink(finalWordScore, finalFoundWords);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Word Pipes");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
			}
		};

        int touchedBox = getResources().getColor(R.color.touchedBox);
        int untouchedBox = getResources().getColor(R.color.untouchedBox);

        Button btnShareBoard = findViewById(R.id.share_board);
		// Sharing is disabled, and shown in the untouched color, on both tabs when the score is 0.
		btnShareBoard.setEnabled(totalWordScore > 0);
		btnShareBoard.setTextColor((totalWordScore > 0) ? touchedBox : untouchedBox);
        btnShareBoard.setOnClickListener(shareCurrentGameBoardListener);

        Button btnMissedShareBoard = findViewById(R.id.missed_share_board);
        btnMissedShareBoard.setEnabled(totalWordScore > 0);
        btnMissedShareBoard.setTextColor((totalWordScore > 0) ? touchedBox : untouchedBox);
        btnMissedShareBoard.setOnClickListener(shareCurrentGameBoardListener);

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (isSoundEnabled(this, true)) {
			// The fanfare plays for a new high score or a beaten target; otherwise the end-game
			// chime plays.
			initSounds(isNewHighScore || topScoreBeat);
			// Loading finishes in a callback, so playback is polled with retries instead of being
			// called at once.
			playSoundRetry();
		}

		if (isNewHighScore) {
			Toast toast = Toast.makeText(this,
					"That's your new high score.\n\n" +
                            "Awesome work, well done!", Toast.LENGTH_LONG);
			toast.show();
		}

		// Draw and beat cannot both be true, so at most one of these two toasts shows, though
		// either can follow the high-score toast.
		if (topScoreDraw) {
            StringBuilder toastMsg = new StringBuilder();
            toastMsg.append("You drew with the original game score");
            if (topWordsBeat) {
                toastMsg.append(" and found more words");
            }
            toastMsg.append(".\n\nWell done!");
			Toast toast = Toast.makeText(this,
                    toastMsg.toString(), Toast.LENGTH_LONG);
			toast.show();
		}

        if (topScoreBeat) {
            StringBuilder toastMsg = new StringBuilder();
            toastMsg.append("You beat the original game score");
            if (topWordsBeat) {
                toastMsg.append(" and found more words");
            }
            toastMsg.append(".\n\nMagnificent work, well done!");
            Toast toast = Toast.makeText(this,
                    toastMsg.toString(), Toast.LENGTH_LONG);
            toast.show();
        }

		// Trims the padding of the current tab, tab 0 on first display, once the delayed task in
		// trimScrollRows runs.
		trimScrollRows();

    }

    /**
     * Puts a vertical LinearLayout in as the scroll view's child; the scroll listeners and
     * trimScrollRows read that child's height as the full list height. A ScrollView accepts only
     * one direct child, so this can run only once per scroll view.
     */
    private ViewGroup setupScrollContainer(int nScrollId) {
        ScrollView nstv = findViewById(nScrollId);
        nstv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        ViewGroup.LayoutParams param =  new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(param);
        ll.setOrientation(LinearLayout.VERTICAL);
        nstv.addView(ll);
        return ll;
    }

    /**
     * The work runs in a Runnable posted with a 300 ms delay on a Handler bound to the calling
     * thread's looper, and removes padding rows so that about half a window of blank rows sits
     * above and below the words.
     */
    private void trimScrollRows() {
        int itab = getTabHost().getCurrentTab();
        Log.i("ScoreActivity", "measureScrollViewContentsAndSetupRowPadding itab=" + itab);
        Handler handler;
        if (itab == 0) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int scHeight = foundScroll.getHeight();
                    final int virtualHeight = foundScroll.getChildAt(0).getHeight();
                    final float rowheight = (float)virtualHeight / foundRowCount;
                    final float rowsperwindow = (float)scHeight / rowheight;
                    Log.i("ScoreActivity", "scHeight = " + scHeight);
                    Log.i("ScoreActivity", "virtualHeight = " + virtualHeight);
                    Log.i("ScoreActivity", "rowheight = " + rowheight);
                    Log.i("ScoreActivity", "rowsperwindow = " + rowsperwindow);
                    // Rows per window is truncated before halving: 15.6 gives 15, so top padding
                    // is 7 and bottom 8; with 14 both are 7.
                    int requiredPaddingTop = ((int)rowsperwindow / 2);
                    int requiredPaddingBottom = requiredPaddingTop;
                    if ((requiredPaddingTop * 2) < (int)rowsperwindow) {
                        requiredPaddingBottom++;
                    }
                    Log.i("ScoreActivity", "requiredPaddingTop = " + requiredPaddingTop);
                    Log.i("ScoreActivity", "requiredPaddingBottom = " + requiredPaddingBottom);
                    if (foundRows.size() > 0) {
                        // Removes surplus bottom padding from the end of the list; if the window
                        // needs more padding than exists, the count is not positive and no rows
                        // are added.
                        int iRemoveCount = foundPadding - requiredPaddingBottom;
                        if (iRemoveCount > 0) {
                            int iPos = foundRows.size() - 1;
                            for (int irc = 0; irc < iRemoveCount; ++irc) {
                                LinearLayout ll = foundRows.get(iPos);
                                foundRows.remove(iPos);
                                foundRowClicks.remove(iPos);
                                foundContainer.removeView(ll);
                                iPos--;
                            }
                            foundPadding = requiredPaddingBottom;
                            foundRowCount -= iRemoveCount;
                        }
                        // Top padding is removed from index 0, shifting every later row down, and
                        // foundRowsBase is then lowered so the scroll listener's offset still
                        // lands on word rows.
                        iRemoveCount = foundRowsBase - requiredPaddingTop;
                        if (iRemoveCount > 0) {
                            for (int ir = 0; ir < iRemoveCount; ++ir) {
                                LinearLayout ll = foundRows.get(0);
                                foundRows.remove(0);
                                foundRowClicks.remove(0);
                                foundContainer.removeView(ll);
                            }
                            // The base and padding fields change only when rows are removed, so
                            // they keep matching the blank rows actually present.
                            foundRowsBase = requiredPaddingTop;
                            foundRowCount -= iRemoveCount;
                        }
                    }
                }
            }, 300L);
        } else {
            // Same trimming for the missed tab, using the missed fields.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int scHeight = missedScroll.getHeight();
                    final int virtualHeight = missedScroll.getChildAt(0).getHeight();
                    final float rowheight = (float)virtualHeight / missedRowCount;
                    final float rowsperwindow = (float)scHeight / rowheight;
                    Log.i("ScoreActivity", "scHeight = " + scHeight);
                    Log.i("ScoreActivity", "virtualHeight = " + virtualHeight);
                    Log.i("ScoreActivity", "rowheight = " + rowheight);
                    Log.i("ScoreActivity", "rowsperwindow = " + rowsperwindow);
                    int requiredPaddingTop = ((int)rowsperwindow / 2);
                    int requiredPaddingBottom = requiredPaddingTop;
                    if ((requiredPaddingTop * 2) < (int)rowsperwindow) {
                        requiredPaddingBottom++;
                    }
                    Log.i("ScoreActivity", "requiredPaddingTop = " + requiredPaddingTop);
                    Log.i("ScoreActivity", "requiredPaddingBottom = " + requiredPaddingBottom);
                    if (missedRows.size() > 0) {
                        int iRemoveCount = missedPadding - requiredPaddingBottom;
                        if (iRemoveCount > 0) {
                            int iPos = missedRows.size() - 1;
                            for (int irc = 0; irc < iRemoveCount; ++irc) {
                                LinearLayout ll = missedRows.get(iPos);
                                missedRows.remove(iPos);
                                missedRowClicks.remove(iPos);
                                missedContainer.removeView(ll);
                                iPos--;
                            }
                            missedPadding = requiredPaddingBottom;
                            missedRowCount -= iRemoveCount;
                        }
                        iRemoveCount = missedRowsBase - requiredPaddingTop;
                        if (iRemoveCount > 0) {
                            for (int ir = 0; ir < iRemoveCount; ++ir) {
                                LinearLayout ll = missedRows.get(0);
                                missedRows.remove(0);
                                missedRowClicks.remove(0);
                                missedContainer.removeView(ll);
                            }
                            missedRowsBase = requiredPaddingTop;
                            missedRowCount -= iRemoveCount;
                        }
                    }
                }
            }, 300L);
        }
    }

    /**
     * Highlights one word on its tab's board and marks its row; it runs on a tap on the row and
     * also when the scroll listeners or addWordRow call onClick directly with the row view.
     */
    private class RowClickListener implements View.OnClickListener {
        /**
         * Ids from Word.getWordIds, handed to the board as the words to highlight.
         */
        private final Integer[] wordIds;
        private final View rowView;
        private final int tabIndex;
        private RowClickListener(final int tabIndex, final Integer[] wordIds, final View rowView) {
            this.wordIds = wordIds;
            this.rowView = rowView;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Only one row per tab is highlighted: the previous row is reset to transparent before
            // the new one is colored.
            if (this.tabIndex == 0) {
                foundBoard.setHighlightedWords(this.wordIds);
                // invalidate makes the board redraw with the new highlight.
                foundBoard.invalidate();
                if (foundHighlightedRow != null) {
                    foundHighlightedRow.setBackgroundColor(Color.TRANSPARENT);
                }
                foundHighlightedRow = this.rowView;
                foundHighlightedRow.setBackgroundColor(getResources().getColor(R.color.highlightedRow));
            } else {
                missedBoard.setHighlightedWords(this.wordIds);
                missedBoard.invalidate();
                if (missedHighlightedRow != null) {
                    missedHighlightedRow.setBackgroundColor(Color.TRANSPARENT);
                }
                missedHighlightedRow = this.rowView;
                missedHighlightedRow.setBackgroundColor(getResources().getColor(R.color.highlightedRow));
            }
        }
    };

    /**
     * Builds one row with the word in upper case on the left and its score on the right, or two
     * empty texts for a padding row, where word may be null. The row and its listener, null for
     * padding, are appended to the tab's lists together, so a list index matches the row's
     * position in the container.
     */
    private void addWordRow(final int tabIndex, ViewGroup container, final Word word, boolean doFirstClick, boolean isStartOrEndPadding, int textColor) {
        String cap = "";
        String score = "";
        if (!isStartOrEndPadding) {
			cap = word.getText();
            // score briefly holds the word in its original case for getWordScore before being
            // replaced by the score text; only the displayed word is upper-cased.
            score = cap;
			cap = cap.toUpperCase();
            score = "" + game.getWordScore(score);
		}
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 1 lets the word take the spare width, pushing the score to the right edge.
        LinearLayout.LayoutParams lparamc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        TextView tvWord = new TextView(this);
        // setPadding takes pixels, so the 100 px inset is not scaled by screen density.
        tvWord.setPadding(100, 0, 0, 0);
        tvWord.setGravity(Gravity.START);
        tvWord.setLayoutParams(lparamc);
        // One-argument setTextSize is in scaled pixels, so the text follows the user's font size
        // setting.
        tvWord.setTextSize(16);
        tvWord.setTypeface(Typeface.DEFAULT_BOLD);
        tvWord.setTextColor(textColor);
        tvWord.setText(cap);

        LinearLayout.LayoutParams lparamsc = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvScore = new TextView(this);
        tvScore.setPadding(0, 0, 100, 0);
        tvScore.setGravity(Gravity.END);
        tvScore.setLayoutParams(lparamsc);
        tvScore.setTextSize(16);
        tvScore.setTypeface(Typeface.DEFAULT_BOLD);
        tvScore.setTextColor(textColor);
        tvScore.setText(score);

        RowClickListener rowClickListener = null;
        if (!isStartOrEndPadding) {
            rowClickListener = new RowClickListener(tabIndex, word.getWordIds(), ll);
            ll.setOnClickListener(rowClickListener);
        }
        if (tabIndex == 0) {
            foundRows.add(ll);
            foundRowClicks.add(rowClickListener);
        } else {
            missedRows.add(ll);
            missedRowClicks.add(rowClickListener);
        }

        ll.addView(tvWord);
        ll.addView(tvScore);

        final ViewGroup.LayoutParams rlparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(ll, rlparam);
        // The first word row is clicked now, and the last-row field is set to rowsBase, that row's
        // index with rowsBase padding rows before it, so the scroll listener doesn't click it
        // again.
        if (doFirstClick && !isStartOrEndPadding) {
            rowClickListener.onClick(ll);
            if (tabIndex == 0) {
                lastFoundRow = foundRowsBase;
            } else {
                lastMissedRow = missedRowsBase;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The game is written into the same bundle that onCreate reads back when the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        BundleGameState bgs = new BundleGameState(outState);
        this.game.save(bgs);
    }

    private void returnToMain(boolean startNewGame) {
		// The choice is stored in a static field of Lexica before finishing, so it outlives this
		// activity.
		Lexica.autoStartNewGame = startNewGame;
        // isTaskRoot means no activity sits below this one in the task, so Lexica is started
        // before finishing to leave a screen behind.
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(ScoreActivity.this, Lexica.class);
            startActivity(mainIntent);
        }
        finish();
    }

	public static void setGameMode(Context context, int gameMode) {
		SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(prefs_game_mode, gameMode);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	/**
	 * Compares with the stored score for the current settings key; an equal or lower score leaves
	 * it unchanged and returns false. With 50 stored, 50 returns false and 51 stores 51 and
	 * returns true; with nothing stored the base is 0, so any positive score is saved.
	 */
	private boolean saveHighScore(int score) {
    	String key = getScoreKey(this);
		SharedPreferences prefs = getSharedPreferences(prefs_score_file, MODE_PRIVATE);
		int curScore = prefs.getInt(key, 0);
		if (score > curScore) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, score);
			editor.commit();
			return true;
		}
		return false;
	}

    public static void setHighScoreCountry(Context context, String countryCode) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_high_score_country, countryCode);
        editor.commit();
    }

    public static void setHighScoreName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_high_score_name, name);
        editor.commit();
    }

    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        SharedPreferences prefs = context.getSharedPreferences(prefs_score_file, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefs_play_sounds, soundEnabled);
        editor.commit();
    }

    /**
     * Re-posts itself every 250 ms until playSound succeeds or five attempts have run, about 1.25
     * seconds in all, since the sample may still be loading.
     */
    private void playSoundRetry() {
        // The setting is checked again on each attempt, so turning sound off stops further
        // retries.
        if (isSoundEnabled(this, true)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    boolean isPlaying = playSound();
                    soundRetries++;
                    if (!isPlaying && soundRetries < 5) {
                        playSoundRetry();
                    }
                }
            }, 250L);
        }
    }

    private void initSounds(boolean isHighScore) {
        try {
            soundLoaded = false;
            soundRetries = 0;
            // At most one stream plays at a time from this pool.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundLoaded = true;
                }
            });
            // load returns the sample id that play needs; if load throws, soundId stays as before
            // and playSound refuses to play while it is -1.
            soundId = (isHighScore)
                    ? soundPool.load(this, R.raw.fanfare_my_high_score, 1)
                    : soundPool.load(this, R.raw.end_game_chime, 1);
        } catch (Exception ex) {
            Log.e("ScoreActivity", "initSounds error", ex);
        }
    }

    /**
     * Returns true once play has been called with a loaded sample, and false if the pool, id or
     * load flag isn't ready or play throws.
     */
    private boolean playSound() {
        try {
            if (soundPool != null && soundId != -1 && soundLoaded) {
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                    return true;
            }
        } catch (Exception ex) {
            Log.e("ScoreActivity", "playSound error", ex);
        }
        return false;
    }

    /**
     * Resets all sound fields so playSound returns false afterwards; a second call does nothing
     * because soundPool is already null.
     */
    private void releaseSounds() {
        // Unload sound pool
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
                soundId = -1;
                soundLoaded = false;
            }
        } catch (Exception ex) {
            Log.e("ScoreActivity", "releaseSounds error", ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sounds are released each time the activity stops, and initSounds is only called from
        // onCreate, so a pending retry finds no pool and plays nothing.
        releaseSounds();
    }

}
