/*
 * Holds a square's column, row and raw state byte, whose low four bits mark selected sides; Board
 * builds these when listing three-sided squares.
 */
package com.milato.squares;

/**
 * A square's position on the board together with its selected-sides byte.
 */
public class BoardSquare {
    int row;
    int col;
    byte selSides;

    /**
     * Takes the column first, then the row, matching how Board passes them.
     */
    public BoardSquare(int col, int row, byte selSides) { this.row = row; this.col = col; this.selSides = selSides; }
    public BoardSquare(BoardSquare other) { this.row = other.row; this.col = other.col;
        this.selSides = other.selSides; }
    public void makeEqualTo(BoardSquare other) { this.row = other.row; this.col = other.col;
        this.selSides = other.selSides; }
    public int getRow() { return row; }
    public int getCol() { return col; }
}
