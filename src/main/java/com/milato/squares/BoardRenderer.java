package com.milato.squares;

/**
 * Board asks this once in its constructor. A false answer leaves the board with no squares.
 */
public interface BoardRenderer {
    /**
     * Returns true if the indicated height & width is drawable.  Typically to be used on Boards
     * to decide whether to actually make the board the passed in size.
     * @param numSqWide The # of squares across our Board will be.
     * @param numSqTall The # of squares high our Board will be.
     * @return true if the indicated height and width is drawable.
     */
    public boolean isBoardDisplayable(int numSqWide, int numSqTall);
}
