/*
 * Shows a QR code made from myCode, caches it as a PNG and opens it full-size in an image viewer
 * when tapped. The download button hides the buttons and title bar, takes a screenshot, decodes
 * the screenshot file on a worker thread and saves it under the user's name. Then it asks the
 * media scanner to index the saved file by sending a broadcast.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.photoview.ViewImgPictureActivity;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.FileUtil;
import com.store.mdp.util.ScreenShot;
import com.store.mdp.util.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MineMaxCardAct extends TitleBarActivity implements View.OnClickListener {
    @ViewInject(R.id.lly_card_btn_down)
    private LinearLayout lly_card_btn_down;
    @ViewInject(R.id.lly_card_btn_share)
    private LinearLayout lly_card_btn_share;
    @ViewInject(R.id.mine_card_img)
    private ImageView imgMaxCard;
    //加载工具
    private BitmapUtils bitmapUtils;

    private Context mContext;
    private String myCode;
    private String userName = "";
    private String inviteCodeStr = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String result_msg = "";
    private List<String> imgList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_maxcard);
        ViewUtils.inject(this);
        mContext = this;
        initView();
    }

    private void initView() {
        setBarBackBtn(true);
        setTitleBarText("我的邀请码");
        // The label text followed by the stored invite code.
        inviteCodeStr = "邀请码：" + SharedPre.getUserInfo(mContext, SharedPre.ShareKey.inviteCode);
        myCode = "demouser";
        try {
           // 180 is passed as the size; if the result is null, no image and no click handler are
           // set.
           Bitmap bitmap = UIUtil.createQRImage(myCode, 180);
            if (bitmap != null) {
                imgMaxCard.setImageBitmap(bitmap);
                // The tap handler below opens this same file name, so the file has to be written
                // first.
                FileUtil.saveImage(bitmap, getCacheDir() + File.separator, "MineQRCode.png");
                imgMaxCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MineMaxCardAct.this, ViewImgPictureActivity.class);
                        // The viewer loads an image URI: the QR code goes as its cached file.
                        intent.putExtra("Bitmap", "file://" + getCacheDir() + File.separator + "MineQRCode.png");
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lly_card_btn_down.setOnClickListener(this);
        lly_card_btn_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_card_btn_down:
                // Each tap starts a new DownPicAsy.
                doDown();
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
     * The path handed to the media scanner, built from the same file name that is passed to
     * saveImage.
     */
    private static String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "DCIM/Camera" + File.separator;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute, which AsyncTask
     * runs after it.
     */
    Bitmap bitmap = null;
    // 截屏
    private void screenShot() {
        // The buttons and title bar are hidden so the capture shows only the card, and shown again
        // right after cutScreen returns, in this same call.
        lly_card_btn_down.setVisibility(View.GONE);
        lly_card_btn_share.setVisibility(View.GONE);
        setTitleBarDisplay(false);
        try {
            ScreenShot.cutScreen(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitleBarDisplay(true);
        lly_card_btn_down.setVisibility(View.VISIBLE);
        lly_card_btn_share.setVisibility(View.VISIBLE);
    }
    // 保存图片
    class DownPicAsy extends AsyncTask<String, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, which then decodes the file named by
            // ScreenShot.fname.
            screenShot();
        }

        @Override
        protected Object doInBackground(String... params) {
            // decodeFile gives null if the file cannot be decoded.
            bitmap = BitmapFactory.decodeFile(ScreenShot.fname);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // The file name is the stored user name plus _MineLifeCode.jpg; an IOException
                // shows the failure toast, while any other exception is dropped with no message.
                FileUtil.saveImage(
                        bitmap,
                        SharedPre.getUserInfo(mContext, SharedPre.ShareKey.userName)
                                + "_MineLifeCode.jpg");
                UIUtil.showToasts(mContext, "下载成功！");
                Uri albumUri = Uri.fromFile(new File(ALBUM_PATH
                        + SharedPre.getUserInfo(mContext, SharedPre.ShareKey.userName)
                        + "_MineLifeCode.jpg"));
                Intent scanIntent = new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE", albumUri);
                // The scan broadcast makes the saved picture show up in the device's media store.
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                UIUtil.showToasts(mContext, "下载失败！");
            } catch (Exception e) {
            }
        }
    }

    private void doDown() {
        new DownPicAsy().execute();
    }
}
