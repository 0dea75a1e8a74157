/*
 * Tests Chain on a 3x1 corridor, where the squares can be taken one after another from the closed
 * end. A Chain built for a player plans its moves without changing the board. The test then plays
 * each planned move through Board.selectSide.
 */
package com.milato.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milato.squares.Board.Player;
import com.milato.squares.Board.Side;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChainTest {

    /** A 3x1 corridor: every top and bottom drawn, the right end closed, the left end open. */
    private static Board corridor() {
        // Of the 10 sides, 7 are drawn here, leaving the LEFT of each column free and (2,0)
        // three-sided.
        Board b = BoardTest.board(3, 1);
        for (int col = 0; col < 3; col++) {
            b.selectSide(Side.TOP, col, 0, Player.PLAYER_ONE);
            b.selectSide(Side.BOTTOM, col, 0, Player.PLAYER_ONE);
        }
        b.selectSide(Side.RIGHT, 2, 0, Player.PLAYER_ONE);
        return b;
    }

    @Test
    public void aSingleChainTakesEverySquareWithoutTouchingTheBoard() {
        Board b = corridor();
        Chain chain = new Chain(b, Player.PLAYER_TWO);

        assertEquals(3, chain.getNumMoves());
        assertEquals(3, chain.getNumSquaresTaken());
        assertTrue(chain.chainCompletedBoard());
        assertFalse(chain.goodMovesAfterChain());
        // Planning left the board untouched, so no square is credited yet.
        assertEquals(0, b.getNumCompleted(Player.PLAYER_TWO));

        while (chain.hasMoreMoves()) {
            Move m = chain.getNextMove();
            assertTrue(b.selectSide(m.side, m.col, m.row, m.player));
        }
        assertEquals(3, b.getNumCompleted(Player.PLAYER_TWO));
        assertTrue(b.isBoardComplete());
    }

    @Test
    public void aDoubleCrossLeavesTheLastTwoSquaresToOneMove() {
        Board b = corridor();
        Chain chain = new Chain(b, Player.PLAYER_TWO);
        assertTrue(chain.canDoubleCross());
        assertEquals(3, chain.getNumMoves());
        // The double cross gives up the last two squares, so the two planned moves now take only
        // one square.
        assertTrue(chain.performDoublecross());
        assertEquals(2, chain.getNumMoves());

        Move m;
        while ((m = chain.getNextMove()) != null)
            b.selectSide(m.side, m.col, m.row, m.player);
        assertEquals(1, b.getNumCompleted(Player.PLAYER_TWO));
        // The one free side left is the line between (0,0) and (1,0), and each of those squares
        // has three sides.
        assertEquals(1, b.getAllMoves().size());
        // The opponent's one move takes both squares that were left.
        assertTrue(b.selectSide(Side.RIGHT, 0, 0, Player.PLAYER_ONE));
        assertEquals(2, b.getNumCompleted(Player.PLAYER_ONE));
    }
}
