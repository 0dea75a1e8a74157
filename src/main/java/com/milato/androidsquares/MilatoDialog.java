/*
 * A dialog that registers itself as its own cancel listener, so callers can check afterwards
 * whether it was cancelled or just dismissed. Every constructor calls reset, so each dialog starts
 * out not cancelled.
 */
package com.milato.androidsquares;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class MilatoDialog extends Dialog implements DialogInterface.OnCancelListener {

	private boolean mCancelled;

	public MilatoDialog(Context context) {
		super(context);
		this.reset();
	}

	public MilatoDialog(Context context, int theme) {
		super(context, theme);
		this.reset();
	}

	public MilatoDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.reset();
	}
	
	public void reset() {
		mCancelled = false;
		// Registering here replaces any listener passed to the three-argument constructor.
		setOnCancelListener(this);
	}
	
	public boolean isCancelled() {
		return mCancelled;
	}
	
	public void onCancel(DialogInterface dialog) {
		mCancelled = true;
	}

}
