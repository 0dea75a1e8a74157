/*
 * Drives the toolbar menu and its dialogs as a user would, through AppDriver, and checks the
 * board, turn, toasts and saved preferences that result. After each action the main looper is
 * idled so posted work runs before the checks. Timed idles of 400 ms let the 'Droid's delayed move
 * happen. ActivityController.recreate stands in for a rotation, and a second launch inside a test
 * shows what the saved preferences restore.
 */
package com.milato.androidsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.milato.androidsquares.Squares.Difficulty;
import com.milato.androidsquares.Squares.Opponent;
import com.milato.squares.Board;
import com.milato.squares.Board.Player;
import com.milato.squares.Board.Side;
import com.milato.squares.HighScores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SquaresMenuTest {

	/** Picks an item from the toolbar's menu, as a user does. */
	private static void menu(Squares activity, int id) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
		// performIdentifierAction returns false when nothing handles the id, so a missing or
		// unhandled menu entry fails here.
		assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static NewGameDialog openNewGame(Squares activity) {
		menu(activity, R.id.action_newgame);
		NewGameDialog dialog = (NewGameDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newGameSavesItsChoicesAndCancelOrHelpChangeNothing() {
		Squares activity = AppDriver.launch(5, 7, Opponent.DROID, Difficulty.REALLY_HARD).get();
		// A move is made first, so the later canUndo check shows that OK started a fresh board
		// instead of keeping this one.
		AppDriver.touch(activity, 0, 0, Side.TOP);
		NewGameDialog dialog = openNewGame(activity);
		assertEquals("5", text(dialog, R.id.width));
		assertEquals("7", text(dialog, R.id.height));
		Spinner difficulty = (Spinner) dialog.findViewById(R.id.diffSpinner);
		assertEquals(Difficulty.REALLY_HARD.ordinal(), difficulty.getSelectedItemPosition());
		assertEquals("Really Hard", difficulty.getSelectedItem());
		assertTrue(difficulty.isEnabled());

		// An empty size gives 1; the spinner is disabled against a human.
		((EditText) dialog.findViewById(R.id.width)).setText("4");
		((EditText) dialog.findViewById(R.id.height)).setText("");
		difficulty.setSelection(Difficulty.MEDIUM.ordinal());
		// Choosing a human opponent disables the spinner, yet the MEDIUM picked just before is
		// still what gets saved, as the preference check below shows.
		click(dialog, R.id.versusHuman);
		assertFalse(difficulty.isEnabled());
		click(dialog, R.id.OK);
		assertFalse(dialog.isShowing());
		Board board = AppDriver.board(activity);
		assertEquals(4, board.getWidth());
		assertEquals(1, board.getHeight());
		assertFalse(board.canUndo());
		// The view's second name follows the opponent, so it is no longer the 'Droid's.
		assertEquals("Player Two", AppDriver.view(activity).getPlayerTwoName());
		SharedPreferences prefs = AppDriver.prefs();
		assertEquals(1, prefs.getInt("boardHeightPref", 0));
		assertEquals(Difficulty.MEDIUM.ordinal(), prefs.getInt("difficultyPref", -1));

		// Cancel (Back) changes nothing.
		dialog = openNewGame(activity);
		((EditText) dialog.findViewById(R.id.width)).setText("9");
		// Back cancels, so the width typed as 9 must reach neither the board nor the preferences.
		dialog.onBackPressed();
		ShadowLooper.idleMainLooper();
		// assertSame checks identity: the very Board object from before survives, not an equal
		// copy.
		assertSame(board, AppDriver.board(activity));
		assertEquals(4, prefs.getInt("boardWidthPref", 0));

		// Help closes it and shows the instructions.
		dialog = openNewGame(activity);
		click(dialog, R.id.help);
		assertFalse(dialog.isShowing());
		assertSame(board, AppDriver.board(activity));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.instructions) instanceof WebView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The choices come back on the next launch.
		activity = AppDriver.launch().get();
		// A fresh launch reads only the saved preferences, so these values come from the OK above
		// and not from the cancelled dialog.
		assertEquals(4, AppDriver.board(activity).getWidth());
		dialog = openNewGame(activity);
		assertEquals("1", text(dialog, R.id.height));
		assertFalse(((Spinner) dialog.findViewById(R.id.diffSpinner)).isEnabled());
		assertEquals(Difficulty.MEDIUM.ordinal(), dialog.getDifficulty().ordinal());
		assertEquals(Opponent.HUMAN, dialog.getOpponent());
	}

	@Test
	public void undoGoesBackToPlayerOnesMoveAgainstTheDroidAndOneMoveBetweenHumans() {
		Squares activity = AppDriver.launch(5, 7, Opponent.DROID, Difficulty.HARD).get();
		// With no move made, undo only shows a toast.
		menu(activity, R.id.action_undo);
		assertEquals("No moves to undo", ShadowToast.getTextOfLatestToast());
		AppDriver.touch(activity, 0, 0, Side.TOP);
		// A 5x7 board has 5*8 + 6*7 = 82 sides; Player One's touch and the 'Droid's answer after
		// 400 ms leave 80.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		Board board = AppDriver.board(activity);
		assertEquals(80, board.getAllMoves().size());
		menu(activity, R.id.action_undo);
		assertEquals("Last move undone", ShadowToast.getTextOfLatestToast());
		// Against the 'Droid one undo removes both its move and Player One's, so all 82 sides are
		// free again and Player One is to move.
		assertEquals(82, board.getAllMoves().size());
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));

		activity = AppDriver.launch(5, 7, Opponent.HUMAN, Difficulty.HARD).get();
		board = AppDriver.board(activity);
		AppDriver.touch(activity, 0, 0, Side.TOP);
		// Player One draws TOP and Player Two draws LEFT, so the turn is Player One's again.
		AppDriver.touch(activity, 0, 0, Side.LEFT);
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
		// Between humans Back works as undo, removing one move each time.
		pressBack(activity);
		assertEquals(Player.PLAYER_TWO, AppDriver.curPlayer(activity));
		assertFalse(board.isLeftSelected(0, 0));
		assertTrue(board.isTopSelected(0, 0));
		pressBack(activity);
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
		assertFalse(activity.isFinishing());
		// With no move left to undo, Back finishes the activity.
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a full press and release of Back, then idles so any posted work finishes.
	 */
	private static void pressBack(Squares activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void skipIsAllowedOnlyBeforeAnyMoveAndTheDroidThenMoves() {
		Squares activity = AppDriver.launch(5, 7, Opponent.DROID, Difficulty.EASY).get();
		Board board = AppDriver.board(activity);
		// Skipping at the start hands the move to the 'Droid, and the count is already 82 - 1 = 81
		// right after the menu call, with no timed idle.
		menu(activity, R.id.action_skip);
		assertEquals("Turn skipped", ShadowToast.getTextOfLatestToast());
		assertEquals(81, board.getAllMoves().size());
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));

		// A move now exists, so a second skip is refused and neither the board nor the turn
		// changes.
		menu(activity, R.id.action_skip);
		assertEquals("You can only skip your turn if no moves have been made", ShadowToast.getTextOfLatestToast());
		assertEquals(81, board.getAllMoves().size());
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));

		activity = AppDriver.launch(5, 7, Opponent.HUMAN, Difficulty.EASY).get();
		menu(activity, R.id.action_skip);
		// Between humans a skip only passes the turn.
		assertEquals(Player.PLAYER_TWO, AppDriver.curPlayer(activity));
	}

	@Test
	public void instructionsOkSavesShowAtStartForTheNextLaunch() {
		// No preferences are written, so the instructions show as on a first start.
		Squares activity = AppDriver.launch().get();
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		CheckBox showAtStart = (CheckBox) instructions.findViewById(R.id.showAtStart);
		assertTrue(showAtStart.isChecked());
		showAtStart.setChecked(false);
		click(instructions, R.id.OK);
		assertFalse(instructions.isShowing());
		// OK saves the checkbox's state; reading it with true as the default means a missing key
		// would fail.
		assertFalse(AppDriver.prefs().getBoolean("showInsPref", true));

		activity = AppDriver.launch().get();
		// The relaunch opens no dialog, so the latest one is still the dialog closed above.
		assertSame(instructions, ShadowDialog.getLatestDialog());
		menu(activity, R.id.action_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog's checkbox shows the saved preference, not a fixed default.
		assertFalse(((CheckBox) help.findViewById(R.id.showAtStart)).isChecked());
		WebView webView = (WebView) help.findViewById(R.id.instructions);
		assertEquals("file:///android_asset/instructions.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aBoardTooBigShowsItsMessageAndIgnoresTouches() {
		// At 40x40 the view draws its message instead of a board.
		Squares activity = AppDriver.launch(40, 40, Opponent.HUMAN, Difficulty.EASY).get();
		assertTrue(AppDriver.drawFrame(activity).contains("Board too big. "));
		AppDriver.touch(activity, 0, 0, Side.TOP);
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
		// The ignored touch leaves both the turn and the undo history untouched.
		assertFalse(AppDriver.board(activity).canUndo());

		// Skipping to the 'Droid on such a board hands the turn straight back.
		activity = AppDriver.launch(40, 40, Opponent.DROID, Difficulty.REALLY_HARD).get();
		menu(activity, R.id.action_skip);
		// The toast still reports the skip even though nothing was played.
		assertEquals("Turn skipped", ShadowToast.getTextOfLatestToast());
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
	}

	@Test
	public void newGameDropsTheDroidsUnfinishedChain() {
		Squares activity = AppDriver.launch(4, 1, Opponent.DROID, Difficulty.REALLY_HARD).get();
		Board board = AppDriver.board(activity);
		// Tops and bottoms are set on the Board directly, bypassing the activity, so it is still
		// Player One's turn and the row's squares each have two sides.
		for (int col = 0; col < 4; col++) {
			board.selectSide(Side.TOP, col, 0, Player.PLAYER_ONE);
			board.selectSide(Side.BOTTOM, col, 0, Player.PLAYER_ONE);
		}
		// Player One opens the row, and the 'Droid has taken one square of it when a 1x1 game starts.
		AppDriver.touch(activity, 0, 0, Side.LEFT);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(Player.PLAYER_TWO, board.completedBy(0, 0));
		NewGameDialog dialog = openNewGame(activity);
		((EditText) dialog.findViewById(R.id.width)).setText("1");
		((EditText) dialog.findViewById(R.id.height)).setText("1");
		// OK replaces the board with a 1x1 one while the old chain still has moves left.
		click(dialog, R.id.OK);

		board = AppDriver.board(activity);
		AppDriver.touch(activity, 0, 0, Side.TOP);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// A 1x1 board has 4 sides: Player One's move and one 'Droid answer leave 2, so no leftover
		// chain move was played here, and the turn is back with Player One.
		assertEquals(2, board.getAllMoves().size());
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(activity));
	}

	@Test
	public void rotationKeepsTheBoardItsUndoHistoryAndTheCurrentPlayer() {
		ActivityController<Squares> controller = AppDriver.launch(5, 7, Opponent.HUMAN, Difficulty.EASY);
		// Player One draws RIGHT of (2,3), then Player Two draws TOP of (0,0), so Player One is to
		// move when the activity is recreated.
		AppDriver.touch(controller.get(), 2, 3, Side.RIGHT);
		AppDriver.touch(controller.get(), 0, 0, Side.TOP);
		// recreate destroys and rebuilds the activity, as a rotation does; the new instance must
		// restore the board, the history and the player.
		controller.recreate();
		ShadowLooper.idleMainLooper();

		Squares rotated = controller.get();
		Board board = AppDriver.board(rotated);
		assertTrue(board.isRightSelected(2, 3));
		assertEquals(Player.PLAYER_ONE, AppDriver.curPlayer(rotated));
		menu(rotated, R.id.action_undo);
		assertFalse(board.isTopSelected(0, 0));
		assertEquals(Player.PLAYER_TWO, AppDriver.curPlayer(rotated));
		// With TOP of (0,0) undone, the last selected side is the first move, recorded under its
		// mirror, LEFT of (3,3).
		assertTrue(board.isTheLastSelected(3, 3, Side.LEFT));
	}

	@Test
	public void rotationDuringTheDroidsTurnLeavesTheMoveToTheNewActivity() {
		ActivityController<Squares> controller = AppDriver.launch(1, 1, Opponent.DROID, Difficulty.REALLY_HARD);
		Board oldBoard = AppDriver.board(controller.get());
		// Two sides set directly and a touch on the third leave the square three-sided, so the
		// 'Droid is due to take it.
		oldBoard.selectSide(Side.TOP, 0, 0, Player.PLAYER_ONE);
		oldBoard.selectSide(Side.LEFT, 0, 0, Player.PLAYER_ONE);
		AppDriver.touch(controller.get(), 0, 0, Side.RIGHT);
		// The recreate happens before the 400 ms delay has run out.
		controller.recreate();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

		assertEquals(Player.PLAYER_TWO, AppDriver.board(controller.get()).completedBy(0, 0));
		// The old activity's board never gets the closing side, and the finished 1x1 game is
		// recorded once, not twice.
		assertFalse(oldBoard.isBottomSelected(0, 0));
		assertEquals(1, HighScores.GetHighScoresForBoard(Difficulty.REALLY_HARD, 1, 1).getPlayerOneScores().size());
	}
}
