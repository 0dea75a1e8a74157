package com.milato.squares;

import android.util.Log;

import com.milato.androidsquares.SquareAndSide;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A board is an NxM grid of squares, each with four sides and a possible completed-by value.
 */
public class Board  {
    public static final String TAG = "Board";

    /**
     * Sentinel for positions off the board. Real square bytes use only the low six bits, so they
     * can never equal 0xFF.
     */
    private static final byte NOT_A_SQUARE = (byte) 0xFF;
    /**
     * Bits 0-3 hold the four sides, one bit per Side mask.
     */
    private static final byte ALL_SIDES_MASK = 15;  // 00001111 - just the sides

    /**
     * Bits 4-5 (0x30) hold the completed-by flags. If both bits were set, the square would count
     * for neither player.
     */
    private static final byte COMPLETED_BY_MASK = 48;
    private static final byte COMPLETED_BY_PLAYER_ONE = (byte)0x10;  //  00010000
    private static final byte COMPLETED_BY_PLAYER_TWO = (byte)0x20;  //  00100000

    /**
     * Number of set bits for each low-nibble value. For example, index 11 = TOP|LEFT|BOTTOM
     * (1+2+8) maps to 3.
     */
    private static final int[] SelectedSidesCount =  // Cache to map 0-15 -> # of sides
            {0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};
    /**
     * The mask keeps the index in 0..15 even for NOT_A_SQUARE, whose low nibble gives 4.
     */
    private static final int getNumSidesSelected(byte sqr) { return SelectedSidesCount[sqr&ALL_SIDES_MASK]; }

    int width;
    int height;
    /**
     * Squares are stored row-major, so index = row * width + col.
     */
    int numSquares;  // width * height
    /**
     * Null when the renderer rejected the size. Methods that check for null then act as if there
     * are no squares.
     */
    private byte[] squares;

    /**
     * Holds one entry per move, for the primary side only. The mirror side is rebuilt when the
     * move is undone.
     */
    Stack<Move> moves;
    SquareAndSide lastSelected = null;

    public enum Player { PLAYER_ONE, PLAYER_TWO;

        public Player next() { return (this == PLAYER_ONE)? PLAYER_TWO : PLAYER_ONE; } }
    /**
     * Bit values of each side within a square's low nibble.
     */
    public enum Side { TOP((byte)1), LEFT((byte)2), RIGHT((byte)4), BOTTOM((byte)8);
        byte mask;
        Side(byte maskByte) { mask = maskByte; } }

    /**
     * -1 in numCompletedPlayerOne marks both counts stale, and getNumCompleted then rescans. Only
     * player one's value is ever checked.
     */
    int numCompletedPlayerOne;
    int numCompletedPlayerTwo;
    BoardRenderer renderer;

    /**
     * Checks with the renderer whether a board of the given size is displayable and, if so,
     * allocates the squares for that size.
     *
     * @param width  # of squares wide for the proposed board layout.
     * @param height # of squares high for the new board layout.
     * @param renderer Decides whether the board size can be displayed.
     */
    public Board(int width, int height, BoardRenderer renderer) {
        this.width = width;
        this.height = height;
        numSquares = width * height;
        moves = new Stack<>();
        this.renderer = renderer;
        if (renderer.isBoardDisplayable(width, height)) {
            squares = new byte[numSquares];
            for (int s = 0; s < numSquares; s++) squares[s] = 0;
        } else { squares = null; }
        // Counts start stale, so the first getNumCompleted call scans the squares.
        numCompletedPlayerOne = numCompletedPlayerTwo = -1;
    }

    /**
     * Construct a Board from an existing one, optionally copying the moves list.
     * @param copyFrom The board to copy.
     * @param copyMoves Whether the move stack is copied as well.
     */
    public Board(Board copyFrom, boolean copyMoves) {
        this.width = copyFrom.width;
        this.height =  copyFrom.height;
        this.numSquares =  copyFrom.numSquares;
        renderer =  copyFrom.renderer;
        // A fresh SquareAndSide, so the two boards never share one.
        if (copyFrom.lastSelected != null) lastSelected = new SquareAndSide(
                copyFrom.lastSelected.col, copyFrom.lastSelected.row, copyFrom.lastSelected.side);
        else lastSelected = null;
        moves = new Stack<>();
        // The stack order is kept bottom to top. The Move objects themselves are shared with the
        // source board.
        if (copyMoves) for (int m = 0; m < copyFrom.moves.size(); m++) {
            moves.push(copyFrom.moves.elementAt(m));
        }
        if (copyFrom.squares != null) {
            squares = new byte[numSquares];
            System.arraycopy(copyFrom.squares, 0, squares, 0, numSquares);
        } else squares = null;
        // Counts are not copied. They are recomputed on demand.
        numCompletedPlayerOne = numCompletedPlayerTwo = -1;
    }

    // Copies only the completion counts and the squares.
    public void makeEqualTo(Board other) {
        numCompletedPlayerOne = other.numCompletedPlayerOne;
        numCompletedPlayerTwo = other.numCompletedPlayerTwo;
        if (other.squares != null && this.squares != null)
            System.arraycopy(other.squares, 0, this.squares, 0, this.numSquares);
    }

    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }

    /**
     * Selects the indicated side of the indicated square (and the adjacent mirror side of the
     * adjacent square, if applicable).
     *
     * @param side Which side of the square is being selected. Top=north, Bottom=south, etc.
     * @param col The column the square is in.  0 = leftmost square.
     * @param row The row the square is in.  0 = topmost row.
     * @param who Which player is making the move.  Will only have an effect if this move completes
     * a square.
     * @return Will return false if the move was attempted off the board or if the indicated side
     * was already selected; in this case, no move will have happened.  It will return true if the
     * move successfully happened.
     */
    public boolean selectSide(Side side, int col, int row, Player who) {
        boolean retVal;
        // An off-board move returns false and nothing is recorded.
        if (col < 0 || col >= width || row < 0 || row >= height) retVal = false;
        else {
            // Only the primary side's result decides whether the move is recorded.
            retVal = selectOneSide(side, col, row, who);
            if (who == Player.PLAYER_TWO && !retVal)
                Log.e(TAG,"Computer tried to select already selected side. This shouldn't happen");
            if (retVal) {
                // The move is pushed before the mirror side is selected, so undo pops exactly one
                // entry per move.
                moves.push(new Move(col, row, side, who));
                lastSelected = new SquareAndSide(col, row, side);
                lastSelected.normalize(width, height);
                // Select the mirror side of the adjacent square
                switch (side) {
                    case TOP    : row--; side = Side.BOTTOM; break;
                    case RIGHT  : col++; side = Side.LEFT;   break;
                    case BOTTOM : row++; side = Side.TOP;    break;
                    case LEFT   : col--; side = Side.RIGHT;  break;
                }
                // The result is ignored. The mirror may already be off the board.
                selectOneSide(side, col, row, who);
            }
        }
        return retVal;
    }

    public boolean canUndo() { return moves.size() > 0; }

    /**
     * If there are any moves in the move stack, this will pop the topmost move and unselect the
     * side (and its mirror side) that move selected.
     *
     * @return The Move that was undone, or null if there is nothing to undo.
     */
    public Move undo() {
        Move m = null;
        if (moves.size() > 0) {
            m =moves.pop();
            // This also clears the mirror side of the neighbouring square.
            unselectSide(m.side, m.col, m.row);
            if (moves.size() > 0) {
                Move b4Last = moves.peek();
                // lastSelected reverts to the move now on top of the stack.
                lastSelected = new SquareAndSide(b4Last.col, b4Last.row, b4Last.side);
                lastSelected.normalize(width, height);
            } else lastSelected = null;
        }
        return m;
    }

    private void unselectSide(Side side, int col, int row) {
        // A logging failure is swallowed so the unselect still happens.
        try {Log.d(TAG,"b.unselectSide(Side." + side + ", " + col + ", " + row + ");"); } catch (Exception e) {}
        boolean retVal;
        if (col< 0 || col>= width || row < 0 || row>= height) retVal = false;
        else {
            retVal = unselectOneSide(side, col, row);
            if (retVal) {
                switch (side) {
                    case TOP    : row--; side = Side.BOTTOM; break;
                    case RIGHT  : col++; side = Side.LEFT;   break;
                    case BOTTOM : row++; side = Side.TOP;    break;
                    case LEFT   : col--; side = Side.RIGHT;  break;
                }
                unselectOneSide(side, col, row);
            }
        }
    }

    public boolean isTheLastSelected(int col, int row, Side s) {
        return lastSelected != null &&
                (col == lastSelected.col) && (row==lastSelected.row) && (s == lastSelected.side);
    }


    /**
     * Count the number of times this player has completed a square.
     * @param who What player is being interrogated.
     * @return The number of squares this player has completed.
     */
    public int getNumCompleted(Player who) {
        // Only player one's value is checked; resetNumCompleted sets just that one.
        if (numCompletedPlayerOne == -1) {
            numCompletedPlayerOne = numCompletedPlayerTwo = 0;
            if (squares == null) ; // nada
            else for (byte curSqr : squares) {
                switch (curSqr & COMPLETED_BY_MASK) {
                    case COMPLETED_BY_PLAYER_ONE: numCompletedPlayerOne++; break;
                    case COMPLETED_BY_PLAYER_TWO: numCompletedPlayerTwo++; break;
                }
            }
        }
        return (who == Player.PLAYER_ONE)? numCompletedPlayerOne : numCompletedPlayerTwo;
    }

    /**
     * Example: with width 4, index 9 gives col 1, row 2.
     */
    public List<BoardSquare> getThreeSidedSquares() {
        List<BoardSquare> threeSiders = new ArrayList<>();
        if (squares == null) ; // nada
        else for (int s = 0; s<numSquares; s++) if (getNumSidesSelected(squares[s]) == 3) threeSiders.add(
                new BoardSquare(s% width, s/width, squares[s]));
        return threeSiders;
    }

     /**
     * Lists the unselected sides whose selection would not create a three-sided square.
     * @return A List of side/square selections that would not result in a three-sided square
     * during the next iteration.
     */
    public List<SquareAndSide> getGoodMoves() {
        // Each edge is listed once: interior edges as TOP or LEFT of the lower or right square,
        // and RIGHT or BOTTOM only on the last column or row. An edge is good when every square
        // touching it has fewer than two sides, so none reaches three.
        List<SquareAndSide> goodMoves = new ArrayList<>();
        if (squares == null) ; // nada
        else {
            byte curSqr;
            int s = 0;
            for (int row = 0; row < height; row++) {
                boolean onLastRow = (row == (height - 1));
                for (int col = 0; col < width; col++, s++) {
                    boolean onLastCol = col == (width - 1);
                    curSqr = squares[s];
                    // Add the top only if neither this square nor the square above it has
                    // two or more selected sides.
                    if (!isTopSelected(curSqr)) {
                        // Off the board this returns NOT_A_SQUARE, which bothUnderTwoSelected
                        // accepts.
                        byte sqrAbove = getSquareAt(col, row - 1);
                        if (bothUnderTwoSelected(curSqr, sqrAbove))
                            goodMoves.add(new SquareAndSide(col, row, Side.TOP));
                    }
                    if (!isLeftSelected(curSqr)) {
                        byte sqrLeft = getSquareAt(col - 1, row);
                        if (bothUnderTwoSelected(curSqr, sqrLeft))
                            goodMoves.add(new SquareAndSide(col, row, Side.LEFT));
                    }
                    // Add the right side only if it's on the last column and it is otherwise a
                    // good move.
                    if (onLastCol && getNumSidesSelected(curSqr) < 2 && !isRightSelected(curSqr))
                        goodMoves.add(new SquareAndSide(col, row, Side.RIGHT));
                    // Add the bottom side only if it's on the last row and it is otherwise a
                    // good move.
                    if (onLastRow && getNumSidesSelected(curSqr) < 2 && !isBottomSelected(curSqr))
                        goodMoves.add(new SquareAndSide(col, row, Side.BOTTOM));
                }
            }
        }
        // A logging failure does not stop the result being returned.
        try { Log.d(TAG, "Returning " + goodMoves.size() + " good moves."); } catch (Exception e) {}
        return goodMoves;
    }

    /**
     * Lists every side on the board that has not been selected yet.
     *
     * @return All moves not yet selected.
     */
    public List<SquareAndSide> getAllMoves() {
        // With the same once-per-edge scheme, an empty board yields 2*w*h + w + h moves. For
        // example, 3x2 gives 12+3+2 = 17.
        List<SquareAndSide> allMoves = new ArrayList<>();
        if (squares == null) ; // nada
        else {
            byte curSqr;
            int s = 0;
            for (int row = 0; row<height; row++) {
                boolean onLastRow = (row == (height-1));
                for (int col = 0; col<width; col++, s++) {
                    boolean onLastCol = col == (width-1);
                    curSqr = squares[s];
                    // Add the top & left if they're not already selected.
                    if (!isTopSelected(curSqr))  allMoves.add(new SquareAndSide(col, row, Side.TOP));
                    if (!isLeftSelected(curSqr)) allMoves.add(new SquareAndSide(col, row, Side.LEFT));
                    // Add the right if it's on the last column and it's not already selected
                    if (onLastCol && !isRightSelected(curSqr))
                        allMoves.add(new SquareAndSide(col, row, Side.RIGHT));
                    // Add the bottom if it's on the last row and it's not already selected
                    if (onLastRow && !isBottomSelected(curSqr))
                        allMoves.add(new SquareAndSide(col, row, Side.BOTTOM));
                }
            }
        }
        Log.d(TAG, "Returning " + allMoves.size() + " moves.");
        return allMoves;
    }

    /**
     * Calculates whether this board is completed and doesn't need any more moves.
     * @return True if every square on this board has been completed.
     */
    public boolean isBoardComplete() {
        return (getNumCompleted(Player.PLAYER_ONE) + getNumCompleted(Player.PLAYER_TWO)) // total #
                == (width * height); // complete
    }

    /**
     * Analyzes the board to see if there are any squares with only three sides selected.
     *
     * @return Whether or not any squares are three-sided.
     */
    public boolean hasThreeSidedSquares() {
        boolean hasThreeSides = false;
        if (squares == null) ; // nada
        else for (byte curSqr : squares) {
            int count = SelectedSidesCount[curSqr & ALL_SIDES_MASK];
            if (count == 3) { hasThreeSides = true; break; }
        }
        return hasThreeSides;
    }

    /**
     * Finds a three-sided square and selects its missing side, completing it. The square next to
     * the last move is preferred if that move completed a square; otherwise the first three-sided
     * square on the board is used.
     *
     * @param who Which player is making the move - used to have the square properly credited to the
     * mover.
     * @return Returns the side of the three-sided square that was selected.  May return null if
     * there were no three-sided squares available!
     */
    public Move selectFirstThreeSidedSquare(Player who) {
        Move m;
        int squareToFinish = -1;

        // If the last move completed its square, prefer the square on the other side of that
        // move's side when it has three sides selected.
        if (moves.size() > 0) {
            Move lastMove = moves.peek();
            int lastMoveSquare = lastMove.row * width + lastMove.col;
            // Four sides means the last move completed its own square.
            if (SelectedSidesCount[squares[lastMoveSquare] & ALL_SIDES_MASK] == 4) {
                int adjacentSquareRow = lastMove.row;
                int adjacentSquareCol = lastMove.col;
                // Steps to the square on the other side of the last move's side. That square
                // shares the side just selected.
                if (lastMove.side == Side.TOP) adjacentSquareRow--;
                else if (lastMove.side == Side.BOTTOM) adjacentSquareRow++;
                else if (lastMove.side == Side.LEFT) adjacentSquareCol--;
                else adjacentSquareCol++;
                if (adjacentSquareRow >= 0 && adjacentSquareRow < height && // on Board
                        adjacentSquareCol >= 0 && adjacentSquareCol < width &&
                        (SelectedSidesCount[squares[adjacentSquareRow * width + adjacentSquareCol] &
                                ALL_SIDES_MASK] == 3))
                    squareToFinish = adjacentSquareRow * width + adjacentSquareCol;
            }
        }
        int s = 0;
        // Fallback: the first three-sided square in row-major order.
        while (squares != null && s < numSquares && squareToFinish == -1) { // == -1 mean haven't found one yet.
            if (SelectedSidesCount[squares[s] & ALL_SIDES_MASK] == 3)  squareToFinish = s;
            s++;
        }
        if (squareToFinish != -1) {
            byte curSqr = squares[squareToFinish];
            Side s2Comp = null;
            // A three-sided square has exactly one clear bit, so exactly one branch matches.
            if ((Side.TOP.mask & curSqr) == 0)         s2Comp = Side.TOP;     // not selected
            else if ((Side.BOTTOM.mask & curSqr) == 0) s2Comp = Side.BOTTOM;
            else if ((Side.LEFT.mask & curSqr) == 0)   s2Comp = Side.LEFT;
            else if ((Side.RIGHT.mask & curSqr) == 0)  s2Comp = Side.RIGHT;
            // selectSide also selects the mirror side, which may complete the neighbour too.
            selectSide(s2Comp, squareToFinish % width, squareToFinish / width, who);
            // This is a new Move, separate from the one selectSide pushed.
            m = new Move(squareToFinish % width, squareToFinish / width, s2Comp, who);
        } else m = null;
        return m;
    }

    /**
     * Setting player one's count alone is enough to mark both counts stale.
     */
    private void resetNumCompleted() { numCompletedPlayerOne = -1; }

    /**
     * Returns a boolean indicating whether or not the side was just selected.
     *
     * @param side Which side of the square is being selected. Top=north, Bottom=south, etc.
     * @param col  The column the square is in.  0 = leftmost square.
     * @param row  The row the square is in.  0 = topmost row.
     * @param who  Which player is making the move.  Will only have an effect if this move completes
     * a square.
     * @return True if the side wasn't already selected and thus this move worked.
     */
    private boolean selectOneSide(Side side, int col, int row, Player who) {
        boolean retVal = false;
        if (squares == null) ; // nada
        else if (col < 0 || col >= width || row < 0 || row >= height) ; // nada
        else {
            byte curSqr = squares[row * width + col];
            if (!isSideSelected(curSqr, side)) {
                squares[row * width + col] |= side.mask;
                // Credit goes to whoever adds the fourth side, whether that side is the primary
                // one or a mirror.
                if ((squares[row * width + col] & ALL_SIDES_MASK) == ALL_SIDES_MASK) {
                    squares[row * width + col] |= (who == Player.PLAYER_ONE) ? COMPLETED_BY_PLAYER_ONE
                            : COMPLETED_BY_PLAYER_TWO;
                }
                retVal = true;
                // Any change to a side invalidates the cached counts.
                resetNumCompleted();
            }
        }
        return retVal;
    }
    /**
     * Given a row, col, and side, unselects the side (turns the bit to 0).  Won't unselect a
     * side that isn't selected.  Any completed-by flag of the square is cleared as well.
     *
     * @param side Which side of the square is being unselected. Top=north, Bottom=south, etc.
     * @param col  The column the square is in.  0 = leftmost square.
     * @param row  The row the square is in.  0 = topmost row.
     * @return True if the move was valid - i.e. the indicated side WAS currently selected.
     */
    private boolean unselectOneSide(Side side, int col, int row) {
        boolean retVal = false;
        if (squares == null) ;  // nada
        else if (col < 0 || col >= width || row < 0 || row >= height) ;  // nada
        else {
            byte curSqr = squares[row * width + col];
            if (isSideSelected(curSqr, side)) {
                // Clear the side bit, then drop the completed-by flag.
                this.squares[row * width + col] = (byte)
                        (this.squares[row * width + col] ^ side.mask);
                // XOR cleared the side because its bit was known to be set. This mask then drops
                // the completed-by bits, since the square is no longer complete.
                this.squares[row * width + col]  &= ALL_SIDES_MASK;
                retVal = true;
                resetNumCompleted();
            }
        }
        return retVal;
    }

    @Override
    public String toString() {
        String retVal;
        // The renderer rejected the size, so there are no squares to draw.
        if (squares == null) retVal = "Board too big.";
        else {
            String eol = System.getProperty("line.separator");
            StringBuffer boardStr = new StringBuffer();

            // Display letters across the top of the board
            char curCol = 'A';
            boardStr.append("    ");
            for (int col = 0; col < width; col++) {
                boardStr.append(curCol++).append(" ");
            }
            boardStr.append(eol);

            for (int row = 0; row < height; row++) {
                boolean onLastRow = (row == (height - 1));
                boardStr.append("   ");
                for (int col = 0; col < width; col++) {
                    boolean onLastCol = col == (width - 1);
                    boardStr.append(".").append(horizEdge(isTopSelected(squares[row * width + col])));
                    if (onLastCol) boardStr.append(".");
                }
                boardStr.append(eol);

                boardStr.append(" ").append(row + 1).append(" ");  // numbers along left edge of board
                for (int col = 0; col < width; col++) {
                    boolean onLastCol = col == (width - 1);
                    boardStr.append(vertEdge(isLeftSelected(squares[row * width + col])))
                            .append(completedBy(squares[row * width + col]));
                    if (onLastCol) boardStr.append(vertEdge(isRightSelected(squares[row * width + col])));
                }
                boardStr.append(eol);

                if (onLastRow) {
                    boardStr.append("   ");
                    for (int col = 0; col < width; col++) {
                        boolean onLastCol = col == (width - 1);
                        boardStr.append(".").append(horizEdge(isBottomSelected(squares[row * width + col])));
                        if (onLastCol) boardStr.append(".");
                    }
                    boardStr.append(eol);
                }
            }
            // Scores for player one and player two follow the grid.
            boardStr.append("Robin: ").append(getNumCompleted(Player.PLAYER_ONE))
                    .append("  Computer: ").append(getNumCompleted(Player.PLAYER_TWO));
            retVal = boardStr.toString();
        }
        return retVal;
    }

    private char horizEdge(boolean isSelected) { return (isSelected)? '-' : ' '; }

    private char vertEdge(boolean isSelected) { return (isSelected)? '|' : ' '; }

    private char completedBy(byte b) {
        char c;
        // Valid square bytes shift to 0..3. The value 3, both flags set, shows as blank.
        switch (b >> 4) {
            case 1: c = '1'; break;
            case 2: c = '2'; break;
            default: c = ' '; break;
        }
        return c;
    }

    /**
     * An off-board neighbour counts as passing. Without this check, NOT_A_SQUARE would read as
     * four sides and fail.
     */
    private boolean bothUnderTwoSelected(byte one, byte two) {
        return ((one == NOT_A_SQUARE) || (one != NOT_A_SQUARE) && getNumSidesSelected(one) < 2) &&
               ((two == NOT_A_SQUARE) || (two != NOT_A_SQUARE) && getNumSidesSelected(two) < 2);
    }

    /**
     * Returns NOT_A_SQUARE when off the board or when the board has no squares.
     */
    private byte getSquareAt(int col, int row) {
        byte square = NOT_A_SQUARE;
        if (squares != null && col >= 0 && col < width && row >= 0 && row < height)
            square = squares[row * width + col];
        return square;
    }

    /**
     * Off the board, NOT_A_SQUARE has every bit set, so these position variants report the side as
     * selected.
     */
    public boolean isTopSelected(int col, int row)    { return isSideSelected(getSquareAt(col, row), Side.TOP); }
    public boolean isTopSelected(byte sqr)            { return isSideSelected(sqr, Side.TOP); }
    public boolean isLeftSelected(int col, int row)   { return isSideSelected(getSquareAt(col, row), Side.LEFT); }
    public boolean isLeftSelected(byte sqr)           { return isSideSelected(sqr, Side.LEFT); }
    public boolean isRightSelected(int col, int row)  { return isSideSelected(getSquareAt(col, row), Side.RIGHT); }
    public boolean isRightSelected(byte sqr)          { return isSideSelected(sqr, Side.RIGHT); }
    public boolean isBottomSelected(int col, int row) { return isSideSelected(getSquareAt(col, row), Side.BOTTOM);}
    public boolean isBottomSelected(byte sqr)         { return isSideSelected(sqr, Side.BOTTOM); }

    /**
     * Masks are 1..8, so the masked value is positive whenever the bit is set.
     */
    public boolean isSideSelected(byte sqr, Side side) { return (side.mask & sqr) > 0; }

    /**
     * Returns null for uncompleted squares and off-board positions, since NOT_A_SQUARE masks to
     * 0x30.
     */
    public Player completedBy(int col, int row) {
        byte curSqr = getSquareAt(col, row);
        Player who;
        switch(curSqr & COMPLETED_BY_MASK) {
            case COMPLETED_BY_PLAYER_ONE : who = Player.PLAYER_ONE; break;
            case COMPLETED_BY_PLAYER_TWO : who = Player.PLAYER_TWO; break;
            default: who = null;
        }
        return who;
    }
}
