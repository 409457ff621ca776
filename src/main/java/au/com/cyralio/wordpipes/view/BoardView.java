/*
 * Draws a read-only square grid of tiles for a finished game: a tinted rounded box per tile, its
 * display letter and, in letter-score mode, the tile's points in a corner. setGame, setScoreType
 * and setHighlightedWords only store state that onDraw reads later. The highlighted set holds tile
 * indices, so passing a Word's id array lights the path that spells it. onMeasure keeps the full
 * width and picks the height, and onDraw sizes the tiles from that height and centres the grid
 * across the width.
 */
package au.com.cyralio.wordpipes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import au.com.cyralio.wordpipes.R;
import board.Board;
import game.Game;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A finished game's board on the score screen, with the tiles of the chosen word highlighted. It
 * draws the tiles as GameView does, and is as high as it is wide, or half the height it is given.
 */
public class BoardView extends View {
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    private final int padding;
    private Game game;
    private String scoreType;
    /**
     * Starts empty so onDraw can test membership before any word is chosen.
     */
    private Set<Integer> highlighted = new HashSet<Integer>();

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimensionPixelSize(R.dimen.padding);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public void setHighlightedWords(Integer[] wordIds) {
        // Repeated indices collapse into one entry in the set.
        highlighted = new HashSet<Integer>(Arrays.asList(wordIds));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = width;
        // Under an exact or at-most height, the side is capped at half of it: width 1080 and
        // height 1600 give a 1080 by 800 view. With no height limit the view is square.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec) / 2);
        }
        setMeasuredDimension(width, side);
    }

    @Override
    protected void onDraw(Canvas g) {
        g.drawColor(getResources().getColor(R.color.background));
        // Until setGame is called, only the background is painted.
        if (game == null) {
            return;
        }
        Board board = game.getBoard();
        int size = board.getSize();
        // Tiles fill the height less the padding at top and bottom: height 800, padding 20 and a 4
        // by 4 board give tiles of 190.
        float tileSize = (float) (getHeight() - 2 * padding) / size;
        // The leftover width is split evenly on both sides: with width 1080 and tiles of 190, the
        // grid starts at (1080 - 760) / 2 = 160.
        float boardLeft = (getWidth() - tileSize * size) / 2;
        for (int r = 0; r < board.getTileCount(); r++) {
            float left = boardLeft + (r % size) * tileSize;
            float upper = padding + (r / size) * tileSize;
            // Each box is inset 10 pixels on every side, so neighbouring tiles show a gap.
            RectF rect = new RectF(left + 10, upper + 10, left + tileSize - 10, upper + tileSize - 10);
            float arcDim = tileSize / 4;

            paint.setStyle(Paint.Style.FILL);
            // One paint is reused for fill, border and text, so its style, colour and size are set
            // afresh before each drawing step.
            paint.setColor(getResources().getColor(highlighted.contains(r) ? R.color.touchedBox : R.color.untouchedBox));
            g.drawRoundRect(rect, arcDim, arcDim, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            paint.setColor(getResources().getColor(R.color.tileBorder));
            g.drawRoundRect(rect, arcDim, arcDim, paint);

            // Letters as GameView sizes them: smaller for "Qu", centred on the tile.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.textForeground));
            String key = board.getLetter(r);
            String str = game.getAlphabet().getDisplayText(key);
            paint.setTextSize(tileSize * (str.length() > 1 ? 0.66f : 0.8f));
            // exactCenterY of a capital A is negative, because it lies above the baseline.
            // Subtracting it lowers the baseline until the middle of an A, measured at the current
            // text size, sits on the tile centre.
            paint.getTextBounds("A", 0, 1, textBounds);
            paint.setTextAlign(Paint.Align.CENTER);
            g.drawText(str, left + tileSize / 2, upper + tileSize / 2 - textBounds.exactCenterY(), paint);

            // Only letter scoring shows points, drawn right-aligned near the top-right corner at a
            // fifth of the tile size.
            if ("L".equals(scoreType)) {
                paint.setTextSize(tileSize * 0.2f);
                paint.setTextAlign(Paint.Align.RIGHT);
                g.drawText(String.valueOf(game.getAlphabet().getPoints(key)),
                        left + tileSize - tileSize / 7f, upper + tileSize / 3.5f, paint);
            }
        }
    }
}
