/*
 * Models one round from board creation to finish. A board comes from random draws, a share link or
 * a saved state. initialize then searches it against a sorted word list, loaded once per process,
 * and builds a sorted map of every spellable word with its tile path. Player entries go into a
 * newest-first list that also keeps invalid words, and the score, counts and length tallies are
 * derived from that list on demand. The clock is lazy: nothing ticks, and each status or time
 * query first charges the elapsed real time to a running game; initialize must run before words
 * are submitted or scored.
 */
package game;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.game.GameState;
import au.com.cyralio.wordpipes.R;
import au.com.cyralio.wordpipes.ScoreActivity;
import board.Board;
import words.Word;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * One game: the board, the dictionary words on it, the words the player enters and the clock.
 * Times are in hundredths of a second.
 */
public class Game {

    public enum GameStatus {
        GAME_STARTING, GAME_RUNNING, GAME_PAUSED, GAME_FINISHED
    }

    public enum GameSource {
        NEW_GAME, BOARD_LINK
    }

    /** Told when the board must be drawn afresh, as after a rotation. */
    public interface BoardObserver {
        void onGameReset();
    }

    /**
     * Results returned by submitWord.
     */
    public static final int SUCCESS_WORD = 1;
    public static final int INVALID_WORD = 2;
    public static final int ALREADY_FOUND_WORD = 3;

    /** The time left at which the game is over, as GameTicker signals it. */
    public static final int TIME_OVER = -100;
    /**
     * Paths shorter than this still extend the search in findWords but are never stored as words.
     */
    private static final int MIN_WORD_LENGTH = 3;
    /** Score type "W": the score of a word by its length, 8 letters and more scoring alike. */
    private static final int[] LENGTH_SCORES = {0, 0, 0, 1, 1, 2, 3, 5, 11};
    private static final Alphabet ALPHABET = new Alphabet();

    /** The word list, sorted; loaded once for every game. */
    private static String[] dictionary;

    private final Context context;
    private final Board board;
    private final String scoreType;
    private final GameSource source;
    private final int totalTime;
    private final int targetScore;
    private final int targetNumWords;
    /** Every word entered, valid or not, newest first. */
    private final LinkedList<String> wordList = new LinkedList<String>();
    private int timeRemaining;
    private GameStatus status;
    private Date startTime;
    /**
     * The elapsed-realtime millisecond mark up to which time has already been charged to
     * timeRemaining.
     */
    private long lastTick;
    /**
     * Null until initialize runs; isValidWord and the count methods read it directly.
     */
    private Map<String, Word> wordMap;
    private BoardObserver observer;

    /** A new game on a random board. */
    public Game(final Context pContext) {
        this(pContext, randomBoard(), GameSource.NEW_GAME, 0, 0);
    }

    /** A board shared by a link, with the sharer's score and word count to beat. */
    public Game(final Context pContext, final String[] pLetters, final int pTargetScore, final int pTargetNumWords) {
        this(pContext, new Board(pLetters), GameSource.BOARD_LINK, pTargetScore, pTargetNumWords);
    }

    private Game(final Context pContext, final Board pBoard, final GameSource pSource, final int pTargetScore,
                 final int pTargetNumWords) {
        context = pContext;
        board = pBoard;
        source = pSource;
        targetScore = pTargetScore;
        targetNumWords = pTargetNumWords;
        // The mode's time limit times 100: a limit of 180 gives 18000 hundredths.
        totalTime = 100 * ScoreActivity.getTimeLimit(ScoreActivity.getGameMode(pContext, 1));
        timeRemaining = totalTime;
        // Letter scoring, "L", when no preference is set.
        scoreType = PreferenceManager.getDefaultSharedPreferences(pContext).getString("scoreType", "L");
        status = GameStatus.GAME_STARTING;
    }

    /** A game rebuilt from its saved state. */
    public Game(final Context pContext, final GameState pState) {
        // Only the player's state is restored; the word map stays null until initialize rebuilds
        // it.
        context = pContext;
        board = new Board(pState.getGameBoard());
        timeRemaining = pState.getTimeRemaining();
        totalTime = pState.getMaxTimeRemaining();
        wordList.addAll(Arrays.asList(pState.getWords()));
        scoreType = pState.getScoreType();
        startTime = pState.getStartTime();
        status = pState.getStatus();
        // The tick mark restarts from now, so time that passes while the game is saved is not
        // charged.
        lastTick = SystemClock.elapsedRealtime();
        source = pState.getSource();
        targetScore = pState.getTargetScore();
        targetNumWords = pState.getTargetNumWords();
    }

    private static Board randomBoard() {
        final Random lRandom = new Random();
        // Sixteen draws make a 4 by 4 board.
        final String[] lKeys = new String[16];
        for (int i = 0; i < lKeys.length; i++) {
            lKeys[i] = ALPHABET.randomKey(lRandom);
        }
        return new Board(lKeys);
    }

    /**
     * Synchronized so that two games starting together load the list only once. A read failure
     * becomes an unchecked exception and leaves the list unloaded, so the next call tries again.
     */
    private static synchronized String[] getDictionary(final Context pContext) {
        if (dictionary == null) {
            final List<String> lWords = new ArrayList<String>();
            try (BufferedReader lReader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(pContext.getResources().openRawResource(R.raw.words)),
                    StandardCharsets.UTF_8))) {
                String lLine;
                while ((lLine = lReader.readLine()) != null) {
                    lWords.add(lLine);
                }
            } catch (IOException e) {
                throw new IllegalStateException("The word list can't be read", e);
            }
            dictionary = lWords.toArray(new String[0]);
        }
        return dictionary;
    }

    public void save(final GameState pState) {
        // Entries are saved comma-joined, newest first, and getTimeRemaining charges the running
        // clock before the time is stored.
        pState.writeTo(board, getTimeRemaining(), totalTime, TextUtils.join(",", wordList), scoreType,
                wordList.size(), startTime, status, source, targetScore, targetNumWords);
    }

    /** Finds every dictionary word on the board, each with the path of tiles that spells it. */
    public void initialize() {
        final String[] lDictionary = getDictionary(context);
        final Map<String, Word> lWords = new TreeMap<String, Word>();
        // Each tile starts a search with an empty prefix and path. The TreeMap keeps the words
        // sorted and records only the first path found for each.
        for (int lTile = 0; lTile < board.getTileCount(); lTile++) {
            findWords(lDictionary, "", new ArrayList<Integer>(), lTile, lWords);
        }
        wordMap = lWords;
    }

    /** Extends the path by pTile, then by each free neighbour while some word starts that way. */
    private void findWords(final String[] pDictionary, final String pPrefix, final List<Integer> pPath,
                           final int pTile, final Map<String, Word> pWords) {
        final String lText = pPrefix + board.getLetter(pTile);
        final int lIndex = Arrays.binarySearch(pDictionary, lText);
        // An absent text yields its insertion point. If the word there does not start with the
        // text, no word does, since the list is sorted, so the branch is cut off; a text such as
        // "xq" stops here.
        final int lNext = lIndex < 0 ? -lIndex - 1 : lIndex;
        if (lNext == pDictionary.length || !pDictionary[lNext].startsWith(lText)) {
            return;
        }
        // The tile is pushed before recursing so neighbours cannot reuse it, and popped at the end
        // so that sibling branches start from the same path.
        pPath.add(pTile);
        // A word already in the map keeps its first path. Length counts characters, so a "qu" tile
        // adds two toward the three-letter minimum.
        if (lIndex >= 0 && lText.length() >= MIN_WORD_LENGTH && !pWords.containsKey(lText)) {
            pWords.put(lText, new Word(lText, pPath.toArray(new Integer[0])));
        }
        final int lSize = board.getSize();
        for (int lTile = 0; lTile < board.getTileCount(); lTile++) {
            // Tile indices become column and row through % and / by the board side.
            if (!pPath.contains(lTile) && board.isAdjacent(pTile % lSize, pTile / lSize, lTile % lSize, lTile / lSize)) {
                findWords(pDictionary, lText, pPath, lTile, pWords);
            }
        }
        pPath.remove(pPath.size() - 1);
    }

    public int getMaxWordCount() {
        // Builds the word map on first use, so this call also starts the search lazily.
        if (wordMap == null) {
            initialize();
        }
        return wordMap.size();
    }

    /** A word found already is not entered again; any other word is, invalid ones too. */
    public int submitWord(final String pWord) {
        // Only a valid word can count as found, so an invalid word entered twice is listed twice.
        if (isWordFound(pWord)) {
            return ALREADY_FOUND_WORD;
        }
        wordList.addFirst(pWord);
        return isValidWord(pWord) ? SUCCESS_WORD : INVALID_WORD;
    }

    public ListIterator<String> getWordListIterator() {
        return wordList.listIterator();
    }

    public boolean isValidWord(final String pWord) {
        return wordMap.containsKey(pWord);
    }

    public boolean isWordFound(final String pWord) {
        // A linear scan of the entry list after the map lookup.
        return isValidWord(pWord) && wordList.contains(pWord);
    }

    private List<String> getFoundWords() {
        final List<String> lFound = new ArrayList<String>();
        for (String lWord : wordList) {
            if (isValidWord(lWord)) {
                lFound.add(lWord);
            }
        }
        return lFound;
    }

    /** Score type "W" scores by length; any other by the tiles' letter points, "qu" as one tile. */
    public int getWordScore(final String pWord) {
        if (isWordCountMode()) {
            // Lengths over 8 share the last score: a 9-letter word scores LENGTH_SCORES[8] = 11.
            return LENGTH_SCORES[Math.min(pWord.length(), LENGTH_SCORES.length - 1)];
        }
        int lScore = 0;
        for (int i = 0; i < pWord.length(); i++) {
            // "quit" scores qu 10 + i 1 + t 1 = 12; the extra step over the u keeps "qu" from
            // being counted as q and u.
            final String lKey = pWord.startsWith("qu", i) ? "qu" : pWord.substring(i, i + 1);
            lScore += ALPHABET.getPoints(lKey);
            i += lKey.length() - 1;
        }
        return lScore;
    }

    public int getScore() {
        int lScore = 0;
        for (String lWord : getFoundWords()) {
            lScore += getWordScore(lWord);
        }
        return lScore;
    }

    public int getFoundWordCount() {
        return getFoundWords().size();
    }

    public int getPossibleWordCount() {
        return wordMap.size();
    }

    public SparseIntArray getPossibleWordsByLength() {
        return countByLength(wordMap.keySet());
    }

    public SparseIntArray getFoundWordsByLength() {
        return countByLength(getFoundWords());
    }

    private static SparseIntArray countByLength(final Iterable<String> pWords) {
        final SparseIntArray lCounts = new SparseIntArray();
        for (String lWord : pWords) {
            // get returns 0 for a length not seen yet, so the first word of a length stores 1.
            lCounts.put(lWord.length(), lCounts.get(lWord.length()) + 1);
        }
        return lCounts;
    }

    public boolean isWordCountMode() {
        return "W".equals(scoreType);
    }

    public String getScoreType() {
        return scoreType;
    }

    /** Every word on the board, sorted. */
    public Map<String, Word> getWordMap() {
        return wordMap;
    }

    public Iterator<String> getWordIterator() {
        return wordMap.keySet().iterator();
    }

    /** Those of pWords that the player has not found. */
    public Iterable<String> getMissedWords(final Object[] pWords) {
        final List<String> lMissed = new ArrayList<String>();
        for (Object lWord : pWords) {
            if (!isWordFound((String) lWord)) {
                lMissed.add((String) lWord);
            }
        }
        return lMissed;
    }

    /** The words the player entered, newest first. */
    public String[] getSolutionWords() {
        return wordList.toArray(new String[0]);
    }

    public int getTargetScore() {
        return targetScore;
    }

    public int getTargetNumWords() {
        return targetNumWords;
    }

    public GameSource getSource() {
        return source;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Board getBoard() {
        return board;
    }

    public Alphabet getAlphabet() {
        return ALPHABET;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public GameStatus getStatus() {
        updateClock();
        return status;
    }

    /** The time left; it counts down only while the game runs. */
    public int getTimeRemaining() {
        updateClock();
        return timeRemaining;
    }

    /** Takes the whole hundredths that have passed since the last tick off the time left. */
    private void updateClock() {
        // Starting, paused and finished games lose no time.
        if (status == GameStatus.GAME_RUNNING) {
            final long lNow = SystemClock.elapsedRealtime();
            // Whole hundredths only: 1234 ms gives 123, and lastTick advances by 1230, so the 4 ms
            // left over count on the next call instead of being lost.
            final int lElapsed = (int) ((lNow - lastTick) / 10);
            timeRemaining -= lElapsed;
            lastTick += lElapsed * 10L;
            // The game ends only when the clock is read; nothing fires at the moment time runs
            // out.
            if (timeRemaining <= TIME_OVER) {
                status = GameStatus.GAME_FINISHED;
            }
        }
    }

    public void start() {
        status = GameStatus.GAME_RUNNING;
        startTime = new Date();
        // Resetting the mark keeps the time before start from being charged.
        lastTick = SystemClock.elapsedRealtime();
    }

    public void pause() {
        // Charges the elapsed time first so the pause keeps what was used; only a running game
        // becomes paused.
        updateClock();
        if (status == GameStatus.GAME_RUNNING) {
            status = GameStatus.GAME_PAUSED;
        }
    }

    public void unpause() {
        // Sets running whatever the status was, and restarts the tick mark so the paused spell is
        // not charged.
        status = GameStatus.GAME_RUNNING;
        lastTick = SystemClock.elapsedRealtime();
    }

    public void endGame() {
        // Setting the time to TIME_OVER makes an early finish look the same as a timed-out one.
        timeRemaining = TIME_OVER;
        status = GameStatus.GAME_FINISHED;
    }

    public void setBoardObserver(final BoardObserver pObserver) {
        observer = pObserver;
    }

    /** Turns the board a quarter and has it drawn afresh. */
    public void rotateBoard() {
        board.rotate();
        refresh();
    }

    public void refresh() {
        // Without an observer the call does nothing.
        if (observer != null) {
            observer.onGameReset();
        }
    }
}
