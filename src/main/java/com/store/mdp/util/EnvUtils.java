/*
 * Reads facts about the device and app: camera support, running tasks, package version, network
 * type and free disk space. It also chooses cache directories. The cache-path methods prefer the
 * external cache directory when storage is mounted and checkOrRebaseAppExtCacheDir confirms it.
 * Otherwise, or when an exception occurs, they fall back to the internal cache directory. The path
 * methods only build strings and do not create the directories they name.
 */
package com.store.mdp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Function: EnvUtils 主要用于记录系统环境信息
 */
public class EnvUtils {

    public static boolean hasCamera(Context context) {
        // True only when the camera feature is reported and Build.PRODUCT is not "google_sdk".
        return (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA) && !isEmulator());
    }

    public static boolean isApplicationRunning(Context context) {
        return isApplicationRunning(context, context.getPackageName());
    }

    public static boolean isApplicationRunning(Context context,
                                               String packageName) {
        // Looks at no more than 128 running tasks. The first task whose base activity belongs to
        // the package decides the answer through numRunning > 0, and no match gives false.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(128);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity.getPackageName().equals(packageName)) {
                return task.numRunning > 0;
            }
        }
        return false;
    }

    public static String getAppVersionName(Context context) {
        // Falls back to "Unknown" when the package lookup throws.
        String version = "Unknown";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static int getAppVersionCode(Context context) {
        // Falls back to 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean isEmulator() {
        return "google_sdk".equals(Build.PRODUCT);
    }

    public static void logNetworkState(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }

        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();

        }

        NetworkInfo active = conMan.getActiveNetworkInfo();

        if (active != null) {
            active.getSubtypeName();
            active.getTypeName();
        }
    }

    public static String getExternalStorageDir(Context context) {
        return context.getExternalCacheDir().getPath();
    }

    public static File getExternalStorageDirFile(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 得到app的内部缓存目录，
     * 可以将缓存数据放到内部缓存目录下来进行隐私管理
     *
     * @param context
     * @return
     */
    public static String getAppCachePrivateDir(Context context) {
        // Path only; nothing is created on disk.
        return context.getCacheDir().getPath();
    }

    /**
     * 得到app的内部缓存目录，并且根据不同的包名进行缓存子目录的区分<br/>
     * 可以将缓存数据放到内部缓存目录下来进行隐私管理
     *
     * @param context
     * @param packagename 将包名字作为目录比方说 com.xxxx.bbbb.cccc.test04这类目录名
     * @return
     */
    public static String getAppCachePrivateDir(Context context, String packagename) {
        // Example: cache dir /data/.../cache with packagename "img" gives /data/.../cache/img; the
        // subdirectory is not created here.
        return context.getCacheDir().getPath() + File.separator + packagename;
    }

    /**
     * 得到应用缓存文件的目录，如果扩展存储已挂载，得到扩展存储下缓存文件的目录
     */
    public static String getAppCacheStorageDir(Context context, String packagename) {
        // The external path is used only when storage is mounted and checkOrRebaseAppExtCacheDir
        // returns true. An unmounted card, a false check or any exception all lead to the internal
        // cache path with the same subdirectory.
        try {
            boolean isExtStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (isExtStorageMounted) {
                return checkOrRebaseAppExtCacheDir(context) ? context.getExternalCacheDir().getPath() + File.separator + packagename : context.getCacheDir().getPath() + File.separator + packagename;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getCacheDir().getPath() + File.separator + packagename;
    }

    /**
     * 得到缓存文件的目录
     */
    public static String getAppCacheDir(Context context) {
        // Same choice as the two-argument version, but without a subdirectory appended.
        try {
            boolean isExtStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (isExtStorageMounted) {
                return checkOrRebaseAppExtCacheDir(context) ? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * 在此方法中如果当前的外挂SD卡不存在时会得到期内部目录的缓存路径
     * 可能为空，当前路径可能是需要的路径，如果想安全得到存储目录请使用{@link #getExternalStorageDirFileSafe}方法
     */
    @Deprecated
    public static String getAppCacheStorageDirUnsafe(Context context, String packagename) {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir().getPath() : context.getCacheDir().getPath()) + File.separator + packagename;
    }

    @Deprecated
    public static String getAppCacheStorageDir(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
    }

    @Deprecated
    public static String getAppCacheExtStorageDirSafe(Context context) {
        // Returns the external cache path while storage is mounted and null otherwise.
        String extStorageDir = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()) ? context.getExternalCacheDir().getPath() : null;
        if (extStorageDir != null) {
            return extStorageDir;
        }
        return null;
    }

    /**
     * 得到外部存储文件的File目标
     * 主要在这个方法进行判断
     *
     * @param context
     * @return 不为空 表示到的路径是合法的， 如果为空表示得到的路径可能不是合法路径，不易进行文件操作
     */
    @Deprecated
    public static File getExternalStorageDirFileSafe(Context context) {
        // Null signals unmounted storage; callers should test for it before file work.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                context.getExternalCacheDir() : null;
    }

    /**
     * 检查外部存储的缓存目录是否合法不合法则进行重新设置
     *
     * @return 合法返回true,不合法返回false
     */
    public static boolean checkOrRebaseAppExtCacheDir(Context context) {
        // Builds <external storage>/Android/data/<package>/cache and tries to create testfile.tst
        // in it, with any failure only printed. It returns true if that directory exists or mkdirs
        // creates it. It returns false when storage is not mounted, because currentPath stays
        // null.
        String currentPath = null;
        boolean isExtStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isExtStorageMounted) {
            currentPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "Android" + File.separator + "data" + File.separator + context.getPackageName()
                    + File.separator + "cache";
        }
        /**尝试输出模拟文件看输出是否成功*/
        File testfile = new File(currentPath, "testfile.tst");
        try {
            testfile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean hasEstablished = false;
        if (currentPath != null) {
            File createFile = new File(currentPath);
            if (!createFile.exists()) {
                hasEstablished = createFile.mkdirs();
            } else {
                hasEstablished = true;
            }
        } else {
            return false;
        }

        return hasEstablished;
    }

    public static long getAvailableSpace(File dir) {
        long bytesAvailable = -1;
        try {
            StatFs statFs = new StatFs(dir.getPath());
            // The cast to long comes before the multiply, so large results do not overflow int.
            // For example, 4,096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above
            // the int maximum. Any Throwable leaves the result at -1.
            bytesAvailable = (long) statFs.getBlockSize()
                    * statFs.getAvailableBlocks();

        } catch (Throwable t) {
        }
        return bytesAvailable;
    }

    /**
     * Return true if device is connected to wifi PERMISSIONS will include
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     */

    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network (null) gives false; otherwise the result is true only for the Wi-Fi
        // type.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

}
