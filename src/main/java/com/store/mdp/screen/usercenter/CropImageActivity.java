package com.store.mdp.screen.usercenter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Crop screen that ChooseHeaderAct opens (request 7) when the camera answered but the photo's file
 * was lost. It is given no picture, so there is nothing to crop: it answers cancelled at once and
 * the user is back on the chooser to pick again.
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
