/*
 * Tests HighScores, which keeps Player One's scores per board size and difficulty and writes them
 * to a text form. The store is static, so it is emptied before each test to keep one test's scores
 * out of the next.
 */
package com.milato.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milato.androidsquares.Squares.Difficulty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

    @Before
    public void clearScores() {
        // Reading an empty string leaves the store with no scores.
        HighScores.FromSerializedString("");
    }

    private static List<HighScores.Score> scores(Difficulty diff, int width, int height) {
        return HighScores.GetHighScoresForBoard(diff, width, height).getPlayerOneScores();
    }

    @Test
    public void theSerializedStringReadsBackPerBoardAndDifficulty() {
        HighScores.GetHighScoresForBoard(Difficulty.HARD, 5, 7).addHighScore(20);
        // 7x5 is the 5x7 board turned, and shares its entry.
        HighScores.GetHighScoresForBoard(Difficulty.HARD, 7, 5).addHighScore(12);
        HighScores.GetHighScoresForBoard(Difficulty.EASY, 3, 3).addHighScore(9);
        String saved = HighScores.ToSerializeString();
        assertTrue(saved, saved.startsWith("2,5,7&"));

        HighScores.FromSerializedString("");
        assertTrue(scores(Difficulty.HARD, 5, 7).isEmpty());
        HighScores.FromSerializedString(saved);
        List<HighScores.Score> hard = scores(Difficulty.HARD, 7, 5);
        assertEquals(2, hard.size());
        // Scores read back best first: 20 before 12.
        assertEquals(20, hard.get(0).getPlayerOneSquares());
        assertEquals(12, hard.get(1).getPlayerOneSquares());
        assertEquals(9, scores(Difficulty.EASY, 3, 3).get(0).getPlayerOneSquares());
        assertTrue(scores(Difficulty.MEDIUM, 5, 7).isEmpty());
    }

    @Test
    public void onlyTheBestFiveAreKept() {
        HighScores.HighScoresForBoard board = HighScores.GetHighScoresForBoard(Difficulty.EASY, 4, 4);
        // Each of the first five scores is accepted while fewer than five are kept.
        for (int score : new int[] {3, 9, 4, 7, 5})
            assertTrue(board.addHighScore(score));
        assertFalse(board.isHighScore(2));
        assertFalse(board.addHighScore(2));
        // A 3 equal to the lowest kept score is still accepted. The 8 then pushes the lowest out,
        // leaving 9, 8, 7, 5, 4.
        assertTrue(board.addHighScore(3));
        assertTrue(board.addHighScore(8));

        int[] kept = new int[5];
        for (int i = 0; i < 5; i++)
            kept[i] = board.getPlayerOneScores().get(i).getPlayerOneSquares();
        assertEquals("[9, 8, 7, 5, 4]", java.util.Arrays.toString(kept));
        assertEquals(5, board.getPlayerOneScores().size());
    }

    @Test
    public void malformedInputLeavesNoScores() {
        HighScores.FromSerializedString("2,5,7&12-01-2026,20");
        // A well-formed one-score string loads one score.
        assertEquals(1, scores(Difficulty.HARD, 5, 7).size());

        // Unreadable input leaves the store empty.
        HighScores.FromSerializedString("not a score");
        assertTrue(HighScores.ToSerializeString().isEmpty());
        // A truncated second entry discards the whole input, not only the bad part.
        HighScores.FromSerializedString("2,5,7&12-01-2026,20#2,5");
        assertTrue(HighScores.ToSerializeString().isEmpty());
        // A score whose text has no comma-separated count reads as -1 squares.
        assertEquals(-1, HighScores.Score.FromSerializedString("12-01-2026").getPlayerOneSquares());
    }
}
