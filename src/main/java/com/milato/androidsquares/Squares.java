package com.milato.androidsquares;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.milato.squares.Board;
import com.milato.squares.Board.Player;
import com.milato.squares.Board.Side;
import com.milato.squares.BoardRenderer;
import com.milato.squares.Chain;
import com.milato.squares.HighScores;
import com.milato.squares.HighScores.Score;
import com.milato.squares.Move;

import java.text.DateFormat;
import java.util.List;

/**
 * This activity is also the touch listener for the board view, the Runnable posted for computer
 * moves, and the renderer handed to every Board it creates.
 */
public class Squares extends AppCompatActivity implements OnTouchListener, Runnable, BoardRenderer {
	public static final String TAG = "Squares";
	private static final boolean DEBUG = false;												// Whether to do extra debug logging.

	/**
	 * The ordinal of each constant is what gets saved in preferences, so reordering or inserting
	 * constants changes what a saved value means.
	 */
	public enum Opponent {
		HUMAN, DROID;

		/**
		 * Turns a saved ordinal back into an Opponent. Any index outside values(), such as a
		 * negative or too-large number, falls back to DROID instead of throwing.
		 */
		public static Opponent fromInt(int i) {
			Opponent opp;
			try {
				opp = Opponent.values()[i];
			} catch (Exception e) {
				opp = Opponent.DROID;
			}
			return opp;
		}
	}

	/**
	 * The ordinals are saved in preferences, so the order of these constants must stay fixed.
	 */
	public enum Difficulty {
		EASY("Easy"), MEDIUM("Medium"), HARD("Hard"), REALLY_HARD("Really Hard");
		private String displayAs;

		Difficulty(String displayAs) {
			this.displayAs = displayAs;
		}

		public String getDisplayAs() {
			return displayAs;
		}

		/**
		 * Same rule as Opponent: an out-of-range index gives REALLY_HARD.
		 */
		public static Difficulty fromInt(int i) {
			Difficulty diff;
			try {
				diff = Difficulty.values()[i];
			} catch (Exception e) { diff = Difficulty.REALLY_HARD; }
			return diff;
		}
	}

	// For configuration data that needs to persist across screen rotations.
	private class SquaresConfig {
		Board board;
		Player curPlayer;
		boolean gameOverDisplayed;
		boolean highScoreRecorded;
		Handler compMoveHandler;
		Runnable computerMoveTask;
	}

	// Common Constants
	private static final int COMPUTER_SPEED = 400;				// Milliseconds to delay between computer moves.

	private static final int NEWGAME_DIALOG_ID = 1;
	private static final int OPTIONS_DIALOG_ID = 2;

	// Preference keys.
	private static final String BOARD_WIDTH_PREF = "boardWidthPref";
	private static final String BOARD_HEIGHT_PREF = "boardHeightPref";
	private static final String OPPONENT_PREF = "opponentPref";
	private static final String DIFFICULTY_PREF = "difficultyPref";
	private static final String SHOW_INS_PREF = "showInsPref";
	private static final String HIGH_SCORE_PREF = "highScorePref";

	// Members
	public static int ScreenWidth = -1;							// Width of the screen in pixels.
	public static int ScreenHeight = -1;						// Height of the screen in pixels.
	private int mBoardWidth = 5;								// Width of board in squares.
	private int mBoardHeight = 7;								// Height of board in squares.
	private Difficulty mDifficulty = Difficulty.REALLY_HARD;	// Difficulty level.
	private Opponent mOpponent = Opponent.DROID;
	private boolean mGameOverDisplayed = false;					// Keeps track of whether the game over dialog has been displayed.
	private boolean mHighScoreRecorded = false;					// Whether the high score for the current game has already been recorded.
	private boolean mShowInsAtStart;							// Whether to show the instructions dialog at start.
	private Board mBoard;										// The model for the game itself.
	private Player mCurPlayer;									// Which player's turn it is.
	private Chain mChain = null;								// Which chain of moves currently in process.
	private Dialog mInstructionsDialog;
	private NewGameDialog mNewGameDialog;						// The new game dialog.
	private ActionsDialog mOptionsDialog;						// The game actions (New Game, Undo, etc.) dialog.
	private SquaresBoardView mSquaresBoardView;					// The view that displays the board.
	private Handler mCompMoveHandler;							// For the runnable that will do the computer's moves.

	// Called when the activity is first created or configuration changes (e.g. screen rotate or keyboard open).
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		ScreenWidth = size.x;
		ScreenHeight = size.y;

		// Retrieve persistent preferences from the SharedPreferences.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// These defaults match the field initializers, 5 by 7 squares, and apply until the New
		// Game dialog saves other values.
		mBoardWidth = prefs.getInt(BOARD_WIDTH_PREF, 5);
		mBoardHeight = prefs.getInt(BOARD_HEIGHT_PREF, 7);
		mOpponent = Opponent.fromInt(prefs.getInt(OPPONENT_PREF, Opponent.DROID.ordinal()));
		mDifficulty = Difficulty.fromInt(prefs.getInt(DIFFICULTY_PREF, Difficulty.REALLY_HARD.ordinal()));
		mShowInsAtStart = prefs.getBoolean(SHOW_INS_PREF, true);
		// Loads the saved high scores into the static HighScores state. The empty default is used
		// when nothing has been saved yet.
		HighScores.FromSerializedString(prefs.getString(HIGH_SCORE_PREF, ""));

		mNewGameDialog = new NewGameDialog(this);		// Initialize the new game dialog.
		mNewGameDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onNewGameDialogDismissed();
			}
		});

		mOptionsDialog = new ActionsDialog(this);		// The options dialog.
		mOptionsDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onActionsDialogDismissed();
			}
		});

		// Set up UI components.
		setContentView(R.layout.squares_main);
		Toolbar mainToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mainToolbar);

		boolean configChanged = false;										// Whether this is a config change or new activity start.
		// The retained instance is non-null only after a configuration change. The board restored
		// here is the copy made in onRetainCustomNonConfigurationInstance, and the instructions
		// dialog is not shown again.
		if (getLastCustomNonConfigurationInstance() != null) {				// If this is a configuration change, restore persistent objects.
			configChanged = true;
			SquaresConfig config = (SquaresConfig) getLastCustomNonConfigurationInstance();
			mBoard = config.board;
			mCurPlayer = config.curPlayer;
			mGameOverDisplayed = config.gameOverDisplayed;
			mHighScoreRecorded = config.highScoreRecorded;
		} else {
			mBoard = new Board(mBoardWidth, mBoardHeight, this);			// Create the board.
			mCurPlayer = Player.PLAYER_ONE;
			mCompMoveHandler = new Handler();		// Create the handler for posting the computer move task.
			if (mShowInsAtStart)					// Show the instructions dialog, if so configured.
				showInstructionsDialog();
		}
		// A new Handler is made on every onCreate, so the resume post below goes through this
		// instance's handler. That post does nothing unless run() finds it is the computer's turn.
		mCompMoveHandler = new Handler();

		// Initialize the SquaresBoardView.
		mSquaresBoardView = ((SquaresBoardView) findViewById(R.id.boardView));	// The view that draws and handles input for the board.
		mSquaresBoardView.setBoard(mBoard);						// Let the view retrieve data from the model.
		setPlayerNames();
		mSquaresBoardView.setCurrentPlayer(mCurPlayer);
		mSquaresBoardView.setOnTouchListener(this);
		mSquaresBoardView.setHapticFeedbackEnabled(true);
		mSquaresBoardView.requestFocus();

		// If this is a restart after a configuration change, post the computer move task.
		if (configChanged)
			mCompMoveHandler.postDelayed(this, 0);
	} // onCreate.

	// Finds out whether the board is going to be displayable.
	public boolean isBoardDisplayable(int width, int height) {
		return SquaresBoardView.isBoardDisplayable(width, height);
	} // isBoardDisplayable.

	// Displays the instructions dialog.
	protected void showInstructionsDialog() {
		mInstructionsDialog = new Dialog(this);
		mInstructionsDialog.setContentView(R.layout.instructions_dialog);
		mInstructionsDialog.setTitle("Squares - Instructions");

		Button okButton = (Button) mInstructionsDialog.findViewById(R.id.OK);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.OK:
					// The checkbox value is saved only through OK. Closing the dialog any other
					// way leaves the preference unchanged.
					CheckBox showInsCb = (CheckBox) mInstructionsDialog.findViewById(R.id.showAtStart);
					saveShowInstructionsPreference(showInsCb.isChecked());
					mInstructionsDialog.dismiss();
					break;
				} // switch.
			} // onClick.
		});

		CheckBox showInsCb = (CheckBox) mInstructionsDialog.findViewById(R.id.showAtStart);
		showInsCb.setChecked(mShowInsAtStart);
		WebView wv = (WebView) mInstructionsDialog.findViewById(R.id.instructions);
		wv.loadUrl("file:///android_asset/instructions.html");
		mInstructionsDialog.show();
	} // showInstructionsDialog.

	// Saves the new value from the instructions dialog for whether to show it at game startup.
	protected void saveShowInstructionsPreference(boolean showIns) {
		mShowInsAtStart = showIns;
		SharedPreferences settings = getPreferences(MODE_PRIVATE);		// Get a SharedPreferences editor.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SHOW_INS_PREF, mShowInsAtStart);
		// commit() writes synchronously and returns whether it succeeded. That result is ignored
		// here.
		editor.commit();			// Apply changes.
	} // saveShowInstructionsPreference.

	// Saves the high scores into a persistent Preference.
	protected void saveHighScoresAsPreference() {
		String highScoreStr = HighScores.ToSerializeString();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);		// Get a SharedPreferences editor.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HIGH_SCORE_PREF, highScoreStr);
		editor.commit();			// Apply changes.
	} // saveHighScoresAsPreference.

	/**
	 * Hands out the dialogs built in onCreate. onPrepareDialog refreshes them each time they are
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case NEWGAME_DIALOG_ID:
			dialog = mNewGameDialog;
			break;
		case OPTIONS_DIALOG_ID:
			dialog = mOptionsDialog;
			break;
		default:
			dialog = null;
			break;
		} // switch.

		return dialog;
	} // onCreateDialog.

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case NEWGAME_DIALOG_ID:
			// The dialog is reset and then loaded with the current settings on every show.
			mNewGameDialog.reset();
			mNewGameDialog.setWidth(mBoardWidth);
			mNewGameDialog.setHeight(mBoardHeight);
			mNewGameDialog.setOpponent(mOpponent);
			mNewGameDialog.setDifficulty(mDifficulty);
			break;
		case OPTIONS_DIALOG_ID:
			// Whether Undo is offered depends on the board having recorded moves.
			mOptionsDialog.reset(mBoard.canUndo());
			break;
		} // switch.
	} // onPrepareDialog.

	// Called when the NewGameDialog is dismissed.
	public void onNewGameDialogDismissed() {
		boolean reinitBoardView = false;
		if (!mNewGameDialog.isCancelled()) {							// If the dialog was not cancelled, get the user's selections from it.
			Log.d(TAG, "New Game dialog was dismissed normally");
			// Help closes this dialog without starting a game, and the settings stay as they were.
			if (mNewGameDialog.getHelpClicked()) {						// If the user clicked the help button.
				mNewGameDialog.reset();
				showInstructionsDialog();
			} else {
				mBoardWidth = mNewGameDialog.getWidth();
				mBoardHeight = mNewGameDialog.getHeight();
				mOpponent = mNewGameDialog.getOpponent();
				mDifficulty = mNewGameDialog.getDifficulty();
				reinitBoardView = true;

				// Store the chosen options in persistent preferences.
				SharedPreferences settings = getPreferences(MODE_PRIVATE);		// Get a SharedPreferences editor.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(BOARD_WIDTH_PREF, mBoardWidth);
				editor.putInt(BOARD_HEIGHT_PREF, mBoardHeight);
				editor.putInt(OPPONENT_PREF, mOpponent.ordinal());
				editor.putInt(DIFFICULTY_PREF, mDifficulty.ordinal());
				editor.commit();			// Apply changes.
			} // if.
		} // if.
		else
			Log.d(TAG, "New Game dialog was cancelled");

		// A new game discards the old board with its undo history. Player one always moves first,
		// and the high-score flag is cleared so the new game can record one score.
		if (reinitBoardView) {
			mBoard = new Board(mBoardWidth, mBoardHeight, this);
			mChain = null;
			mSquaresBoardView.setBoard(mBoard);
			setPlayerNames();
			mGameOverDisplayed = false;
			mHighScoreRecorded = false;
			mCurPlayer = Player.PLAYER_ONE;
			mSquaresBoardView.setCurrentPlayer(mCurPlayer);
			mSquaresBoardView.invalidate();
		}
	} // onNewGameDialogDismissed.

	// Called when the ActionsDialog is dismissed.
	public void onActionsDialogDismissed() {
		Log.d(TAG, "Actions dialog was dismissed");
		if (!mOptionsDialog.isCancelled()) {
			if (mOptionsDialog.getNewGameClicked())
				showDialog(NEWGAME_DIALOG_ID);
			else if (mOptionsDialog.getUndoClicked())
				undoLastMove();
			else if (mOptionsDialog.getSkipClicked()) {
				// Against the computer, a skip hands the turn to PLAYER_TWO and plays one computer
				// move directly.
				if (mOpponent == Opponent.DROID) {
					mCurPlayer = Player.PLAYER_TWO;
					mSquaresBoardView.setCurrentPlayer(mCurPlayer);
					computerMoveOnce();
				} else {
					mCurPlayer = mCurPlayer.next();
					mSquaresBoardView.setCurrentPlayer(mCurPlayer);
				}
			} // else if.
		} // if.
		else
			Log.d(TAG, "Actions dialog was cancelled");
	} // onActionsDialogDismissed.

	// Sets the information about the players (e.g. human or computer) that will be used in displaying the scoreboard.
	private void setPlayerNames() {
		mSquaresBoardView.setPlayerOneName("Player One");
		mSquaresBoardView.setPlayerTwoName(mOpponent == Opponent.HUMAN ? "Player Two" : "'Droid");
	} // setPlayerNames.

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.squares_menu, menu);
		return true;
	} // onCreateOptionsMenu.

	@Override
	public void onBackPressed() {
		// While any move can be undone, Back steps back a move instead of leaving the activity.
		if (mBoard.canUndo())		// If there are moves that have already been made, go back one move on back button press.
			undoLastMove();
		else
			super.onBackPressed();
	} // onBackPressed.

	@Override
	public boolean onOptionsItemSelected(MenuItem selectedItem) {
		// Handle action bar item clicks here.
		switch (selectedItem.getItemId()) {
			case R.id.action_newgame:
				showDialog(NEWGAME_DIALOG_ID);
				break;
			case R.id.action_undo:
				undoLastMove();
				break;
			case R.id.action_skip: {
				String toastText;
				// You can only skip your turn if you haven't made any moves on the board.
				if (!mBoard.canUndo()) {
					if (mOpponent == Opponent.DROID) {
						mCurPlayer = Player.PLAYER_TWO;
						mSquaresBoardView.setCurrentPlayer(mCurPlayer);
						computerMoveOnce();
					} else {
						mCurPlayer = mCurPlayer.next();
						mSquaresBoardView.setCurrentPlayer(mCurPlayer);
					}
					toastText = "Turn skipped";
				} else
					toastText = "You can only skip your turn if no moves have been made";
				Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.action_help:
				showInstructionsDialog();
				break;
		} // switch.

		return true;
	} // onOptionsItemSelected.

	// A computer move still posted, or the instructions dialog, would outlive this activity; after a
	// configuration change the new activity posts the computer's move again.
	@Override
	protected void onDestroy() {
		mCompMoveHandler.removeCallbacks(this);
		if (mInstructionsDialog != null)
			mInstructionsDialog.dismiss();
		super.onDestroy();
	} // onDestroy.

	// This is called when the system is temporarily destroying this activity due to a configuration change.
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		SquaresConfig config = new SquaresConfig();		// Create the object to hold the persistent data.
		// The copy carries the undo data, so Undo keeps working after a rotation.
		config.board = new Board(mBoard, true);		// Make a copy of the board (copy undo data too).
		config.curPlayer = mCurPlayer;
		config.gameOverDisplayed = mGameOverDisplayed;
		config.highScoreRecorded = mHighScoreRecorded;
		return config;
	} // onRetainCustomNonConfigurationInstance.

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = false;

		// Only ACTION_DOWN is consumed. It returns true even when the touch is then ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {		// If this a touch event.
			handled = true;

			// Touches are valid if the current board is neither won nor tied AND the active player is not the computer.
			if (!mBoard.isBoardComplete()) {
				if (mOpponent == Opponent.DROID && mCurPlayer == Player.PLAYER_TWO)
					Log.d(TAG, "Ignoring touch because made during computer's turn");
				else {
					int x = (int) event.getX();						// The x and y of the touch.
					int y = (int) event.getY();

					SquareAndSide sas = mSquaresBoardView.getTouchedSide(x, y);		// Figure out which side was touched.
					if (sas != null) {							// If the touch was a valid one.
						// A side can complete zero, one or two squares. Comparing the player's
						// count before and after is how the code decides whether the turn passes.
						int squaresOwnedBefore = mBoard.getNumCompleted(mCurPlayer);
						boolean sideSelected = mBoard.selectSide(sas.side, sas.col, sas.row, mCurPlayer);

						if (sideSelected) {													// The line was selected.
							mSquaresBoardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							mSquaresBoardView.invalidate();												// Redraw the board.
							// If the player didn't claim a square, next player goes.
							if (squaresOwnedBefore == mBoard.getNumCompleted(mCurPlayer)) {
								Log.d(TAG, "Player didn't complete a square. Switching to next player.");
								mCurPlayer = mCurPlayer.next();
								mSquaresBoardView.setCurrentPlayer(mCurPlayer);
							}
							if (mCurPlayer == Player.PLAYER_TWO && mOpponent == Opponent.DROID) {	// If it's the computer's turn.
								Log.d(TAG, "Posting computer move task");
								// The 400 ms delay lets the player see each computer move. run()
								// reposts itself while the computer keeps its turn.
								mCompMoveHandler.postDelayed(this, COMPUTER_SPEED);
							}
						} // if.
					} // if.
					// This check runs after every accepted or rejected touch on an unfinished
					// board.
					if (mBoard.isBoardComplete())
						showGameOverDialog();
				} // else.
			} // if.
		} // if.

		return handled;
	} // onTouch.

	// Has the computer make a single move. The selection of the move is sensitive to the difficulty setting.
	private void computerMoveOnce() {
		boolean madeMove;

		if (!mBoard.isBoardComplete()) {
			// The same before-and-after count rule as in onTouch decides whether the turn passes.
			int numSquaresCompletedBefore = mBoard.getNumCompleted(Player.PLAYER_TWO);
			madeMove = false;

			// EASY uses none of the strategies below and only ever plays random moves.
			if (mDifficulty == Difficulty.MEDIUM || mDifficulty == Difficulty.HARD) {		// If playing at Medium or Hard, capture three-sided squares.
				if (mBoard.hasThreeSidedSquares()) {
					mBoard.selectFirstThreeSidedSquare(Player.PLAYER_TWO);					// Select the first one found.
					madeMove = true;
				}
			} else if (mDifficulty == Difficulty.REALLY_HARD) {
				// On "Really Hard" setting, do chains of moves.
				if (mBoard.hasThreeSidedSquares() && (mChain == null || !mChain.hasMoreMoves()))	// If we don't already have a chain generated that has more moves.
					createChain();							// Create a chain of moves starting with the first three-sided square that exists.
				// If the chain creation created a chain and that chain has moves left.
				if (mChain != null && mChain.hasMoreMoves()) {								// If the chain still has moves, use them.
					// A chain built in an earlier call is played one move per call until
					// hasMoreMoves() is false. Each Move carries its own player. Undo clears
					// mChain.
					Move curMove = mChain.getNextMove();
					mBoard.selectSide(curMove.side, curMove.col, curMove.row, curMove.player);
					madeMove = true;
					Log.d(TAG, "Made chain move " + mChain.getMoveIndex() + " of " + mChain.getNumMoves());
				}
			}

			// HARD and REALLY_HARD fall back to makeBestMove when no capture or chain move was
			// made.
			if (!madeMove && (mDifficulty == Difficulty.HARD || mDifficulty == Difficulty.REALLY_HARD))
				madeMove = makeBestMove(mBoard, Player.PLAYER_TWO);

			if (!madeMove && !mBoard.getAllMoves().isEmpty()) {	// Otherwise, make a random move.
				int row, col;
				Side side;
				// Picks a square and side at random and retries until selectSide accepts. A board
				// the renderer rejected has no free side, so none is tried there. A shared edge can
				// be reached from either of its two squares.
				do {
					col = (int) (Math.random() * mBoard.getWidth());
					row = (int) (Math.random() * mBoard.getHeight());
					switch ((int) (Math.random() * 4)) {
					case 0:
						side = Side.TOP;
						break;
					case 1:
						side = Side.LEFT;
						break;
					case 2:
						side = Side.RIGHT;
						break;
					default:
						side = Side.BOTTOM;
						break;
					} // switch.
				} while (!(madeMove = mBoard.selectSide(side, col, row, Player.PLAYER_TWO)));
			} // if.

			// If the player didn't claim a square, next player goes.
			if (mBoard.getNumCompleted(Player.PLAYER_TWO) == numSquaresCompletedBefore) {
				mCurPlayer = mCurPlayer.next();
				mSquaresBoardView.setCurrentPlayer(mCurPlayer);
			}
			if (mBoard.isBoardComplete())
				showGameOverDialog();
		} // if.
	} // computerMoveOnce.

	// Shows the game over dialog.
	private void showGameOverDialog() {
		// No dialog is built for an activity that is already finishing.
		if (!isFinishing()) {
			mGameOverDisplayed = true;

			AlertDialog.Builder gameOverBldr = new AlertDialog.Builder(this);
			gameOverBldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			// Build the score information for this game.
			int numPlayerOne = mBoard.getNumCompleted(Player.PLAYER_ONE);
			int numPlayerTwo = mBoard.getNumCompleted(Player.PLAYER_TWO);
			// Integer percent of the completed squares. For example, 7 of 35 gives 700/35 = 20,
			// which falls in the "<= 20" band, and 13 of 35 gives 1300/35 = 37. Ties are tested
			// first.
			int playerOnePercent = numPlayerOne * 100 / (numPlayerOne + numPlayerTwo);
			String title, msg;
			if (mOpponent == Opponent.DROID) {
				if (numPlayerOne == numPlayerTwo) {
					title = "Seriously?";
					msg = "You and 'Droid tied ";
				} else if (playerOnePercent <= 20) {
					title = "What Happened?";
					msg = "'Droid kicked your butt ";
				} else if (playerOnePercent < 40) {
					title = "Nice Try";
					msg = "You lost ";
				} else if (playerOnePercent < 50) {
					title = "Close But...";
					msg = "You lost ";
				} else if (playerOnePercent < 80) {
					title = "Nice Job";
					msg = "You won ";
				} else {
					title = "Excellent!";
					msg = "You kicked 'Droid's butt ";
				} // else.
			} else {				// Not playing against computer.
				if (numPlayerOne == numPlayerTwo) {
					title = "Seriously?";
					msg = "You two tied ";
				} else if (playerOnePercent <= 20) {
					title = "Oh Snap!";
					msg = "Player Two kicked Player One's butt ";
				} else if (playerOnePercent < 50) {
					title = "Game Over";
					msg = "Player Two won ";
				} else if (playerOnePercent < 80) {
					title = "Game Over";
					msg = "Player One won ";
				} else {
					title = "Oh Snap!";
					msg = "Player One kicked Player Two's butt ";
				} // else.
			} // if.

			// The larger count always comes first, whoever won.
			msg += Integer.toString(Math.max(numPlayerOne, numPlayerTwo)) + " to " +
					Integer.toString(Math.min(numPlayerOne, numPlayerTwo));

			if (mOpponent == Opponent.DROID) {
				// Construct the high score text to be added to the message.
				msg += "\n\nHigh Scores for " + mBoard.getWidth() + "x" + mBoard.getHeight() + " on "
						+ mDifficulty.getDisplayAs() + ":\n\n";
				HighScores.HighScoresForBoard hsfb = HighScores.GetHighScoresForBoard(mDifficulty,
						mBoardWidth, mBoardHeight);
				// The flag keeps one game from being added twice when the dialog is shown again,
				// for example after a rotation, where the flag is retained. Undo does not clear it
				// either.
				if (!mHighScoreRecorded) {
					hsfb.addHighScore(numPlayerOne);				// The player being reported on is always player one.
					saveHighScoresAsPreference();
					mHighScoreRecorded = true;
				}
				DateFormat df = DateFormat.getDateInstance();
				int numSquares = hsfb.getBoardDimensions().getNumSquares();
				for (Score score : hsfb.getPlayerOneScores()) {
					// The 'Droid's count is taken as total squares minus the player's count. For
					// example, on a 35-square board with 20 for the player, this shows "Won 20 to
					// 15". That holds only because a recorded game fills every square.
					int numDroidSquares = numSquares - score.getPlayerOneSquares();
					String gameResult;
					if (score.getPlayerOneSquares() == numDroidSquares)
						gameResult = "Tied ";
					else if (score.getPlayerOneSquares() > numDroidSquares)
						gameResult = "Won ";
					else
						gameResult = "Lost ";
					msg += gameResult + score.getPlayerOneSquares() + " to " + numDroidSquares + " ("
							+ df.format(score.getDate()) + ")\n";
				} // for.
			} // if.

			gameOverBldr.setTitle(title);
			gameOverBldr.setMessage(msg);
			gameOverBldr.show();
		} // if.
	} // showGameOverDialog.

	// Makes the best possible move at this point in the given gameboard for the given player. The move itself is selected on the given board.
	private boolean makeBestMove(Board board, Player player) {
		boolean madeMove = false;
		long begin = System.currentTimeMillis();
		List<SquareAndSide> moves = board.getGoodMoves();		// Get any moves that are "good" moves (don't let the other guy capture squares with them).
		if (moves.size() > 0) {									// If there were good moves, select a random one.
			// Math.random() * size truncates to an index from 0 to size - 1.
			SquareAndSide ss = moves.get((int) (Math.random() * moves.size()));		// Select a random side.
			board.selectSide(ss.side, ss.col, ss.row, player);
			madeMove = true;
		} // if.
		else {													// Otherwise, there are no good moves. Do deep analysis to consider least bad moves.
			moves = board.getAllMoves();						// Get all possible legal moves.
			SquareAndSide bestMove = null;
			Chain bestChain = null;
			Board boardCopy = null;
			for (SquareAndSide move : moves) {					// For each legal move
				// One copy is reused for every candidate and reset with makeEqualTo.
				if (boardCopy == null)
					boardCopy = new Board(board, false);
				else
					boardCopy.makeEqualTo(board);				// Copy the main board into the boardCopy (faster than new Board).
				boardCopy.selectSide(move.side, move.col, move.row, player);	// Select that legal move on the copy of the board.
				// The best count so far is passed as a limit. The first candidate has no limit,
				// which is why Integer.MAX_VALUE is used.
				Chain chain = new Chain(boardCopy, player, (bestChain == null ? Integer.MAX_VALUE : bestChain.getNumSquaresTaken()));	// Create a chain on the resultant board (use prior best chain length as stopping point).

				if (bestChain == null) {				// If there isn't a "bestChain" yet (i.e. this is the first move considered), this is the bestChain.
					bestChain = chain;
					bestMove = move;
				} else if (chain.getNumSquaresTaken() < bestChain.getNumSquaresTaken()) {		// If this chain is better (fewer squares), choose it.
					bestChain = chain;
					bestMove = move;
				} else if (chain.getNumSquaresTaken() == bestChain.getNumSquaresTaken() && bestChain.canDoubleCross() && !chain.canDoubleCross()) {	// If the same length of chain but the current best does a double-cross and this one doesn't.
					bestChain = chain;
					bestMove = move;
				} // else if.
			} // for.
			// With no legal moves, false is returned and the caller falls back to its random move.
			if (bestMove != null) {
				board.selectSide(bestMove.side, bestMove.col, bestMove.row, player);
				madeMove = true;
			} // if.
		} // else.
		long end = System.currentTimeMillis();
		Log.d(TAG, "Made best move in " + (end - begin) + " ms");

		return madeMove;
	} // makeBestMove.

	// Undo the last move(s). If the opponent is the computer, undo all the moves that have been made since Player One last moved.
	private void undoLastMove() {
		String s;
		boolean moveUndone = false;
		if (mOpponent == Opponent.DROID) {
			// Against the computer, undoing continues until a PLAYER_ONE move has been undone, or
			// the history runs out. This rolls back the computer's replies together with the
			// player's last move.
			Move undoneMove = mBoard.undo();
			if (undoneMove != null)										// If a move was, indeed, undone
				moveUndone = true;
			while (undoneMove != null && undoneMove.player != Player.PLAYER_ONE) {
				undoneMove = mBoard.undo();								// Keep on undoing until current player is player one again.
			} // while.

			mCurPlayer = Player.PLAYER_ONE;
			mSquaresBoardView.setCurrentPlayer(mCurPlayer);
			// Any chain was built for the board before the undo, so it is dropped.
			mChain = null;											// Nuke any move chain that was being kept.
		} else {													// This was a game against a friend, not the computer.
			Move undoneMove = mBoard.undo();
			if (undoneMove != null) {								// If a move was, indeed, undone.
				// The turn returns to whoever made the undone move.
				mCurPlayer = undoneMove.player;
				mSquaresBoardView.setCurrentPlayer(mCurPlayer);
				moveUndone = true;
			} // if.
		} // else.

		s = (moveUndone ? "Last move undone" : "No moves to undo");
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
		mSquaresBoardView.invalidate();								// Repaint the board.
		// Clearing this lets the game-over dialog appear again when the board is refilled.
		// mHighScoreRecorded is left set.
		mGameOverDisplayed = false;									// Reset flag for displaying game over dialog.
	} // undoLastMove.

	// Plays one computer move when posted to the handler (posted with a short delay so it pauses before making each move).
	@Override
	public void run() {											// Called by Handler. Causes computer to make one move.
		// Stale posts, such as the resume after a rotation or one left over from before a new game
		// or undo, do nothing unless it really is the computer's turn on an unfinished board.
		if (mCurPlayer == Player.PLAYER_TWO && mOpponent == Opponent.DROID && !mBoard.isBoardComplete()) {
			Log.d(TAG, "Having the computer make one move");
			computerMoveOnce();										// Now let it make one move.
			mSquaresBoardView.invalidate();

			// Reposts while the computer keeps completing squares, one move every 400 ms.
			if (mCurPlayer == Player.PLAYER_TWO) {					// If it's still the computer's turn, post task to make another move.
				Log.d(TAG, "Still computer's turn. Posting computer move handler again");
				mCompMoveHandler.postDelayed(this, COMPUTER_SPEED);
			} else
				Log.d(TAG, "Not computer's turn any more. Not posting computer move task.");
		} // if.
		else
			Log.d(TAG, "curPlayer not player two or opp not droid or board is complete. Nothing to do.");
	} // run.

	// Set up the chain of moves.
	private void createChain() {
		boolean performDoublecross;
		mChain = new Chain(mBoard, Player.PLAYER_TWO);

		// The double cross is skipped if the chain finishes the board, leaves good moves
		// afterwards, or cannot double-cross. Otherwise the rest of the game is simulated to
		// decide.
		if (mChain.chainCompletedBoard() || mChain.goodMovesAfterChain() || !mChain.canDoubleCross()) {
			// Don't perform the double cross.
		} else {
			Board completedBoard = playGameToEnd();
			// Using >= means a simulated tie also chooses the double cross.
			performDoublecross = completedBoard.getNumCompleted(Player.PLAYER_TWO) >= completedBoard.getNumCompleted(Player.PLAYER_ONE);
			if (performDoublecross) {
				mChain.performDoublecross();					// Change the chain to one that does the double-cross.
			}
		} // if.
	} // createChain.

	// Plays out the game and sees who wins. Return the board with the game played out to the end.
	private Board playGameToEnd() {
		Chain curChain;
		Move curMove;
		Board completedBoard;
		long beginTime = System.currentTimeMillis();

		// The simulation runs on a copy without undo data, so mBoard is never changed.
		completedBoard = new Board(mBoard, false);		// Make a copy of the board we're creating the chain on but don't copy undo data.
		// PLAYER_TWO moves first in the simulation.
		Player curPlayer = Player.PLAYER_TWO;			// Start out with the computer since that's who this is all about.
		while (!completedBoard.isBoardComplete()) {		// While the board isn't finished.
			int numSquaresBeforeLastMove = 0;
			curChain = new Chain(completedBoard, curPlayer);
			// Every simulated player double-crosses unless their chain finishes the board.
			if (!curChain.chainCompletedBoard())
				curChain.performDoublecross();			// Do the double-cross, if the chain hasn't completed the board.
			while ((curMove = curChain.getNextMove()) != null) {
				// Updated before each move, so after the loop it holds the count from before the
				// last chain move.
				numSquaresBeforeLastMove = completedBoard.getNumCompleted(curPlayer);
				completedBoard.selectSide(curMove.side, curMove.col, curMove.row, curMove.player);
			} // while.
			// If the last chain move completed a square, the same player still has a move to make,
			// so a best move is played for them before the turn passes.
			if (numSquaresBeforeLastMove < completedBoard.getNumCompleted(curPlayer))		// If the last move completed a square, the current player moves again.
				makeBestMove(completedBoard, curPlayer);	// This makes a best move on the curPlayer because if curPlayer just finished a 3-sider, it's the second portion of a double move.
			curPlayer = curPlayer.next();
		} // while.
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "Played game to end in " + (endTime - beginTime) + " ms. Player One: " + completedBoard.getNumCompleted(Player.PLAYER_ONE) +
				" 'Droid: " + completedBoard.getNumCompleted(Player.PLAYER_TWO));

		return completedBoard;
	} // playGameToEnd.
} // Squares.
