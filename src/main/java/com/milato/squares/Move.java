/*
 * Holds one line placement: a square's column and row, the Board.Side being drawn, and the
 * Board.Player who placed it.
 */
package com.milato.squares;

public class Move {
    public int col;
    public int row;
    public Board.Side side;
    public Board.Player player;
    
    public Move(int col, int row, Board.Side side, Board.Player player) {
        this.col = col;
        this.row = row;
        this.side = side;
        this.player = player;
    }
};
