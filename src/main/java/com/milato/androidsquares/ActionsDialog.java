/*
 * Shows the game actions undo, new game and skip. Each button sets its own flag and then dismisses
 * the dialog, so after dismissal the caller reads getUndoClicked, getNewGameClicked or
 * getSkipClicked, or isCancelled if the user backed out. Call reset(boolean) before each showing,
 * but only after onCreate has bound the buttons; it clears the flags and enables either undo or
 * skip.
 */
package com.milato.androidsquares;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActionsDialog extends MilatoDialog {

    Button btnUndo;
    Button btnNewGame;
    Button btnSkip;
    
    boolean undoClicked;
    boolean newGameClicked;
    boolean skipClicked;

    public ActionsDialog(Context context) {
        super(context);
    }

    public void reset(boolean movesMade) {
    	super.reset();
    	undoClicked = false;
    	newGameClicked = false;
    	skipClicked = false;
    	// Undo and skip never offer together: once a move exists, undo is enabled and skip is not,
    	// and in a game without moves only skip is available.
    	if (movesMade) {
    		btnSkip.setEnabled(false);
    		btnUndo.setEnabled(true);
    	} else {
    		btnSkip.setEnabled(true);
    		btnUndo.setEnabled(false);
    	}
    }
    
    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_dialog);
        setTitle("Actions");
        
        btnUndo = (Button)findViewById(R.id.undo);
        btnNewGame = (Button)findViewById(R.id.newGame);
        btnSkip = (Button)findViewById(R.id.skip);
        
        ButtonListener btnListener = new ButtonListener();
        btnUndo.setOnClickListener(btnListener);
        btnNewGame.setOnClickListener(btnListener);
        btnSkip.setOnClickListener(btnListener);
        
        // Runs the inherited no-argument reset, which only clears the cancel state; the button
        // flags keep their false defaults here.
        this.reset();
    }

    private class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.skip:
					skipClicked = true;
					break;
				case R.id.undo:
					undoClicked = true;
					break;
				case R.id.newGame:
					newGameClicked = true;
					break;
			}
			// Dismissing rather than cancelling leaves isCancelled false, which is how a button
			// press is told apart from backing out.
			ActionsDialog.this.dismiss();
		}
    	
    }

    public boolean getUndoClicked() {
    	return undoClicked;
    }

    public boolean getNewGameClicked() {
    	return newGameClicked;
    }

    public boolean getSkipClicked() {
    	return skipClicked;
    }
}
