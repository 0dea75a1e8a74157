package com.milato.androidsquares;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own showDialog neither creates a managed dialog (Dialog.onCreate) before
 * onPrepareDialog nor prepares it again on a later show. This shadow runs Android's own
 * showDialog, as a device does. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityShowDialog.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityShowDialog {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
