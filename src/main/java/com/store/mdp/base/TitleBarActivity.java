/*
 * Adds helpers for a title bar with id main_titlebar on top of BaseActivity's setup. Each helper
 * looks the bar up again with findViewById, so the helpers only work after setContentView has
 * inflated a layout that includes it. Most of them do nothing or return null when the bar is
 * absent. The helpers switch the centre slot between text and image, connect the back area to
 * jumpBack with keyboard hiding, and hand child views to subclasses to set up. The view fields
 * only keep the result of the latest lookup.
 */
package com.store.mdp.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.mdp.R;

public class TitleBarActivity extends BaseActivity {
    /**
     * Reassigned by nearly every helper, so it holds whatever the most recent call found.
     */
    private RelativeLayout mMainTitleBar;
    private TextView mBarTitleTxt;
    private ImageView mBarTitleImg;
    private ImageView bar_title_leftImg;
    private EditText bar_search_edt;
    private TextView mLeftBarTxt;
    private ImageView mLeftBarImg;
    private Button mLeftBarBtn;
    private TextView mRightBarTxt;
    private Button mRightBarBtn;
    private RelativeLayout backLayout;
    private ImageView imgCollection;
    private ImageView imgHasCollection;
    private ImageView mserchImg;
    private LinearLayout imgShare;
    private TextView mRightBarImg;

    protected void setTitleBarDisplay(boolean isDisplay) {
        // Returns without effect when the current layout has no title bar.
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar != null) {
            if (isDisplay) {
                mMainTitleBar.setVisibility(View.VISIBLE);
            } else {
                mMainTitleBar.setVisibility(View.GONE);
            }
        }
    }

    protected RelativeLayout setBarBackBtn(boolean isClickable) {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        // Returns null without a title bar, so callers must check the result before using it.
        if (mMainTitleBar == null) return null;
        backLayout = getReturnRel();
        if (isClickable) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes with the right-slide animation, then hides the keyboard through the
                    // clicked view's window token.
                    jumpBack();
                    hideSystemKeyBoard(mContext, view);
                }
            });
        } else {
            backLayout.setVisibility(View.GONE);
        }
        return backLayout;
    }


    /**
     * 设置状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void setStatusBar(Activity activity, int color) {
        // Overloads, rather than overrides, BaseActivity's setStatusBar. color must be a resolved
        // colour value, not a resource id, and onCreate still applies white first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
// 隐藏键盘
    public static void hideSystemKeyBoard(Context mcontext, View v)
    {
        // Hides the soft keyboard attached to v's window, with no extra flags.
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * 获取返回键
     */
    protected RelativeLayout getReturnRel() {
        // rlyBack is searched in the whole Activity, but only after the title bar is found.
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        return (RelativeLayout) this.findViewById(R.id.rlyBack);
    }

    /**
     * 设置标题栏文字标题
     */
    protected void setTitleBarText(String text) {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar != null) {
            mBarTitleTxt = (TextView) this.findViewById(R.id.bar_title_txt);
            mBarTitleImg = (ImageView) this.findViewById(R.id.bar_title_img);
            // Text and image share the centre slot, so showing the text hides the image;
            // setTitleBarImg does the reverse.
            mBarTitleImg.setVisibility(View.GONE);
            mBarTitleTxt.setVisibility(View.VISIBLE);
            mBarTitleTxt.setText(text);
        }
    }

    /**
     * 设置标题栏左边按钮背景
     */
    protected void setTitleBarLeftImg(int resid) {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar != null) {
            bar_title_leftImg = (ImageView) this
                    .findViewById(R.id.bar_title_leftImg);
            bar_title_leftImg.setImageResource(resid);
            // The left image is shown only after its drawable is set, so it never appears with a
            // stale icon.
            bar_title_leftImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回标题栏左边按钮背景
     */
    protected ImageView getitleBarLeftImg() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        bar_title_leftImg = (ImageView) this
                .findViewById(R.id.bar_title_leftImg);
        // Fetching this view also makes it visible, and there is no title bar check before the
        // lookup, unlike the other getters.
        bar_title_leftImg.setVisibility(View.VISIBLE);
        return bar_title_leftImg;
    }


    /**
     * 设置标题栏
     */
    protected void setTitleBarImg(int resid) {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar != null) {
            mBarTitleTxt = (TextView) this.findViewById(R.id.bar_title_txt);
            mBarTitleImg = (ImageView) this.findViewById(R.id.bar_title_img);
            mBarTitleTxt.setVisibility(View.GONE);
            mBarTitleImg.setVisibility(View.VISIBLE);
            // Switches the centre slot to the image and sets its drawable in one call.
            mBarTitleImg.setImageResource(resid);
        }
    }

    /**
     * 设置标题栏
     */
    protected void setTitleBarImg() {
        // Switches to the image but keeps whatever drawable the layout or an earlier call set.
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar != null) {
            mBarTitleTxt = (TextView) this.findViewById(R.id.bar_title_txt);
            mBarTitleImg = (ImageView) this.findViewById(R.id.bar_title_img);
            mBarTitleTxt.setVisibility(View.GONE);
            mBarTitleImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取标题栏左边文字
     */
    protected TextView getBarLeftTxt() {
        // The getters below each redo the lookup on every call and return null when the layout has
        // no title bar.
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        mLeftBarTxt = (TextView) this.findViewById(R.id.bar_txt_left);
        return mLeftBarTxt;
    }

    /**
     * 获取标题栏左边图标
     */
    protected ImageView getBarLeftImg() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        mLeftBarImg = (ImageView) this.findViewById(R.id.bar_img_left);
        return mLeftBarImg;
    }


    /**
     * 获取标题栏左边按钮
     */
    public Button getBarLeftBtn() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        mLeftBarBtn = (Button) this.findViewById(R.id.bar_btn_left);
        return mLeftBarBtn;
    }

    /**
     * 获取标题栏右边文字
     */
    protected TextView getBarRightTxt() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        mRightBarTxt = (TextView) this.findViewById(R.id.bar_txt_right);
        return mRightBarTxt;
    }
    /**
     * 获取标题栏右边帮助文字按钮
     */
    protected TextView getBarRightSignHelpTxt() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        // Returned without caching in a field, so each call performs a fresh lookup.
        return (TextView) this.findViewById(R.id.bar_txt_signHelp);
    }
    protected ImageView getRightImg() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        // As with the sign-help text, the right image is looked up on every call and not cached.
        return (ImageView) this.findViewById(R.id.img_right);
    }

    /**
     * 获取标题栏右边按钮
     */
    public Button getBarRightBtn() {
        mMainTitleBar = (RelativeLayout) this.findViewById(R.id.main_titlebar);
        if (mMainTitleBar == null) return null;
        mRightBarBtn = (Button) this.findViewById(R.id.bar_btn_right);
        return mRightBarBtn;
    }

}
