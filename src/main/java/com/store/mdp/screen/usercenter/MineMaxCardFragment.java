/*
 * Shows the user's promotion QR code as a large image and, for agent type "6", also a short code.
 * It first tries copies saved earlier in the camera folder and fetches from the server otherwise.
 * initView decodes both files named by the uid; if either is missing, get_qrImg asks the API for
 * both image URLs and stores the large one under qrCode. DownPicAsy then loads and binds the large
 * bitmap and, for agent type "6", chains DownPicSmallAsy for the short one. The bitmap,
 * shortbitmap, path and shortPath fields carry state between these steps. The download button
 * writes both bitmaps out and asks the media scanner to index them.
 */
package com.store.mdp.screen.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitlebarFragment;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.photoview.ViewImgPictureActivity;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.FileUtil;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineMaxCardFragment extends TitlebarFragment implements
		View.OnClickListener {
	// 从SDCard获取图片
	private static String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "DCIM/Camera"
			+ File.separator;
	@ViewInject(R.id.mine_card_img)
	private ImageView imgMaxCard;
	@ViewInject(R.id._card_short)
	private ImageView _card_short;// 短二维码
	@ViewInject(R.id.lly_card_btn_down)
	private LinearLayout lly_card_btn_down;
	@ViewInject(R.id.lly_card_btn_share)
	private LinearLayout lly_card_btn_share;
	private BitmapUtils bitmapUtils;
	private String myCode;
	private String userName = "";
	private String inviteCodeStr = "";
	private String shareTitle = "";
	private String shareContent = "";
	private String result_msg = "";
	private List<String> imgList = new ArrayList<String>();
	/**
	 * Large-code image URL from the server; stays empty until get_qrImg succeeds, and DownPicAsy
	 * uses it only as a network fallback.
	 */
	String path = "";
	String shortPath = "";
	/**
	 * Null means not loaded yet; both tasks fetch only while their bitmap is null, so a decoded
	 * file is never downloaded again.
	 */
	Bitmap bitmap = null;
	Bitmap shortbitmap = null;
	@Override
	protected int onInitLoadContentView() {
		return R.layout.mine_maxcard;
	}

	@Override
	protected void onProcessContentView(View v) {
		ViewUtils.inject(this, v);
	}

	@Override
	protected void onInitFragment(Bundle savedInstanceState) {
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setTitleBarText("推广码");

		try {
			// Any exception here is caught below, leaving the bitmaps as decoded so far and
			// falling through to the fetch decision.
			if(SharedPre.getUserInfo(mContext, SharedPre.ShareKey.agentType).equals("6")){
				_card_short.setVisibility(View.VISIBLE);
			}
			bitmap = BitmapFactory.decodeFile(ALBUM_PATH + "_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg");
			shortbitmap = BitmapFactory.decodeFile(ALBUM_PATH + "Short_MineLifeCode_"+ SharedPre.getAccessToken(mContext, SharedPre.ShareKey.uid)+ ".jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// One missing file is enough to trigger a server request. When both decoded, DownPicAsy
		// fetches nothing and only binds the views.
		if (bitmap == null || shortbitmap == null) {
			get_qrImg();
		} else {
			doDown();
		}
	}

	private void get_qrImg() {
		beginLoading();
		String api = "https://www.app.example/agentmobilehbl/api/1/qr/limit";// 请求推广二维码
		DataView dataView = new DataView() {

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				endLoading();
				// Only a volley AuthFailureError becomes a 401 result so showErrorMsg can treat it
				// as an expired login; other failures just end loading.
				if (msg.equals("com.android.volley.AuthFailureError")) {// 登录过期
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext, apiResult);
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result,
							APIResult.class);
					Log.e("AppLog", result);
					if (apiResult != null) {
						if (apiResult.success()) {
							JSONObject obj = new JSONObject(result);
							path = obj.getString("path");
							shortPath = obj.getString("shortPath");
							// Only the large code's URL is persisted; the preview click in
							// DownPicAsy reads it back from here.
							SharedPre.saveUserInfo(mContext,
									SharedPre.ShareKey.qrCode, path);
							// Always true when reached through initView, since get_qrImg runs only
							// when a bitmap is missing; otherwise loading simply ends.
							if (bitmap == null || shortbitmap == null) {
								doDown();
							} else {
								endLoading();
							}
						} else {
							endLoading();
							UIUtil.showErrorMsg(mContext, apiResult);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
		};
		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the download button's id is handled in onClick.
		lly_card_btn_down.setOnClickListener(this);
		lly_card_btn_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_card_btn_down:
			saveBitmapImg();
			break;
		}

	}

	@Override
	public void onResume() {
        super.onResume();
    } 
	@Override
	public void onPause() {
	    super.onPause();
	}
	private void doDown() {
		new DownPicAsy().execute();
	}

	/**
	 * Loads the short code in the background, trying the saved file first and then shortPath over
	 * the network. It does nothing if the bitmap is already loaded, and is started only from
	 * DownPicAsy so the large code appears first.
	 */
	class DownPicSmallAsy extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			if (shortbitmap == null) {
				try {
					shortbitmap = BitmapFactory.decodeFile(ALBUM_PATH+ "Short_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (shortbitmap == null) {
						shortbitmap = UIUtil.returnBitMap(shortPath,9, 800);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {
				// The short code is bound only for agent type "6", matching the visibility set in
				// initView.
				if(SharedPre.getUserInfo(mContext, SharedPre.ShareKey.agentType).equals("6")){
					if (shortbitmap != null)
						_card_short.setImageBitmap(shortbitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the loading indicator closes even when binding throws.
				endLoading();
			}
		}
	}

	class DownPicAsy extends AsyncTask<String, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Same two-step load as the short task: saved file, then the server URL in path.
			if (bitmap == null) {
				try {
					bitmap = BitmapFactory.decodeFile(ALBUM_PATH+ "_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (bitmap == null) {
						bitmap = UIUtil.returnBitMap(path,9, 800);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (bitmap != null) {
					imgMaxCard.setImageBitmap(bitmap);
					// The viewer gets the saved qrCode URL, not the bitmap, under the extra key
					// "Bitmap".
					imgMaxCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ViewImgPictureActivity.class);
							String pathStr = SharedPre.getUserInfo(mContext,
									SharedPre.ShareKey.qrCode);
							intent.putExtra("Bitmap", pathStr);
							mContext.startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the short-code task is chained even if binding the large image
				// fails.
				endLoading();
				if(SharedPre.getUserInfo(mContext, SharedPre.ShareKey.agentType).equals("6")){
				new DownPicSmallAsy().execute();// 先大图片 在小图片
				}
			}

		}
	}


	/**
	 * Writes both bitmaps only when neither file exists yet. After writing, it broadcasts a scan
	 * request for each file so the gallery lists them. An IOException shows the failure toast; any
	 * other exception is swallowed.
	 */
	private void saveBitmapImg() {
			try {
				if (!fileIsExists()) {
					FileUtil.saveImage(bitmap, "_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg");
					FileUtil.saveImage(shortbitmap, "Short_MineLifeCode_"+ SharedPre.getAccessToken(mContext, SharedPre.ShareKey.uid)+ ".jpg");
					
					UIUtil.showToasts(mContext, "下载成功！");
					Uri albumUri = Uri.fromFile(new File(ALBUM_PATH + "_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg"));
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,albumUri);
					getActivity().sendBroadcast(scanIntent);
					
					
					Uri shortAlbumUri = Uri.fromFile(new File(ALBUM_PATH + "Short_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg"));
					Intent shortIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,shortAlbumUri);
					getActivity().sendBroadcast(shortIntent);
					
					
				} else {
					UIUtil.showToasts(mContext, "文件已存在！");
				}
				endLoading();
			} catch (IOException e) {
				UIUtil.showToasts(mContext, "下载失败！");
			} catch (Exception e) {
			}
	}

	/**
	 * Returns true when at least one of the two files exists; false only when both are absent or
	 * building the paths throws.
	 */
	public boolean fileIsExists() {
		boolean flag = false;
		try {
			File big = new File(ALBUM_PATH + "_MineLifeCode_"+ SharedPre.getAccessToken(mContext, SharedPre.ShareKey.uid)+ ".jpg");
			File small = new File(ALBUM_PATH + "Short_MineLifeCode_"+ SharedPre.getAccessToken(mContext,SharedPre.ShareKey.uid) + ".jpg");
			
			if (!big.exists() && !small.exists()) {
				return flag;
			} else {
				return true;
			}
		} catch (Exception e) {
			return flag;
		}
	}

}
