// Stand-in for the Banner library (com.youth.banner 1.4), which no registry serves: page animations for Banner.setBannerAnimation.
package com.youth.banner;

import android.support.v4.view.ViewPager;

/** Page animations, as classes Banner instantiates. */
public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;

    private Transformer() {
    }
}
