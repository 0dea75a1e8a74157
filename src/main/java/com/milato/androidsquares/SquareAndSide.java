/*
 * Holds a square's column and row and one of its sides. normalize rewrites an inner bottom or
 * right edge as the top or left side of the neighbouring square.
 */
package com.milato.androidsquares;

import com.milato.squares.Board;

public class SquareAndSide {

	public int col;
	public int row;
	public Board.Side side;
	
	public SquareAndSide(int col, int row, Board.Side side) {
		this.col = col;
		this.row = row;
		this.side = side;
	}
	
	// normalize such that the side is only TOP or LEFT.
	public void normalize(int numCols, int numRows) {
		// E.g. with 3 rows, (1,0,BOTTOM) becomes (1,1,TOP), while (1,2,BOTTOM) stays as it is
		// because no square lies below it.
		if (side == Board.Side.BOTTOM) {
			if (row != numRows-1) {
				side = Board.Side.TOP;
				++row;
			}
		} else if (side == Board.Side.RIGHT) {
			if (col != numCols-1) {
				side = Board.Side.LEFT;
				++col;
			}
		}
	}
}
