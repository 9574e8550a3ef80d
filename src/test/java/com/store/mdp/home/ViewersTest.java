/*
 * Starts each of three viewer screens from an Intent carrying the extras that screen reads, runs
 * it through setup under Robolectric, then checks what it shows and that a tap on the picture
 * closes it. The tests share no state, and each builds its own activity.
 */
package com.store.mdp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.h5.HuiLifeHelpAct;
import com.store.mdp.photoview.GalleryPictureActivity;
import com.store.mdp.photoview.GalleryViewPager;
import com.store.mdp.photoview.ViewImgPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The viewers: a web page, a swipeable picture gallery and a single zoomable picture. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Test
    public void theWebPageShowsItsTitleAndAddress() {
        // A bare Activity is built only to serve as the Context of the Intent, and the title and
        // address go in under the keys "h_title" and "h_url".
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), HuiLifeHelpAct.class)
                .putExtra("h_title", "魔登派").putExtra("h_url", "http://x/page/banner1.html");
        Activity a = Robolectric.buildActivity(HuiLifeHelpAct.class, open).setup().get();
        assertEquals("魔登派", ((TextView) a.findViewById(R.id.bar_title_txt)).getText().toString());
        // The shadow records the last URL handed to the WebView, so this passes only if the screen
        // loaded the address taken from the extra.
        assertEquals("http://x/page/banner1.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theGalleryOpensAtTheGivenPictureWithItsCaption() {
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), GalleryPictureActivity.class)
                .putStringArrayListExtra("ImageList", new ArrayList<>(Arrays.asList("http://x/1.png", "http://x/2.png", "http://x/3.png")))
                .putExtra("Position", 2).putExtra("Content", "店铺实拍");
        Activity a = Robolectric.buildActivity(GalleryPictureActivity.class, open).setup().get();
        GalleryViewPager pager = (GalleryViewPager) a.findViewById(R.id.viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // mCurrentView has to be set by the time setup returns, or the click further down would
        // throw a NullPointerException.
        assertNotNull(pager.mCurrentView);
        assertEquals("店铺实拍", ((TextView) a.findViewById(R.id.tvContent)).getText().toString());
        pager.mCurrentView.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTapOnTheSinglePictureClosesIt() {
        Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), ViewImgPictureActivity.class)
                .putExtra("Bitmap", "http://x/qr.png");
        Activity a = Robolectric.buildActivity(ViewImgPictureActivity.class, open).setup().get();
        // No Content extra is given here, so the caption view is expected to be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tvContent).getVisibility());
        android.view.ViewGroup box = (android.view.ViewGroup) a.findViewById(R.id.llyViewpage);
        box.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
