package com.store.mdp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类: the contract TitlebarFragment fills in. onInitFragment runs once the content view
 * exists and the activity is created.
 */
public abstract class BaseFragment extends Fragment {

	/** The hosting activity, set on attach. */
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onInitFragment(savedInstanceState);
	}

	@Override
	public abstract Context getContext();

	protected abstract Context getAppContext();

	protected abstract Context getApp();

	protected abstract View findViewById(int id);

	protected abstract void jumpBack();

	protected abstract void loadNext(Class<?> clz);

	protected abstract void loadNext(Class<?> clz, String[]... args);

	protected abstract void loadNextForResult(Class<?> clz, int requestCode);

	protected abstract void jump2Next(Class<?> clz);

	protected abstract void jump2Next(Class<?> clz, String[]... args);

	public abstract void beginLoading();

	protected abstract void beginLoading(String title, String msg);

	public abstract void endLoading();

	protected abstract int onInitLoadContentView();

	protected abstract void onProcessContentView(View v);

	protected abstract void onInitFragment(Bundle savedInstanceState);
}
