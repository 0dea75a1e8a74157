/*
 * Plays moves by touching the board view and checks turns, timing and the end of a game, against a
 * human or the 'Droid. Touches go through AppDriver, which hits the middle of a side as it is
 * drawn. The 'Droid's replies are released by advancing the main looper 400 ms. The last tests
 * read the game-over dialog and the saved high-score preference.
 */
package com.milato.androidsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.milato.androidsquares.Squares.Difficulty;
import com.milato.androidsquares.Squares.Opponent;
import com.milato.squares.Board;
import com.milato.squares.Board.Player;
import com.milato.squares.Board.Side;
import com.milato.squares.HighScores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SquaresPlayTest {

	@Test
	public void touchedSideIsTakenAndTheTurnPasses() {
		Squares activity = AppDriver.launch(5, 7, Opponent.DROID, Difficulty.REALLY_HARD).get();
		// BOTTOM of (1,2) is the same line as TOP of (1,3), and the board records the move under
		// the lower square's TOP.
		AppDriver.touch(activity, 1, 2, Side.BOTTOM);

		Board board = AppDriver.board(activity);
		assertTrue(board.isBottomSelected(1, 2));
		assertTrue(board.isTopSelected(1, 3));
		assertTrue(board.isTheLastSelected(1, 3, Side.TOP));
		assertEquals(Player.PLAYER_TWO, AppDriver.curPlayer(activity));
		// The side just drawn gets its own image: a horizontal line.
		SquaresBoardView view = AppDriver.view(activity);
		// No frame has been drawn since the move, so the image has no bounds yet.
		assertTrue(view.lastSelectedImage.getBounds().isEmpty());
		AppDriver.drawFrame(activity);
		assertTrue(view.lastSelectedImage.getBounds().width() > view.lastSelectedImage.getBounds().height());
	}

	@Test
	public void droidAnswersEachMoveAfter400msAtEachDifficulty() {
		for (Difficulty diff : Difficulty.values()) {
			Squares activity = AppDriver.launch(3, 3, Opponent.DROID, diff).get();
			Board board = AppDriver.board(activity);
			AppDriver.touch(activity, 0, 0, Side.TOP);
			// A 3x3 board has 3*4 + 4*3 = 24 sides; Player One's touch leaves 23.
			assertEquals(23, board.getAllMoves().size());

			// Split into 399 ms and 1 ms to pin the delay: no answer before 400 ms, an answer at
			// exactly 400.
			ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS);
			assertEquals(diff + " moved early", 23, board.getAllMoves().size());
			ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
			assertEquals(diff + " did not answer", 22, board.getAllMoves().size());
			assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
			// Player One moves again; a touch during the 'Droid's turn is then ignored.
			SquareAndSide free = board.getAllMoves().get(0);
			AppDriver.touch(activity, free.col, free.row, free.side);
			assertEquals(Player.PLAYER_TWO, AppDriver.curPlayer(activity));
			// The touch goes to a free side, so only the 'Droid's turn can explain why the count
			// stays at 21.
			free = board.getAllMoves().get(0);
			AppDriver.touch(activity, free.col, free.row, free.side);
			assertEquals(diff.toString(), 21, board.getAllMoves().size());
		}
	}

	@Test
	public void twoPlayersAlternateAndCompletingASquareKeepsTheTurn() {
		Squares activity = AppDriver.launch(5, 7, Opponent.HUMAN, Difficulty.EASY).get();
		Side[] sides = {Side.TOP, Side.LEFT, Side.RIGHT, Side.BOTTOM};
		// TOP and LEFT each pass the turn, and RIGHT passes it back to Player Two. BOTTOM then
		// completes (0,0) for Player Two, who keeps the turn.
		Player[] after = {Player.PLAYER_TWO, Player.PLAYER_ONE, Player.PLAYER_TWO, Player.PLAYER_TWO};
		for (int i = 0; i < sides.length; i++) {
			AppDriver.touch(activity, 0, 0, sides[i]);
			// A full second of idling shows that no delayed task changes the turn between humans.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(sides[i].toString(), after[i], AppDriver.curPlayer(activity));
		}
		assertEquals(Player.PLAYER_TWO, AppDriver.board(activity).completedBy(0, 0));
		List<String> texts = AppDriver.drawFrame(activity);
		assertTrue(texts.toString(), texts.contains("Player One: 0") && texts.contains("Player Two: 1"));
	}

	@Test
	public void gameOverBetweenHumansNamesTheWinnerAndRecordsNoScore() {
		Squares activity = AppDriver.launch(1, 1, Opponent.HUMAN, Difficulty.EASY).get();
		for (Side side : new Side[] {Side.TOP, Side.LEFT, Side.RIGHT, Side.BOTTOM})
			AppDriver.touch(activity, 0, 0, side);

		AlertDialog gameOver = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gameOver.isShowing());
		assertEquals("Oh Snap!", shadowOf(gameOver).getTitle().toString());
		// Player Two drew the fourth side, so the 1x1 game ends 1 to 0 in Player Two's favour.
		assertEquals("Player Two kicked Player One's butt 1 to 0", shadowOf(gameOver).getMessage().toString());
		// An empty preference means no high score was stored for a game between humans.
		assertEquals("", AppDriver.prefs().getString("highScorePref", ""));
	}

	@Test
	public void wholeGameAgainstReallyHardEndsInGameOverAndASavedHighScore() {
		Squares activity = AppDriver.launch(4, 3, Opponent.DROID, Difficulty.REALLY_HARD).get();
		Board board = AppDriver.board(activity);
		for (int turns = 0; !board.isBoardComplete(); turns++) {
			// Bounds the loop so a stuck game fails instead of hanging.
			assertTrue("game did not end", turns < 200);
			if (AppDriver.curPlayer(activity) == Player.PLAYER_ONE) {
				List<SquareAndSide> moves = board.getAllMoves();
				// Player One takes the middle one of the free sides.
				SquareAndSide move = moves.get(moves.size() / 2);
				AppDriver.touch(activity, move.col, move.row, move.side);
			} else {
				// On the 'Droid's turn only time passes; its move comes after 400 ms.
				ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			}
		}
		int one = board.getNumCompleted(Player.PLAYER_ONE);
		int two = board.getNumCompleted(Player.PLAYER_TWO);
		// A 4x3 board has 12 squares, and all are taken when the loop ends.
		assertEquals(12, one + two);

		AlertDialog gameOver = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gameOver.isShowing());
		assertNotNull(shadowOf(gameOver).getTitle());
		String msg = shadowOf(gameOver).getMessage().toString();
		// The message gives the winner's count first, then the high-score table for this board.
		assertTrue(msg, msg.contains(Math.max(one, two) + " to " + Math.min(one, two)
				+ "\n\nHigh Scores for 4x3 on Really Hard:\n\n"));
		// Table rows list Player One's count first.
		assertTrue(msg, msg.contains(" " + one + " to " + two + " ("));

		String saved = AppDriver.prefs().getString("highScorePref", "");
		assertTrue(saved, saved.startsWith("3,3,4&"));
		// Clears the scores in memory, so the relaunch must reload them from the preference.
		HighScores.FromSerializedString("");
		AppDriver.launch();
		// Looked up as 3x4 though the game was 4x3: the saved key starts 3,3,4, and this lookup
		// finds it.
		List<HighScores.Score> scores = HighScores.GetHighScoresForBoard(Difficulty.REALLY_HARD, 3, 4).getPlayerOneScores();
		assertEquals(1, scores.size());
		assertEquals(one, scores.get(0).getPlayerOneSquares());
	}
}
