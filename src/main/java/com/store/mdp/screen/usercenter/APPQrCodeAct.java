/*
 * Screen that shows the app download QR code and saves that image when the download button is
 * tapped. onCreate inflates and injects the views, onStart wires the button, and onClick sends the
 * tap to saveBitmapImg. saveBitmapImg takes the bitmap from the ImageView's drawable and first
 * asks fileIsExists whether APPQRCode.jpg is already in the album folder; if so it only shows a
 * toast. Otherwise it writes the image through FileUtil and broadcasts a media scan for the album
 * path so the gallery can index the file.
 */
package com.store.mdp.screen.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.util.FileUtil;
import com.store.mdp.util.UIUtil;

import java.io.File;
import java.io.IOException;

/**
 * APP二维码
 */
public class APPQrCodeAct extends TitleBarActivity implements View.OnClickListener {
	/**
	 * The camera album folder under external storage; fileIsExists and the scan broadcast both
	 * append APPQRCode.jpg to this path.
	 */
	private static String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + "DCIM/Camera" + File.separator;
	@ViewInject(R.id.mine_card_img) private ImageView imgMaxCard;
	@ViewInject(R.id.lly_card_btn_down)	private LinearLayout lly_card_btn_down;

	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_qr_code);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setTitleBarText("APP下载二维码");
		setBarBackBtn(true);
	}

	/**
	 * android生命周期
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The listener is attached in onStart, so it is set again each time the screen becomes
		// visible.
		lly_card_btn_down.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_card_btn_down:
			saveBitmapImg();
			break;

		default:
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


	/**
	 * 保存二维码
	 */
	private void saveBitmapImg(){
        try {
            // The cast requires the ImageView to hold a BitmapDrawable.
            bitmap = ((BitmapDrawable) imgMaxCard.getDrawable()).getBitmap();
            if(!fileIsExists()){
                FileUtil.saveImage(bitmap, "APPQRCode.jpg");

                UIUtil.showToasts(mContext, "下载成功！");
                Uri fileUri = Uri.fromFile(new File(ALBUM_PATH + "APPQRCode.jpg"));
                // The legacy media scanner broadcast asks the system to index the saved file so it
                // appears in the gallery.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                sendBroadcast(scanIntent);
            } else
            	UIUtil.showToasts(mContext, "文件已存在！");

            endLoading();
        } catch (IOException e){
            UIUtil.showToasts(mContext, "下载失败！");
        } catch (Exception e) {
        }
	}

	/**
	 * 判断文件是否已保存
	 */
    public boolean fileIsExists(){
        // Returns true only when the file exists; any exception while checking counts as not
        // saved.
        try{
            File f = new File(ALBUM_PATH+"APPQRCode.jpg");
            if(!f.exists()) {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }
}
