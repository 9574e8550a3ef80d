// Stand-in for the Banner library (com.youth.banner 1.4), which no registry serves: the click listener.
package com.youth.banner.listener;

/** Told which image (0-based, in setImages order) was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
