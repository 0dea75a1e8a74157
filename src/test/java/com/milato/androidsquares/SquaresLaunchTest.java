/*
 * Launches the activity with no saved preferences and checks what a first start shows. It expects
 * the toolbar with its four menu items, and a 5x7 board against the 'Droid with both scores at
 * zero. It also expects the instructions dialog, loading its bundled page.
 */
package com.milato.androidsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import com.milato.squares.Board;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SquaresLaunchTest {

	@Test
	public void launchShowsToolbarMenuBoardScoresAndInstructions() {
		// Built directly rather than through AppDriver.launch, so no preferences are written and
		// every value checked below is the activity's default.
		Squares activity = Robolectric.buildActivity(Squares.class).setup().get();

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
		assertNotNull(activity.getSupportActionBar());
		assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
		Menu menu = toolbar.getMenu();
		assertEquals(4, menu.size());
		for (int id : new int[] {R.id.action_newgame, R.id.action_undo, R.id.action_skip, R.id.action_help})
			assertNotNull(menu.findItem(id));

		Board board = AppDriver.board(activity);
		assertEquals(5, board.getWidth());
		assertEquals(7, board.getHeight());
		// The view must be laid out first, since drawFrame sizes its bitmap from the view's width
		// and height.
		assertTrue(AppDriver.view(activity).getWidth() > 0);
		List<String> texts = AppDriver.drawFrame(activity);
		assertTrue(texts.toString(), texts.contains("Player One: 0") && texts.contains("'Droid: 0"));

		// The test opened no dialog itself, so the latest dialog is the one the activity showed on
		// start.
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		WebView webView = (WebView) instructions.findViewById(R.id.instructions);
		assertEquals("file:///android_asset/instructions.html", shadowOf(webView).getLastLoadedUrl());
	}
}
