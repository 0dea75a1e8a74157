/*
 * Tests Board on its own: selecting sides and the mirrors they share, crediting completed squares,
 * undo, and the move lists that play draws from. Boards are built with a size check that accepts.
 * One test builds a board whose check rejects, to show such a board offers no squares.
 */
package com.milato.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milato.squares.Board.Player;
import com.milato.squares.Board.Side;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric's runner supplies android.util.Log, which Board calls.
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    static Board board(int width, int height) {
        // The lambda answers the size check that Board takes; returning true accepts any size.
        return new Board(width, height, (w, h) -> true);
    }

    @Test
    public void aSideSelectsItsMirrorOnceAndOnlyOnTheBoard() {
        Board b = board(3, 2);
        // RIGHT of (0,0) and LEFT of (1,0) are one line, so both report selected and the move is
        // recorded under LEFT of (1,0).
        assertTrue(b.selectSide(Side.RIGHT, 0, 0, Player.PLAYER_ONE));
        assertTrue(b.isLeftSelected(1, 0));
        assertTrue(b.isTheLastSelected(1, 0, Side.LEFT));
        // Selecting the mirror again fails, since the line is already drawn.
        assertFalse(b.selectSide(Side.LEFT, 1, 0, Player.PLAYER_TWO));
        // Column 3 and row -1 lie off a 3x2 board, so both selects fail.
        assertFalse(b.selectSide(Side.TOP, 3, 0, Player.PLAYER_ONE));
        assertFalse(b.selectSide(Side.TOP, 0, -1, Player.PLAYER_ONE));
        // A side on the bottom edge has no mirror and is recorded as itself.
        assertTrue(b.selectSide(Side.BOTTOM, 2, 1, Player.PLAYER_ONE));
        assertTrue(b.isTheLastSelected(2, 1, Side.BOTTOM));
        // A 3x2 board has 3*3 + 4*2 = 17 sides; two selects succeeded, leaving 15.
        assertEquals(15, b.getAllMoves().size());
    }

    @Test
    public void theFourthSideCreditsItsPlayerEvenThroughAMirror() {
        Board b = board(2, 1);
        b.selectSide(Side.TOP, 0, 0, Player.PLAYER_ONE);
        b.selectSide(Side.LEFT, 0, 0, Player.PLAYER_ONE);
        b.selectSide(Side.BOTTOM, 0, 0, Player.PLAYER_ONE);
        b.selectSide(Side.TOP, 1, 0, Player.PLAYER_ONE);
        b.selectSide(Side.RIGHT, 1, 0, Player.PLAYER_ONE);
        b.selectSide(Side.BOTTOM, 1, 0, Player.PLAYER_ONE);
        // Each square now has three sides: (0,0) lacks RIGHT and (1,0) lacks LEFT, which are the
        // same line.
        assertTrue(b.hasThreeSidedSquares());
        assertEquals(2, b.getThreeSidedSquares().size());
        assertEquals(0, b.getNumCompleted(Player.PLAYER_TWO));

        // One shared side completes both squares for the player who draws it.
        b.selectSide(Side.LEFT, 1, 0, Player.PLAYER_TWO);
        assertEquals(Player.PLAYER_TWO, b.completedBy(0, 0));
        assertEquals(Player.PLAYER_TWO, b.completedBy(1, 0));
        assertEquals(2, b.getNumCompleted(Player.PLAYER_TWO));
        assertEquals(0, b.getNumCompleted(Player.PLAYER_ONE));
        assertTrue(b.isBoardComplete());
        // The text form marks both squares with player 2.
        assertTrue(b.toString().contains(" 1 |2|2|"));
    }

    @Test
    public void undoClearsTheSideItsMirrorAndTheCredit() {
        Board b = board(2, 1);
        // Undo on an empty history returns null.
        assertNull(b.undo());
        for (Side s : new Side[] {Side.TOP, Side.LEFT, Side.BOTTOM})
            b.selectSide(s, 0, 0, Player.PLAYER_ONE);
        b.selectSide(Side.RIGHT, 0, 0, Player.PLAYER_TWO);
        assertEquals(1, b.getNumCompleted(Player.PLAYER_TWO));
        b.selectSide(Side.TOP, 1, 0, Player.PLAYER_ONE);

        // The side drawn before is the last selected again, as the view looks it up.
        assertEquals(Side.TOP, b.undo().side);
        // LEFT of (1,0) is how the earlier RIGHT of (0,0) was recorded.
        assertTrue(b.isTheLastSelected(1, 0, Side.LEFT));
        Move undone = b.undo();
        assertEquals(Side.RIGHT, undone.side);
        assertEquals(Player.PLAYER_TWO, undone.player);
        assertFalse(b.isRightSelected(0, 0));
        assertFalse(b.isLeftSelected(1, 0));
        assertNull(b.completedBy(0, 0));
        assertEquals(0, b.getNumCompleted(Player.PLAYER_TWO));
        // The last selected side is now BOTTOM of (0,0), the third side Player One drew, and three
        // moves remain to undo.
        assertTrue(b.isTheLastSelected(0, 0, Side.BOTTOM));
        assertTrue(b.canUndo());
    }

    @Test
    public void goodMovesLeaveNoThreeSidedSquareAndAllMovesCountEveryFreeSide() {
        Board b = board(3, 2);
        assertEquals(17, b.getAllMoves().size());
        // On an empty board no side can give a square three sides, so all 17 free sides are good.
        assertEquals(17, b.getGoodMoves().size());

        b.selectSide(Side.TOP, 0, 0, Player.PLAYER_ONE);
        b.selectSide(Side.LEFT, 0, 0, Player.PLAYER_TWO);
        assertEquals(15, b.getAllMoves().size());
        // Square (0,0) has two sides: none of its other two sides is good.
        assertEquals(13, b.getGoodMoves().size());
        // Each good move is tried on a copy, so the board under test stays the same between tries.
        for (com.milato.androidsquares.SquareAndSide m : b.getGoodMoves()) {
            Board copy = new Board(b, false);
            copy.selectSide(m.side, m.col, m.row, Player.PLAYER_ONE);
            assertFalse(m.col + "," + m.row + " " + m.side, copy.hasThreeSidedSquares());
        }
    }

    @Test
    public void theFirstThreeSidedSquareIsTakenAndNothingWithoutOne() {
        Board b = board(3, 1);
        // Null when no square has three sides.
        assertNull(b.selectFirstThreeSidedSquare(Player.PLAYER_TWO));
        for (Side s : new Side[] {Side.TOP, Side.RIGHT, Side.BOTTOM})
            b.selectSide(s, 2, 0, Player.PLAYER_ONE);
        Move m = b.selectFirstThreeSidedSquare(Player.PLAYER_TWO);
        // LEFT is the only missing side of (2,0), and drawing it completes the square for Player
        // Two.
        assertEquals(Side.LEFT, m.side);
        assertEquals(2, m.col);
        assertEquals(Player.PLAYER_TWO, b.completedBy(2, 0));
        assertFalse(b.hasThreeSidedSquares());

        // A board the renderer rejected has no squares to find or take.
        Board rejected = new Board(40, 40, (w, h) -> false);
        assertFalse(rejected.hasThreeSidedSquares());
        assertNull(rejected.selectFirstThreeSidedSquare(Player.PLAYER_TWO));
    }
}
