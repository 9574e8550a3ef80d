/*
 * Provides an abstract fragment base that builds its content view from a layout id supplied by the
 * subclass and keeps that view so lookups and title-bar helpers search it. It also wraps screen
 * navigation in slide animations. onCreate captures the hosting activity, its application contexts
 * and an optional "num" argument. onCreateView then inflates the layout, or an empty LinearLayout
 * when the id is 0, saves it and passes it to onProcessContentView. Each title-bar helper looks up
 * R.id.main_titlebar again and does nothing or returns null when the layout lacks it. One
 * progress-dialog field is shared by beginLoading and endLoading.
 */
package com.store.mdp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.view.CustomProgressDialog;

/**
 * Fragment基类
 *
 */
public abstract class TitlebarFragment extends BaseFragment{
	
	/**UI绘制父类视图*/
	private View mContentView;
	
	//加载动画
	private CustomProgressDialog processDialog;
	
	// 上下文
	protected Context mContext;
	private Context mAppContext;
	private Context mApp;
	/**
	 * Holds the "num" argument, or 1 when the fragment has no arguments; a bundle without that key
	 * gives 0 from getInt.
	 */
	int mNum;
	/**
	 * 重写onCreate函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only printed, so any field not yet assigned keeps its default (null,
		// or 0 for mNum).
		try{
			// 初始化上下文及参数
			mContext = getActivity();
			mAppContext = getActivity().getApplicationContext();
			mApp = getActivity().getApplication();
			
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// The subclass chooses the layout; 0 means no layout resource, and an empty LinearLayout
		// built on mContext is used instead.
		int layoutid = onInitLoadContentView();
		try{
			if (layoutid != 0) {
				// attachToRoot is false because the fragment framework adds the returned view to
				// the container itself.
				v = inflater.inflate(layoutid, container, false);
			} else {
				v = new LinearLayout(mContext);
			}
			// If the subclass hook throws, the exception is printed and the view already created
			// is still returned, with mContentView already set.
			v = onEndLoadContentView(v);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return v;
	}
	
	/**
	 * 重写onActivityCreated函数
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 重写onPause函数
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 重写onResume函数
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 处理加载完成的内容视图并保存
	 * 
	 * @param v
	 */
	private View onEndLoadContentView(View v) {
		// Stored first, so findViewById and the title-bar helpers work inside onProcessContentView.
		mContentView = v;
		onProcessContentView(v);
		return v;
	}
	
	/**
	 * 设置沉浸背景
	 * @param activity
	 * @param statusColor
	 */
	protected void setStatusBar(Activity activity, int statusColor) {
		// Status-bar changes apply only on API 23 (M) and later; on older versions this call does
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        Window window = activity.getWindow();
	        window.setStatusBarColor(statusColor);
	        View decor = window.getDecorView();
			// The light-status-bar flag draws dark icons, which stay visible over a light
			// statusColor; IMMERSIVE is ORed into the same visibility value.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
    
	@Override
	public Context getContext() {
		// Returns the activity captured in onCreate, so it is null until onCreate has run.
		return mContext;
	}

	@Override
	protected Context getAppContext() {
		return mAppContext;
	}

	@Override
	protected Context getApp() {
		return mApp;
	}
	
	@Override
	protected View findViewById(int id) {
		// Searches only the view saved by onEndLoadContentView, so it works from
		// onProcessContentView onward and throws NullPointerException before that view exists.
		return mContentView.findViewById(id);
	}

	/**
	 * 带有右进右出动画的退出
	 */
	@Override
	protected  void jumpBack(){
		// The transition override comes after finish because Android applies it only when it is
		// called right after finish or startActivity.
		getActivity().finish();
		((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 带有左进左出动画的页面跳转
	 * @param clz
	 */
	@Override
	protected void loadNext(Class<?> clz){
		Intent intent = new Intent(mContext, clz);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 带有左进左出动画的页面跳转
	 * @param clz
	 */
	@Override
	protected void loadNext(Class<?> clz, String[]... args){
		try{
			Intent intent = new Intent(mContext, clz);
			// Each args entry is a key/value pair: element 0 is the extra name and element 1 its
			// string value, for example {"id","42"}. Elements past index 1 are ignored, and an
			// entry shorter than two throws, which the catch only prints.
			for (String[] arg : args)
				intent.putExtra(arg[0], arg[1]);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	/**
	 * 带有结果，左进左出动画的页面跳转
	 * @param clz
	 */
	@Override
	protected void loadNextForResult(Class<?> clz, int requestCode){
		try{
			Intent intent = new Intent(mContext, clz);
			// Because the fragment's own startActivityForResult is used, the result arrives in
			// this fragment's onActivityResult with the same requestCode.
			startActivityForResult(intent, requestCode);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}

	
	/**
	 * 带有结果，右进右出动画的页面跳转
	 * @param clz
	 */
	protected void loadNextForResult(Class<?> clz, int requestCode, String[]... args){
		Intent intent = new Intent(mContext, clz);
		// Uses the same key/value pairing as loadNext but has no catch, so a malformed pair throws
		// to the caller.
		for (String[] arg : args)
			intent.putExtra(arg[0], arg[1]);
		startActivityForResult(intent, requestCode);
		((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void jump2Next(Class<?> clz){
		try{
			// loadNext starts the next screen with its transition, then the current activity is
			// finished so that back does not return here. The transition is set again after
			// finish.
			loadNext(clz);
			getActivity().finish();
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	@Override
	protected void jump2Next(Class<?> clz, String[]... args){
		// loadNext catches its own exceptions, so a bad pair still leads to this activity
		// finishing.
		loadNext(clz, args);
		getActivity().finish();
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/** 头部区域*/
	private RelativeLayout mMainTitleBar;
	/** 左侧按钮文字*/
	private TextView mLeftBarTxt;
	/**左侧按钮*/
	private Button mLeftBarBtn;
	/**左侧按钮图片*/
	private ImageView mLeftBarImg;
	/**中央文字*/
	private TextView mBarTitleTxt;
	/**中央图片*/
	private ImageView mBarTitleImg;

	/**右侧按钮文字*/
	private TextView mRightBarTxt;
	/**右侧按钮*/
	private Button mRightBarBtn;
	/**右侧按钮图片*/
	private TextView mRightBarImg;
	/**搜索框*/
	private EditText bar_search_edt;
	private ImageView mserchImg;
	
	/**
	 * 控制Header是否显示
	 * @param isShow
	 */
	protected void setTitleBarDisplay(boolean isShow){
		// The title bar is looked up on every call, so for a layout without R.id.main_titlebar
		// this method does nothing.
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if (mMainTitleBar != null)
			if (isShow)
				mMainTitleBar.setVisibility(View.VISIBLE);
			else
				mMainTitleBar.setVisibility(View.GONE);
	}
	
	/**
	 * 将返回按钮放入到标题当中
	 * @param isShow
	 */
	protected void setBarBackBtn(boolean isShow){
		// Returns early when there is no title bar; otherwise it expects bar_img_left inside the
		// layout.
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return;
		mLeftBarImg = getBarLeftImg();
		if(isShow){
			mLeftBarImg.setVisibility(View.VISIBLE);
			mLeftBarImg.setImageResource(R.drawable.returns_icon);
			// Tapping the back image runs jumpBack, which finishes the host activity with the
			// right-slide animation.
			mLeftBarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpBack();
				}
			});
		}else{
			mLeftBarImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 向右侧添加图片
	 * @param resid
	 * @return
	 */
	protected TextView setBarRightImg(int resid){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		// The right "image" is a TextView, so the drawable is set as its background rather than as
		// an image resource.
		mRightBarImg = getBarRightImg();
		mRightBarImg.setVisibility(View.VISIBLE);
		mRightBarImg.setBackgroundResource(resid);
		return mRightBarImg;
	}
	
	/**
	 * 向右侧添加图片并设置点击事件
	 * @param resid
	 * @return
	 */
	protected TextView setBarRightImgAction(int resid, View.OnClickListener ls){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		TextView img = setBarRightImg(resid);
		img.setOnClickListener(ls);
		// Returns the same view that setBarRightImg stored in mRightBarImg.
		return mRightBarImg;
	}
	
	/**
	 * 头部区域文字
	 * @param strTitle
	 */
	protected void setTitleBarText(String strTitle){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar != null){
			// Text and image share the centre slot: showing the text hides the image, and
			// setTitleBarImg does the reverse.
			mBarTitleTxt = (TextView) findViewById(R.id.bar_title_txt);
			mBarTitleImg = (ImageView) findViewById(R.id.bar_title_img);
			mBarTitleImg.setVisibility(View.GONE);
			mBarTitleTxt.setVisibility(View.VISIBLE);
			mBarTitleTxt.setText(strTitle);
		}
	}
	
	/**
	 * 显示中央图片
	 */
	protected void setTitleBarImg(int resid){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar != null){
			mBarTitleTxt = (TextView) findViewById(R.id.bar_title_txt);
			mBarTitleImg = (ImageView) findViewById(R.id.bar_title_img);
			mBarTitleTxt.setVisibility(View.GONE);
			mBarTitleImg.setVisibility(View.VISIBLE);
			mBarTitleImg.setImageResource(resid);
		}
	}
	
	/**
	 * 显示中央图片不显示文字
	 */
	protected void setTitleBarImg(){
		// Switches the centre slot to the image but keeps whatever image it already shows.
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar != null){
			mBarTitleTxt = (TextView) findViewById(R.id.bar_title_txt);
			mBarTitleImg = (ImageView) findViewById(R.id.bar_title_img);
			mBarTitleTxt.setVisibility(View.GONE);
			mBarTitleImg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取左侧文字按钮
	 * @return
	 */
	protected TextView getBarLeftTxt(){
		// Each getter returns null when there is no title bar. Otherwise it returns the
		// findViewById result, which is also null when that id is absent.
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mLeftBarTxt= (TextView) findViewById(R.id.bar_txt_left);
		return mLeftBarTxt;
	}
	
	/**
	 * 获取扫描区域
	 * @return
	 */
	protected RelativeLayout getSweepRel(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		return (RelativeLayout) findViewById(R.id.relSweep);
	}
	/**
	 * 获取圆点视图
	 * @return
	 */
	protected ImageView getPointView(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		return (ImageView) findViewById(R.id.imgPointView);
	}
	
	/**
	 * 获取左侧图片按钮
	 * @return
	 */
	protected ImageView getBarLeftImg(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mLeftBarImg = (ImageView) findViewById(R.id.bar_img_left);
		return mLeftBarImg;
	}
	
	/**
	 * 获取左侧按钮
	 * @return
	 */
	protected Button getBarLeftBtn(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mLeftBarBtn = (Button) findViewById(R.id.bar_btn_left);
		return mLeftBarBtn;
	}
	
	/**
	 * 获取右侧文字按钮
	 * @return
	 */
	protected TextView getBarRightTxt(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mRightBarTxt = (TextView) findViewById(R.id.bar_txt_right);
		return mRightBarTxt;
	}
	
	/**
	 * 获取右侧图片按钮
	 * @return
	 */
	protected TextView getBarRightImg(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mRightBarImg = (TextView) findViewById(R.id.bar_img_right);
		return mRightBarImg;
	}
	
	/**
	 * 获取右侧按钮
	 * @return
	 */
	protected Button getBarRightBtn(){
		mMainTitleBar = (RelativeLayout) findViewById(R.id.main_titlebar);
		if(mMainTitleBar == null)
			return null;
		mRightBarBtn = (Button) findViewById(R.id.bar_btn_right);
		return mRightBarBtn;
	}
	
	
	@Override
	public void beginLoading() {
		// A new dialog is built only when none is tracked or the tracked one is no longer showing,
		// so repeated calls during loading do not stack dialogs.
		if (processDialog == null || !processDialog.isShowing()) {
			processDialog = CustomProgressDialog.createDialog(mContext);
			// Not cancelable, so the back key cannot close it; endLoading dismisses it.
			processDialog.setCancelable(false);
			processDialog.show();
		}
	}
	
	@Override
	protected void beginLoading(String title, String msg) {
		if(processDialog ==null||!processDialog.isShowing()){
			// Calls getContext(), which here returns the same captured mContext, and sets the
			// title and message before showing the dialog.
			processDialog = CustomProgressDialog.createDialog(getContext());
			processDialog.setCancelable(false);
			processDialog.setTitile(title);
			processDialog.setMessage(msg);
			processDialog.show();
		}
	}

	@Override
	public void endLoading() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
			// Clearing the field lets the next beginLoading create a fresh dialog.
			processDialog = null;
		}
	}
	
	/**
	 * The subclass returns its layout resource id, or 0 to get an empty LinearLayout.
	 */
	@Override
	protected abstract int onInitLoadContentView();
	
	/**
	 * Called during onCreateView with the new content view already saved, so findViewById and the
	 * title-bar helpers can be used here.
	 */
	@Override
	protected abstract void onProcessContentView(View v);
	

}
