/*
 * Shows a swipeable set of images, with an optional caption below. The image list and the starting
 * index arrive as intent extras. onCreate inflates the layout, binds the annotated views through
 * ViewUtils and stores this activity in the shared Constants.PhotoView.pvContext field. It then
 * calls initView, which builds the pager adapter, wires both back handlers, selects the starting
 * page and fills the caption.
 */
package com.store.mdp.photoview;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.util.StringUtils;

import java.util.ArrayList;

public class GalleryPictureActivity extends TitleBarActivity {

    @ViewInject(R.id.viewer)
    private GalleryViewPager mViewPager;
    @ViewInject(R.id.llyViewpage)
    private LinearLayout llyViewpage;
    @ViewInject(R.id.tvContent)
    private TextView tvContent;
    @ViewInject(R.id.rlyBack)
    private RelativeLayout rlyBack;

    private int position;
    private ArrayList<String> imgList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview);
        ViewUtils.inject(this);
        Constants.PhotoView.pvContext = this;
        initView();
    }

    private void initView() {
        // Defaults to the first page when the Position extra is absent.
        position = getIntent().getIntExtra("Position", 0);
        imgList = getIntent().getStringArrayListExtra("ImageList");
        UrlPagerAdapter adapter = new UrlPagerAdapter(GalleryPictureActivity.this, imgList);
        // The listener is registered but does nothing when the page changes.
        adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
            }
        });

        // A tap on the pager and a tap on the back area both leave through jumpBack.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpBack();
            }
        });

        rlyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpBack();
            }
        });
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, because the pager has no pages to select before it has an
        // adapter.
        mViewPager.setCurrentItem(position);
        try {
            String content = getIntent().getStringExtra("Content");
            // A missing or empty Content extra hides the caption so it takes no room; any
            // exception while reading it does the same.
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
}
