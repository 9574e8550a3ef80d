/*
 * Shows MineSellCollFragment full screen as this activity's only content.
 */
package com.store.mdp.screen.usercenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Holds MineSellCollFragment (账户明细), which no other screen hosts.
 */
public class MineSellCollFragmentAct extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system restores the fragment after recreation, so adding it only on a first start
		// avoids a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineSellCollFragment()).commit();
	}
}
