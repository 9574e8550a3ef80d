/*
 * Copies a database bundled as the raw resource quzhoumap into the app's database directory under
 * the name quzhoumap.db. The path helpers all resolve that same name through getDatabasePath.
 * initAppMetaDB decides whether a copy is needed.
 */
package com.store.mdp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.store.mdp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Function: DBUtil 该类主要用于复制次应用的db文件到本地目录下
 */

public class DBUtil {

    private static final String ZPY_META_DB_NAME = "quzhoumap.db";

    private static SQLiteDatabase g_meta_db = null;

    /**
     * get the inner meta database path description,
     * 用于初始化时复制的数据库信息
     */
    public static String getInnerAppMetaPath(Context context) {
        return context.getDatabasePath(ZPY_META_DB_NAME).toString();
    }

    public static String getAppMetaName() {
        return ZPY_META_DB_NAME;
    }

    /**
     * 复制程序自带的数据库信息到本地目录下
     *
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    public static void copyZpyInitDataBase(Context context) throws IOException {
        // Opening and closing the database first makes the framework create the databases
        // directory and file, so the FileOutputStream below can open that path. The bundled bytes
        // then replace the empty database.
        SQLiteDatabase tmpdb = context.openOrCreateDatabase(ZPY_META_DB_NAME,
                Context.MODE_PRIVATE, null);
        tmpdb.close();
        InputStream myInput = context.getApplicationContext().getResources()
                .openRawResource(R.raw.quzhoumap);

        OutputStream myOutput = new FileOutputStream(
                context.getDatabasePath(ZPY_META_DB_NAME));

        IOUtil.copyAndClose(myInput, myOutput);
    }

    /**
     * True as soon as the file exists, whatever it contains.
     */
    public static boolean checkZpyMetaDB(Context context) {
        return context.getDatabasePath(ZPY_META_DB_NAME).exists();
    }

    /**
     * get meta files DB File;
     */
    public static File getInnerDBPath(Context context) {
        return context.getDatabasePath(DBUtil.ZPY_META_DB_NAME);
    }

    /**
     * get meta INNER DB String
     */
    public static String getInnerDBPathStr(Context context) {
        return context.getDatabasePath(DBUtil.ZPY_META_DB_NAME).toString();
    }

    /**
     * init app meta db info
     *
     * @param mContext
     * @param overwrite if overwrite the database file or not
     */
    public static void initAppMetaDB(Context mContext, boolean overwrite) {
        try {
            boolean dbExist = checkZpyMetaDB(mContext);
            // Copies when overwrite is true or the file is missing. Failures are printed rather
            // than thrown, so the caller cannot tell whether the copy succeeded.
            if (overwrite || !dbExist) {
                try {
                    copyZpyInitDataBase(mContext);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
