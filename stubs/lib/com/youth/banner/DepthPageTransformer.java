// Stand-in for the Banner library (com.youth.banner 1.4), which no registry serves: the animation behind Transformer.DepthPage.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides normally; the page coming in from the right stays in place
 * underneath, growing from 75% and fading in.
 */
class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float SMALLEST = 0.75f;

    public DepthPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            float scale = SMALLEST + (1 - SMALLEST) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(-position * page.getWidth());
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
