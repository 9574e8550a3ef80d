/*
 * Holds the download save path and file name, plus local and server version numbers, as shared
 * statics.
 */
package com.store.mdp.updateapp;

/**
 * @类名称： Config
 * @类描述： 配置文件
 */
public class Config {
    public final static String savePath = "/sdcard/";
    public final static String saveFileName = Config.savePath + "wenjiyin";
    public static int localVersion = 2;
    public static int serverVersion = 3;
}
