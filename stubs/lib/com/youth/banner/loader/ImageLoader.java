// Stand-in for the Banner library (com.youth.banner 1.4), which no registry serves: the image loader the app subclasses.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts the image named by path (an entry of Banner.setImages) into imageView. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
