package com.milato.androidsquares;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.milato.squares.Board;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives Squares as a user and the system do: preferences before a launch, frames drawn, touches
 * on the board view. Reads the activity's state for the tests' checks.
 */
final class AppDriver {
	private AppDriver() { }

	/** The activity's own preferences file, as getPreferences(MODE_PRIVATE) names it. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Squares", Context.MODE_PRIVATE);
	}

	/** Launches with the instructions turned off, on a board of the given size. */
	static ActivityController<Squares> launch(int width, int height, Squares.Opponent opp, Squares.Difficulty diff) {
		prefs().edit().putBoolean("showInsPref", false).putInt("boardWidthPref", width)
				.putInt("boardHeightPref", height).putInt("opponentPref", opp.ordinal())
				.putInt("difficultyPref", diff.ordinal()).commit();
		return launch();
	}

	static ActivityController<Squares> launch() {
		ActivityController<Squares> controller = Robolectric.buildActivity(Squares.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static Board board(Squares activity) { return (Board) field(activity, "mBoard"); }

	static Board.Player curPlayer(Squares activity) { return (Board.Player) field(activity, "mCurPlayer"); }

	static SquaresBoardView view(Squares activity) { return (SquaresBoardView) activity.findViewById(R.id.boardView); }

	/** Draws one frame of the board view and returns the text it drew. */
	static List<String> drawFrame(Squares activity) {
		SquaresBoardView view = view(activity);
		final List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		view.draw(canvas);
		return texts;
	}

	/** Touches the middle of a side as the board view draws it, after a frame is drawn. */
	static void touch(Squares activity, int col, int row, Board.Side side) {
		drawFrame(activity);
		SquaresBoardView view = view(activity);
		int lw = (Integer) field(view, "mLineWidth");
		int x = (Integer) field(view, "mMarginX") + 5 * col * lw;
		int y = (Integer) field(view, "mMarginY") + 5 * row * lw;
		switch (side) {
		case TOP: x += 3 * lw; y += lw / 2; break;
		case BOTTOM: x += 3 * lw; y += 5 * lw + lw / 2; break;
		case LEFT: x += lw / 2; y += 3 * lw; break;
		case RIGHT: x += 5 * lw + lw / 2; y += 3 * lw; break;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
