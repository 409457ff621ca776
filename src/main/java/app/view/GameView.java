/*
 * Draws a running word game on one view: a timer bar across the top, a square grid of letter
 * tiles, and a panel with the timer, score and words. The panel sits beside the board when the
 * view is wider than tall, and below it otherwise. Touch events go to the inner SelectionTracker,
 * which grows a path of adjacent, unused tiles while the finger moves, submits the word when it
 * lifts, and keeps the confirmed path and result so drawBoard can colour them. onDraw recomputes
 * the layout from the measured size every time and hands it to the tracker for mapping touches to
 * tiles. The ticker's onScoreChanged updates the time left and counts down idle frames, and
 * wakeDisplay redraws and restarts that count.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import au.com.cyralio.wordpipes.GameTicker;
import au.com.cyralio.wordpipes.R;
import game.Game;

import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public class GameView extends View implements GameTicker.ScoreListener, Game.BoardObserver {
	private final Game game;
	/**
	 * Set only by onScoreChanged; drawTimer and drawTimerBar treat a negative value as 0.
	 */
	private int timeLeft;
	/**
	 * Measured view size, stored by updateLayout at the start of every draw.
	 */
	private int width, height;
	public final int padding;
	/**
	 * Fractional so the tiles fill boardPixels exactly; the tracker keeps its own integer tile
	 * size for hit testing.
	 */
	private float tileSize;
	/**
	 * Tiles per side; a tile's index is row * gridSize + col throughout this view.
	 */
	private final int gridSize;
	/**
	 * Side length of the square board in pixels, without padding or timer bar.
	 */
	private int boardPixels;
	/**
	 * One Paint shared by every draw method, so each sets the colour, text size, alignment and
	 * typeface it needs before drawing.
	 */
	private final Paint paint;
	/**
	 * Scratch rectangle reused when measuring glyph bounds in drawBoard.
	 */
	private final Rect textBounds = new Rect();
	/**
	 * Written by the tracker's canExtend and nulled by confirmWord; drawWordList shows it
	 * upper-cased when it is not null.
	 */
	private String currentWord;
	private final int smallTextSize, normalTextSize, largeTextSize;
	private final int timerHeight;
	/**
	 * Starts as the view's own empty set, and the first addToPath replaces it with the tracker's
	 * selected set.
	 */
	private Set<Integer> selectedTiles = new HashSet<Integer>();
	private final SelectionTracker tracker;
	/**
	 * Decremented on each onScoreChanged and set back to 10 by wakeDisplay.
	 */
	private int idleFrames;

	/*
	 * Tracks the state of the current user selection of tiles, as well as the
	 * result of the last word confirmed.
	 */
	private class SelectionTracker {
		private final Game game;
		/**
		 * Top-left corner of the touch area; setLayout sets both coordinates to padding.
		 */
		private int originX;
		private int originY;
		private int tileSize;
		private int touchRadiusSq; // radius squared
		/**
		 * Both are sized to the board's tile count, so a path can hold every tile once; -1 marks
		 * an unused slot.
		 */
		private final int[] path, confirmedPath;
		private int pathLength;
		/**
		 * Tile most recently accepted as the end of the path, or -1 when no path has started.
		 */
		private int lastTile;
		private Set<Integer> selected, confirmedTiles;
		/**
		 * The value game.submitWord returned for the last confirmed word; 0 means there is no
		 * result to show.
		 */
		private int wordResult;
		private int confirmedLength;
		/**
		 * Size of the touch area from setLayout, 0 until the first layout.
		 */
		private int boardWidth, boardHeight;

		SelectionTracker(Game game) {
			this.game = game;
			path = new int[game.getBoard().getTileCount()];
			selected = new HashSet<Integer>();
			confirmedTiles = new HashSet<Integer>();
			wordResult = 0;
			confirmedPath = new int[game.getBoard().getTileCount()];
			// With pathLength still 0, reset only fills path with -1 and leaves the view's
			// selectedTiles alone.
			reset();
		}

		/**
		 * Returns the tracker's own array, so the caller sees later confirmations in place.
		 */
		int[] getConfirmedPath() {
			return confirmedPath;
		}

		int getConfirmedLength() {
			return confirmedLength;
		}

		Set<Integer> getConfirmedTiles() {
			return confirmedTiles;
		}

		int getWordResult() {
			return wordResult;
		}

		/**
		 * Returns the live working array, which onTouch and reset later change in place.
		 */
		int[] getPath() {
			return path;
		}

		int getPathLength() {
			return pathLength;
		}

		/**
		 * Each tile's letter is a String, so one tile can add several characters; for a path of
		 * tiles 0, 1 and 5 the word is their letters in that order.
		 */
		String getWord() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pathLength; i++) {
				String str = game.getBoard().getLetter(path[i]);
				sb.append(str);
			}
			return sb.toString();
		}

		void confirmWord() {
			if (pathLength > 0) {
				String word = getWord();
				// drawBoard compares this value to Game.SUCCESS_WORD and Game.INVALID_WORD, and
				// any other positive value gets the touchGotWordAlready colours.
				wordResult = game.submitWord(word);

				// Word is confirmed, so replace the confirmed path with
				// the current working path.

				confirmedTiles.clear();
				// The contents are copied, because reset below clears selected.
				confirmedTiles.addAll(selected);
				// The whole array is copied. Entries past pathLength are -1 from reset(), and
				// drawPath skips them.
				for (int i = 0; i < path.length; i++) {
					confirmedPath[i] = path[i];
				}
				confirmedLength = pathLength;
				// The in-progress text goes away once its word is submitted.
				currentWord = null;
			}
			// Runs even when nothing was selected, so a lift with no path still clears the
			// tracking state.
			reset();
		}

		/**
		 * Called from onScoreChanged when the idle countdown runs out, so a positive result
		 * disappears after ten idle ticks.
		 */
		void clearResult() {
			// Only a positive result is cleared, so any other result leaves the confirmed tiles as
			// they are.
			if (wordResult > 0) {
				wordResult = 0;
				confirmedTiles.clear();
				confirmedLength = 0;
			}
		}

		void setLayout(int width, int height) {
			// The sizes that updateLayout passes are boardPixels plus padding, with timerHeight
			// also added to the height.
			originX = padding;
			originY = padding;
			boardWidth = width;
			boardHeight = height;
			// Integer division, so tileSize here can differ from the view's float tileSize. For
			// example, width 410 with gridSize 4 gives 102.
			tileSize = width / gridSize;

			// Comparing squared distances avoids a square root. For example, tileSize 100 gives
			// radius 40 and touchRadiusSq 1600.
			int touchRadius = tileSize * 2 / 5;
			touchRadiusSq = touchRadius * touchRadius;
		}

		/**
		 * touchTile must run before canExtend, since canExtend reads path[pathLength - 1]. On an
		 * empty path touchTile adds the first tile, so pathLength is at least 1 by then.
		 */
		void onTouch(int screenX, int screenY) {

			// Map touch coords to grid square coords
			if (screenX >= originX && screenX < originX + boardWidth
					&& screenY >= originY && screenY < originY + boardHeight) {

				// For example, boardWidth 410, gridSize 4 and a touch 205 px right of originX give
				// col 205 * 4 / 410 = 2.
				int col = (screenX - originX) * gridSize / boardWidth;
				int row = (screenY - originY) * gridSize / boardHeight;
				touchTile(col, row);
				// For the first tile of a gesture, touchTile has just added it, so it is already
				// selected and this returns early.
				if (!canExtend(col, row))
					return;
				// Requiring the touch within 2/5 of a tile from the centre lets a finger pass the
				// corner of a neighbour on a diagonal move without picking it up.
				if (!isNearTile(screenX, screenY, col, row))
					return;
				addToPath();
			}
		}

		private void touchTile(int col, int row) {
			// For example, gridSize 4, row 1 and col 2 give tile 6.
			int tile = row * gridSize + col;

			// No path yet, so the first tile touched starts it without any adjacency or nearness
			// check.
			if (lastTile < 0) {
				lastTile = tile;
				addToPath();
			} else if (lastTile != tile) {
				// lastTile only becomes a candidate here. addToPath adds it later, once onTouch
				// also finds the touch near the tile's centre.
				if (canExtend(col, row)) {
					lastTile = tile;
				}
			}

		}

		private void addToPath() {
			// Each tile can enter the path at most once, so pathLength never exceeds the tile
			// count that path was sized to.
			if (selected.contains(lastTile))
				return;
			path[pathLength] = lastTile;
			selected.add(lastTile);
			// From here on selectedTiles is the same set object as selected, so the view's tile
			// highlight follows every addition and clear made by the tracker.
			selectedTiles = selected;
			pathLength++;
			// Each new tile redraws the view and restarts the idle countdown.
			wakeDisplay();
		}

		private boolean canExtend(int col, int row) {
			// Side effect: refreshes currentWord from the path as it was before this tile, and
			// drawWordList shows that text.
			currentWord = getWord();
			int tile = row * gridSize + col;
			if (selected.contains(tile))
				return false;

			// For example, a last tile of 6 with gridSize 4 gives column 2, row 1, and
			// Board.isAdjacent then decides whether the new tile touches it.
			int prevCol = path[pathLength - 1] % gridSize;
			int prevRow = path[pathLength - 1] / gridSize;
			return game.getBoard().isAdjacent(prevCol, prevRow, col,
					row);
		}

		private boolean isNearTile(int screenX, int screenY, int col, int row) {
			// Centre of the tile in touch coordinates. For example, originX 10, tileSize 100 and
			// col 1 give tileX 160, and a touch at x 190 on the centre row gives 900, under 1600,
			// so it counts as near.
			int tileX = originX + col * tileSize + tileSize / 2;
			int tileY = originY + row * tileSize + tileSize / 2;
			int dx = tileX - screenX;
			int dy = tileY - screenY;
			return dx * dx + dy * dy < touchRadiusSq;
		}

		private void reset() {
			// -1 marks an unused slot in path.
			for (int i = 0; i < path.length; i++)
				path[i] = -1;

			// Once any tile has been added, selectedTiles is the tracker's selected set, so this
			// line and the next clear the same set; with no path, the view's starting set is left
			// as it is.
			if (pathLength > 0)
				selectedTiles.clear();

			selected.clear();
			pathLength = 0;
			lastTile = -1;
		}

	}

	/**
	 * Reads sizes from dimension resources once; the board layout itself waits for the first
	 * onDraw.
	 */
	public GameView(Context c, Game game) {
		super(c);

		this.game = game;
		gridSize = game.getBoard().getSize();
		// Until the first onDraw calls setLayout, the tracker's touch area is 0 by 0 at origin 0,
		// so onTouch ignores every touch.
		tracker = new SelectionTracker(game);
		timeLeft = 0;
		// Starting at 1 means the first onScoreChanged already redraws and clears any result.
		idleFrames = 1;
		padding = getResources().getDimensionPixelSize(R.dimen.padding);
		smallTextSize = getResources().getDimensionPixelSize(
				R.dimen.textSizeSmall);
		normalTextSize = getResources().getDimensionPixelSize(
				R.dimen.textSizeNormal);
		largeTextSize = getResources().getDimensionPixelSize(
				R.dimen.textSizeLarge);
		timerHeight = getResources().getDimensionPixelSize(R.dimen.timerHeight);
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		// This stroke width is the one drawPath and drawTileBorder restore after using their own
		// widths.
		paint.setStrokeWidth(2);

		setFocusable(true);

		// Registers for onGameReset, which resets the tracker's live selection.
		game.setBoardObserver(this);
	}

	/*
	 * Draws the board.
	 */
	private void drawBoard(Canvas g) {
		// The board sits below the padding and the timer bar.
		int top = padding + timerHeight;

		// Calculate current selection and get colors from resources
		int result = tracker.getWordResult();
		int brdColor = 0, pathColor = 0;
		int[] path;
		// first decides whether drawPath runs: only for a selection in progress, or for a positive
		// result with a confirmed path.
		boolean first = true;
		Set<Integer> seltiles = tracker.getConfirmedTiles();
		int pathLen = tracker.getPathLength();
		path = tracker.getPath();
		// A selection in progress takes priority over showing the last word's result.
		if (pathLen > 0) {
			pathColor = R.color.touchedBox;
			brdColor = R.color.tileBorder;
		} else if (result > 0) {
			// With no live selection, the last confirmed path and its length are drawn instead.
			pathLen = tracker.getConfirmedLength();
			path = tracker.getConfirmedPath();
			if (pathLen > 0) {
				if (result == Game.SUCCESS_WORD) {
					pathColor = R.color.touchSuccessWord;
					brdColor = R.color.tileBorder;
				} else if (result == Game.INVALID_WORD) {
					pathColor = R.color.touchInvalidWord;
					brdColor = R.color.borderInvalidWord;
				} else {
					pathColor = R.color.touchGotWordAlready;
					brdColor = R.color.tileBorder;
				}
			} else {
				first = false;
			}
		} else {
			first = false;
		}
		// The path is drawn before the tiles. The tiles then cover the line ends, so the line
		// shows only in the gaps between tiles.
		if (first) {
			drawPath(g, brdColor, pathColor, pathLen, path);
		}

		// Draw tiles
		for (int r = 0; r < game.getBoard().getTileCount(); r++) {
			boolean showBorder;
			// The live selection takes priority over the confirmed result's colouring.
			if (selectedTiles.contains(r)) {
				paint.setColor(getResources().getColor(R.color.touchedBox));
				showBorder = false;
			} else if (result > 0 && seltiles.contains(r)) {
				if (result == Game.SUCCESS_WORD) {
					paint.setColor(getResources().getColor(
							R.color.touchSuccessWord));
					showBorder = false;
				} else if (result == Game.INVALID_WORD) {
					paint.setColor(getResources().getColor(
							R.color.touchInvalidWord));
					showBorder = true;
				} else {
					paint.setColor(getResources().getColor(
							R.color.touchGotWordAlready));
					showBorder = false;
				}
			} else {
				paint.setColor(getResources().getColor(R.color.untouchedBox));
				showBorder = false;
			}
			int col = r % game.getBoard().getSize();
			int row = r / game.getBoard().getSize();
			float left = padding + col * tileSize;
			float upper = top + row * tileSize;
			float right = padding + (col + 1) * tileSize;
			float lower = top + (row + 1) * tileSize;

			// The fill is drawn first and the border stroke on top of it.
			drawTile(g, left, upper, right, lower);

			if (showBorder) {
				paint.setColor(getResources().getColor(
						R.color.borderInvalidWord));
			} else {
				paint.setColor(getResources().getColor(R.color.tileBorder));
			}
			drawTileBorder(g, left, upper, right, lower);
		}

		paint.setColor(getResources().getColor(R.color.textForeground));
		paint.setTypeface(Typeface.MONOSPACE);
		// Draw tile letters
		float textSizeMulti = tileSize * 0.66f;
		paint.setTextSize(textSizeMulti);
		paint.getTextBounds("A", 0, 1, textBounds);

		// exactCenterY of "A" is negative (above the baseline), so subtracting it moves the
		// baseline down and centres the glyph on the tile.
		float centeringDisplacement = textBounds.exactCenterY();
		float textSizeSingle = tileSize * 0.8f;
		paint.setTextSize(textSizeSingle);
		paint.getTextBounds("A", 0, 1, textBounds);
		float centeringDisplacementSingle = textBounds.exactCenterY();

		for (int col = 0; col < gridSize; col++) {
			for (int row = 0; row < gridSize; row++) {
				// The game's alphabet turns the tile key into display text and, for score type L,
				// into points.
				String key = game.getBoard().getTileKey(col, row);
				String str = game.getAlphabet().getDisplayText(key);

				// Resize font for multi-character sequences.
				// Use the displacement measured at the matching text size
				// so that the centroid is the same.
				boolean strMulti = str.length() > 1;
				float centering = strMulti ? centeringDisplacement
						: centeringDisplacementSingle;
				float textSize = strMulti ? textSizeMulti : textSizeSingle;

				paint.setTextSize(textSize);

				paint.setTextAlign(Paint.Align.CENTER);
				float midX = padding + col * tileSize + tileSize / 2;
				float midY = top + row * tileSize + tileSize / 2
						- centering;
				g.drawText(str, midX, midY, paint);

				// Per-letter points are shown only for score type "L", drawn small in the tile's
				// top-right corner.
				if ("L".equals(game.getScoreType())) {
					String pts = String.valueOf(game.getAlphabet().getPoints(key));
					// The points text is a quarter of the single-letter size and right-aligned;
					// CENTER alignment is set again before the next letter.
					paint.setTextSize(textSizeSingle / 4);
					paint.setTextAlign(Paint.Align.RIGHT);
					float x = padding + (col + 1) * tileSize - tileSize / 7f;
					float y = top + row * tileSize + tileSize / 3.5f;
					g.drawText(pts, x, y, paint);
				}
			}
		}
	}

	private void drawPath(Canvas g, int brdColor, int pathColor, int pathLen,
			int[] path) {
		if (pathLen < 2)
			return; // Nothing to draw

        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);

        float width = paint.getStrokeWidth();
        int top = padding + timerHeight;
        // Used only from r 1 on, after the first tile has stored its edges.
        float lastLeft = 0, lastRight = 0, lastUpper = 0, lastLower = 0;
        for (int r = 0; r < pathLen; r++) {
            int path_r = path[r];
            // Entries of -1 are the unused slots left by reset.
            if (path_r < 0)
                continue;

            int col = path_r % game.getBoard().getSize();
            int row = path_r / game.getBoard().getSize();
            float left = padding + col * tileSize;
            float upper = top + row * tileSize;
            float right = padding + (col + 1) * tileSize;
            float lower = top + (row + 1) * tileSize;
            // Each segment joins this tile's centre to the previous drawn tile's centre; for
            // tileSize 100 and padding 10, tiles 0 and 1 on the top row join x 60 and x 160.
            if (r > 0) {
                paint.setColor(getResources().getColor(brdColor));
                // A 30 px stroke in the border colour and then a 20 px stroke on top leaves a 5 px
                // outline on each side of the path line.
                paint.setStrokeWidth(30);
                g.drawLine(left + (right - left) / 2, upper + (lower - upper) / 2, lastLeft
                        + (lastRight - lastLeft) / 2, lastUpper + (lastLower - lastUpper) / 2, paint);
                paint.setColor(getResources().getColor(pathColor));
                paint.setStrokeWidth(20);
                g.drawLine(left + (right - left) / 2, upper + (lower - upper) / 2, lastLeft
                        + (lastRight - lastLeft) / 2, lastUpper + (lastLower - lastUpper) / 2, paint);
            }
            lastLeft = left;
            lastRight = right;
            lastUpper = upper;
            lastLower = lower;
        }

        // Restores the shared paint's style and stroke width so later drawing is unaffected.
        paint.setStyle(style);
        paint.setStrokeWidth(width);
    }

    private void drawSidePanel(Canvas g) {
        int boardTop = padding + timerHeight;
        // For example, height 600, padding 20 and timerHeight 10 give boardTop 30 and boardBottom
        // 590.
        int boardBottom = boardTop + height - 2 * padding;
        // Upper limit for the timer and score, leaving the rest of the panel for the word list.
        int middle = boardBottom / 2;

        // Align with right edge of game board
        int boardRight = padding * 2 + boardPixels;
        // Text is centre-aligned, so this is the middle of the free space to the right of the
        // board.
        int left = boardRight + (width - padding - boardRight) / 2;

        int y = boardTop;
        y = drawTimerAndScore(g, left, y, middle - padding) + padding;
        drawWordList(g, left, y, boardBottom);
    }

    private void drawBottomPanel(Canvas g) {
        int boardTop = 2 * padding + boardPixels + timerHeight;
        // This reduces to height - padding.
        int bottom = boardTop + (height - padding - boardTop);
        int left = padding;

        int panelWidth = width - 2 * padding;

        /*
         * Score on left, Words on right.
         */
        drawTimerAndScore(g, left + panelWidth / 4, boardTop, bottom);
        // Two centre-aligned columns, at one quarter and three quarters of the panel width.
        drawWordList(g, left + panelWidth * 3 / 4, boardTop, bottom);
    }

    /**
     * Returns the baseline of the timer line so callers can place the next text below it.
     */
    private int drawTimer(Canvas g, int left, int y) {
        if (timeLeft < 1000)
            paint.setColor(getResources().getColor(R.color.timeWarning1));
        else if (timeLeft < 3000)
            paint.setColor(getResources().getColor(R.color.timeWarning2));
        else
            paint.setColor(getResources().getColor(R.color.textForeground));
        paint.setTypeface(Typeface.SANS_SERIF);
        // For example, timeLeft 12345 gives time 123, shown as "2:03". The warning thresholds use
        // the same units as timeLeft.
        int time = Math.max(timeLeft, 0) / 100;
        if (time < 0)
            time = 0;
        int mins = time / 60;
        int secs = time % 60;
        String seconds = mins + ":" + (secs < 10 ? "0" : "") + secs;
        // In word-count mode the score follows the time on the same line, after four spaces.
        if (game.isWordCountMode()) {
            String score = "    " + game.getScore();
            seconds += score;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(largeTextSize);
        // drawText places text by its baseline, so y moves down by one text height first.
        y += largeTextSize;
        g.drawText(seconds, left, y, paint);
        return y;
    }

    private void drawTile(Canvas g, float left, float upper, float right, float lower) {
        // Inset 10 px on each side, so for tileSize 100 the drawn tile is 80 px square.
        RectF rect = new RectF(left + 10, upper + 10, right - 10, lower - 10);
        // The tile is inset 10 px on each side with corners a quarter of its width. For example,
        // tileSize 100 gives radius 25.
        float arcDim = ((right - left) / 4);
        g.drawRoundRect(rect, arcDim, arcDim, paint);
    }

    /**
     * Draw with 5 pixel border.
     */
    private void drawTileBorder(Canvas g, float left, float upper, float right, float lower) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        float width = paint.getStrokeWidth();
        paint.setStrokeWidth(5);
        RectF rect = new RectF(left + 10, upper + 10, right - 10, lower - 10);
        float arcDim = ((right - left) / 4);
        g.drawRoundRect(rect, arcDim, arcDim, paint);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
    }

	private void drawTimerBar(Canvas g) {
		paint.setColor(getResources().getColor(R.color.colorPrimaryDark));
		// A full-width strip two pixels taller than the bar forms its background, and the coloured
		// bar is drawn inside it from y 1.
		g.drawRect(0, 0, width, timerHeight + 2, paint);
		if (timeLeft < 1000)
			paint.setColor(getResources().getColor(R.color.timeWarning1));
		else if (timeLeft < 3000)
			paint.setColor(getResources().getColor(R.color.timeWarning2));
		else
			paint.setColor(getResources().getColor(R.color.timeNormal));
		// The bar shrinks in proportion to the time left, so game.getTotalTime() must be non-zero.
		// For example, width 800 with half the time left gives 400.
		g.drawRect(0, 1, width * Math.max(timeLeft, 0) / game.getTotalTime(),
				timerHeight + 1, paint);
	}

    /**
     * Returns the baseline of the last line drawn.
     */
    private int drawScorePanel(Canvas g, int left, int y, int maxY) {

        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setColor(getResources().getColor(R.color.textForeground));
        float textY = y;
        if (!game.isWordCountMode()) {
            // Four lines share the space down to maxY, capped at the normal text size.
            float textSize = ((float) (maxY - y) - padding) / 4;
            // For example, maxY - y of 300 and padding 20 give 70, which is then capped at
            // normalTextSize.
            if (textSize > normalTextSize)
                textSize = normalTextSize;
            paint.setTextSize(textSize);
            textY += textSize;
    		g.drawText(getContext().getString(R.string.score), left, textY, paint);
            textY += textSize;
            g.drawText(Integer.toString(game.getScore()), left, textY, paint);
            // An extra padding gap separates the score from the found/possible count.
            textY += textSize + padding;
            g.drawText(game.getFoundWordCount() + "/" + game.getPossibleWordCount(), left, textY, paint);
            textY += textSize;
            g.drawText(getContext().getString(R.string.words), left, textY, paint);
        } else {
            SparseIntArray possible = game.getPossibleWordsByLength();

            // Determine maximum number of digits needed to display
            int maxDigits = 1;
            // Counts are padded to two digits, or to three once any length has more than 99
            // possible words.
            int possibleDigits = 2;
            int lengthCount = 0;
            for (int i = 0; i < possible.size(); i++) {
                int count = possible.valueAt(i);
                if (count > 0) {
                    // lengthCount is the number of lines drawn below, one per length with possible
                    // words.
                    lengthCount++;
                    if (count > 99)
                        possibleDigits = 3;

                    // keyAt gets the ith key, not the key 'i'
                    count = possible.keyAt(i);
                    // count now holds the word length. Any length above 9 widens the length column
                    // to two digits.
                    if (count > 9)
                        maxDigits = 2;
                }
            }
            // Integer division, and lengthCount must be at least 1, so there must be some word
            // length with a non-zero count.
            float textSize = (maxY - y) / lengthCount;
            if (textSize > normalTextSize)
                textSize = normalTextSize;
            // getDimension returns float pixels, so the minimum can be fractional.
            if (textSize < getResources().getDimension(R.dimen.textSizeMinimum))
                textSize = getResources().getDimension(R.dimen.textSizeMinimum);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.MONOSPACE);
            SparseIntArray found = game.getFoundWordsByLength();

            for (int i = 0; i < possible.size(); i++) {
                int count = possible.valueAt(i);
                if (count > 0) {
                    // keyAt(i) gets the ith key, not the ith value.
                    int wordLength = possible.keyAt(i);
                    // SparseIntArray.get returns 0 for a length with no found words.
                    int foundWords = found.get(wordLength);
                    textY += textSize;
                    // For example, length 5, 3 found of 12 possible, maxDigits 1 and
                    // possibleDigits 2 give "5: 3/12".
                    g.drawText(padNumber(wordLength, maxDigits) + ":" + padNumber(foundWords, possibleDigits) + "/"
                            + padNumber(count, possibleDigits), left, textY,
                            paint);

                }
            }
        }
        return (int) textY;
    }

	private int drawTimerAndScore(Canvas g, int left, int y, int maxY) {
	    // The score panel starts one padding below the timer's baseline.
	    y = drawTimer(g, left, y) + padding;
	    return drawScorePanel(g, left, y, maxY);
	}

	private void drawWordList(Canvas g, int left, int y, int max) {
        // The first line is kept for the word in progress even when there is none.
        y += normalTextSize;
        paint.setTextSize(normalTextSize);
        paint.setColor(getResources().getColor(R.color.textForeground));
        paint.setTypeface(Typeface.SANS_SERIF);
		if (null != currentWord) {
			g.drawText(currentWord.toUpperCase(), left, y, paint);
		}
        // Words come in the iterator's order, one per line, until the next line would reach max.
        ListIterator<String> words = game.getWordListIterator();
        paint.setTextSize(smallTextSize);
		// y is advanced before the limit check, so no line is drawn at or below max.
		while (((y += smallTextSize) < max) && words.hasNext()) {
			String word;
			int colour;
			word = words.next();
			// A "+" prefix is stripped and the word is drawn without a score.
			if (word.startsWith("+")) {
				int end = word.length();
				word = word.substring(1, end);
				colour = R.color.textForeground;
			} else if (!game.isValidWord(word)) {
				colour = R.color.invalidWord;
			} else {
				// Valid words show their score after two spaces.
				word += "  " + game.getWordScore(word);
				colour = R.color.textForeground;
			}
			paint.setColor(getResources().getColor(colour));
			g.drawText(word.toUpperCase(), left, y, paint);
		}

	}

    private String padNumber(int num, int digits) {
        String str = Integer.toString(num);
        StringBuilder sb = new StringBuilder();
        // Pads on the left and never truncates. For example, padNumber(7, 3) gives "  7".
        while (sb.length() < digits - str.length()) {
            sb.append(" ");
        }
        sb.append(str);
        return sb.toString();
    }
	/*
	 * Calculate layout parameters.
	 */
	private void updateLayout(int width, int height) {
		this.width = width;
		this.height = height;

		// Portrait layouts size the board by width. Landscape layouts size it by height less the
		// timer bar.
		if (width < height) {
			// 1 board, plus score + words
			boardPixels = width - 2 * padding;
		} else {
			boardPixels = height - 2 * padding - timerHeight;
		}
		// For example, boardPixels 400 on a 4-wide board gives tiles of 100 px.
		tileSize = (float) boardPixels / gridSize;

		if (tracker != null) {
			tracker.setLayout(boardPixels + padding, boardPixels + padding
					+ timerHeight);
		}
	}

	@Override
	public void onGameReset() {
		// Only the live selection is reset. A confirmed word result stays until clearResult runs.
		tracker.reset();
	}

	@Override
	public void onScoreChanged(int timeLeft) {
		this.timeLeft = timeLeft;

		// idleFrames counts down from 10. When it runs out the display is
		// refreshed and the last word result is cleared.
		if (--idleFrames <= 0) {
			wakeDisplay();
			tracker.clearResult();
		}
	}

	@Override
	public void onDraw(Canvas g) {
		// Layout is recomputed on every draw, so it follows any size change.
		updateLayout(getMeasuredWidth(), getMeasuredHeight());

		g.drawColor(getResources().getColor(R.color.background));

		// Only the background is drawn unless the game is running.
		if (game.getStatus() != Game.GameStatus.GAME_RUNNING)
			return;

		drawBoard(g);
		drawTimerBar(g);

		// A square view gets the bottom panel, while updateLayout sizes its board by height.
		if (width > height) {
			drawSidePanel(g);
		} else {
			drawBottomPanel(g);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null == tracker)
			return false;
		// Any other action, such as ACTION_CANCEL, changes nothing in the tracker.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracker.onTouch((int) event.getX(), (int) event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			tracker.onTouch((int) event.getX(), (int) event.getY());
			break;

		case MotionEvent.ACTION_UP:
			tracker.confirmWord();
			break;
		}
		// Every touch event restarts the idle countdown, even ones the tracker ignores.
		wakeDisplay();
		// Returning true consumes the gesture, so the MOVE and UP events that follow are delivered
		// here.
		return true;
	}

	/**
	 * Redraw the display and restart the idle countdown.
	 */
	public void wakeDisplay() {
		// Matches the countdown in onScoreChanged: the tenth onScoreChanged after a wake clears a
		// positive result.
		idleFrames = 10;
		invalidate();
	}
}
