/*
 * A titled fragment that shows mdp_fragment with the title "魔登派" and no further behaviour.
 */
package com.store.mdp.screen.main;

import android.os.Bundle;
import android.view.View;

import com.store.mdp.R;
import com.store.mdp.base.TitlebarFragment;

/**
 * 魔登派
 */
public class MDPFragment extends TitlebarFragment {

	@Override
	protected int onInitLoadContentView() {
		return R.layout.mdp_fragment;
	}

	/**
	 * The content view needs no binding.
	 */
	@Override
	protected void onProcessContentView(View v) {
	}

	@Override
	protected void onInitFragment(Bundle savedInstanceState) {
		setTitleBarText("魔登派");
	}
}
