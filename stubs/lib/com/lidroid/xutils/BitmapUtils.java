// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: BitmapUtils.
package com.lidroid.xutils;

/**
 * The app names this type only for fields it never fills or calls (MineMaxCardAct,
 * MineMaxCardFragment), so it has no members. Image loading goes through Universal Image Loader.
 */
public class BitmapUtils {
}
