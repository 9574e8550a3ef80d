/*
 * Caches strings as files under /sdcard/quzhou/cache/, one file per URL, named by FileUtils.Md5 of
 * the URL. setUrlCache writes an entry. getUrlCache reads it back after comparing the file's
 * last-modified age against the limit of the chosen ConfigCacheModel, and deletes expired entries
 * on the way. clearCache removes one file or empties the whole cache directory. A read finds a
 * write only if both pass the same URL string, since the file name is derived from it.
 */
package com.store.mdp.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * ConfigCacheUtil：系统的缓存操作,将json字符串以文件的形式缓存在sdcard上
 */

public class ConfigCacheUtil {
    private static final String TAG = ConfigCacheUtil.class.getName();

    /**
     * Ten minutes, 600,000 ms; only the CONFIG_CACHE_MODEL_REFRSH model uses it.
     */
    public static final int CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT = 10 * 60 * 1000;//用于刷新token的时间间隔
    /**
     * One second, 1,000 ms, checked by the CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT_MIN_ONE model.
     */
    public static final int CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT_MIN_ONE = 1000;//用于刷新token的时间间隔
    public static final int CONFIG_CACHE_SHORT_TIMEOUT = 10 * 60 * 1000; // 10 分钟缓存已过期
    public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 2 * 60 * 60 * 1000; // 2小时缓存已过期
    public static final int CONFIG_CACHE_ML_TIMEOUT = 24 * 60 * 60 * 1000; // 24小时缓存已过期
    /**
     * All limits are int milliseconds. The largest, 7 days, is 604,800,000, which still fits below
     * the int maximum of about 2.1 billion.
     */
    public static final int CONFIG_CACHE_MAX_TIMEOUT = 7 * 24 * 60 * 60 * 1000; // 7天缓存已过期

    /**
     * ConfigCacheUtil 的枚举类  : CONFIG_CACHE_SHORT_TIMEOUT , CONFIG_CACHE_MEDIUM_TIMEOUT ,CONFIG_CACHE_MAX_TIMEOUT
     * CONFIG_CACHE_MEDIUM_TIMEOUT : 2 小时缓存已过期
     * CONFIG_CACHE_SHORT_TIMEOUT : 10分钟缓存已过期
     * CONFIG_CACHE_MAX_TIMEOUT : 7天缓存已过期
     */
    public enum ConfigCacheModel {CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT_MIN_ONE, CONFIG_CACHE_MODEL_SHORT, CONFIG_CACHE_MODEL_MEDIUM, CONFIG_CACHE_MODEL_ML, CONFIG_CACHE_MODEL_LONG, CONFIG_CACHE_MODEL_REFRSH, CONFIG_CACHE_MAX_TIMEOUT};

    /**
     * 根据url及过期类型得到缓存的内容，不分用户
     */
    public static String getUrlCache(String url, ConfigCacheModel model) {
        // A null URL yields an empty string, while an expired or future-dated entry yields null,
        // so callers have to handle both results.
        if (url == null) {
            return "";
        }

        String content = null;
        String fPath = "/sdcard/quzhou/cache/" + FileUtils.Md5(url);
        File cacheFile = new File(fPath);
        if (cacheFile.exists() && cacheFile.isFile()) {
            long now = System.currentTimeMillis();
            // Age counts from the file's last-modified time, so each setUrlCache for the same URL
            // restarts the clock.
            long cacheAge = (now - cacheFile.lastModified());
            // A negative age means the file's time is ahead of the current clock; the entry is
            // deleted and reported as missing.
            if (cacheAge < 0) {
                clearCache(cacheFile);
                return null;
            } else {
                // For MIN_ONE a stale file is left on disk and only null is returned; the other
                // models delete it. Example: a SHORT entry written 15 minutes ago has age 900,000
                // > 600,000, so it is deleted and null is returned.
                if (model == ConfigCacheModel.CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT_MIN_ONE) {
                    if (cacheAge > CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT_MIN_ONE) {
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) {
                    if (cacheAge > CONFIG_CACHE_SHORT_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM) {
                    if (cacheAge > CONFIG_CACHE_MEDIUM_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_ML) {
                    if (cacheAge > CONFIG_CACHE_ML_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_LONG) {
                    // LONG is compared against the 2-hour limit, the same one MEDIUM uses.
                    if (cacheAge > CONFIG_CACHE_MEDIUM_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_REFRSH) {
                    if (cacheAge > CONFIG_CACHE_REFRSH_TOKEN_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MAX_TIMEOUT) {
                    if (cacheAge > CONFIG_CACHE_MAX_TIMEOUT) {
                        clearCache(cacheFile);
                        return null;
                    }
                }
            }
        }

        // 缓存未过期读取缓存
        try {
            // Reached when no limit was exceeded, which includes a null model since no branch
            // matches it. A read error is only printed and leaves content null.
            content = FileUtils.readTextFile(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * 写数据到SD卡的系统缓存中
     */
    public static void setUrlCache(String data, String url) {

        if ("/sdcard/quzhou/cache/" != null) {
            File cacheDir = new File("/sdcard/quzhou/cache/");
            // The directory is created only while external storage is mounted, but the write below
            // is attempted either way and its failure is only logged.
            if (!cacheDir.exists()) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                    cacheDir.mkdirs();
            }
            // Uses the same Md5-of-URL name as getUrlCache, so a later read with the same URL
            // finds this file and its fresh timestamp.
            File f = new File("/sdcard/quzhou/cache/"
                    + FileUtils.Md5(url));
            try {
                FileUtils.writeTextFile(f, data);
            } catch (IOException e) {
                Log.d(TAG, "write " + f.getAbsolutePath() + " data failed!");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 递归删除cacheFile中的目录及文件，如果传入的是空，则删除sdcard上全部的系统缓存数据
     * @param cacheFile
     */
    public static void clearCache(File cacheFile) {
        // A null argument clears the "/sdcard/quzhou/cache/" directory used by get and set.
        if (cacheFile == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    cacheFile = new File("/sdcard/quzhou/cache/");
                    if (cacheFile.exists()) {
                        clearCache(cacheFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (cacheFile.isFile()) {
            cacheFile.delete();
        } else if (cacheFile.isDirectory()) {
            // Walks subdirectories recursively but deletes only files; the directories themselves
            // are kept.
            File[] subFiles = cacheFile.listFiles();
            for (int i = 0; i < subFiles.length; i++) {
                clearCache(subFiles[i]);
            }
        }
    }

}
