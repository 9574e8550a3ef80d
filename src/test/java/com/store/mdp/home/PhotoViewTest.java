package com.store.mdp.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.photoview.GalleryPictureActivity;
import com.store.mdp.photoview.GalleryViewPager;
import com.store.mdp.photoview.ViewImgPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The picture viewers: a swipeable gallery and a single zoomable picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void theGalleryOpensAtTheGivenPictureWithItsCaption() {
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), GalleryPictureActivity.class)
                .putStringArrayListExtra("ImageList", new ArrayList<>(Arrays.asList("http://x/1.png", "http://x/2.png", "http://x/3.png")))
                .putExtra("Position", 2).putExtra("Content", "店铺实拍");
        Activity a = Robolectric.buildActivity(GalleryPictureActivity.class, open).setup().get();
        GalleryViewPager pager = (GalleryViewPager) a.findViewById(R.id.viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(pager.mCurrentView);
        assertEquals("店铺实拍", ((TextView) a.findViewById(R.id.tvContent)).getText().toString());
        a.findViewById(R.id.rlyBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTapOnTheSinglePictureClosesIt() {
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ViewImgPictureActivity.class)
                .putExtra("Bitmap", "http://x/qr.png");
        Activity a = Robolectric.buildActivity(ViewImgPictureActivity.class, open).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.tvContent).getVisibility());
        android.view.ViewGroup box = (android.view.ViewGroup) a.findViewById(R.id.llyViewpage);
        box.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
