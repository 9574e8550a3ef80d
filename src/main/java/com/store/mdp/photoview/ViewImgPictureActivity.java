/*
 * Shows one image in a zoomable view, loaded from the URI in the Bitmap extra, with an optional
 * caption. onCreate builds the TouchImageView in code and adds it to the container. It loads the
 * image through Universal Image Loader, with a placeholder for the loading, empty and failed
 * cases, and closes the screen on a tap on the image or on the back area. The activity registers
 * itself in Constants.PhotoView.pvContext on create and clears that field on destroy only if it
 * still points here.
 */
package com.store.mdp.photoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewImgPictureActivity extends TitleBarActivity {

    /**
     * Created in onCreate rather than injected, since it is added to llyViewpage by code.
     */
    private TouchImageView mImageView;
    @ViewInject(R.id.llyViewpage)
    private RelativeLayout llyViewpage;
    @ViewInject(R.id.tvContent)
    private TextView tvContent;
    @ViewInject(R.id.rlyBack)
    private RelativeLayout rlyBack;
    DisplayImageOptions options;


    private String imgUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgphotoview);
        ViewUtils.inject(this);
        Constants.PhotoView.pvContext = this;

        mImageView = new TouchImageView(mContext);
        // Fills the container in both directions; FILL_PARENT is the older name of MATCH_PARENT.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mImageView.setLayoutParams(lp);
        llyViewpage.addView(mImageView);

        // The same welcome drawable stands in while loading, for an empty URI and on failure.
        // Results are cached in memory and on disk, so a repeat view can come from cache.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.welcome)
                .showImageForEmptyUri(R.drawable.welcome).showImageOnFail(R.drawable.welcome).cacheInMemory(true)
                .cacheOnDisc(true).build();
        imgUri = getIntent().getStringExtra("Bitmap");
        // With no Bitmap extra nothing is requested and the view stays blank.
        if (imgUri != null)
            ImageLoader.getInstance().displayImage(imgUri, mImageView, options, new AnimateFirstDisplayListener());

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            String content = getIntent().getStringExtra("Content");
            // A missing or empty Content extra hides the caption, as does any exception while
            // reading it.
            if (!StringUtils.isEmpty(content)) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
            } else {
                tvContent.setVisibility(View.GONE);
                tvContent.setText("");
            }
        } catch (Exception e) {
            tvContent.setVisibility(View.GONE);
            tvContent.setText("");
        }
    }

    /**
     * The identity check leaves the shared field alone when another screen has since registered
     * itself there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the closed screen can be collected.
        if (Constants.PhotoView.pvContext == this)
            Constants.PhotoView.pvContext = null;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The static list
     * remembers every URI shown, so later loads of the same URI appear without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every listener instance and only ever grows; contains scans it from start to
         * end.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
