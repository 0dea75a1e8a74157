/*
 * Collects the settings for a new game: board width and height typed as text, a human or droid
 * opponent chosen by radio buttons, and a difficulty spinner that is enabled only while the droid
 * opponent is checked. Callers fill the controls through the setters before showing the dialog and
 * read them back through the getters after it closes, so both need onCreate to have bound the
 * views. OK and help both close the dialog; help also sets a flag that getHelpClicked reports.
 */
package com.milato.androidsquares;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

public class NewGameDialog extends MilatoDialog {

	EditText boardWidth;
	EditText boardHeight;
	RadioButton vsHuman;
	RadioButton vsDroid;
	Spinner diffSpinner;
	boolean helpClicked;
	
	public NewGameDialog(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.milato.androidsquares.MilatoDialog#reset()
	 */
	public void reset() {
		// This override also runs from the MilatoDialog constructor, before onCreate, so it must
		// not touch any view.
		super.reset();
		helpClicked = false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.newgame_dialog);
        setTitle("New Game");
        
        boardWidth = (EditText) findViewById(R.id.width);
        boardHeight = (EditText) findViewById(R.id.height);
        diffSpinner = (Spinner) findViewById(R.id.diffSpinner);
        OpponentListener oppListener = new OpponentListener();
        vsHuman = (RadioButton) findViewById(R.id.versusHuman);
        vsHuman.setOnCheckedChangeListener(oppListener);
        vsDroid = (RadioButton) findViewById(R.id.versusDroid);
        vsDroid.setOnCheckedChangeListener(oppListener);
        
        // Brings the spinner in line with whichever radio button the layout starts with checked,
        // since the listener fires only on later changes.
        setDifficultyControlsState();
        
        OKListener okListener = new OKListener();
        findViewById(R.id.OK).setOnClickListener(okListener);
        findViewById(R.id.help).setOnClickListener(okListener);
        helpClicked = false;
	}

	public void setWidth(int width) {
		width = Math.max(1, width);
		boardWidth.setText(Integer.toString(width));
	}
	
	public int getWidth() {
		// Blank or non-numeric text keeps the fallback of 1, and the clamp lifts 0 or negative
		// input to 1; e.g. "abc" gives 1, "-3" gives 1 and "7" gives 7.
		int width = 1;
		try {
			width = Integer.parseInt(boardWidth.getText().toString());
		} catch(Exception ex) {}
		return Math.max(width, 1);
	}

	public void setHeight(int height) {
		height = Math.max(1, height);
		boardHeight.setText(Integer.toString(height));
	}

	public int getHeight() {
		int height = 1;
		try {
			height = Integer.parseInt(boardHeight.getText().toString());
		} catch(Exception ex) {}
		return Math.max(height, 1);
	}
	
	public void setOpponent(Squares.Opponent opponent) {
		if (opponent == Squares.Opponent.HUMAN)
			vsHuman.setChecked(true);
		else
			vsDroid.setChecked(true);
	}
	
	public Squares.Opponent getOpponent() {
		return vsHuman.isChecked() ? Squares.Opponent.HUMAN : Squares.Opponent.DROID;
	}

	public void setDifficulty(Squares.Difficulty diff) {
		// The spinner's item order must match the Difficulty enum order, because ordinal and
		// fromInt map positions to values directly.
		diffSpinner.setSelection(diff.ordinal());
		
	}

	public Squares.Difficulty getDifficulty() {
		return Squares.Difficulty.fromInt(diffSpinner.getSelectedItemPosition());
	}
	
	private class OpponentListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setDifficultyControlsState();
		}
		
	}
	
	private void setDifficultyControlsState() {
        diffSpinner.setEnabled(vsDroid.isChecked());
	}

	private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.help:
				helpClicked = true;
				// falls through: help also closes the dialog
			case R.id.OK:
				NewGameDialog.this.dismiss();
				break;
			}
		}
	}

	public boolean getHelpClicked() { 
		return helpClicked;
	}
}
