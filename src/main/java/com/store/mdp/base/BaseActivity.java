/*
 * Base Activity that, in onCreate, hides the window title and soft keyboard, records screen
 * metrics, builds shared image display options, sets a light status bar and loads province, city
 * and district lists from bundled JSON files. Subclasses must call super.onCreate first, because
 * mContext, the metrics, the options and the lists are filled there. The navigation helpers wrap
 * startActivity, startActivityForResult and finish with slide animations: forward moves use the
 * left-slide pair and backward moves the right-slide pair. beginLoading and endLoading share one
 * progress dialog field, and a new dialog is created only when none is showing.
 */
package com.store.mdp.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.store.mdp.R;
import com.store.mdp.model.CityModel;
import com.store.mdp.model.DistrictModel;
import com.store.mdp.model.ProvinceModel;
import com.store.mdp.util.FileUtil;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
    protected static String TAG = "Davis";
    /**
     * density, textsize and the two screen sizes are filled in onCreate from the default display,
     * and stay zero until then.
     */
    protected float density;
    protected float textsize;
    protected int screenWidth;
    protected int screenHight;
    protected Context mContext;

    /**
     * Built in onCreate and null before it: it uses the launcher icon for loading, empty and
     * failed images, caches in memory and on disk, and rounds corners with a radius of 20.
     */
    DisplayImageOptions options;// 显示图片的配置
    /**
     * RIGHT and LEFT are the action codes the fling listener passes to doResult.
     */
    final int RIGHT = 0;
    final int LEFT = 1;
    // 对话框
    private CustomProgressDialog processDialog;

    /**
     * 按下时隐藏软键盘
     */
    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stays false if hiding the keyboard or the dispatch throws, so such an event is reported
        // as not consumed.
        boolean flag = false;
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                // Runs on every press, before the event reaches any view, so tapping anywhere
                // dismisses the keyboard for the focused view.
                UIUtil.hideSystemKeyBoard(mContext, v);
            }
            flag = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 设置状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void setStatusBar() {
        // The light status bar flag exists only from API 23, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so subclasses must call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // dispatchTouchEvent, the loading dialog and initProvinceDatas all read mContext, so it is
        // set before any of them can run.
        mContext = this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        textsize = UIUtil.getTextSize(density);
        screenWidth = metric.widthPixels;
        screenHight = metric.heightPixels;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher) // 加载时图片
                .showImageForEmptyUri(R.drawable.ic_launcher) // 图片未找到
                .showImageOnFail(R.drawable.ic_launcher) //加载失败
                .cacheInMemory(true) // 内存缓存
                .cacheOnDisk(true) // 文件缓存
                .considerExifParams(true) // 是否接受EXIF信息
                .displayer(new RoundedBitmapDisplayer(20)) // 图片圆角显示
                .build(); // 构建完成

        // Calls the no-argument version, which always uses white, whatever colour a subclass later
        // passes to an overload.
        setStatusBar();

        // Reads and parses three JSON files synchronously on the main thread each time any
        // subclass is created.
        initProvinceDatas();
    }

    protected void jumpBack() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void jumpBackForResultOK(String[]... strings) {
        finishForResultOK(strings);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //退回到某个Activity
    protected void jumpBack(Class<?> cls) {
        // Starts a new instance of cls rather than returning to an existing one, then finishes the
        // current screen, so that screen leaves the back stack.
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    //带参数（String + 序列化后的对象）的跳转
    protected void jump2Next(Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void jump2Next(Class<?> cls) {
        // loadNext already applies the left-slide animation, and it is applied again after finish.
        loadNext(cls);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void jump2Next(Class<?> cls, String[]... strings) {
        loadNext(cls, strings);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Unlike jump2Next, the current Activity is not finished, so Back returns to it.
     */
    protected void jumpNext(Class<?> cls, String[]... strings) {
        loadNext(cls, strings);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void loadNext(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void loadNext(Class<?> cls, String[]... strings) {
        Intent intent = new Intent(this, cls);
        // Each array is read as a key at index 0 and a value at index 1, so new String[]{"id",
        // "42"} puts extra "id" = "42". An array shorter than two throws, entries past index 1 are
        // ignored, and a repeated key keeps the last value.
        for (String[] s : strings) {
            intent.putExtra(s[0], s[1]);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void loadNext(Class<?> cls, String string, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(string, value);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void loadNextForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
        // Forward navigation for a result, but it uses the right-slide animation pair rather than
        // the left-slide one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void loadNextForResult(Class<?> cls, int requestCode, String[]... strings) {
        Intent intent = new Intent(this, cls);
        for (String[] s : strings) {
            intent.putExtra(s[0], s[1]);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void finishForResultOK(String[]... strings) {
        Intent intent = new Intent();
        // A null or empty varargs array is accepted here and yields a result Intent with no
        // extras; finishForResult iterates without this check.
        if (strings != null && strings.length > 0) {
            for (String[] s : strings) {
                intent.putExtra(s[0], s[1]);
            }
        }
        // The result must be set before finish so the caller's onActivityResult receives RESULT_OK
        // and these extras.
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void finishForResult(int resultCode, String[]... strings) {
        Intent intent = new Intent();
        for (String[] s : strings) {
            intent.putExtra(s[0], s[1]);
        }
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void jumpBackClearTop(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // With CLEAR_TOP, if cls is already in the task, every Activity above it is removed and
        // the stack returns to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 响应滚动事件
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float subValue = e2.getX() - e1.getX();
            float subY = e2.getY() - e1.getY();
            // Only a rightward drag of more than 100 px counts as RIGHT, while any leftward drag
            // counts as LEFT. For example, +150 goes back, +50 does nothing and −5 logs "go left".
            if (subValue > 100) {
                //从左向右滑动（左进右出）
                doResult(RIGHT);
            } else if (subValue < 0) {
                //从右向左滑动（右进左出）
                doResult(LEFT);
            }

            // The fling is reported as handled whichever branch ran, including when no action was
            // taken.
            return true;
        }
    };

    /**
     * RIGHT finishes the screen through jumpBack, LEFT only logs, and any other code is ignored.
     */
    public void doResult(int action) {
        switch (action) {
            case RIGHT: {
                jumpBack();
                Log.d("Davis", "go right");
                break;
            }
            case LEFT: {
                Log.d("Davis", "go left");
                break;
            }
        }
    }

    public void beginLoading() {
        // A second call while the dialog is showing keeps the first dialog instead of stacking
        // another.
        if (processDialog == null || !processDialog.isShowing()) {
            processDialog = CustomProgressDialog.createDialog(mContext);
            processDialog.setCancelable(false);
            processDialog.show();
        }
    }

    protected void beginLoading(String title, String msg) {
        // Only the title is shown; msg is not.
        if (processDialog == null || !processDialog.isShowing()) {
            processDialog = CustomProgressDialog.createDialog(mContext);
            processDialog.setCancelable(false);
            // The method name setTitile is spelled as CustomProgressDialog declares it.
            processDialog.setTitile(title);
            processDialog.show();
        }
    }

    public void endLoading() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
            // Clearing the field lets the next beginLoading build a fresh dialog.
            processDialog = null;
        }
    }

    /**
     * 所有省
     */
    protected List<ProvinceModel> provinceList = new ArrayList<>();
    /**
     * 所有市
     */
    protected List<CityModel> cityList = new ArrayList<>();
    /**
     * 所有区
     */
    protected List<DistrictModel> districtLis = new ArrayList<>();

    /**
     * 初始化省市
     */
    protected void initProvinceDatas() {
        // The lists are cleared first, so repeated calls replace their contents instead of
        // appending duplicates.
        provinceList.clear();
        cityList.clear();
        districtLis.clear();
        try {
            // FileUtil.getJson reads the named file, and empty content skips that level, leaving
            // its list empty.
            final String JsonProvince = FileUtil.getJson(mContext, "t_province.json");
            if (!StringUtils.isEmpty(JsonProvince)) {
                JSONArray jsonArray = new JSONArray(JsonProvince);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString throws if "name" or "id" is missing, and that ends all loading
                        // through the catch below.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ProvinceModel provinceModel = new ProvinceModel();
                        provinceModel.setName(jsonObject.getString("name"));
                        provinceModel.setId(jsonObject.getString("id"));
                        provinceList.add(provinceModel);
                    }
                }
            }

            final String JsonCity = FileUtil.getJson(mContext, "t_city.json");
            if (!StringUtils.isEmpty(JsonCity)) {
                JSONArray jsonArray = new JSONArray(JsonCity);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CityModel cityModel = new CityModel();
                        cityModel.setName(jsonObject.getString("name"));
                        cityModel.setId(jsonObject.getString("id"));
                        // province_id links each city to a ProvinceModel id, which lets callers
                        // filter cities by province.
                        cityModel.setProvince_id(jsonObject.getString("province_id"));
                        cityList.add(cityModel);
                    }
                }
            }

            final String JsonDistrict = FileUtil.getJson(mContext, "t_district.json");
            if (!StringUtils.isEmpty(JsonDistrict)) {
                JSONArray jsonArray = new JSONArray(JsonDistrict);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DistrictModel districtModel = new DistrictModel();
                        districtModel.setName(jsonObject.getString("name"));
                        districtModel.setId(jsonObject.getString("id"));
                        // city_id links each district to a CityModel id in the same way.
                        districtModel.setCity_id(jsonObject.getString("city_id"));
                        districtLis.add(districtModel);
                    }
                }
            }
        } catch (Throwable e) {
            // Entries added before a failure stay. If the city file fails at its third entry,
            // cityList keeps two cities and districtLis stays empty.
            e.printStackTrace();
        }
    }
}
