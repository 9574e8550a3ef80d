/*
 * Title-less screen for choosing a new avatar image, either from the gallery or from a camera
 * shot, that returns the image's path to the caller. The gallery button starts ACTION_PICK with
 * request FLAG_CHOOSE_IMG. The photo button starts ACTION_IMAGE_CAPTURE with request 31, writing
 * to a file in the app's DCIM folder that it keeps in the file field. onActivityResult turns each
 * answer into a result Intent whose "data" extra is the path: code 3000 for the camera and 2000
 * for the gallery. It uses code 100 when the gallery returns no Intent.
 */
package com.store.mdp.screen.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.store.mdp.R;
import com.store.mdp.util.UIUtil;

import java.io.File;

/**
 * 修改头像
 */
public class ChooseHeaderAct extends Activity {

	@ViewInject(R.id.fromGalleryBtn)
	Button fromGalleryBtn;

	@ViewInject(R.id.fromPhotoBtn)
	Button fromPhotoBtn;

	/**
	 * Request code of the gallery pick, matched in onActivityResult.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	/**
	 * Request code used when opening CropImageActivity from the camera branch.
	 */
	private static final int FLAG_MODIFY_FINISH = 7;

	private String fileName;

	/**
	 * Set by fromPhotoBtn before the camera starts; the camera result branch reads it to get the
	 * saved photo's path.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.choose_avatar);
        ViewUtils.inject(this);
	}

	/**
	 * 相册
	 * 
	 * @param view
	 */
	@OnClick(R.id.fromGalleryBtn)
	public void fromGalleryBtn(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");

		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	/**
	 * 取消
	 * 
	 * @param view
	 */
	@OnClick(R.id.cancelBtn)
	public void cancelBtn(View view) {
		// The overridden onBackPressed already calls finish, so finish runs twice here.
		onBackPressed();
		finish();
	}

	/**
	 * 拍照
	 * 
	 * @param view
	 */
	@OnClick(R.id.fromPhotoBtn)
	public void fromPhotoBtn(View view) {
		try {
			 // An app-specific DCIM folder, created when missing; getExternalFilesDir returns null
			 // when storage is unavailable, and the resulting exception lands in the catch below.
			 File dir = new File(getFilePath());
			 if (!dir.exists()) {
				 dir.mkdirs();
			 }
			 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo always goes to source.jpg, so each new shot replaces the previous one.
			file = new File(dir, "source.jpg");
			Uri uri = Uri.fromFile(file);

			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);

			startActivityForResult(intent, 31);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * 获取有效的义图存储路径
	 * 
	 * @return
	 */
	private String getFilePath() {
		return getExternalFilesDir(Environment.DIRECTORY_DCIM)
				.getAbsolutePath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// A successful camera shot returns the path of the file passed as EXTRA_OUTPUT with
			// result code 3000.
			if (requestCode == 31 && resultCode == RESULT_OK) {
				if (file != null) {
					Log.e("Alex", "path = " + file.getAbsolutePath());
					
					Intent intent = new Intent(ChooseHeaderAct.this, MyOrderAct.class);
					intent.putExtra("data", file.getAbsolutePath());
					setResult(3000, intent);
					finish();
				} else {
					// Reached only when file was not set in this instance, for example when the
					// camera result arrives without fromPhotoBtn having run.
					Intent intent = new Intent(ChooseHeaderAct.this, CropImageActivity.class);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			} else if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {

				if (data != null) {
					Uri uri = data.getData();

					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (cursor == null) {
							UIUtil.showToastl(ChooseHeaderAct.this, "图片没找到");
							return;
						} else {
							// The return value of moveToFirst is not checked; on an empty cursor,
							// getString throws and the outer catch logs it, leaving the screen
							// open.
							cursor.moveToFirst();
						}

						// 图片在的路径
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = cursor.getString(columnIndex);
						cursor.close();
						
						Log.e("Alex", "path=" + path);
						
						Intent intent = new Intent(ChooseHeaderAct.this, MyOrderAct.class);
						intent.putExtra("data", path);
						setResult(2000, intent);
						finish();
					} else {
						Log.e("Alex", "path=" +uri.getPath() );
						
						Intent intent = new Intent(ChooseHeaderAct.this, MyOrderAct.class);
						intent.putExtra("data", uri.getPath());
						setResult(2000, intent);
						finish();
					}
				} else {
					// A gallery answer with no Intent returns result code 100 with no path.
					super.onActivityResult(requestCode, resultCode, data);

					Intent intent = new Intent(ChooseHeaderAct.this, MyOrderAct.class);
					setResult(100, intent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and then still passes the event to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Returns result code 3 with an Intent that carries no path.
     */
    public void toCancel(View v) {
		Intent intent = new Intent(ChooseHeaderAct.this, MyOrderAct.class);
		setResult(3, intent);
		finish();
    }
	

}
