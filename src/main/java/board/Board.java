/*
 * Holds a square grid of tile keys in one row-major array and answers lookups by index or by
 * column and row. It also tests adjacency and turns the grid in place; the side length is derived
 * from the tile count.
 */
package board;

import android.text.TextUtils;

/**
 * A square board of tile keys, stored row by row. A key is the tile's lowercase text, one letter
 * or "qu".
 */
public class Board {

    private String[] tiles;
    private final int size;

    public Board(final String[] pTiles) {
        tiles = pTiles.clone();
        // 16 tiles give a side of 4; the other methods index rows of this length, so the count
        // needs to be a perfect square.
        size = (int) Math.round(Math.sqrt(pTiles.length));
    }

    /** The number of tiles along one side. */
    public int getSize() {
        return size;
    }

    public int getTileCount() {
        return tiles.length;
    }

    public String getLetter(final int pTile) {
        return tiles[pTile];
    }

    public String getTileKey(final int pCol, final int pRow) {
        return tiles[pRow * size + pCol];
    }

    /** True for two different tiles that touch, diagonals included. */
    public boolean isAdjacent(final int pCol1, final int pRow1, final int pCol2, final int pRow2) {
        // Chebyshev distance: (0,0) and (1,1) give 1 and touch, (0,0) and (2,1) give 2 and do not,
        // and a tile paired with itself gives 0, so it is never its own neighbour.
        final int lDistance = Math.max(Math.abs(pCol1 - pCol2), Math.abs(pRow1 - pRow2));
        return lDistance == 1;
    }

    /** Turns the board a quarter turn clockwise. */
    public void rotate() {
        final String[] lTurned = new String[tiles.length];
        for (int lRow = 0; lRow < size; lRow++) {
            for (int lCol = 0; lCol < size; lCol++) {
                // New row r, column c takes old row size-1-c, column r: on a 4 by 4 board the new
                // top-left is old tile 12, the old bottom-left corner.
                lTurned[lRow * size + lCol] = tiles[(size - 1 - lCol) * size + lRow];
            }
        }
        tiles = lTurned;
    }

    /** The keys joined by commas, as BundleGameState and the share link store them. */
    public String toString() {
        return TextUtils.join(",", tiles);
    }
}
